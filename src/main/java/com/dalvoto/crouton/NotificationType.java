/*
 * Colour schemes for notifications: each constant pairs a background colour resource with a text
 * colour resource, which the wrappers resolve through the app resources.
 */
package com.dalvoto.crouton;

import com.dalvoto.R;

public enum NotificationType {
	Error(R.color.error_color,android.R.color.white),
	Message(R.color.message_color,R.color.design_black),
	Popup(R.color.design_dark_green,R.color.design_white);
	
	
	private int backgroundResource;
	private int txtResColor;
	
	
	private NotificationType(int bgResourceColor,int txtResColor) {
		this.backgroundResource = bgResourceColor;
		this.txtResColor = txtResColor;
	}

	public int getBackgroundResource() {
		return backgroundResource;
	}

	public int getTxtResColor() {
		return txtResColor;
	}
	
	
	
}
