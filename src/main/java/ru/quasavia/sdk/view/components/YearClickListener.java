/*
 * On tap, opens the chooser with expiry years from PaymentUtils and a handler that writes the
 * chosen year into the owning YearChooser.
 */
package ru.quasavia.sdk.view.components;

import android.view.View;

import java.util.ArrayList;

import ru.quasavia.sdk.R;
import ru.quasavia.sdk.utils.PaymentUtils;

class YearClickListener implements View.OnClickListener
{
	final YearChooser yearChooser;
	
	YearClickListener(YearChooser yearChooser)
	{
		this.yearChooser = yearChooser;
	}
	@Override
	public void onClick(View view)
	{
		ArrayList<String> years= PaymentUtils.getExpiryYears(yearChooser.getContext());
		// Each tap builds a fresh handler tied to the looper of the thread running onClick.
		ChooserDialog.show(yearChooser.getContext(), years, yearChooser.getContext().getString(R.string.enter_exp_year), new YearChooserHandler(this));
	}
}
