/*
 * Entry screen of the registration tour. A user with an active session is sent straight to
 * MainActivity. Otherwise Leanplum is started, and its start response decides between the slides
 * tour and a GIF tour with sign-in and explore buttons. The content view is set only in
 * showGifTour, so the screen has no layout until that response arrives.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.appsflyer.AppsFlyerLib;
import com.leanplum.Leanplum;
import com.leanplum.annotations.Variable;
import com.leanplum.callbacks.StartCallback;
import com.telvibex.R;
import com.telvibex.java.session.UserSession;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RegisterGifActivity extends TelvibexFragmentActivity {

    @InjectView(R.id.btnSignIn)
    Button btnSignIn;

    @InjectView(R.id.btnExplore)
    Button btnExplore;

    private GifDrawable gif;

    /**
     * Leanplum variable with a default of "gif". Only the exact value "slides" leads to the slides
     * tour; any other value, or a failed start, shows the GIF tour.
     */
    @Variable(name = "Registration Tour")
    public static String tourType = "gif";

    public static Intent getCallingIntent(Context context) {
        Intent intent = new Intent(context, RegisterGifActivity.class);
        // NEW_TASK together with CLEAR_TASK makes this activity the only one in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsFlyerLib.sendTracking(getApplicationContext());

        if (!UserSession.getInstance().isSessionActive()) {
            Leanplum.start(this);
            // The handler runs once Leanplum answers the start request made on the previous line.
            Leanplum.addStartResponseHandler(new StartCallback() {
                @Override
                public void onResponse(boolean success) {
                    if (success) {
                        if (tourType.equals("slides")) {
                            // RegisterSlidesActivity's intent also clears the task, so this
                            // activity is replaced rather than kept underneath.
                            startActivity(RegisterSlidesActivity.getCallingIntent(RegisterGifActivity.this));
                            // Zero animations make the switch look instant.
                            overridePendingTransition(0, 0);
                        } else {
                            showGifTour();
                        }
                    } else {
                        showGifTour();
                    }
                }
            });

        } else {
            Intent intent = MainActivity.getCallingIntentNewTask(getApplicationContext());
            startActivity(intent);
            overridePendingTransition(0,0);
        }
    }

    private void showGifTour() {
        // The layout has to be set before ButterKnife.inject, otherwise the injector cannot find
        // either button and throws.
        setContentView(R.layout.activity_register_gif);

        ButterKnife.inject(this);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterGifActivity.this, NewGenesisActivity.class);
                startActivity(intent);
            }
        });

        btnExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterGifActivity.this, ExploreActivity.class);
                startActivity(intent);
            }
        });

        GifImageView gifLayout = (GifImageView) findViewById(R.id.gif);
        // Assumes the layout's gif view holds a GifDrawable; gif stays set for onResume to reset.
        gif = (GifDrawable) gifLayout.getDrawable();
        gif.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // gif stays null until showGifTour has run, e.g. while Leanplum has not answered.
        if (gif != null) {
            gif.reset();
        }
    }
}
