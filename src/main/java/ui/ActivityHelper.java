/*
 * Sets the activity window's soft input mode by OR-ing a state flag (keyboard hidden at start)
 * with an adjust flag (resize the window). Calling it replaces any soft input mode set earlier for
 * that window, including one from the manifest.
 */
package ui;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Common window setup for form screens: the keyboard starts hidden and the window resizes when it
 * opens, so input panels at the bottom stay in view.
 */
public class ActivityHelper {

    public static void init(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
