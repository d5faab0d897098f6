/*
 * Shows one notification channel's settings: four delivery switches (push, email, SMS, WhatsApp),
 * a master switch, and a list of notification types that can each be registered or unregistered.
 * The channel and its preferences come in through the two static fields, which onCreate reads to
 * build the title, list and switches. Flipping a delivery switch edits notificationSettings in
 * place and keeps the master switch in step. When the result differs from the savedSettings
 * snapshot, the whole preference object is posted. Toggling a type row posts a single register or
 * unregister call, and both server calls replace notificationSettings with the returned data.
 */
package com.solmevio.saraku.buyer.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.solmevio.saraku.buyer.R;

import java.net.HttpURLConnection;

import adapter.DelegatingAdapter;
import api.ApiCallback;
import api.ApiRequest;
import app.model.OptionResponse;
import app.model2.NotificationChannel2;
import app.model2.NotificationPreference;
import app.model2.NotificationType;
import app.model2.ProfileNotificationType;
import app.util.AppUtils;

public class NotificationSettingsDetailActivity extends BaseActivity {

    /**
     * Read by onCreate and by the list and switch code; the channel held here when the activity
     * starts decides the title, the type rows and the channelId stamped onto every save.
     */
    public static NotificationChannel2 notificationChannel = new NotificationChannel2();
    /**
     * The live preferences. Switch handlers edit them in place, both server calls replace them
     * with the returned data, and isTypeRegistered reads their profile type list to set each row's
     * toggle.
     */
    public static NotificationPreference notificationSettings = new NotificationPreference();
    private RecyclerView recyclerView;
    private DelegatingAdapter adapter;
    private LinearLayout emptyView;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch pushSwitch, emailSwitch, smsSwitch, whatsAppSwitch, allowNotificationSwitch;
    /**
     * Baseline of the preferences as last sent to the server, compared against
     * notificationSettings to decide whether a switch change needs saving.
     */
    private NotificationPreference savedSettings = new NotificationPreference();
    /**
     * Set around programmatic setChecked calls; onSwitchChanged returns at once while it is true,
     * so the master and child switches can set each other without recursing.
     */
    private boolean updating = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_notification_settings_detail);
        // Underscores in the channel name become spaces, so ORDER_UPDATES shows as ORDER UPDATES.
        setTitleAndSubtitle(notificationChannel.getChannelName().replace("_", " "), "");
        bindViews();
        // Built from the incoming preferences before any listener is attached, giving
        // onSwitchChanged its first baseline to compare against.
        savedSettings = new NotificationPreference(notificationSettings);
        setupAdapter();
        // Listeners go on before the first refresh, so any switch whose state refreshSwitches
        // changes is also passed through onSwitchChanged.
        registerSwitchListeners();
        refreshSwitches();
        AppUtils.applyFonts(this, findViewById(R.id.layout_parent), false);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.notification_settings_details_rv);
        emptyView = findViewById(R.id.empty_recycler_view);
        pushSwitch = findViewById(R.id.switch_push);
        smsSwitch = findViewById(R.id.switch_sms);
        emailSwitch = findViewById(R.id.switch_email);
        whatsAppSwitch = findViewById(R.id.switch_whats_app);
        allowNotificationSwitch = findViewById(R.id.switch_allow_notification);
    }

    private void setupAdapter() {
        // Rows come straight from the channel's type list; each row's toggle is checked when that
        // type is among the profile's registered types.
        adapter = new DelegatingAdapter<>(notificationChannel.getNotificationTypes(), new DelegatingAdapter.ViewDelegate() {

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(NotificationSettingsDetailActivity.this).inflate(R.layout.row_view_notification_type_items, parent, false);
                return new NotificationTypeViewHolder(view);
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter adapter, int position) {
                NotificationTypeViewHolder typeHolder = (NotificationTypeViewHolder) holder;
                final NotificationType type = (NotificationType) adapter.getItems().get(position);
                // Rows whose item or type code is null are left unbound.
                if (type != null && type.getNotificationType() != null) {
                    // The type name is preferred, with the raw type code as the fallback; either
                    // has its underscores turned into spaces.
                    typeHolder.label.setText((type.getTypeName() != null ? type.getTypeName() : type.getNotificationType()).replace("_", " "));
                    // The old listener is removed before setChecked because a recycled holder
                    // still carries the listener for the type it showed before. Setting its state
                    // with that listener attached would send a register or unregister call for
                    // that other type.
                    typeHolder.toggle.setOnCheckedChangeListener(null);
                    typeHolder.toggle.setChecked(isTypeRegistered(type.getNotificationType()));
                    // Attached only after the state is set, so only the user's own toggles reach
                    // updateType.
                    typeHolder.toggle.setOnCheckedChangeListener((toggle, checked) -> updateType(type, toggle, checked));
                }
            }

            class NotificationTypeViewHolder extends RecyclerView.ViewHolder {
                private final TextView label;
                @SuppressLint("UseSwitchCompatOrMaterialCode")
                private final Switch toggle;

                public NotificationTypeViewHolder(View itemView) {
                    super(itemView);
                    label = itemView.findViewById(R.id.tv_type);
                    toggle = itemView.findViewById(R.id.switch_type);
                    AppUtils.applyFonts(NotificationSettingsDetailActivity.this, itemView, false);
                }
            }

            // resolve builds the request body from the toggle; when it yields null no call is made
            // and the toggle stays where the user moved it.
            private void updateType(NotificationType type, CompoundButton toggle, boolean checked) {
                ProfileNotificationType profileNotificationType = ProfileNotificationType.resolve(checked, type, notificationSettings);
                if (profileNotificationType != null) {
                    updateNotificationType(checked, profileNotificationType);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setEmptyView(recyclerView, emptyView);
    }

    /**
     * Linear scan comparing codes with equals; a null list, null entries and null codes all count
     * as not registered.
     */
    private boolean isTypeRegistered(String type) {
        if (notificationSettings.getProfileNotificationTypes() == null) {
            return false;
        }
        for (ProfileNotificationType profileNotificationType : notificationSettings.getProfileNotificationTypes()) {
            if (profileNotificationType != null && profileNotificationType.getNotificationType() != null && profileNotificationType.getNotificationType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checked state picks the endpoint: on registers the type, off unregisters it. The reply's
     * data, not the toggle, then decides how every row is drawn.
     */
    private void updateNotificationType(final boolean checked, ProfileNotificationType profileNotificationType) {
        String url;
        if (checked) {
            url = "https://app-apigateway.example/notification/registerProfileNotificationType";
        } else {
            url = "https://app-apigateway.example/notification/unRegisterProfileNotificationType";
        }

        new ApiRequest(this, url, profileNotificationType, new ApiCallback() {

            @Override
            public void onSuccess(Object response) {
                try {
                    final OptionResponse optionResponse = (OptionResponse) response;
                    if (optionResponse.status == HttpURLConnection.HTTP_OK) {
                        NotificationPreference serverSettings = optionResponse.getData();
                        if (serverSettings != null) {
                            // Replacing notificationSettings and rebinding makes every toggle
                            // re-read isTypeRegistered against the server's list.
                            notificationSettings = new NotificationPreference(serverSettings);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.no_data_found));
                        }
                    } else {
                        showToast(optionResponse.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    showToast(error.getMessage());
                    VolleyLog.e("Error: ", error.getMessage());
                } else {
                    showToast(getString(R.string.please_try_again_later));
                }
            }

            @Override
            public void onFinish() {
            }
        }).setResponseClass(OptionResponse.class).execute();
    }

    private void registerSwitchListeners() {
        allowNotificationSwitch.setOnCheckedChangeListener(checkedChangeListener);
        emailSwitch.setOnCheckedChangeListener(checkedChangeListener);
        pushSwitch.setOnCheckedChangeListener(checkedChangeListener);
        smsSwitch.setOnCheckedChangeListener(checkedChangeListener);
        whatsAppSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    @SuppressLint("NonConstantResourceId")
    CompoundButton.OnCheckedChangeListener checkedChangeListener = (button, checked) -> {
        onSwitchChanged(button, checked);
    };

    /**
     * Example: with push, SMS and WhatsApp off, turning email off sets emailEnabled to false. The
     * master switch is then set off under the guard. Because the preferences now differ from
     * savedSettings, the snapshot is retaken, the object is posted and the switches are refreshed.
     */
    private void onSwitchChanged(CompoundButton button, boolean checked) {
        // Ignore callbacks caused by programmatic setChecked calls below.
        if (updating) return;
        switch (button.getId()) {
            // The master switch drives all four children. updating stays true while they are set,
            // so their own callbacks return early and only this branch writes the four flags.
            case R.id.switch_allow_notification:
                updating = true;
                pushSwitch.setChecked(checked);
                emailSwitch.setChecked(checked);
                smsSwitch.setChecked(checked);
                whatsAppSwitch.setChecked(checked);
                notificationSettings.setPushEnabled(checked);
                notificationSettings.setEmailEnabled(checked);
                notificationSettings.setSmsEnabled(checked);
                notificationSettings.setWhatsAppEnabled(checked);
                updating = false;
                break;
            case R.id.switch_email:
                notificationSettings.setEmailEnabled(checked);
                break;
            case R.id.switch_push:
                notificationSettings.setPushEnabled(checked);
                break;
            case R.id.switch_sms:
                notificationSettings.setSmsEnabled(checked);
                break;
            case R.id.switch_whats_app:
                notificationSettings.setWhatsAppEnabled(checked);
                break;
        }
        notificationSettings.setChannelId(notificationChannel.getChannelId());
        if (updating) return;

        // Recomputed after every change: on if at least one child is on. After the master branch
        // this simply matches the value just chosen.
        boolean anyEnabled = pushSwitch.isChecked()
                || emailSwitch.isChecked()
                || smsSwitch.isChecked()
                || whatsAppSwitch.isChecked();
        updating = true;
        allowNotificationSwitch.setChecked(anyEnabled);
        updating = false;

        // The snapshot is retaken before saving, so the next change is compared with what this
        // call sends.
        if (notificationSettings.differsFrom(savedSettings, notificationSettings)) {
            savedSettings = new NotificationPreference(notificationSettings);
            saveSettings();
            refreshSwitches();
        }
    }

    /**
     * Posts the full preference object. On HTTP 200 with data, the reply replaces
     * notificationSettings and the type list is rebound; otherwise the server message or a
     * fallback text is toasted.
     */
    private void saveSettings() {
        new ApiRequest(this, "https://app-apigateway.example/buyer/updateNotificationSettings", notificationSettings, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    final OptionResponse optionResponse = (OptionResponse) response;
                    if (optionResponse.status == HttpURLConnection.HTTP_OK) {
                        NotificationPreference serverSettings = optionResponse.getData();
                        if (serverSettings != null) {
                            notificationSettings = new NotificationPreference(serverSettings);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(getString(R.string.no_data_found));
                        }
                    } else {
                        showToast(optionResponse.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    showToast(error.getMessage());
                    VolleyLog.e("Error: ", error.getMessage());
                } else {
                    showToast(getString(R.string.please_try_again_later));
                }
            }

            @Override
            public void onFinish() {
            }
        }).setResponseClass(OptionResponse.class).execute();
    }

    /**
     * Example: only SMS enabled gives SMS on, the other three off and the master on, since the
     * master shows whether any channel is enabled.
     */
    private void refreshSwitches() {
        if (notificationSettings != null) {
            boolean anyEnabled = notificationSettings.isEmailEnabled()
                    || notificationSettings.isPushEnabled()
                    || notificationSettings.isSmsEnabled()
                    || notificationSettings.isWhatsAppEnabled();
            emailSwitch.setChecked(notificationSettings.isEmailEnabled());
            pushSwitch.setChecked(notificationSettings.isPushEnabled());
            smsSwitch.setChecked(notificationSettings.isSmsEnabled());
            whatsAppSwitch.setChecked(notificationSettings.isWhatsAppEnabled());
            allowNotificationSwitch.setChecked(anyEnabled);
        }
        // The heading above the type list is hidden when the channel's type list is null or empty.
        boolean visible = notificationChannel != null
                && notificationChannel.getNotificationTypes() != null
                && !notificationChannel.getNotificationTypes().isEmpty();
        findViewById(R.id.tv_notification_type).setVisibility(
                visible ? View.VISIBLE : View.GONE
        );
    }
}
