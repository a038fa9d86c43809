/*
 * On tap, opens the chooser with the month names from PaymentUtils and passes a handler that
 * stores the pick in the owning MonthChooser.
 */
package ru.quasavia.sdk.view.components;

import android.view.View;

import java.util.ArrayList;

import ru.quasavia.sdk.R;
import ru.quasavia.sdk.utils.PaymentUtils;

class MonthClickListener implements View.OnClickListener
{
    final MonthChooser monthChooser;

	MonthClickListener(MonthChooser monthChooser)
	{
		this.monthChooser = monthChooser;
	}
	
	@Override
	public void onClick(View view)
	{
		ArrayList<String> months = PaymentUtils.getMonthNames();
		// A new handler is made for each tap, bound to the looper of the thread running onClick.
		ChooserDialog.show(monthChooser.getContext(), months, monthChooser.getContext().getString(R.string.enter_exp_month), new MonthChooserHandler(this));
	}
}
