/*
 * Shows the splash layout for 1.5 seconds. It then opens the onboarding slides when the session
 * holds no buyer, or the dashboard otherwise, and closes itself so back does not return here.
 */
package com.solmevio.saraku.buyer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.solmevio.saraku.buyer.R;

import session.UserSession;

/**
 * The launcher. A new or logged-out buyer goes to the onboarding slides; a logged-in buyer goes to
 * the dashboard, which gets this intent's extras (notification routing, required_restart).
 */
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_DELAY_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(this::openNextScreen, SPLASH_DELAY_MS);
    }

    private void openNextScreen() {
        Intent intent;
        if (new UserSession(this).getUser() == null) {
            intent = new Intent(this, IntroScreen.class);
        } else {
            intent = new Intent(this, DashboardActivity.class);
            // Only the dashboard gets this intent's extras, so a push message opened while logged
            // out is not routed.
            if (getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending openNextScreen, so a splash closed during the delay does not start the
        // next screen anyway.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
