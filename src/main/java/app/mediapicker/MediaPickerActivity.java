/*
 * Provides a base activity that lets a screen pick or capture an image, GIF or video, turn the
 * choice into a file path, and pass the result to subclasses. The select methods show choice lists
 * whose items lead to launchCamera, launchPicker or launchVideoPicker. Each of these checks
 * permission first and, when it is missing, shows a dialog whose request code makes
 * onRequestPermissionsResult retry the launch. Results return through onActivityResult, which
 * routes by request code to the image, video or document handlers, and these resolve Uris with
 * resolveFilePath. Images are decoded downsampled, corrected from EXIF and stored in
 * CropActivity.croppedBitmap before refreshPreview runs, while video and GIF paths go to the
 * overridable hooks. The camera flow needs cameraPath set before the camera starts, because the
 * code-0 result is read from that field and not from the returned intent.
 */
package app.mediapicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.util.AppUtils;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;
import com.solmevio.saraku.buyer.activities.image.CropActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity designed for easy access to media picker UI.
 * <h4>Media</h4>
 * <p>
 * Some methods this class implements result in a media picker (whether it be camera, photo, gif, or video) to appear on screen.
 * If the user has not given permission to do certain actions, media picker may not suffice the request
 */
public abstract class MediaPickerActivity extends BaseActivity {

    /**
     * MIME filters for the pickers; launchPicker compares its argument with gifType to choose
     * request code 9 and the GIF permission key.
     */
    public static String imageType = "image/*";
    public static String videoType = "video/*";
    public static String gifType = "image/gif";

    /**
     * Being final and true, this makes the pickers use ACTION_OPEN_DOCUMENT with request codes 2,
     * 7 and 9, and makes resolveFilePath test for a document Uri before anything else.
     */
    final boolean useDocumentPicker = true;


    /**
     * filePath holds the path of the last picked or captured file, or null after Clear photo;
     * cameraPath is filled by createCameraOutputUri before the camera starts and read back when
     * request code 0 or 8 returns.
     */
    protected String filePath, cameraPath;
    /**
     * Set to true once a picked or captured image has been decoded into a bitmap.
     */
    protected boolean imageLoaded;
    /**
     * The Uri from the most recent image or GIF pick, kept after its path is resolved.
     */
    private Uri pendingUri;

