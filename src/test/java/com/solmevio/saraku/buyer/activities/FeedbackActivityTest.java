/*
 * Robolectric tests that drive the support screen, with a signed-in buyer, against the test
 * backend. Feedback or a complaint is typed, confirmed in a dialog and sent, and the result is
 * read from toasts and from the complaint status screen that the menu opens. Replies arrive
 * asynchronously, so each check polls with TestSupport.await and, where the server delays a reply,
 * advances the main looper. One test holds the backend data's monitor to force an ordering. The
 * help menu tests check the chat link and the dial intent.
 */
package com.solmevio.saraku.buyer.activities;

import static com.solmevio.saraku.buyer.TestSupport.backendData;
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
import androidx.viewpager.widget.ViewPager;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.image.CropActivity;
import com.solmevio.saraku.buyer.complaint.ComplaintStatusActivity;
import com.solmevio.saraku.buyer.complaint.FullScreenImageActivity;

import adapter.FragmentTabAdapter;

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

/** Support: feedback and complaints reach the server, complaints show under their status tabs, the help menu reaches support. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void aComplaintWithAPictureShowsUnderNew() throws Exception {
        // Marking the support tutorial as shown keeps the showcase from covering the screen, so
        // clicks reach the real views.
        TestSupport.signIn().markTutorialShown("key_support_screen");
        // The permission is granted before the activity is built, so the attachment click goes
        // straight to the picker and no permission request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        support.findViewById(R.id.radbtn_complaint).performClick();
        ((EditText) support.findViewById(R.id.edit_feedback)).setText("The milk packet was leaking");

        // the picker hands back a picture file
        File file = new File(support.getCacheDir(), "leak.png");
        // A 40 by 30 picture is saved. The width of 40 is checked at the end to prove that the
        // picture shown came back from the server and is not a placeholder.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the stored pixels match the
            // bitmap exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clicking the attachment starts the picker for a result. Its intent is taken from the
        // shadow and answered with the file's URI, as if the buyer had chosen it.
        support.findViewById(R.id.imgv_attachment).performClick();
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Receiving the picker's result leaves the chosen picture in the static
        // CropActivity.croppedBitmap until the complaint is submitted.
        assertNotNull(CropActivity.croppedBitmap);

        // Submit only opens a confirmation dialog. The positive button is what actually sends the
        // complaint.
        support.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The static bitmap goes back to null after submission, so this wait is the signal that
        // the upload path has run before the toast is read.
        TestSupport.await(() -> CropActivity.croppedBitmap == null);
        // The complaint number is assigned by the server, so the toast is matched with a pattern
        // that accepts any number.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Your complaint #\\d+ has been registered"));

        // The complaint status menu item starts ComplaintStatusActivity. Its recorded intent is
        // used to build the status screen.
        shadowOf(support).clickMenuItem(R.id.menu_btn_complaint_status);
        ComplaintStatusActivity status = Robolectric.buildActivity(ComplaintStatusActivity.class,
                shadowOf(support).getNextStartedActivity()).setup().get();
        RecyclerView list = status.findViewById(R.id.listv_complaint_status);
        // The list is expected to settle at two rows, with the complaint just registered in the
        // first row.
        TestSupport.await(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("The milk packet was leaking", ((TextView) row.findViewById(R.id.tv_complaint_message)).getText().toString());
        assertEquals("OPEN", ((TextView) row.findViewById(R.id.tv_complaint_status)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.img_attachment)).getDrawable());
        // Tapping the thumbnail should open the full-screen viewer for that complaint. The viewer
        // is built from the intent it started.
        row.findViewById(R.id.img_attachment).performClick();
        Intent image = shadowOf(status).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), image.getComponent().getClassName());
        FullScreenImageActivity full = Robolectric.buildActivity(FullScreenImageActivity.class, image).setup().get();
        assertTrue(((TextView) full.findViewById(R.id.tv_created_date)).getText().toString().startsWith("Created: "));
        ImageView picture = full.findViewById(R.id.img_complaint);
        // the picture comes back from the server (image replies are delivered after a short delay)
        TestSupport.await(() -> {
            // Each poll advances the main looper's clock by 100 ms, so image replies that are
            // posted with a delay get delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40;
        });
    }

    @Test
    public void anEmptyMessageIsRefused() {
        // A message of only spaces counts as empty. The refusal toast appears and no confirmation
        // dialog is created.
        FeedbackActivity support = open();
        ((EditText) support.findViewById(R.id.edit_feedback)).setText("   ");
        support.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Signs in, marks the support tutorial as shown and returns the support screen, fully set up,
     * without its showcase.
     */
    private static FeedbackActivity open() {
        TestSupport.signIn().markTutorialShown("key_support_screen");
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * The counter shows the characters left out of 1000. "Quick delivery, thank you" has 25
     * characters, so it shows 975, and it returns to 1000 once the sent message is cleared.
     */
    @Test
    public void plainFeedbackIsSentAndTheCounterCountsDown() {
        FeedbackActivity support = open();
        EditText message = support.findViewById(R.id.edit_feedback);
        TextView counter = support.findViewById(R.id.text_count);
        message.setText("Quick delivery, thank you");
        assertEquals("975", counter.getText().toString());
        support.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing the text field marks a completed send, so it is awaited before the thank-you
        // toast is read.
        TestSupport.await(() -> message.length() == 0);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("1000", counter.getText().toString());
    }

    @Test
    public void switchingToComplaintBeforeTheReplyStillReportsTheFeedbackSent() throws Exception {
        FeedbackActivity support = open();
        EditText message = support.findViewById(R.id.edit_feedback);
        message.setText("Quick delivery, thank you");
        support.findViewById(R.id.btn_submit).performClick();
        // While this block holds the backend data's monitor, the feedback reply cannot be
        // produced. That forces the switch to Complaint to happen before the reply, and the toast
        // must still report the feedback that was sent.
        synchronized (backendData()) { // the feedback's reply waits until the buyer has picked Complaint
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling lets the send be posted from the main thread before the radio button changes
            // the form.
            shadowOf(Looper.getMainLooper()).idle();
            support.findViewById(R.id.radbtn_complaint).performClick();
        }
        // The toast only appears after the monitor is released and the reply is handled, so the
        // test waits for any toast first.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(0, message.length());
    }

    @Test
    public void aMessageOverTheLimitIsCut() {
        FeedbackActivity support = open();
        EditText message = support.findViewById(R.id.edit_feedback);
        // The text is 1001 characters, one over the limit. It is cut to exactly 1000, the counter
        // drops to 0 and a toast names the limit.
        message.setText("a".repeat(1001));
        assertEquals(1000, message.length());
        assertEquals("0", ((TextView) support.findViewById(R.id.text_count)).getText().toString());
        assertEquals("Your message can have at most 1000 characters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHelpMenuReachesSupport() {
        FeedbackActivity support = open();
        // The chat item should open a VIEW intent on the support chat link with an empty text
        // parameter.
        shadowOf(support).clickMenuItem(R.id.menu_btn_whatsapp);
        Intent whatsApp = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=+915550100199&text=", whatsApp.getDataString());

        // The call item opens a chooser of contacts. Item 1 is the customer support entry, and
        // picking it fires a DIAL intent, which dials without placing the call.
        shadowOf(support).clickMenuItem(R.id.menu_btn_complaint_call);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saraku Udhavi - Customer support", shadowOf(contacts).getItems()[1].toString());
        shadowOf(contacts).clickOnItem(1);
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+915550100201", dial.getDataString());
    }

    @Test
    public void complaintsShowUnderTheTabOfTheirStatus() {
        // This screen has its own tutorial key, which is marked as shown separately from the
        // support screen's key.
        TestSupport.signIn().markTutorialShown("key_Complaint_screen");
        ComplaintStatusActivity status = Robolectric.buildActivity(ComplaintStatusActivity.class).setup().get();
        ViewPager pager = status.findViewById(R.id.view_pager);
        String[] shown = {"Delivered tomatoes were damaged", "Refund not received for cancelled order #5009", "The app stopped while I was paying"};
        // Each of the three status tabs is selected in turn, so its fragment exists and has a
        // view. Each tab should list exactly one complaint, whose message is in the same position
        // of the array.
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            RecyclerView list = ((FragmentTabAdapter) pager.getAdapter()).getFragment(tab).getView().findViewById(R.id.listv_complaint_status);
            String expected = shown[tab];
            TestSupport.await(() -> list.getChildCount() == 1
                    && ((TextView) list.getChildAt(0).findViewById(R.id.tv_complaint_message)).getText().toString().equals(expected));
        }
    }
}
