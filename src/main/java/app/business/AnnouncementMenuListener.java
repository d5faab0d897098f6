/*
 * Handles the overflow menu of one announcement row. "Report content" opens a ReportMessageDialog,
 * whose ReportContentCallback drops the announcement once reported. "Spam" asks for confirmation
 * before posting a spam report through ApiRequest. The listener keeps the row handler, the
 * announcement, its list, the nested adapter and both positions, so the callbacks it creates can
 * later reach the same list and adapters. The spam path runs showSpamDialog, then
 * SpamConfirmListener on the positive button, then reportSpam, and finally SpamReportCallback with
 * the response.
 */
package app.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupMenu;

import adapter.DelegatingAdapter;

import api.ApiRequest;
import api.ApiResponse;

import app.dialog.ReportMessageDialog;
import app.model.Announcement;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class AnnouncementMenuListener implements PopupMenu.OnMenuItemClickListener {
    final AnnouncementRowHandler rowHandler;
    final Announcement announcement;
    /**
     * The list the nested adapter shows; ReportContentCallback removes the announcement from it
     * directly.
     */
    final ArrayList announcements;
    final DelegatingAdapter adapter;
    /**
     * Index of the business row in the fragment's list; SpamReportCallback uses it to find the
     * announcement list and to refresh that outer row.
     */
    final int businessPosition;
    final int announcementPosition;
    AnnouncementMenuListener(AnnouncementRowHandler rowHandler, Announcement announcement, ArrayList announcements, DelegatingAdapter adapter, int
        businessPosition, int announcementPosition) {
        this.rowHandler = rowHandler;
        this.announcement = announcement;
        this.announcements = announcements;
        this.adapter = adapter;
        this.businessPosition = businessPosition;
        this.announcementPosition = announcementPosition;
    }
    /**
     * Builds the form body with the announcement id and spammed=true. A JSONException from put is
     * only logged, and the request is still sent with whatever fields were added.
     */
    final void reportSpam(final Announcement announcement) {
        JSONObject params = new JSONObject();
        try {
            params.put("announcement_id", announcement.getAnnouncementId());
            params.put("spammed", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest(
            rowHandler.fragment.getActivity(),
            "https://api.shop.example/announcement/reportSpam",
            params,
            new SpamReportCallback(this, announcement)).setResponseClass(ApiResponse.class)
            .executeForm();
    }
    private void bindSpamConfirm(Announcement announcement, AlertDialog dialog, DialogInterface
        shownDialog) {
        // The dialog buttons exist only once the dialog is shown, which is why this runs from the
        // OnShowListener. A listener set on the button itself does not close the dialog, so
        // SpamConfirmListener dismisses it.
        AlertDialog alertDialog = (AlertDialog) shownDialog;
        Button button = alertDialog.getButton(
            AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(
            new SpamConfirmListener(this, announcement, dialog));
    }
    private void showSpamDialog() {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(rowHandler.fragment.getActivity());
        builder.setTitle(
            rowHandler.fragment.getString(R.string.do_you_want_to_spam_this_announcement));
        // Null listeners here: the real positive action is attached in bindSpamConfirm, and the
        // negative button just closes the dialog.
        builder.setPositiveButton(R.string.yes, null);
        builder.setNegativeButton(R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> bindSpamConfirm(announcement, dialog,
            dialogInterface));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_report_content:
                new ReportMessageDialog(
                    (BaseActivity) rowHandler.fragment.getActivity(),
                    announcement.getAnnouncementId(),
                    new ReportContentCallback(this))
                    .show();
                return true;
            case R.id.menu_spam:
                showSpamDialog();
                return true;
            // Returning false leaves any other menu item to other handlers.
            default:
                return false;
        }
    }
}
