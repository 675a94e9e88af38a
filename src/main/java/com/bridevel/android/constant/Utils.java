/*
 * Holds process-wide mutable static state that screens share (fields such as Gtin, camp_id,
 * c_content and the History lists), API path constants and a few helpers. The path constants begin
 * with "api/v3/" and carry no host; URL supplies the host and ends in a slash, and only
 * RANDOM_PRODUCT_URL and URL_EXPLORER_PEOPLE are joined to it here. The helpers copy streams, turn
 * a timestamp into a short "time ago" label, check connectivity, group digits, and read and write
 * one private SharedPreferences file named by PREFS_NAME. The preference and date helpers
 * overwrite the shared static fields settings, editor and timeZone on every call instead of
 * keeping them between calls.
 */
package com.bridevel.android.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is used to store different static informations regarding to url
 * and api parameter to complete request to the server
 */

public class Utils {

	private static final String TAG = "Utility";
	public static String GCMProjectNumber = "YOUR_GCM_PROJECT_NUMBER";
	public static String Gtin;
	public static String Brand;
	public static String Company;
	public static String SugCompany;
	public static String Product;
	public static String SugBrand;
	public static String SugProduct;
	public static String Status;
	public static String YesNoTitle;
	public static String YesNoMsg;
	public static String YesNoColor;
	public static String treeType;
	public static String NoShare;
	public static int pop = 0;
	public static int position;
	public static String entity_id = "";
	public static String entity_type = "";
	public static String msg;
	public static String msgId;
	public static String search_key;
	public static String AVTAR_TAG = "avatar_url";

	public static String JSON_CATEGORY, JSON_HOME, JSON_SCAN;

	/**
	 * Both date helpers set this to America/New_York on each call, so reading it elsewhere only
	 * shows the zone used by the last label computed.
	 */
	public static TimeZone timeZone = null;

	public static String myPic;
	public static String barcode_scan_id;

	private static final int IO_BUFFER_SIZE = 4 * 1024;
	public static final String PREFS_NAME = "bridevel";
	public static final String URL_CREATE_ACCOUNT_TWITTER = "api/v3/users/accounts/create/twitter";
	/**
	 * Read once at class load from the bridevel.backend system property, falling back to the
	 * default, and its trailing slash lets "api/..." paths be appended directly. It is not final,
	 * but the two final URLs below are fixed at class load, so a later reassignment does not reach
	 * them.
	 */
	public static String URL = System.getProperty("bridevel.backend", "https://backend.example/");

	public static final String RANDOM_PRODUCT_URL = URL
			+ "api/v3/products/random";

	public static final String URL_EXPLORER_PEOPLE = URL
			+ "api/v3/users/friends/explore";

	/**
	 * Reassigned at the start of every preference method, so no method relies on a value left by
	 * an earlier call.
	 */
	private static SharedPreferences settings = null;
	private static SharedPreferences.Editor editor = null;