    /**
     * Reads a video's duration off the main thread and shows it in durationView, hiding the view
     * when none can be read. Call it from a thread with a Looper, normally the main thread,
     * because the Handler below binds to the caller's looper and runs the view updates there.
     */
    public static void showVideoDuration(final String path, final TextView durationView) {

        @SuppressLint("HandlerLeak")
        final Handler durationHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 carries the duration in milliseconds as a string; the view shows the
                // formatted value and keeps that same text as its tag.
                if (msg.what == 1) {
                    String duration = (String) msg.obj;
                    durationView.setText(AppUtils.formatMinutesSeconds(Long.parseLong(duration)));
                    durationView.setTag(durationView.getText().toString());
                    durationView.setVisibility(View.VISIBLE);
                } else {
                    durationView.setVisibility(View.GONE);
                }
            }
        };

        // The retriever can block while it reads the file, so it runs on a plain worker thread and
        // only posts its result back.
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaMetadataRetriever media = null;
                try {
                    media = new MediaMetadataRetriever();
                    media.setDataSource(path, new HashMap<String, String>());

                    String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Message msg = new Message();
                    // A file without duration metadata gives null, which hides the view.
                    msg.what = duration != null ? 1 : 2;

                    msg.obj = duration;
                    durationHandler.sendMessage(msg);

                } catch (Exception ex) {
                    // Any failure, such as an unreadable path, is sent as message 2, so the view
                    // is hidden.
                    ex.printStackTrace();
                    durationHandler.sendEmptyMessage(2);
                } finally {
                    // The retriever is released on every path; release can throw a checked
                    // IOException, which is rethrown unchecked on the worker thread.
                    if (media != null) {
                        try {
                            media.release();
                        } catch (IOException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * Rotates clockwise by angle degrees and builds a new bitmap from the whole source, sized to
     * the rotated bounds; for example, a 400×300 source rotated by 90 gives 300×400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Streams the Uri's content into path 1 KB at a time, overwriting any existing file. I/O
     * errors are printed and not rethrown.
     */
    private static void copyUriToFile(Context ctx, Uri uri, String path) {
        BufferedOutputStream os = null;
        InputStream is = null;

        try {
            is = ctx.getContentResolver().openInputStream(uri);
            os = new BufferedOutputStream(new FileOutputStream(path, false));

            byte[] buf = new byte[1024];
            int read;
            // read returns -1 at end of stream, and only the count it reports is written, because
            // the last chunk is usually shorter than the buffer.
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Both streams are closed in the finally block, so their descriptors are freed after a
            // failed copy as well.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Flip a bitmap
     *
     * @param source     Bitmap to flip
     * @param horizontal True to flip horizontally
     * @param vertical   True to flip vertically
     * @return Flipped bitmap
     */
    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        // A scale of -1 mirrors that axis; with both flags false the matrix stays identity.
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Create a new empty file in a directory, adding a number to the name if a file with that name exists
     *
     * @param name      File name (with extension)
     * @param directory Directory where the file will be created
     * @return Returns empty file created if successful, otherwise returns null
     */
    public static File createUniqueFile(String name, File directory) {
        if (name == null) {
            return null;
        }

        File f = new File(directory, name);
        if (!f.exists()) {
            try {
                if (!f.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        } else {
            // The name is split at the last dot so the number goes before the extension: if
            // photo.jpg exists, photo(1).jpg is tried, then photo(2).jpg, and so on. A name whose
            // only dot is its first character, such as .nomedia, keeps no extension and becomes
            // .nomedia(1).
            int dot = name.lastIndexOf('.');
            String nameBase;
            String ext;

            if (dot > 0) {
                nameBase = name.substring(0, dot);
                ext = name.substring(dot);
            } else {
                nameBase = name;
                ext = "";
            }

            int uniqueNum = 0;
            // The counter starts at 1, so the unnumbered name is not tried again once it is known
            // to exist.
            do {
                uniqueNum++;
                f = new File(directory, nameBase + "(" + uniqueNum + ")" + ext);
            } while (f.exists());

            try {
                // createNewFile returns false if the name was taken after the exists check; that
                // case returns null and does not try another number.
                if (!f.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }

        return f;
    }

    /**
     * True only for a single name component: empty, '.', '..' and any name containing a separator
     * fail; for example, 'a/b.txt' has getName 'b.txt' and is rejected.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Returns the 'documents' folder inside the app's cache directory, creating it on first use;
     * later calls find it and return it.
     */
    public static File getDocumentsCacheDir(Context context) {
        File cache = new File(context.getCacheDir(), "documents");
        if (!cache.exists()) {
            cache.mkdirs();
        }

        return cache;
    }

    /**
     * Retrieve the name of a file from its Uri
     *
     * @param uri Uri of file, might be null which will cause the method to return "unknown"
     * @return File name if found, otherwise "unknown"
     */
    public static String getUriLastSegment(Uri uri) {
        String name = "unknown";

        try {
            // A decoded last segment can still hold slashes, so only the text after the last '/'
            // is kept; a segment with no slash is kept whole, because lastIndexOf gives -1 and
            // substring starts at 0.
            String segment = uri.getLastPathSegment();
            if (segment != null) {
                name = segment.substring(segment.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Get the file name of a file represented by a Uri, containing file name with extension
     *
     * @param c   A context
     * @param uri Uri of file
     * @return Return file name with extension
     */
    public static String queryDisplayName(Context c, Uri uri) {

        // Only the display name column is requested; a null cursor or an empty result gives null.
        String[] proj = {MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = null;

        try {
            cursor = c.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The first row is used. getColumnIndexOrThrow throws if the provider lacks
                    // the column, and the finally block still closes the cursor.
                    return cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Only key 1 makes a request; code 18 then makes onRequestPermissionsResult call launchCamera
     * again.
     */
    private void onCameraRationaleClick(final int key, DialogInterface dialog, int which) {
        if (key == 1) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 18);
        }
    }

    /**
     * Declining the camera dialog only shows a message, and no permission is requested.
     */
    private void onCameraDeniedClick(DialogInterface dialog, int which) {
        Toast.makeText(this, getString(R.string.camera_access_denied_msg), Toast.LENGTH_SHORT).show();
    }


    /**
     * Indexes match selectGif's list: 0 opens the GIF picker and 1 is Cancel.
     */
    private void onGifDialogClick(DialogInterface dialog, int which) {
        if (which == 0) {
            launchPicker(gifType);
        } else if (which == 1) {
            dialog.dismiss();
        }
    }

    /**
     * Indexes follow selectImage's four-item list; its three-item list is remapped to these values
     * before this call.
     */
    private void onImageDialogClick(DialogInterface dialog, int which) {
        if (which == 0) {
            launchCamera();
        } else if (which == 1) {
            launchPicker(imageType);
        } else if (which == 2) {
            // Clearing drops both the path and the shared decoded bitmap before the subclass
            // redraws, so the preview shows no image.
            filePath = null;
            CropActivity.croppedBitmap = null;
            refreshPreview();
        } else if (which == 3) {
            dialog.dismiss();
        }
    }

    private void onVideoDialogClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The recorder replies with the video's Uri, read under code 6. It refuses to start
            // without the camera permission, so that is asked for first and Record tapped again.
            if (hasCameraPermission()) {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 6);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 20);
            }
        } else if (which == 1) {
            // Library opens the document video picker, whose result arrives under code 7.
            launchVideoPicker();
        } else if (which == 2) {
            dialog.dismiss();
        }
    }


    // =========================================================================
    // Start Photo picker methods
    // =========================================================================

    private void onMediaPermissionClick(final int key, DialogInterface dialog, int which) {
        // Key to request code: key 1 asks with 4, which relaunches the camera on result. Key 2
        // asks with 3, which opens the image picker. Key 3 asks with 16. Key 4 asks for audio with
        // 19. Key 5 asks with 17, which relaunches the video picker.
        if (key == 1) {
            requestStoragePermissions(key,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else if (key == 2) {
            requestStoragePermissions(key,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else if (key == 3) {
            requestStoragePermissions(key,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16);
        } else if (key == 4) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 19);
        } else if (key == 5) {
            requestStoragePermissions(key,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
        }
    }

    private void onMediaDeniedClick(DialogInterface dialog, int which) {
        Toast.makeText(this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Rotate or flip a bitmap according to the EXIF orientation of its image file
     *
     * @param source    Bitmap to correct
     * @param imagePath Absolute path of where the image is located
     * @return Corrected bitmap, or the source bitmap if no correction is needed
     * @throws IOException if the EXIF data cannot be read
     */
    public static Bitmap fixOrientation(Bitmap source, String imagePath) throws IOException {
        // The orientation tag is read from the file, not the bitmap, so imagePath must be the file
        // that source was decoded from; a missing tag counts as normal.
        ExifInterface exifInterface = new ExifInterface(imagePath);
        int orientation =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // Only the five listed values change the bitmap; normal, undefined and any other value
        // return source unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                source = flipBitmap(source, true, false);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                source = flipBitmap(source, false, true);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                source = rotateBitmap(source, 180f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                source = rotateBitmap(source, 90f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                source = rotateBitmap(source, 270f);
                break;
        }

        return source;
    }

    /**
     * Handles the codes that onActivityResult routes here: 9 is a GIF pick whose Uri is resolved
     * to a path, and 8 reuses cameraPath. The chosen path, which may be null, goes to
     * onFilePathSelected.
     */
    private void handleDocumentResult(Intent data, int requestCode) {
        if (requestCode == 9 /*GifPick*/) {
            pendingUri = data.getData();
            filePath = resolveFilePath(pendingUri);
        } else if (requestCode == 2) {
            pendingUri = data.getData();

            int takeFlags = data.getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (pendingUri == null) {
                return;
            }

            getContentResolver().takePersistableUriPermission(pendingUri, takeFlags);
            filePath = resolveFilePath(pendingUri);
        } else {
            filePath = cameraPath;
        }

        onFilePathSelected(filePath);
    }

    /**
     * Handles codes 0, 1 and 2: 1 and 2 resolve the returned Uri, and 0 is the camera, which reads
     * cameraPath. A blank path ends the method with the preview untouched.
     */
    private void handleImageResult(Intent data, int requestCode) {
        if (requestCode == 1) {
            pendingUri = data.getData();
            filePath = resolveFilePath(pendingUri);

        } else if (requestCode == 2) {
            pendingUri = data.getData();

            // Only the read and write grant bits of the result are kept, because those are the
            // modes takePersistableUriPermission takes. Persisting them keeps the picked document
            // readable beyond this result.
            int takeFlags = data.getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (pendingUri != null) {
                getContentResolver().takePersistableUriPermission(pendingUri, takeFlags);
                filePath = resolveFilePath(pendingUri);
            }
        } else {
            filePath = cameraPath;
        }

        if (!AppUtils.isNotBlankString(filePath)) return;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads width and height without allocating pixels; if it fails, both
        // sides are -1 and the sample size below comes out as 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        /*
         * Find the sample size from the shorter side and the post image width.
         */
        int scaleSize = imageHeight <= getResources().getDimensionPixelSize(R.dimen.image_loader_post_width)
                && imageWidth <= getResources().getDimensionPixelSize(R.dimen.image_loader_post_width) ? 1 :
                Math.round(imageWidth > imageHeight
                        ? imageHeight / (float) getResources().getDimensionPixelSize(R.dimen.image_loader_post_width)
                        : imageWidth / (float) getResources().getDimensionPixelSize(R.dimen.image_loader_post_width));

        // A fresh Options object leaves inJustDecodeBounds false, so the next decode returns
        // pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = scaleSize;

        // The size check runs on the file before the full decode, so an oversized file stops with
        // a message and nothing is stored.
        if (AppUtils.isLargeFile(new File(filePath))) {
            showToast("IMAGE file size exceeds");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        try {
            // EXIF correction runs on the downsampled bitmap; a read error is printed and the
            // uncorrected bitmap is kept.
            bitmap = fixOrientation(bitmap, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // decodeFile returns null for data it cannot decode; then no state changes and
        // refreshPreview is not called.
        if (bitmap != null) {
            // The decoded bitmap is handed over through CropActivity's static field before
            // refreshPreview runs.
            CropActivity.croppedBitmap = bitmap;
            imageLoaded = true;
            refreshPreview();
            System.gc();
        }
    }

    /**
     * Handles codes 5, 6 and 7: 5 reads a path from a string extra of the result, 6 is the system
     * recorder and 7 is the document picker. Each path found goes to onVideoPathSelected; the
     * code-6 branch makes that call itself and returns.
     */
    private void handleVideoResult(Intent data, int requestCode) {
        String videoPath;

        if (requestCode == 5 /*select video path from intent*/) {
            videoPath = data.getStringExtra("com.jmolsmobile.extraoutputfilename");

        } else if (requestCode == 6) {
            try {
                Uri uri = data.getData();
                // The returned Uri is parsed again as a java.net.URI so getPath gives only its
                // path part, without scheme or authority; a malformed string is printed and no
                // hook runs.
                URI selectedVideo = new URI(uri.toString());

                onVideoPathSelected(selectedVideo.getPath());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return;
        } else if (requestCode == 7) {
            Uri uri = data.getData();

            int takeFlags = data.getFlags();
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (uri == null) {
                return;
            }

            // As with images, persistable access is taken before the path is resolved, and a null
            // Uri ends without calling the hook.
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            videoPath = resolveFilePath(uri);
        } else {
            return;
        }

        onVideoPathSelected(videoPath);
    }

    /**
     * The request code is the same on both branches, so onRequestPermissionsResult runs the same
     * follow-up whichever permission was asked for.
     */
    private void requestStoragePermissions(final int key, String[] permission, final int requestCode) {
        // Android 13 and up asks for the media images permission instead.
        if (Build.VERSION.SDK_INT >= 33) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    requestCode);

        } else {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }
    }

    /**
     * Explains why media access is needed. Continue sends key to onMediaPermissionClick, which
     * chooses the permission and request code, and Not now only shows a message.
     */
    public void showPermissionRationale(final int key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.access_media_permissions_msg));
        builder.setPositiveButton(getString(R.string.continue_txt), (dialog, which) -> onMediaPermissionClick(key, dialog, which));
        builder.setNegativeButton(getString(R.string.not_now), (dialog, which) -> onMediaDeniedClick(dialog, which));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks the camera permission first and media access second. Either one missing shows a
     * dialog whose result (code 18 or 4) calls this method again, so both checks run again.
     */
    protected void launchCamera() {
        if (hasCameraPermission()) {
            if (hasMediaPermission()) {
                Intent takePictureIntent;
                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The output Uri is created, and cameraPath set, before the camera starts. The
                // result for code 0 then reads cameraPath, because the camera writes to that Uri.
                // The Uri is null when external storage is not mounted or the picture folder
                // cannot be made, and then no camera starts.
                Uri outputUri = createCameraOutputUri();
                if (outputUri == null) {
                    return;
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                takePictureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                // The chooser lets the user pick a camera app; the code-0 result is handled by
                // handleImageResult.
                startActivityForResult(Intent.createChooser(
                    takePictureIntent, getString(R.string.upload_picker_title)), 0);

            } else {
                showPermissionRationale(1);
            }
        } else {
            showCameraPermissionDialog(1);
        }
    }

    /**
     * Inserts an empty image row into MediaStore, titled with a timestamp to the second plus .jpg,
     * and returns its Uri for the camera to write into. The Pictures subfolder is made first; if
     * it cannot be created, a message is shown and null is returned. cameraPath is set from the
     * new Uri as a side effect and stays unchanged when storage is not mounted.
     */
    protected Uri createCameraOutputUri() {
        if (isExternalStorageMounted()) {
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Marketa");
            if (!storageDir.exists() && !storageDir.mkdirs()) {
                showToast(getString(R.string.directory_create_fail));
                return null;
            }
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = dateFormatter.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, timeStamp + ".jpg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            cameraPath = resolveFilePath(uri);
            return uri;
        }

        return null;
    }

    /**
     * Turns a picked or captured Uri into a file system path, or returns null when none is found.
     * Document Uris are handled by provider kind; other content Uris use the data column, file
     * Uris use their path, and any other scheme gives null. TargetApi marks the DocumentsContract
     * calls, which need API 19.
     */
    @TargetApi(19)
    protected String resolveFilePath(Uri uri) {
        if (useDocumentPicker && DocumentsContract.isDocumentUri(this, uri)) {
            if (DocumentUriUtils.isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // External storage document ids have the form volume:relative path; for example,
                // primary:DCIM/a.jpg becomes the external root plus /DCIM/a.jpg, and other volumes
                // fall through to null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (DocumentUriUtils.isDownloadsDocument(uri)) {
                // If the downloads folder, check if the downloaded file exists in the downloads folder.
                String fileName = queryDisplayName(this, uri);
                // The display name is joined straight into a path, so it must be a bare name.
                // isPlainFileName rejects separators and dot segments that would point outside
                // Download. A file kept elsewhere by the provider is looked up by its id below.
                String downloadPath = Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName;
                if (fileName != null && isPlainFileName(fileName) && new File(downloadPath).exists()) {
                    return downloadPath;
                }

                final String id = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(id)) {
                    // docId could also contain a prefix before ':'
                    String rawId = id.contains(":") ? id.replaceFirst(id.split(":")[0], "") : id;
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(rawId));
                        return DocumentUriUtils.getDataColumn(this, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        // so for now if it fails to parse the numeric id we'll just return null
                        return null;
                    }
                }

                // Otherwise copy the content of this file into the documents cache folder.
                String filePath = null;
                // The copy is named from the Uri's last segment, made unique in the documents
                // cache, and its path is returned; if no file can be made, the result is null.
                String name = getUriLastSegment(uri);
                File cachePath = getDocumentsCacheDir(this);
                File file = createUniqueFile(name, cachePath);
                if (file != null) {
                    filePath = file.getAbsolutePath();
                    copyUriToFile(this, uri, filePath);
                }

                return filePath;
            }
            else if (DocumentUriUtils.isMediaDocument(uri)) {
                // Media document ids have the form type:row id; for example, image:42 is looked up
                // in the external images table with _id = 42.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] divide = docId.split(":");
                final String type = divide[0];

                Uri media = null;
                if ("image".equals(type)) {
                    media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                return DocumentUriUtils.getDataColumn(this, media, "_id=?", new String[]{ divide[1] });
            }
        } else {
            // Non-document content Uris, such as the one createCameraOutputUri gets from
            // MediaStore, are read through the data column.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return DocumentUriUtils.getDataColumn(this, uri, null, null);

            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        return null;
    }

    /**
     * Only a read-write mount counts; a read-only or absent volume returns false.
     */
    protected boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /*
        RESULT CALL BACK
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.applyLocale();

        // Canceled or failed results are ignored, so a canceled camera leaves cameraPath set but
        // filePath and the preview unchanged.
        if (resultCode == RESULT_OK) {

            // Request codes: 0 is the camera and 1 and 2 are image pickers; 5, 6 and 7 are video
            // sources; 8 and 9 go to the document handler, 9 being the GIF picker.
            if (requestCode == 1 || requestCode == 0 || requestCode == 2) {
                handleImageResult(data, requestCode);
            } else if (requestCode == 5 || requestCode == 6 || requestCode == 7) {
                handleVideoResult(data, requestCode);
            } else if (requestCode == 8 || requestCode == 9) {
                handleDocumentResult(data, requestCode);
            }
        }

        // The base class sees every result, including unhandled codes, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 3 follows the media dialog for images. Permission is checked again here instead of
        // being read from grantResults, and a denial only shows a message.
        if (requestCode == 3) {
            if (hasMediaPermission()) {
                Intent intent;

                if (!useDocumentPicker) {
                    intent = new Intent();
                    intent.setType(imageType);
                    intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(
                        intent, getString(R.string.upload_picker_title)), 1);

                } else {
                    // This matches launchPicker's image branch, so the result arrives as code 2
                    // and goes to handleImageResult.
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(imageType);

                    startActivityForResult(intent, 2);
                }
            } else {
                Toast.makeText(this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 4 || requestCode == 18) {
            // The camera is retried after the storage request (4) or the camera request (18);
            // launchCamera checks both permissions again, so a denial brings back the matching
            // dialog.
            launchCamera();
        } else if (requestCode == 17) {
            // Code 17 follows the video media dialog and reopens the video picker, which also
            // checks permission again.
            launchVideoPicker();
        }
    }

    /**
     * Called after an image is decoded into CropActivity.croppedBitmap, or after Clear photo sets
     * it to null.
     */
    protected abstract void refreshPreview();

    /**
     * Hook for results from handleDocumentResult; the path may be null when it could not be
     * resolved.
     */
    protected void onFilePathSelected(String filePath) {
        // no-op
    }

    /**
     * Hook for video results; the path may be null when a code-7 Uri cannot be resolved or a
     * code-5 result has no extra.
     */
    protected void onVideoPathSelected(String filePath) {
        // no-op
    }

    /**
     * Shows a two-item list, choose from library and cancel, handled by onGifDialogClick.
     */
    public void selectGif(View view) {
        CharSequence[] choices =
                {getString(R.string.choose_from_library), getString(R.string.cancel)};

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(choices, (dialog, which) -> onGifDialogClick(dialog, which));
        builder.show();
    }

    /**
     * A null view hides Clear photo; any other view shows all four items.
     */
    public void selectImage(View view) {
        CharSequence[] choices = new CharSequence[]{getString(R.string.take_photo),
                getString(R.string.choose_from_library), getString(R.string.clear_photo), getString(R.string.cancel)};

        // remove clear photo; Cancel then sits at index 2 and is passed on as the four-item index 3
        if (view == null) {
            choices = new CharSequence[]{getString(R.string.take_photo),
                    getString(R.string.choose_from_library), getString(R.string.cancel)};
        }

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.add_photo);

        builder.setItems(choices, (dialog, which) -> onImageDialogClick(dialog, view == null && which == 2 ? 3 : which));
        builder.show();
    }

    /**
     * Items 0 to 2 are record, library and cancel, handled by onVideoDialogClick.
     */
    public void selectVideo(View view) {
        CharSequence[] options =
                {getString(R.string.record_video), getString(R.string.choose_from_library), getString(R.string.cancel)};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(R.string.add_video);
        builder.setItems(options, (dialog, which) -> onVideoDialogClick(dialog, which));
        builder.show();
    }

    /**
     * With media permission, opens a picker for the MIME type: GIF picks use code 9 and go to
     * handleDocumentResult, and other types use 2 and go to handleImageResult. Without it, GIFs
     * show the rationale with key 3 and other types with key 2, whose result reopens the image
     * picker.
     */
    protected void launchPicker(String type) {
        Intent intent;

        if (hasMediaPermission()) {
            if (!useDocumentPicker) {

                intent = new Intent();
                intent.setType(type);
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(
                    intent, getString(R.string.upload_picker_title)), type.equals(gifType) ? 9 : 1);
            } else {

                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(type);

                startActivityForResult(intent, type.equals(gifType) ? 9 : 2);
            }
        } else {
            if (type.equalsIgnoreCase(gifType)) {
                showPermissionRationale(3);
            } else {
                showPermissionRationale(2);
            }
        }
    }

    /**
     * Opens the document picker for videos under code 7, or shows the rationale with key 5, whose
     * result code 17 calls this method again.
     */
    protected void launchVideoPicker() {
        Intent intent;

        if (hasMediaPermission()) {
            if (!useDocumentPicker) {

                intent = new Intent();
                intent.setType(videoType);
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(
                    intent, getString(R.string.upload_picker_title)), 1);
            } else {

                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(videoType);

                startActivityForResult(intent, 7);
            }
        } else {
            showPermissionRationale(5);
        }
    }

    /**
     * Shows the same message as the media dialog, but Continue goes to onCameraRationaleClick,
     * which makes a request only for key 1.
     */
    public void showCameraPermissionDialog(final int key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.access_media_permissions_msg));

        builder.setPositiveButton(getString(R.string.continue_txt), (dialog, which) -> onCameraRationaleClick(key, dialog, which));
        builder.setNegativeButton(getString(R.string.not_now), (dialog, which) -> onCameraDeniedClick(dialog, which));

        AlertDialog alert = builder.create();
        alert.show();
    }
}


// =========================================================================
// End Photo picker methods
// =========================================================================
