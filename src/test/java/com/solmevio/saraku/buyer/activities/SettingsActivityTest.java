/*
 * Robolectric tests of the settings screen for a buyer signed in by the @Before method. They cover
 * changing the language with a restart, log out, account deletion, the keyboard and item image
 * preferences, the expanding sections, the website footer and the tutorials. Actions that restart
 * the app are followed through the splash intent they start, with the main looper advanced past
 * the splash delay to see where it goes next. Preferences are checked both in the UserSession and
 * on a newly opened screen, which reads them back.
 */
package com.solmevio.saraku.buyer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;


import java.time.Duration;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import backend.BackendServer;
import app.util.AppUtils;
import session.UserSession;

/** Settings: language, preferences, sections, website, tutorials, log out and delete account, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The session signed in before each test. Tests read and change the stored preferences through
     * it.
     */
    private UserSession session;

    @Before
    public void signIn() {
        session = TestSupport.signIn();
        // The settings tutorial is marked as shown, so the showcase does not cover the screen. The
        // tutorial tests reset it themselves.
        session.markTutorialShown("key_settings_screen");
    }

    /** Where the screen went after its last action (the restarted launcher). */
    private static Intent next(android.app.Activity activity) {
        // A one-element array holds the intent, because the lambda can only capture effectively
        // final locals. The wait ends at the first recorded start.
        Intent[] opened = new Intent[1];
        TestSupport.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return opened[0];
    }

    /**
     * Clicks the positive button of the most recent dialog. The cast assumes that dialog is an
     * androidx AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void switchingToTamilRestartsTheAppInTamil() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", settings.getTitle().toString());
        settings.findViewById(R.id.cardv_language).performClick();
        // Choosing Tamil makes the restart button visible. The restart is what applies the choice.
        settings.findViewById(R.id.radbtn_tamil).performClick();
        View restart = settings.findViewById(R.id.btn_restart);
        assertEquals(View.VISIBLE, restart.getVisibility());
        restart.performClick();

        Intent splash = next(settings);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is started with required_restart set to true, which marks it as a restart
        // rather than a normal launch.
        assertTrue(splash.getBooleanExtra("required_restart", false));
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Two seconds of main looper time are enough for the splash to move on. With a buyer
        // signed in, it goes to the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());

        assertEquals("ta", session.getLanguage());
        // A screen built after the restart uses the stored "ta" language, so its title and log out
        // label come out in Tamil.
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
        // The session user is cleared by logging out, so the splash then goes to the intro screen
        // instead of the dashboard.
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
        assertEquals(404, TestSupport.buyerInfo(BackendServer.BUYER_MOBILE).status);
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void theKeyboardPreferenceIsKeptAndTheVersionShown() {
        SettingsActivity settings = open();
        CheckBox keyboard = settings.findViewById(R.id.checkbox_keyboard);
        // The keyboard option starts checked. Unchecking it is saved in the session at once, and a
        // newly opened screen shows it unchecked.
        assertTrue(keyboard.isChecked());
        keyboard.performClick();
        assertFalse(session.isKeyboardEnabled());
        assertFalse(((CheckBox) open().findViewById(R.id.checkbox_keyboard)).isChecked());
        assertEquals("Version 1.3.7 (24)", ((TextView) settings.findViewById(R.id.tv_app_info)).getText().toString());
    }

    @Test
    public void theItemImagePreferenceIsKept() {
        CheckBox images = open().findViewById(R.id.checkbox_item_image);
        // The checkbox maps to the session's image option: unchecked is 0 and checked is 1. Each
        // toggle is saved and read back by a newly opened screen.
        assertFalse(images.isChecked()); // pictures are off (image option none) by default
        images.performClick();
        assertEquals(1, session.getImageOption());
        CheckBox again = open().findViewById(R.id.checkbox_item_image);
        assertTrue(again.isChecked());
        again.performClick();
        assertEquals(0, session.getImageOption());
        assertFalse(((CheckBox) open().findViewById(R.id.checkbox_item_image)).isChecked());
    }

    @Test
    public void sectionsOpenAndClose() {
        SettingsActivity settings = open();
        View section = settings.findViewById(R.id.ll_generalsettings_detailview), arrow = settings.findViewById(R.id.imgv_arrow_general_settings);
        // The first click expands the section and turns the arrow to 270 degrees. The second click
        // turns the arrow back to 90 degrees, but the section only becomes GONE after the main
        // looper has run for a second.
        settings.findViewById(R.id.cardv_general_settings).performClick();
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals(270f, arrow.getRotation(), 0);
        settings.findViewById(R.id.cardv_general_settings).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, section.getVisibility());
        assertEquals(90f, arrow.getRotation(), 0);
    }

    @Test
    public void theFooterOpensTheWebsite() {
        SettingsActivity settings = open();
        AppUtils.getInstance(settings);
        // The footer opens the website with a VIEW intent.
        settings.findViewById(R.id.ll_footer).performClick();
        Intent site = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.saraku.example", site.getDataString());
    }

    @Test
    public void resetTutorialsShowsThemAgain() {
        // The support tutorial is marked as shown here, so the reset has something to undo besides
        // the settings key.
        session.markTutorialShown("key_support_screen");
        SettingsActivity settings = open();
        settings.findViewById(R.id.cardv_tutorial).performClick();
        confirm();
        // After the confirmation is idled, both keys must show again, and the screen finishes with
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.shouldShowTutorial("key_support_screen") && session.shouldShowTutorial("key_settings_screen"));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    /** The showcase step over the screen, if one is showing. */
    private static MaterialShowcaseView showcase(Activity activity) {
        // A showcase step is added as the last child of the window's decor view. Any other last
        // child gives null.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof MaterialShowcaseView ? (MaterialShowcaseView) last : null;
    }

    @Test
    public void theTutorialShowsUntilDismissed() {
        session.resetTutorials();
        // Showing the step does not mark it as seen: a second opening shows it again, and the key
        // still asks for the tutorial.
        assertTrue(showcase(open()) != null);
        SettingsActivity settings = open();
        MaterialShowcaseView step = showcase(settings);
        assertTrue(step != null && session.shouldShowTutorial("key_settings_screen"));
        // its "Next" button
        ViewGroup buttons = (ViewGroup) ((ViewGroup) step.getChildAt(0)).getChildAt(1);
        assertEquals("Next", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        // Clicking Next marks the settings tutorial as shown, so the next opening has no showcase.
        assertFalse(session.shouldShowTutorial("key_settings_screen"));
        assertNull(showcase(open()));
    }
}
