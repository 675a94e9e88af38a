/*
 * Lets the signed-in user view and edit their own profile. On creation getProfile posts the stored
 * token to the profile endpoint and fills the name, username, email, gender, birth date, privacy
 * switch and avatar from the JSON reply. Edits are held in activity fields and listeners, and the
 * save button checks them before getUpdate posts them all back. Picking a picture sends the chosen
 * content URI to the image endpoint and then shows the avatar URL it returns. Any avatar that
 * finishes loading is also blurred into the cover background. The screen can also clear local
 * history and log out, which wipes stored account values and finishes with RESULT_OK.
 */
package com.bridevel.android.tab5;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.UploadToServer;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.db.DBHelper;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.imageloader.imgldr;
import com.jabistudio.androidjhlabs.filter.GaussianFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile values live in fields shared by the click listeners and the network tasks. full_name,
 * email and username are copied from the inputs only when save is pressed, so getUpdate sends
 * exactly what the inputs held at that moment.
 */
public class EditProfile extends ParentActivity {

    RelativeLayout back;
    CustomImage ProfileImg;
    ImageView temp, protectedSwitch;
    imgldr localImageLoader;
    RelativeLayout btnDelete,btnLogout;
    ImageLoader imageLoader;
    TextView title, save, edBirth, edGender;
    Typeface Bold, Regular;
    EditText edFullname, edUsername, edEmail;
    String selectedImagePath,full_name, email, username;
    /**
     * Millisecond timestamp sent as dob. getProfile copies the server's dob into it unchanged,
     * while updateLabel builds it from a picked date.
     */
    long tempDate;
    /**
     * year, month and day seed the date picker; getDate and onDateSet set them. month is zero-based.
     * All three stay 0 until a profile with a dob has loaded. i is the preselected index in the
     * gender dialog, with -1 meaning none.
     */
    int year, month, day, i =0;
    Uri selectedImageUri;
    /**
     * gender is set when a choice is made in the gender dialog or when getProfile loads one. So a
     * save sends null for gender only when neither happened in this session.
     * protected_account holds the text "true" or "false" and is sent as it stands.
     */
    String dob, gender = null, protected_account = "false";
    RelativeLayout btnSave,Cover;
    /**
     * Local database helper, used on this screen only by the delete row to clear history.
     */
    private DBHelper mydb ;
    /**
     * Holds the gender dialog so its item listener can dismiss it. The field is replaced each time
     * the gender row is clicked, before the dialog is shown.
     */
    AlertDialog levelDialog;

    /**
     * Request code checked in onActivityResult. selectProfileImage passes the literal 1, so the
     * two must stay equal or picked images are ignored.
     */
    private int PICTURE_SELECTED_FROM_GALLERY = 1;

    /**
     * Labels for the gender dialog. Its listener maps index 0 to "m" and index 1 to "f". These
     * labels carry spaces, but the gender row itself shows "Male" or "Female" without them.
     */
    final CharSequence[] items = {" Male "," Female "};

    /**
     * Calendar that the date listener writes the picked day into. It starts at the current time,
     * and updateLabel reads it back.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Runs when the user confirms the date picker. The picked date goes into myCalendar for
     * updateLabel, and into year, month and day so the next dialog opens on it. monthOfYear
     * arrives zero-based, like Calendar.MONTH. The parameter year hides the field, so the field is
     * written through EditProfile.this.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            EditProfile.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            updateLabel();
        }

    };

    /**
     * Shows the picked date as "MMM dd, yyyy", for example "Mar 05, 1990". It then derives
     * tempDate, which getUpdate sends as dob. tempDate stays 0 unless a dob is loaded or a date
     * is picked in this session.
     */
    private void updateLabel() {

        // Locale.US keeps the month names in English whatever the device language is.
        String myFormat = "MMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edBirth.setText(sdf.format(myCalendar.getTime()));

        // Formatting to day-month-year and parsing it back drops the time of day that myCalendar
        // kept from getInstance. The result is local midnight of the picked day. For 5 March 1990
        // the string is "05-03-1990".
        String myFormat1 = "dd-MM-yyyy";
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
        String str_date = "" + sdf1.format(myCalendar.getTime());

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date date = null;
        try {
            date = formatter.parse(str_date);
            Log.e("aaaaaaa",date.getTime()+"86400");
            // The stored value is that midnight's millisecond time with 86400 added. A dob loaded
            // from the server is stored without any addition.
            tempDate = date.getTime()+86400;
        } catch (Exception ex) {
            // If parsing fails, tempDate keeps its earlier value, and the label set above is still
            // shown.
            AirbrakeNotifier.notify(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editprofile);
        // Error reporting is registered before the rest of setup, so the AirbrakeNotifier.notify
        // calls that follow have somewhere to send.
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

        try {
            // load Universal Image Loader
            String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/.temp_tmp";
            // The cache folder on external storage is created before the loader is given it.
            // Images are decoded as RGB_565 and scaled exactly, with an unlimited disc cache and a
            // weakly held memory cache.
            new File(CACHE_DIR).mkdirs();
            File cacheDir = StorageUtils.getOwnCacheDirectory(this, CACHE_DIR);
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    this).defaultDisplayImageOptions(defaultOptions).discCache(
                    new UnlimitedDiscCache(cacheDir)).memoryCache(
                    new WeakMemoryCache());
            ImageLoaderConfiguration config = builder.build();
            // ImageLoader is a singleton, so this init configures the one instance that both
            // avatar loads below use.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        } catch (Exception ex) {
            AirbrakeNotifier.notify(ex);
        }
        localImageLoader = new imgldr(this);
        mydb = new DBHelper(this);

        // FLAG_TRANSLUCENT_STATUS exists from API 19 onward. On older versions the view with id
        // asdf is hidden instead.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout cov=(RelativeLayout)findViewById(R.id.asdf);
            cov.setVisibility(View.GONE);
        }


