/*
 * Plain message Crouton whose text, and that text's colour taken from the current notification
 * type, are set on each show.
 */
package com.dalvoto.crouton;

import android.app.Activity;
import android.widget.TextView;

import com.dalvoto.R;

public class NotificationWrapper extends CroutonDialogWrapper{

	public NotificationWrapper(Activity activity, int duration) {
		super(activity, duration);
	}

	@Override
	protected void initMainLogic() {
		TextView messageView = (TextView) rootView.findViewById(R.id.msg_text);
		
		messageView.setText(message);
		TextView msg = (TextView) rootView.findViewById(R.id.msg_text);
		// Needs setNotificationType before show, because currentType is dereferenced here.
		msg.setTextColor(rootView.getContext().getResources()
				.getColor(currentType.getTxtResColor()));
		
		msg.setText(message);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.message_popup_dialog;
	}

}
