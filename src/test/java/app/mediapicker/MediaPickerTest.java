/*
 * Robolectric tests that drive FeedbackActivity, BuyerInfoActivity and DashboardActivity through
 * their media choosers. Each test grants permissions through the shadow application and opens a
 * chooser dialog, then clicks a list entry by position. It then checks the next activity started
 * for result and its request code, CropActivity.croppedBitmap, filePath or the latest toast. setUp
 * signs in, marks the support screen's tutorial as shown, and clears the static bitmap. The
 * Downloads stub stands in for both download providers. picture writes a 40 x 30 PNG, grant gives
 * permissions, and currentList finds the home page's list.
 */
package app.mediapicker;

import static com.solmevio.saraku.buyer.TestSupport.titles;
import static com.solmevio.saraku.buyer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.TestSupport;
import com.solmevio.saraku.buyer.activities.DashboardActivity;
import com.solmevio.saraku.buyer.activities.FeedbackActivity;
import com.solmevio.saraku.buyer.activities.image.CropActivity;
import com.solmevio.saraku.buyer.activities.profile.BuyerInfoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.business.HomeFragment;

/** The media picker as the screens that extend it use it: support's attachment, the profile picture, the home videos. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    @Before
    public void setUp() {
        // The support screen's tutorial is marked as shown before any test builds
        // FeedbackActivity.
        TestSupport.signIn().markTutorialShown("key_support_screen");
        // croppedBitmap is static, so it would otherwise carry one test's picture into the next
        // one run in the same process.
        CropActivity.croppedBitmap = null;
    }

    @Test
    public void cancelInTheListWithoutClearPhotoKeepsThePicture() throws Exception {
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        support.findViewById(R.id.imgv_attachment).performClick();
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        // Delivers the picker's answer with a file URI of a 40 x 30 PNG in the cache directory;
        // that result is what fills croppedBitmap.
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(support.getCacheDir(), "leak.png"))));
        Bitmap picked = CropActivity.croppedBitmap;
        assertNotNull(picked);

        support.selectImage(null);
        // The chooser is an appcompat AlertDialog, so it is cast to that class and read through
        // ShadowDialog.getLatestDialog.
        androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, choices.getListView().getAdapter().getCount());
        assertEquals(support.getString(R.string.cancel), choices.getListView().getAdapter().getItem(2).toString());
        // Of the three entries, position 2 is Cancel, as the two asserts above confirm.
        choices.getListView().performItemClick(null, 2, 2);

        // assertSame checks identity, so even a new bitmap with the same pixels would fail.
        assertSame(picked, CropActivity.croppedBitmap);
        assertNotNull(support.filePath);
    }

    @Test
    public void recordVideoStartsTheRecorder() {
        grant(Manifest.permission.CAMERA);
        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        support.selectVideo(null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // Position 0 of the video chooser starts the recorder, with MediaStore's video capture
        // action.
        ShadowActivity.IntentForResult started = shadowOf(support).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        // Request code 6 is the one used for recording; picking a video uses 7.
        assertEquals(6, started.requestCode);
    }

    @Test
    public void choosingAVideoOnAndroid13OpensTheVideoPicker() {
        // Only the media images permission is granted, and that is enough for the video picker to
        // open at once in this test.
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        support.selectVideo(null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        ShadowActivity.IntentForResult started = shadowOf(support).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        // Opens the document picker filtered to MediaPickerActivity.videoType.
        assertEquals(MediaPickerActivity.videoType, started.intent.getType());
        assertEquals(7, started.requestCode);
    }

    @Test
    public void theVideoPickerOpensOnceTheMediaPermissionIsGiven() {
        // No permission is granted here, so choosing the picker must first lead to a permission
        // request.
        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        support.selectVideo(null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Nothing is started while the permission is missing.
        assertNull(shadowOf(support).getNextStartedActivityForResult());

        // The dialog shown instead is a platform AlertDialog, so ShadowAlertDialog is used; its
        // positive button starts the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the requested permission
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(support).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        grant(asked.requestedPermissions[0]);
        // Grants in the shadow first, then delivers the answer with the same request code, as the
        // system would after the user allows it.
        support.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult started = shadowOf(support).getNextStartedActivityForResult();
        // Once granted, the same video picker with request code 7 opens without another click.
        assertEquals(MediaPickerActivity.videoType, started.intent.getType());
        assertEquals(7, started.requestCode);
    }

    @Test
    public void aDownloadNotInTheDownloadFolderIsReadWhereTheProviderKeepsIt() throws Exception {
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        // the downloads provider names the file receipt.png, but keeps it in a subfolder of Download
        File kept = picture(new File(Environment.getExternalStorageDirectory(), "Download/Shops"), "receipt.png");
        // Confirms the guessed path does not exist, so only a lookup through the provider can give
        // the expected path.
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "Download/receipt.png").exists());
        // Set before the providers are created, because the stub reads this static field when
        // queried.
        Downloads.keptAt = kept.getAbsolutePath();
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "com.android.providers.downloads.documents";
        documents.packageName = "com.android.providers.downloads";
        documents.name = Downloads.class.getName();
        ResolveInfo documentsProvider = new ResolveInfo();
        documentsProvider.providerInfo = documents;
        // Registers a provider for the documents provider interface, so the platform treats the
        // authority as a documents provider when the activity checks the URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documentsProvider);
        // The same stub class serves both authorities; query tells them apart by authority.
        Robolectric.setupContentProvider(Downloads.class, "com.android.providers.downloads.documents");
        Robolectric.setupContentProvider(Downloads.class, "downloads");

        FeedbackActivity support = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        support.findViewById(R.id.imgv_attachment).performClick();
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        // Document id 12 matches the public_downloads/12 path that the stub answers under the
        // downloads authority.
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "12");
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(download).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

        // filePath must be the subfolder copy, not Download/receipt.png.
        assertEquals(kept.getAbsolutePath(), support.filePath);
        assertNotNull(CropActivity.croppedBitmap);
        // 40 is the width picture() gives every test image, which shows that the kept file was the
        // one decoded.
        assertEquals(40, CropActivity.croppedBitmap.getWidth());
    }

    @Test
    public void noCameraStartsWhenItsPictureFolderCannotBeMade() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // storage is there, but the pictures folder is one where no folder can be made (/proc), as under scoped storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The pictures folder is deleted so a symbolic link can take its name.
        assertTrue(pictures.delete());
        // mkdirs under /proc fails, so the camera path cannot make its folder.
        java.nio.file.Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
        BuyerInfoActivity profile = Robolectric.buildActivity(BuyerInfoActivity.class).setup().get();
        // Opens the profile screen's chooser; position 0 is the camera entry.
        profile.selectImage(profile.findViewById(R.id.imgv_customer));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // No camera is started, and the toast with directory_create_fail is shown instead.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
        assertEquals(profile.getString(R.string.directory_create_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    public void aVideoWithoutLengthMetadataHidesItsLength() {
        // no duration is given for the served video here, as for a file whose metadata lacks it
        TestSupport.signIn().markTutorialShown("key_home_screen");
        // The dashboard loads its lists in the background, so waitFor polls until at least three
        // titles appear.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> titles(currentList(dashboard)).size() >= 3);
        ((TabLayout) dashboard.findViewById(R.id.tab_layout_type)).getTabAt(0).select();
        // Fetched again after the tab switch, because currentList returns the list of whichever
        // page is current.
        RecyclerView rows = currentList(dashboard);
        waitFor(() -> titles(rows).size() >= 1 && titles(rows).get(0).equals("Fresh Basket"));
        // Scrolls so the third row gets laid out and becomes a child of the list.
        rows.scrollToPosition(2);
        waitFor(() -> titles(rows).contains("Sunrise Bakery"));
        // Children are only the laid-out rows, so the row is found by its title's index among them
        // rather than by adapter position.
        TextView length = rows.getChildAt(titles(rows).indexOf("Sunrise Bakery")).findViewById(R.id.tv_duration);
        // Waits, because the length view may be hidden only after the row is bound.
        waitFor(() -> length.getVisibility() == View.GONE);
    }


    /** Serves the downloads documents provider's display name and the downloads provider's file path. */
    public static class Downloads extends ContentProvider {
        /**
         * Static, so the test can set it before the providers are created.
         */
        static String keptAt;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Builds the cursor on the caller's projection and gives each row a single value, so
            // it fits a query for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("downloads".equals(uri.getAuthority())) {
                // Under the downloads authority, only the path for id 12 returns the kept file;
                // any other path gives an empty cursor.
                if (uri.getPath().equals("/public_downloads/12")) cursor.addRow(new Object[]{keptAt});
            } else {
                // Every query under any other authority gets the same display name, receipt.png.
                cursor.addRow(new Object[]{"receipt.png"});
            }
            return cursor;
        }

        /**
         * Reports image/png for every URI; insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Grants through the shadow application, so permission checks in the activities under test
     * report these permissions as granted.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Writes a 40 x 30 blue PNG under the given name, creating missing folders first, and returns
     * the file.
     */
    private static File picture(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The list of the page HomeFragment shows. */
    private static RecyclerView currentList(FragmentActivity activity) {
        // Keeps the last HomeFragment found among the activity's fragments.
        HomeFragment home = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        // Throws NullPointerException when no HomeFragment is attached or its current page has no
        // view yet.
        return home.getCurrentFragment().getView().findViewById(R.id.listView);
    }

}