        // Both typefaces are loaded once from the app assets and reused for every label and input
        // below.
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        title = (TextView) findViewById(R.id.action_title);
        title.setTypeface(Regular);
        title.setText(Utilities.titleCase(getString(R.string.edit_profile)));

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button goes through onBackPressed, so it gets the same slide
                // animation as the system back key.
                onBackPressed();
            }
        });

        ProfileImg = (CustomImage) findViewById(R.id.profileImg);
        ProfileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProfileImage();
            }
        });
        temp = (ImageView) findViewById(R.id.temp);
        protectedSwitch = (ImageView) findViewById(R.id.sw);

        ((TextView) findViewById(R.id.tvSave)).setTypeface(Bold);
        ((TextView) findViewById(R.id.tvProPhoto)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvFullName)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvUsername)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvEmail)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvGender)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvBirth)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvMake)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvOnly)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvDeleteSearch)).setTypeface(Bold);
        ((TextView) findViewById(R.id.tvLogout)).setTypeface(Bold);

        edFullname = (EditText) findViewById(R.id.edFullName);
        edUsername = (EditText) findViewById(R.id.edUsername);
        edEmail = (EditText) findViewById(R.id.edEmail);
        edGender = (TextView) findViewById(R.id.edGender);
        edBirth = (TextView) findViewById(R.id.edBirth);

        edFullname.setTypeface(Regular);
        edUsername.setTypeface(Regular);
        edEmail.setTypeface(Regular);
        edGender.setTypeface(Regular);
        edBirth.setTypeface(Regular);

        btnDelete = (RelativeLayout) findViewById(R.id.rlDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures while clearing history are reported to the user with a toast.
                try{
                    mydb.deleteHistory();
                }catch (Exception e){
                    AirbrakeNotifier.notify(e);
                    Toast.makeText(EditProfile.this, "Could not clear history", Toast.LENGTH_LONG).show();
                }

            }
        });
        btnLogout = (RelativeLayout) findViewById(R.id.rlLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout unregisters push messaging, then removes the stored token, email, name,
                // username, id, avatar_url and trial values. RESULT_OK tells the calling activity
                // that the user logged out.
                PushTokenizer gcm = new PushTokenizer(EditProfile.this);
                gcm.unRegister();
                Utils.from = "logout";
                Utils.clearSharedData(EditProfile.this,"token");
                Utils.clearSharedData(EditProfile.this,"email");
                Utils.clearSharedData(EditProfile.this, "name");
                Utils.clearSharedData(EditProfile.this, "username");
                Utils.clearSharedData(EditProfile.this, "id");
                Utils.clearSharedData(EditProfile.this, "avatar_url");
                Utils.clearSharedData(EditProfile.this, "trial");
                setResult(RESULT_OK);
                finish();
            }
        });

        btnSave = (RelativeLayout) findViewById(R.id.btnSave);
        Cover=(RelativeLayout)findViewById(R.id.cover);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                full_name=edFullname.getText().toString();
                email=edEmail.getText().toString();
                username=edUsername.getText().toString();

                // Username must be non-empty, and then email must match the platform email
                // pattern. Only then is the update sent. Full name is not checked, so an empty one
                // is sent as it stands.
                if (username.equalsIgnoreCase("")) {
                    Toast.makeText(EditProfile.this, getResources().getString(R.string.usernameValid), Toast.LENGTH_LONG).show();
                } else if (!isValidEmail(email)) {
                    Toast.makeText(EditProfile.this, getResources().getString(R.string.emailValid), Toast.LENGTH_LONG).show();
                } else {
                    new getUpdate().execute();
                }
            }
        });

        protectedSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch flips the text flag and its image together. The flag reaches the
                // server only when save is pressed.
                if (protected_account.equals("true")) {
                    protectedSwitch.setImageResource(R.drawable.off);
                    protected_account = "false";
                } else {
                    protected_account = "true";
                    protectedSwitch.setImageResource(R.drawable.on);

                }
            }
        });

        edGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog's preselected row follows the label now shown. "Male" selects 0,
                // "Female" selects 1, and anything else, such as an empty label, selects no row
                // (-1).
                if(edGender.getText().equals("Male")){

                    i=0;
                }else if(edGender.getText().equals("Female")){
                    i=1;

                }else{
                    i = -1;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this);
                builder.setTitle("Gender");
                // Tapping a row sets both the code sent to the server and the shown label, then
                // closes the dialog. One tap both selects and dismisses.
                builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                gender = "m";
                                edGender.setText("Male");
                                break;
                            case 1:
                                gender = "f";
                                edGender.setText("Female");
                                break;
                        }
                        levelDialog.dismiss();
                    }
                });
                levelDialog = builder.create();
                levelDialog.show();
            }
        });

        edBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on year, month and day. setMaxDate with the current time blocks
                // birth dates in the future.
                DatePickerDialog datePickerDialog = new DatePickerDialog(EditProfile.this, date, year, month, day);
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        // Profile loading starts only after every view and listener is set up, because its reply
        // writes into those views and fields.
        new getProfile().execute();
    }

    /**
     * Opens a chooser for any image content with ACTION_GET_CONTENT. The choice comes back to
     * onActivityResult under request code 1.
     */
    public void selectProfileImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // An upload starts only for a successful result with the gallery request code; cancelled
        // picks and other codes do nothing. The upload reads the image through selectedImageUri
        // with the content resolver.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICTURE_SELECTED_FROM_GALLERY) {
                selectedImageUri = data.getData();
                selectedImagePath = getPath(selectedImageUri);
                new upload().execute();

            }
        }
    }

    /**
     * Turns a content URI into a file path by reading the MediaStore DATA column of the first row.
     * If the resolver returns no cursor, or the column is missing or can't be read, it returns the
     * URI's own path instead. The cursor is closed in finally on every path through the try.
     */
    private String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
            return uri.getPath();
        else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(idx);
            } catch (Exception ex) {
                AirbrakeNotifier.notify(ex);
                return uri.getPath();
            } finally {
                cursor.close();
            }
        }
    }

    // check valid email address or not
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Turns a millisecond timestamp into the birth-date label, and also sets year, month and day
     * for the picker. The date is formatted as dd/MM/yyyy and split on the slashes. For 5 March
     * 1990 that gives "05/03/1990", so day is 5, month is 2 after the minus one that makes it
     * zero-based, and year is 1990. The label is "Mar 05, 1990" under an English locale. Both
     * formatters use the device's default locale and time zone. On any failure it reports the
     * exception and returns "xx".
     */
    public String getDate(long time) {
        String date;

        try {
            SimpleDateFormat monthDate = new SimpleDateFormat("MMM dd, yyyy");
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date netDate = (new Date(time));
            String d = formatter.format(netDate);
            String[] dateparts = d.split("/");
            day = Integer.parseInt(dateparts[0]);
            month = Integer.parseInt(dateparts[1]) - 1;
            year = Integer.parseInt(dateparts[2]);
            date = monthDate.format(netDate);
            return date;
        } catch (Exception ex) {
            AirbrakeNotifier.notify(ex);
            return "xx";
        }
    }

    /**
     * Uploads the picked image and shows the new avatar. The background step opens
     * selectedImageUri through the content resolver and passes that stream to UploadToServer with
     * the URL built from the image endpoint. Any failure there is reported and leaves response
     * null.
     */
    class upload extends AsyncTask<Void, Void, Void> {

        private ProgressHUD mProgressHUD;
        String url, response;

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                url = Utilities.AddUserToken(Utils.URL + Utils.UPDATEIMAGE, EditProfile.this);

                response = UploadToServer.uploadFile(
                        url,
                        getContentResolver().openInputStream(
                                selectedImageUri));

            } catch (Exception ex) {
                AirbrakeNotifier.notify(ex);
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(EditProfile.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }

                    });

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The HUD is dismissed before parsing, so it closes even when the reply is bad. A null
            // or non-JSON response, or one without avatar_url, lands in the catch and shows the
            // failure toast.
            mProgressHUD.dismiss();
            try {

                JSONObject avatar_url = new JSONObject(response);

                // The returned URL is stored in Utils.user_image and also loaded into the profile
                // image. When loading completes, the bitmap goes to DownloadTask to be blurred
                // into the cover.
                Utils.user_image = (avatar_url.getString("avatar_url"));
                imageLoader.displayImage(avatar_url.getString("avatar_url"),
                        ProfileImg, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String paramString,
                                                         View paramView) {

                            }

                            @Override
                            public void onLoadingFailed(String paramString,
                                                        View paramView, FailReason paramFailReason) {

                            }

                            @Override
                            public void onLoadingComplete(String paramString,
                                                          View paramView, Bitmap paramBitmap) {
                                DownloadTask comm = new DownloadTask(EditProfile.this);
                                comm.execute(paramBitmap);

                            }

                            @Override
                            public void onLoadingCancelled(String paramString,
                                                           View paramView) {

                            }
                        });
            } catch (Exception ex) {
                AirbrakeNotifier.notify(ex);
                Toast.makeText(EditProfile.this, "Image upload failed", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Sends the edited profile. doInBackground only builds the form pairs from the activity
     * fields. The request itself is made from onPostExecute through Utilities.postData, and its
     * reply comes back as a Handler message. The progress HUD stays up until that reply is
     * handled.
     */
    class getUpdate extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        JSONArray jAry;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(EditProfile.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }

                    });
        }

        @Override
        protected Void doInBackground(Void... params) {

            pair = new ArrayList<NameValuePair>();
            // The token is read from shared data with an empty default.
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(EditProfile.this,"token","")));
            pair.add(new BasicNameValuePair("full_name", full_name));
            pair.add(new BasicNameValuePair("email", email));
            pair.add(new BasicNameValuePair("username", username));
            // dob is sent as tempDate, which is 0 unless a dob was loaded or a date was picked in
            // this session.
            pair.add(new BasicNameValuePair("dob", tempDate + ""));
            pair.add(new BasicNameValuePair("gender", gender));
            pair.add(new BasicNameValuePair("protected_account", protected_account));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Utilities.postData(Utils.URL + Utils.UPDATEPROFILE, pair, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            Bundle response = message.getData();

                            // The reply bundle holds an error text, which is empty when the
                            // request went through, and the response body under data.
                            if (response.getString("error").length() == 0) {
                                final String JsonString = response.getString("data");

                                // runOnUiThread makes sure the HUD, JSON handling and toasts run
                                // on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressHUD.dismiss();
                                        try {
                                            jo = new JSONObject(JsonString);

                                            // Success means the body's success field is the text
                                            // "true". Otherwise the server's message is shown, but
                                            // only when the body has one; without it the save ends
                                            // with no feedback.
                                            if (jo.getString("success").equals("true")) {

                                                Toast.makeText(EditProfile.this, "Profile updated...", Toast.LENGTH_LONG).show();

                                            } else {
                                                if (jo.has("message"))
                                                    Toast.makeText(EditProfile.this, jo.getString("message") + "", Toast.LENGTH_LONG).show();
                                            }

                                        } catch (Exception ex) {
                                            AirbrakeNotifier.notify(ex);
                                        }
                                    }
                                });
                            } else {
                                // A non-empty error text means the request did not complete, so
                                // the HUD closes and a network-disconnect message is shown.
                                mProgressHUD.dismiss();
                                Utilities.ShowErrorMessage("Error",
                                        getString(R.string.network_disconnect),
                                        EditProfile.this);
                            }
                            return false;
                        }
                    }
            ));
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Loads the current profile in the same way as getUpdate. Only the token is sent, to the
     * profile endpoint, and the reply fills the screen and the fields that save sends back.
     */
    class getProfile extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        JSONArray jAry;
        String valid;
        ArrayList<NameValuePair> pair;
        private ProgressHUD mProgressHUD;

        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(EditProfile.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }

                    });

        }

        @Override
        protected Void doInBackground(Void... params) {

            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(EditProfile.this, "token","")));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Utilities.postData(Utils.URL + Utils.PROFILE, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle response = msg.getData();

                    if (response.getString("error").length() == 0) {
                        final String JsonString = response.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);

                                    // The avatar is loaded only when the reply has image_url. When
                                    // loading completes, its bitmap is blurred into the cover just
                                    // as after an upload.
                                    if (jo.has("image_url")) {
                                        imageLoader.displayImage(jo.getString("image_url"),
                                                ProfileImg, new ImageLoadingListener() {

                                                    @Override
                                                    public void onLoadingStarted(
                                                            String paramString,
                                                            View paramView) {

                                                    }

                                                    @Override
                                                    public void onLoadingFailed(
                                                            String paramString,
                                                            View paramView,
                                                            FailReason paramFailReason) {

                                                    }

                                                    @Override
                                                    public void onLoadingComplete(
                                                            String paramString,
                                                            View paramView,
                                                            Bitmap paramBitmap) {
                                                        DownloadTask comm = new DownloadTask(EditProfile.this);
                                                        comm.execute(paramBitmap);

                                                    }

                                                    @Override
                                                    public void onLoadingCancelled(
                                                            String paramString,
                                                            View paramView) {

                                                    }
                                                });
                                    }
                                    // getString throws if full_name, username or email is missing.
                                    // The catch then skips every field after it, including dob and
                                    // protected_account.
                                    edFullname.setText(jo.getString("full_name"));
                                    edUsername.setText(jo.getString("username"));
                                    edEmail.setText(jo.getString("email"));

                                    // For a JSON null, org.json's getString returns the text
                                    // "null", so that text counts as no value. Any gender code
                                    // other than "m" is shown as Female.
                                    if(jo.getString("gender") != null && !jo.getString("gender").equals("null")){
                                        gender = jo.getString("gender");
                                        edGender.setText(jo.getString("gender").equals("m")?"Male":"Female");
                                    }
                                    // A present dob is read as epoch milliseconds. It is stored in
                                    // tempDate unchanged, so a save without a new date sends the
                                    // same dob back, and getDate both builds the label and seeds
                                    // the picker. A dob that isn't numeric throws before
                                    // protected_account is read.
                                    if (jo.getString("dob") != null && !jo.getString("dob").equals("null")) {
                                        dob = jo.getString("dob");
                                        tempDate = Long.parseLong(dob);
                                        edBirth.setText(getDate(Long.parseLong(jo.getString("dob"))));
                                    }
                                    // The flag text is copied as it stands, so the switch shows on
                                    // only for the exact text "true".
                                    protected_account = jo.getString("protected_account");
                                    if (protected_account.equals("true")) {

                                        protectedSwitch.setImageResource(R.drawable.on);
                                    } else {

                                        protectedSwitch.setImageResource(R.drawable.off);
                                    }

                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error",
                                getString(R.string.network_disconnect),
                                EditProfile.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Takes the bitmap handed over by an image loader callback, blurs it off the main thread and
     * sets the result as the cover's background.
     */
    class DownloadTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Blurs the given bitmap for the cover background
        protected Bitmap doInBackground(Bitmap... bitmap) {

            try {
                int width = bitmap[0].getWidth(), height = bitmap[0].getHeight();
                GaussianFilter mFilter;
                int[] pix;
                int lastW, lastH;
                lastW = bitmap[0].getWidth();
                lastH = bitmap[0].getHeight();
                // The bitmap's pixels are read into an int array and filtered with radius 10. A
                // new ARGB_8888 bitmap of the same width and height is then built from that same
                // array, so the code relies on the filter writing its output back into pix.
                mFilter = new GaussianFilter();
                mFilter.setRadius(10);
                pix = AndroidUtils.bitmapToIntArray(bitmap[0]);
                mFilter.filter(pix, width, height);
                return Bitmap.createBitmap(pix, lastW, lastH, Bitmap.Config.ARGB_8888);
            } catch (Exception ex) {
                AirbrakeNotifier.notify(ex);
            }
            return null;
        }

        protected void onPostExecute(Bitmap result) {
            // The blurred bitmap becomes the background of the cover layout, behind the profile
            // header.
            Cover.setBackgroundDrawable(new BitmapDrawable(getResources(), result));
        }
    }

    /**
     * Sets or clears the translucent status bar bit in the window flags and then reapplies the
     * attributes. With on true the bit is ORed in; with false it is masked out, and the other flag
     * bits are left as they were.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set right after the parent's back handling, so it applies to the
        // exit that handling starts.
        overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
    }
}