	public static String user_image, user_id, user_twitter, user_fb,
			looks_img, looks_id, looks_bread, looks_product, barcode_number;
	public static String HOME = "api/v3/users/home";
	public static String PURCHASE = "api/v3/users/purchase_decisions/create";
	public static String PURCHASE_DECISION_UPDATE_URL = "api/v3/users/purchase_decisions/update";
	public static String NOTIFICATION = "api/v3/users/company_notifications/create";
	public static String CMNT_LIKE = "api/v3/users/comments/like";
	public static String CMNT_UNLIKE = "api/v3/users/comments/unlike";
	public static String ACTION_ADD_CMNT = "api/v3/users/comments/post";
	public static String UP_DOWN = "api/v3/users/comments/vote";
	public static String ADD_AC = "api/v3/users/company_contact/add";
	public static String FBAUTH = "api/v3/users/authenticate/facebook";
	public static String TWITTERAUTH = "api/v3/users/authenticate/twitter";
	public static String MYACCOUNT = "api/v3/users/account";
	public static String MYFAV = "api/v3/users/products/favorites/all";
	public static String MYCAMP = "api/v3/users/campaigns/all";
	public static String MYSCAN = "api/v3/users/scans/all";
	public static String MYADDED = "api/v3/users/products/added";
	public static String MYACTION = "api/v3/users/actions";
	public static String DIVERTED = "api/v3/users/diverted";
	public static String SPENT = "api/v3/users/spent_wisely";
	public static String SCAN_DELETE = "api/v3/users/scans/delete";
	public static String FOLLOWERS = "api/v3/users/followers";
	public static String FOLLOWING = "api/v3/users/following";
	public static String USERNOTI = "api/v3/users/notifications";
	public static String UPDATENOTI = "api/v3/users/notifications/update";
	public static String PROFILE = "api/v3/users/profile";
	public static String UPDATEPROFILE = "api/v3/users/profile/update";
	public static String MSG = "api/v3/users/messages";
	public static String CONFIRM = "api/v3/users/follow_requests/confirm";
	public static String DENY = "api/v3/users/follow_requests/deny";
	public static String CHAT = "api/v3/users/messages/with_partner";
	public static String SEND_CHAT = "api/v3/users/messages/send";
	public static String UPDATEIMAGE = "api/v3/users/android_upload_image";

	public static String PASTMSG = "api/v3/users/messages/";
	public static String U43 = "api/v3/users/friends/explore";
	public static String FOLLOW = "api/v3/users/follow";
	public static String UNFOLLOW = "api/v3/users/unfollow";
	public static String U29 = "api/v3/users/leaderboard";
	public static String U31 = "api/v3/users/profiles/";
	public static String U44 = "api/v3/users/block";
	public static String U45 = "api/v3/users/profiles/";
	public static String U46 = "api/v3/users/profiles/";
	public static String U47 = "api/v3/users/friends/invite";
	public static String U48 = "api/v3/users/share";
	public static String U4 = "api/v3/users/accounts/create";
	public static String URL_CREATE_ACCOUNT_FACEBOOK = "api/v3/users/accounts/create/facebook";
	public static String U6 = "api/v3/users/accounts/username/check";
	public static String U7 = "api/v3/users/accounts/login";
	public static String U8 = "api/v3/users/accounts/password/reset";
	public static String CAMPAIGN_MORE = "api/v3/campaigns/trending";
	public static String CAMPAIGN_POP = "api/v3/campaigns/popular";
	public static String CAMPAIGN_CAT = "api/v3/campaigns/category";
	public static String CAMPAIGN_NOTI = "api/v3/campaigns/notifications";
	public static String EMAIL_UPDATE = "api/v3/campaigns/email_updates";
	public static String CAMPAIGN_JOIN = "api/v3/campaigns/join";
	public static String CMP_VOTE = "api/v3/campaigns/companies/vote";
	public static String CAMPAIGN_UNJOIN = "api/v3/campaigns/unjoin";
	public static String CAMPAIGN_DETAIL = "api/v3/campaigns/details";
	public static String CAMPAIGN_CMNT = "api/v3/campaigns/comments";
	
