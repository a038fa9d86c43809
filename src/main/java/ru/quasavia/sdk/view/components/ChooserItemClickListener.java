/*
 * Handles a tap on a chooser item: it sends the item's tag string to the handler under the key
 * "value" and dismisses the shared chooser dialog.
 */
package ru.quasavia.sdk.view.components;

import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;

import ru.quasavia.sdk.utils.PaymentUtils;

final class ChooserItemClickListener implements  View.OnClickListener
{
	final RadioGroup group;
	final Handler handler;
	
	ChooserItemClickListener(RadioGroup group, Handler handler)
	{
		this.group = group;
		this.handler = handler;
	}

	@Override
	public void onClick(View view)
	{
		// The listener acts only when the tapped button is the checked one, and clearCheck then
		// leaves no button selected.
		if(view.getId()==group.getCheckedRadioButtonId())
		{
			group.clearCheck();
			
			if(handler!=null)
			{
				handler.sendMessage(PaymentUtils.createMessage("value", view.getTag().toString()));
			}
			
			ChooserDialog.dialog.dismiss();
		}
		
	}

}
