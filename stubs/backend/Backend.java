// Backend replacement: the in-memory data and the work behind every endpoint the app calls.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Data and endpoint work of the backend replacement; {@link BackendSeed} fills it, {@link BackendServer} serves it. */
final class Backend {
    static final class Request {
        String method, path, query;
        final Map<String, String> headers = new HashMap<>();
        byte[] body, file;
        String fileName;
        JsonObject params = new JsonObject();
    }

    static final class Reply {
        int status = 200, httpCode = 200;
        String message, data, contentType;
        byte[] raw;
    }

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Shop {
        long id;
        JsonObject business;
        double lat, lng;
        final List<JsonObject> items = new ArrayList<>(), anns = new ArrayList<>(), reviews = new ArrayList<>();
        int orders, delivered;
    }

    static final class Buyer {
        JsonObject customer;
        final Set<Long> subscribedShops = new LinkedHashSet<>(), hiddenAnnouncements = new HashSet<>();
        final Set<Integer> subscribedCategories = new LinkedHashSet<>();
        final Map<Long, JsonObject> prefs = new LinkedHashMap<>();
        final Map<Long, Integer> promoUses = new HashMap<>();

        long id() {
            return customer.get("id").getAsLong();
        }
    }

    static final class Otp {
        long id, validUpto;
        String mobile, code;
        int resends, attempts;
    }

    static final Gson GSON = new Gson();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
    /** Shops farther than this from the buyer are not "near by". */
    static final double NEARBY_KM = 20;
    /** Above this many items a shop's catalogue is sent page by page. */
    static final int PAGE_THRESHOLD = 100;

    final List<JsonObject> countries = new ArrayList<>(), promos = new ArrayList<>(), channels = new ArrayList<>(),
            complaints = new ArrayList<>(), feedback = new ArrayList<>(), callLogs = new ArrayList<>(), mails = new ArrayList<>(),
            reports = new ArrayList<>(), versions = new ArrayList<>();
    final Map<String, JsonArray> categories = new HashMap<>();
    final Map<Long, Shop> shops = new LinkedHashMap<>();
    final Map<Long, Buyer> buyers = new LinkedHashMap<>();
    final Map<Long, JsonObject> orders = new LinkedHashMap<>(), partners = new LinkedHashMap<>();
    final Map<Long, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Random random = new Random();
    long nextId;

    synchronized void seed() {
        for (Collection<?> c : List.of(countries, promos, channels, complaints, feedback, callLogs, mails, reports, versions, verified))
            c.clear();
        for (Map<?, ?> m : List.of(categories, shops, buyers, orders, partners, otps, lastOtp, files)) m.clear();
        nextId = 100_000;
        BackendSeed.seed(this);
    }

    synchronized String lastOtp(String mobile) {
        return lastOtp.get(mobile);
    }

