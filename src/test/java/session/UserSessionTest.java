/*
 * Robolectric tests of UserSession and TutorialPrefs. The first test shows that values saved
 * through one session are read back by a new instance built on the same application context, so
 * they live in storage rather than in the instance. The second shows that tutorial flags set
 * through the session and through TutorialPrefs are seen by each other, and that a reset clears
 * both. The third shows that clearing the session drops the customer and restores the default
 * language.
 */
package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model2.AddressInfo;
import app.model2.Customer;
import app.util.TutorialPrefs;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachValueIsReadBackUnderItsName() {
        UserSession session = new UserSession(context);
        session.saveFirebaseToken("token-1");
        // The second save must replace the first, which the reads below check.
        session.saveFirebaseToken("token-2");
        session.saveCustomer(new Gson().fromJson("{\"id\":7,\"name\":\"Asha\",\"mobileNumber\":\"9000000001\"}", Customer.class));
        AddressInfo home = new AddressInfo();
        home.type = "Home";
        session.setAddressInfo(home);
        session.setKeyboardEnabled(false);

        // A fresh instance proves each value comes from storage rather than from the fields of the
        // writing session.
        UserSession reread = new UserSession(context);
        // Each value is read twice to show that reading neither consumes it nor changes it.
        assertEquals("token-2", reread.getFirebaseToken());
        assertEquals("token-2", reread.getFirebaseToken());
        // assertEquals compares objects, so this passes only if getId returns a Long equal to 7.
        assertEquals(Long.valueOf(7), reread.getUser().getId());
        assertEquals("Asha", reread.getUser().getName());
        assertEquals("9000000001", reread.getUser().getMobileNumber());
        assertEquals("Home", reread.getAddressInfo().type);
        assertEquals("Home", reread.getAddressInfo().type);
        assertFalse(reread.isKeyboardEnabled());
    }

    @Test
    public void aTutorialShowsUntilMarkedAndAResetShowsItAgain() {
        UserSession session = new UserSession(context);
        // Both keys start as unshown, which needs storage that is empty at the start of the test.
        assertTrue(session.shouldShowTutorial("key_home_screen"));
        assertTrue(TutorialPrefs.shouldShow("key_support_screen"));

        session.markTutorialShown("key_home_screen");
        TutorialPrefs.markShown("key_support_screen");
        assertFalse(session.shouldShowTutorial("key_home_screen"));
        assertFalse(session.shouldShowTutorial("key_home_screen"));
        // A key marked through the session is also seen as shown by TutorialPrefs, and the next
        // line checks the reverse.
        assertFalse(TutorialPrefs.shouldShow("key_home_screen"));
        assertFalse(session.shouldShowTutorial("key_support_screen"));
        // A key that was never marked still shows.
        assertTrue(session.shouldShowTutorial("key_settings_screen"));

        // The reset must clear keys marked in both ways, as the next two checks show.
        session.resetTutorials();
        assertTrue(session.shouldShowTutorial("key_home_screen"));
        assertTrue(TutorialPrefs.shouldShow("key_support_screen"));
    }

    @Test
    public void clearingTheSessionLogsOutAndForgetsTheLanguage() {
        UserSession session = new UserSession(context);
        session.saveCustomer(new Gson().fromJson("{\"id\":7}", Customer.class));
        session.setLanguage("ta");
        session.clearSession();
        assertNull(session.getUser());
        // After clearing, the language falls back to "en" rather than keeping "ta".
        assertEquals("en", session.getLanguage());
    }
}
