/*
 * Binds the announcements nested inside one business row. It inflates a text, image or video
 * layout per announcement format code, fills it, and wires the more-options menu and the shop-now
 * action that opens ItemListActivity for the business. Video rows are driven by the holder's
 * VideoView. A tap on the thumbnail or play button runs playPauseVideo; its first call loads the
 * file and attaches a completion callback that restores the thumbnail, plus a
 * VideoPreparedListener. A per-row Handler hides the seek and play overlay two seconds after
 * toggleOverlay shows it. The fragment supplies context, the selected address, the seek steps and
 * the business list.
 */
package app.business;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import app.mediapicker.MediaPickerActivity;
import app.model.Announcement;
import app.model.BusinessListResponse;
import app.model.TextStyle;
import app.model2.Business;
import app.util.AppUtils;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.ItemListActivity;
import com.solmevio.saraku.buyer.view.AutoResizeTextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

class AnnouncementRowHandler
        implements DelegatingAdapter.ViewDelegate {
    final BusinessListFragment fragment;
    /**
     * The same list the nested DelegatingAdapter was built with; positions passed to
     * bindViewHolder index into it.
     */
    final ArrayList announcements;
    /**
     * Index of the owning business in fragment.businesses; it is passed on to the menu listener
     * and the item screen.
     */
    final int businessPosition;
    final Business business;
    final BusinessListResponse.BusinessListData.BusinessSummary summary;
    /**
     * View types equal Announcement format codes, since buildNestedAdapter returns getFormatCode
     * as the view type. TYPE_IMAGE and TYPE_LARGE_IMAGE share one layout but load through
     * different image libraries.
     */
    final int TYPE_TEXT = 0;
    final int TYPE_IMAGE = 1;
    final int TYPE_VIDEO = 2;
    final int TYPE_LARGE_IMAGE = 3;

    AnnouncementRowHandler(BusinessListFragment fragment,
            ArrayList announcements,
            int businessPosition,
            Business business,
            BusinessListResponse.BusinessListData.BusinessSummary summary) {
        this.fragment = fragment;
        this.announcements = announcements;
        this.businessPosition = businessPosition;
        this.business = business;
        this.summary = summary;
    }

    private void showMoreMenu(ArrayList<Announcement> announcements,
            int position,
            AnnouncementViewHolder holder,
            DelegatingAdapter adapter,
            int businessPosition,
            View v) {
        // position is the adapter position captured when the row was bound.
        final Announcement announcement = announcements.get(position);
        PopupMenu popup = new PopupMenu(fragment.getActivity(),
                holder.moreOptionsButton);
        popup.getMenuInflater()
                .inflate(R.menu.menu_announcement_more, popup.getMenu());
        // The row position goes in as announcementPosition so SpamReportCallback can notify the
        // adapter of that exact removal.
        popup.setOnMenuItemClickListener(new AnnouncementMenuListener(this, announcement, announcements, adapter, businessPosition, position));
        popup.show();
    }

    private void openAnnouncementItems(final Announcement announcement,
            Business business,
            final BusinessListResponse.BusinessListData.BusinessSummary businessWithDistance, int position, View v) {
        // position here is the business index (bindViewHolder passes businessPosition), so the
        // distance extra comes from the owning business. All address extras read the address
        // selected in filterHost, which must be non-null.
        Intent intent = new Intent(fragment.getActivity(), ItemListActivity.class);
        intent.putExtra("business_id", announcement.getBusinessId());
        intent.putExtra("business", business);
        intent.putExtra("business_with_distance", businessWithDistance);
        intent.putExtra("latitude", fragment.filterHost.getSelectedAddress().latitude);
        intent.putExtra("longitude", fragment.filterHost.getSelectedAddress().longitude);
        intent.putExtra("address", fragment.filterHost.getSelectedAddress().address);
        intent.putExtra("type", fragment.filterHost.getSelectedAddress().type);
        intent.putExtra("announcement", announcement);
        intent.putExtra("distanceBetweenKM", fragment.businesses.get(position).getDistanceBetween());
        intent.putExtra("address_info", fragment.filterHost.getSelectedAddress());
        fragment.startActivity(intent);
    }

    /**
     * Handler callback for message 1: clears the overlay tint and hides the three control buttons.
     * Returning false lets Handler.handleMessage run too, which does nothing for a plain Handler.
     */
    private boolean hideOverlay(AnnouncementViewHolder holder, Message msg) {
        holder.optionsLayout.setBackgroundColor(fragment.getResources()
                .getColor(android.R.color.transparent));

        holder.playPauseButton.setVisibility(View.INVISIBLE);
        holder.forwardButton.setVisibility(View.INVISIBLE);
        holder.backwardButton.setVisibility(View.INVISIBLE);
        return false;
    }

    private void toggleOverlay(AnnouncementViewHolder holder, Handler hideHandler, View v) {
        // Before playback starts the VideoView is invisible, so a tap on the overlay acts as play.
        if (holder.videoView.getVisibility() == View.VISIBLE) {
            holder.optionsLayout.setBackgroundColor(fragment.getResources()
                    .getColor(R.color.media_player_overlay));

            holder.playPauseButton.setVisibility(View.VISIBLE);
            holder.forwardButton.setVisibility(View.VISIBLE);
            holder.backwardButton.setVisibility(View.VISIBLE);
            // A pending hide means the controls are already showing, so a second tap hides them at
            // once instead of restarting the timer. Otherwise the controls hide after 2000 ms.
            if (hideHandler.hasMessages(1)) {
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessage(1);
            } else {
                hideHandler.sendEmptyMessageDelayed(1,
                        2_000);
            }
        } else {
            holder.playPauseButton.performClick();
        }
    }

    private void seekForward(AnnouncementViewHolder holder, View v) {
        if (holder.videoView != null) {
            int milli = holder.videoView.getCurrentPosition();
            // Clamps to the end. At 55,000 ms in a 60,000 ms clip with a 10,000 ms step, the
            // target of 65,000 exceeds the duration, so it seeks to 60,000.
            if (milli + fragment.forwardSeekMs <= holder.videoView.getDuration()) {
                holder.videoView
                        .seekTo(milli + fragment.forwardSeekMs);
            } else {
                holder.videoView
                        .seekTo(holder.videoView.getDuration());
            }
        }
    }

    private void seekBackward(AnnouncementViewHolder holder, View v) {
        if (holder.videoView != null) {
            int milli = holder.videoView.getCurrentPosition();
            // Clamps to the start. At 4,000 ms with a 10,000 ms step the target would be -6,000,
            // so it seeks to 0.
            if (milli - fragment.backwardSeekMs >= 0) {
                holder.videoView
                        .seekTo(milli - fragment.backwardSeekMs);
            } else {
                holder.videoView.seekTo(0);
            }
        }
    }

    /**
     * Restores the thumbnail and play button, and hides the progress bar of a video that failed
     * before it was prepared. The duration text is put back from its tag when a tag is set.
     */
    private static void onVideoCompleted(AnnouncementViewHolder holder, MediaPlayer mediaPlayer) {
        holder.progressBar.setVisibility(View.GONE);
        // Runs both when playback finishes and, through onVideoError, on a playback error. Hiding
        // the VideoView here also ends the time loop in VideoPreparedListener, which runs only
        // while the view is visible.
        holder.videoView.setVisibility(View.INVISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.backwardButton.setVisibility(View.INVISIBLE);
        holder.forwardButton.setVisibility(View.INVISIBLE);
        // Without a tag, the duration text keeps whatever was last written to it.
        if (holder.durationText.getTag() != null)
            holder.durationText
                    .setText(holder.durationText.getTag() + "");
        holder.playPauseButton
                .setImageResource(R.drawable.ic_play_button);
        holder.playPauseButton.setVisibility(View.VISIBLE);
        holder.optionsLayout.setBackgroundResource(0);
    }

    /**
     * Routes a playback error to the same reset as completion.
     */
    private static boolean onVideoError(android.media.MediaPlayer.OnCompletionListener callback, MediaPlayer mediaPlayer, final int what, final int extra) {
        callback.onCompletion(mediaPlayer);
        return false;
    }

    private void playPauseVideo(AnnouncementViewHolder holder, Handler hideHandler, Announcement announcement, View v) {
        // A visible VideoView means playback was started earlier, so this only toggles pause and
        // resume.
        if (holder.videoView.getVisibility() == View.VISIBLE) {
            if (holder.videoView.isPlaying()) {
                holder.videoView.pause();
                holder.playPauseButton
                        .setImageResource(R.drawable.ic_play_button);
                // Pausing cancels the pending auto-hide, so the controls stay on screen while
                // paused.
                hideHandler.removeMessages(1);
            } else {
                holder.videoView.start();
                holder.playPauseButton
                        .setImageResource(R.drawable.ic_pause_button);
            }
            holder.optionsLayout.setBackgroundColor(fragment.getResources()
                    .getColor(android.R.color.transparent));
        } else {
            // First play: the progress bar shows until VideoPreparedListener hides it, and the
            // seek buttons stay hidden.
            holder.progressBar
                    .setVisibility(View.VISIBLE);
            holder.forwardButton.setVisibility(View.GONE);
            holder.backwardButton.setVisibility(View.GONE);
            // A MediaController is attached but kept gone; the row's own buttons act as the
            // controls.
            MediaController mediaController = new MediaController(fragment.getActivity());
            mediaController.setVisibility(View.GONE);
            mediaController.setAnchorView(holder.videoView);

            holder.videoView.setMediaController(mediaController);
            holder.videoView.setVisibility(View.VISIBLE);

            holder.thumbnail.setVisibility(View.INVISIBLE);
            holder.videoView
                    .setVideoPath("https://api.shop.example/fileManager/downloadFile/"
                            + announcement.getSource());
            // One callback instance serves both completion and errors, so both paths reset the row
            // the same way.
            android.media.MediaPlayer.OnCompletionListener callback = mediaPlayer -> onVideoCompleted(holder, mediaPlayer);
            holder.videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(callback, mediaPlayer, what, extra));
            // The prepared listener hides the progress bar and starts the countdown of remaining
            // time in durationText.
            holder.videoView.setOnPreparedListener(new VideoPreparedListener(this, holder));
            holder.videoView.setOnCompletionListener(callback);
            holder.videoView.start();
            holder.playPauseButton
                    .setImageResource(R.drawable.ic_pause_button);
            holder.playPauseButton.setVisibility(View.INVISIBLE);
            holder.forwardButton.setVisibility(View.INVISIBLE);
            holder.backwardButton.setVisibility(View.INVISIBLE);
            holder.optionsLayout.setBackgroundResource(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent,
                                       int viewType) {
        View itemView;
        switch (viewType) {
            case TYPE_TEXT:
            // Any view type other than video or image falls through to the text layout.
            default:
                itemView = LayoutInflater.from(fragment.getActivity()).inflate(
                        R.layout.textview_announcement,
                        parent,
                        false);

                break;
            case TYPE_VIDEO:
                itemView = LayoutInflater.from(fragment.getActivity()).inflate(
                        R.layout.video_video_announcement,
                        parent,
                        false);
                break;
            case TYPE_LARGE_IMAGE:
            case TYPE_IMAGE:
                itemView = LayoutInflater.from(fragment.getActivity()).inflate(
                        R.layout.imageview_announcement,
                        parent,
                        false);
                break;
        }
        // viewType also decides which child views the holder looks up.
        return new AnnouncementViewHolder(itemView, viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder,
                               DelegatingAdapter adapter,
                               int position) {
        final AnnouncementViewHolder viewHolder =(AnnouncementViewHolder) holder;
        // Layouts without a more-options button leave this field null.
        if (viewHolder.moreOptionsButton != null) {
            viewHolder.moreOptionsButton.setOnClickListener(v -> showMoreMenu(announcements,
                    position,
                    viewHolder,
                    adapter,
                    businessPosition, v));
        }
        // The format code picks the binding below. A code outside the four types binds nothing
        // beyond the two buttons.
        final Announcement announcement = (Announcement) announcements.get(position);

        View.OnClickListener clickListener = v -> openAnnouncementItems(announcement,
                business,
                summary,
                businessPosition, v);
        if (viewHolder.shopNowButton != null) {
            viewHolder.shopNowButton.setOnClickListener(clickListener);
        }
        switch (announcement.getFormatCode()) {
            case TYPE_TEXT:
                // For text announcements the source is a JSON object parsed into TextStyle, which
                // carries the text, colours and alignment. Color.parseColor throws
                // IllegalArgumentException on a colour string it cannot read, and that exception
                // reaches the caller.
                TextStyle textStyle = new Gson()
                    .fromJson(
                        announcement.getSource(),
                        TextStyle.class);

                if (viewHolder.textView != null) {
                    viewHolder.textView
                    .setText(textStyle.getText());
                    // Re-applies the view's current size as a pixel value.
                    viewHolder.textView
                    .setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, viewHolder.textView
                    .getTextSize());
                    viewHolder.textView
                    .setBackgroundColor(Color.parseColor(textStyle
                    .getBackgroundColor()));
                    viewHolder.textView
                    .setTextColor(Color.parseColor(textStyle
                    .getTextColor()));
                    viewHolder.textView
                        .setGravity(textStyle.getTextAlignment());
                    viewHolder.textView.setOnClickListener(clickListener);
                }
                break;
            case TYPE_VIDEO:
                try {
                    viewHolder.thumbnail.setVisibility(View.VISIBLE);
                    // The video URL is the download endpoint plus the announcement source; it is
                    // used for the duration, the thumbnail and later playback.
                    MediaPickerActivity.showVideoDuration("https://api.shop.example/fileManager/downloadFile/"
                    + announcement.getSource(),
                    viewHolder.durationText);
                    BaseRequestOptions<?> requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.ic_image_loading);
                    requestOptions.error(R.drawable.ic_download_failed);
                    // Glide takes the frame time in microseconds, so the thumbnail is the frame at
                    // 100 µs. The placeholder and error drawables cover loading and failure.
                    requestOptions.frame(100L);
                    Glide.with(fragment.getContext())
                    .load("https://api.shop.example/fileManager/downloadFile/"
                    + announcement.getSource())
                    .apply(requestOptions)
                    .thumbnail(Glide.with(fragment.getContext())
                    .load("https://api.shop.example/fileManager/downloadFile/"
                    + announcement.getSource()))
                    .into(viewHolder.thumbnail);
                    // Each bind resets the row to its thumbnail state, because holders are
                    // recycled between announcements.
                    viewHolder.playPauseButton
                    .setImageResource(R.drawable.ic_play_button);
                    viewHolder.videoView.setVisibility(View.INVISIBLE);

                    viewHolder.optionsLayout.setBackgroundColor(fragment.getResources()
                        .getColor(android.R.color.transparent));
                    // A new Handler per bind, tied to the thread that runs bind; messages with
                    // what set to 1 hide the overlay.
                    Handler hideHandler = new Handler(msg -> hideOverlay(viewHolder, msg));

                    View.OnClickListener toggleOverlay = v -> toggleOverlay(viewHolder, hideHandler, v);
                    viewHolder.optionsLayout.setOnClickListener(toggleOverlay);

                    viewHolder.forwardButton
                            .setOnClickListener(v -> seekForward(viewHolder, v));

                    viewHolder.backwardButton
                            .setOnClickListener(v -> seekBackward(viewHolder, v));

                    // The play button and the thumbnail share one listener, so tapping the still
                    // image starts playback.
                    View.OnClickListener togglePlayPause = v -> playPauseVideo(viewHolder, hideHandler, announcement, v);
                    viewHolder.playPauseButton
                        .setOnClickListener(togglePlayPause);

                    viewHolder.thumbnail
                            .setOnClickListener(togglePlayPause);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_LARGE_IMAGE:
                // Large images load through Glide. Plain images (below) load through the app's
                // Volley ImageLoader with loading and failure drawables.
                viewHolder.imageView.setOnClickListener(clickListener);
                try {
                    Glide.with(fragment.getActivity())
                            .load("https://api.shop.example"
                                            + "/fileManager/downloadFile/"
                                            + announcement.getSource())
                            .into(viewHolder.imageView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case TYPE_IMAGE:
                viewHolder.imageView.setOnClickListener(clickListener);
                SarakuApplication.getInstance()
                        .getImageLoader()
                        .get("https://api.shop.example"
                                        + "/fileManager/downloadFile/"
                                        + announcement.getSource(),
                                ImageLoader.getImageListener(
                                        viewHolder.imageView,
                                        R.drawable.ic_image_loading,
                                        R.drawable.ic_download_failed));
                break;
        }
    }
    /**
     * An inner class, so it can read the outer TYPE_ constants. Each field is looked up only for
     * the view type that has it, and the rest stay null.
     */
    class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View optionsLayout;
        private View videoContainer;
        private ImageView thumbnail;
        private AutoResizeTextView textView;

        VideoView videoView;

        TextView durationText;
        private ImageView backwardButton;
        private ImageView forwardButton;
        private ImageView playPauseButton;

        private AppCompatButton shopNowButton;

        private ImageView moreOptionsButton;

        ProgressBar progressBar;

        public AnnouncementViewHolder(View view,
                                      int viewType) {
            super(view);
            View mainView = null;
            switch (viewType) {
                case TYPE_LARGE_IMAGE:
                case TYPE_IMAGE:
                    this.imageView = view.findViewById(R.id.imgv_announcement);
                    mainView = this.imageView;
                    AppUtils.setHalfScreenHeightLater(mainView);
                    break;

                case TYPE_TEXT:
                    this.textView = view.findViewById(R.id.tv_announcement);
                    mainView = this.textView;
                    AppUtils.setHalfScreenHeightLater(mainView);
                    break;
                case TYPE_VIDEO:
                    thumbnail = view.findViewById(R.id.imgv_thumbnail);
                    videoView = view.findViewById(R.id.video_view_announcement);
                    progressBar = view.findViewById(R.id.progressbar);
                    videoContainer = view.findViewById(R.id.view_announcement);
                    playPauseButton = view
                        .findViewById(R.id.imgv_play_pause_button);

                    forwardButton = view
                        .findViewById(R.id.imgv_forward_button);

                    backwardButton = view
                        .findViewById(R.id.imgv_backward_button);

                    durationText = view.findViewById(
                        R.id.tv_duration);
                    optionsLayout = view.findViewById(R.id.rl_options_video);
                    mainView = videoContainer;
                    AppUtils.setHalfScreenHeightLater(mainView);
                    break;
            }
            // Looked up for every type. findViewById returns null where the layout has no such
            // view, which is why bindViewHolder checks both for null.
            moreOptionsButton = view.findViewById(R.id.imgv_more_options);
            shopNowButton = view.findViewById(R.id.btn_shop_now);
        }
    }
}
