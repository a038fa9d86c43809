/*
 * Shows one Crouton-based dialog at a time. Every method first dismisses the wrapper held in the
 * shared static field, then builds, configures and stores a new one in that field. Transient
 * notifications last 3000 ms and appear after a 400 ms delay. Modal and station-selection dialogs
 * use infinite duration, appear at once and stay until a button callback cancels them.
 */
package com.dalvoto.crouton;

import android.app.Activity;
import android.os.Handler;

import com.dalvoto.model.StationType;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

public class CroutonDialogProvider {

	/**
	 * Receives the station-type list when the selection dialog's positive button is pressed.
	 */
	public interface IStatationCheckedCB {
		void selected(List<StationType> type);
	}
	
	/**
	 * Holds the dialog shown last, and each method below replaces it; the methods here dismiss it
	 * but never reset it to null.
	 */
	public static CroutonDialogWrapper dialog = null;
	
	public static NotificationWrapper showNotification(Activity activity,
			NotificationType type, String message) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Handler h = new Handler();
		// The runnable reads the static field when it runs 400 ms later, so it shows whichever
		// wrapper the field holds then, normally the one assigned below.
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dialog.show();				
			}
		}, 400);
		
		// This local shadows the static field, hence the class-qualified assignment.
		NotificationWrapper dialog = new NotificationWrapper(activity, 3000);
		dialog.setNotificationType(type);
		dialog.setMessage(message);
		CroutonDialogProvider.dialog = dialog;
		return dialog;
	}
	
	public static ModalNotificationDialogWrapper showModalNotification(
			Activity activity, NotificationType type, String message,
			final String negative, final String positive) {
		
		if (dialog != null) {
			dialog.dismiss();
		}
		
		ModalNotificationDialogWrapper md = new ModalNotificationDialogWrapper(activity, Configuration.DURATION_INFINITE);
		md.setNegativeLabel(negative);
		md.setPositiveLabel(positive);
		md.setMessage(message);
		md.setNotificationType(type);
		
		md.setClickCallback(new IDialogClickCallback() {
			
			@Override
			public void onButtonClicked(TypeOfButton buttonType, Crouton dialog) {
				// Only Negative cancels; a Positive press leaves the dialog on screen.
				if (buttonType == TypeOfButton.Negative) {
					dialog.cancel();
				}
			}
		});
		md.show();
		dialog = md;
		return md;
	}
	
	public static ModalNotificationDialogWrapper showModalNotification(
			Activity activity, NotificationType type, String message,
			final String negative, final String positive, IDialogClickCallback clickCB) {

		if (dialog != null) {
			dialog.dismiss();
		}

		ModalNotificationDialogWrapper md = new ModalNotificationDialogWrapper(activity, Configuration.DURATION_INFINITE);
		md.setNegativeLabel(negative);
		md.setPositiveLabel(positive);
		md.setMessage(message);
		md.setNotificationType(type);
		md.setClickCallback(clickCB);
		md.show();
		dialog = md;
		return md;
	}
	
	public static StationsTypeSelectionDialogWrapper showStationSelectCheckbox(
			Activity activity, List<StationType> selected, final IStatationCheckedCB callback ,
			final String negative, final String positive) {
		
		
		if (dialog != null) {
			dialog.dismiss();
		}
		final StationsTypeSelectionDialogWrapper md = new StationsTypeSelectionDialogWrapper(
				activity, Configuration.DURATION_INFINITE);
		md.setNegativeLabel(negative);
		md.setPositiveLabel(positive);
		md.setNotificationType(NotificationType.Popup);
		md.setSelected(selected);

		md.setClickCallback(new IDialogClickCallback() {

			@Override
			public void onButtonClicked(TypeOfButton buttonType, Crouton dialog) {
				if (buttonType == TypeOfButton.Negative) {
					dialog.cancel();
				}
				if (buttonType == TypeOfButton.Positive) {
					// This is the same list passed in as selected, changed in place by the
					// checkboxes.
					List<StationType> selected = md.getSelected();
					if (callback  != null) {
						callback.selected(selected);
					}
					dialog.cancel();
				}
			}
		});
		md.show();
		dialog = md;
		return md;
		
	}

}