	public static String CAMPAIGN_CMNT_PEPLAY = "api/v3/campaigns/comments/replies";
	public static String SUPPORT_LEVEL = "api/v3/campaigns/support_level";
	public static String COMPANIES = "api/v3/campaigns/companies";
	public static String CMP_SUGG = "api/v3/campaigns/companies/suggestions";
	public static String VOTE = "api/v3/campaigns/companies/suggestions/vote";
	public static String ADD = "api/v3/campaigns/companies/suggestions/add";
	public static String CAMP_NOTIFY = "api/v3/campaigns/companies/notifications";
	public static String IMAGE_UPLOAD = "api/v3/users/android_upload_image";
	public static String TARGET_MSG = "api/v3/campaigns/companies/target_messages";
	public static String C12 = "api/v3/campaigns/autocomplete";
	public static String ACTION_MORE = "api/v3/actions/more";
	public static String ACTION_CMNT = "api/v3/actions/comments";
	public static String ACTION_LIKE = "api/v3/actions/like";
	public static String ACTION_UNLIKE = "api/v3/actions/unlike";
	public static String PRODUCTS_MORE = "api/v3/products/trending/more";
	public static String SCAN = "api/v3/products/lookup";
	public static String PRODUCTS_CAT = "api/v3/products/category";
	public static String PRODUCTS_FAV = "api/v3/products/favorite";
	public static String PRODUCTS_UNFAV = "api/v3/products/unfavorite";
	public static String ADD_PRODUCT = "api/v3/products/add";
	public static String CONFLICT = "api/v3/products/conflicts";
	public static String CMP_CONFLICT = "api/v3/companies/conflicts";
	public static String ALTER = "api/v3/products/categories";
	public static String SUGGEST = "api/v3/products/suggest_category";
	public static String LOOKS = "api/v3/products/categorize";
	public static String SUBPRDCT = "api/v3/products/subcategories";
	public static String P8 = "api/v3/products/flag";
	public static String BRA_CONFLICT = "api/v3/brands/conflicts";
	public static String B2 = "api/v3/brands/autocomplete";
	public static String B4 = "api/v3/brands/flag";
	public static String Co1 = "api/v3/companies/autocomplete";
	public static String Co4 = "api/v3/companies/flag";
	public static String S1 = "api/v3/search/top";
	public static String S2 = "api/v3/search/campaigns";
	public static String S3 = "api/v3/search/people";
	public static String S4 = "api/v3/search/products";
	public static String PUSH_REGISTER = "api/v3/users/devices/register";
	public static String PUSH_UNREGISTER = "api/v3/users/devices/unregister";
	public static String PUSH_READ = "api/v3/users/push/read";

	public static String price, product_id, share_text, share_url;

	/**
	 * Only VALID, ACTION, CAMPAIGN and PRODUCT are given values; every other name in this
	 * declaration starts as null.
	 */
	public static String VALID = "success",
			ACTION = "recent_actions", CAMPAIGN = "trending_campaigns",
			PRODUCT = "trending_products", another_user_id,
			share_all, c_time, c_content, c_user,
			c_avtar, c_like_count, c_chat_count,
			cmnt_id, camp_notify_no, parent_id, prdct_list_id,
			prdct_list_title, campaign_target_id, from, CATID, CATNAME, TITLE,
			contact_info_fb, contact_info_twitter, contact_info_email,
			CMNTID, ACTIONID, another_user_name, Trending_product;

	/**
	 * Every one of these starts at 0: action, gotoTwitter and from_alter explicitly, the rest by
	 * the default for static int fields.
	 */
	public static int like, unlike, height, width, frnd_tab, action = 0, gotoTwitter = 0, from_alter=0;

	/**
	 * These lists are created once at class load and, being static, keep their contents for the
	 * life of the process; no method here clears them.
	 */
	public static ArrayList<String> HistoryTitle = new ArrayList<String>();

	public static ArrayList<String> HistoryId = new ArrayList<String>();

	public static ArrayList<String> HistoryType = new ArrayList<String>();

	public static ArrayList<String> HistoryUrl = new ArrayList<String>();

	public static ArrayList<String> HistoryAction = new ArrayList<String>();

	public static ArrayList<String> msgs = new ArrayList<String>();

	public static ArrayList<String> campaign_target_ids = new ArrayList<String>();

	public static ArrayList<String> title = new ArrayList<String>();

	public static String camp_title, campaign_type, company_name, company_id,
			brand_id, tempBrandID, camp_id, camp_list_id, camp_list_title,
			camp_list_url;

