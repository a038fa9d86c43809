/*
 * Wraps a FloatingActionMenu and stretches to fill its parent while the menu is open, so a tap
 * anywhere on it closes the menu. setActionMenu registers menuListener on the menu. On open, the
 * listener switches the container to MATCH_PARENT and pins the menu to the bottom-right. On close,
 * it returns the container to WRAP_CONTENT and clears those rules. The touch listener set in the
 * constructor consumes events only while the menu is open.
 */
package com.dalvoto.customview.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FloatingActionMenuContainer extends RelativeLayout {

    private FloatingActionMenu actionMenu;

    /**
     * Needs this container to already have layout params, and the menu to be a direct child laid
     * out with RelativeLayout params.
     */
    FloatingActionMenu.OnMenuToggleListener menuListener = new FloatingActionMenu.OnMenuToggleListener() {

        @Override
        public void onMenuToggle(boolean opened) {
            if (opened) {
                // Fill the parent so touches outside the menu can close it
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;

                RelativeLayout.LayoutParams paramsMenu = (RelativeLayout.LayoutParams) actionMenu.getLayoutParams();
                // Pinning keeps the menu in its corner when the container grows to full size.
                paramsMenu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                paramsMenu.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Makes the parent re-measure so the changed sizes and rules take effect.
                requestLayout();
            } else {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = LayoutParams.WRAP_CONTENT;

                RelativeLayout.LayoutParams paramsMenu = (RelativeLayout.LayoutParams) actionMenu.getLayoutParams();
                // A subject of 0 removes the rule, so the menu sits where WRAP_CONTENT places it.
                paramsMenu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                paramsMenu.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                requestLayout();
            }

        }
    };

    public void setActionMenu(FloatingActionMenu actionMenu) {
        this.actionMenu = actionMenu;
        // Replaces any toggle listener the menu already had.
        this.actionMenu.setOnMenuToggleListener(menuListener);
    }

    public FloatingActionMenu getActionMenu() {
        return actionMenu;
    }

    public FloatingActionMenuContainer(Context context) {
        this(context, null);
    }

    public FloatingActionMenuContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenuContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the menu is open, the touch listener returns true, so the view skips its
                // own touch handling and this onClick does not fire. While closed, the click
                // reaches here and does nothing.
                if (actionMenu != null && actionMenu.isOpened()) {
                    actionMenu.close(true);
                }
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes the whole gesture while open, so it does not fall through, and closes
                // the menu only on finger up.
                boolean handled = false;
                if (actionMenu != null && actionMenu.isOpened()) {
                    handled = true;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        actionMenu.close(true);
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        // Binds only a menu that is already the first child when this runs. Otherwise
        // setActionMenu must be called.
        if(getChildCount() > 0 && getChildAt(0) instanceof FloatingActionMenu){
            setActionMenu((FloatingActionMenu) getChildAt(0));
        }
    }

}
