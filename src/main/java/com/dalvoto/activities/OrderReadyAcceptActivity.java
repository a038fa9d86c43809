/*
 * Shows the order-ready acceptance fragment under an expandable order toolbar with a back icon.
 * The title is built from the order code in the "o_code_k" extra. It joins the "finish_order"
 * broadcast group through an ActivityFinisherReceiver, the same action OrderFinalActivity sends on
 * tap or Back.
 */
package com.dalvoto.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.OrderReadyAcceptFragment;

public class OrderReadyAcceptActivity extends AbstractActionBarActivity
{
	public static final String FINISH_ORDER_STACK = "finish_order";

	private ActivityFinisherReceiver finisher;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(finisher);
		} catch (Throwable e){

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		finisher = new ActivityFinisherReceiver(FINISH_ORDER_STACK, this);
		registerReceiver(finisher, new IntentFilter(FINISH_ORDER_STACK));
		String code = getIntent().getStringExtra("o_code_k");
		// The title becomes the order string, " #" and the code; if the extra is missing,
		// concatenation gives "#null".
		setTitle(getString(R.string.order) + " #" + code);
	}

	@Override
	protected Fragment getFragment()
	{
		return new OrderReadyAcceptFragment();
	}
	
	@Override
	protected int provideTitle()
	{
		return 0;
	}
	
	@Override
	protected int provideToolbarContentLayout()
	{
		return R.layout.toolbar_expandable_order;
	}
	
	@Override
	protected int provideNavigationIcon()
	{
		return R.drawable.ic_back;
	}
}
