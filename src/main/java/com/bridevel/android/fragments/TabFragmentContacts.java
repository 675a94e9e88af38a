/*
 * Lists the device's address-book entries that carry an email address or phone number and lets the
 * user invite them one at a time or all at once. When READ_CONTACTS is already held,
 * onActivityCreated starts GetContactsTask, which fills the shared list on a background thread
 * through getContactDetails and then calls showContactsData to sort it and bind it to
 * ContactsListAdapter under an "invite all" header. Without the permission a permission panel is
 * shown until onRequestPermissionsResult triggers the same load. In full-screen mode inside
 * ContactsSearchViewActivity the list comes from that activity instead, and a live search box
 * narrows it through CustomFilter. Phone items are invited by SMS, while email items are sent to
 * the server as one Volley POST.
 */
package com.bridevel.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.activities.ContactsSearchViewActivity;
import com.bridevel.android.bean.ContactItem;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.libs.ActionSheet;
import com.bridevel.android.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFragmentContacts extends Fragment implements View.OnClickListener{

    ListView lv;
    /**
     * Count of email items added by the latest getContactDetails run; it is reset to zero at the
     * start of each run.
     */
    int emailContacts;
    /**
     * Shared contact list. It stays null until the permission path creates it or the full-screen
     * path takes the activity's list. The adapter keeps this same instance as its contactsList, so
     * filtering rewrites its contents.
     */
    ArrayList<ContactItem> list;
    ContactsListAdapter contactsListAdapter;
    View inviteAllHeaderView;
    private TextView txtTotalContacts;
    private TextView txtInviteAll, txtSearchView;
    Typeface Regular;
    View rootView;
    private Button btnRequestReadContacPermission;
    private View layoutDataView, layoutPermissionView;
    /**
     * Read once in onCreate and used by onActivityCreated to choose between reusing the search
     * activity's list and loading contacts itself.
     */
    private boolean isFullScreenView;
    private EditText querySearchView;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACTS = 1;
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS};
    /**
     * One progress indicator is shared by the contacts load and the invite request, and each path
     * dismisses it when it finishes.
     */
    private ProgressHUD mProgressHUD;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments falls back to the normal, non-full-screen mode.
        isFullScreenView = getArguments() != null ? getArguments().getBoolean("FULL_SCREEN") : false;
    }

    public TabFragmentContacts() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_email, container, false);

        initViews();

        return rootView;
    }

    private void initViews() {

        Regular= Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        lv = ((ListView) rootView.findViewById(R.id.emailList));
        btnRequestReadContacPermission = (Button) rootView.findViewById(R.id.btnRequestReadContact);
        btnRequestReadContacPermission.setTypeface(Regular);
        btnRequestReadContacPermission.setOnClickListener(this);
        layoutDataView = rootView.findViewById(R.id.layoutDataView);
        layoutPermissionView = rootView.findViewById(R.id.layoutPermissionView);
        mProgressHUD = ProgressHUD.getProgressDialogOnly(getActivity());

        // The header is inflated against lv only for its layout parameters and is not attached
        // here; showContactsData adds it to the list once.
        inviteAllHeaderView = getActivity().getLayoutInflater().inflate(R.layout.invite_friends_list_header, lv, false);
        txtInviteAll = (TextView) inviteAllHeaderView.findViewById(R.id.txtInviteAll);
        txtTotalContacts = (TextView) inviteAllHeaderView.findViewById(R.id.txtTotalContacts);
        // The handler relies on contactsListAdapter, which exists only after showContactsData has
        // run.
        txtInviteAll.setOnClickListener(onInviteAllClicked);

        txtSearchView = (TextView) rootView.findViewById(R.id.txtSearchContacts);
        querySearchView = (EditText) rootView.findViewById(R.id.querySearchContacts);

        // Opens the search activity with the current list as an extra. That list is still null if
        // contacts were never loaded.
        txtSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ContactsSearchViewActivity.class);
                i.putExtra("CONTACT_LIST", list);
                startActivity(i);
            }
        });
        querySearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs asynchronously and needs contactsListAdapter. The full-screen
                // path calls showContactsData before it makes this box visible.
                contactsListAdapter.getFilter().filter(s);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the full-screen case skips the permission check entirely, because it does
        // not query the address book.
        if (isFullScreenView && getActivity() instanceof ContactsSearchViewActivity) {
            showFullScreenViews();
        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            layoutPermissionView.setVisibility(View.VISIBLE);
            layoutDataView.setVisibility(View.GONE);
        } else {
            // A fresh empty list is what makes loadContacts start the background query rather than
            // just reveal the data view.
            list = new ArrayList<ContactItem>();
            loadContacts();
        }
    }

    private void showFullScreenViews() {
        // Reuses the activity's own list instance rather than querying contacts again.
        list = ((ContactsSearchViewActivity)getActivity()).getContactsList();
        showContactsData();
        // In full screen the tappable label that opens the search activity is replaced by the
        // editable search field.
        txtSearchView.setVisibility(View.GONE);
        querySearchView.setVisibility(View.VISIBLE);
    }

    /**
     * A null list does nothing. An empty list hides the permission panel and starts the query, and
     * a non-empty list only reveals the data view. Because of this, a second permission grant does
     * not add every contact to the list a second time.
     */
    private void loadContacts() {
        if (list != null) {
            if (list.size() == 0) {
                layoutPermissionView.setVisibility(View.GONE);
                new GetContactsTask().execute();
            } else layoutDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRequestReadContact) {
            requestContactsPermissions();
        }
    }

    private void requestContactsPermissions() {
        // Both branches make the same request, so the rationale check does not change what
        // happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        } else {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before the first element is read.
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // the list is only created when the permission was already granted on start
            if (list == null) {
                list = new ArrayList<ContactItem>();
            }
            loadContacts();
        }
    }

    private void showContactsData() {
        // Sorts the list in place by name, ignoring case, before it is bound.
        Collections.sort(list, new CustomComparator());
        // showContactsData can run more than once, and this guard keeps the list to a single
        // header.
        if (lv.getHeaderViewsCount() == 0) {
            lv.addHeaderView(inviteAllHeaderView);
        }
        // Each call builds a new adapter, whose originalDataList is a snapshot of the list as
        // sorted at this moment.
        contactsListAdapter = new ContactsListAdapter(getActivity(), R.layout.raw_email, list);
        lv.setAdapter(contactsListAdapter);
        // The header shows the item count, e.g. 42 items become "42 " followed by the friends
        // string.
        txtTotalContacts.setText(list.size() + " " + getResources().getString(R.string.friends));
        layoutDataView.setVisibility(View.VISIBLE);
        lv.setOnItemClickListener(onContactListItemClicked);
    }

    /**
     * Called from GetContactsTask.doInBackground. It walks every contact, then runs a separate
     * email query and phone query for each contact id and appends one item per matching row to
     * list. For example, a contact with two emails and one number yields three items. A row is
     * skipped when its value or name is null or empty, or when the name equals the value ignoring
     * case, as for an entry whose display name is just its own number.
     */
    public void getContactDetails(boolean fetchEmail, boolean fetchPhone) {
        emailContacts = 0;
        ContentResolver cr = getActivity().getContentResolver();
        // A null projection returns every column of the contacts table.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                Cursor cur1 = null;
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                if (fetchEmail) {
                    // The contact id is bound as a selection argument, so the query returns only
                    // that contact's email rows.
                    cur1 = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
                    while (cur1.moveToNext()) {
                        String name = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                        String email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        String photo = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI));
                        if (email != null && name != null && !email.isEmpty() && !name.isEmpty() && !name.equalsIgnoreCase(email)) {
                            list.add(new ContactItem(name, email, photo, CONTACT_TYPE.EMAIL, 0));
                            emailContacts++;
                        }
                    }
                    cur1.close();
                }

                if (fetchPhone) {
                    cur1 = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
                    while (cur1.moveToNext()) {
                        String name = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // The phone number is stored in the item's email field, and sendInvitation
                        // later reads it back from there as the number to text.
                        String phone = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                        String photo = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI));
                        if (phone != null && name != null && !phone.isEmpty() && !name.isEmpty() && !name.equalsIgnoreCase(phone)) {
                            list.add(new ContactItem(name, phone, photo, CONTACT_TYPE.PHONE, 0));
                        }
                    }
                    cur1.close();
                }
            }
        }
        cur.close();
    }

    /**
     * Counts the items in list whose delete flag equals 1 by a single pass over the list.
     */
    public int getNo() {
        int no = 0;
        for(int i=0; i < list.size(); i++) {
            if (list.get(i).getDelete() == 1) {
                no++;
            }
        }
        return no;
    }

    public enum CONTACT_TYPE {PHONE, EMAIL}

    /**
     * Orders items by name without regard to case, e.g. "anna" sorts before "Bob". Items built by
     * getContactDetails always have a non-empty name.
     */
    public class CustomComparator implements Comparator<ContactItem> {
        @Override
        public int compare(ContactItem objOne, ContactItem objTwo) {
            String stringName1 = objOne.getName();
            String stringName2 = objTwo.getName();

            return stringName1.compareToIgnoreCase(stringName2);
        }
    }

    /**
     * contactsList is the list being shown and is the same object handed in by the fragment.
     * originalDataList is a shallow copy taken at construction, which CustomFilter uses to rebuild
     * contactsList on every query.
     */
    public class ContactsListAdapter extends ArrayAdapter {
        Context context;
        int resource;
        ArrayList<ContactItem> originalDataList;
        LayoutInflater inflater;
        ArrayList<ContactItem> contactsList;
        Typeface typeface;
        imgldr imageLoader;
        ArrayList<ContactItem> mSuggestionsList;
        CustomFilter customFilter;

        public ContactsListAdapter(Context context, int resource, ArrayList<ContactItem> objects) {
            super(context, resource, objects);

            this.context = context;
            this.resource = resource;
            this.contactsList = objects;
            // The clone copies the list but not the ContactItem objects, so both lists share the
            // same items.
            this.originalDataList = (ArrayList<ContactItem>)objects.clone();
            mSuggestionsList = new ArrayList<>();
            imageLoader = new imgldr(context);
            typeface = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
        }

        @Override
        public int getCount() {
            // Counts come from contactsList, so after filtering the list view shows only the
            // matched items.
            return contactsList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            // One filter is created lazily and then reused for the whole life of the adapter.
            if (customFilter == null) {
                customFilter = new CustomFilter();
            }
            return customFilter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = null;
            Viewholder holder = null;
            if (row == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();
                holder.Name = (TextView)row.findViewById(R.id.raw_email_name);
                holder.Email = (TextView)row.findViewById(R.id.raw_email_email);
                holder.imgUserContact = (ImageView) row.findViewById(R.id.imgUserContact);
                holder.raw = (RelativeLayout)row.findViewById(R.id.raw_email);
                holder.btnInvite = (Button) row.findViewById(R.id.btnInvite);
                row.setTag(holder);
            }
            else {
                holder = (Viewholder)row.getTag();
            }
            // The holder keeps the bound item so the row's text, image and button all describe the
            // same position.
            holder.itemholder = (ContactItem) getItem(position);
            holder.Name.setText(holder.itemholder.getName());
            holder.Email.setText(holder.itemholder.getEmail());
            String image = holder.itemholder.getImage();
            // Uses the contact's thumbnail URI when one exists, and otherwise shows a default user
            // icon.
            if (image != null && !image.isEmpty()) {
                holder.imgUserContact.setImageURI(Uri.parse(image));
            } else {
                holder.imgUserContact.setImageResource(R.drawable.ic_user_contact);
            }

            // Each bind captures its position, and sendInvitation uses that index to read from the
            // fragment's list.
            holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInvitation(position);
                }
            });

            return row;
        }

        /**
         * Counts only email items in the currently displayed contactsList, so a filtered view
         * lowers the count used by "invite all".
         */
        public int getEmailsCount() {
            int emailsCount = 0;
            for (ContactItem contactItems : contactsList) {
                if (contactItems.getContactType() == CONTACT_TYPE.EMAIL) {
                    emailsCount++;
                }
            }
            return emailsCount;
        }

        class Viewholder {
            ImageView imgUserContact;
            TextView Name , Email;
            RelativeLayout raw;
            Button btnInvite;
            ContactItem itemholder;
        }

        class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or whitespace-only query is handled as empty and restores the full data
                // set.
                if(constraint != null && constraint.toString().trim().length()>0) {
                    Log.i("constraint","constratint: "+constraint.toString()+"#");
                    // performFiltering runs on the filter's worker thread. Each run gets a fresh
                    // mSuggestionsList so a list still being published is left untouched.
                    mSuggestionsList = new ArrayList<>();//new ArrayList for new data
                    // iterate over the original data and keep the items whose email or name
                    // starts with the text the user entered
                    boolean hasPassed = false;
                    for (ContactItem contactItem : originalDataList) {
                        // Both sides are trimmed and lower-cased before a prefix test on email or
                        // name. For example, the query "Jo" matches the name "John Smith" but not
                        // "Mary Jones".
                        if(contactItem.getEmail().trim().toLowerCase().startsWith(constraint.toString().trim().toLowerCase())
                                || contactItem.getName().trim().toLowerCase().startsWith(constraint.toString().trim().toLowerCase()))
                        {
                            mSuggestionsList.add(contactItem);
                            hasPassed = true;
                        }
                    }
                    // If nothing matched, the list is already empty, and it is cleared again
                    // before the zero count is published.
                    if (!hasPassed) {
                        mSuggestionsList.clear();
                    }
                    filterResults.values = mSuggestionsList;
                    filterResults.count = mSuggestionsList.size();
                }
                else {
                    // no need to filterResult our data, to remove any previous filterResults results if user deletes
                    // the characters he previously added
                    // so return the same originally copied data
                    filterResults.values = originalDataList.clone();
                    // The count is taken from a second clone, which has the same size as the clone
                    // stored in values.
                    filterResults.count = ((ArrayList) originalDataList.clone()).size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<ContactItem> filteredList = (ArrayList<ContactItem>) results.values;
                // Clearing contactsList also empties the fragment's list, since both names refer
                // to one object.
                contactsList.clear();
                if(results != null && results.count > 0) {
                    contactsList.addAll(filteredList);
                }
                else {
                    contactsList.clear();
                }
                // The header total follows the filtered count, so a query that matches nothing
                // shows 0.
                txtTotalContacts.setText(getCount() + " " + getResources().getString(R.string.friends));
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for confirmation before inviting everyone. The count shown and the items sent are both
     * limited to email items in the displayed list, and the confirm button calls
     * sendInvitation(-1).
     */
    private View.OnClickListener onInviteAllClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            if (contactsListAdapter.getEmailsCount() > 0) {
                // Only email items are sent, so the message counts those.
                builder.setMessage(String.format(getResources().getString(R.string.invite_all_friends_confirm_msg), contactsListAdapter.getEmailsCount()));
                // The string resource is used as a format template, and the email count is filled
                // into its placeholder.
                builder.setPositiveButton(R.string.txt_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                sendInvitation(-1);
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            } else {
                // With no email items to send, the dialog offers only a dismiss button.
                builder.setMessage("No email contacts to invite.");
                builder.setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            }
        }
    };

    /**
     * Button index 0 is the "Send invite to:" label and index 1 is the contact's email or number,
     * so only index 1 sends. The tag holds the list-view position, which counts the header, and
     * subtracting 1 turns it into an adapter index. For example, tapping the first contact gives
     * position 1 and then sendInvitation(0).
     */
    private ActionSheet.ActionSheetListener onActionItemClickedListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            if (index == 1) {
                // The tag is the Integer position stored by onContactListItemClicked.
                int pos = (Integer) actionSheet.getActionTag();
                sendInvitation(pos - 1);
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        }
    };

    private AdapterView.OnItemClickListener onContactListItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position 0 is the "invite all" header, so taps on it open no sheet.
            if(position > 0)
            {
                // The header occupies list position 0, so the adapter index is position minus one.
                ContactItem replaceContacts = (ContactItem) contactsListAdapter
                        .getItem(position - 1);
                ActionSheet
                        .createBuilder(
                                getActivity(),
                                getActivity()
                                        .getSupportFragmentManager())
                        .setCancelButtonTitle(
                                "Cancel")
                        .setOtherButtonTitles(
                                "Send invite to:",
                                replaceContacts
                                        .getEmail())
                        .setCancelableOnTouchOutside(
                                true).setTag(position)
                        .setListener(
                                onActionItemClickedListener)
                        .show();
            }
        }
    };

    /**
     * A non-negative position invites one item read from list. A phone item is sent by SMS and
     * returns without any network call, and an email item becomes a one-element JSON array. A
     * negative position collects every email item in the adapter's contactsList. The array is then
     * posted together with the stored token.
     */
    private void sendInvitation(int position) {
        JSONArray arrayData = new JSONArray();
        if (position >= 0) {
            ContactItem item = list.get(position);
            if (item.getContactType() == CONTACT_TYPE.PHONE) {
                inviteViaSms(getString(R.string.pre_typed_invite_msg), item.getEmail());
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", item.getName());
                jsonObject.put("method", "email");
                jsonObject.put("value", item.getEmail());
                arrayData.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            for (ContactItem item : contactsListAdapter.contactsList) {
                if (item.getContactType() == CONTACT_TYPE.EMAIL) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", item.getName());
                        jsonObject.put("method", "email");
                        jsonObject.put("value", item.getEmail());
                        arrayData.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        HashMap<String, String> postingParams = new HashMap<>();
        String token = Utils.getSharedData(getActivity(), "token", "");
        postingParams.put("token", token);
        // The invites array is serialised to a string and stored as a single string value inside
        // the JSON body.
        postingParams.put("invites", arrayData.toString());
        Log.e("contacts", arrayData.toString());
        // The progress indicator is shown before the request is queued, and both the success and
        // error callbacks dismiss it.
        mProgressHUD.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Utils.URL + Utils.U47, new JSONObject(postingParams), new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressHUD.dismiss();
                Log.e("send-invite-success", "" + response);
                // The fragment may have been detached by the time the response arrives, so no
                // dialog is built without an activity.
                if (response.optBoolean("success") && getActivity() != null) {
                    final Dialog d = new Dialog(getActivity());
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.sucess);
                    d.show();

                    // The success dialog closes itself after 2000 ms if the user has not already
                    // dismissed it.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (d.isShowing()) {
                                d.dismiss();
                            }

                        }
                    };
                    handler.postDelayed(runnable, 2000L);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressHUD.dismiss();
                Log.e("error sending invites", ""+error);
            }
        });

        ((MyApplication) getActivity().getApplication()).addToRequestQueue(jsonObjectRequest, "send-invites-request");
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the indicator
     * is shown, the list is filled off the main thread, and only then is it sorted and bound.
     */
    class GetContactsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both email and phone rows are collected into the same list.
            getContactDetails(true, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressHUD.dismiss();
            showContactsData();
        }
    }

    /**
     * Reads the default SMS app's package from the secure setting and checks that it is installed.
     * If it is, a text/plain ACTION_SEND aimed at that package is started, carrying the message
     * and the number in the "address" extra. If not, a toast is shown instead.
     */
    private void inviteViaSms(String msgBody, String mobileNo) {

        if (GeneralUtils.INSTANCE.isAppInstalled(getActivity(), Settings.Secure.getString(getActivity().getContentResolver(), "sms_default_application"))) {
            Uri smsUri = Uri.parse("tel:" + mobileNo);
            Intent smsIntent = new Intent(Intent.ACTION_SEND, smsUri);
            smsIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
            smsIntent.putExtra("address", mobileNo);
            smsIntent.setType("text/plain");
            smsIntent.setPackage(Settings.Secure.getString(getActivity().getContentResolver(), "sms_default_application"));
            startActivity(smsIntent);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.text) + " " + getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
        }
    }
}
