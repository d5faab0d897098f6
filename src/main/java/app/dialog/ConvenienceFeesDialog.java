/*
 * Shows a fixed convenience-fees layout with no title and the activity's fonts applied, and closes
 * when its cancel button is tapped.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.util.AppUtils;

public class ConvenienceFeesDialog extends Dialog {
	/**
	 * Kept only to pass to AppUtils.applyFonts when the content view is built.
	 */
	private BaseActivity buyerActivity;

	public ConvenienceFeesDialog(BaseActivity activity) {
		super(activity);
		this.buyerActivity = activity;
	}

	@Override
	@SuppressLint("SetTextI18n")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_convenience_fees);
		AppUtils.applyFonts(buyerActivity, findViewById(R.id.layout_parent), false);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this::onCancelClicked);
	}



	/**
	 * The cancel button only dismisses; nothing is passed back to the caller.
	 */
	private void onCancelClicked(View v) {
		dismiss();
	}
}
