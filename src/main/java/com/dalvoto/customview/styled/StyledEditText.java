/*
 * Sets its font from the font_name attribute and lets registered OnKeyListeners see delete and
 * enter presses from the soft keyboard. onCreateInputConnection wraps the keyboard's connection in
 * CustomInputConnection. That wrapper turns one-character backward deletes into a KEYCODE_DEL
 * key-down, then notifies every listener in listeners on key-down of delete or enter. Enter is
 * swallowed whenever at least one listener is registered.
 */
package com.dalvoto.customview.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.dalvoto.R;

import java.util.ArrayList;
import java.util.List;

public class StyledEditText extends EditText {

    private Handler handler;

    public StyledEditText(Context context) {
        super(context);
        initFonts(context, null);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFonts(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFonts(context, attrs);
    }

    private void initFonts(Context context, AttributeSet attrs) {

        handler = new Handler();
        // With null attrs, as from the one-argument constructor, val comes back null and the
        // default typeface stays.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StyledEditText, 0, 0);
        String val = typedArray.getString(R.styleable.StyledEditText_font_name);
        typedArray.recycle();
        if (val != null && val.length() > 0) {
            Typeface font = FontsFactory.getFont(context, val);
            this.setTypeface(font);
        }
    }



    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // If the superclass gives no connection, none is wrapped and null is returned.
        if (target != null) {
            target = new CustomInputConnection(target, true);
        }
        return target;
    }

    private class CustomInputConnection extends InputConnectionWrapper {
        public CustomInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Checking only ACTION_DOWN means each press notifies the listeners once, not again on
            // release.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // With no listeners, both keys pass through to the editor unchanged.
                if(listeners.size() > 0 ){
                    for (View.OnKeyListener listener : listeners) {
                        listener.onKey(StyledEditText.this, event.getKeyCode(), event);
                    }
                    // Enter is consumed by the listeners; delete still reaches the editor
                    if(event.getKeyCode() != KeyEvent.KEYCODE_DEL)
                        return true;
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Treat a single-character backward delete as a delete key press
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }


    /**
     * Notified in the order added. Duplicates are allowed, and remove drops only the first match.
     */
    private List<View.OnKeyListener> listeners = new ArrayList<View.OnKeyListener>();

    public void addKeyListener(View.OnKeyListener listener){
        listeners.add(listener);
    }

    public void removeKeyListener(View.OnKeyListener listener){
        listeners.remove(listener);
    }
}
