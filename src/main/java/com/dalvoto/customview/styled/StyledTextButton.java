/*
 * Sets its typeface from the font_name attribute of the StyledTextView styleable, loading the font
 * by name through FontsFactory's cache.
 */
package com.dalvoto.customview.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalvoto.R;

public class StyledTextButton extends Button {

	/**
	 * This constructor reads no attributes, so the button keeps its default typeface.
	 */
	public StyledTextButton(Context context) {
		super(context);
	}

	public StyledTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFonts(context, attrs);
	}

	public StyledTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFonts(context, attrs);
	}

	private void initFonts(Context context, AttributeSet attrs) {

		// Reads the StyledTextView styleable; the font is named without extension.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView, 0, 0);
		String val = typedArray.getString(R.styleable.StyledTextView_font_name);
		// The string is already copied out, so recycling before the lookup is fine.
		typedArray.recycle();
		if (val != null && val.length() > 0) {
			Typeface font = FontsFactory.getFont(context, val);
			this.setTypeface(font);
		}

	}
}
