/*
 * Builds a progress dialog that fills its window, whose layout holds an image animated by Glide.
 * build() inflates the layout and starts the image load only when the context is not a finishing
 * or destroyed Activity. It then blocks dismissal by touches outside the dialog and centers the
 * window. The caller has to dismiss the dialog itself.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.solmevio.saraku.buyer.R;

/**
 * A non-cancelable progress dialog showing an animated image. It can only be built through build().
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @SuppressLint("InflateParams")
    public static LoadingDialog build(Context ctx) {
        LoadingDialog loadingDialog = new LoadingDialog(ctx, R.style.CustomProgressDialog);
        // Inflated without a parent, so the layout parameters passed to setContentView below make
        // the content fill the window.
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_gif_progress, null);
        ImageView gifImage = view.findViewById(R.id.imgv_gif);
        LinearLayout parentLayout = view.findViewById(R.id.ll_parent);

        // Glide refuses to start a load for a destroyed Activity. In that case the image is simply
        // left empty, so building the dialog does not fail.
        if (!isContextFinished(ctx)) {
            Glide.with(ctx).load(R.mipmap.saraku_progress).into(gifImage);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(parentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        return loadingDialog;

    }

    /**
     * Only an Activity can report that it is finishing or destroyed. Any other context, such as an
     * application context, counts as still alive.
     */
    private static boolean isContextFinished(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).isDestroyed() || ((Activity) context).isFinishing();
        }
        return false;
    }

    /**
     * Ignores window focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

}
