/*
 * Button kinds reported to click callbacks; the wrappers here only send Positive and Negative.
 */
package com.dalvoto.crouton;

public enum TypeOfButton {
	Positive,Negative,Neutral
}
