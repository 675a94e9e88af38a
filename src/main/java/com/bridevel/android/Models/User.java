/*
 * Holds a user's profile and tokens, and wraps three server calls: account creation, sending a
 * message from a full-screen dialog, and password reset. Each call posts form parameters through
 * Utilities.postData, whose reply carries "error" and "data" strings in its Bundle. The callback
 * builds a new Bundle whose "error" key is empty on success and passes it to the caller's Handler
 * through dispatchMessage, so the caller's code runs at once inside the callback instead of being
 * queued. Only message sending needs a User instance.
 */
package com.bridevel.android.Models;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private static final String TAG = "UserClass";
    /**
     * Only id lacks a default, so it stays null until it is set; the other strings start as empty
     * strings.
     */
    public String id;
    public String name = "";
    public String username = "";
    public String email = "";
    public String avatar_url = "";
    public String token = "";
    public String fb_uid = "";
    public String fb_access_token = "";
    public String fb_expires_at = "";

    public User() {
    }

    /**
     * The fbuid argument is stored as fb_uid, and each argument is stored as given, so passing
     * null replaces the empty-string defaults.
     */
    public User(String id, String name, String username, String email, String avatar_url, String token, String fbuid, String fb_access_token, String fb_expires_at) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.email = email;
        this.avatar_url = avatar_url;
        this.token = token;
        this.fb_uid = fbuid;
        this.fb_access_token = fb_access_token;
        this.fb_expires_at = fb_expires_at;
    }


    /**
     * Posts a new account with email, name, username and password always sent, and the three
     * Facebook values sent only when non-empty, so those three must not be null. On success the
     * caller's Bundle gets error, token, user_id and the raw response; otherwise it gets only an
     * error text.
     */
    public static void CreateLoginUser(String fbuid, String email, String name, String username,
                                       String fb_access_token, String fb_expires_at,
                                       String password, final Handler handler) {

        // The capacity is four fixed pairs plus up to three optional ones; with only fbuid set,
        // the list ends up holding five.
        final List<NameValuePair> params = new ArrayList<NameValuePair>(7);

        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));

        if (fbuid.length() != 0) {
            params.add(new BasicNameValuePair("fbuid", fbuid));
        }
        if (fb_access_token.length() != 0) {
            params.add(new BasicNameValuePair("access_token", fb_access_token));
        }
        if (fb_expires_at.length() != 0) {
            params.add(new BasicNameValuePair("expires_at", fb_expires_at));
        }

        final String hostUrl = new BridevelActivity().hostUrl;
        final String url = hostUrl + "/api/v1/users";

        final Message msg = new Message();
        final Bundle data = new Bundle();

        Utilities.postData(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String postError = message.getData().getString("error");
                String strData = message.getData().getString("data");
                Log.d(TAG, "user block: " + strData);
                // An empty transport error means the request went through, so the body is parsed
                // and then the server's own error field is checked.
                if (postError.length() == 0) {
                    try {
                        JSONObject mainObject = new JSONObject(strData);
                        String error = "";
                        // A missing error key throws JSONException, which is caught here so that
                        // error stays empty and the reply counts as a success.
                        try {
                            error = mainObject.getString("error");
                        } catch (JSONException je) {
                        }

                        if (error.length() == 0) {
                            // A success reply must carry token and user_id; if user_id is missing
                            // after error and token are stored, the outer catch overwrites error
                            // with the parse-failure text.
                            String bridevel_access_token = mainObject.getString("token");
                            data.putString("error", error);
                            data.putString("token", bridevel_access_token);
                            data.putString("user_id", mainObject.getString("user_id"));
                            data.putString("data", strData);
                        } else {
                            // A server-side error takes its text from the message key; if that key
                            // is absent, the parse-failure text is used instead.
                            data.putString("error", mainObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        data.putString("error", "Error parsing JSON return");
                    }
                } else {
                    data.putString("error", postError);
                }

                msg.setData(data);
                handler.dispatchMessage(msg);

                // Returning false lets the wrapping Handler's own handleMessage run as well, which
                // does nothing for a plain Handler.
                return false;
            }
        }));
    }

    /**
     * Builds, shows and returns a full-screen dialog for writing to one recipient. Back hides the
     * keyboard and closes it. Send posts non-empty text, with the user token added to the URL,
     * behind a progress dialog. It then shows a toast on success, closes the dialog, and hands the
     * caller a Bundle whose error is empty on success.
     */
    public Dialog showSendMessage(final String recipientUserId,
                                  final String recipientUserName,
                                  final Activity activity,
                                  final Handler handler) {

        final Dialog dialog_messages = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        dialog_messages.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_messages.getWindow().setWindowAnimations(R.style.DialogAnimation);

        LinearLayout layout_messages = (LinearLayout) ViewGroup.inflate(activity, R.layout.layout_send_message, null);

        TextView tv = (TextView) layout_messages.findViewById(R.id.txt_additional_header_page_title);
        tv.setText(Html.fromHtml("Message <b>" + recipientUserName + "</b>"));

        dialog_messages.setContentView(layout_messages);

        // Index 0 is used as the width and index 1 as the height, so the window spans the screen
        // and is anchored to the top.
        int[] size = Utilities.GetScreenDimensions(activity);

        dialog_messages.getWindow().getAttributes().width = size[0];
        dialog_messages.getWindow().getAttributes().height = size[1];
        dialog_messages.getWindow().getAttributes().gravity = Gravity.TOP;

        dialog_messages.findViewById(R.id.btn_back_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden through the message field's window token before the
                // dialog goes away.
                EditText txtMessages = (EditText) dialog_messages.findViewById(R.id.txt_send_message);
                hideKeyBoard(txtMessages, activity);
                dialog_messages.dismiss();
            }
        });

        dialog_messages.findViewById(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditText txtMessages = (EditText) dialog_messages.findViewById(R.id.txt_send_message);
                final String message = txtMessages.getText().toString();

                hideKeyBoard(txtMessages, activity);

                // Empty text sends nothing, leaves the dialog open and never calls the caller's
                // Handler.
                if (message.length() > 0) {

                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("");
                    progressDialog.setMessage("Sending message");
                    progressDialog.setIndeterminate(true);
                    // The progress dialog can't be cancelled by the user, so it stays up until the
                    // reply callback dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                    params.add(new BasicNameValuePair("recipient_user_id", recipientUserId));
                    params.add(new BasicNameValuePair("content", message));

                    String url = Utilities.AddUserToken(BridevelActivity.hostUrl + "/api/v2/users/messages/send", activity);

                    final Message msg = new Message();
                    final Bundle data = new Bundle();

                    Utilities.postData(url, params, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            progressDialog.dismiss();

                            String postError = message.getData().getString("error");
                            String response = message.getData().getString("data");
                            Log.d(TAG, "Got send message response: " + response);
                            progressDialog.dismiss();
                            if (postError.length() == 0) {
                                // Show confirmation toast message
                                final CharSequence text = "Message sent to " + recipientUserName;
                                // The toast is posted through runOnUiThread so that it shows on
                                // the UI thread, whichever thread runs this callback.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                                        toast.show();
                                    }
                                });

                                data.putString("error", "");

                            } else {
                                data.putString("error", postError);
                            }

                            // The dialog closes whether or not sending worked, and only the
                            // caller's Handler learns of an error.
                            dialog_messages.dismiss();

                            msg.setData(data);
                            handler.dispatchMessage(msg);

                            return false;
                        }
                    }));

                }


            }
        });

        dialog_messages.show();
        return dialog_messages;
    }

    /**
     * Checks the email locally first: an invalid or null address shows an error dialog, sends no
     * request and never calls the caller's Handler. A valid address is posted to the reset
     * endpoint behind a non-cancellable progress dialog, and the outcome reaches the caller as a
     * Bundle whose error is empty on success.
     */
    public static void resetPassword(final String email, final Activity activity, final Handler handler) {

        List<NameValuePair> params = new ArrayList<NameValuePair>(1);

        if (isValidEmail(email)) {

            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Resetting your password...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            params.add(new BasicNameValuePair("email", email));

            String hostUrl = new BridevelActivity().hostUrl;
            String url = hostUrl + "/android/password/reset";

            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    String postError = msg.getData().getString("error");
                    final Message handlerMsg = new Message();
                    final Bundle data = new Bundle();

                    // Any transport error is passed to the caller as "Email address not found"
                    // rather than as the transport's own text.
                    if (postError.length() == 0) {
                        String response = msg.getData().getString("data");

                        try {

                            JSONObject mainObject = new JSONObject(response);
                            String success = "";

                            try {
                                // A missing success key leaves success empty, which is then
                                // treated as a failure.
                                success = mainObject.getString("success");
                            } catch (Exception e) {
                            }

                            // Only the string "true" counts, and getString turns a JSON boolean
                            // true into that string, so both forms pass.
                            if ("true".equals(success)) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final CharSequence text = "Successful! Instructions to reset your password has been sent to your email.";
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                                                toast.show();
                                            }
                                        });
                                    }
                                });

                                data.putString("error", "");

                            } else {
                                data.putString("error", "Email address not found");
                            }

                        } catch (JSONException e) {
                            data.putString("error", "Json parsing error");
                        }

                    } else {
                        data.putString("error", "Email address not found");
                    }

                    // The progress dialog is dismissed on every outcome of the request, before the
                    // caller is notified.
                    progressDialog.dismiss();

                    handlerMsg.setData(data);
                    handler.dispatchMessage(handlerMsg);

                    // Returning true marks the message as handled, so the wrapping Handler's own
                    // handleMessage is skipped.
                    return true;
                }
            }));

        } else {
            Utilities.ShowErrorMessage("Error", "Please enter a valid email", activity);
        }
    }

    /**
     * Null is rejected before matching, and matches() needs the whole input to fit the
     * EMAIL_ADDRESS pattern, so surrounding spaces make it fail.
     */
    private static final boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Hides the soft keyboard for the window that holds the given field; the flags argument 0 asks
     * for no special hide mode.
     */
    private void hideKeyBoard(EditText txtMessage, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtMessage.getWindowToken(), 0);
    }

}
