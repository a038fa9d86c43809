/*
 * Holds one reading: its type, the decoded value, and the time recorded just after the adapter
 * replied.
 */
package pro.bradazo.ecu;

import java.util.Date;

public class Parameter {
	ParameterType type;
	Double value;
	Date time;

	public Parameter(ParameterType type, Double value, Date time) {
		this.type = type;
		this.value = value;
		this.time = time;
	}

	public Date getTime() {
		return time;
	}

	public ParameterType getType() {
		return type;
	}

	public Double getValue() {
		return value;
	}
}
