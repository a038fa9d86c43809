/*
 * Takes the chooser's message and sets the "value" string from its data bundle as the year
 * chooser's value.
 */
package ru.quasavia.sdk.view.components;

import android.os.Handler;
import android.os.Message;

class YearChooserHandler extends Handler
{
	final YearClickListener clickListener;
	
	YearChooserHandler(YearClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	@Override
	public void handleMessage (Message msg)
	{
		clickListener.yearChooser.setValue(msg.getData().getString("value"));
	}
}
