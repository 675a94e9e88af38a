/*
 * Chooses at launch between forwarding to BridevelActivity and showing the how-to wizard, based on
 * the first user stored through UserDBHandler. initHowTo sets up the wizard: a one-shot layout
 * listener sizes the wizard area from the screen height, less the actions layout when login
 * buttons are shown, then attaches WizardPagerAdapter and the page indicator. With login buttons
 * it wires register, login and Facebook login; without them it hides the actions layout and the
 * skip button. A MainFragment is kept in the content view, and onActivityResult passes results to
 * the active Facebook Session.
 */
package com.bridevel.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.DBHandlers.UserDBHandler;
import com.bridevel.android.Models.User;
import com.bridevel.android.fragments.MainFragment;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;

/**
 * Entry screen. A stored user goes straight to BridevelActivity unless "notFromLogin" is set.
 * Otherwise a four-page wizard is shown, with login buttons only when no user is stored.
 */
public class HowToActivity extends FragmentActivity {

    private String TAG = "HowToActivity";
    private UserDBHandler handler;
    /**
     * Filled by Utilities.GetScreenDimensions; index 1 is used as the full height available to the
     * wizard.
     */
    private int[] size;

    private MainFragment mainFragment;
    private LoginButton authButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_howto);

        AirbrakeNotifier.register(this, BridevelActivity.airbreakApiKey);

        handler = new UserDBHandler(this);

        // Only the first stored user is checked.
        if (handler.getAllUsers().size() > 0)
        {
            User savedUser = handler.getAllUsers().get(0);
            // A stored token equal to this literal is not used for a login: the user is signed out
            // through BridevelActivity.signOut, and neither path below runs.
            if (savedUser.token.equals("PLACEHOLDER_USER_TOKEN"))
            {
                BridevelActivity.signOut(HowToActivity.this);
            }else {

                // "notFromLogin" keeps the wizard open for a stored user, shown without login
                // buttons.
                if (!getIntent().hasExtra("notFromLogin")) {
                    Intent intent = new Intent(this, BridevelActivity.class);
                    // CLEAR_TOP removes activities above an existing BridevelActivity. Calling
                    // finish keeps this screen off the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    startActivity(intent);
                }else{
                    initHowTo(savedInstanceState, false);
                }
            }

        }else{
            //Show login buttons
            initHowTo(savedInstanceState, true);
        }

    }

    private void initHowTo(Bundle savedInstanceState, boolean showLoginButtons)
    {
        size = Utilities.GetScreenDimensions(this);

        final LinearLayout linearlayout_how_to_actions = (LinearLayout) findViewById(R.id.linearlayout_how_to_actions);

        ViewTreeObserver viewTreeObserver = linearlayout_how_to_actions.getViewTreeObserver();

        // Pager setup lives inside the listener because the actions layout has no measured height
        // before the first layout pass.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removing itself first makes the listener run only once; below API 16 the
                    // older removeGlobalOnLayoutListener name is used.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        linearlayout_how_to_actions.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        linearlayout_how_to_actions.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    Log.d(TAG, "height: " + linearlayout_how_to_actions.getMeasuredHeight());

                    if (showLoginButtons) {


                        // Example: with size[1] at 1280 and the actions layout measuring 200, the
                        // wizard gets 1080 so both fit on screen. Without login buttons the wizard
                        // takes the full 1280.
                        findViewById(R.id.linearlayout_how_to_wizard).getLayoutParams().height = (size[1] - linearlayout_how_to_actions.getMeasuredHeight());

                    }else{
                        findViewById(R.id.linearlayout_how_to_wizard).getLayoutParams().height = size[1];
                    }

                    // The adapter is created only here, so the pager has no pages until this first
                    // layout callback runs.
                    WizardPagerAdapter adapter = new WizardPagerAdapter(getSupportFragmentManager());

                    ViewPager pager = (ViewPager) findViewById(R.id.pager);
                    pager.setAdapter(adapter);

                    //Bind the page indicator to the pager
                    CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.ind_pager);
                    indicator.setViewPager(pager);

                    //Set the current item to active
                    pager.setCurrentItem(0);
                }
            });
        }

        if (showLoginButtons) {

            findViewById(R.id.btn_how_to_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument selects the screen: register passes 0 and login passes
                    // 1.
                    Utilities.showSignupScreen(HowToActivity.this, 0, null);
                }
            });

            findViewById(R.id.btn_how_to_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.showSignupScreen(HowToActivity.this, 1, null);
                }
            });

            authButton = (LoginButton) findViewById(R.id.fb_login_button);
            // Permissions are set here, before any click can start a Facebook login; basic_info
            // and email are requested.
            authButton.setReadPermissions(Arrays.asList("basic_info", "email"));
        }else{
            findViewById(R.id.btn_skip_login).setVisibility(View.GONE);

            linearlayout_how_to_actions.setVisibility(View.GONE);
        }

        // On first creation the MainFragment is added. After re-creation the FragmentManager has
        // already restored it, so it is only looked up, which avoids adding a second copy.
        if (savedInstanceState == null) {
            // Add the fragment on initial activity setup
            mainFragment = new MainFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, mainFragment)
                    .commit();
        } else {
            // Or set the fragment from restored state info
            mainFragment = (MainFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }



    class WizardPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the four page numbers that WizardPageFragment maps to layouts.
         */
        private int numberOfPages = 4;

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Use the provided factory method to create each page.
            return WizardPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return numberOfPages;
        }

        /**
         * Skipping super keeps each page fragment attached after it scrolls off, so all four stay
         * in memory and are not re-created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //Don't delete the item
        }
    }

    public static class WizardPageFragment extends Fragment {
        /**
         * The page number is stored as a String argument so it survives fragment re-creation;
         * onCreateView compares it with "0" to "3".
         */
        public static WizardPageFragment newInstance(Integer page) {
            WizardPageFragment pageFragment = new WizardPageFragment();
            Bundle arguments = new Bundle();
            arguments.putString("page", page.toString());
            pageFragment.setArguments(arguments);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String page = getArguments().getString("page");

            // Only "0" to "3" map to a layout; the adapter asks for no other page because getCount
            // is 4.
            int resourceId = 0;

            if (page.equals("0")){
                resourceId = R.layout.how_to_page_one;
            }

            if (page.equals("1")){
                resourceId = R.layout.how_to_page_two;
            }

            if (page.equals("2")){
                resourceId = R.layout.how_to_page_three;
            }

            if (page.equals("3")){
                resourceId = R.layout.how_to_page_four;
            }

            View view = inflater.inflate(resourceId, container, false);

            return view;
        }
    }

    // Facebook Connect

    public void loginWithFacebook(View v)
    {
        // Forwards the tap to the Facebook LoginButton; authButton is assigned only when initHowTo
        // ran with login buttons shown.
        Log.d(TAG, "Clicking on fb button now");

        //Click the Facebook login button
        authButton.performClick();
    }

    public void skipLogin(View view)
    {
        // This screen is not finished, so Back from BridevelActivity returns to the wizard.
        Intent intent = new Intent(this, BridevelActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of Facebook's login activity arrives here and must go to the active Session
        // for the login to complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
}
