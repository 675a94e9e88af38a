/*
 * Shows one remote image full screen, loading it from the IMAGE_URL extra through the shared
 * ImageLoader singleton. A progress layout stays visible while the image loads. onCreate must run
 * initData before loadImage, which needs the loader and the URL. It must also run initViews before
 * loadImage, because the loading listener touches the image and progress views.
 */
package com.bridevel.android.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FullScreenImage extends ParentActivity {
	private ImageView imgFullScreen;
	private String avatarUrl;
	private View layoutProgress;

	private ImageLoader imageLoader;
	private DisplayImageOptions imageDisplayOptions;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_image_layout);
		initData();
		initViews();
		loadImage();
	}

	private void initData() {
		avatarUrl = getIntent().getStringExtra("IMAGE_URL");

		// Memory caching keeps the decoded bitmap for reuse, and EXACTLY asks for decoding scaled
		// to the target view. RGB_565 stores two bytes per pixel instead of four, halving the
		// memory of a full-screen bitmap.
		imageDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(imageDisplayOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		// The configuration is applied to the process-wide singleton, not to a loader private to
		// this screen.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void initViews() {
		imgFullScreen = (ImageView) findViewById(R.id.imgFullScreen);
		layoutProgress = findViewById(R.id.layoutProgress);

		((TextView) findViewById(R.id.txtToolbarTitle)).setText(R.string.user_image);

		// The close icon only finishes the activity; no result is set.
		findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadImage() {
		imageLoader.displayImage(avatarUrl, imgFullScreen,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Each way loading can end (failed, complete or cancelled) hides the
						// progress layout again. Only the complete path sets the bitmap on the
						// view.
						layoutProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						layoutProgress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						layoutProgress.setVisibility(View.GONE);
						imgFullScreen.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						layoutProgress.setVisibility(View.GONE);
					}
				});
	}
}
