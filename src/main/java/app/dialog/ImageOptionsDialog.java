/*
 * Lets the user pick one of three image display settings, stored in UserSession as 0, 1 or 2.
 * onCreate preselects the saved setting. Radio changes only update imageOption in memory. Okay
 * saves the value and reports true to the listener, while cancel saves nothing and reports false.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.util.AppUtils;
import session.UserSession;

public class ImageOptionsDialog extends Dialog {
    public interface ImageOptionsListener {
        void onApplied(boolean status);
    }

    private UserSession prefs;

    private RadioButton noneOption;
    private RadioButton fullWidthOption;

    private RadioButton centerCropOption;
    /**
     * 0 is none, 1 is full width and 2 is center crop, matching the radio ids handled in
     * onImageOptionChanged.
     */
    private int imageOption = 0;

    private BaseActivity activity;
    private ImageOptionsListener listener;

    public ImageOptionsDialog(BaseActivity activity, ImageOptionsListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Any other id leaves imageOption unchanged.
     */
    private void onImageOptionChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.rd_image_center_crop:
                imageOption = 2;
                break;
            case R.id.rd_image_full_width:
                imageOption = 1;
                break;
            case R.id.rd_image_none:
                imageOption = 0;
                break;
            default:
                break;

        }
    }

    private void onCancelClick(View v) {
        this.dismiss();
        // Nothing is saved on cancel, so the stored setting is unchanged and the listener is told
        // false.
        listener.onApplied(false);
    }

    private void onOkayClick(View v) {
        // Saved before the listener is called, so a listener that reads UserSession sees the new
        // value.
        prefs.setImageOption(imageOption);
        listener.onApplied(true);
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_options);

        AppUtils.applyFonts(activity, findViewById(R.id.layout_parent), false);

        prefs = new UserSession(activity);
        noneOption = (RadioButton) findViewById(R.id.rd_image_none);
        fullWidthOption = (RadioButton) findViewById(R.id.rd_image_full_width);
        centerCropOption = (RadioButton) findViewById(R.id.rd_image_center_crop);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        Button okButton = (Button) findViewById(R.id.btn_okay);

        imageOption = prefs.getImageOption();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Uses the saved value as a child index. The group's first three children must therefore
        // be the none, full-width and center-crop buttons, in that order.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(imageOption);
        radioButton.setChecked(true);

        ((RadioGroup) findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this::onImageOptionChanged);
        cancelButton.setOnClickListener(this::onCancelClick);
        okButton.setOnClickListener(this::onOkayClick);
    }
}
