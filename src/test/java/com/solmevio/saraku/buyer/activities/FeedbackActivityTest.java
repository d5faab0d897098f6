package com.solmevio.saraku.buyer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.image.CropActivity;
import com.solmevio.saraku.buyer.complaint.ComplaintStatusActivity;
import com.solmevio.saraku.buyer.complaint.FullScreenImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Support: a complaint with a picture reaches the server and then shows under its status tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void aComplaintWithAPictureShowsUnderNew() throws Exception {
        TestSupport.signIn().markTutorialShown("key_support_screen");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        support.findViewById(R.id.radbtn_complaint).performClick();
        ((EditText) support.findViewById(R.id.edit_feedback)).setText("The milk packet was leaking");

        // the picker hands back a picture file
        File file = new File(support.getCacheDir(), "leak.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        support.findViewById(R.id.imgv_attachment).performClick();
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertNotNull(CropActivity.croppedBitmap);

        support.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> CropActivity.croppedBitmap == null);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Your complaint #\\d+ has been registered"));

        shadowOf(support).clickMenuItem(R.id.menu_btn_complaint_status);
        ComplaintStatusActivity status = Robolectric.buildActivity(ComplaintStatusActivity.class,
                shadowOf(support).getNextStartedActivity()).setup().get();
        RecyclerView list = status.findViewById(R.id.listv_complaint_status);
        TestSupport.await(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("The milk packet was leaking", ((TextView) row.findViewById(R.id.tv_complaint_message)).getText().toString());
        assertEquals("OPEN", ((TextView) row.findViewById(R.id.tv_complaint_status)).getText().toString());
        row.findViewById(R.id.img_attachment).performClick();
        Intent image = shadowOf(status).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), image.getComponent().getClassName());
        FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, image).setup().get();
        ImageView picture = full.findViewById(R.id.img_complaint);
        // the picture comes back from the server (image replies are delivered after a short delay)
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40;
        });
    }

    @Test
    public void anEmptyMessageIsRefused() {
        TestSupport.signIn().markTutorialShown("key_support_screen");
        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) support.findViewById(R.id.edit_feedback)).setText("   ");
        support.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