    long nextId() {
        return ++nextId;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Reply handle(Request r) {
        try {
            r.params = params(r);
            return route(r);
        } catch (Fail f) {
            return reply(f.status, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply(500, "Server error: " + e, null);
        }
    }

    private Reply route(Request r) {
        String path = r.path, tail = null;
        if (path.startsWith("/fileManager/downloadFile/")) return download(path.substring("/fileManager/downloadFile/".length()));
        if (path.startsWith("/online-order/downloadInvoice/")) return invoice(path.substring("/online-order/downloadInvoice/".length()));
        if (path.startsWith("/termsAndConditions/") || path.startsWith("/privacyPolicy/")) return page(path);
        for (String prefix : new String[]{"/static/getCategoriesByOrigin/", "/subscription/subscribeBusiness/", "/subscription/unsubscribeBusiness/",
                "/online-order/view-detail/", "/online-order/rateThisOrder/", "/online-order/pagination/view/"}) {
            if (path.startsWith(prefix)) {
                tail = path.substring(prefix.length());
                path = prefix;
                break;
            }
        }
        switch (path) {
            case "/authenticate/createLoginOtp": return createOtp(r);
            case "/authenticate/resendLoginOtp": return resendOtp(r);
            case "/authenticate/verifyLoginOtp": return verifyOtp(r);
            case "/static/getCountries": return ok(null, array(countries));
            case "/static/getCategoriesByOrigin/": return categories(tail);
            case "/static/getAllNotificationChannels": return ok(null, array(channels));
            case "/static/getProfileNotificationChannels": return ok(null, array(buyer(r).prefs.values()));
            case "/buyer/getInfo": return buyerInfo(r);
            case "/buyer/create": return createBuyer(r);
            case "/buyer/updateInfo": return updateBuyer(r);
            case "/buyer/changeMobileNumber": return changeMobile(r);
            case "/buyer/sendVerificationMail": return verificationMail(r);
            case "/buyer/updateFirebaseToken": return pushToken(r);
            case "/buyer/updateNotificationSettings": return notificationSettings(r);
            case "/buyer/logout": return logout(r);
            case "/buyer/deleteBuyer": return deleteBuyer(r);
            case "/buyer/nearBy": return nearBy(r);
            case "/buyer/getBusinessDetails": return businessDetails(r);
            case "/buyer/getBusinessPrimaryStocksInfo": return primaryStocks(r);
            case "/buyer/getPaginatedStocksForBusiness": return pagedStocks(r);
            case "/notification/registerProfileNotificationType": return notificationType(r, true);
            case "/notification/unRegisterProfileNotificationType": return notificationType(r, false);
            case "/subscription/subscribeBusiness/": return subscribe(r, tail, true);
            case "/subscription/unsubscribeBusiness/": return subscribe(r, tail, false);
            case "/subscription/getAll": return subscriptions(r);
            case "/announcement/reportSpam": return reportSpam(r);
            case "/announcement/reportContent": return reportContent(r);
            case "/fileManager/upload": return upload(r);
            case "/fileManager/sendFeedback": return sendFeedback(r);
            case "/fileManager/registerComplaint": return registerComplaint(r);
            case "/complaint/searchComplaint": return searchComplaints(r);
            case "/online-order/getAllActivePromoCodes": return promoCodes(r, true);
            case "/promocode/getAllActiveOnlineOrderPromoCodes": return promoCodes(r, false);
            case "/online-order/applyPromoCode": return applyPromo(r);
            case "/online-order/getConvenienceFees": return convenienceFees(r);
            case "/online-order/newRequest": return newOrder(r);
            case "/payment-gateway/updateOnlineOrderPaymentRequest": return payment(r);
            case "/online-order/view-detail/": return ok(null, bundle(ownOrder(buyer(r), parseId(tail))));
            case "/online-order/pagination/view/": return orderPage(r, tail);
            case "/online-order/updateStatus": return updateStatus(r);
            case "/online-order/rateThisOrder/": return rate(r, tail);
            case "/online-order/rating-review/getByProfileId": return reviews(r);
            case "/online-order/getCustomerSupportInfoList": return supportContacts(r);
            case "/online-order/registerPreCallHistory": return preCall(r);
            case "/delivery_boy/getLocation": return partnerLocation(r);
            case "/appDetail/getLastVersion": return appVersion(r);
            default: throw new Fail(404, "Unknown path " + r.path);
        }
    }

    /** Request parameters: the decrypted JSON body, the multipart "requestBody" part, or the URL-encoded query string. */
    private static JsonObject params(Request r) {
        JsonObject params = new JsonObject();
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            multipart(r, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), params);
        } else if (r.body != null && r.body.length > 0) {
            String text = new String(r.body, StandardCharsets.UTF_8).trim();
            try {
                text = BackendServer.decrypt(text);
            } catch (Exception e) {
                if (!text.startsWith("{")) throw new Fail(400, "Unreadable request body");
            }
            JsonElement json = JsonParser.parseString(text.isEmpty() ? "{}" : text);
            if (json.isJsonObject()) params = json.getAsJsonObject();
        }
        // The app joins URL-encoded k=v pairs with '&'; a value may be JSON (an object or a list).
        if (!r.query.isEmpty()) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                JsonElement element = new JsonPrimitive(value);
                if (value.startsWith("{") || value.startsWith("[")) {
                    try {
                        element = JsonParser.parseString(value);
                    } catch (RuntimeException ignored) {
                    }
                }
                if (!params.has(key)) params.add(key, element);
            }
        }
        return params;
    }

    private static void multipart(Request r, String boundary, JsonObject params) {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int headEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = body.substring(start, headEnd);
            byte[] content = body.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                r.file = content;
                r.fileName = file.group(1);
            } else if (name.find() && name.group(1).equals("requestBody")) {
                JsonElement json = JsonParser.parseString(unescapeHtml(new String(content, StandardCharsets.UTF_8)));
                if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
            }
            start = next + 2;
        }
    }

    /** Undoes android.text.Html.escapeHtml. */
    static String unescapeHtml(String s) {
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " "));
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
        m.appendTail(out);
        return out.toString().replace("&amp;", "&");
    }

    // ------------------------------------------------------------------ login

    private Reply createOtp(Request r) {
        String mobile = str(r.params, "mobileNumber");
        countryOfNumber(mobile);
        Otp otp = new Otp();
        otp.id = nextId();
        otp.mobile = mobile;
        otps.put(otp.id, otp);
        sendCode(otp);
        return ok("OTP sent to " + mobile, otpInfo(otp));
    }

    private Reply resendOtp(Request r) {
        Otp otp = otp(r);
        if (otp.resends >= 3) throw new Fail(429, "Too many OTP requests, please try again later");
        otp.resends++;
        sendCode(otp);
        return ok("OTP sent again to " + otp.mobile, otpInfo(otp));
    }

    private Reply verifyOtp(Request r) {
        Otp otp = otp(r);
        String code = str(r.params, "otp");
        if (otp.code == null) throw new Fail(410, "This OTP was already used, please request a new one");
        if (now() > otp.validUpto) throw new Fail(410, "OTP expired, please resend it");
        if (++otp.attempts > 5) throw new Fail(429, "Too many wrong attempts, please resend the OTP");
        if (code == null || !otp.code.equals(code.trim())) throw new Fail(401, "Invalid OTP");
        otp.code = null;
        verified.add(otp.mobile);
        return ok("Mobile number verified", otpInfo(otp));
    }

    private void sendCode(Otp otp) {
        otp.code = String.format("%06d", random.nextInt(1_000_000));
        otp.validUpto = now() + 5 * MINUTE;
        otp.attempts = 0;
        lastOtp.put(otp.mobile, otp.code);
        // The code is only printed to standard output here, and no SMS is sent.
        System.out.println("[backend] SMS to " + otp.mobile + ": " + otp.code + " is your Saraku login code");
    }

    private Otp otp(Request r) {
        Otp otp = otps.get(longValue(r.params, "id"));
        if (otp == null) throw new Fail(404, "OTP request not found, please request a new OTP");
        return otp;
    }

    private JsonObject otpInfo(Otp otp) {
        Buyer buyer = buyerByMobile(otp.mobile);
        return o("id", otp.id, "mobileNumber", otp.mobile, "retryCount", otp.resends, "validUpto", date(otp.validUpto),
                "accountId", buyer != null ? buyer.id() : 0, "accountType", "BUYER");
    }

    /** The country whose dialling code starts the number, if the digits after it fit the country's rules. */
    JsonObject countryOfNumber(String mobile) {
        for (JsonObject country : countries) {
            String code = str(country, "code");
            JsonObject rules = country.getAsJsonObject("validation");
            if (mobile != null && mobile.startsWith(code)) {
                String digits = mobile.substring(code.length());
                if (digits.matches("\\d+") && digits.length() >= integer(rules, "minMobileNumberLength")
                        && mobile.length() <= integer(rules, "maxMobileNumberLength")) return country;
            }
        }
        throw new Fail(400, "Please enter a valid mobile number");
    }

    JsonObject countryByOrigin(String origin) {
        for (JsonObject country : countries) if (str(country, "origin").equalsIgnoreCase(String.valueOf(origin))) return country;
        throw new Fail(400, "Unknown country " + origin);
    }

    private Reply categories(String origin) {
        JsonArray list = categories.get(origin.toUpperCase());
        if (list == null) throw new Fail(404, "No categories for " + origin);
        return ok(null, list);
    }

    // ------------------------------------------------------------------ buyer profile

    Buyer buyerByMobile(String mobile) {
        for (Buyer b : buyers.values()) if (str(b.customer, "mobileNumber").equals(mobile)) return b;
        return null;
    }

    /** The buyer the request's headers name (buyerId, else mobileNumber). */
    Buyer buyer(Request r) {
        String id = r.headers.get("buyerid"), mobile = r.headers.get("mobilenumber");
        Buyer b = id != null && id.matches("\\d+") && !id.equals("0") ? buyers.get(Long.parseLong(id))
                : mobile != null && !mobile.isEmpty() ? buyerByMobile(mobile) : null;
        if (b != null) return b;
        if (id == null && mobile == null) throw new Fail(401, "Please log in first");
        throw new Fail(4002, "Your account was not found, please log in again");
    }

    private Buyer optionalBuyer(Request r) {
        try {
            return buyer(r);
        } catch (Fail f) {
            return null;
        }
    }

    private Reply buyerInfo(Request r) {
        JsonObject country = countryByOrigin(str(r.params, "origin"));
        Buyer b = buyerByMobile(str(r.params, "mobileNumber"));
        JsonObject data = o("country", country, "buyer", b != null ? b.customer : null);
        return b == null ? reply(404, "New buyer, please create your profile", data) : ok("Welcome back, " + str(b.customer, "name"), data);
    }

    private Reply createBuyer(Request r) {
        JsonObject profile = r.params;
        String mobile = str(profile, "mobileNumber");
        JsonObject country = countryOfNumber(mobile);
        if (buyerByMobile(mobile) != null) throw new Fail(409, "A buyer with this mobile number already exists");
        String referredBy = str(profile, "referredByCode");
        if (referredBy != null && !referredBy.isEmpty()
                && buyers.values().stream().noneMatch(b -> referredBy.equalsIgnoreCase(str(b.customer, "referralCode"))))
            throw new Fail(400, "Invalid referral code");
        Buyer b = new Buyer();
        long id = nextId();
        b.customer = o("id", id, "mobileNumber", mobile, "origin", str(country, "origin"), "createdAt", date(now()),
                "referralCode", initials(str(profile, "name")) + id, "referredByCode", referredBy, "emailIdVerified", false);
        applyProfile(b, profile, country);
        buyers.put(id, b);
        return ok("Your profile has been created", b.customer);
    }

    private Reply updateBuyer(Request r) {
        Buyer b = buyer(r);
        if (r.params.has("id") && longValue(r.params, "id") != b.id()) throw new Fail(403, "You can only update your own profile");
        applyProfile(b, r.params, countryByOrigin(str(b.customer, "origin")));
        return ok("Your profile has been updated", b.customer);
    }

    private void applyProfile(Buyer b, JsonObject profile, JsonObject country) {
        JsonObject rules = country.getAsJsonObject("validation");
        String name = str(profile, "name") == null ? "" : str(profile, "name").trim(), email = str(profile, "emailId") == null ? "" : str(profile, "emailId").trim();
        if (name.length() < integer(rules, "minBuyerNameLength") || name.length() > integer(rules, "maxBuyerNameLength"))
            throw new Fail(400, "Name must have " + integer(rules, "minBuyerNameLength") + " to " + integer(rules, "maxBuyerNameLength") + " characters");
        if (!email.isEmpty() && (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") || email.length() > integer(rules, "maxMailLength")))
            throw new Fail(400, "Please enter a valid e-mail address");
        JsonArray addresses = arr(profile, "addressInfoList");
        if (addresses == null || addresses.size() == 0) throw new Fail(400, "Please add at least one address");
        if (addresses.size() > integer(rules, "maxbuyerAddressCountLimit"))
            throw new Fail(400, "You can save at most " + integer(rules, "maxbuyerAddressCountLimit") + " addresses");
        for (JsonElement a : addresses)
            if (num(a.getAsJsonObject(), "latitude") == 0 || num(a.getAsJsonObject(), "longitude") == 0)
                throw new Fail(400, "Please pick each address on the map");
        JsonObject customer = b.customer;
        if (!email.equalsIgnoreCase(String.valueOf(str(customer, "emailId")))) customer.addProperty("emailIdVerified", false);
        customer.addProperty("name", name);
        customer.addProperty("emailId", email);
        // An address counts as verified once a verification mail went to it and the buyer entered its code.
        if (bool(profile, "emailIdVerified") && mails.stream().anyMatch(m -> str(m, "email").equalsIgnoreCase(email)))
            customer.addProperty("emailIdVerified", true);
        customer.add("addressInfoList", addresses);
        for (String key : new String[]{"pictureUrl", "image", "deviceInfo"}) if (profile.has(key)) customer.add(key, profile.get(key));
        JsonObject document = profile.has("profileDocument") && profile.get("profileDocument").isJsonObject() ? profile.getAsJsonObject("profileDocument") : new JsonObject();
        if (!document.has("id") || longValue(document, "id") == 0) document.addProperty("id", b.customer.get("id").getAsLong());
        customer.add("profileDocument", document);
    }

    private Reply changeMobile(Request r) {
        Buyer b = buyer(r);
        String mobile = str(r.params, "newMobileNumber");
        JsonObject country = countryOfNumber(mobile);
        if (!verified.contains(mobile)) throw new Fail(403, "Please verify the new mobile number first");
        Buyer other = buyerByMobile(mobile);
        if (other != null && other != b) throw new Fail(409, "This mobile number belongs to another account");
        b.customer.addProperty("mobileNumber", mobile);
        return ok("Mobile number changed to " + mobile, o("country", country, "buyer", b.customer));
    }

    private Reply verificationMail(Request r) {
        String email = str(r.params, "email_id"), code = str(r.params, "verification_code");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw new Fail(400, "Please enter a valid e-mail address");
        if (code == null || !code.matches("\\d{4,6}")) throw new Fail(400, "Missing verification code");
        mails.add(o("email", email.trim(), "code", code, "accountId", str(r.params, "account_id"), "sentAt", date(now())));
        // The verification code is only printed to standard output here, and no mail is sent.
        System.out.println("[backend] mail to " + email.trim() + ": " + code + " is your Saraku verification code");
        return ok("Verification code sent to " + email.trim(), null);
    }

    private Reply pushToken(Request r) {
        Buyer b = buyer(r);
        String token = str(r.params, "firebaseToken");
        if (token == null || token.isEmpty()) token = r.headers.get("firebasetoken");
        if (token == null || token.isEmpty() || token.equals("null")) throw new Fail(400, "Missing push token");
        JsonObject device = r.params.has("deviceId") ? r.params.deepCopy() : b.customer.has("deviceInfo") && b.customer.get("deviceInfo").isJsonObject()
                ? b.customer.getAsJsonObject("deviceInfo") : new JsonObject();
        device.addProperty("firebaseToken", token);
        b.customer.add("deviceInfo", device);
        return ok("Push notifications registered", null);
    }

    private Reply logout(Request r) {
        Buyer b = buyer(r);
        if (b.customer.has("deviceInfo") && b.customer.get("deviceInfo").isJsonObject()) b.customer.getAsJsonObject("deviceInfo").remove("firebaseToken");
        return ok("Logged out successfully", null);
    }

    private Reply deleteBuyer(Request r) {
        Buyer b = buyer(r);
        buyers.remove(b.id());
        verified.remove(str(b.customer, "mobileNumber"));
        return ok("Your account has been deleted", null);
    }

    // ------------------------------------------------------------------ notifications

    private JsonObject channel(long id) {
        for (JsonObject c : channels) if (longValue(c, "channelId") == id) return c;
        throw new Fail(404, "Notification channel not found");
    }

    private JsonObject preference(Buyer b, long channelId, boolean push) {
        return b.prefs.computeIfAbsent(channelId, id -> o("id", nextId(), "profileId", b.id(), "channelId", id, "pushEnabled", push,
                "whatsAppEnabled", false, "smsEnabled", false, "emailEnabled", false, "profileNotificationTypes", new JsonArray()));
    }

    private Reply notificationSettings(Request r) {
        Buyer b = buyer(r);
        JsonObject channel = channel(longValue(r.params, "channelId")), pref = preference(b, longValue(channel, "channelId"), false);
        // A medium can only be switched on where the channel offers it.
        for (String medium : new String[]{"pushEnabled", "whatsAppEnabled", "smsEnabled", "emailEnabled"})
            pref.addProperty(medium, bool(r.params, medium) && bool(channel, medium));
        return ok("Notification settings saved", pref);
    }

    private Reply notificationType(Request r, boolean register) {
        Buyer b = buyer(r);
        JsonObject channel = channel(longValue(r.params, "channelId"));
        String type = str(r.params, "notificationType");
        JsonObject known = null;
        for (JsonElement t : channel.getAsJsonArray("notificationTypes"))
            if (str(t.getAsJsonObject(), "notificationType").equals(type)) known = t.getAsJsonObject();
        if (known == null) throw new Fail(404, "Unknown notification type " + type);
        if (!register && !b.prefs.containsKey(longValue(channel, "channelId"))) throw new Fail(404, "No settings saved for this channel");
        JsonObject pref = preference(b, longValue(channel, "channelId"), true);
        JsonArray types = pref.getAsJsonArray("profileNotificationTypes"), kept = new JsonArray();
        for (JsonElement t : types) if (!str(t.getAsJsonObject(), "notificationType").equals(type)) kept.add(t);
        if (register) kept.add(o("id", nextId(), "profileId", b.id(), "channelId", longValue(channel, "channelId"), "notificationType", type));
        pref.add("profileNotificationTypes", kept);
        return ok(str(known, "typeName") + (register ? " notifications turned on" : " notifications turned off"), pref);
    }

    // ------------------------------------------------------------------ shops

    Shop shop(long id) {
        Shop shop = shops.get(id);
        if (shop == null) throw new Fail(404, "Shop not found");
        return shop;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<JsonObject> activeAnnouncements(Shop shop, Buyer b, double distance) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : shop.anns) {
            if (bool(a, "enabled") && !bool(a, "adminDisabled") && millis(str(a, "startTime")) <= now() && now() <= millis(str(a, "endTime"))
                    && num(a, "distanceCoverage") >= distance && (b == null || !b.hiddenAnnouncements.contains(longValue(a, "announcementId")))) list.add(a);
        }
        return list;
    }

    private JsonObject summary(Shop shop, Buyer b, double distance, List<JsonObject> announcements) {
        for (JsonObject a : announcements) a.addProperty("totalViewsCount", integer(a, "totalViewsCount") + 1);
        int minutes = (int) Math.ceil(distance / 20 * 60) + 5;
        return o("business", shop.business, "deliveredRatio", shop.orders == 0 ? 0 : round2(100.0 * shop.delivered / shop.orders),
                "rating", rating(shop), "totalNoOfRating", shop.reviews.size(), "totalNoOfOrders", shop.orders, "distanceBetween", round2(distance),
                "subscribed", b != null && b.subscribedShops.contains(shop.id), "announcementList", array(announcements),
                "durationElement", o("text", minutes + " mins", "value", minutes * 60),
                "distanceElement", o("text", String.format("%.1f km", distance), "value", (int) (distance * 1000)));
    }

    static Double rating(Shop shop) {
        if (shop.reviews.isEmpty()) return null;
        return round2(shop.reviews.stream().mapToDouble(r -> num(r, "rating")).average().orElse(0));
    }

    private boolean delivers(Shop shop, double distance) {
        JsonObject d = shop.business.getAsJsonObject("deliveryInfo");
        return bool(d, "serviceAvailable") && distance >= num(d, "minimumKM") && distance <= num(d, "maximumKM");
    }

    private boolean inCategories(Shop shop, Set<Integer> ids) {
        for (JsonElement c : shop.business.getAsJsonArray("categories")) {
            if (ids.contains(integer(c.getAsJsonObject(), "categoryId"))) return true;
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("subCategories"))
                if (ids.contains(integer(sub.getAsJsonObject(), "categoryId"))) return true;
        }
        return false;
    }

    private boolean matches(Shop shop, String query) {
        if (query == null || query.trim().isEmpty()) return true;
        String q = query.trim().toLowerCase();
        return String.valueOf(str(shop.business, "name")).toLowerCase().contains(q) || String.valueOf(str(shop.business, "slogan")).toLowerCase().contains(q)
                || shop.business.get("categories").toString().toLowerCase().contains(q);
    }

    private Reply nearBy(Request r) {
        JsonObject p = r.params;
        Buyer b = optionalBuyer(r);
        double lat = num(p, "latitude"), lng = num(p, "longitude");
        boolean door = bool(p, "doorDelivery"), forAnnouncement = bool(p, "forAnnouncement"), forSubscription = bool(p, "forSubscription");
        Set<Integer> wanted = ids(p.get("categoriesIds"));
        List<Object[]> found = new ArrayList<>();
        for (Shop shop : shops.values()) {
            double d = distanceKm(lat, lng, shop.lat, shop.lng);
            if (d > NEARBY_KM || (door && !delivers(shop, d)) || !matches(shop, str(p, "queryText"))) continue;
            if (forSubscription) {
                if (b == null || (!b.subscribedShops.contains(shop.id) && !inCategories(shop, b.subscribedCategories))) continue;
            } else if (!wanted.isEmpty() && !inCategories(shop, wanted)) continue;
            List<JsonObject> anns = activeAnnouncements(shop, b, d);
            if (forAnnouncement && anns.isEmpty()) continue;
            found.add(new Object[]{shop, d, forAnnouncement || forSubscription ? anns : new ArrayList<JsonObject>()});
        }
        found.sort(Comparator.comparingDouble(f -> (Double) f[1]));
        int page = Math.max(0, integer(p, "pageNo")), size = integer(p, "dataPerPage") > 0 ? integer(p, "dataPerPage") : 10;
        JsonArray list = new JsonArray();
        int announcements = 0, unread = 0;
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
            @SuppressWarnings("unchecked") List<JsonObject> anns = (List<JsonObject>) found.get(i)[2];
            announcements += anns.size();
            if (b != null && b.subscribedShops.contains(((Shop) found.get(i)[0]).id) && !anns.isEmpty()) unread++;
            list.add(summary((Shop) found.get(i)[0], b, (Double) found.get(i)[1], anns));
        }
        return ok(null, o("dataPerPage", size, "totalNoOfRecords", found.size(), "nextPageNo", (page + 1) * size < found.size() ? page + 1 : -1,
                "businesses", list, "unreadSubscriptionsCount", unread, "totalNoOfAnnouncements", announcements));
    }

    /** Shops by id (queryText) or by categories, for QR codes, notifications and repeat orders. */
    private Reply businessDetails(Request r) {
        JsonObject p = r.params;
        Buyer b = optionalBuyer(r);
        String query = str(p, "queryText");
        Set<Integer> wanted = ids(p.get("categoriesIds"));
        double lat = num(p, "latitude"), lng = num(p, "longitude");
        JsonArray list = new JsonArray();
        for (Shop shop : shops.values()) {
            boolean hit = query != null && !query.isEmpty() ? (query.matches("\\d+") ? shop.id == Long.parseLong(query) : matches(shop, query))
                    : !wanted.isEmpty() && inCategories(shop, wanted);
            if (query != null && !query.isEmpty() && !wanted.isEmpty()) hit = hit && inCategories(shop, wanted);
            double d = lat == 0 && lng == 0 ? 0 : distanceKm(lat, lng, shop.lat, shop.lng);
            if (hit && bool(p, "doorDelivery") && (lat != 0 || lng != 0) && !delivers(shop, d)) hit = false;
            if (hit) list.add(summary(shop, b, d, new ArrayList<>()));
        }
        if (list.size() == 0) throw new Fail(404, "The requested shop is not available at your location");
        return ok(null, o("dataPerPage", list.size(), "totalNoOfRecords", list.size(), "nextPageNo", -1, "businesses", list));
    }

    private Reply subscribe(Request r, String id, boolean subscribe) {
        Buyer b = buyer(r);
        Shop shop = shop(parseId(id));
        String name = str(shop.business, "name");
        if (subscribe == b.subscribedShops.contains(shop.id))
            throw new Fail(409, subscribe ? "You have already subscribed to " + name : "You are not subscribed to " + name);
        if (subscribe) b.subscribedShops.add(shop.id);
        else b.subscribedShops.remove(shop.id);
        return ok(subscribe ? "Subscribed to " + name : "Unsubscribed from " + name, null);
    }

    private Reply subscriptions(Request r) {
        Buyer b = buyer(r);
        JsonArray list = new JsonArray();
        for (long id : b.subscribedShops) {
            Shop shop = shops.get(id);
            if (shop != null) list.add(o("id", id, "business", shop.business, "rating", rating(shop), "categoryId", 0));
        }
        for (int id : b.subscribedCategories) list.add(o("id", id, "categoryId", id, "categoryName", categoryName(id)));
        return ok(null, list);
    }

    String categoryName(int id) {
        for (JsonElement c : categories.get(BackendServer.ORIGIN)) {
            if (integer(c.getAsJsonObject(), "categoryId") == id) return str(c.getAsJsonObject(), "name");
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subCategories"))
                if (integer(s.getAsJsonObject(), "categoryId") == id) return str(s.getAsJsonObject(), "name");
        }
        return null;
    }

    private JsonObject announcement(long id) {
        for (Shop shop : shops.values()) for (JsonObject a : shop.anns) if (longValue(a, "announcementId") == id) return a;
        throw new Fail(404, "Announcement not found");
    }

    private Reply reportSpam(Request r) {
        Buyer b = buyer(r);
        JsonObject a = announcement(longValue(r.params, "announcement_id"));
        if (!bool(r.params, "spammed")) throw new Fail(400, "Nothing to report");
        a.addProperty("totalSplamCount", integer(a, "totalSplamCount") + 1);
        b.hiddenAnnouncements.add(longValue(a, "announcementId"));
        return ok("Announcement reported as spam, you will not see it again", null);
    }

    private Reply reportContent(Request r) {
        Buyer b = buyer(r);
        JsonObject a = announcement(longValue(r.params, "announcement_id"));
        String message = str(r.params, "reported_message");
        if (message == null || message.trim().isEmpty()) throw new Fail(400, "Please tell us what is wrong with this announcement");
        reports.add(o("announcementId", longValue(a, "announcementId"), "buyerId", b.id(), "message", message.trim(), "reportedAt", date(now())));
        b.hiddenAnnouncements.add(longValue(a, "announcementId"));
        return ok("Thanks, our team will review this announcement", null);
    }

    // ------------------------------------------------------------------ catalogue

    /** The shop's items that can be ordered online, matching the search, with the buyer's usage counts, sorted. */
    private List<JsonObject> catalogue(Shop shop, Buyer b, String query, int categoryId, int sortBy) {
        String q = query == null ? "" : query.trim().toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : shop.items) {
            if (categoryId > 0 && integer(item, "categoryId") != categoryId) continue;
            boolean nameHit = str(item, "name").toLowerCase().contains(q);
            JsonObject copy = item.deepCopy();
            JsonArray cards = new JsonArray();
            for (JsonElement card : item.getAsJsonArray("rateCards")) {
                JsonObject c = card.getAsJsonObject().deepCopy();
                JsonArray online = new JsonArray();
                for (JsonElement s : c.getAsJsonArray("stockUpdateHistories")) if (bool(s.getAsJsonObject(), "availableForOnline")) online.add(s);
                c.add("stockUpdateHistories", online);
                if (online.size() > 0 && (nameHit || str(c, "weight").toLowerCase().contains(q))) cards.add(c);
            }
            if (cards.size() == 0) continue;
            copy.add("rateCards", cards);
            int used = 0;
            if (b != null) {
                for (JsonObject order : orders.values()) {
                    if (longValue(order, "buyerId") != b.id()) continue;
                    for (JsonElement line : order.getAsJsonArray("orderItems"))
                        if (str(item, "itemId").equals(str(line.getAsJsonObject(), "itemId"))) used++;
                }
            }
            copy.addProperty("usageCount", used);
            list.add(copy);
        }
        Comparator<JsonObject> byName = Comparator.comparing(i -> str(i, "name").toLowerCase());
        list.sort(sortBy == 1 ? byName : Comparator.<JsonObject>comparingInt(i -> -integer(i, "usageCount")).thenComparing(byName));
        return list;
    }

    private static JsonArray slice(List<JsonObject> list, int offset, int size) {
        return array(list.subList(Math.min(Math.max(offset, 0), list.size()), Math.min(list.size(), Math.max(offset, 0) + size)));
    }

    private Reply primaryStocks(Request r) {
        JsonObject p = r.params;
        Shop shop = shop(longValue(p, "businessId"));
        if (longValue(p, "announcementId") != 0) {
            for (JsonObject a : shop.anns)
                if (longValue(a, "announcementId") == longValue(p, "announcementId")) a.addProperty("totalClicksCount", integer(a, "totalClicksCount") + 1);
        }
        List<JsonObject> list = catalogue(shop, optionalBuyer(r), str(p, "searchQuery"), 0, integer(p, "sortBy"));
        boolean paged = list.size() > PAGE_THRESHOLD;
        int size = integer(p, "dataPerPage") > 0 ? integer(p, "dataPerPage") : PAGE_THRESHOLD;
        if (paged) size = Math.min(size, PAGE_THRESHOLD);
        Map<Integer, JsonObject> used = new java.util.TreeMap<>();
        for (JsonObject item : list) used.put(integer(item, "categoryId"), o("categoryId", integer(item, "categoryId"), "name", categoryName(integer(item, "categoryId"))));
        return ok(null, o("categories", array(used.values()), "items", slice(list, integer(p, "offset"), size), "dataPerPage", size,
                "totalNoOfRecords", list.size(), "paginationRequired", paged));
    }

    private Reply pagedStocks(Request r) {
        JsonObject p = r.params;
        List<JsonObject> list = catalogue(shop(longValue(p, "businessId")), optionalBuyer(r), str(p, "searchQuery"), integer(p, "categoryId"), integer(p, "sortBy"));
        int size = integer(p, "dataPerPage") > 0 ? integer(p, "dataPerPage") : PAGE_THRESHOLD;
        return ok(null, o("dataPerPage", size, "totalNoOfRecords", list.size(), "items", slice(list, integer(p, "offset"), size)));
    }

    // ------------------------------------------------------------------ promo codes

    /** Why the promo can't be used by this buyer (at this shop), or null when it can. */
    private String ineligible(JsonObject promo, Buyer b, Long shopId) {
        String code = str(promo, "code");
        if (!bool(promo, "enabled") || millis(str(promo, "validFrom")) > now() || millis(str(promo, "validUpto")) < now())
            return "Promo code " + code + " has expired";
        if (b != null && b.promoUses.getOrDefault(longValue(promo, "id"), 0) >= integer(promo, "purchaseLimit"))
            return "You have already used " + code + " " + integer(promo, "purchaseLimit") + " time(s)";
        if (shopId != null && !listed(promo.getAsJsonArray("businessInfos"), shopId)) return code + " is not valid at this shop";
        if (b != null && !listed(promo.getAsJsonArray("buyerInfos"), b.id())) return code + " is not valid for your account";
        return null;
    }

    private static boolean listed(JsonArray profiles, long id) {
        if (profiles == null || profiles.size() == 0) return true;
        for (JsonElement p : profiles) if (longValue(p.getAsJsonObject(), "profileId") == id) return true;
        return false;
    }

    private JsonObject forBuyer(JsonObject promo, Buyer b) {
        JsonObject copy = promo.deepCopy();
        copy.addProperty("availableLimit", integer(promo, "purchaseLimit") - b.promoUses.getOrDefault(longValue(promo, "id"), 0));
        return copy;
    }

    private Reply promoCodes(Request r, boolean forOrder) {
        Buyer b = buyer(r);
        Long shopId = forOrder ? shop(longValue(r.params, "businessId")).id : null;
        JsonArray list = new JsonArray();
        for (JsonObject promo : promos) if (bool(promo, "visible") && ineligible(promo, b, shopId) == null) list.add(forBuyer(promo, b));
        return ok(list.size() == 0 ? "No promo codes available right now" : "Promo codes", list);
    }

    private JsonObject promo(JsonObject applied) {
        if (applied == null) throw new Fail(400, "Please choose a promo code");
        for (JsonObject promo : promos)
            if (longValue(promo, "id") == longValue(applied, "id") || str(promo, "code").equalsIgnoreCase(String.valueOf(str(applied, "code")))) return promo;
        throw new Fail(404, "Promo code not found");
    }

    /** The promo's discount: a percentage of the order amount (ORDER) or of the delivery charge (DELIVERY), capped. */
    private double discount(JsonObject promo, Buyer b, long shopId, double orderAmount, double deliveryCharge, String currency) {
        String why = ineligible(promo, b, shopId), code = str(promo, "code");
        if (why != null) throw new Fail(400, why);
        if (orderAmount < num(promo, "minimumOrderAmount"))
            throw new Fail(400, "Add items worth " + currency + money(num(promo, "minimumOrderAmount") - orderAmount) + " more to use " + code);
        double base = "DELIVERY".equals(str(promo, "type")) ? deliveryCharge : orderAmount;
        if (base <= 0) throw new Fail(400, "There is no delivery charge to discount with " + code);
        return round2(Math.min(base * num(promo, "discountPercentage") / 100, num(promo, "maximumDeduction")));
    }

    private static JsonObject applied(JsonObject promo, long shopId) {
        return o("id", longValue(promo, "id"), "businessId", shopId, "code", str(promo, "code"), "visible", bool(promo, "visible"),
                "validFrom", str(promo, "validFrom"), "validUpto", str(promo, "validUpto"), "minimumOrderAmount", integer(promo, "minimumOrderAmount"),
                "maximumDeduction", integer(promo, "maximumDeduction"), "discountPercentage", integer(promo, "discountPercentage"),
                "purchaseLimit", integer(promo, "purchaseLimit"));
    }

    private Reply applyPromo(Request r) {
        Buyer b = buyer(r);
        JsonObject p = r.params;
        Shop shop = shop(longValue(p, "businessId"));
        JsonObject promo = promo(obj(p, "inAppOrderPromoCode"));
        String currency = currency(b);
        double orderAmount = num(p, "orderAmount"), delivery = Math.max(0, num(p, "deliveryCharge"));
        double total = num(p, "totalAmount") > 0 ? num(p, "totalAmount") : orderAmount + delivery;
        double discount = discount(promo, b, shop.id, orderAmount, delivery, currency);
        return ok("Promo code " + str(promo, "code") + " applied, you save " + currency + money(discount),
                o("businessId", shop.id, "orderAmount", orderAmount, "deliveryCharge", num(p, "deliveryCharge"), "totalAmount", total,
                        "discountAmount", discount, "billAmount", round2(total - discount), "inAppOrderPromoCode", applied(promo, shop.id)));
    }

    private String currency(Buyer b) {
        return str(countryByOrigin(str(b.customer, "origin")), "currencySymbol");
    }

    static double convenienceFee(double bill) {
        return round2(Math.min(50, Math.max(1, bill * 0.02)));
    }

    private Reply convenienceFees(Request r) {
        double bill = num(r.params, "billAmount");
        if (bill <= 0) throw new Fail(400, "Bill amount is missing");
        return ok(null, o("text", "Convenience fee (2%, at most 50)", "value", 2, "amount", convenienceFee(bill)));
    }

    // ------------------------------------------------------------------ orders

    /** Delivery charge by the shop's option: 0 free, 1 free up to some km then per km, 2 per km, 3 agreed with the shop (-1). */
    static double deliveryCharge(JsonObject info, double distance) {
        double rounded = Math.round(distance * 10) / 10.0;
        switch (integer(info, "deliveryOption")) {
            case 1: return distance > num(info, "freeDeliveryUpto") ? round2((rounded - num(info, "freeDeliveryUpto")) * num(info, "costPerKM")) : 0;
            case 2: return round2(rounded * num(info, "costPerKM"));
            case 3: return -1;
            default: return 0;
        }
    }

    /**
     * Places an order from the app's Order JSON: prices, taxes, delivery charge and discount are worked out here from
     * the shop's catalogue and rules; tracked stock is taken. Also used by the seed (with a past time).
     */
    JsonObject placeOrder(Buyer b, JsonObject p, long time) {
        Shop shop = shop(longValue(p, "businessId"));
        JsonObject business = shop.business, country = countryByOrigin(str(b.customer, "origin"));
        boolean gst = "GST".equals(str(country.getAsJsonObject("validation"), "taxFormat"));
        String transit = str(p, "transit") != null ? str(p, "transit") : str(p, "deliveryMode") != null ? str(p, "deliveryMode")
                : str(p, "transitType") != null ? str(p, "transitType") : "SELF_PICKUP";
        String payment = str(p, "transactionType");
        if (payment == null) throw new Fail(400, "Please choose a payment method");
        JsonObject options = business.getAsJsonObject("paymentOption");
        boolean accepted = payment.equals("CASH") ? bool(options, "cashAccepted") : payment.equals("CARD") ? bool(options, "cardAccepted")
                : payment.equals("ONLINE_PAYMENT") ? bool(options, "onlinePaymentAccepted") : payment.equals("MEAL_PASS") ? bool(options, "mealPassAccepted")
                : payment.equals("WALLET") ? options.getAsJsonArray("walletList").size() > 0 : payment.equals("BANK") && options.getAsJsonArray("bankDetailList").size() > 0;
        if (!accepted) throw new Fail(400, str(business, "name") + " does not accept this payment method");
        JsonArray cart = arr(p, "orderItems");
        if (cart == null || cart.size() == 0) throw new Fail(400, "Your cart is empty");
        JsonArray lines = new JsonArray();
        List<Object[]> taken = new ArrayList<>();
        double subtotal = 0, tax = 0, stateTax = 0, centralTax = 0;
        for (JsonElement element : cart) {
            JsonObject in = element.getAsJsonObject(), item = null, card = null, stock = null;
            for (JsonObject i : shop.items) if (i.get("itemId").getAsString().equals(str(in, "itemId"))) item = i;
            if (item == null) throw new Fail(409, "An item in your cart is no longer sold by " + str(business, "name"));
            for (JsonElement c : item.getAsJsonArray("rateCards")) {
                for (JsonElement s : c.getAsJsonObject().getAsJsonArray("stockUpdateHistories")) {
                    boolean cardHit = str(c.getAsJsonObject(), "cloudId").equals(str(in, "rateCardId"));
                    if (str(s.getAsJsonObject(), "cloudId").equals(str(in, "stockUpdateHistoryId")) || (cardHit && stock == null)) {
                        card = c.getAsJsonObject();
                        stock = s.getAsJsonObject();
                    }
                }
            }
            double count = num(in, "count"), price = stock == null ? 0 : num(stock, "sellingPrice");
            String label = str(item, "name") + (card != null ? " " + str(card, "weight") : "");
            if (stock == null || !bool(stock, "availableForOnline")) throw new Fail(409, label + " is no longer available");
            if (count <= 0) throw new Fail(400, "Please enter a quantity for " + label);
            if (bool(card, "trackClearance") && count > num(stock, "availableCount"))
                throw new Fail(409, "Sorry, only " + money(num(stock, "availableCount")) + " left of " + label);
            taken.add(new Object[]{card, stock, count});
            double amount = price * count;
            double state = gst ? round2(num(item, "stateTaxPercentage") * amount / 100) : 0, central = gst ? round2(num(item, "centralTaxPercentage") * amount / 100) : 0;
            double single = gst ? 0 : round2(num(item, "taxPercentage") * amount / 100);
            subtotal += amount + ("EXCLUDE".equals(str(item, "gstType")) ? state + central + single : 0);
            tax += single;
            stateTax += state;
            centralTax += central;
            JsonObject rateCard = card.deepCopy();
            rateCard.add("stockUpdateHistories", array(List.of(stock)));
            lines.add(o("name", str(item, "name"), "itemId", str(item, "itemId"), "rateCardId", str(card, "cloudId"), "stockUpdateHistoryId", str(stock, "cloudId"),
                    "weight", str(card, "weight"), "count", count, "price", price, "mrp", num(stock, "mrp"), "hsnCode", str(item, "hsnCode"),
                    "gstType", str(item, "gstType"), "taxPercentage", gst ? 0 : num(item, "taxPercentage"), "stateTaxPercentage", gst ? num(item, "stateTaxPercentage") : 0,
                    "centralTaxPercentage", gst ? num(item, "centralTaxPercentage") : 0, "integratedTaxPercentage", 0, "taxAmount", single,
                    "stateTaxAmount", state, "centralTaxAmount", central, "integratedTaxAmount", 0,
                    "profitOrLoss", round2((num(stock, "mrp") - price) * count), "rateCard", rateCard));
        }
        subtotal = round2(subtotal);
        JsonObject destination = obj(p, "destination"), info = business.getAsJsonObject("deliveryInfo");
        double distance = destination != null ? distanceKm(num(destination, "latitude"), num(destination, "longitude"), shop.lat, shop.lng) : num(p, "distanceBetween");
        double delivery = 0;
        String currency = str(country, "currencySymbol");
        if (transit.equals("DOOR_DELIVERY")) {
            if (destination == null) throw new Fail(400, "Please choose a delivery address");
            if (!delivers(shop, distance))
                throw new Fail(400, bool(info, "serviceAvailable") ? str(business, "name") + " delivers only within " + integer(info, "maximumKM") + " km"
                        : str(business, "name") + " does not deliver, please choose self pickup");
            int minimum = Math.max(integer(info, "smartMinimumBillAmount"), integer(info, "minimumBill"));
            if (subtotal < minimum) throw new Fail(400, "Minimum bill for door delivery is " + currency + minimum);
            if (integer(info, "maximumBill") > 0 && subtotal > integer(info, "maximumBill"))
                throw new Fail(400, "Maximum bill for door delivery is " + currency + integer(info, "maximumBill"));
            delivery = deliveryCharge(info, distance);
        }
        double total = round2(subtotal + Math.max(0, delivery)), discount = 0;
        JsonObject promo = null;
        if (obj(p, "inAppOrderPromoCode") != null) {
            promo = promo(obj(p, "inAppOrderPromoCode"));
            discount = discount(promo, b, shop.id, subtotal, Math.max(0, delivery), currency);
        }
        double bill = round2(total - discount), fee = payment.equals("ONLINE_PAYMENT") ? convenienceFee(total) : 0;
        for (Object[] t : taken) {
            JsonObject stock = (JsonObject) t[1];
            if (bool((JsonObject) t[0], "trackClearance")) stock.addProperty("availableCount", num(stock, "availableCount") - (Double) t[2]);
        }
        if (promo != null) b.promoUses.merge(longValue(promo, "id"), 1, Integer::sum);
        long id = nextId();
        JsonObject admin = business.getAsJsonObject("businessAdminConfig");
        double commission = round2(bill * num(admin, "commissionPercentage") / 100);
        JsonObject origin = o("latitude", shop.lat, "longitude", shop.lng, "type", str(business, "name"),
                "address", str(business.getAsJsonObject("addressInfo"), "address"));
        JsonObject order = o("orderId", id, "buyerId", b.id(), "businessId", shop.id, "announcementId", longValue(p, "announcementId"),
                "pronouncementId", longValue(p, "pronouncementId"), "orderItems", lines, "orderAmount", subtotal, "deliveryCharge", delivery, "totalAmount", total,
                "discountAmount", discount, "billAmount", bill, "convenienceFees", fee, "taxAmount", round2(tax), "stateTaxAmount", round2(stateTax),
                "centralTaxAmount", round2(centralTax), "integratedTaxAmount", 0, "transactionType", payment, "transit", transit, "transitType", transit,
                "wallet", obj(p, "wallet"), "bankDetail", obj(p, "bankDetail"), "destination", destination, "origin", origin,
                "distanceBetween", round2(distance), "latitude", destination != null ? num(destination, "latitude") : shop.lat,
                "longitude", destination != null ? num(destination, "longitude") : shop.lng,
                "inAppOrderPromoCode", promo != null ? applied(promo, shop.id) : null, "createdAt", date(time),
                "onlineOrderAdminConfig", o("id", id, "commissionPercentage", integer(admin, "commissionPercentage"), "commissionAmount", commission,
                        "shopAmount", round2(bill - commission), "onlineOrderDeliveryConfig", o("id", id, "deliveryBoyId", 0, "deliveryAllowance", 0, "distanceTravelled", 0)),
                "orderStatusUpdates", new JsonArray());
        if (payment.equals("ONLINE_PAYMENT"))
            order.add("onlineOrderTransactionHistory", o("transactionHistoryId", nextId(), "transactionId", "order_" + id));
        JsonObject status = obj(p, "orderStatus");
        addStatus(order, "REQUESTED", status != null ? str(status, "hint") : null, time);
        orders.put(id, order);
        shop.orders++;
        return order;
    }

    static String progress(String title) {
        switch (title) {
            case "REQUESTED": case "RECEIVED": return "NEW";
            case "CONFIRMED": case "DISPATCHED": case "ONTHEWAY": return "IN_PROGRESS";
            default: return "COMPLETED";
        }
    }

    static void addStatus(JsonObject order, String title, String hint, long time) {
        JsonArray updates = order.getAsJsonArray("orderStatusUpdates");
        long previous = updates.size() == 0 ? time : millis(str(updates.get(updates.size() - 1).getAsJsonObject(), "date"));
        JsonObject update = o("title", title, "date", date(time), "hint", hint, "duration", (time - previous) / 1000);
        updates.add(update);
        order.add("orderStatus", update);
        order.addProperty("status", progress(title));
    }

    static String lastTitle(JsonObject order) {
        return str(order.getAsJsonObject("orderStatus"), "title");
    }

    private Reply newOrder(Request r) {
        JsonObject order = placeOrder(buyer(r), r.params, now());
        boolean online = order.has("onlineOrderTransactionHistory");
        return ok(online ? "Order #" + longValue(order, "orderId") + " created, please complete the payment"
                : "Order #" + longValue(order, "orderId") + " placed successfully", order);
    }

    JsonObject ownOrder(Buyer b, long id) {
        JsonObject order = orders.get(id);
        if (order == null || longValue(order, "buyerId") != b.id()) throw new Fail(404, "Order not found");
        return order;
    }

    private JsonObject bundle(JsonObject order) {
        Shop shop = shops.get(longValue(order, "businessId"));
        long partner = longValue(order.getAsJsonObject("onlineOrderAdminConfig").getAsJsonObject("onlineOrderDeliveryConfig"), "deliveryBoyId");
        return o("guestInfo", o("id", shop.id, "name", str(shop.business, "name"), "mobileNumber", str(shop.business, "mobileNumber"),
                "pictureUrl", str(shop.business, "pictureUrl"), "rating", rating(shop)), "deliveryInfo", partners.get(partner), "orderDetails", order);
    }

    private static boolean unpaid(JsonObject order) {
        return order.has("onlineOrderTransactionHistory") && !order.getAsJsonObject("onlineOrderTransactionHistory").has("paymentId");
    }

    private Reply orderPage(Request r, String state) {
        Buyer b = buyer(r);
        if (!List.of("NEW", "IN_PROGRESS", "COMPLETED").contains(state)) throw new Fail(404, "Unknown order list " + state);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders.values())
            if (longValue(order, "buyerId") == b.id() && state.equals(str(order, "status")) && !unpaid(order)) list.add(order);
        list.sort(Comparator.comparingLong(o -> -longValue(o, "orderId")));
        int page = Math.max(0, integer(r.params, "pageNo")), size = integer(r.params, "dataPerPage") > 0 ? integer(r.params, "dataPerPage") : 10;
        JsonArray bundles = new JsonArray();
        for (JsonElement order : slice(list, page * size, size)) bundles.add(bundle(order.getAsJsonObject()));
        return ok(null, o("dataPerPage", size, "totalNoOfRecords", list.size(), "nextPageNo", (page + 1) * size < list.size() ? page + 1 : -1,
                "prevPageNo", page - 1, "listData", bundles));
    }

    private Reply payment(Request r) {
        Buyer b = buyer(r);
        String paymentId = str(r.params, "razorpay_payment_id"), gatewayOrder = str(r.params, "razorpay_order_id");
        for (JsonObject order : orders.values()) {
            JsonObject transaction = order.getAsJsonObject("onlineOrderTransactionHistory");
            if (transaction == null || !str(transaction, "transactionId").equals(gatewayOrder)) continue;
            if (longValue(order, "buyerId") != b.id()) throw new Fail(403, "This payment belongs to another account");
            if (transaction.has("paymentId")) throw new Fail(409, "Order #" + longValue(order, "orderId") + " is already paid");
            if (paymentId == null || paymentId.isEmpty()) throw new Fail(400, "Payment id is missing");
            transaction.addProperty("paymentId", paymentId);
            return ok("Payment received for order #" + longValue(order, "orderId"), order);
        }
        throw new Fail(404, "No order waits for this payment");
    }

    private Reply updateStatus(Request r) {
        Buyer b = buyer(r);
        JsonObject order = ownOrder(b, longValue(r.params, "orderId")), status = obj(r.params, "orderStatus");
        String title = status == null ? null : str(status, "title"), hint = status == null ? null : str(status, "hint");
        if (!"CANCELED".equals(title)) throw new Fail(403, "Buyers can only cancel an order");
        if (!"NEW".equals(str(order, "status"))) throw new Fail(409, "Order #" + longValue(order, "orderId") + " can no longer be cancelled");
        if (hint == null || hint.trim().isEmpty()) throw new Fail(400, "Please tell the shop why you cancel");
        restock(order);
        addStatus(order, "CANCELED", hint.trim(), now());
        boolean paid = order.has("onlineOrderTransactionHistory") && !unpaid(order);
        return ok("Order #" + longValue(order, "orderId") + " cancelled" + (paid ? ", your payment will be refunded" : ""), order);
    }

    private void restock(JsonObject order) {
        Shop shop = shops.get(longValue(order, "businessId"));
        for (JsonElement line : order.getAsJsonArray("orderItems")) {
            for (JsonObject item : shop.items) {
                for (JsonElement card : item.getAsJsonArray("rateCards")) {
                    if (!bool(card.getAsJsonObject(), "trackClearance")) continue;
                    for (JsonElement s : card.getAsJsonObject().getAsJsonArray("stockUpdateHistories")) {
                        JsonObject stock = s.getAsJsonObject();
                        if (str(stock, "cloudId").equals(str(line.getAsJsonObject(), "stockUpdateHistoryId")))
                            stock.addProperty("availableCount", num(stock, "availableCount") + num(line.getAsJsonObject(), "count"));
                    }
                }
            }
        }
    }

    private Reply rate(Request r, String id) {
        Buyer b = buyer(r);
        JsonObject order = ownOrder(b, parseId(id));
        if (!List.of("DELIVERED", "REJECTED").contains(lastTitle(order))) throw new Fail(409, "You can rate an order once it is delivered");
        if (order.has("businessRating")) throw new Fail(409, "You have already rated this order");
        JsonObject business = obj(r.params, "businessRating"), service = obj(r.params, "serviceRating"), delivery = obj(r.params, "deliveryRating");
        int stars = business == null ? 0 : integer(business, "rating");
        if (stars < 1 || stars > 5) throw new Fail(400, "Please give the shop 1 to 5 stars");
        Shop shop = shops.get(longValue(order, "businessId"));
        String text = str(business, "review") == null ? "" : str(business, "review").trim();
        order.add("businessRating", o("id", nextId(), "rating", stars, "review", text));
        JsonObject admin = order.getAsJsonObject("onlineOrderAdminConfig"), config = admin.getAsJsonObject("onlineOrderDeliveryConfig");
        if (service != null && integer(service, "rating") > 0)
            admin.add("onlineServiceRating", o("id", nextId(), "rating", Math.min(5, integer(service, "rating")), "review", str(service, "review")));
        if (delivery != null && integer(delivery, "rating") > 0 && longValue(config, "deliveryBoyId") != 0)
            config.add("orderDeliveryRating", o("id", nextId(), "rating", Math.min(5, integer(delivery, "rating")), "review", str(delivery, "review")));
        shop.reviews.add(0, o("review", text, "providerProfileType", "BUYER", "rating", stars, "providerName", str(b.customer, "name"),
                "profileId", b.id(), "dateOfRating", date(now()), "pictureUrl", str(b.customer, "pictureUrl")));
        return ok("Thank you for rating " + str(shop.business, "name"), order);
    }

    private Reply reviews(Request r) {
        JsonObject p = r.params;
        if (!"BUSINESS".equals(str(p, "profileType"))) throw new Fail(400, "Only shops have reviews");
        Shop shop = shop(longValue(p, "profileId"));
        int page = Math.max(0, integer(p, "pageNo")), size = integer(p, "dataPerPage") > 0 ? integer(p, "dataPerPage") : 10;
        return ok(null, o("dataPerPage", size, "totalNoOfRecords", shop.reviews.size(), "nextPageNo", (page + 1) * size < shop.reviews.size() ? page + 1 : -1,
                "prevPageNo", page - 1, "listData", slice(shop.reviews, page * size, size)));
    }

    private Reply supportContacts(Request r) {
        Buyer b = buyer(r);
        JsonObject order = ownOrder(b, longValue(r.params, "invoiceId"));
        Shop shop = shops.get(longValue(order, "businessId"));
        JsonArray list = new JsonArray();
        list.add(o("id", shop.id, "name", str(shop.business, "name"), "mobileNumber", str(shop.business, "mobileNumber"), "language", "English",
                "accountType", "BUSINESS", "designation", "Shop"));
        JsonObject partner = partners.get(longValue(order.getAsJsonObject("onlineOrderAdminConfig").getAsJsonObject("onlineOrderDeliveryConfig"), "deliveryBoyId"));
        if (partner != null)
            list.add(o("id", longValue(partner, "id"), "name", str(partner, "name"), "mobileNumber", str(partner, "mobileNumber"), "language", "Tamil",
                    "accountType", "DELIVERY_PARTNER", "designation", "Delivery partner"));
        for (JsonElement support : countryByOrigin(str(b.customer, "origin")).getAsJsonArray("customerSupports")) list.add(support);
        return ok(null, list);
    }

    private Reply preCall(Request r) {
        Buyer b = buyer(r);
        ownOrder(b, longValue(r.params, "invoiceId"));
        JsonObject call = r.params.deepCopy();
        call.addProperty("id", nextId());
        call.addProperty("calledAt", date(now()));
        callLogs.add(call);
        return ok("Call logged", null);
    }

    private Reply partnerLocation(Request r) {
        long id = longValue(r.params, "deliveryBoyId");
        JsonObject partner = partners.get(id);
        if (partner == null) throw new Fail(404, "Delivery partner not found");
        double lat = num(partner, "baseLatitude"), lng = num(partner, "baseLongitude");
        for (JsonObject order : orders.values()) {
            JsonObject config = order.getAsJsonObject("onlineOrderAdminConfig").getAsJsonObject("onlineOrderDeliveryConfig");
            if (longValue(config, "deliveryBoyId") != id || !"IN_PROGRESS".equals(str(order, "status")) || !order.has("destination")) continue;
            // On the way, the partner covers the trip from the shop to the buyer in 20 minutes.
            JsonObject from = order.getAsJsonObject("origin"), to = order.getAsJsonObject("destination"), status = order.getAsJsonObject("orderStatus");
            double part = "ONTHEWAY".equals(str(status, "title")) ? Math.min(1, (now() - millis(str(status, "date"))) / (20.0 * MINUTE)) : 0;
            lat = num(from, "latitude") + (num(to, "latitude") - num(from, "latitude")) * part;
            lng = num(from, "longitude") + (num(to, "longitude") - num(from, "longitude")) * part;
        }
        return ok(null, o("latitude", lat, "longitude", lng, "type", "DELIVERY_PARTNER", "address", str(partner, "name")));
    }

    private Reply appVersion(Request r) {
        int installed = integer(new JsonPrimitive(r.headers.getOrDefault("versioncode", "0")));
        JsonObject newest = null, current = null;
        for (JsonObject v : versions) {
            if (newest == null || integer(v, "versionCode") > integer(newest, "versionCode")) newest = v;
            if (integer(v, "versionCode") == installed) current = v;
        }
        if (current == null) current = o("id", 0, "versionCode", installed, "description", "Unknown version", "lastMandatoryVersion", 0,
                "published", str(newest, "published"), "validUpto", -1);
        return ok(null, o("newVersionInfo", newest, "currentVersionInfo", current));
    }

    /** A newer app version released now: lastMandatoryVersion and older must update; valid for validUpto days (-1: no expiry). */
    synchronized void publishVersion(int versionCode, String description, int lastMandatoryVersion, int validUpto) {
        versions.add(o("id", versions.size() + 1, "versionCode", versionCode, "versionName", versionCode + ".0", "description", description,
                "lastMandatoryVersion", lastMandatoryVersion, "published", date(now()), "validUpto", validUpto));
    }

    // ------------------------------------------------------------------ files, feedback, complaints

    private Reply download(String name) {
        byte[] bytes = files.get(name);
        Reply reply = new Reply();
        reply.raw = bytes != null ? bytes : ("No file " + name).getBytes(StandardCharsets.UTF_8);
        reply.httpCode = bytes != null ? 200 : 404;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        reply.contentType = bytes == null ? "text/plain" : ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
                : ext.equals("mp4") ? "video/mp4" : ext.startsWith("jp") ? "image/jpeg" : "application/octet-stream";
        return reply;
    }

    private String store(Request r, String name) {
        if (r.file == null) throw new Fail(400, "No file received");
        String stored = (name != null && !name.isEmpty() ? name : r.fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, r.file);
        return stored;
    }

    private Reply upload(Request r) {
        return ok("Picture uploaded", store(r, str(r.params, "file_name")));
    }

    private String feedbackText(Request r, String what) {
        String message = str(r.params, "message");
        if (message == null || message.trim().isEmpty()) throw new Fail(400, "Please write your " + what);
        if (message.trim().length() > 1000) throw new Fail(400, "Please keep your " + what + " under 1000 characters");
        return message.trim();
    }

    private Reply sendFeedback(Request r) {
        Buyer b = buyer(r);
        String message = feedbackText(r, "feedback"), file = r.file != null ? store(r, str(r.params, "filename")) : null;
        long id = nextId();
        feedback.add(o("id", id, "profileId", b.id(), "profileType", "BUYER", "message", message, "filename", file, "createdAt", date(now())));
        return ok("Thank you for your feedback", new JsonPrimitive(id));
    }

    private Reply registerComplaint(Request r) {
        Buyer b = buyer(r);
        String message = feedbackText(r, "complaint"), file = r.file != null ? store(r, str(r.params, "attachment")) : null;
        JsonObject complaint = o("id", nextId(), "profileId", b.id(), "profileType", "BUYER", "mobileNumber", str(b.customer, "mobileNumber"),
                "message", message, "attachment", file, "status", "OPEN", "createdAt", date(now()), "updatedAt", date(now()));
        complaints.add(complaint);
        return ok("Your complaint #" + longValue(complaint, "id") + " has been registered", complaint);
    }

    private Reply searchComplaints(Request r) {
        Buyer b = buyer(r);
        if (r.params.has("profileId") && longValue(r.params, "profileId") != b.id()) throw new Fail(403, "You can only see your own complaints");
        String state = str(r.params, "status");
        List<String> states = "IN_REVIEW".equals(state) ? List.of("IN_REVIEW", "POSTPONED") : "CLOSED".equals(state) ? List.of("CLOSED", "INVALID") : List.of("OPEN");
        JsonArray list = new JsonArray();
        for (int i = complaints.size() - 1; i >= 0; i--) {
            JsonObject c = complaints.get(i);
            if (longValue(c, "profileId") == b.id() && states.contains(str(c, "status"))) list.add(c);
        }
        return ok(list.size() == 0 ? "No complaints" : null, list);
    }

    private Reply invoice(String id) {
        JsonObject order = id.matches("\\d+") ? orders.get(Long.parseLong(id)) : null;
        Reply reply = new Reply();
        reply.contentType = "text/html; charset=utf-8";
        if (order == null) {
            reply.httpCode = 404;
            reply.raw = "<html><body><h1>Invoice not found</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            return reply;
        }
        Shop shop = shops.get(longValue(order, "businessId"));
        Buyer buyer = buyers.get(longValue(order, "buyerId"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Invoice #").append(id).append("</title></head><body>")
                .append("<h1>").append(str(shop.business, "name")).append("</h1><p>").append(str(shop.business.getAsJsonObject("addressInfo"), "address"))
                .append("</p><h2>Invoice #").append(id).append("</h2><p>Date: ").append(str(order, "createdAt")).append("<br>Buyer: ")
                .append(buyer != null ? str(buyer.customer, "name") : "-").append("<br>Payment: ").append(str(order, "transactionType"))
                .append("<br>Delivery: ").append(str(order, "transit")).append("</p><table border=\"1\"><tr><th>Item</th><th>Qty</th><th>Price</th><th>Amount</th></tr>");
        for (JsonElement e : order.getAsJsonArray("orderItems")) {
            JsonObject line = e.getAsJsonObject();
            html.append("<tr><td>").append(str(line, "name")).append(' ').append(str(line, "weight")).append("</td><td>").append(money(num(line, "count")))
                    .append("</td><td>").append(money(num(line, "price"))).append("</td><td>").append(money(num(line, "price") * num(line, "count"))).append("</td></tr>");
        }
        html.append("</table><p>Order amount: ").append(money(num(order, "orderAmount"))).append("<br>Tax: ")
                .append(money(num(order, "taxAmount") + num(order, "stateTaxAmount") + num(order, "centralTaxAmount"))).append("<br>Delivery charge: ")
                .append(money(Math.max(0, num(order, "deliveryCharge")))).append("<br>Discount: ").append(money(num(order, "discountAmount")))
                .append("<br>Convenience fee: ").append(money(num(order, "convenienceFees"))).append("<br><b>Total: ")
                .append(money(num(order, "billAmount") + num(order, "convenienceFees"))).append("</b></p></body></html>");
        reply.raw = html.toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply page(String path) {
        String[] parts = path.split("/");
        Reply reply = new Reply();
        reply.contentType = "text/html; charset=utf-8";
        String title = parts[1].startsWith("terms") ? "Terms and conditions" : "Privacy policy";
        reply.raw = ("<html><body><h1>" + title + "</h1><p>Saraku buyer app, " + (parts.length > 2 ? parts[2] : "") + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    // ------------------------------------------------------------------ replies and JSON helpers

    static Reply reply(int status, String message, Object data) {
        Reply reply = new Reply();
        reply.status = status;
        reply.message = message;
        reply.data = data == null || data instanceof JsonNull ? null : data instanceof String ? (String) data : GSON.toJson((JsonElement) data);
        return reply;
    }

    static Reply ok(String message, Object data) {
        return reply(200, message != null ? message : "Success", data);
    }

    static JsonObject o(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) json.add((String) pairs[i], element(pairs[i + 1]));
        return json;
    }

    static JsonElement element(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection) return array((Collection<?>) value);
        return new JsonPrimitive(value.toString());
    }

    static JsonArray array(Collection<?> items) {
        JsonArray array = new JsonArray();
        for (Object item : items) array.add(element(item));
        return array;
    }

    static String str(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) return null;
        JsonElement e = json.get(key);
        String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return s.equals("null") ? null : s;
    }

    static double num(JsonObject json, String key) {
        String s = str(json, key);
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long longValue(JsonObject json, String key) {
        return (long) num(json, key);
    }

    static int integer(JsonObject json, String key) {
        return (int) num(json, key);
    }

    static int integer(JsonPrimitive value) {
        try {
            return Integer.parseInt(value.getAsString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject json, String key) {
        return "true".equalsIgnoreCase(str(json, key));
    }

    /** An object member, also when the app sent it as JSON text (GET parameters). */
    static JsonObject obj(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) return null;
        JsonElement e = json.get(key);
        if (e.isJsonPrimitive() && e.getAsString().startsWith("{")) e = JsonParser.parseString(e.getAsString());
        return e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) return null;
        JsonElement e = json.get(key);
        if (e.isJsonPrimitive() && e.getAsString().startsWith("[")) e = JsonParser.parseString(e.getAsString());
        return e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static Set<Integer> ids(JsonElement e) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (e != null && e.isJsonPrimitive() && e.getAsString().startsWith("[")) e = JsonParser.parseString(e.getAsString());
        if (e != null && e.isJsonArray()) for (JsonElement id : e.getAsJsonArray()) ids.add(id.getAsInt());
        return ids;
    }

    static long parseId(String id) {
        if (id == null || !id.matches("\\d+")) throw new Fail(404, "Not found");
        return Long.parseLong(id);
    }

    static String date(long millis) {
        return DATE.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
    }

    static long millis(String date) {
        try {
            return LocalDateTime.parse(date, DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
    }

    static String initials(String name) {
        StringBuilder s = new StringBuilder();
        for (String word : String.valueOf(name).trim().split("\\s+")) if (!word.isEmpty()) s.append(Character.toUpperCase(word.charAt(0)));
        return s.length() == 0 ? "B" : s.toString();
    }
}
