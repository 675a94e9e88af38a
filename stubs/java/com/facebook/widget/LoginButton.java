// Stand-in for the Facebook Android SDK's widget.LoginButton (3.x API). A click logs in at the
// stand-in service (opens the active session), or logs out when the session is already open.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    Session.openActiveSession(null, true, null);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
    }
}
