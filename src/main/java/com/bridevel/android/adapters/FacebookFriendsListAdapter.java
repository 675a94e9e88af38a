/*
 * Lists Facebook friends, each with a name, a profile photo or default icon, and a follow button
 * labelled from the item's followed flag. A tap sends the stored token and the friend's id to the
 * follow endpoint through the application's request queue. A shared progress dialog stays up until
 * the reply or error arrives. A reply with no error marks the item followed and refreshes the
 * list; an error reply or a network failure shows a general message. With no stored token the
 * login screen is opened instead.
 */
package com.bridevel.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.Login1;
import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.bean.FacebookFriendItem;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FacebookFriendsListAdapter extends ArrayAdapter<FacebookFriendItem> {

    private LayoutInflater mInflater;
    private Context context;
    private imgldr imageLoader;
    private String followFriendUrl;
    private MyApplication myApplication;
    private ProgressHUD mProgressHUD;
    private String userToken;

    public FacebookFriendsListAdapter(Context context, int resourceId, List<FacebookFriendItem> items) {

        super(context, resourceId, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        imageLoader = new imgldr(context);
        followFriendUrl = Utils.URL+Utils.FOLLOW;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        myApplication = (MyApplication) ((Activity)context).getApplication();
        // Created once and reused for every follow request from this adapter.
        mProgressHUD = ProgressHUD.getProgressDialogOnly(context);
    }

    class ViewHolder {

        /**
         * Refreshed on every bind, so the click listener reads the row's current item at click
         * time even after the view is recycled for another position.
         */
        FacebookFriendItem itemHolder;
        TextView txtName;
        TextView txtEmail;
        ImageView imgUser;
        Button btnFollow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so views are looked up only when
        // a new row is inflated.
        if (convertView == null) {

            holder = new ViewHolder();
            vi = mInflater.inflate(R.layout.raw_email, parent, false);
            holder.txtName = (TextView) vi.findViewById(R.id.raw_email_name);
            holder.txtEmail = (TextView) vi.findViewById(R.id.raw_email_email);
            holder.imgUser = (ImageView) vi.findViewById(R.id.imgUserContact);
            holder.btnFollow = (Button) vi.findViewById(R.id.btnInvite);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.itemHolder = getItem(position);
        holder.txtName.setText(holder.itemHolder.getName());
        // Label comes from the item's followed flag, which a successful follow request sets to
        // true.
        holder.btnFollow.setText(holder.itemHolder.isFollowed()?context.getString(R.string.followed):context.getResources().getString(R.string.follow));

        //load profile photo
        String profileUrl = holder.itemHolder.getImageUrl();
        // A null or empty URL falls back to the default icon, which also replaces a photo left
        // over from the row's previous item.
        if(profileUrl!=null && !profileUrl.isEmpty()){

            imageLoader.DisplayImage(profileUrl, holder.imgUser);
        } else{

            holder.imgUser.setImageResource(R.drawable.ic_user_contact);
        }

        // A fresh listener is set on each bind and replaces the one from the row's earlier use.
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onFollowBtnClicked(holder.itemHolder);
            }
        });
        return vi;
    }

    private void onFollowBtnClicked(final FacebookFriendItem friendItem){

        HashMap<String ,String> requestParams = new HashMap<>();
        // Read on each click with an empty default, so a token stored after the list was built is
        // picked up.
        userToken = Utils.getSharedData(context, "token", "");

                if(userToken!=null && !userToken.isEmpty()) {

                    requestParams.put("token", userToken);
                    requestParams.put("facebook_id", friendItem.getId());

                    mProgressHUD.show();
                    Log.e("FacebookFollow", followFriendUrl);
                    // Volley sends this as a POST because a JSON body is given; the body holds the
                    // token and the friend's facebook_id.
                    JsonObjectRequest volleyRequest = new JsonObjectRequest(followFriendUrl, new JSONObject(requestParams), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mProgressHUD.hide();
                            Log.e("FacebookFollow", "follow response:" + response);
                            // optString yields an empty string when the error key is missing, so a
                            // reply with no error field, or an empty one, counts as success.
                            if (response.optString("error").isEmpty() &&response != null) {

                                friendItem.setFollowed(true);
                                // Redraws the rows so getView relabels this friend's button as
                                // followed.
                                notifyDataSetChanged();
                            } else {
                                Utilities.ShowErrorMessage("Error", context.getString(R.string.general_error_message), context);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("FacebookFollow",""+error);
                            // On a network failure the dialog is hidden and a general error message
                            // is shown. The item stays unfollowed.
                            mProgressHUD.hide();
                            Utilities.ShowErrorMessage("Error", context.getString(R.string.general_error_message), context);
                        }
                    });
                    myApplication.addToRequestQueue(volleyRequest);
                }else{

                    // Without a token no request is made and no dialog is shown; the login screen
                    // is opened instead.
                    Intent i = new Intent(context, Login1.class);
                    i.putExtra("GO_BACK", true);
                    context.startActivity(i);
                }
    }
}
