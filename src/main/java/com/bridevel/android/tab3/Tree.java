/*
 * Shows a web page with the tree for a company, product or brand, chosen by Utils.treeType, and
 * lets the user close it. onCreate tints the system bars, colors the header, close button and
 * status strip by Utils.campaign_type, then sets up the WebView. It loads the URL that
 * Utilities.getTree builds from the matching id in Utils. The title reads the loading text until a
 * page finishes, then shows the app name.
 */
package com.bridevel.android.tab3;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class Tree extends ParentActivity {
    WebView web;
    RelativeLayout back, action, status;
    TextView title;
    SystemBarTintManager tintManager;
    Typeface Bold;
    private ProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tree);

        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

        tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#FF5C33"));


        //if running on KitKat, draw under status bar
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            // Below API 19 the status strip is hidden. The status field set just below refers to
            // the same view, so the color calls still reach it.
            RelativeLayout status = (RelativeLayout) findViewById(R.id.relativeLayout34);
            status.setVisibility(View.GONE);
        }
        action = (RelativeLayout) findViewById(R.id.header);
        status = (RelativeLayout) findViewById(R.id.relativeLayout34);
        title = (TextView) findViewById(R.id.action_title);
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        title.setTypeface(Bold);
        title.setText(getResources().getString(R.string.loading));
        back = (RelativeLayout) findViewById(R.id.rlClose);
        // change background
        if ("0".equals(Utils.campaign_type)) {
            back.setBackgroundResource(R.drawable.back1);
            action.setBackgroundColor(Color.parseColor("#FF5C33"));
            status.setBackgroundColor(Color.parseColor("#FF5C33"));
            title.setTextColor(Color.parseColor("#ffffff"));
        } else if ("1".equals(Utils.campaign_type)) {
            back.setBackgroundResource(R.drawable.back3);
            action.setBackgroundColor(Color.parseColor("#48b9a7"));
            status.setBackgroundColor(Color.parseColor("#48b9a7"));
            title.setTextColor(Color.parseColor("#ffffff"));
        } else {
            back.setBackgroundResource(R.drawable.back2);
            action.setBackgroundColor(Color.parseColor("#E5222f"));
            status.setBackgroundColor(Color.parseColor("#E5222f"));
            title.setTextColor(Color.parseColor("#ffffff"));
        }
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        web = (WebView) findViewById(R.id.webTree);
        // JavaScript runs, but pages cannot open new windows by themselves, and the built-in zoom
        // controls are on.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        web.getSettings().setBuiltInZoomControls(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                Log.d("Tree", "Loading url: " + url + " again");
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page, including later ones, sets the title to the app name; until
                // the first one finishes it keeps the loading text.
                title.setText(getResources().getString(R.string.app_name));

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        // The comparisons are exact and case-sensitive, and each type passes its own id from Utils
        // to getTree. If treeType matches none of the three, no page loads and the title keeps the
        // loading text.
        if (Utils.treeType.equals("Company"))
            web.loadUrl(Utilities.getTree(Utils.company_id, Utils.treeType));
        if (Utils.treeType.equals("Product")) {
            // Only product URLs are logged before loading.
            Log.e("Tree", Utilities.getTree(Utils.product_id, Utils.treeType));
            web.loadUrl(Utilities.getTree(Utils.product_id, Utils.treeType));
        }
        if (Utils.treeType.equals("Brand"))
            web.loadUrl(Utilities.getTree(Utils.brand_id, Utils.treeType));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
