/*
 * Sends a Volley POST whose body is multipart form data, and parses the reply as a JSONObject. The
 * body holds one file part, taken from a Bitmap or a File, plus an optional HTML-escaped JSON text
 * part. Volley calls getBody, which rebuilds multipartBuilder through buildMultipartBody, and
 * getBodyContentType, which reads the header from that same builder. The content type therefore
 * matches the body's boundary only after getBody has run. The parsed reply reaches the listener
 * through deliverResponse, and headers come only from setHeaders.
 */
package api;

import android.graphics.Bitmap;
import android.text.Html;
import android.webkit.MimeTypeMap;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest<T> extends Request<T> {
    /**
     * Shared by getBody and getBodyContentType, and replaced on every build.
     */
    private MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
    private Bitmap bitmap;
    private final Response.Listener<T> listener;
    private Map<String, String> headers;
    private File file;
    JSONObject jsonBody;


    /**
     * Sets bitmap and nulls file, so buildMultipartBody takes the PNG branch. A null bitmap sends
     * no file part.
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<T> listener, Bitmap bitmap, JSONObject jsonBody) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        this.bitmap = bitmap;
        this.file = null;
        this.jsonBody = jsonBody;
    }

    /**
     * Sets file and nulls bitmap, so buildMultipartBody reads the file from disk.
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<T> listener, File file, JSONObject jsonBody) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        this.file = file;
        this.bitmap = null;
        this.jsonBody = jsonBody;
    }

    private void buildMultipartBody() {
        // A fresh builder each time, so a retry sends the parts once, not appended again.
        multipartBuilder = MultipartEntityBuilder.create();
        // The part's file name is a random UUID plus an extension, not the original name, and each
        // build draws a new one.
        String filename = UUID.randomUUID().toString();
        if (this.bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

            byte[] fileInBytes = bos.toByteArray();
            multipartBuilder.addBinaryBody("file", fileInBytes, ContentType.MULTIPART_FORM_DATA, filename + ".png");
        } else if (this.file != null) {
            try {
                // The whole file is held in one array sized from file.length().
                byte[] fileInBytes = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                fis.read(fileInBytes);
                fis.close();
                // The extension is taken from the path text; for example, a path ending in
                // photo.jpg gives the name "<uuid>.jpg".
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
                multipartBuilder.addBinaryBody("file", fileInBytes, ContentType.MULTIPART_FORM_DATA, filename + "." + fileExtension);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.jsonBody != null) {
            // The JSON is sent HTML-escaped as a text part
            multipartBuilder.addTextBody("requestBody", Html.escapeHtml(this.jsonBody.toString()));
        }

        multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // Fixed boundary and UTF-8 charset
        multipartBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // The builder is rebuilt here first, so a retry sends the parts once and
        // getBodyContentType sees this body's boundary.
        buildMultipartBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartBuilder.build().writeTo(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            // On IOException it returns whatever was written so far, which may be empty.
            return bos.toByteArray();
        }
    }

    @Override
    public String getBodyContentType() {
        // Builds a second entity only to read its header, which carries boundary xx after getBody
        // has run.
        return multipartBuilder.build().getContentType().getValue();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the map stored by setHeaders, or null if it was never called.
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed = null;
        try {
            try {
                // Decodes the body with the charset named in the response headers.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // The JSONObject is cast to T unchecked, so T must be JSONObject or a supertype or
                // the listener fails with ClassCastException.
                parsed = Response.success((T) new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }
            catch (UnsupportedEncodingException e) {
                // Encoding and JSON failures are reported to Volley as a ParseError response.
                parsed = Response.error(new ParseError(e));
            }
            catch (JSONException e) {
                parsed = Response.error(new ParseError(e));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed;
    }
}
