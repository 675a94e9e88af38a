// Stand-in for the simple-tool-tip library's ToolTip: what a tooltip shows and how it looks.
package com.github.xizzhu.simpletooltip;

import android.graphics.Typeface;

/**
 * The builder fills one shared ToolTip, so build returns the same object each time, and later
 * setter calls change tooltips already built.
 */
public class ToolTip {
    CharSequence text;
    int textColor;
    float textSize;
    Typeface typeface;
    int textGravity;
    int backgroundColor;
    int left, top, right, bottom;
    float cornerRadius;

    public static class Builder {
        private final ToolTip toolTip = new ToolTip();

        public Builder withText(CharSequence text) {
            toolTip.text = text;
            return this;
        }

        public Builder withTextColor(int color) {
            toolTip.textColor = color;
            return this;
        }

        /** In pixels. */
        public Builder withTextSize(float size) {
            toolTip.textSize = size;
            return this;
        }

        public Builder withTypeface(Typeface typeface) {
            toolTip.typeface = typeface;
            return this;
        }

        public Builder withTextGravity(int gravity) {
            toolTip.textGravity = gravity;
            return this;
        }

        public Builder withBackgroundColor(int color) {
            toolTip.backgroundColor = color;
            return this;
        }

        public Builder withPadding(int left, int top, int right, int bottom) {
            toolTip.left = left;
            toolTip.top = top;
            toolTip.right = right;
            toolTip.bottom = bottom;
            return this;
        }

        public Builder withCornerRadius(float radius) {
            toolTip.cornerRadius = radius;
            return this;
        }

        public ToolTip build() {
            return toolTip;
        }
    }
}
