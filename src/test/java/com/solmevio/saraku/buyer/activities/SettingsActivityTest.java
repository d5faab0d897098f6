package com.solmevio.saraku.buyer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;

import com.android.volley.VolleyError;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import api.ApiCallback;
import api.ApiRequest;
import app.model.BusinessResponse;
import backend.BackendServer;
import session.UserSession;

/** Settings: language, log out and delete account, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private UserSession session;

    @Before
    public void signIn() {
        session = TestSupport.signIn();
        session.markTutorialShown("key_settings_screen");
    }

    /** Where the screen went after its last action (the restarted launcher). */
    private static Intent next(android.app.Activity activity) {
        Intent[] opened = new Intent[1];
        TestSupport.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return opened[0];
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void switchingToTamilRestartsTheAppInTamil() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", settings.getTitle().toString());
        settings.findViewById(R.id.cardv_language).performClick();
        settings.findViewById(R.id.radbtn_tamil).performClick();
        View restart = settings.findViewById(R.id.btn_restart);
        assertEquals(View.VISIBLE, restart.getVisibility());
        restart.performClick();

        Intent splash = next(settings);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("required_restart", false));
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());

        assertEquals("ta", session.getLanguage());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("அமைப்புகள்", again.getTitle().toString());
        assertEquals("வெளியேறு", ((TextView) again.findViewById(R.id.btn_logout)).getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAndRestartsAtTheIntro() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.cardv_accounts_settings).performClick();
        settings.findViewById(R.id.btn_logout).performClick();
        confirm();

        Intent splash = next(settings);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertNull(session.getUser());
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(IntroScreen.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServer() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_delete_account).performClick();
        confirm();

        assertEquals(SplashActivity.class.getName(), next(settings).getComponent().getClassName());
        assertNull(session.getUser());
        // the server no longer knows the buyer: signing in again is a new buyer
        BusinessResponse[] info = new BusinessResponse[1];
        new ApiRequest(settings.getApplicationContext(), "https://gateway.example/buyer/getInfo", new JSONObject(Map.of(
                "mobileNumber", BackendServer.BUYER_MOBILE, "origin", BackendServer.ORIGIN)), new ApiCallback() {
            @Override public void onSuccess(Object o) { info[0] = (BusinessResponse) o; }
            @Override public void onError(VolleyError e) { throw new AssertionError(e); }
            @Override public void onFinish() { }
        }).setResponseClass(BusinessResponse.class).hideDialog().executeForm();
        TestSupport.await(() -> info[0] != null);
        assertEquals(404, info[0].status);
    }
}
