/*
 * Static shortcuts to the session's tutorial flags and logged-in buyer that work without a screen
 * at hand.
 */
package app.util;

import com.solmevio.saraku.buyer.SarakuApplication;

import app.model2.Customer;
import session.UserSession;

/**
 * The screens' "tutorial already shown" flags, kept in the session (the same flags as
 * UserSession.shouldShowTutorial / markTutorialShown). A tutorial shows until it is marked shown;
 * SettingsActivity's reset shows them all again.
 */
public class TutorialPrefs {

    /**
     * Builds a new UserSession over the application, not a screen, on every call; nothing is held
     * between calls.
     */
    private static UserSession session() {
        return new UserSession(SarakuApplication.getInstance());
    }

    /** True while the tutorial of the screen with this key has not been shown. */
    public static boolean shouldShow(String key) {
        return session().shouldShowTutorial(key);
    }

    public static void markShown(String key) {
        session().markTutorialShown(key);
    }

    /** The logged-in buyer. */
    public static Customer getUser() {
        return session().getUser();
    }
}
