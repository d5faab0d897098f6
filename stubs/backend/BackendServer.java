// Backend replacement: one HTTPS server on 127.0.0.1:443 answering every host and path the app calls.
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Starts and serves the backend replacement. The HTTP layer is written by hand on an SSLServerSocket.
 * Protocol: POST bodies are AES/ECB Base64 (api.AesCipher's key); GET parameters come URL-encoded in the query string;
 * multipart bodies carry a "file" part and an HTML-escaped JSON "requestBody" part; replies are HTTP 200 with
 * {status, message, data}, message and data AES-encrypted. Files and invoices are sent raw.
 * <p>
 * One server per JVM: under Robolectric each sandbox loads its own copy of this class, so {@link #start()} runs the
 * server in the system class loader and hands sandboxes a handle that forwards to it.
 */
public final class BackendServer {
    /** Seeded buyer location (Chennai Central), the buyer's "Home" address. */
    public static final double SEED_LATITUDE = 13.0827, SEED_LONGITUDE = 80.2707;
    public static final long BUYER_ID = 1001;
    public static final String BUYER_MOBILE = "+919876543210";
    public static final String ORIGIN = "IN";

    private static final byte[] KEY = "PRIMARY_KEY_HERE".getBytes(StandardCharsets.UTF_8);
    private static BackendServer running;

    private final Object shared;
    private Backend backend;
    private SSLServerSocket socket;
    private ExecutorService pool;

    private BackendServer(Object shared) {
        this.shared = shared;
    }

    /** Starts the server once per JVM (idempotent) and returns it. Waits while another JVM holds the port. */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (BackendServer.class.getClassLoader() != system) {
            try {
                Object server = Class.forName(BackendServer.class.getName(), true, system).getMethod("start").invoke(null);
                return running = new BackendServer(server);
            } catch (ClassNotFoundException e) {
                // not on the system class path: serve from this class loader
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        }
        BackendServer server = new BackendServer(null);
        server.listen();
        return running = server;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[backend] running; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    /** Seeds the in-memory data afresh (buyer, shops, orders, promo codes ...). */
    public void reset() {
        if (shared != null) forward("reset");
        else backend.seed();
    }

    /** The last login code sent to a mobile number (as the text message would bring it), or null. */
    public String otp(String mobileNumber) {
        if (shared != null) return (String) forward("otp", mobileNumber);
        return backend.lastOtp(mobileNumber);
    }

    /** Publishes a newer app version, as a store release would; appDetail/getLastVersion then offers it (see Backend.publishVersion). */
    public void publishVersion(int versionCode, String description, int lastMandatoryVersion, int validUpto) {
        if (shared == null) {
            backend.publishVersion(versionCode, description, lastMandatoryVersion, validUpto);
            return;
        }
        try {
            shared.getClass().getMethod("publishVersion", int.class, String.class, int.class, int.class)
                    .invoke(shared, versionCode, description, lastMandatoryVersion, validUpto);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object forward(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return shared.getClass().getMethod(method, types).invoke(shared, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() {
        backend = new Backend();
        backend.seed();
        int port = Integer.getInteger("backend.port", 443);
        long waitUntil = System.currentTimeMillis() + 1000L * Integer.getInteger("backend.waitSeconds", 600);
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers(), null, null);
            boolean told = false;
            while (true) {
                SSLServerSocket s = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
                s.setReuseAddress(true);
                try {
                    s.bind(new InetSocketAddress("127.0.0.1", port), 64);
                    socket = s;
                    break;
                } catch (BindException e) {
                    s.close();
                    if (System.currentTimeMillis() > waitUntil) throw e;
                    if (!told) System.out.println("[backend] port " + port + " is busy (another JVM's backend?), waiting");
                    told = true;
                    Thread.sleep(500);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement could not start", e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("[backend] listening on https://127.0.0.1:" + port);
    }

    private static javax.net.ssl.KeyManager[] keyManagers() throws Exception {
        String path = System.getProperty("backend.keystore");
        if (path == null) {
            String hosts = System.getProperty("jdk.net.hosts.file");
            path = hosts != null ? new File(new File(hosts).getParentFile(), "server.p12").getPath() : "stubs/backend/server.p12";
        }
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);
        return factory.getKeyManagers();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            Backend.Request request = new Backend.Request();
            int first = line.indexOf(' '), last = line.lastIndexOf(' ');
            if (last <= first || !line.substring(last + 1).startsWith("HTTP/")) last = line.length();
            request.method = line.substring(0, Math.max(first, 0));
            String target = line.substring(first + 1, last).trim();
            if (target.startsWith("http")) target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
            int q = target.indexOf('?');
            request.path = percentDecode(q < 0 ? target : target.substring(0, q));
            request.query = q < 0 ? "" : target.substring(q + 1);
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) request.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            request.body = readBody(in, request.headers);
            Backend.Reply reply = backend.handle(request);
            System.out.println("[backend] " + request.method + " " + request.headers.get("host") + request.path + " -> " + reply.status
                    + (reply.message != null ? " " + reply.message : ""));
            write(s.getOutputStream(), reply);
        } catch (Exception e) {
            if (!(e instanceof java.net.SocketTimeoutException) && !(e instanceof javax.net.ssl.SSLException)) e.printStackTrace();
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                out.write(in.readNBytes(size));
            }
            while (!readLine(in).isEmpty()) ;
        } else if (headers.containsKey("content-length")) {
            out.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') line.write(c);
        if (c == -1 && line.size() == 0) return null;
        String s = line.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Backend.Reply reply) throws IOException {
        byte[] body;
        String type;
        int code = 200;
        if (reply.raw != null) {
            body = reply.raw;
            type = reply.contentType;
            code = reply.httpCode;
        } else {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("status", reply.status);
            if (reply.message != null) envelope.put("message", encrypt(reply.message));
            if (reply.data != null) envelope.put("data", encrypt(reply.data));
            body = new com.google.gson.Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** AES/ECB/PKCS5 with the app's primary key, Base64 without line breaks (api.AesCipher decodes either). */
    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses api.AesCipher.encrypt (Base64 with line breaks, then AES). */
    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }
}
