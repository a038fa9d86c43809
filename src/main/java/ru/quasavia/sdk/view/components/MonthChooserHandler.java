/*
 * Takes the chooser's message and stores the "value" string from its data bundle as the month
 * chooser's value.
 */
package ru.quasavia.sdk.view.components;

import android.os.Handler;
import android.os.Message;

class MonthChooserHandler extends Handler
{
	final MonthClickListener clickListener;

	MonthChooserHandler(MonthClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	@Override
	public void handleMessage (Message msg)
	{
		clickListener.monthChooser.setValue(msg.getData().getString("value"));
	}
}
