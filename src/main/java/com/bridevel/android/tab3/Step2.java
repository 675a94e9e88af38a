/*
 * Runs the brand step of adding a scanned product: the user types or picks a brand, then the
 * screen either hands the brand name on to Step3 or registers the product with the server. Typing
 * more than two characters posts the term to a search service and fills a list of matching brands.
 * Picking a row records its numeric id in brandId and sets stop, so the text change caused by the
 * pick does not start another search. With an id, AddPrdct posts the product; on a successful
 * reply with a product it stores the returned id and runs Lookup, whose reply with a product opens
 * AvoidProducts. Each task builds its parameters in doInBackground and posts from onPostExecute
 * through Utilities.postData, handling the reply in a Handler callback, while values passed
 * between screens live in static fields of Utils.
 */
package com.bridevel.android.tab3;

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
import com.bridevel.android.bean.BrandItem;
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
 * Serves as the click listener for btnNext, btnCorrect and btnInfo, which onClick tells apart by
 * comparing view references.
 */
public class Step2 extends ParentActivity implements View.OnClickListener {

    TextView title, s1, s2, s3, tv1, tvGuess;
    Typeface Regular, Bold, Light;
    /**
     * Id of the brand picked from the search list, where 0 means none. Every text change resets it
     * and a pick sets it after its own setText, so a non-zero value means the field still shows
     * exactly the picked name.
     */
    int brandId = 0;
    RelativeLayout Guess;
    RelativeLayout back, btnCorrect;
    ImageView btnInfo, icon;
    RelativeLayout btnNext;
    private CustomAutoCompleteView autoComplete;
    private ArrayAdapter<String> autoCompleteAdapter;
    ListView lv;
    /**
     * Backing list passed to each new BrandAdapter. Every accepted search reply clears and refills
     * this same instance.
     */
    ArrayList<BrandItem> list = new ArrayList<BrandItem>();
    /**
     * Product id taken from the add-product reply and sent as product_id on each AddPrdct call. It
     * is null until such a reply sets it.
     */
    String Product_id;
    SystemBarTintManager tintManager;
    /**
     * Overwritten by each getView call. clickRaw receives the holder as a parameter, so each row's
     * listener keeps its own holder rather than this field.
     */
    BrandAdapter.Viewholder holder = null;

