/*
 * Builds a progress dialog with a custom theme and layout. The Back key does not close it.
 */
package ru.quasavia.sdk.view;

import android.app.Dialog;
import android.content.Context;

import ru.quasavia.sdk.R;

public class LoadingDialog extends Dialog{

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}


	public static LoadingDialog create(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.progress_dialog);
		return dialog;
	}
	
	/**
	 * Left empty so Back does nothing, and only code can hide or dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}
