/*
 * Settings screen for the buyer side of the app. It offers a language choice that only takes
 * effect after a restart, keyboard and item-image preferences written straight to UserSession, and
 * three collapsible sections. It also has a way to replay the tutorials, plus logout and account
 * deletion. Logout and deletion ask for confirmation, then send a request whose callback calls
 * logoutAndRestart on success, which wipes local user data and starts the splash screen in a fresh
 * task. A first-run tutorial walks through three of the cards.
 */
package com.solmevio.saraku.buyer.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.profile.CategoriesActivity;
import com.razorpay.Checkout;

import api.ApiRequest;
import api.ApiResponse;
import session.UserSession;
import app.util.AppUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private AppCompatRadioButton tamilRadio, englishRadio;
    private LinearLayout languageLayout, accountsLayout, generalSettingsLayout;
    private TextView languageSubtitle;
    /**
     * Source of every stored setting read or written here: language, image option, keyboard flag
     * and tutorial flags.
     */
    private UserSession preferenceManager;
    private AppCompatCheckBox keyboardCheckBox, itemImageCheckBox;
    private TextView appInfo;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_settings);

        setTitleRes(R.string.settings);
        tamilRadio = findViewById(R.id.radbtn_tamil);
        englishRadio = findViewById(R.id.radbtn_english);
        languageSubtitle = findViewById(R.id.tv_subtitle_language);
        appInfo = findViewById(R.id.tv_app_info);

        languageLayout = findViewById(R.id.ll_language);
        accountsLayout = findViewById(R.id.ll_accounts_detail_view);
        generalSettingsLayout = findViewById(R.id.ll_generalsettings_detailview);

        preferenceManager = new UserSession(this);
        // Radios are set before their listeners are attached below, so this initial state does
        // not toggle the restart button.
        tamilRadio.setChecked(isTamil());
        // If the stored language is neither "en" nor "ta", neither radio is checked, and the
        // subtitle shows the Tamil label.
        englishRadio.setChecked(isEnglish());

        keyboardCheckBox = findViewById(R.id.checkbox_keyboard);
        itemImageCheckBox = findViewById(R.id.checkbox_item_image);

        // The subtitle takes the radio's own text, so it matches the layout's wording for the
        // stored language.
        languageSubtitle.setText((isEnglish() ? englishRadio : tamilRadio).getText().toString());
        tamilRadio.setOnCheckedChangeListener(this);
        englishRadio.setOnCheckedChangeListener(this);
        // The box shows whether item pictures are shown at all (any image option but none).
        itemImageCheckBox.setChecked(preferenceManager.getImageOption() != 0);
        // Listeners are attached before updateKeyboardCheckBox runs. If that call changes the box,
        // checkBoxListener writes the same value back and calls updateKeyboardCheckBox again,
        // which finds nothing to change and stops.
        keyboardCheckBox.setOnCheckedChangeListener(checkBoxListener);
        itemImageCheckBox.setOnCheckedChangeListener(checkBoxListener);
        updateKeyboardCheckBox();
        initCustomViews();
        // Runs only while the session has not recorded the settings key as shown; dismissing a
        // step records it.
        if (preferenceManager.shouldShowTutorial("key_settings_screen")) {
            showTutorial();
        }
        appInfo.setText(getString(R.string.version) + " 1.3.7 (24)");
    }

    public void initCustomViews() {
    }

    /**
     * Keeps the box in line with the stored flag; the keyboard branch of checkBoxListener calls it
     * after every write.
     */
    public void updateKeyboardCheckBox() {
        keyboardCheckBox.setChecked(preferenceManager.isKeyboardEnabled());
    }

    @SuppressLint("NonConstantResourceId")
    CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.checkbox_keyboard:
                    SettingsActivity.this.preferenceManager.setKeyboardEnabled(isChecked);
                    SettingsActivity.this.updateKeyboardCheckBox();
                    break;
                case R.id.checkbox_item_image:
                    // Unchecked is the "none" image option; checked shows pictures at full width,
                    // which the shop's image menu can change to center crop.
                    SettingsActivity.this.preferenceManager.setImageOption(isChecked ? 1 : 0);
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            switch (button.getId()) {
                case R.id.radbtn_english:
                    findViewById(R.id.btn_restart).setVisibility(preferenceManager.getLanguage().equals("ta") ? View.VISIBLE : View.GONE);
                    break;
                case R.id.radbtn_tamil:
                    findViewById(R.id.btn_restart).setVisibility(preferenceManager.getLanguage().equals("en") ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    public void updateLanguage(View view) {
        // Tamil checked stores "ta"; anything else, including neither radio checked, stores "en".
        preferenceManager.setLanguage(tamilRadio.isChecked() ? "ta" : "en");
        // The static category cache is cleared so categories are fetched again after the restart
        // rather than reused from before the switch.
        CategoriesActivity.categories = null;
        finish();
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so the app starts
        // again from the splash screen under the new language setting; required_restart is passed
        // along for the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("required_restart", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Each card toggles its section: a GONE section is expanded with its arrow turned to 270
        // degrees, and any other state collapses it and turns the arrow back to 90.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cardv_language:
                if (languageLayout.getVisibility() == View.GONE) {
                    AppUtils.expandView(languageLayout);
                    findViewById(R.id.imgv_arrow_language).setRotation(270);
                } else {
                    AppUtils.collapseView(languageLayout);
                    findViewById(R.id.imgv_arrow_language).setRotation(90);
                }
                break;
            case R.id.ll_footer:
                SarakuApplication.logItemSelected("Open_App_Website", "Settings Screen");
                AppUtils.openUrl("https://" + getString(R.string.app_website));
                break;
            case R.id.cardv_accounts_settings:
                if (accountsLayout.getVisibility() == View.GONE) {
                    AppUtils.expandView(accountsLayout);
                    findViewById(R.id.imgv_arrow_accounts).setRotation(270);
                } else {
                    AppUtils.collapseView(accountsLayout);
                    findViewById(R.id.imgv_arrow_accounts).setRotation(90);
                }
                break;
            case R.id.cardv_general_settings:
                if (generalSettingsLayout.getVisibility() == View.GONE) {
                    AppUtils.expandView(generalSettingsLayout);
                    findViewById(R.id.imgv_arrow_general_settings).setRotation(270);
                } else {
                    AppUtils.collapseView(generalSettingsLayout);
                    findViewById(R.id.imgv_arrow_general_settings).setRotation(90);
                }
                break;
            case R.id.cardv_tutorial:
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle(R.string.tutorial);
                builder.setMessage(R.string.you_want_to_see_tutorial);
                // Proceed resets the stored tutorial flags and closes the screen with RESULT_OK;
                // cancel just dismisses the dialog.
                builder.setPositiveButton(R.string.proceed, (dialogInterface, which) -> {
                    clearAndFinish(dialogInterface, which);
                });
                builder.setNegativeButton(R.string.cancel, null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
    }

    /**
     * Exact, case-sensitive match on the stored code; any other value makes both checks false.
     */
    private boolean isEnglish() {
        return preferenceManager.getLanguage().equals("en");
    }

    private boolean isTamil() {
        return preferenceManager.getLanguage().equals("ta");
    }

    private void clearAndFinish(DialogInterface dialogInterface, int which) {
        preferenceManager.resetTutorials();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Confirmation comes first; only the positive button sends the logout request, whose reply
     * LogoutCallback handles.
     */
    public void onLogout(View view) {
        SarakuApplication.logItemSelected("Logout", "Settings Screen");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_account);
        builder.setMessage(R.string.logout_question);
        builder.setPositiveButton(R.string.logout_account, (dialogInterface, which) -> logout(dialogInterface, which));
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same pattern as logout: the deletion request goes out only after the user confirms, and
     * DeleteAccountCallback handles the reply.
     */
    public void onDeleteAccount(View view) {
        SarakuApplication.logItemSelected("Delete_Account", "Settings Screen");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_account);
        builder.setMessage(R.string.delete_question);
        builder.setPositiveButton(R.string.delete_account, (dialogInterface, which) -> deleteAccount(dialogInterface, which));
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteAccount(DialogInterface dialogInterface, int which) {
        new ApiRequest(this, "https://app-apigateway.example/buyer/deleteBuyer", new DeleteAccountCallback(this)).setResponseClass(ApiResponse.class).execute();
    }

    /**
     * Called by both callbacks on an HTTP 200 reply. Razorpay Checkout's stored user data and the
     * local session are cleared before restarting, so the splash screen starts with the session
     * already empty.
     */
    public void logoutAndRestart() {
        Checkout.clearUserData(this);
        new UserSession(this).clearSession();
        final Intent intent = new Intent(this,
                SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void logout(DialogInterface dialogInterface, int which) {
        new ApiRequest(this, "https://app-apigateway.example/buyer/logout", new LogoutCallback(this)).setResponseClass(ApiResponse.class).execute();
    }

    /**
     * The key is the same for every step, so dismissing any one step marks the whole settings
     * tutorial as shown.
     */
    private void markTutorialSeen(MaterialShowcaseView materialShowcaseView, int position) {
        preferenceManager.markTutorialShown("key_settings_screen");
    }

    private void showTutorial() {
        ShowcaseConfig config = new ShowcaseConfig();
        // Each step appears after a 200 ms delay and may draw over the navigation bar.
        config.setDelay(200);
        config.setRenderOverNavigationBar(true);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        sequence.setOnItemDismissedListener((materialShowcaseView, position) -> markTutorialSeen(materialShowcaseView, position));
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(findViewById(R.id.cardv_language))
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_change_language_settings))
                .withCircleShape()
                .build());

        // The middle step sets no skip text, unlike the first and last.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(findViewById(R.id.cardv_tutorial))
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_enable_or_disable_app_guidance))
                .withCircleShape()
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(findViewById(R.id.cardv_accounts_settings))
                .setDismissText(getString(R.string.done))
                .setContentText(getString(R.string.tutorial_delete_or_logout_account))
                .withCircleShape()
                .build());

        // Steps run in the order added: language card, tutorial card, then accounts card, whose
        // dismiss button reads done.
        sequence.start();
    }
}
