/*
 * Decides on launch where the user goes. With a saved token, or once the intro has been seen (the
 * "trial" preference is no longer "first"), it forwards to the barcode scanner when the "scan"
 * preference is "1" and otherwise to MainActivity. In any other case it shows the splash layout,
 * whose start button opens the Video intro. A VIEW intent whose path's first segment contains
 * "campaign" stores the next segment in Utils.camp_id and opens CampaignDetailActivity.
 * printKeyHash logs the signing certificate hashes on every start.
 */
package com.bridevel.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Launch screen; returning users are sent straight on to the scanner or the main screen.
 */
public class Splash extends AppCompatActivity {
    /**
     * Loaded from assets in onCreate; Bold styles the start label and Regular the wallet label.
     */
    Typeface Bold;
    Typeface Regular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Called only for its logging; the returned hash is discarded.
        printKeyHash(this);
        // Status and navigation bar colors can only be set from API 21, so older devices keep
        // their default bars.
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

        // The empty default means a missing token is treated like an empty one; any non-empty
        // value counts as signed in.
        String value = Utils.getSharedData(this, "token", "");
        if (value.length() > 0) {
            // "scan" defaults to "1", so a user with no saved choice lands on the scanner.
            if(Utils.getSharedData(this, "scan", "1").equals("1")){
                Intent i = new Intent(Splash.this, ScanditSDKBarcodeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // finish() does not return from onCreate, so the layout, click listener and link
                // handling below still run for this instance before it closes.
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else{
                Intent i = new Intent(Splash.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        } else if(!Utils.getSharedData(this,"trial","first").equalsIgnoreCase("first")){
            if(Utils.getSharedData(this, "scan", "1").equals("1")){
                Intent i = new Intent(Splash.this, ScanditSDKBarcodeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else{
                Intent i = new Intent(Splash.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
        setContentView(R.layout.splash);
        /**
         * Content:
         * Initialize the type face
         */
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        //Set the type face
        TextView t2 = (TextView) findViewById(R.id.tvWallet);
        t2.setTypeface(Regular);
        TextView t1 = (TextView) findViewById(R.id.tvStart);
        t1.setTypeface(Bold);
        /**
         * The parent of tvStart acts as the button that opens the intro video
         */
        View imgNext = ((View) findViewById(R.id.tvStart).getParent());
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Splash.this,Video.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Splash finishes so Back from the intro does not return here.
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        /**
         * When started from a VIEW link, open the linked campaign.
         */
        final Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            final Uri uri = intent.getData();
            Log.d("URL", "url received: " + uri.toString());

            String[] path_parts;

            Log.d("URL path", uri.getPath());

            try {
                // Example: path "/campaign/42" splits into ["", "campaign", "42"], so index 1
                // holds the section and index 2 the id "42". A shorter path such as "/campaign"
                // throws ArrayIndexOutOfBoundsException, which the catch below logs. contains()
                // also accepts segments like "campaigns".
                path_parts = uri.getPath().split("/");
                Log.d("URL path", uri.getPath());

                if (path_parts[1].contains("campaign")) {
                    // The id is handed over through the static Utils.camp_id, not an intent extra.
                    Utils.camp_id = path_parts[2];
                    Intent i = new Intent(this, CampaignDetailActivity.class);
                    // Unlike the other navigations, Splash is not finished here, so it stays
                    // beneath the campaign screen.
                    startActivity(i);

                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        }
    }

    //Logs and returns the Base64 SHA hash of the app's signing certificate
    public static String printKeyHash(Activity context) {
        // Stays null when the package lookup or hashing fails, so callers get null instead of an
        // exception.
        String key = null;
        PackageInfo packageInfo;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());
            // With several signatures each hash is logged, but key keeps only the last one.
            for (Signature signature : packageInfo.signatures) {
                // "SHA" selects SHA-1 in the standard Java providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the string with a newline.
                key = new String(Base64.encode(md.digest(), 0));
                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

}
