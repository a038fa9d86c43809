/*
 * Units in which ParameterType values are reported.
 */
package pro.bradazo.ecu;

public enum Metric
{
	KMH,
	CELSIUS,
	RPM
}
