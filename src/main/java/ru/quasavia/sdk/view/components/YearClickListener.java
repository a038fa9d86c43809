package ru.quasavia.sdk.view.components;

import android.view.View;

import java.util.ArrayList;

import ru.quasavia.sdk.R;
import ru.quasavia.sdk.utils.PaymentUtils;

class YearClickListener implements View.OnClickListener
{
	final YearChooser yearChooser;
	
	YearClickListener(YearChooser expYear)
	{
		yearChooser = expYear;
	}
	@Override
	public void onClick(View view)
	{
		ArrayList<String> weekDays= PaymentUtils.getExpiryYears(yearChooser.getContext());
		// Each click builds a new dialog from getExpiryYears; the choice returns through
		// YearChooserHandler under the key "value".
		ChooserDialog.show(yearChooser.getContext(), weekDays, yearChooser.getContext().getString(R.string.enter_exp_year), new YearChooserHandler(this));
	}
}
