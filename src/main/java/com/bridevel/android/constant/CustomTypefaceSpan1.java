package com.bridevel.android.constant;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * CustomTypefaceSpan that also colours its text; color is a "#RRGGBB" string.
 */
public class CustomTypefaceSpan1 extends CustomTypefaceSpan {

    private final int color;

    public CustomTypefaceSpan1(String family, Typeface type, String color) {
        super(family, type);
        this.color = Color.parseColor(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