	/**
	 * Copies the input to the output in 1024-byte chunks until read returns -1, writing only the
	 * count actually read so a short read adds no stale bytes. Neither stream is flushed or closed
	 * here, so the caller owns both; any exception ends the copy and the method returns normally
	 * with whatever was written so far.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds a label such as "3 hrs ago" for a timestamp string measured against the current time.
	 * Stripping 'T' and 'Z' turns a form like yyyy-MM-ddTHH:mm:ssZ into the parse pattern below,
	 * and a null argument throws NullPointerException. Since parse reads only from the start of
	 * the text, trailing text such as fractional seconds is ignored.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateCurrentTimeZone1(String date1) {

		date1 = date1.replace("T", " ");

		date1 = date1.replace("Z", "");

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The second assignment replaces the first, so the input and the current time are both
		// read as America/New_York wall-clock time, and the static timeZone holds that zone
		// afterwards.
		timeZone = TimeZone.getDefault();

		timeZone = TimeZone.getTimeZone("America/New_York");

		dateFormat.setTimeZone(timeZone);

		// Now is formatted and parsed back with the same formatter so both values share one zone
		// and drop milliseconds, leaving a whole-second difference.
		String time = dateFormat.format(new Date());

		Date dt1 = null;

		Date dt2 = null;

		try {

			dt1 = dateFormat.parse(date1);

			dt2 = dateFormat.parse(time);

		} catch (ParseException e) {
			// After a parse failure there is no gap to show, so an empty label is returned.
			e.printStackTrace();
			return "";
		}

		// The extra 50 seconds affects only the minute and hour thresholds. For example, 10 s gives
		// 60, shown as "1 min ago", and 70 s gives 120, shown as "2 mins ago". Only gaps under 10
		// s show as seconds.
		long dif = ((dt2.getTime() - dt1.getTime()) / 1000) + 50;

		long diffminutes = dif / 60;

		// With the 50-second bump, a raw gap of 3550 s gives dif 3600, diffminutes 60 and
		// diffhours 1, shown as "1 hr ago".
		long diffhours = diffminutes / 60;

		// Days come from the raw millisecond gap without the bump and are truncated by the int
		// cast, so 47 hours gives 1 day.
		int diffdays = ((int) ((dt2.getTime() - dt1.getTime()) / (1000 * 60 * 60 * 24)));

		int diffweek = diffdays / 7;

		// Months are taken as 30 days and years as 365, so 45 days is "1 month ago" and 364 days
		// is "12 months ago".
		int diffmonth = diffdays / 30;

		int diffyear = diffdays / 365;

		// Units are tested from largest to smallest and the first non-zero one wins, with the
		// singular word only when its count is 1; for example 20 days gives year 0, month 0 and
		// week 2, so "2 wks ago".
		if (diffyear > 0) {

			if (diffyear == 1) {

				return "" + diffyear + " yr ago";

			} else {

				return "" + diffyear + " yrs ago";

			}

		} else if (diffmonth > 0) {

			if (diffmonth == 1) {

				return "" + diffmonth + " month ago";

			} else {

				return "" + diffmonth + " months ago";

			}

		} else if (diffweek > 0) {

			if (diffweek == 1) {

				return "" + diffweek + " wk ago";

			} else {

				return "" + diffweek + " wks ago";

			}

		} else if (diffdays > 0) {

			if (diffdays == 1) {

				return "" + diffdays + " day ago";

			} else {

				return "" + diffdays + " days ago";

			}

		} else if (diffhours > 0) {

			if (diffhours == 1) {

				return "" + diffhours + " hr ago";

			} else {

				return "" + diffhours + " hrs ago";

			}

		} else if (diffminutes > 0) {

			if (diffminutes == 1) {

				return "" + diffminutes + " min ago";

			} else {

				return "" + diffminutes + " mins ago";

			}

		} else {

			// Subtracting 50 undoes the bump, so a raw gap of 0 to 9 seconds is shown as is.
			return "" + (dif - 50) + " s ago";

		}

	}

	/**
	 * Same label rules as getDateCurrentTimeZone1, but the argument is epoch seconds, scaled to
	 * milliseconds on the next line.
	 */
	public static String getDateCurrentTimeZone(long time) {

		Date date = new Date(time * 1000);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		timeZone = TimeZone.getDefault();

		timeZone = TimeZone.getTimeZone("America/New_York");

		sdf.setTimeZone(timeZone);

		// The instant and now both go through the same America/New_York format and parse, so their
		// difference is in whole seconds.
		String time1 = sdf.format(new Date());

		String formattedDate = sdf.format(date);

		Date dt1 = null;

		Date dt2 = null;

		try {

			dt1 = sdf.parse(formattedDate);

			dt2 = sdf.parse(time1);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The same 50-second bump applies: a gap of 125 s gives 175 and diffminutes 2, shown as "2
		// mins ago".
		long dif = ((dt2.getTime() - dt1.getTime()) / 1000) + 50;

		long diffminutes = dif / 60;

		long diffhours = diffminutes / 60;

		int diffdays = ((int) ((dt2.getTime() - dt1.getTime()) / (1000 * 60 * 60 * 24)));

		int diffweek = diffdays / 7;

		int diffmonth = diffdays / 30;

		int diffyear = diffdays / 365;

		if (diffyear > 0) {

			if (diffyear == 1) {

				return "" + diffyear + " yr ago";

			} else {

				return "" + diffyear + " yrs ago";

			}

		} else if (diffmonth > 0) {

			if (diffmonth == 1) {

				return "" + diffmonth + " month ago";

			} else {

				return "" + diffmonth + " months ago";

			}

		} else if (diffweek > 0) {

			if (diffweek == 1) {

				return "" + diffweek + " wk ago";

			} else {

				return "" + diffweek + " wks ago";

			}

		} else if (diffdays > 0) {

			if (diffdays == 1) {

				return "" + diffdays + " day ago";

			} else {

				return "" + diffdays + " days ago";

			}

		} else if (diffhours > 0) {

			if (diffhours == 1) {

				return "" + diffhours + " hr ago";

			} else {

				return "" + diffhours + " hrs ago";

			}

		} else if (diffminutes > 0) {

			if (diffminutes == 1) {

				return "" + diffminutes + " min ago";

			} else {

				return "" + diffminutes + " mins ago";

			}

		} else {

			return "" + (dif - 50) + " s ago";

		}

	}

	/**
	 * Returns true only when there is an active network of type Wi-Fi or mobile; no active
	 * network, or any other type such as Ethernet, gives false. getActiveNetworkInfo needs the
	 * ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isConnected(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// 1 = TYPE_WIFI, 0 = TYPE_MOBILE
		if (activeNetwork != null && (activeNetwork.getType() == 1 || activeNetwork.getType() == 0)) {

			return true;

		}

		return false;

	}


	/**
	 * Returns "" and "0" unchanged and otherwise parses the text as a double and formats it with
	 * thousands grouping and no fraction digits. For example "1234567" gives "1,234,567" and
	 * "1234.6" rounds to "1,235", with the separator following the default locale. Non-numeric
	 * text throws NumberFormatException and null throws NullPointerException.
	 */
	public static String numberformat(String number) {

		String N = number;

		if (!number.equals("") && !number.equals("0")) {

			double amount = Double.parseDouble(number);

			NumberFormat formatter = new DecimalFormat("###,###,###");

			N = "" + formatter.format(amount);

		}

		return N;

	}

	/**
	 * Writes one string under spName in the private "bridevel" file. commit() blocks until written,
	 * and its result is not checked, so this always returns true.
	 */
	public static boolean saveSharedData(Context con, String spName,
			String value) {

		settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		editor = settings.edit();

		editor.putString(spName, value);

		editor.commit();

		return true;

	}

	/**
	 * Returns the string stored under spName in the PREFS_NAME file, or isValue when the key is
	 * absent; a non-string value under that key makes getString throw ClassCastException.
	 */
	public static String getSharedData(Context con, String spName,
			String isValue) {

		settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return settings.getString(spName, isValue);

	}

	/**
	 * Removes one key and commits synchronously; removing a missing key changes nothing, and the
	 * method returns true in every case.
	 */
	public static boolean clearSharedData(Context con, String spName) {

		settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.remove(spName);
		editor.commit();

		return true;

	}

	/**
	 * Removes every key from the PREFS_NAME file only, leaving any other preferences files
	 * untouched, and always returns true.
	 */
	public static boolean clearAll(Context con) {

		settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.clear();
		editor.commit();

		return true;

	}

}
