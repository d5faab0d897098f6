/*
 * After a successful report, removes the announcement from the nested list by object equality,
 * then refreshes both the nested adapter and the whole business list.
 */
package app.business;

import app.dialog.ReportMessageDialog;

class ReportContentCallback implements ReportMessageDialog.ReportListener {
    final AnnouncementMenuListener menuListener;
    ReportContentCallback(AnnouncementMenuListener listener) {
        this.menuListener = listener;
    }
    @Override
    public void onReported() {
        menuListener.announcements.remove(menuListener.announcement);
        menuListener.adapter.notifyDataSetChanged();
        menuListener.rowHandler.fragment.adapter.notifyDataSetChanged();
    }
}
