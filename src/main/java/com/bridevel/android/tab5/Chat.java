/*
 * A chat screen for a conversation with one other user, whose id and display name are read from
 * static fields on Utils. onCreate loads the history with getMsg, which posts the token and
 * user_id to the CHAT endpoint and turns the reply's "messages" array into ChatItem rows. sendMsg
 * posts the token, the typed text and recipient_id to SEND_CHAT, then appends the message the
 * server returns. Both tasks fill the same activity-level list that ChatAdapter reads. Each
 * ChatItem carries a direction that picks which half of a row shows it.
 */
package com.bridevel.android.tab5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ChatItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views, the shared message list and the adapter. content1 carries the typed text from
 * the send button into sendMsg.
 */
public class Chat extends ParentActivity {
    RelativeLayout back;
    TextView title;
    ListView lv;
    ArrayList<ChatItem> list = new ArrayList<ChatItem>();
    ChatAdapter adp;
    imgldr il;
    Typeface tf;
    EditText edChat;
    ImageView send;
    String content1;
    CustomImage myPic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        // Registered before any task starts, because the catch blocks in both tasks report through
        // AirbrakeNotifier.notify.
        AirbrakeNotifier.register(this,getResources().getString(R.string.airbrake));

        il=new imgldr(this);
        // Both branches hide relativeLayout40. Only API 21 and above also recolour the status and
        // navigation bars, because Window.setStatusBarColor and setNavigationBarColor first exist
        // at that level.
        if (Build.VERSION.SDK_INT >= 21) {
            RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativeLayout40);
            rl.setVisibility(View.GONE);

