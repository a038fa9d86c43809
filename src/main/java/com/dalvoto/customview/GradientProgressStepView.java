/*
 * Paints the first currentProgress steps of the inherited step bar with a left-to-right gradient
 * that moves from a start colour to an end colour across those steps. The colours come from
 * optional style attributes, with built-in fallbacks. They are read in the overridden init, which
 * the parent constructor calls. Every setCurrentProgress call first resets all steps to the plain
 * background and then repaints the gradient.
 */
package com.dalvoto.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvoto.R;

public class GradientProgressStepView extends ProgressStepView {
    /**
     * Set in init, which the parent constructor calls before field initialisers would run.
     */
    private int startColor;
    private int endColor;

    public GradientProgressStepView(Context context) {
        this(context, null);
    }

    public GradientProgressStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientProgressStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GradientProgressStepView, defStyle, 0);
        // 0 means no colour resource was given.
        int sColor=a.getResourceId(R.styleable.GradientProgressStepView_step_start_color,0);
        int eColor=a.getResourceId(R.styleable.GradientProgressStepView_step_end_color,0);
        a.recycle();
        // Fallbacks used when the matching attribute gives no resource. Only their low 24 bits are
        // read later, as red, green and blue.
        startColor = 0x32BEEB;
        endColor = 0xACF640;
        if(sColor!=0) {
            startColor=getContext().getResources().getColor(sColor);
        }
        if(eColor!=0) {
            endColor=getContext().getResources().getColor(eColor);
        }
        // Paints the gradient for the step_progress value that the parent init has already read
        // from the attributes.
        initColors();

    }

    @Override
    public void setCurrentProgress(int currentProgress) {
        super.setCurrentProgress(currentProgress);
        // Clears the old gradients first, so steps beyond a lowered progress return to the plain
        // background.
        setDefaultBackgrounds();
        initColors();
    }

    protected void initColors() {
        // Zero progress paints nothing, which also avoids dividing by zero below.
        if (currentProgress != 0) {
            int sr = (startColor >> 16) & 0xFF;
            int sg = (startColor >> 8) & 0xFF;
            int sb = (startColor >> 0) & 0xFF;
            int er = (endColor >> 16) & 0xFF;
            int eg = (endColor >> 8) & 0xFF;
            int eb = (endColor >> 0) & 0xFF;
            int rr = er - sr;
            int rg = eg - sg;
            int rb = eb - sb;
            // The per-step change is truncated by integer division. For example, with red going
            // from 0x32 (50) to 0xAC (172) over 4 steps, rr is 122 and stepRed is 30, so the
            // segments start at 50, 80, 110 and 140.
            int stepRed = rr / (currentProgress);
            int stepGreen = rg / (currentProgress);
            int stepBlue = rb / (currentProgress);

            // itemsList.get needs currentProgress to be no greater than the number of step views,
            // otherwise it throws IndexOutOfBoundsException.
            for (int i = 0; i < currentProgress; i++) {
                View v = itemsList.get(i);
                int fR = sr + stepRed * i;
                int fG = sg + stepGreen * i;
                int fB = sb + stepBlue * i;
                // Each segment fades from its own colour to the start colour of the next segment,
                // so neighbouring steps meet without a visible jump. In the example above, the
                // last segment runs from 140 to 170.
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.rgb(fR, fG, fB),
                                Color.rgb(fR + stepRed, fG + stepGreen, fB + stepBlue)});

                v.setBackgroundDrawable(gradient);

            }
        }
    }
}