    /**
     * Search gate that becomes 1 after a row is picked, so watcher callbacks skip searching. Only
     * a click on the text field sets it back to 0.
     */
    int stop = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step2);
        // Registers exception reporting with the airbrake string resource; the catch blocks below
        // report through AirbrakeNotifier.notify.
        AirbrakeNotifier.register(this, getResources().getString(
                R.string.airbrake));

        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#FF5C33"));
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so only those versions make the status bar
        // translucent. Older versions instead set relativeLayout34 to GONE, which removes it from
        // the layout.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout r = (RelativeLayout) findViewById(R.id.relativeLayout34);
            r.setVisibility(View.GONE);
        }
        // Runs after setContentView because every findViewById call in initComp needs the inflated
        // layout.
        initComp();
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets only the translucent-status bit and leaves the other window flags as they were.
            // The else branch clears just that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the params take effect only once they are written back with setAttributes.
        win.setAttributes(winParams);
    }

    public void initComp() {

        Regular = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Bold.otf");

        title = (TextView) findViewById(R.id.action_title);
        s1 = (TextView) findViewById(R.id.step1);
        s2 = (TextView) findViewById(R.id.step2);
        s3 = (TextView) findViewById(R.id.step3);
        tv1 = (TextView) findViewById(R.id.step2_tv1);
        tvGuess = (TextView) findViewById(R.id.step2_tv2);
        lv = (ListView) findViewById(R.id.brandlist);
        title.setTypeface(Regular);
        s1.setTypeface(Regular);
        s2.setTypeface(Regular);
        s3.setTypeface(Regular);
        tv1.setTypeface(Regular);
        tvGuess.setTypeface(Regular);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        autoComplete = (CustomAutoCompleteView) findViewById(R.id.step2_ed1);

        autoComplete.setHint(getString(R.string.enter_brand_name));
        // A threshold of 3 matches the watcher, which also starts searching at the third
        // character.
        autoComplete.setThreshold(3);
        autoComplete.setAdapter(autoCompleteAdapter);
        // textChecker is a field initializer, so it already exists by the time onCreate reaches
        // this line.
        autoComplete.addTextChangedListener(textChecker);
        autoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field is the only way to re-enable searching after a pick has set
                // stop to 1.
                stop=0;
            }
        });

        autoComplete
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Hardware enter key or the soft keyboard's done action
                        if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                                || actionId == EditorInfo.IME_ACTION_DONE)
                                && !autoComplete.getText().toString().equals("")) {
                            // A picked brand is registered by id right away. Otherwise the typed
                            // name is stored in Utils.Brand and carried on to Step3.
                            if(brandId != 0){
                                new AddPrdct().execute();
                            }else{
                                Utils.Brand = autoComplete.getText().toString();
                                Intent i = new Intent(Step2.this, Step3.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                // finish removes this step from the back stack, so pressing back
                                // in Step3 does not return here.
                                finish();
                            }
                            return true;
                        }
                        // Returning false when not handled leaves the editor action unconsumed, so
                        // default handling still runs.
                        return false;
                    }
                });

        btnNext = (RelativeLayout) findViewById(R.id.btnNext);
        btnInfo = (ImageView) findViewById(R.id.btnInfo);
        btnCorrect = (RelativeLayout) findViewById(R.id.btnCorrect);
        TextView tvNext = (TextView) findViewById(R.id.tvNext);
        TextView tvCorrect = (TextView) findViewById(R.id.tvCorrecr);
        tvNext.setTypeface(Bold);
        tvCorrect.setTypeface(Bold);
        btnNext.setOnClickListener(this);
        btnCorrect.setOnClickListener(this);
        btnInfo.setOnClickListener(this);

        Guess = (RelativeLayout) findViewById(R.id.rlStep21);
        // The suggested brand counts as absent when it is null, empty or the literal text "null"
        // in any case. When present, it becomes Utils.Brand, so moving on without typing anything
        // carries the suggestion forward.
        if (Utils.SugBrand != null && !Utils.SugBrand.isEmpty() && !Utils.SugBrand.equalsIgnoreCase("null")) {
            Utils.Brand = Utils.SugBrand;
            Guess.setVisibility(View.VISIBLE);
            tvGuess.setText(Utils.SugBrand);
        }

    }

    /**
     * Of the three callbacks, only onTextChanged does any work.
     */
    final TextWatcher textChecker = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Uses the length of the whole field rather than count, so a paste or a deletion is
            // judged by the resulting text. For example, "Nik" has length 3 and searches, while
            // deleting back to "Ni" gives 2 and does not.
            int textlength = autoComplete.getText().length();
            // Any change to the text drops a previously picked brand id. A pick sets it again after
            // its own setText.
            brandId = 0;

            // search brands once more than two characters are typed, unless a brand was just picked
            if (textlength > 2) {
                if(stop == 0) {
                    // Each response empties the shared list before it adds its rows.
                    new callWs().execute();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }};

    @Override
    public void onClick(View v) {
        // A given view matches at most one of these independent ifs; btnInfo only shows the step
        // helper text.
        if (v == btnInfo) {
            AlertDialogManager alert = new AlertDialogManager();
            alert.showAlertDialog(this, "", getResources().getString(R.string.step_2_helper_text), true);
        }
        if (v == btnNext) {
            // check if we has brand id then call webservice else move to next screen
            if (brandId == 0) {
                // With no picked brand, an empty field shows a toast and stays on this screen. Any
                // non-empty text becomes Utils.Brand for Step3.
                if (!autoComplete.getText().toString().equals("")) {
                    if(brandId != 0){
                        new AddPrdct().execute();
                    }else{
                        Utils.Brand = autoComplete.getText().toString();
                        Intent i = new Intent(Step2.this, Step3.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        finish();
                    }
                } else {
                    Toast.makeText(Step2.this, getResources().getString(R.string.enter_brand_name), Toast.LENGTH_LONG).show();
                }
            } else {
                // A picked brand skips Step3 and registers the product with brand_id.
                new AddPrdct().execute();
            }
        }

        if (v == btnCorrect){
            // check if we has brand id then call webservice else move to next screen
            if (Utils.tempBrandID != null && !Utils.tempBrandID.isEmpty() && !Utils.tempBrandID.equals("null")) {
                // parseInt throws NumberFormatException on non-numeric text, and nothing in this
                // method catches it.
                brandId = Integer.parseInt(Utils.tempBrandID);
                new AddPrdct().execute();
            } else {
                // Without an id, Step3 gets whatever Utils.Brand holds, which initComp set to the
                // suggestion when one was shown.
                Intent i = new Intent(Step2.this, Step3.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        }
    }

    /**
     * Brand search task. Each qualifying text change starts a new instance, so several searches
     * can be in flight and their replies can arrive in any order.
     */
    class callWs extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;

        String url = Utils.URL + Utils.B2;
        ArrayList<NameValuePair> pair;
        JSONArray Jary;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Records the search term at the time the task runs; the reply handler compares it
            // with the text the field holds when the reply arrives.
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("term", autoComplete.getText()
                    .toString()));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The request is posted from onPostExecute, which runs on the main thread, so the
            // Handler is bound to the main looper and its callback is delivered there.
            Utilities.postData(url, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();

                    // An empty error string marks success. Any other error text shows the
                    // network-disconnected message and leaves the list as it was.
                    if(b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // A parse failure is reported and leaves Jary null, so the
                                    // second block throws when it reaches the loop and reports
                                    // that as well.
                                    Jary = new JSONArray(JsonString);
                                } catch (Exception e) {

                                    AirbrakeNotifier.notify(e);

                                }

                                try {
                                    // A response for a term that no longer matches the field is
                                    // dropped, and the list holds only this response's results.
                                    if (!pair.get(0).getValue().equals(autoComplete.getText().toString())) {
                                        return;
                                    }
                                    list.clear();
                                    for (int i = 0; i < Jary.length(); i++) {
                                        JSONObject json_data = Jary.getJSONObject(i);
                                        JSONArray temp_jry = json_data.getJSONArray("immediate_parents");
                                        // Only the first immediate parent is shown as the company.
                                        // A brand with an empty immediate_parents array is listed
                                        // with no company.
                                        JSONObject j = temp_jry.optJSONObject(0);

                                        // The id, name and immediate_parents fields are required.
                                        // A brand missing any of them throws, and the catch skips
                                        // the remaining rows as well as the adapter update below.
                                        list.add(new BrandItem(json_data.getString("id"), json_data
                                                .getString("name"), j != null ? j.getString("name") : ""));
                                    }

                                    // Each accepted reply builds a fresh adapter over the same
                                    // list. The Guess panel is hidden while results are shown.
                                    BrandAdapter adp = new BrandAdapter(Step2.this, R.layout.raw_brand, list);
                                    lv.setAdapter(adp);
                                    Guess.setVisibility(View.GONE);
                                    lv.setVisibility(View.VISIBLE);

                                } catch (Exception e) {

                                    AirbrakeNotifier.notify(e);

                                }
                            }
                        });

                    } else {
                       Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Step2.this);
                    }
                    return false;
                }


            }));
        }
    }
    /**
     * Adapter that shows a brand name and its parent company for each BrandItem in the list it is
     * given, which here is the activity's shared list.
     */
    public class BrandAdapter extends BaseAdapter {

        Context context;
        int resource;
        ArrayList<BrandItem> data = null;
        imgldr il;
        LayoutInflater inflater;
        Typeface tf;

        public BrandAdapter(Activity context, int resource,
                            ArrayList<BrandItem> objects) {

            this.context = context;
            this.resource = resource;
            this.data = objects;
            il = new imgldr(context);
            // Light face for brand names, loaded once per adapter instance.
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
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // row starts as null, so the check below always passes and every call inflates a new
            // row; convertView is never reused.
            View row = null;
            if (row == null) {

                inflater = (LayoutInflater) Step2.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();
                holder.itemholder = data.get(position);

                holder.Brand = (TextView) row.findViewById(R.id.raw_brand_brand);
                holder.Cmp = (TextView) row.findViewById(R.id.raw_brand_cmp);
                holder.Row = (RelativeLayout) row.findViewById(R.id.rlBrand);

                holder.Brand.setTypeface(Regular);
                // This call replaces the one above, so brand names use the light face tf, and the
                // company text keeps the layout's default face.
                holder.Brand.setTypeface(tf);

                holder.Brand.setText(holder.itemholder.getBrand_name());
                holder.Cmp.setText(holder.itemholder.getParent_name());

            }

            // Sets the click listener on every call, binding it to this row's holder.
            clickRaw(holder);

            return row;
        }

        class Viewholder {

            TextView Brand;
            TextView Cmp;
            RelativeLayout Row;
            BrandItem itemholder;

        }

        // picking a row selects that brand and stops further searches
        private void clickRaw(final Viewholder holder) {
            holder.Row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the results after a pick. The Guess panel reappears only when
                    // Utils.Status is "1".
                    lv.setVisibility(View.GONE);
                    if (Utils.Status.equals("1")){
                        Guess.setVisibility(View.VISIBLE);
                    }
                    // stop must be set before setText, because setText fires onTextChanged. For
                    // example, picking "Nike" with id "42" sets stop to 1, then setText clears
                    // brandId and skips the search, and finally brandId becomes 42.
                    stop = 1;
                    autoComplete.setText(holder.itemholder.getBrand_name().toString());
                    // Set after setText, whose text change clears brandId. The brand id comes from
                    // the server as text. A non-numeric id makes parseInt throw.
                    brandId = Integer.parseInt(holder.itemholder.getBrand_id().toString());
                }
            });
        }

    }
    /**
     * Registers the product with the server, naming the brand either by id or, when brandId is 0,
     * by the name in Utils.Brand.
     */
    class AddPrdct extends AsyncTask<Void, Void, Void> {

        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;
        JSONObject jo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cancel listener is empty, so cancelling the dialog leaves the request and its
            // reply handling untouched.
            mProgressHUD = ProgressHUD.show(Step2.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("product_id", Product_id));
            // The token comes from shared data and defaults to "" when nothing is stored.
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Step2.this, "token", "")));
            pair.add(new BasicNameValuePair("product_name", Utils.Product));
            pair.add(new BasicNameValuePair("gtin", Utils.Gtin));

            // Exactly one of brand_name and brand_id is sent. For example, brandId 42 sends
            // brand_id "42" and no brand_name.
            if (brandId == 0) {
                pair.add(new BasicNameValuePair("brand_name", Utils.Brand));
            } else {
                pair.add(new BasicNameValuePair("brand_id", "" + brandId));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL+Utils.ADD_PRODUCT, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();

                    if(b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The dialog is dismissed before parsing, so it closes whatever
                                // the reply contains.
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {

                                    AirbrakeNotifier.notify(e);

                                }
                                try {
                                    // success is read as text and must equal "true". A reply
                                    // without success throws and is reported. A successful reply
                                    // without a product object does nothing more, and the screen
                                    // stays open.
                                    if (jo.getString("success").equals("true")) {
                                        if (jo.has("product")) {
                                            JSONObject pro = jo.getJSONObject("product");
                                            // Kept in the field so that any later AddPrdct from
                                            // this screen sends it as product_id.
                                            Product_id = pro.getString("id");
                                            // Chains the scan lookup, which opens its own progress
                                            // dialog.
                                            new Lookup().execute();
                                        }
                                    } else {
                                        Toast.makeText(Step2.this,
                                                jo.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {

                                    AirbrakeNotifier.notify(e);

                                }
                            }
                        });

                    } else {
                        // The network-failure path must dismiss the dialog itself, because the
                        // Runnable above never runs.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Step2.this);
                    }
                    return false;
                }


            }));



        }

    }



    /**
     * After the product is added, fetches the scan result for Utils.barcode_scan_id and opens
     * AvoidProducts when the result contains a product.
     */
    class Lookup extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;

        JSONObject jo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Step2.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("barcode_scan_id", Utils.barcode_scan_id));
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Step2.this, "token", "")));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Logs the scan id at error level before posting.
            Log.e("pair for scan: ", "barcode_scan_id=" + Utils.barcode_scan_id);

            Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();

                    if(b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // Stored in Utils.JSON_SCAN before the product check, so it is
                                    // kept even when no screen change follows.
                                    Utils.JSON_SCAN = jo.toString();
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                                try {

                                    if (jo.has("product")) {

                                        // finish only marks this activity to close, so the
                                        // startActivity below still runs from it, and Step2 is
                                        // left off the back stack.
                                        Step2.this.finish();
                                        Intent i = new Intent(Step2.this, AvoidProducts.class);
                                        Log.e("set scan id: ", Utils.barcode_scan_id.toString());
                                        // The scan id is passed as an extra in addition to the
                                        // static field in Utils.
                                        i.putExtra("barcode_scan_id", Utils.barcode_scan_id.toString());

                                        Step2.this.startActivity(i);
                                        // The transition must be set right after startActivity to
                                        // apply to this switch of screens.
                                        overridePendingTransition(R.anim.pull_in_right,
                                                R.anim.push_out_left);

                                    }
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);

                                }

                            }
                        });

                    } else {
                        mProgressHUD.dismiss();
                        // On network failure, dismisses the lookup dialog and stays on this
                        // screen.
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Step2.this);
                    }
                    return false;
                }


            }));



        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back presses, including those from the toolbar back view, end here. The reverse slide
        // must be set right after the finish done by super.onBackPressed.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
