/*
 * Positive-button action of the spam confirmation dialog. It sends the spam report for the
 * announcement, logs the selection for analytics, then closes the dialog, which a button listener
 * set after show does not do by itself.
 */
package app.business;

import android.app.AlertDialog;
import android.view.View;

import app.model.Announcement;

import com.solmevio.saraku.buyer.SarakuApplication;

class SpamConfirmListener implements View.OnClickListener {
    final AnnouncementMenuListener menuListener;
    final Announcement announcement;
    final AlertDialog dialog;
    SpamConfirmListener(AnnouncementMenuListener listener, Announcement announcement, AlertDialog
        dialog) {
        this.menuListener = listener;
        this.announcement = announcement;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        menuListener.reportSpam(announcement);
        SarakuApplication.logItemSelected(
            "Announcement_Report_By_Spam",
            "Dashboard");
        dialog.dismiss();
    }
}
