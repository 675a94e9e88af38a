package com.bridevel.android.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads image URLs into ImageViews in the background, cached in memory and on disk (Universal
 * Image Loader does the work). An empty or null URL clears the view.
 */
public class imgldr {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public imgldr(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public void DisplayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
    }

    /**
     * Shows color (with or without a leading "#") until the image arrives; an unreadable color
     * is skipped.
     */
    public void DisplayImageWithDominantColor(String url, ImageView imageView, String color) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cloneFrom(OPTIONS);
        try {
            options.showImageOnLoading(new ColorDrawable(Color.parseColor(color.startsWith("#") ? color : "#" + color)));
        } catch (RuntimeException e) {
            // no placeholder
        }
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }
}
