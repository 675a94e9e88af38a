/*
 * Shows the messages from Utils.msgs on a cyclic wheel. When the user stops scrolling, it shows
 * the chosen entry in a toast and stores it in Utils.msg. onCreate first copies the list into the
 * cities array and styles the screen (system bar tint, fonts, back button, title). It then calls
 * initWheel, which attaches an adapter over that array and the shared scroll listener. The
 * listener looks up cities by the wheel's current index, so the array must be filled before the
 * wheel is set up, as onCreate does.
 */
package com.bridevel.android.tab3;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.wheel.ArrayWheelAdapter;
import com.bridevel.android.wheel.OnWheelScrollListener;
import com.bridevel.android.wheel.WheelView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Activity that lets the user pick a message from a wheel
 */
public class Wheel extends ParentActivity {

    String[] cities;
    TextView Title;
    Typeface Regualar, Bold;
    RelativeLayout back;
    SystemBarTintManager tintManager;

    // Wheel scrolled flag
    private boolean wheelScrolled = false;

    // Wheel scrolled listener
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;

            // The index from getCurrentItem reads the same array the adapter was built from, so
            // the toast text matches the row under the wheel's selection.
            Toast.makeText(getApplicationContext(), cities[wheel.getCurrentItem()],
                    Toast.LENGTH_LONG).show();

            // Utils.msg is static shared state: each finished scroll overwrites it, so the last
            // resting position wins.
            Utils.msg = cities[wheel.getCurrentItem()];
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.msgdrom);

        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));


        // Copies the list into a new array once, so later changes to Utils.msgs do not reach the
        // wheel or the listener.
        cities = Utils.msgs.toArray(new String[Utils.msgs.size()]);


        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        // On API 19 and above the translucent status flag is cleared. On older versions the view
        // relativeLayout40 is hidden instead.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(false);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout40);
            relativeLayout.setVisibility(View.GONE);
        }


        Regualar = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Bold.otf");

        back = (RelativeLayout) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Title = (TextView) findViewById(R.id.action_title);
        Title.setTypeface(Bold);
        Title.setText(Utils.company_name);


        initWheel(R.id.slot_1, cities);

    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS with a bitmask, leaving the other window flags
     * as they were. The attributes are written back because changing the copy alone has no effect.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();

        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void initWheel(int id, String[] cities) {
        ArrayWheelAdapter<String> adapter =
                new ArrayWheelAdapter<String>(this, cities);
        WheelView wheel = getWheel(id);
        wheel.setViewAdapter(adapter);
        // (int)(Math.random()*10) gives a starting index from 0 to 9.
        wheel.setCurrentItem((int) (Math.random()*10));
        wheel.setVisibleItems(7);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);

        wheel.setEnabled(true);
    }

    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }

    private void mixWheel(int id) {
        WheelView wheel = getWheel(id);
        // (int)(Math.random()*50) is 0 to 49, so the first argument ranges from -350 to -301; 2000
        // is passed as the second argument.
        wheel.scroll((int) (Math.random()*50) - 350, 2000);
    }
}
