/*
 * Shows the contacts tab fragment full screen inside a plain content frame. The fragment reads the
 * contact list, which the launching Intent carried, back through getContactsList.
 */
package com.bridevel.android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ContactItem;
import com.bridevel.android.fragments.TabFragmentContacts;

import java.util.ArrayList;

public class ContactsSearchViewActivity extends ParentActivity {

    private ArrayList<ContactItem> contactsList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_layout);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new TabFragmentContacts();
        Bundle args = new Bundle();
        // FULL_SCREEN is the only argument handed to the fragment; the contact data itself is
        // fetched later through getContactsList.
        args.putBoolean("FULL_SCREEN", true);
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.contentFrame, fragment);
        fragmentTransaction.commit();
    }

    public ArrayList<ContactItem> getContactsList() {
        // The extra is read again on each call and returns null when no CONTACT_LIST extra was
        // sent. The unchecked cast requires that extra to be an ArrayList of ContactItem.
        contactsList = (ArrayList<ContactItem>) getIntent().getSerializableExtra("CONTACT_LIST");
        return contactsList;
    }
}
