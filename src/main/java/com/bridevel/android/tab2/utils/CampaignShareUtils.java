/*
 * Launches share flows that send a text URL through a chosen app, email, SMS or a general chooser.
 * The Facebook, Messenger and Twitter methods query the PackageManager for ACTION_SEND text/plain
 * handlers, look for a package-name prefix, and either launch that app or show a long toast. On
 * the launch path, every method except ShareMore calls PushTokenizer.share with a channel label,
 * Utils.camp_id and "Campaign". The class holds no state, so each call builds its own Intent and
 * PushTokenizer.
 */
package com.bridevel.android.tab2.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import com.bridevel.android.R;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;

import java.util.List;

public class CampaignShareUtils {

	public void FbClick(Context context ,String urlToShare){
    	// Logs at error level, with the method name as the tag and the URL as the message.
    	Log.e("FbClick", urlToShare);
        Intent intent3 = new Intent(android.content.Intent.ACTION_SEND);
        intent3.setType("text/plain");
        boolean facebookAppFound = false;
        // Flag 0 lists matching activities without the MATCH_DEFAULT_ONLY restriction; only each
        // package name is checked.
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent3, 0);
        for (ResolveInfo info : matches) {
            // This is a prefix match on the lower-cased package name, and the first match ends the
            // loop.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent3.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        if (facebookAppFound) {
            intent3.setAction(Intent.ACTION_SEND);
                        intent3.putExtra(Intent.EXTRA_TEXT, urlToShare);
            // Overwrites the package found in the loop with exactly com.facebook.katana before
            // launch.
            intent3.setPackage("com.facebook.katana");
            // This call is not in a try, so an ActivityNotFoundException reaches the caller and
            // the report below is skipped.
            context.startActivity(intent3);
            
            PushTokenizer p = new PushTokenizer(context);
			// Reported only after startActivity returns normally.
			p.share("facebook",Utils.camp_id,"Campaign");
            
        } else {
            Toast.makeText(context, "Facebook app isn't found", Toast.LENGTH_LONG).show();
        }
    }
    
    
    public void FbMessengerClick(Context context ,String urlToShare){
    	Log.e("FbMessengerClick", urlToShare);
        Intent intent3 = new Intent(android.content.Intent.ACTION_SEND);
        intent3.setType("text/plain");
        boolean facebookMessengerAppFound = false;
        List<ResolveInfo> matches = context.getPackageManager()
                .queryIntentActivities(intent3, 0);
        for (ResolveInfo info : matches) {
            // Same prefix test as FbClick, here against com.facebook.orca.
            if (info.activityInfo.packageName.toLowerCase().startsWith(
                    "com.facebook.orca")) {
                intent3.setPackage(info.activityInfo.packageName);
                facebookMessengerAppFound = true;
                break;
            }
        }
        if (facebookMessengerAppFound) {
            // Unlike FbClick, the report is sent before startActivity, so it goes out even if the
            // launch then throws.
            PushTokenizer p = new PushTokenizer(context);
            p.share("facebook_messenger",Utils.camp_id,"Campaign");
				intent3.setAction(Intent.ACTION_SEND);
	            intent3.putExtra(Intent.EXTRA_TEXT, urlToShare);
	            // Pins the exact package, replacing whatever name the loop matched.
	            intent3.setPackage("com.facebook.orca");
	            context.startActivity(intent3);

        } else {
            Toast.makeText(context,
                    "Facebook Messenger app isn't found", Toast.LENGTH_LONG)
                    .show();
        }
    }
	
	
	
public void EmailClick(Context context,String urlToShare){
	Log.e("EmailClick", urlToShare);
	// open android default mail activity to share text
	    Intent i = new Intent(Intent.ACTION_SEND);
	    // message/rfc822 limits the chooser to apps that accept mail.
	    i.setType("message/rfc822");
	    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
	    // The subject comes from a string resource, and the URL becomes the body.
	    i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.mail_message_sent_subject));
	    i.putExtra(Intent.EXTRA_TEXT , urlToShare);
	    try {
	    	// The chooser wraps the intent, and the report below runs only if this launch does not
	    	// throw.
	    	context.startActivity(Intent.createChooser(i, "Send mail..."));
	        PushTokenizer p = new PushTokenizer(context);
			p.share("email",Utils.camp_id,"Campaign");
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
}

    public void SmsClick(Context context ,String urlToShare){
    	Log.e("SmsClick", urlToShare);
    	// open android default  sms activity to share text.
	Intent i = new Intent(Intent.ACTION_VIEW);
	// A failed launch ends in ActivityNotFoundException, which shows a toast and sends no
	// report.
	i.setType("vnd.android-dir/mms-sms");


	i.putExtra("address","");
	// The URL is passed as the message text under the sms_body extra.
	i.putExtra("sms_body", urlToShare);
	try {
	context.startActivity(i);
	
	PushTokenizer p = new PushTokenizer(context);
	// The channel label for SMS is "text".
	p.share("text",Utils.camp_id,"Campaign");
	} catch (ActivityNotFoundException ex) {
		Toast.makeText(context, "There are no messaging apps installed.", Toast.LENGTH_SHORT).show();
	}
}

    public void TwitterClick(Context context,String urlToShare){
    	Log.e("TwitterClick", urlToShare);
	Intent tweetIntent = new Intent(Intent.ACTION_SEND);
	tweetIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
	tweetIntent.setType("text/plain");

	PackageManager packManager = context.getPackageManager();
	// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is stricter
	// than the flag 0 used in FbClick.
	List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,
	        PackageManager.MATCH_DEFAULT_ONLY);

	boolean resolved = false;
	for(ResolveInfo resolveInfo: resolvedInfoList){
		if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
			// Targets the matched activity class itself, not just the package, so the launch goes
			// straight to that screen.
			tweetIntent.setClassName(
					resolveInfo.activityInfo.packageName, 
					resolveInfo.activityInfo.name );
			resolved = true;
			break;
		}
	}
	if(resolved){
		// There is no try here, so a launch failure propagates and no report is sent.
		context.startActivity(tweetIntent);
		 PushTokenizer p = new PushTokenizer(context);
			p.share("twitter",Utils.camp_id,"Campaign");
	}else{
		// Shown when no package starting with com.twitter.android answers the query.
		Toast.makeText(context, "Twitter app isn't found", Toast.LENGTH_LONG).show();

	}
}

    public void ShareMore(Context context ,String urlToShare){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// Uses text/html with a subject and no target package, so the system chooser offers the
		// matching apps; this path makes no PushTokenizer report.
		sharingIntent.setType("text/html");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT , context.getResources().getString(R.string.mail_message_sent_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT,urlToShare );
		context.startActivity(Intent.createChooser(sharingIntent, "Share using"));
 }	
}