            Window window = getWindow();
            //adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //finally change the color
            window.setStatusBarColor(Color.parseColor("#99371F"));
            window.setNavigationBarColor(Color.parseColor("#000000"));
        } else {
            RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativeLayout40);
            rl.setVisibility(View.GONE);
        }
        // One regular-weight face, loaded once, is shared by the input box and the title. The
        // adapter loads its own faces.
        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        edChat = (EditText) findViewById(R.id.edChat);
        edChat.setTypeface(tf);
        edChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The second setSoftInputMode call replaces the first, so the window ends in
                // adjust-resize mode. Returning false lets the EditText still handle the touch and
                // take focus.
                Chat.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                Chat.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return false;
            }
        });
        edChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as the touch listener for clicks: the resize mode set last is the
                // one that stays.
                Chat.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                Chat.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        lv = (ListView) findViewById(R.id.listView1);
        myPic=(CustomImage)findViewById(R.id.pic);
        // The header picture shows the avatar URL stored in shared data under Utils.AVTAR_TAG.
        il.DisplayImage(Utils.getSharedData(Chat.this, Utils.AVTAR_TAG, ""), myPic);
        title = (TextView) findViewById(R.id.action_title);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title is the other user's name, read from the static Utils.another_user_name, which
        // must be set before this screen opens.
        title.setText(Utils.another_user_name);
        title.setTypeface(tf);

        // The list is emptied so getMsg builds its rows from nothing. Without this, any items
        // already in the field would show up again ahead of the history.
        list.clear();
        new getMsg().execute();

        send = (ImageView) findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied into content1 here, and sendMsg's doInBackground reads that
                // field to build its request.
                content1 = edChat.getText().toString();
                // Only an empty box is skipped. Whitespace-only text still counts as non-empty and
                // is sent.
                if (!content1.equalsIgnoreCase("")) {

                    new sendMsg().execute();
                }
            }
        });
    }

    // enable or disable translucent status bar
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR-ing the bit turns on only the translucent-status flag. AND-ing with its complement
        // clears only that bit, so the other window flags are kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Sends one message and appends the server's copy of it. The fields hold values parsed from
     * the reply for the row being added.
     */
    class sendMsg extends AsyncTask<Void, Void, Void> {
        String chatid, content, sent_at, sender_id, sender_name, sender_img;
        int direction;
        JSONObject jo;
        JSONArray jAry;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;
        String valid;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A HUD stays on screen until the reply arrives. The cancel listener is empty, so if
            // the HUD is cancelled the request is not stopped and its reply is still processed.
            mProgressHUD = ProgressHUD.show(Chat.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the form fields are built on the worker thread: token, content and
            // recipient_id. The network call happens later, in onPostExecute.
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Chat.this, "token", "")));
            pair.add(new BasicNameValuePair("content", content1));
            pair.add(new BasicNameValuePair("recipient_id", Utils.another_user_id));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // postData runs from the main thread. The Handler built here takes the main thread's
            // Looper, so handleMessage also runs there, and runOnUiThread then runs its Runnable
            // at once.
            Utilities.postData(Utils.URL + Utils.SEND_CHAT, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    // An empty "error" string means success and "data" holds the JSON body. Any
                    // other error text dismisses the HUD and shows the network-disconnect message.
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        Chat.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    // The reply is one message object with a nested sender (id,
                                    // username, avatar_url) plus its own id, content and sent_at.
                                    jo = new JSONObject(JsonString);


                                    JSONObject sender = jo.getJSONObject("sender");
                                    sender_id = sender.getString("id");
                                    sender_name = sender.getString("username");
                                    sender_img = sender.getString("avatar_url");


                                    chatid = jo.getString("id");
                                    content = jo.getString("content");
                                    sent_at = jo.getString("sent_at");

                                    // For example, if Utils.another_user_id is "42" and the sender
                                    // id is "42", direction is 0 and the adapter uses msg1/pic1.
                                    // Any other sender id gives 1, which uses msg2/pic2.
                                    if (sender_id.equals(Utils.another_user_id)) {
                                        direction = 0;
                                    } else {
                                        direction = 1;
                                    }

                                    list.add(new ChatItem(chatid, content, sent_at, sender_id, sender_name, sender_img, direction));
                                    // The input is cleared only after the reply parses. If parsing
                                    // fails, the typed text stays in the box.
                                    edChat.setText("");
                                    // If this message is the only row, a new adapter is created.
                                    // Otherwise the adapter that getMsg set up is only notified,
                                    // so adp must already be bound to this same list.
                                    if (list.size() == 1) {
                                        adp = new ChatAdapter(Chat.this, R.layout.raw_chat, list);
                                        lv.setAdapter(adp);
                                    } else {
                                        adp.notifyDataSetChanged();
                                    }

                                    // Scrolls to the newest row, which is the last one.
                                    lv.setSelection(lv.getCount() - 1);


                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });

                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", Chat.this.getString(R.string.network_disconnect), Chat.this);
                    }
                    return false;
                }
            }));

            super.onPostExecute(result);
        }


    }

    /**
     * Loads the whole conversation once and binds a new adapter to the filled list.
     */
    class getMsg extends AsyncTask<Void, Void, Void> {
        String chatid, content, sent_at, sender_id, sender_name, sender_img;
        int direction;
        JSONObject jo;
        JSONArray jAry;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;
        String valid;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Chat.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Chat.this, "token", "")));
            // The history request names the other user as user_id, while sendMsg uses recipient_id
            // for the same value.
            pair.add(new BasicNameValuePair("user_id", Utils.another_user_id));

            Log.e("user_id", Utils.another_user_id);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utilities.postData(Utils.URL + Utils.CHAT, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        Chat.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // The body is expected to be an object whose "messages" array
                                    // lists messages in the same shape sendMsg parses.
                                    jAry = jo.getJSONArray("messages");
                                } catch (Exception e) {
                                    // If parsing fails, the error is reported and jAry stays
                                    // unset. The loop below then throws, the second catch reports
                                    // that too, and the list view is left as it was.
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    // Messages are added in array order, so the server's order
                                    // becomes the display order, top to bottom.
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jo = jAry.getJSONObject(i);

                                        JSONObject sender = jo.getJSONObject("sender");
                                        sender_id = sender.getString("id");
                                        sender_name = sender.getString("username");
                                        sender_img = sender.getString("avatar_url");

                                        chatid = jo.getString("id");
                                        content = jo.getString("content");
                                        sent_at = jo.getString("sent_at");
                                        if (sender_id.equals(Utils.another_user_id)) {
                                            direction = 0;
                                        } else {
                                            direction = 1;
                                        }

                                        list.add(new ChatItem(chatid, content, sent_at, sender_id, sender_name, sender_img, direction));
                                    }

                                    // A new adapter is bound even when the array is empty, giving
                                    // a list with zero rows.
                                    adp = new ChatAdapter(Chat.this, R.layout.raw_chat, list);
                                    lv.setAdapter(adp);
                                    lv.setSelection(lv.getCount() - 1);


                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });


                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", Chat.this.getString(R.string.network_disconnect), Chat.this);
                    }
                    return false;
                }
            }));


            super.onPostExecute(result);
        }


    }

    /**
     * Adapts the shared ChatItem list into rows. It has its own image loader and three faces from
     * assets, of which only the regular one is applied to rows.
     */
    public class ChatAdapter extends BaseAdapter {
        ArrayList<ChatItem> data;
        Context context;
        int resource;
        LayoutInflater inflater;
        Typeface tf;
        Typeface light;
        Typeface regu;

        imgldr il;

        public ChatAdapter(Activity c, int listCb, ArrayList<ChatItem> list) {
            context = c;
            resource = listCb;
            data = list;
            il=new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Bold.otf");
            light = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
            regu = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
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
            // Every row reports id 0, so rows have no usable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // rows are never recycled; each call inflates a fresh row
            View v = null;

            if (v == null) {
                // The inflater comes from the enclosing activity's getSystemService, not from the
                // context field.
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(resource, parent, false);
                Viewholder vh=new Viewholder();
                vh.itemholder=data.get(position);
                vh.msg1 = (TextView) v.findViewById(R.id.msg1);
                vh.msg2 = (TextView) v.findViewById(R.id.msg2);

                vh.pic1=(CustomImage)v.findViewById(R.id.dp1);
                vh.pic2=(CustomImage)v.findViewById(R.id.dp2);

                vh.msg1.setTypeface(regu);
                vh.msg2.setTypeface(regu);

                // With getI() equal to 1, the text and avatar go into msg2/pic2 and the msg1/pic1
                // pair is hidden. Any other value does the reverse. Because each row is freshly
                // inflated, the hidden pair never needs to be shown again.
                if (vh.itemholder.getI()==1) {
                    vh.msg2.setText(vh.itemholder.getContent());
                    il.DisplayImage(vh.itemholder.getSender_img(), vh.pic2);
                    vh.msg1.setVisibility(View.GONE);
                    vh.pic1.setVisibility(View.GONE);
                }else{
                    vh.msg1.setText(vh.itemholder.getContent());
                    il.DisplayImage(vh.itemholder.getSender_img(), vh.pic1);
                    vh.msg2.setVisibility(View.GONE);
                    vh.pic2.setVisibility(View.GONE);
                }


            }
            return v;
        }

        /**
         * Groups one row's views and its item for a single getView call. It is not stored on the
         * row as a tag.
         */
        class Viewholder{
            TextView msg1, msg2;
            RelativeLayout raw;
            CustomImage pic1,pic2;
            ChatItem itemholder;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has begun finishing the activity, so the pull-in-left
        // and push-out-right animations replace the default exit transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
