/*
 * Lets the user name the company behind the product being added, then submits the product and
 * moves on once the server knows it. Typing three or more characters in the auto-complete field
 * posts the text as a search term (callWs). The returned companies fill the list through
 * CmpAdapter, and picking a row fills the field and stores the company id. Enter, Done, Next or
 * the confirm button start AddPrdct, which posts the product fields held in Utils with either the
 * picked company id or the typed name. On success it keeps the returned product id and runs
 * Lookup, whose scan reply opens AvoidProducts.
 */
package com.bridevel.android.tab3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.CompanyItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.AlertDialogManager;
import com.bridevel.android.constant.CustomAutoCompleteView;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every server call here builds its parameters in doInBackground and sends them from onPostExecute
 * through Utilities.postData. Its Handler gets a bundle with "error" and "data", and an empty
 * "error" means "data" holds the reply body.
 */
public class Step3 extends ParentActivity implements OnClickListener {
    RelativeLayout Guess, back, btnNext, btnCorrect;
    ListView lv;
    TextView title, s1, s2, s3, tv1, tvGuess;
    ImageView icon, btnInfo;
    /**
     * 0 means no company was picked from the list, so AddPrdct sends the typed name instead of an
     * id.
     */
    int Company_id = 0;
    SystemBarTintManager tintManager;
    Typeface Bold, Regular;
    ArrayList<CompanyItem> list = new ArrayList<CompanyItem>();
    /**
     * Has no value until an add-product reply returns a product, and is sent back with every later
     * AddPrdct call.
     */
    String Product_id;
    /**
     * One holder shared by all rows; getView overwrites it for each row, which is why clickRaw
     * takes it as a parameter and each listener keeps its own row's holder.
     */
    CmpAdapter.Viewholder holder = null;
    private CustomAutoCompleteView autoComplete;
    private ArrayAdapter<String> autoCompleteAdapter;
    /**
     * 1 after a row is picked, which blocks searches until the field is tapped; 0 otherwise.
     */
    int stop = 0;

    final TextWatcher textChecker = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // A search runs only from the third character on, and only while stop is 0. Picking a
            // row sets stop to 1 first, so the setText that fills the field does not start a new
            // search. Tapping the field sets stop back to 0. Any change to the text drops a picked
            // company; a pick sets it again after its own setText. Each response replaces the list
            // with its own rows, and a response whose term no longer matches the field is dropped.
            Company_id = 0;
            // Example: typing "Ac" starts nothing, and the third letter, giving "Acm", starts
            // callWs with the term "Acm".
            if (autoComplete.getText().toString().length() > 2 && stop == 0) {
                new callWs().execute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step3);
        // Registers the error reporter that every catch block below sends its exceptions to.
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

        tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#FF5C33"));

//if running on KitKat, draw under status bar
        if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and up draws the content under a translucent status bar and keeps
            // relativeLayout34 visible; older versions hide that strip instead.
            setTranslucentStatus(true);
        } else {
            RelativeLayout status = (RelativeLayout) findViewById(R.id.relativeLayout34);
            status.setVisibility(View.GONE);
        }
        initComp();
    }

    /**
     * Sets or clears only the translucent-status flag and leaves the window's other flags as they
     * are; here it is only called with true, on API 19 and up.
     */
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

    // initiate view
    public void initComp() {
        Regular = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Bold.otf");
        title = (TextView) findViewById(R.id.action_title);
        s1 = (TextView) findViewById(R.id.step1);
        s2 = (TextView) findViewById(R.id.step2);
        s3 = (TextView) findViewById(R.id.step3);
        tv1 = (TextView) findViewById(R.id.step3_tv1);
        tvGuess = (TextView) findViewById(R.id.step3_tv2);
        lv = (ListView) findViewById(R.id.cmplist);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setTypeface(Regular);
        s1.setTypeface(Regular);
        s2.setTypeface(Regular);
        s3.setTypeface(Regular);
        tv1.setTypeface(Regular);
        tvGuess.setTypeface(Regular);

        // The field's text drives both searching, through textChecker, and submitting, through the
        // editor action and btnNext.
        autoComplete = (CustomAutoCompleteView) findViewById(R.id.step3_ed1);
        autoComplete.setHint(getString(R.string.enter_company_name));
        // A threshold of 3 matches the watcher's own rule of more than two characters.
        autoComplete.setThreshold(3);
        autoComplete.setAdapter(autoCompleteAdapter);
        autoComplete.addTextChangedListener(textChecker);

        autoComplete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop = 0;
            }
        });
        autoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either Enter or the IME Done action submits, but only with non-empty text.
                // Returning false leaves an unhandled event to the default handling.
                if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) && !autoComplete.getText().toString().equals("")) {
                    // The typed text becomes the company name that AddPrdct sends when no row was
                    // picked.
                    Utils.Company = autoComplete.getText().toString();
                    new AddPrdct().execute();
                    return true;
                }
                return false;
            }
        });
        btnNext = (RelativeLayout) findViewById(R.id.btnNext);
        btnInfo = (ImageView) findViewById(R.id.btnInfo);
        btnCorrect = (RelativeLayout) findViewById(R.id.btnCorrect);
        ((TextView) findViewById(R.id.tvNext)).setTypeface(Bold);
        ((TextView) findViewById(R.id.tvCorrecr)).setTypeface(Bold);
        btnNext.setOnClickListener(this);
        btnCorrect.setOnClickListener(this);
        btnInfo.setOnClickListener(this);

        Guess = (RelativeLayout) findViewById(R.id.rlStep21);
        // A suggested company counts only if it is non-null, non-empty and not the text "null" in
        // any case. It then becomes the default company, and its box shows the name.
        if (!(Utils.SugCompany == null) && !(Utils.SugCompany.isEmpty())
                && !Utils.SugCompany.equalsIgnoreCase("null")) {
            Utils.Company = Utils.SugCompany;
            Guess.setVisibility(View.VISIBLE);
            tvGuess.setText(Utils.SugCompany);
        }
    }

    // button click
    public void onClick(View v) {
        if (v == btnInfo) {
            AlertDialogManager alert = new AlertDialogManager();
            alert.showAlertDialog(this, "",
                    getResources().getString(R.string.step_3_helper_text), true);
        }
        // Next needs text in the field; with empty text it only shows a toast asking for the
        // company name.
        if (v == btnNext) {
            if (!autoComplete.getText().toString().equals("")) {
                Utils.Company = autoComplete.getText().toString();
                // These logged Utils values are the ones AddPrdct posts next.
                Log.e("barcode_scan_id", Utils.barcode_scan_id);
                Log.e("product_name", Utils.Product);
                Log.e("gtin", Utils.Gtin);
                Log.e("brand_name", Utils.Brand);
                Log.e("company_name", Utils.Company);
                new AddPrdct().execute();
            } else {
                Toast.makeText(Step3.this,
                        getResources().getString(R.string.enter_company_name),
                        Toast.LENGTH_LONG).show();
            }
        }
        // Confirm posts without checking the field. The company is whatever Utils.Company holds:
        // normally the suggestion set in initComp, unless Enter, Done or Next stored typed text
        // since. A picked row's id still takes precedence.
        if (v == btnCorrect) {
            new AddPrdct().execute();
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
        // Runs the pull-in-left and push-out-right animations after the activity is closed.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    // Look up API
    class Lookup extends AsyncTask<Void, Void, Void> {
        /**
         * Parsed scan reply; it stays null if the body is not JSON, so the has call in the next
         * block throws and is reported.
         */
        JSONObject jo;
        ArrayList<NameValuePair> pair;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cancel listener runs no code, so cancelling the HUD does not stop the request or
            // the handling of its reply.
            mProgressHUD = ProgressHUD.show(Step3.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        /**
         * Lookup runs only after AddPrdct succeeds with a product. Here it only gathers the scan
         * id and the stored token, and the request is started from onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("barcode_scan_id",
                    Utils.barcode_scan_id));
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    Step3.this, "token", "")));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(
                    new Handler.Callback() {

                        public boolean handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            if (bundle.getString("error").length() == 0) {
                                final String JsonString = bundle
                                        .getString("data");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mProgressHUD.dismiss();
                                        try {
                                            jo = new JSONObject(JsonString);
                                            // The raw reply is stored in Utils.JSON_SCAN even when
                                            // it holds no product.
                                            Utils.JSON_SCAN = jo.toString();
                                        } catch (Exception ex) {
                                            AirbrakeNotifier.notify(ex);
                                        }
                                        try {
                                            // Only a reply with a product moves on; otherwise the
                                            // HUD is closed and the user stays on this step with
                                            // no message.
                                            if (jo.has("product")) {
                                                // Finishing first takes Step3 off the back stack, so
                                                // Back from AvoidProducts does not return here; the
                                                // calls after it still run.
                                                finish();
                                                Intent i = new Intent(
                                                        Step3.this,
                                                        AvoidProducts.class);
                                                // The scan id travels as an extra as well as in
                                                // Utils.
                                                i.putExtra("barcode_scan_id",
                                                        Utils.barcode_scan_id);
                                                startActivity(i);
                                                overridePendingTransition(
                                                        R.anim.pull_in_right,
                                                        R.anim.push_out_left);
                                            }
                                        } catch (Exception ex) {
                                            AirbrakeNotifier.notify(ex);
                                        }
                                    }
                                });
                            } else {
                                // A network error closes the HUD and shows the disconnect dialog;
                                // nothing is retried.
                                mProgressHUD.dismiss();
                                Utilities.ShowErrorMessage("Error",
                                        getString(R.string.network_disconnect),
                                        Step3.this);
                            }
                            return false;
                        }
                    }));

        }

    }

    // Add Product API
    class AddPrdct extends AsyncTask<Void, Void, Void> {
        /**
         * Parsed add-product reply; null if the body is not JSON, which makes the success check
         * throw and be reported.
         */
        JSONObject jo;
        ArrayList<NameValuePair> pair;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Step3.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    Step3.this, "token", "")));
            // On the first post Product_id has no value; after a reply with a product, a repeated
            // submit sends the server's id.
            pair.add(new BasicNameValuePair("product_id", Product_id));
            pair.add(new BasicNameValuePair("product_name", Utils.Product));
            pair.add(new BasicNameValuePair("gtin", Utils.Gtin));
            pair.add(new BasicNameValuePair("brand_name", Utils.Brand));
            // Example: after picking a row with id "42", Company_id is 42 and only company_id=42
            // is sent. After typing alone, Company_id is 0 and company_name carries Utils.Company.
            if (Company_id == 0) {
                pair.add(new BasicNameValuePair("company_name", Utils.Company));
            } else {
                pair.add(new BasicNameValuePair("company_id", Company_id + ""));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL + Utils.ADD_PRODUCT, pair,
                    new Handler(new Handler.Callback() {

                        public boolean handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            if (bundle.getString("error").length() == 0) {
                                final String JsonString = bundle
                                        .getString("data");
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        mProgressHUD.dismiss();
                                        try {
                                            jo = new JSONObject(JsonString);
                                        } catch (Exception ex) {
                                            AirbrakeNotifier.notify(ex);
                                        }
                                        try {
                                            // success is compared as text, so only a value reading
                                            // exactly "true" counts. Any other value shows the
                                            // server's "message" as a toast.
                                            if (jo.getString("success").equals(
                                                    "true")) {
                                                // A success without a product object ends here, with
                                                // no next step and no message.
                                                if (jo.has("product")) {
                                                    JSONObject pro = jo
                                                            .getJSONObject("product");
                                                    Product_id = pro
                                                            .getString("id");
                                                    // Lookup is chained only here, after the product id
                                                    // is stored.
                                                    new Lookup().execute();
                                                }
                                            } else {
                                                Toast.makeText(Step3.this,
                                                        jo.getString("message"),
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        } catch (Exception ex) {
                                            AirbrakeNotifier.notify(ex);
                                        }
                                    }
                                });
                            } else {
                                // Same as Lookup: a network error closes the HUD and reports the
                                // lost connection without retrying.
                                mProgressHUD.dismiss();
                                Utilities.ShowErrorMessage("Error",
                                        getString(R.string.network_disconnect),
                                        Step3.this);
                            }

                            return false;
                        }
                    }));
        }

    }

    // Adapter
    public class CmpAdapter extends BaseAdapter {
        Context context;
        int resource;
        /**
         * The activity's own list, not a copy. callWs clears and refills it, then wraps it in a
         * new adapter.
         */
        ArrayList<CompanyItem> data;
        LayoutInflater inflater;
        imgldr il;
        Typeface tf;

        /**
         * listCb is the row layout that is inflated for every row.
         */
        public CmpAdapter(Activity activity, int listCb,
                          ArrayList<CompanyItem> list) {
            context = activity;
            resource = listCb;
            data = list;
            il = new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Biko_Light.otf");
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // rows are always inflated anew, convertView is not reused
            View v = null;
            if (v == null) {
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(resource, parent, false);
                // The shared holder field is replaced here with the views and CompanyItem of this
                // row.
                holder = new Viewholder();
                holder.itemholder = data.get(position);
                holder.Brand = (TextView) v.findViewById(R.id.raw_brand_brand);
                holder.Cmp = (TextView) v.findViewById(R.id.raw_brand_cmp);
                holder.Row = (RelativeLayout) v.findViewById(R.id.rlBrand);
                holder.Brand.setTypeface(Regular);
                // The upper text shows the company name and the lower one the name of its first
                // root.
                holder.Brand.setText(holder.itemholder.getCmp_name());
                holder.Cmp.setText(holder.itemholder.getRoots_name());
            }
            // Each call attaches a new listener to the freshly inflated row.
            clickRaw(holder);
            return v;
        }

        /**
         * Picking a row hides the list and, when Utils.Status is "1", shows the suggestion box
         * again.
         */
        private void clickRaw(final Viewholder holder) {
            holder.Row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lv.setVisibility(View.GONE);
                    if (Utils.Status.equals("1")) {
                        Guess.setVisibility(View.VISIBLE);
                    }
                    stop = 1;
                    autoComplete.setText(holder.itemholder.getCmp_name()
                            .toString());
                    // Company_id stays 0 until a row is picked, and is set after the setText that
                    // clears it. From here on AddPrdct sends company_id instead of the typed name.
                    // parseInt throws NumberFormatException on an id that is not a whole number.
                    Company_id = Integer.parseInt(holder.itemholder.getCmp_id());
                }
            });
        }

        /**
         * Views and item of one row, built anew for each row rather than stored on the row view.
         */
        class Viewholder {
            TextView Brand, Cmp;
            CompanyItem itemholder;
            RelativeLayout Row;
        }
    }

    // Call WS class

    class callWs extends AsyncTask<Void, Void, Void> {
        /**
         * The search URL is fixed when the task object is created.
         */
        String url = Utils.URL + Utils.Co1;
        ArrayList<NameValuePair> pair;
        private ProgressHUD mProgressHUD;
        /**
         * Parsed company array; it stays null if the body is not a JSON array, so the loop throws,
         * is reported, and the shown list stays as it was.
         */
        JSONArray Jary;

        /**
         * Nothing is shown while a search runs, so typing is not interrupted.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The term is read from the field when the task runs, and this pair's value is what
            // the reply is later checked against.
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("term", autoComplete.getText()
                    .toString()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utilities.postData(url, pair, new Handler(new Handler.Callback() {

                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // Example: a search sent for "Acm" that answers after the field
                                // reads "Acme" is ignored, and the "Acme" search fills the list
                                // instead.
                                if (!pair.get(0).getValue().equals(autoComplete.getText().toString())) {
                                    return;
                                }
                                try {
                                    Jary = new JSONArray(JsonString);
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }
                                try {
                                    ArrayList<CompanyItem> items = new ArrayList<CompanyItem>();
                                    for (int i = 0; i < Jary.length(); i++) {
                                        JSONObject json_data = Jary
                                                .getJSONObject(i);
                                        // Only the first entry of company_roots is used for the
                                        // second line of a row. If any item lacks that field, the
                                        // catch ends the loop, and the adapter is not replaced for
                                        // that response. A company with no roots is listed with
                                        // no second line.
                                        JSONObject j = json_data
                                                .getJSONArray("company_roots")
                                                .optJSONObject(0);
                                        items.add(new CompanyItem(json_data
                                                .getString("id"), json_data
                                                .getString("name"), j != null ? j
                                                .getString("name") : ""));
                                    }
                                    // The shared list is replaced only after every item parsed,
                                    // and a new adapter is set for each accepted response.
                                    list.clear();
                                    list.addAll(items);
                                    CmpAdapter adp = new CmpAdapter(Step3.this,
                                            R.layout.raw_brand, list);
                                    lv.setAdapter(adp);
                                    // Results take the suggestion box's place: it is hidden while
                                    // the list shows.
                                    Guess.setVisibility(View.GONE);
                                    lv.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }
                            }

                        });
                    } else {
                        // Each failed search shows its own disconnect dialog, and the list keeps
                        // its previous rows.
                        Utilities.ShowErrorMessage("Error",
                                getString(R.string.network_disconnect),
                                Step3.this);
                    }
                    return false;
                }
            }));
        }
    }

}
