/*
 * Parameters that can be read, each tied to the Metric its value is expressed in.
 */
package pro.bradazo.ecu;

public enum ParameterType {
    SPEED(Metric.KMH),
    ENGINE_TEMPERATURE(Metric.CELSIUS),
    RPM (pro.bradazo.ecu.Metric.RPM);

	Metric metric;

	ParameterType(Metric metric) {
		this.metric = metric;
	}

	public Metric getMetric() {
		return metric;
	}
}
