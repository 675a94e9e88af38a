package com.bridevel.android.constant;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Round avatar image: an ImageView that clips its picture to an oval.
 */
public class CustomImage extends RoundedImageView {

    public CustomImage(Context context) {
        super(context);
        setOval(true);
    }

    public CustomImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }

    public CustomImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOval(true);
    }
}
