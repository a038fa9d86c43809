/*
 * Marks a backspace key-down on the card number watcher, so that watcher's next text change skips
 * automatic spacing.
 */
package ru.quasavia.sdk.view.components;

import android.view.KeyEvent;
import android.view.View;

class BackspaceKeyListener implements  View.OnKeyListener
{
	final CardNumberWatcher watcher;
	
	BackspaceKeyListener(CardNumberWatcher watcher)
	{
		this.watcher = watcher;
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
	{
		if(keyCode==KeyEvent.KEYCODE_DEL && keyEvent.getAction()==KeyEvent.ACTION_DOWN)
		{
			watcher.backspacePressed = 1;
		}
		// Returning false leaves the event unconsumed, so the field still performs the deletion.
		return false;
	}
}
