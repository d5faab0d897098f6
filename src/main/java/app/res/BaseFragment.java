/*
 * Gives fragments typed access to their host screen, plus shortcuts for toasts and for formatting
 * amounts. The toast helpers do nothing while the fragment is detached.
 */
package app.res;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solmevio.saraku.buyer.activities.BaseActivity;

/**
 * The base of the app's fragments: the screen that holds them (always a BaseActivity), messages,
 * and amounts in the buyer's currency.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getHostActivity() {
        // Null while the fragment is detached; a host that is not a BaseActivity makes the cast
        // throw.
        return (BaseActivity) getActivity();
    }

    /** Shown only while the fragment is attached to its screen. */
    public void showToast(String message) {
        if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    public void showError(String error) {
        if (getActivity() != null) Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    public String formatAmount(double amount) {
        // Works only while the fragment is attached, because the host activity does the
        // formatting.
        return getHostActivity().formatAmount(amount);
    }
}
