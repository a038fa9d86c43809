package com.dalvoto.customview.styled;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter whose item and drop-down texts use the app's styled font when the font asset
 * loads; otherwise the views keep the font of their layout.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {

    private static final String FONT = "helvneue";

    public SpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * The views are inflated with the given style applied as the theme over the context.
     */
    public SpinnerAdapter(Context context, int styleRes, int resource, List<T> objects) {
        // getContext then returns the themed wrapper, so every later inflation by this adapter
        // also uses the style.
        super(new ContextThemeWrapper(context, styleRes), resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return applyFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return applyFont(super.getDropDownView(position, convertView, parent));
    }

    private View applyFont(View view) {
        // Only a TextView root gets the font; a row whose root is a layout keeps the font of its
        // layout.
        if (view instanceof TextView) {
            // The font is looked up on every bind, including for recycled views.
            Typeface font = FontsFactory.getFont(getContext(), FONT);
            if (font != null) {
                ((TextView) view).setTypeface(font);
            }
        }
        return view;
    }
}
