/*
 * Base for Crouton dialogs: the constructor inflates the subclass layout, makes a Crouton with the
 * given duration and routes its lifecycle events to an optional callback. Subclasses supply the
 * layout and fill the view in initMainLogic, which runs on every show just before the Crouton
 * appears. Callers set the notification type, message and click callback between construction and
 * show, because subclass content reads them then.
 */
package com.dalvoto.crouton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dalvoto.R;
import com.dalvoto.DalvoToApp;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class CroutonDialogWrapper {

	protected Crouton crouton;
	protected int duration;
	protected String message;
	protected LifecycleCallback callback;
	protected NotificationType currentType;
	protected View rootView;
	/**
	 * Stored only; subclasses decide which presses call it.
	 */
	protected IDialogClickCallback clickCallback;
	
	public void setOnClickListener(View.OnClickListener l){
		rootView.setOnClickListener(l);
	}
	

	/**
	 * initCrouton runs inside this constructor, so getLayoutResource is called before subclass
	 * fields are assigned and must not depend on them.
	 */
	public CroutonDialogWrapper(Activity activity, int duration) {
		this.duration = duration;
		initCrouton(activity);
	}

	protected void initCrouton(Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		rootView = inflater.inflate(getLayoutResource(), null);
		// Consumes every touch on the dialog body so it never reaches views underneath; once a
		// click listener is set, the view's own handling consumes it and calls the listener.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (crouton != null) {
					handleTouchOnDialog(crouton);
					
				}
				return !v.isClickable();
			}
		});
		Configuration.Builder cBuilder = new Configuration.Builder();
		// The duration is fixed into the Crouton here, so changing the field later has no effect
		// on it.
		cBuilder.setDuration(duration);

		crouton = Crouton.make(activity, rootView, R.id.notify_content,
				cBuilder.build());

		// Forwards to the callback field at event time, so setLifecycleCallback works after
		// construction; with no callback, events are dropped.
		crouton.setLifecycleCallback(new LifecycleCallback() {

			@Override
			public void onDisplayed() {
				if (callback != null) {
					callback.onDisplayed();
				}
			}

			@Override
			public void onRemoved() {
				if (callback != null) {
					callback.onRemoved();
				}
			}
		});
	}
	

	/**
	 * Called on each touch of the dialog body; empty here for subclasses to override.
	 */
	protected void handleTouchOnDialog(Crouton crouton) {
	
	}


	/**
	 * Must be called before show: the background colour is set now, and subclasses read
	 * currentType for text colours during initMainLogic.
	 */
	public void setNotificationType(NotificationType type) {
		currentType=type;
		rootView.setBackgroundColor(DalvoToApp.getContext().getResources()
				.getColor(type.getBackgroundResource()));
	}

	protected abstract int getLayoutResource();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLifecycleCallback(LifecycleCallback callback) {
		this.callback = callback;
	}

	public void show() {
		initMainLogic();
		crouton.show();
	}

	protected abstract void initMainLogic();

	public void hide() {
		crouton.hide();
	}
	
	/**
	 * dismiss only cancels the Crouton, while cancel below also stops its out-animation first.
	 */
	public void dismiss(){
		crouton.cancel();
	}


	public IDialogClickCallback getClickCallback() {
		return clickCallback;
	}


	public void setClickCallback(IDialogClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}


	public void cancel() {
		crouton.getOutAnimation().cancel();
		crouton.cancel();
	}


	/**
	 * Reads Crouton's non-public isShowing by reflection; any reflection failure or null crouton
	 * yields false.
	 */
	public boolean isVisible() {
		boolean visible = false;
		try {
			if (crouton != null ){	
				Method isShowing = Crouton.class.getDeclaredMethod("isShowing");
				isShowing.setAccessible(true);
				Object object = isShowing.invoke(crouton);
				if (object instanceof Boolean) {
					visible = (boolean) object;
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return visible;
	}
	
	
	
}
