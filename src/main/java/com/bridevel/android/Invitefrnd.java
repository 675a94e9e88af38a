/*
 * Shows an invite screen built from a ViewPager and a TabLayout, with three tabs on API 23 (M) and
 * later and two below it, where the Contacts tab is left out. onCreate inflates the layout, sets
 * the title font, registers the notifier and applies the translucent status bar. It then wires the
 * back button and calls initViews, which attaches TabAdapter and only afterwards decorates the
 * tabs through setUpTabIcons. The API check is stored once in isVersionMorGreater and shared by
 * the page count, the adapter's position mapping and the tab index offset, so all three must stay
 * in step. On API 23 and later, a granted REQUEST_CONTACTS result restarts the activity so its
 * pages are rebuilt.
 */
package com.bridevel.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.PermissionUtil;
import com.bridevel.android.fragments.TabFragmentContacts;
import com.bridevel.android.fragments.TabFragmentFacebookInvite;
import com.bridevel.android.fragments.TabFragmentMore;
import com.bridevel.android.views.CustomTextView;

public class Invitefrnd extends ParentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    TextView title;
    RelativeLayout back;
    Typeface Regular;
    private ViewPager pager;
    private TabLayout tabLayout;

    /**
     * True on API 23 and later; initViews, setUpTabIcons and TabAdapter.getItem all assume the
     * Contacts tab exists exactly when this is true.
     */
    private boolean isVersionMorGreater;
    /**
     * Request code 1, the only one onRequestPermissionsResult handles itself; MainActivity uses
     * the same value under the same name.
     */
    private static final int REQUEST_CONTACTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitefrnd);
        isVersionMorGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        title = (TextView) findViewById(R.id.tv_title);
        title.setTypeface(Regular);
        AirbrakeNotifier.register (this, getResources().getString(R.string.airbrake));
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older releases skip setTranslucentStatus
        // and hide relativeLayout34 instead.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }else{
            RelativeLayout relativeLayout34 = (RelativeLayout) findViewById(R.id.relativeLayout34);
            relativeLayout34.setVisibility(View.GONE);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initViews();

    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.inviteFriendTabLayout);

        pager = (ViewPager) findViewById(R.id.pager);
        // Page count is 3 with the Contacts tab and 2 without; getItem maps only positions 0 to 2,
        // so a larger count would hand the pager null fragments.
        pager.setAdapter(new TabAdapter(getSupportFragmentManager(), isVersionMorGreater ? 3 : 2 ));
        // A limit equal to the page count keeps every page alive: with 3 pages a limit of 3 covers
        // both neighbours of any page, so swiping never destroys a tab's fragment.
        pager.setOffscreenPageLimit(isVersionMorGreater ? 3 : 2);
        // setupWithViewPager creates one tab per adapter page, so setUpTabIcons must run after it
        // or getTabAt would return null.
        tabLayout.setupWithViewPager(pager);
        setUpTabIcons();
    }

    private void setUpTabIcons() {
        // Index of the next tab to decorate: the Contacts view takes index 0 only when
        // isVersionMorGreater, which moves the Facebook and More views to 1 and 2 instead of 0 and
        // 1, matching getItem.
        int tabIndex = 0;
        if(isVersionMorGreater) {
            CustomTextView txtTabContacts = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.invite_friend_tab_item, null);
            txtTabContacts.setText("Contacts");
            txtTabContacts.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_contact, 0, 0);
            // Page 0 is current at start, so the Contacts view is marked selected up front.
            txtTabContacts.setSelected(true);
            tabLayout.getTabAt(tabIndex).setCustomView(txtTabContacts);
            tabIndex++;
        }
        CustomTextView txtTabFacebook = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.invite_friend_tab_item, null);
        txtTabFacebook.setText("Facebook");
        txtTabFacebook.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_fb, 0, 0);
        tabLayout.getTabAt(tabIndex).setCustomView(txtTabFacebook);
        tabIndex++;

        CustomTextView txtTabMore = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.invite_friend_tab_item, null);
        txtTabMore.setText("More");
        txtTabMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_more, 0, 0);
        tabLayout.getTabAt(tabIndex).setCustomView(txtTabMore);

    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Reads the window's layout params, sets or clears only the translucent-status bit and
        // writes them back; the change takes effect only through setAttributes.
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Codes other than REQUEST_CONTACTS go to the superclass unchanged.
        if (requestCode == REQUEST_CONTACTS) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Reload the page

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // The launching intent is taken before finish and started again, so the
                    // activity is rebuilt with the same extras and its tabs are created afresh.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner, not static, because getItem reads the activity's isVersionMorGreater; the
     * FragmentStatePagerAdapter base calls getItem whenever a page's fragment must be created.
     */
    public class TabAdapter extends FragmentStatePagerAdapter {
        int size ;
        public TabAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // With isVersionMorGreater: 0 Contacts, 1 FacebookInvite, 2 More; without it: 0
            // FacebookInvite, 1 More, and position 2 is never asked for because getCount returns
            // 2.
            switch (position) {
                case 0:
                    fragment = isVersionMorGreater ? new TabFragmentContacts() : new TabFragmentFacebookInvite();
                    break;
                case 1:
                    fragment = isVersionMorGreater ? new TabFragmentFacebookInvite() : new TabFragmentMore();
                    break;
                case 2:
                    TabFragmentMore fragmenttab3 = new TabFragmentMore();
                    fragment = fragmenttab3;
                    break;
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return size;
        }
    }
}
