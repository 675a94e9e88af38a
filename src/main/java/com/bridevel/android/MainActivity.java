/*
 * Hosts a five-tab bottom bar and swaps HomeFragment, Explore, Leaderboard and MyAccount into
 * R.id.container, while the scan tab starts ScanditSDKBarcodeActivity instead. onCreate logs
 * signature digests, asks PushTokenizer for the device token, calls Appirater.appLaunched, writes
 * shared data, tints the system bars, stores the screen size in Utils and shows HomeFragment
 * without a back-stack entry. The *TabSelected flags, text colors and icons are kept in step by
 * onClick, ExploreBack and the permission callback. Fragments pushed through Replacefragment go on
 * the back stack and are popped by onBackPressed, Back, popStack and every tab click. The scan
 * tooltip lives in a static field shared across instances, so teardown checks ownership first.
 */
package com.bridevel.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.constant.Appirater;
import com.bridevel.android.constant.PermissionUtil;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.constant.myInterface;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.tab1.HomeFragment;
import com.bridevel.android.tab2.Explore;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;
import com.bridevel.android.tab4.Leaderboard;
import com.bridevel.android.tab5.MyAccount;
import com.github.xizzhu.simpletooltip.ToolTip;
import com.github.xizzhu.simpletooltip.ToolTipView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends ParentActivity implements myInterface, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Static, so every MainActivity instance sees the same tooltip; showToolTipView assigns it and
     * removeTool removes whatever it holds.
     */
    public static ToolTipView toolTipView;
    /** The tooltip this activity showed; onDestroy clears toolTipView only while it is still this one. */
    private ToolTipView ownToolTipView;
    RelativeLayout tab1, tab2, tab3, tab4, tab5;
    SystemBarTintManager tintManager;
    /**
     * At most one flag is true at a time, starting with Home; each tab branch in onClick skips
     * rebuilding its fragment while its own flag is already set.
     */
    boolean homeTabSelected = true, exploreTabSelected = false,
            scanTabSelected = false, leaderboardTabSelected = false,
            accountTabSelected = false;
    ImageView img1, img2, img3, img4, img5;
    /**
     * No TextView is bound for the scan tab, so tab3's label is never recolored.
     */
    TextView tv1, tv2, tv4, tv5;
    Typeface typeface;
    // Storage Permissions
    private static final int REQUEST_CONTACTS = 1;
    /**
     * The two storage permissions that requestStoragePermissions asks for under REQUEST_CONTACTS;
     * android.Manifest is written out in full because com.bridevel.android.Manifest shadows the
     * simple name in this package.
     */
    private static String[] PERMISSIONS_CONTACT = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void ExploreBack() {
        // Drops one back-stack entry, restores the Home and Explore selection, colors and icons,
        // then pushes a new HomeFragment through Replacefragment, which adds it to the back stack.
        popStack();
        homeTabSelected = true;
        exploreTabSelected = false;
        tv1.setTextColor(getResources().getColor(R.color.tab_active));
        tv2.setTextColor(getResources().getColor(R.color.tab_deactive));
        img1.setImageResource(R.drawable.home_active_btn);
        img2.setImageResource(R.drawable.search_btn);
        Replacefragment(new HomeFragment());

    }

    @Override
    public void Back() {
        // Pops the top pushed fragment with a reverse slide; with an empty stack it does nothing
        // rather than closing the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        printFacebookKeyHash();
        PushTokenizer pushTokenizer = new PushTokenizer(this);
        pushTokenizer.getDeviceToken();
        Appirater.appLaunched(this);

        Utils.saveSharedData(MainActivity.this, "trial", "sec");
        // For each signing certificate of the running package, logs the Base64 SHA digest at error
        // level; a missing package or algorithm is swallowed and startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", android.util.Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        Utils.JSON_HOME = "";
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // Opaque orange, the same color the tooltip passes as 0xFFFF5C33 (alpha FF over FF5C33),
        // applied to both the status and navigation bars.
        tintManager.setTintColor(Color.parseColor("#FF5C33"));

        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);

        }
        typeface = Typeface.createFromAsset(this.getResources().getAssets(), "Biko_Regular.otf");
        tab1 = (RelativeLayout) findViewById(R.id.btn1);
        tab2 = (RelativeLayout) findViewById(R.id.btn2);
        tab3 = (RelativeLayout) findViewById(R.id.btn3);
        tab4 = (RelativeLayout) findViewById(R.id.btn4);
        tab5 = (RelativeLayout) findViewById(R.id.btn5);

        img1 = (ImageView) findViewById(R.id.imageView);
        img2 = (ImageView) findViewById(R.id.imageView1);
        img3 = (ImageView) findViewById(R.id.imageView2);
        img4 = (ImageView) findViewById(R.id.imageView3);
        img5 = (ImageView) findViewById(R.id.imageView4);

        img1.setImageResource(R.drawable.home_active_btn);

        tv1 = (TextView) findViewById(R.id.home_tab);
        tv2 = (TextView) findViewById(R.id.explore_tab);
        tv4 = (TextView) findViewById(R.id.leader_tab);
        tv5 = (TextView) findViewById(R.id.me_tab);
        // Defaults to "1" when the key is absent, so the scan tooltip appears above the tab bar
        // until some other code stores a different value; typeface is already loaded for
        // createToolTip.
        String barCodeScanned = Utils.getSharedData(this, "barcode_scanned", "1");
        if (barCodeScanned.equals("1")) {
            showToolTipView((LinearLayout) findViewById(R.id.tabbar), Gravity.TOP, getString(R.string.scan_tooltip), 0xFFFF5C33);
        }
        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
        tv5.setTypeface(typeface);
        tv5.setTypeface(typeface);
        tv4.setTypeface(typeface);
        tv1.setText(Utilities.titleCase(getString(R.string.home_tab)));
        tv2.setText(Utilities.titleCase(getString(R.string.explore)));
        tv4.setText(Utilities.titleCase(getString(R.string.leaderboard_tab)));
        tv5.setText(Utilities.titleCase(getString(R.string.user_account_tab)));
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);

        // Screen size in pixels, published through the static Utils.width and Utils.height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Utils.width = size.x;
        Utils.height = size.y;

        // Whole seconds since the epoch; for example 1234567 ms becomes "1234". The value is only
        // logged.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        Log.e("TimeStamp", ts);

        // Added without addToBackStack, so the stack starts empty and back at the root reaches
        // onBackPressed's super call.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();


    }

    private void showToolTipView(View anchorView, int gravity, CharSequence text, int backgroundColor) {
        // No delay, so the tooltip shows at once.
        showToolTipView(anchorView, gravity, text, backgroundColor, 0);
    }

    private void showToolTipView(View anchorView, int gravity, CharSequence text, int backgroundColor, long delay) {

        // A null parent goes to ToolTipView.Builder.
        showToolTipView(anchorView, null, gravity, text, backgroundColor, delay);
    }

    /**
     * Works as a toggle on the anchor's tag: a stored tooltip is removed and the tag cleared;
     * otherwise a new one is built, shown after delay ms when delay is positive, and stored in the
     * tag.
     */
    private void showToolTipView(final View anchorView, ViewGroup parentView, int gravity, CharSequence text, int backgroundColor, long delay) {
        if (anchorView.getTag() != null) {
            ((ToolTipView) anchorView.getTag()).remove();
            anchorView.setTag(null);
        } else {
            ToolTip toolTip = createToolTip(text, backgroundColor);
            // Both the shared static and this instance's field get the new view, which is how
            // onDestroy later tells whether the static still belongs to this activity.
            toolTipView = ownToolTipView = createToolTipView(toolTip, anchorView, parentView, gravity);
            if (delay > 0) {
                toolTipView.showDelayed(delay);
            } else {
                toolTipView.show();
            }
            anchorView.setTag(toolTipView);

            // Tapping only clears the anchor's tag, so the next call on that anchor builds a new
            // tooltip instead of taking the remove branch.
            toolTipView.setOnToolTipClickedListener(new ToolTipView.OnToolTipClickedListener() {
                @Override
                public void onToolTipClicked(ToolTipView toolTipView) {
                    anchorView.setTag(null);
                }
            });
        }
    }

    /**
     * Looks up the fixed package name com.bridevel.android rather than getPackageName(), so under
     * any other application id the NameNotFoundException is caught and nothing is logged.
     */
    private void printFacebookKeyHash() {
        try {
            PackageInfo info;
            info = getPackageManager().getPackageInfo(
                    "com.bridevel.android",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String something = Base64.encodeToString(md.digest(), 0);
                Log.d("KeyHash:", something);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    /**
     * Fixed styling: white centered text in the activity's typeface, text size and padding of 25
     * on all four sides, corner radius 8, on the given background color.
     */
    private ToolTip createToolTip(CharSequence text, int backgroundColor) {
        getResources();
        int padding = (int) 25;
        int textSize = (int) 25;
        int cornerRadius = (int) 8;
        return new ToolTip.Builder()
                .withText(text)
                .withTextColor(Color.WHITE)
                .withTextSize(textSize)
                .withTypeface(typeface)
                .withTextGravity(Gravity.CENTER)
                .withBackgroundColor(backgroundColor)
                .withPadding(padding, padding, padding, padding)
                .withCornerRadius(cornerRadius)
                .build();
    }

    /**
     * The anchor and gravity place the tooltip relative to anchorView; parentView is null from
     * every overload in this class.
     */
    private ToolTipView createToolTipView(ToolTip toolTip, View anchorView, ViewGroup parentView, int gravity) {
        return new ToolTipView.Builder(this)
                .withAnchor(anchorView)
                .withParent(parentView)
                .withToolTip(toolTip)
                .withGravity(gravity)
                .build();
    }

    @TargetApi(19)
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

    /**
     * Requests both storage permissions with REQUEST_CONTACTS whether or not a rationale should be
     * shown; the answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        }
    }

    @Override
    public void Replacefragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
            ft.replace(R.id.container, fragment).addToBackStack(null).commit();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // On a grant this resets to the Home tab like tab1's branch in onClick, but without the
        // already-selected check, so HomeFragment is always rebuilt; a denial changes nothing.
        if (requestCode == REQUEST_CONTACTS) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Reload the page
                homeTabSelected = true;
                exploreTabSelected = false;
                scanTabSelected = false;
                leaderboardTabSelected = false;
                accountTabSelected = false;
                tv1.setTextColor(getResources().getColor(R.color.tab_active));
                tv2.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv4.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv5.setTextColor(getResources().getColor(R.color.tab_deactive));

                img1.setImageResource(R.drawable.home_active_btn);
                img2.setImageResource(R.drawable.search_btn);
                img4.setImageResource(R.drawable.rate_btn);
                img5.setImageResource(R.drawable.user_btn);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Leaves outState empty without calling super, so neither view nor fragment state is saved,
     * and a recreated activity starts over with a fresh HomeFragment from onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onBackPressed() {

        // Pops one pushed fragment if there is one; only with an empty stack does the activity
        // finish, with a reverse slide.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first removes the shared tooltip and pops one back-stack entry, so a
        // fragment pushed through Replacefragment is left before the chosen tab's fragment
        // replaces the container.
        removeTool();
        popStack();

        if (v == tab1) {
            if (!homeTabSelected) {
                homeTabSelected = true;
                exploreTabSelected = false;
                scanTabSelected = false;
                leaderboardTabSelected = false;
                accountTabSelected = false;
                tv1.setTextColor(getResources().getColor(R.color.tab_active));
                tv2.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv4.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv5.setTextColor(getResources().getColor(R.color.tab_deactive));

                img1.setImageResource(R.drawable.home_active_btn);
                img2.setImageResource(R.drawable.search_btn);
                img4.setImageResource(R.drawable.rate_btn);
                img5.setImageResource(R.drawable.user_btn);

                // Tab fragments replace the container without addToBackStack, so back never
                // returns to a previously selected tab.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
            }
        }
        if (v == tab2) {


            if (!exploreTabSelected) {
                homeTabSelected = false;
                exploreTabSelected = true;
                scanTabSelected = false;
                leaderboardTabSelected = false;
                accountTabSelected = false;
                // popBackStack is asynchronous, so the count checked here still includes the pop
                // queued at the top of onClick; with two pushed entries both are removed, and with
                // one the extra pop finds nothing.
                popStack();
                tv2.setTextColor(getResources().getColor(R.color.tab_active));
                tv1.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv4.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv5.setTextColor(getResources().getColor(R.color.tab_deactive));
                img1.setImageResource(R.drawable.home_btn);
                img2.setImageResource(R.drawable.search_active_btn);
                img4.setImageResource(R.drawable.rate_btn);
                img5.setImageResource(R.drawable.user_btn);

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new Explore()).commit();
            }

        }
        if (v == tab3) {


            // Scan leaves the flags and highlight untouched; the barcode screen opens as a
            // separate activity over this one.
            popStack();
            Intent i = new Intent(MainActivity.this, ScanditSDKBarcodeActivity.class);
            startActivity(i);

        }
        if (v == tab4) {
            if (!leaderboardTabSelected) {

                homeTabSelected = false;
                exploreTabSelected = false;
                scanTabSelected = false;
                leaderboardTabSelected = true;
                accountTabSelected = false;

                popStack();
                tv4.setTextColor(getResources().getColor(R.color.tab_active));
                tv2.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv1.setTextColor(getResources().getColor(R.color.tab_deactive));
                tv5.setTextColor(getResources().getColor(R.color.tab_deactive));
                img1.setImageResource(R.drawable.home_btn);
                img2.setImageResource(R.drawable.search_btn);
                img4.setImageResource(R.drawable.rate_active_btn);
                img5.setImageResource(R.drawable.user_btn);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new Leaderboard()).commit();
            }

        }
        if (v == tab5) {
            // An empty default means a missing token is treated the same as an empty one.
            String token = Utils.getSharedData(this, "token", "");
            // With no stored token, the Account tab opens BridevelActivity and finishes this one
            // instead of showing MyAccount.
            if (token.length() == 0) {
                Intent i = new Intent(MainActivity.this, BridevelActivity.class);
                // With CLEAR_TOP, if a BridevelActivity already exists in the task, the activities
                // above it are cleared and that instance is brought forward.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                finish();
            } else {
                if (!accountTabSelected) {
                    homeTabSelected = false;
                    exploreTabSelected = false;
                    scanTabSelected = false;
                    leaderboardTabSelected = false;
                    accountTabSelected = true;

                    popStack();
                    tv5.setTextColor(getResources().getColor(R.color.tab_active));
                    tv2.setTextColor(getResources().getColor(R.color.tab_deactive));
                    tv4.setTextColor(getResources().getColor(R.color.tab_deactive));
                    tv1.setTextColor(getResources().getColor(R.color.tab_deactive));

                    img1.setImageResource(R.drawable.home_btn);
                    img2.setImageResource(R.drawable.search_btn);
                    img4.setImageResource(R.drawable.rate_btn);
                    img5.setImageResource(R.drawable.user__active_btn);

                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyAccount()).commit();
                }
            }
        }

    }

    /**
     * Removes at most the top entry, and only when one exists; the pop itself runs after this
     * method returns.
     */
    public void popStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditProfile's Log out (request 100, from MyAccount): what the Account tab shows with no token.
        if (requestCode == 100 && resultCode == RESULT_OK && "logout".equals(Utils.from)) onClick(tab5);
    }

    @Override
    protected void onResume() {

        Log.e("Main", "Resume");

        super.onResume();
    }

    /**
     * Removes whatever the static field holds, which may be a tooltip shown by another instance;
     * neither the field nor the anchor's tag is cleared here.
     */
    public void removeTool() {
        if (toolTipView != null)
            toolTipView.remove();
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have stored its own tooltip in the static field;
        // comparing with ownToolTipView keeps this teardown from removing that one.
        if (toolTipView == ownToolTipView) {
            removeTool();
            toolTipView = null;
        }
        super.onDestroy();
    }

}
