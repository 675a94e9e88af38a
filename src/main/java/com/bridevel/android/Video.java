/*
 * Plays a three-page onboarding guide in which each page pairs a raw video (guidefirst, guide2,
 * guide3) with a title, a text, a selected dot and one of three "next" labels. The field temp
 * holds the current page and every navigation path reads and updates it: next labels, left swipes
 * and taps on the overlay move forward, right swipes move back, and going forward from the last
 * page opens BoardingActivity. onCreate also saves "trial" as "sec", which makes Splash skip the
 * intro on later launches.
 */
package com.bridevel.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridevel.android.activities.BoardingActivity;
import com.bridevel.android.constant.OnSwipeTouchListener;
import com.bridevel.android.constant.Utils;

/**
 * Activity to show the guide video to the brand new users
 */
public class Video extends AppCompatActivity implements View.OnClickListener{
    Typeface Bold;
    Typeface Regular;
    TextView t1,t2;
    /**
     * Current page index, 0 to 2; every page change must update the dots, next labels, video and
     * texts together with it or they fall out of step.
     */
    int temp =0;
    TextView tvNext1;
    TextView tvNext2;
    TextView tvNext3;
    /**
     * Overlay whose taps go to onClick and advance like a left swipe.
     */
    private View splashView;

    /**
     * dot2, dot3 and dot4 mark pages 0, 1 and 2 in that order; each page change selects exactly
     * one of them.
     */
    ImageView dot2,dot3,dot4;

