/*
 * First step of a product-entry flow: the user types a product name, or accepts a suggested one,
 * which is stored in the static Utils.Product before Step2 is opened. initComp loads the fonts,
 * binds the views and wires three ways forward: the keyboard's Done or Enter key, the Next button,
 * and the Correct button, which copies Utils.SugProduct. The suggestion panel is shown only when
 * Utils.SugProduct holds real text. Empty input never advances: the button shows a toast, while
 * the editor leaves the event to its default handling.
 */
package com.bridevel.android.tab3;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.AlertDialogManager;
import com.bridevel.android.constant.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class Step1 extends ParentActivity implements OnClickListener {

    TextView tv1, tv2, tvGuess, title, s1, s2, s3;
    EditText edProduct;
    Typeface Regular, Bold;
    RelativeLayout btnNext, btnCorrect, Guess, back;
    ImageView btnInfo;
    SystemBarTintManager tintManager ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step1);
        // Registers AirbrakeNotifier first in onCreate, before the tint and views are set up.
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
        tintManager = new SystemBarTintManager(this);
// enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#FF5C33"));

        // On KitKat and later the status bar becomes translucent; below that the relativeLayout34
        // header is hidden instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout header = (RelativeLayout) findViewById(R.id.relativeLayout34);
            header.setVisibility(View.GONE);
        }

        initComp();
    }

    /**
     * Same routine as in Share: it sets or clears FLAG_TRANSLUCENT_STATUS on a copy of the window
     * attributes, then writes them back. Here it is only called with true.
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
     * Builds both typefaces from assets each time the screen is created, then applies Bold to the
     * two button labels and Regular to the other texts.
     */
    public void initComp() {
        Regular = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Bold.otf");


        title = (TextView) findViewById(R.id.action_title);
        s1 = (TextView) findViewById(R.id.step1);
        s2 = (TextView) findViewById(R.id.step2);
        s3 = (TextView) findViewById(R.id.step3);
        tv1 = (TextView) findViewById(R.id.step1_tv1);
        tv2 = (TextView) findViewById(R.id.step1_tv2);
        tvGuess = (TextView) findViewById(R.id.step1_tv3);

        TextView tvNext = (TextView) findViewById(R.id.tvNext);
        tvNext.setTypeface(Bold);
        TextView tvCorrect = (TextView) findViewById(R.id.tvCorrecr);
        tvCorrect.setTypeface(Bold);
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
        tv2.setTypeface(Regular);
        tvGuess.setTypeface(Regular);
        edProduct = (EditText) findViewById(R.id.step1_ed1);
        edProduct
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        // Advances only on an Enter key-down event or IME_ACTION_DONE, and only
                        // when the text is not exactly empty. An Enter key-up, or any action with
                        // an empty field, falls through to false.
                        if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE))
                                && !(edProduct.getText().toString()
                                .equals(""))) {
                            // Stores the name, opens Step2 and finishes Step1, so back from Step2
                            // does not return here.
                            Utils.Product = edProduct.getText().toString();
                            Intent i = new Intent(Step1.this, Step2.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            finish();
                            return true;

                        }
                        // Returning false when not handled lets the editor's default action
                        // still run.
                        return false;
                    }
                });

        btnNext = (RelativeLayout) findViewById(R.id.btnNext);
        btnInfo = (ImageView) findViewById(R.id.btnInfo);
        btnCorrect = (RelativeLayout) findViewById(R.id.btnCorrect);

        btnNext.setOnClickListener(this);
        btnCorrect.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        Guess = (RelativeLayout) findViewById(R.id.rlStep11);
        // The suggestion panel stays as the layout defines it unless SugProduct is non-null,
        // non-empty and not the text "null" in any case. For example, "NULL" keeps it unchanged,
        // while "Milk" shows it with that text.
        if (Utils.SugProduct != null && !Utils.SugProduct.isEmpty() && !Utils.SugProduct.equalsIgnoreCase("null")) {
            Guess.setVisibility(View.VISIBLE);
            tvGuess.setText(Utils.SugProduct);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == btnInfo) {
            AlertDialogManager alert = new AlertDialogManager();
            // Shows the step-1 helper text in a dialog with an empty title.
            alert.showAlertDialog(Step1.this, "", getResources().getString(R.string.step_1_helper_text), true);

        }

        if (v == btnNext) {

            // Only the exact empty string is rejected, so input of a single space passes and is
            // stored as the product.
            if (!edProduct.getText().toString().equals("")) {
                Utils.Product = edProduct.getText().toString();
                Intent i = new Intent(Step1.this, Step2.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            } else {

                Toast.makeText(Step1.this, getResources().getString(R.string.enter_product_name), Toast.LENGTH_LONG).show();
            }
        }

        // Copies the suggestion without checking it. Unlike the other two paths it does not call
        // finish, so Step1 stays on the back stack under Step2.
        if (v == btnCorrect) {

            Utils.Product = Utils.SugProduct;
            Intent i = new Intent(Step1.this, Step2.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }


    /**
     * Unlike Share, no result is set here; it only plays the reverse slide animation after
     * leaving.
     */
    @Override
    public void onBackPressed() {


        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


}
