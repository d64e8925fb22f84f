// Stand-in for the Facebook Android SDK 3 LoginButton (a sign-in service that can't be reached
// here): a Button, inflatable from XML, whose click starts a login for the read permissions set
// on it. The login Intent is started for a result with request code 64206 (0xFACE) from the
// fragment given to setFragment, or else from the button's activity; the host answers it (see
// com.facebook.Session for how a test or run does).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private Fragment fragment;
    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        this.readPermissions = permissions;
    }

    /**
     * Every click opens a new login, even on a session that is already open; the SDK's button
     * offers to log out instead.
     */
    private void logIn() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        Session.OpenRequest request = fragment != null
                ? new Session.OpenRequest(fragment) : new Session.OpenRequest(findActivity());
        session.openForRead(request.setPermissions(readPermissions));
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("LoginButton: no activity to start the login from");
    }
}
