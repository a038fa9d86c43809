package ru.norroren.sdk;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text with the given Typeface (the framework TypefaceSpan takes
 * only a family name). A bold or italic style the text already has and the font lacks is faked.
 */
public class TypefaceSpan2 extends MetricAffectingSpan {
    private final Typeface typeface;

    public TypefaceSpan2(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Both the draw and the measure paths apply the typeface, so measured widths match the
        // drawn glyphs.
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        int oldStyle = old != null ? old.getStyle() : 0;
        // These are the style bits the text asks for and the font lacks. Old BOLD_ITALIC with a
        // BOLD font gives ITALIC, so only the skew is faked.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants the tops of the glyphs to the right.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
