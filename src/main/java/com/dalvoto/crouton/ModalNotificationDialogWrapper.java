/*
 * Modal Crouton dialog with a message and two buttons. On each show it sets the message text, the
 * labels and a text colour taken from the current notification type. It then attaches click
 * listeners that pass Positive or Negative, plus the Crouton, to the click callback, and closing
 * is left to that callback.
 */
package com.dalvoto.crouton;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalvoto.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;

public class ModalNotificationDialogWrapper extends CroutonDialogWrapper{

	private String positiveLabel;
	private String negativeLabel;

	public ModalNotificationDialogWrapper(Activity activity, int duration) {
		super(activity, duration);
	}

	@Override
	protected void initMainLogic() {
		// Content comes before buttons; subclasses may override initContent alone.
		initContent();
		initNavButtons();
	}
	
	protected void initContent(){
		TextView messageView = (TextView) rootView.findViewById(R.id.msg_text);
		
		// Throws if no notification type was set before show, since currentType is read here.
		messageView.setTextColor(rootView.getContext().getResources()
				.getColor(currentType.getTxtResColor()));
		
		messageView.setText(message);
	}

	protected void initNavButtons() {
		TextView positiveButton = (TextView) rootView
				.findViewById(R.id.positive_button);
		TextView negativeButton = (TextView) rootView
				.findViewById(R.id.negative_button);
		
		// Labels are read at show time, so their setters must run before show.
		positiveButton.setText(positiveLabel);
		negativeButton.setText(negativeLabel);
		
		positiveButton.setTextColor(rootView.getContext().getResources()
				.getColor(currentType.getTxtResColor()));
		negativeButton.setTextColor(rootView.getContext().getResources()
				.getColor(currentType.getTxtResColor()));
		
		new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE);
				

		// Listeners are set again on every show, replacing those of an earlier show.
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleNegativeButtonClick();
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handlePositiveButtonClick();
			}
		});
	}


	private void handlePositiveButtonClick() {
		// With no click callback a press does nothing and the dialog stays open.
		if (clickCallback != null) {
			clickCallback.onButtonClicked(TypeOfButton.Positive, crouton);
		}
	}

	private void handleNegativeButtonClick() {
		if (clickCallback != null) {
			clickCallback.onButtonClicked(TypeOfButton.Negative, crouton);
		}
		
	}
	
	public String getPositiveLabel() {
		return positiveLabel;
	}

	public void setPositiveLabel(String positiveLabel) {
		this.positiveLabel = positiveLabel;
	}

	public String getNegativeLabel() {
		return negativeLabel;
	}

	public void setNegativeLabel(String negativeLabel) {
		this.negativeLabel = negativeLabel;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.modal_message_popup_view;
	}

	
}