    private VideoView myVideoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate and setContentView, since window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        splashView = findViewById(R.id.saas);
        splashView.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= 21) {
            //Get the window
            Window window = getWindow();
            //Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //Clear Flag FLAG_TRANSLUCENT_STATUS
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //Color the status and navigation bars
            window.setStatusBarColor(Color.parseColor("#99371F"));
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }
        /**
         * Content:
         * Mark the intro as seen so Splash skips it on the next launch
         */
        Utils.saveSharedData(this, "trial", "sec");
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        /** Set the typeface for the intro page which is under the video */
        t1 = (TextView) findViewById(R.id.t1);
        t1.setTypeface(Bold);
        t2 = (TextView) findViewById(R.id.t2);
        t2.setTypeface(Regular);
        // Start on page 0's title and text, matching temp = 0.
        t1.setText(getResources().getString(R.string.onboarding_title_1));
        t2.setText(getResources().getString(R.string.onboarding_text_1));
        /**
         * Show the next page and skip the video
         * Set the type face for each page
         */
        tvNext1 = (TextView)findViewById(R.id.tvNext);
        tvNext1.setTypeface(Bold);
        tvNext2 = (TextView)findViewById(R.id.tvNext1);
        tvNext2.setTypeface(Bold);
        // Only tvNext1 starts visible, matching page 0; each page shows just its own next label.
        tvNext2.setVisibility(View.GONE);
        tvNext3 = (TextView)findViewById(R.id.tvNext2);
        tvNext3.setTypeface(Bold);
        tvNext3.setVisibility(View.GONE);
        dot2=(ImageView)findViewById(R.id.dot2);
        dot3=(ImageView)findViewById(R.id.dot3);
        dot4=(ImageView)findViewById(R.id.dot4);

        //To skip the first video
        tvNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same transition as onSwipeLeft from page 0. myVideoView is assigned further down
                // in onCreate, but clicks are only delivered after onCreate returns, so it is set
                // by the time this runs.
                temp = 1;
                dot2.setImageResource(R.drawable.dot_unselect);
                dot3.setImageResource(R.drawable.dot_select);
                dot4.setImageResource(R.drawable.dot_unselect);
                tvNext1.setVisibility(View.GONE);
                tvNext2.setVisibility(View.VISIBLE);
                tvNext3.setVisibility(View.GONE);
                // An android.resource URI built from the package name and the raw resource id lets
                // VideoView play the bundled video without a file path.
                String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.guide2;
                Uri uri = Uri.parse(uriPath);
                myVideoView.setVideoURI(uri);
                myVideoView.requestFocus();
                myVideoView.start();
                t1.setText(getResources().getString(R.string.onboarding_title_2));
                t2.setText(getResources().getString(R.string.onboarding_text_2));

            }
        });
        //To skip the second video
        tvNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same transition as onSwipeLeft from page 1.
                temp =2;
                dot2.setImageResource(R.drawable.dot_unselect);
                dot4.setImageResource(R.drawable.dot_select);
                dot3.setImageResource(R.drawable.dot_unselect);
                tvNext1.setVisibility(View.GONE);
                tvNext2.setVisibility(View.GONE);
                tvNext3.setVisibility(View.VISIBLE);
                String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.guide3;
                Uri uri = Uri.parse(uriPath);
                myVideoView.setVideoURI(uri);
                myVideoView.requestFocus();
                myVideoView.start();
                t1.setText(getResources().getString(R.string.onboarding_title_3));
                t2.setText(getResources().getString(R.string.onboarding_text_3));
            }
        });
        tvNext3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as a left swipe on the last page.
                Intent i = new Intent(Video.this, BoardingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
        myVideoView = (VideoView) findViewById(R.id.videoView);
        // Horizontal swipes change pages; up and down swipes are ignored.
        myVideoView.setOnTouchListener(new OnSwipeTouchListener(Video.this) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {
                // Page 0 has no previous page, so a right swipe there does nothing.
                if(temp==0){

                }else if(temp==1){
                    // Returning to page 0 reloads guidefirst and the first texts, and shows
                    // tvNext1 again.
                    temp =0;
                    dot3.setImageResource(R.drawable.dot_unselect);
                    dot2.setImageResource(R.drawable.dot_select);
                    dot4.setImageResource(R.drawable.dot_unselect);
                    tvNext1.setVisibility(View.VISIBLE);
                    tvNext2.setVisibility(View.GONE);
                    tvNext3.setVisibility(View.GONE);
                    String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.guidefirst;
                    Uri uri = Uri.parse(uriPath);
                    myVideoView.setVideoURI(uri);
                    myVideoView.requestFocus();
                    myVideoView.start();
                    t1.setText(getResources().getString(R.string.onboarding_title_1));
                    t2.setText(getResources().getString(R.string.onboarding_text_1));
                }else if(temp==2){
                    dot2.setImageResource(R.drawable.dot_unselect);
                    dot3.setImageResource(R.drawable.dot_select);
                    dot4.setImageResource(R.drawable.dot_unselect);
                    // Page 2 steps back to page 1, the same state tvNext1 produces.
                    temp =1;
                    tvNext1.setVisibility(View.GONE);
                    tvNext2.setVisibility(View.VISIBLE);
                    tvNext3.setVisibility(View.GONE);
                    String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.guide2;
                    Uri uri = Uri.parse(uriPath);
                    myVideoView.setVideoURI(uri);
                    myVideoView.requestFocus();
                    myVideoView.start();

                    t1.setText(getResources().getString(R.string.onboarding_title_2));
                    t2.setText(getResources().getString(R.string.onboarding_text_2));
                }
            }

            @Override
            public void onSwipeLeft() {

                // Qualified with Video.this because an unqualified onSwipeLeft() here would
                // resolve to this anonymous override and call itself without end.
                Video.this.onSwipeLeft();
            }

            @Override
            public void onSwipeBottom() {

            }

            // Returns whatever the inherited gestureDetector reports, so a touch it does not
            // consume is not claimed as handled.
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.guidefirst;
        Uri uri = Uri.parse(uriPath);
        myVideoView.setVideoURI(uri);
        myVideoView.requestFocus();
        // Puts the video's surface above the window, so it draws over the other views of the
        // layout.
        myVideoView.setZOrderOnTop(true);
        myVideoView.start();
        // The "place" layout covers the video area until playback is prepared; the listener fires
        // again for each new URI, and hiding an already hidden view has no effect.
        MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // hide the placeholder once the video is ready
                ((RelativeLayout) findViewById(R.id.place)).setVisibility(View.GONE);
            }
        };
        myVideoView.setOnPreparedListener(listener);

    }

    /**
     * Advances one page: page 0 to 1 and page 1 to 2, loading that page's video, dots and texts;
     * on page 2 it opens BoardingActivity and finishes. Shared by left swipes and taps on
     * splashView.
     */
    void onSwipeLeft(){
        if(temp==2){
            Intent i = new Intent(Video.this, BoardingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }else if(temp==1){
            temp =2;
            dot2.setImageResource(R.drawable.dot_unselect);
            dot4.setImageResource(R.drawable.dot_select);
            dot3.setImageResource(R.drawable.dot_unselect);
            tvNext1.setVisibility(View.GONE);
            tvNext2.setVisibility(View.GONE);
            tvNext3.setVisibility(View.VISIBLE);
            final Uri uri;
            String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.guide3;
            uri = Uri.parse(uriPath);
            myVideoView.setVideoURI(uri);
            myVideoView.requestFocus();
            myVideoView.start();
            t1.setText(getResources().getString(R.string.onboarding_title_3));
            t2.setText(getResources().getString(R.string.onboarding_text_3));
        }else if(temp==0){
            temp =1;
            dot2.setImageResource(R.drawable.dot_unselect);
            dot3.setImageResource(R.drawable.dot_select);
            dot4.setImageResource(R.drawable.dot_unselect);
            tvNext1.setVisibility(View.GONE);
            tvNext2.setVisibility(View.VISIBLE);
            tvNext3.setVisibility(View.GONE);
            String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.guide2;
            Uri uri = Uri.parse(uriPath);
            myVideoView.setVideoURI(uri);
            myVideoView.requestFocus();
            myVideoView.start();
            t1.setText(getResources().getString(R.string.onboarding_title_2));
            t2.setText(getResources().getString(R.string.onboarding_text_2));
        }
    }
    @Override
    protected void onDestroy() {
        // Stops playback only while the video is playing.
        if(myVideoView.isPlaying()){
            myVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the reverse slide set afterwards applies to leaving this
        // screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only splashView is registered with this listener, so any tap on it advances like a left
        // swipe.
        onSwipeLeft();
    }
}
