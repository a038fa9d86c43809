/*
 * Receives the pressed button kind and the dialog's Crouton, so handlers can cancel it.
 */
package com.dalvoto.crouton;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public interface IDialogClickCallback {
	void onButtonClicked(TypeOfButton buttonType,Crouton dialog);
}
