/*
 * Sends one request of each kind through the app's network layer to an in-process BackendServer: a
 * plain GET, encrypted form posts for login, a multipart upload, an image load through the
 * application's shared queue, and error and no-connection replies. It also checks the pinned TLS
 * socket factory and host verifier, cancelling by tag across one queue, and a multipart body built
 * twice. Each test starts the server, resets it and builds a resumed BaseActivity as the request
 * context. Replies come from Volley's network threads but are delivered on Robolectric's paused
 * main looper. Every wait therefore loops over idle() until a Waiter or listener has a result or
 * twenty seconds pass.
 */
package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.ImageLoader;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;
import api.MultipartRequest;
import api.PinnedHurlStack;
import app.model.ObjectResponse;
import app.model.OtpResponse;
import app.model2.CountryList;

/** One request of each kind through the app's ApiRequest / PinnedHurlStack against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackendServerTest {
    private BackendServer server;
    private BaseActivity activity;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // The reset follows start so that what earlier tests stored on the server does not leak
        // into this one.
        server.reset();
        // setup() runs create, start and resume, so the activity is fully shown before requests
        // use it.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void getCountriesWithCurrencyAndRules() {
        Waiter waiter = new Waiter();
        // With setResponseClass the callback receives a parsed CountryList instead of raw text,
        // which is why the result can be cast and read directly.
        new ApiRequest(activity, "https://app-apigateway.shopapp.example/static/getCountries", waiter).setResponseClass(CountryList.class).execute();
        CountryList.Country india = ((CountryList) waiter.await()).data.get(0);
        assertEquals("+91", india.getCode());
        assertEquals("₹", india.getCurrencySymbol());
        assertEquals(13, india.getValidation().getMaxMobileNumberLength());
    }

    @Test
    public void encryptedPostLogsInWithTheTextedCodeOnly() throws Exception {
        Waiter created = new Waiter();
        // The first call creates a login code for the number. The id in its reply names that
        // pending code for the verify calls below.
        new ApiRequest(activity, "https://app-apigateway.shopapp.example/authenticate/createLoginOtp",
                new JSONObject().put("mobileNumber", "+919812345678"), created).setResponseClass(OtpResponse.class).executeForm();
        String id = String.valueOf(((OtpResponse) created.await()).data.getId());

        Waiter wrong = new Waiter();
        // Whatever code the server issued, the other of 000000 and 111111 is sent, so this attempt
        // is always wrong. Its 401 must arrive through onSuccess as an ApiResponse, because await
        // fails the test on any onError.
        new ApiRequest(activity, "https://app-apigateway.shopapp.example/authenticate/verifyLoginOtp",
                new JSONObject().put("id", id).put("otp", "000000".equals(server.otp("+919812345678")) ? "111111" : "000000"), wrong)
                .setResponseClass(OtpResponse.class).executeForm();
        assertEquals(401, ((ApiResponse) wrong.await()).status);

        Waiter right = new Waiter();
        // server.otp returns the code the server texted, as the buyer would read it, so only this
        // attempt can succeed.
        new ApiRequest(activity, "https://app-apigateway.shopapp.example/authenticate/verifyLoginOtp",
                new JSONObject().put("id", id).put("otp", server.otp("+919812345678")), right).setResponseClass(OtpResponse.class).executeForm();
        ApiResponse verified = (ApiResponse) right.await();
        assertEquals(200, verified.status);
        assertEquals("Mobile number verified", verified.message);
    }

    @Test
    public void multipartUploadStoresThePictureUnderItsName() throws Exception {
        // The small bitmap filled with one colour compresses to the same PNG bytes each time,
        // which the byte comparison below relies on.
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF00AA00);
        Map<String, Object> params = new HashMap<>();
        params.put("file_name", "test-picture.png");
        params.put("folder_name", "BUYER");
        Waiter waiter = new Waiter();
        // setMethod(2) selects Volley's Request.Method.PUT. The reply's data must be the file name
        // the upload was stored under.
        new ApiRequest(activity, "https://gateway.example/fileManager/upload", waiter, picture, new JSONObject(params))
                .setResponseClass(ObjectResponse.class).setMethod(2).executeForm();
        assertEquals("test-picture.png", ((ObjectResponse) waiter.await()).getData());

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, sent);
        // The stored file is read back with a plain URL stream, outside Volley. It must equal a
        // fresh PNG compression of the same bitmap at quality 100, showing that the upload sent
        // exactly those bytes.
        byte[] stored = new URL("https://gateway.example/fileManager/downloadFile/test-picture.png").openStream().readAllBytes();
        assertArrayEquals(sent.toByteArray(), stored);
    }

    @Test
    public void downloadsShopPictureThroughThePinnedQueue() {
        Bitmap[] bitmap = new Bitmap[1];
        VolleyError[] error = new VolleyError[1];
        // as at the app's start: no loader and no request queue yet (getImageLoader makes the queue it needs)
        if (SarakuApplication.requestQueue != null) SarakuApplication.requestQueue.stop();
        // Stopping the old queue before it is dropped ends its dispatcher threads. With both
        // statics null, getImageLoader must build the queue and the loader itself.
        SarakuApplication.requestQueue = null;
        SarakuApplication.imageLoader = null;
        SarakuApplication.getInstance().getImageLoader().get("https://api.shop.example/fileManager/downloadFile/shop_1.png", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may call onResponse at once with a null bitmap while the
                // download is in flight. Only a real bitmap ends the wait.
                if (response.getBitmap() != null) bitmap[0] = response.getBitmap();
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                error[0] = e;
            }
        });
        // The wait ends on a bitmap, an error or twenty seconds. If no bitmap came, the error's
        // text becomes the failure message.
        for (long end = System.currentTimeMillis() + 20_000; bitmap[0] == null && error[0] == null && System.currentTimeMillis() < end; ) idle();
        assertNotNull(String.valueOf(error[0]), bitmap[0]);
        assertEquals(96, bitmap[0].getWidth());
    }

    /**
     * On a device the verifier decides every host; on the JVM HttpsURLConnection asks it only when the certificate's
     * names don't match, so it is checked directly here, with the session of a handshake with the backend.
     */
    @Test
    public void pinnedStackTrustsTheAppsOwnHostsOnly() throws Exception {
        // Connects straight to the local server with the app's factory. A completed handshake
        // shows that the factory accepts the server's certificate, and the resulting session is
        // then given to the verifier.
        SSLSocket socket = (SSLSocket) PinnedHurlStack.createSslSocketFactory().createSocket("127.0.0.1", 443);
        socket.startHandshake();
        SSLSession session = socket.getSession();
        socket.close();
        HostnameVerifier verifier = PinnedHurlStack.createHostnameVerifier();
        assertTrue(verifier.verify("app-apigateway.shopapp.example", session));
        assertTrue(verifier.verify("files.example", session));
        assertFalse(verifier.verify("shop.example", session));
        // A name that merely starts with an accepted host is refused, so matching is more than a
        // prefix test.
        assertFalse(verifier.verify("gateway.example.attacker.com", session));
        // one of the app's names, but not one the certificate is issued for
        assertFalse(verifier.verify("prod-api.store.example", session));
    }

    @Test
    public void anHttpErrorStatusReachesOnError() {
        Waiter waiter = new Waiter();
        // A missing file is answered 404. The status must reach onError with its networkResponse
        // attached, rather than being treated as a reply.
        new ApiRequest(activity, "https://gateway.example/fileManager/downloadFile/no-such-picture.png", waiter).execute();
        // Waiter.await fails on any error, so this test polls done itself and then inspects the
        // error.
        for (long end = System.currentTimeMillis() + 20_000; !waiter.done && System.currentTimeMillis() < end; ) idle();
        assertNotNull("the callback heard nothing", waiter.error);
        assertEquals(404, waiter.error.networkResponse.statusCode);
    }

    @Test
    public void noConnectionForARequestWithoutAnActivityReachesOnError() {
        Waiter waiter = new Waiter();
        // The application is the context and hideDialog is set, so no activity takes part. The
        // connection to port 1 on the loopback address fails, and the failure must still come back
        // to onError as NoConnectionError.
        new ApiRequest(RuntimeEnvironment.getApplication(), "https://127.0.0.1:1/buyer/updateFirebaseToken", new JSONObject(), waiter)
                .hideDialog().executeForm();
        for (long end = System.currentTimeMillis() + 20_000; !waiter.done && System.currentTimeMillis() < end; ) idle();
        assertTrue(String.valueOf(waiter.error), waiter.error instanceof NoConnectionError);
    }

    @Test
    public void oneRequestQueueSoATagCancelsEveryRequestUnderIt() throws Exception {
        SarakuApplication app = SarakuApplication.getInstance();
        // getRequestQueue must hand back one shared queue. A tag cancel reaches only the requests
        // of the queue it is called on.
        assertSame(app.getRequestQueue(), app.getRequestQueue());

        CountDownLatch cancelled = new CountDownLatch(1);
        List<Request<String>> requests = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // each waits in its network thread until the tag is cancelled, so both are in flight then
            requests.add(new StringRequest("https://app-apigateway.shopapp.example/static/getCountries", reply -> { }, e -> { }) {
                @Override
                public Map<String, String> getHeaders() {
                    try {
                        cancelled.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return new HashMap<>();
                }
            });
            app.addToRequestQueue(requests.get(i), "tag-" + getClass().getSimpleName());
        }
        // Cancelling by tag marks both blocked requests cancelled. Only afterwards does the latch
        // open so their threads can move on.
        app.cancelAllRequests("tag-" + getClass().getSimpleName());
        cancelled.countDown();
        assertTrue(requests.get(0).isCanceled());
        assertTrue(requests.get(1).isCanceled());
    }

    @Test
    public void multipartBodyIsTheSameWhenVolleyAsksForItAgain() throws Exception {
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        // Building the body twice, as Volley does again on a retry, must not grow it. The
        // requestBody part must appear once, not be appended a second time.
        MultipartRequest<JSONObject> request = new MultipartRequest<>("https://gateway.example/fileManager/upload", e -> { }, reply -> { },
                picture, new JSONObject().put("file_name", "test-picture.png"));
        byte[] first = request.getBody();
        byte[] again = request.getBody(); // as on a retry after a timeout
        assertEquals(first.length, again.length);
        // ISO-8859-1 maps every byte to one char, so the picture's binary bytes cannot disturb the
        // text search.
        String body = new String(again, StandardCharsets.ISO_8859_1);
        assertEquals(body.indexOf("name=\"requestBody\""), body.lastIndexOf("name=\"requestBody\""));
    }

    /**
     * Advances the paused main looper by 20 ms of fake time, which runs callbacks Volley posted
     * there. It then sleeps 20 ms of real time so the network threads can progress.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // also runs Volley's delayed image batches
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Records whichever callback arrives, and any of the three marks it done. The callbacks run on
     * the main looper, the same thread that polls these fields.
     */
    private static final class Waiter implements ApiCallback {
        private Object response;
        private VolleyError error;
        private boolean done;

        @Override
        public void onSuccess(Object response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
            done = true;
        }

        @Override
        public void onFinish() {
            done = true;
        }

        /**
         * Waits up to twenty seconds of real time and fails if nothing arrived or if onError
         * fired. Otherwise it returns what onSuccess received, which is null when only onFinish
         * ran.
         */
        Object await() {
            for (long end = System.currentTimeMillis() + 20_000; !done && System.currentTimeMillis() < end; ) idle();
            assertTrue("no reply from the backend", done);
            if (error != null) fail(error.toString());
            return response;
        }
    }
}
