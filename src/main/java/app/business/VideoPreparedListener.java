package app.business;

import android.media.MediaPlayer;
import android.view.View;

import app.util.AppUtils;

/**
 * On prepare, hides the progress bar and starts a background thread that updates the remaining
 * play time.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final AnnouncementRowHandler rowHandler;
    final AnnouncementRowHandler.AnnouncementViewHolder viewHolder;
    volatile boolean playing = false;
    VideoPreparedListener(
        AnnouncementRowHandler rowHandler,
        AnnouncementRowHandler.AnnouncementViewHolder viewHolder) {
        this.rowHandler = rowHandler;
        this.viewHolder = viewHolder;
    }
    private static void updateTime(int
                                   duration, AnnouncementRowHandler.AnnouncementViewHolder
                                       holder) {
        // Remaining time is duration minus current position. For example, 60,000 − 15,000 gives
        // 45,000 ms.
        int time = (duration - holder.videoView
            .getCurrentPosition());
        holder.durationText.setText(AppUtils.formatMinutesSeconds(
            time));
    }
    /**
     * Runs at least once, then every 500 ms while the row shows the video (completion, an error
     * or a rebind hides it; a pause keeps it) and before the end. The text is updated through post
     * because this loop runs off the main thread.
     */
    private void runTimeLoop(AnnouncementRowHandler.AnnouncementViewHolder holder, int duration) {
        do {
            holder.durationText.post(() -> updateTime(duration, holder));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (holder.videoView.getVisibility() == View.VISIBLE && holder.videoView
            .getCurrentPosition() < duration);
        playing = false;
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A video prepared again (its row scrolled away and back) keeps the loop already running.
        boolean running = playing;
        playing = true;

        final int duration = viewHolder.videoView.getDuration();
        viewHolder.progressBar
            .setVisibility(View.GONE);
        if (!running)
            new Thread(() -> runTimeLoop(viewHolder, duration)).start();
    }
}
