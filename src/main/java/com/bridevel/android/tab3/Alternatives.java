/*
 * Activity screen that lists alternative categories for the current product and lets the user pick
 * one. It first posts Utils.product_id to the suggest endpoint, then posts each search term longer
 * than two characters to the alter endpoint. Both responses clear and refill the same LinearLayout
 * with inflated rows, and latestTerm decides which response may still do so. Tapping a row stores
 * its id and breadcrumbs in static Utils fields and opens a dialog. Confirming the dialog runs
 * getLooks, which posts the choice and then starts Lookup; Lookup stores the scan response in
 * Utils.JSON_SCAN, saves "ALTER" = "yes" in shared data and closes the screen.
 */
package com.bridevel.android.tab3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.AlterItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alternatives extends ParentActivity {
    /**
     * Tints both the status bar and the navigation bar; it is set up in onCreate before the
     * translucent status flag is applied.
     */
    SystemBarTintManager tintManager;
    RelativeLayout Back;
    TextView Title;
    /**
     * Loaded from the app's assets in onCreate and reused for every inflated row and for the
     * dialog, so rows must not be built before onCreate has set them.
     */
    Typeface Regualar, Bold, Light;
    imgldr imageLoader;
    /**
     * The single container that Suggested and searchCampaigns both clear with removeAllViews and
     * refill, so whichever response is applied last decides what the user sees.
     */
    LinearLayout linearlayout_autosuggest_missing_campaign;
    EditText edSearch;
    ListView listView;
    /**
     * Holds the dialog most recently built by LooksDialog; each call replaces it, and Lookup
     * dismisses whichever one is stored here when it finishes.
     */
    Dialog dialog_looks;
    ArrayList<AlterItem> list = new ArrayList<AlterItem>();
    ProgressBar progressBar;
    /**
     * Stays null until the first search request is sent. Both response callbacks compare against
     * it: for example, typing "sho" then "shoe" sends two requests and leaves "shoe" here, so a
     * late "sho" response is dropped. Any non-null value also blocks the suggestions.
     */
    String latestTerm;

    /**
     * Wiring happens in a fixed order: the progress bar and the row container are looked up before
     * Suggested() runs, because its callback shows and hides the bar and fills the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alternatives);

        AirbrakeNotifier.register(Alternatives.this, getResources().getString(R.string.airbrake));

        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // On API 19 and later the status bar is made translucent. On older versions the view
        // relativeLayout40 is hidden instead.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayout40);
            layout.setVisibility(View.GONE);
        }

        imageLoader = new imgldr(this);
        Regualar = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        Light = Typeface.createFromAsset(getResources().getAssets(), "Biko_Light.otf");
        Back = (RelativeLayout) findViewById(R.id.back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Title = (TextView) findViewById(R.id.action_title);
        Title.setTypeface(Bold);

        linearlayout_autosuggest_missing_campaign = (LinearLayout) findViewById(R.id.linearlayout_autosuggest_missing_campaign);

        progressBar = (ProgressBar) findViewById(R.id.pb);

        edSearch = (EditText) findViewById(R.id.alter_ed_search);
        edSearch.setTypeface(Regualar);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Reads the field itself rather than charSequence; both hold the same text at this
                // point in the edit.
                Log.d("Alter", "Text changed to: " + edSearch.getText());
                String cu_term = edSearch.getText().toString();
                // A request goes out on every keystroke. Only the response for the most recently
                // sent term clears and rebuilds the list.
                searchCampaigns(cu_term, "Alter");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        Suggested();
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags
     * untouched. The edited attributes take effect only once setAttributes hands them back to the
     * window.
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

    /**
     * Terms of two characters or fewer are ignored: "ab" sends nothing, while "abc" posts
     * term=abc. Deleting back to two characters therefore leaves both the current rows and
     * latestTerm as they were.
     */
    private void searchCampaigns(final String term, String screen) {
        if (term.length() > 2) {
            progressBar.setVisibility(View.VISIBLE);
            // Recorded before the request goes out, so that any response arriving afterwards for
            // an older term sees the mismatch and is discarded.
            latestTerm = term;
            String url = Utils.URL + Utils.ALTER;
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("term", term));

            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The result bundle carries an "error" string, where an empty string means
                    // success, and a "data" string with the response body.
                    Bundle b = msg.getData();
                    String errorMessage = b.getString("error");

                    if (errorMessage.length() == 0) {
                        final String JsonString = b.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stale responses return before the progress bar is hidden; the
                                // bar is left for the newest request's response to hide.
                                if (!term.equals(latestTerm)) {
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);
                                // Clearing first makes the new results replace the old rows
                                // instead of being appended below them.
                                linearlayout_autosuggest_missing_campaign.removeAllViews();
                                try {
                                    // Expects a JSON array of objects, each with "name",
                                    // "breadcrumbs" and "id". A malformed item throws, and the
                                    // loop stops there. Rows added before that item stay on
                                    // screen, and the exception is reported.
                                    JSONArray campaigns = new JSONArray(JsonString);
                                    for (int i = 0; i < campaigns.length(); i++) {
                                        LinearLayout single = (LinearLayout) getLayoutInflater().inflate(R.layout.raw_alter, null);
                                        ((TextView) single.findViewById(R.id.raw_alter_name)).setTypeface(Regualar);
                                        ((TextView) single.findViewById(R.id.raw_alter_name)).setText(campaigns.getJSONObject(i).getString("name"));

                                        ((TextView) single.findViewById(R.id.raw_alter_bread)).setTypeface(Light);
                                        ((TextView) single.findViewById(R.id.raw_alter_bread)).setText(campaigns.getJSONObject(i).getString("breadcrumbs"));

                                        // Copied into final locals inside the loop so each row's
                                        // click listener keeps that row's own id and breadcrumbs.
                                        final String alterId = campaigns.getJSONObject(i).getString("id");
                                        final String Bread = campaigns.getJSONObject(i).getString("breadcrumbs");
                                        single.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // These static fields are the hand-off to
                                                // LooksDialog and to getLooks, which reads looks_id
                                                // as category_id. They must be set before the dialog
                                                // opens.
                                                Utils.looks_id = alterId;
                                                Utils.looks_bread = Bread;
                                                LooksDialog();
                                            }
                                        });
                                        linearlayout_autosuggest_missing_campaign.addView(single);
                                    }
                                } catch (JSONException e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // The error branch does no latestTerm check, so a failure for any earlier
                        // term still hides the bar and shows the network message.
                        progressBar.setVisibility(View.GONE);
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Alternatives.this);
                    }
                    // Returning false marks the message as unhandled by the callback, so the
                    // Handler's own handleMessage also runs.
                    return false;
                }
            }));
        }
    }

    /**
     * Runs once, from onCreate. It posts only product_id, and its rows behave exactly like search
     * rows when tapped.
     */
    private void Suggested() {
        progressBar.setVisibility(View.VISIBLE);
        String url = Utils.URL + Utils.SUGGEST;
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("product_id", Utils.product_id));

        Utilities.postData(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle b = msg.getData();
                String errorMessage = b.getString("error");

                if (errorMessage.length() == 0) {
                    final String JsonString = b.getString("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A search typed meanwhile owns the list; the late suggestions are dropped.
                            if (latestTerm != null) {
                                return;
                            }
                            // Hiding the bar here is safe only because no search has been sent;
                            // otherwise the return above has already run.
                            progressBar.setVisibility(View.GONE);
                            linearlayout_autosuggest_missing_campaign.removeAllViews();
                            try {
                                JSONArray campaigns = new JSONArray(JsonString);
                                for (int i = 0; i < campaigns.length(); i++) {
                                    LinearLayout single = (LinearLayout) getLayoutInflater().inflate(R.layout.raw_alter, null);
                                    ((TextView) single.findViewById(R.id.raw_alter_name)).setTypeface(Regualar);
                                    ((TextView) single.findViewById(R.id.raw_alter_name)).setText(campaigns.getJSONObject(i).getString("name"));

                                    ((TextView) single.findViewById(R.id.raw_alter_bread)).setTypeface(Light);
                                    ((TextView) single.findViewById(R.id.raw_alter_bread)).setText(campaigns.getJSONObject(i).getString("breadcrumbs"));

                                    final String alterId = campaigns.getJSONObject(i).getString("id");
                                    final String Bread = campaigns.getJSONObject(i).getString("breadcrumbs");
                                    single.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Utils.looks_id = alterId;
                                            Utils.looks_bread = Bread;
                                            LooksDialog();
                                        }
                                    });
                                    linearlayout_autosuggest_missing_campaign.addView(single);
                                }
                            } catch (JSONException e) {
                                AirbrakeNotifier.notify(e);
                            }
                        }
                    });
                } else {
                    // A failure shows the same network message as a failed search, even if a
                    // search has since been typed.
                    progressBar.setVisibility(View.GONE);
                    Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Alternatives.this);
                }
                return false;
            }
        }));

    }

    /**
     * Builds a fresh dialog on every call. The product text comes from Utils.looks_product and the
     * image URL from Utils.looks_img. The breadcrumbs come from Utils.looks_bread, which the row
     * click has just set.
     */
    public void LooksDialog() {

        dialog_looks = new Dialog(this, R.style.ThemeDialogCustom);
        dialog_looks.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_looks.getWindow().setWindowAnimations(R.style.DialogAnimation);
        RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(Alternatives.this, R.layout.looksgood, null);
        final TextView Product = (TextView) layout_messages.findViewById(R.id.looks_product);
        TextView tvLooksGood = (TextView) layout_messages.findViewById(R.id.tvLooksGood);
        tvLooksGood.setTypeface(Bold);
        Product.setTypeface(Regualar);
        Product.setText(Utils.looks_product);
        TextView Bread = (TextView) layout_messages.findViewById(R.id.looks_bread);
        Bread.setText(Utils.looks_bread);
        Bread.setTypeface(Regualar);

        ImageView img = (ImageView) layout_messages.findViewById(R.id.looks_img);
        imageLoader.DisplayImage(Utils.looks_img, img);
        ImageView Close = (ImageView) layout_messages.findViewById(R.id.ivCloseDia);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_looks.dismiss();
            }
        });

        RelativeLayout btnLooks = (RelativeLayout) layout_messages.findViewById(R.id.looksbtn);
        btnLooks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new getLooks task. A second tap while one is running sends the
                // selection request again.
                new getLooks().execute();
            }
        });

        dialog_looks.setContentView(layout_messages);
        // Index 0 of the returned array is used as the width and index 1 as the height. The
        // attributes are changed in place after setContentView and before show, so the dialog
        // opens at that size, anchored to the top.
        int[] dimensions = Utilities.GetScreenDimensions(Alternatives.this);
        dialog_looks.getWindow().getAttributes().width = dimensions[0];
        dialog_looks.getWindow().getAttributes().height = dimensions[1];
        dialog_looks.getWindow().getAttributes().gravity = Gravity.TOP;
        dialog_looks.show();
    }

    /**
     * Plays a slide-out transition after the activity is finished by the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Sends the selected category. doInBackground only collects the parameters: the stored token,
     * which defaults to "" when absent, product_id, and looks_id as category_id. The network call
     * itself starts in onPostExecute, so the HUD stays up until the response arrives.
     */
    class getLooks extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;
        JSONObject jsonObject;
        ArrayList<NameValuePair> pair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cancel listener is empty, so cancelling the HUD only closes it; the request
            // still runs, and its callback still calls dismiss.
            mProgressHUD = ProgressHUD.show(Alternatives.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Alternatives.this, "token", "")));
            pair.add(new BasicNameValuePair("product_id", Utils.product_id));
            pair.add(new BasicNameValuePair("category_id", Utils.looks_id));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Utilities.postData(Utils.URL + Utils.LOOKS, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    String errorMessage = b.getString("error");

                    if (errorMessage.length() == 0) {
                        // The body of the response is read and ignored; only the empty error
                        // string decides that the flow continues.
                        b.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                // Lookup is started only after a successful selection request, so
                                // the two requests always run in that order.
                                new Lookup().execute();

                            }
                        });
                    } else {
                        // On failure the HUD is dismissed and the message is shown, but
                        // dialog_looks stays open so the user can press the button again.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Alternatives.this);
                    }
                    return false;
                }
            }));
        }

    }

    /**
     * Fetches scan data for the product with product_id and token after the selection has been
     * stored. On success it records the result and closes this screen, returning to the previous
     * one.
     */
    class Lookup extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;
        JSONObject jsonObject;
        ArrayList<NameValuePair> pair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Alternatives.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("product_id", Utils.product_id));
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    Alternatives.this, "token", "")));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    String errorMessage = b.getString("error");

                    if (errorMessage.length() == 0) {
                        final String JsonString = b.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    // Parsing and then calling toString stores a re-serialized
                                    // copy of the object. If parsing fails, Utils.JSON_SCAN keeps
                                    // whatever it held before, and the error is reported.
                                    jsonObject = new JSONObject(JsonString);
                                    Utils.JSON_SCAN = jsonObject.toString();
                                } catch (Exception e1) {
                                    AirbrakeNotifier.notify(e1);
                                }
                                // Kept in a separate try, so the screen still closes even when
                                // parsing failed. If saveSharedData throws, though, the dismiss
                                // and finish after it are skipped.
                                try {
                                    Utils.saveSharedData(Alternatives.this, "ALTER", "yes");
                                    dialog_looks.dismiss();
                                    // Finishes without the slide transition that onBackPressed
                                    // applies.
                                    finish();
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // The failure branch keeps the screen open and shows the same network
                        // message as the other requests.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Alternatives.this);
                    }
                    return false;
                }
            }));
        }

    }
}
