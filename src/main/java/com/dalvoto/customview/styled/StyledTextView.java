/*
 * Takes its typeface from the font_name attribute when inflated, or later from setFont. Both load
 * through FontsFactory, so views that use the same name share one cached Typeface.
 */
package com.dalvoto.customview.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvoto.R;

public class StyledTextView extends TextView {

    /**
     * This constructor reads no attributes, so a font can only come from setFont.
     */
    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFonts(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFonts(context, attrs);
    }

    private void initFonts(Context context, AttributeSet attrs) {

        // The font name is an asset font under fonts/, with the .ttf or .otf extension added by
        // FontsFactory.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView, 0, 0);
        String val = typedArray.getString(R.styleable.StyledTextView_font_name);
        typedArray.recycle();
        // A missing or empty name leaves the default typeface in place.
        if (val != null && val.length() > 0) {
            Typeface font = FontsFactory.getFont(context, val);
            this.setTypeface(font);
        }
    }

    /**
     * Unlike initFonts, this has no empty-name check. For example, "helvneue" tries
     * fonts/helvneue.ttf and then fonts/helvneue.otf.
     */
    public void setFont(String font) {
        setTypeface(FontsFactory.getFont(getContext(), font));
    }
}
