/*
 * Applies an asset font and a left padding from XML attributes of the StyledTextView styleable,
 * and the font can also be changed later through setFont.
 */
package com.dalvoto.customview.styled;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dalvoto.R;

public class StyledTextCheckBox extends CheckBox {

	/**
	 * This constructor skips initFonts, so there is no custom font and no padding override.
	 */
	public StyledTextCheckBox(Context context) {
		super(context);
	}

	public StyledTextCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFonts(context, attrs);
	}

	public StyledTextCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFonts(context, attrs);
	}

	private void initFonts(Context context, AttributeSet attrs) {

		TypedArray styledText = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView, 0, 0);
		String val = styledText.getString(R.styleable.StyledTextView_font_name);
		if (val != null && val.length() > 0) {
			Typeface font = FontsFactory.getFont(context, val);
			// Keeps the current typeface when the font cannot be loaded.
			if (font != null)
				this.setTypeface(font);
		}

		// The left padding is in pixels, default 5; the other three sides are always 5 px.
		float dimen = styledText.getDimension(R.styleable.StyledTextView_check_padding_left, 5);
		// Recycled only after both attributes are read, since a recycled TypedArray must not be
		// used.
		styledText.recycle();
		// The cast truncates, so 7.5 px becomes 7.
		setPadding((int)dimen, 5, 5, 5);
	}

	public void setFont(String font) {
		setTypeface(FontsFactory.getFont(getContext(), font));
	}
}
