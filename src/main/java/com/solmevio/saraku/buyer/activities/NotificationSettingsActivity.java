/*
 * Lists every notification channel the server offers and shows, under each, which delivery methods
 * the user has switched on for it. When online, onResume fires two independent requests: one fills
 * channels for the rows, and one fills profileChannels, the user's saved preferences, which
 * describeChannel reads while rows bind. Tapping a row picks the matching preference and passes
 * it, with the channel, to NotificationSettingsDetailActivity through its static fields before
 * starting it. The menu's re-register item deletes the messaging token, fetches a new one, saves
 * it in the session and reports it to the server.
 */
package com.solmevio.saraku.buyer.activities;

import adapter.DelegatingAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solmevio.saraku.buyer.R;

import java.util.ArrayList;

import app.model2.NotificationChannel2;
import app.model2.NotificationPreference;
import app.model2.NotificationType;

import org.json.JSONException;

import app.model.ListResponse;
import app.model.OptionListResponse;

import session.UserSession;

import app.util.AppUtils;

public class NotificationSettingsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DelegatingAdapter channelAdapter;
    private LinearLayout emptyView;

    /**
     * Source of the rows; each channel fetch replaces it with a new instance.
     */
    private ArrayList<NotificationChannel2> channels = new ArrayList<>();
    /**
     * User preferences matched to rows by channel id; each fetch clears and refills this list in
     * place.
     */
    private ArrayList<NotificationPreference> profileChannels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(R.string.notifications);
        setContentView(R.layout.activity_notification_settings);

        initViews();

        setupRecyclerView();

        // Handle Fonts
        View root = findViewById(R.id.layout_parent);
        // Fonts are applied to the views present now; rows inflated later get their fonts in the
        // view holder constructor.
        AppUtils.applyFonts(this, root, false);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.notification_settings_rv);
        emptyView = findViewById(R.id.empty_recycler_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.menu_re_register) {
            // The token is deleted first and a new one is requested in the completion handler,
            // which yields a fresh token instead of the cached one.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(this::onDeleteTokenComplete);
        }
        return true;
    }

    private void onDeleteTokenComplete(Task<Void> task) {
        // Only a successful delete leads to the token request; on failure the chain stops here.
        if (task.isSuccessful()) requestFirebaseToken();
        else
            task.getException();
    }

    private void setupRecyclerView() {
        channelAdapter = new DelegatingAdapter<>(channels, new DelegatingAdapter.ViewDelegate() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(NotificationSettingsActivity.this)
                        .inflate(R.layout.row_view_notification_settings_items, parent, false);
                return new ChannelViewHolder(itemView);
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder viewHolder, DelegatingAdapter adapter, int position) {
                ChannelViewHolder vh = (ChannelViewHolder) viewHolder;
                NotificationChannel2 channel = (NotificationChannel2) adapter.getItems().get(position);
                // A row with no channel, or no channel key, binds nothing and returns early.
                if (channel == null || channel.getChannel() == null) return;

                // Falls back to the raw channel key when no name is set, and underscores become
                // spaces, so ORDER_UPDATES shows as ORDER UPDATES.
                String displayName = channel.getChannelName() != null ? channel.getChannelName() : channel.getChannel();
                vh.channelName.setText(displayName.replace("_", " "));
                // The status line depends on profileChannels, so it shows the real settings only
                // after the profile reply has arrived and the rows are bound again.
                String status = describeChannel(channel.getChannelId());
                vh.statusText.setText(status);
                if (channel.getIconUrl() != null) {
                    // The icon value is a file path appended to the download endpoint; rows
                    // without one get the default notification icon.
                    String url = "https://gateway.storefront.example/fileManager/downloadFile/" + channel.getIconUrl();
                    AppUtils.loadImage(url, vh.iconView);
                } else {
                    vh.iconView.setImageResource(R.drawable.notification);
                }
                vh.itemView.setOnClickListener(v -> onChannelClicked(channel, v));
            }

            // The preference must be set before the detail screen starts, because that screen
            // reads both static fields.
            private void onChannelClicked(NotificationChannel2 channel, View v) {
                NotificationSettingsActivity.this.selectChannel(channel);
                NotificationSettingsDetailActivity.notificationChannel = channel;
                Intent intent = new Intent(NotificationSettingsActivity.this, NotificationSettingsDetailActivity.class);
                NotificationSettingsActivity.this.startActivity(intent);
            }

            class ChannelViewHolder extends RecyclerView.ViewHolder {
                private final TextView channelName;
                private final TextView statusText;
                private final ImageView iconView;

                public ChannelViewHolder(View view) {
                    super(view);
                    channelName = view.findViewById(R.id.tv_channel);
                    statusText = view.findViewById(R.id.tv_status);
                    iconView = view.findViewById(R.id.icon);
                    // Rows are inflated after onCreate's font pass, so each holder applies the
                    // fonts to its own view.
                    AppUtils.applyFonts(NotificationSettingsActivity.this, view, false);
                }
            }
        });

        recyclerView.setAdapter(channelAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The empty view is wired here against the still-empty list, and again after each channel
        // reply.
        channelAdapter.setEmptyView(recyclerView, emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline, neither list is refreshed and the rows keep whatever they last showed.
        if (!AppUtils.checkInternetConnection(this, null))
            return;

        // The two replies may come back in either order. The profile reply calls
        // notifyDataSetChanged, so rows that are already bound pick up the preference text.
        fetchProfileChannels();
        fetchAllChannels();
    }

    private void fetchAllChannels() {
        // A fresh list on each resume keeps repeated resumes from adding the same channels twice.
        // The adapter receives it only when the reply holds at least one channel.
        channels = new ArrayList<>();
        new ApiRequest(this, "https://gateway.storefront.example/static/getAllNotificationChannels", new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ListResponse listResponse = (ListResponse) response;
                if (listResponse.status == 200) {
                    ArrayList<NotificationChannel2> all = listResponse.getData();
                    if (all != null && !all.isEmpty()) {
                        channels.addAll(all);
                        channelAdapter.setItems(channels);
                    }
                }
                // Runs for every reply that reaches onSuccess, including non-200 statuses and
                // empty data, so the empty view follows the current list.
                channelAdapter.setEmptyView(recyclerView, emptyView);
            }

            @Override
            public void onError(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    showToast(error.getMessage());
                    VolleyLog.e("Error: ", error.getMessage());
                } else
                    showToast(getString(R.string.please_try_again_later));
            }

            @Override
            public void onFinish() {

            }
        }).setResponseClass(ListResponse.class).execute();
    }

    private void fetchProfileChannels() {
        // Cleared before the request goes out, so any row bound in the meantime shows the
        // no-channels text.
        profileChannels.clear();
        new ApiRequest(this, "https://gateway.storefront.example/static/getProfileNotificationChannels", new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                OptionListResponse listResponse = (OptionListResponse) response;
                if (listResponse.status == 200) {
                    ArrayList<NotificationPreference> all = listResponse.getData();
                    if (all != null) {
                        profileChannels.addAll(all);
                        // Only the status text depends on this list, so refreshing the existing
                        // rows is enough.
                        channelAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                showToast(getString(R.string.please_try_again_later));
            }

            @Override
            public void onFinish() {
                showToast(getString(R.string.network_error));
            }
        }).setResponseClass(OptionListResponse.class).execute();
    }

    /**
     * Starts from an empty preference, so a channel with no match still gives the detail screen a
     * non-null object. The break leaves only the inner loop, so the outer loop keeps scanning and
     * the last matching profile wins. getNotificationTypes must not return null here.
     */
    private void selectChannel(NotificationChannel2 channel) {
        NotificationSettingsDetailActivity.notificationSettings = new NotificationPreference();
        for (NotificationPreference profile : profileChannels) {
            if (profile == null) continue;
            for (NotificationType type : channel.getNotificationTypes()) {
                if (type != null && profile.getChannelId() == type.getChannelId()) {
                    NotificationSettingsDetailActivity.notificationSettings = profile;
                    break;
                }
            }
        }
    }

    /**
     * Builds one channel's status text from its matching preference. For example, email and SMS on
     * with the other two off gives the email text, a comma, the SMS text, then the enabled text.
     * All four off gives no_notification_enabled. An empty preference list gives
     * no_channels_available, and a list with no match gives channel_not_found.
     */
    private String describeChannel(long channelId) {
        String message;
        if (profileChannels == null || profileChannels.isEmpty())
            return getString(R.string.no_channels_available);

        for (NotificationPreference profile : profileChannels) {
            if (profile != null && profile.getChannelId() == channelId) {
                StringBuilder sb = new StringBuilder();
                if (profile.isEmailEnabled()) sb.append(getString(R.string.email));
                if (profile.isPushEnabled()) {
                    // The separator is added only when something comes before it, so a single
                    // method has no leading comma.
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(getString(R.string.push));
                }
                if (profile.isSmsEnabled()) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(getString(R.string.sms));
                }
                if (profile.isWhatsAppEnabled()) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(getString(R.string.whatsapp));
                }
                if (sb.length() == 0) message = getString(R.string.no_notification_enabled);
                else message = sb + " " + getString(R.string.enabled);
                return message;
            }

        }

        message = getString(R.string.channel_not_found);
        return message;
    }

    private void requestFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onTokenRequestComplete);
    }

    private void onTokenRequestComplete(Task<String> task) {
        if (task.isSuccessful()) {
            String token = task.getResult();
            // The token is stored in the session before the server call, so it is kept even if
            // that call fails.
            new UserSession(this).saveFirebaseToken(token);
            try {
                updateFirebaseToken();
            } catch (JSONException e) {
                // A JSON failure while sending the update is rethrown as an unchecked exception
                // and is not handled on this screen.
                throw new RuntimeException(e);
            }
        } else {
            task.getException();
        }
    }

    private void updateFirebaseToken() throws JSONException {
        // On success, the server's message is shown as a toast; errors are only logged.
        new ApiRequest(getApplicationContext(), "https://gateway.storefront.example/buyer/updateFirebaseToken", new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ApiResponse apiResponse = (ApiResponse) response;
                showToast(apiResponse.message);
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        }).hideDialog().setResponseClass(ApiResponse.class).execute();
    }
}
