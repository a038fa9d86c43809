package com.dalvoto.customview.floating;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action menu: the Clans FloatingActionButton library's menu under the app's
 * name. Its API (isOpened, close, setOnMenuToggleListener and the nested OnMenuToggleListener) and
 * its menu_* layout attributes are the library's.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    /**
     * For creating the menu in code, with the library's default attributes.
     */
    public FloatingActionMenu(Context context) {
        super(context);
    }

    /**
     * Used when inflated from XML; attrs carries the library's menu_* attributes.
     */
    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
