/*
 * A TextView that applies a font named in layout XML from each of its constructors.
 * setFontTypeface turns the attribute's text into one of the typefaces held statically by
 * MyApplication.
 */
package com.bridevel.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bridevel.android.MyApplication;
import com.bridevel.android.R;

public class CustomTextView extends TextView {

	/**
	 * The four-argument super constructor was added in API 21, so this overload is only valid on
	 * those devices.
	 */
	@TargetApi(21)
	public CustomTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setFontTypeface(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFontTypeface(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		setFontTypeface(context, attrs);
	}
	
	public CustomTextView(Context context){
		super(context);
		setFontTypeface(context, null);
	}

    /**
     * Reads index 0 of FontTypeAttr and matches it case-insensitively against three font-name
     * string resources. A missing value or an unmatched name falls back to BIKO_REGULAR.
     */
    private void setFontTypeface(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FontTypeAttr, 0, 0);

        String fontType = a.getString(0);
        // The array is released right after the string is copied, so it must not be read past this
        // line.
        a.recycle();
        if (fontType != null) {
            if (fontType.equalsIgnoreCase(context
                    .getString(R.string.font_biko_bold))) {
                setTypeface(MyApplication.BIKO_BOLD);
            } else if (fontType.equalsIgnoreCase(context
                    .getString(R.string.font_biko_light))) {
                setTypeface(MyApplication.BIKO_LIGHT);
            } else if (fontType.equalsIgnoreCase(context
                    .getString(R.string.font_corbert_regular))) {
                setTypeface(MyApplication.CORBERT_REGULAR);
            } else {
                setTypeface(MyApplication.BIKO_REGULAR);
            }
        } else {
            setTypeface(MyApplication.BIKO_REGULAR);
        }
    }
}
