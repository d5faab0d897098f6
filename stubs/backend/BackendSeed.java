// Backend replacement: the data it starts with (countries, categories, shops near the seeded location, a buyer, orders ...).
package backend;

import static backend.Backend.DAY;
import static backend.Backend.MINUTE;
import static backend.Backend.date;
import static backend.Backend.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Seeded data, all near {@link BackendServer#SEED_LATITUDE}, {@link BackendServer#SEED_LONGITUDE} (Chennai):
 * shops 1-12 within 20 km (1 Fresh Basket, 2 Daily Dairy, 3 Sunrise Bakery, 4 Spice Route (self pickup only),
 * 5 Care Pharmacy, 6 Mega Mart (120 items, paged catalogue, the first in two packs), 7-12 Corner Store 1-6), shop 13 far away;
 * buyer 1001 with orders 5001-5016 (12 completed, 2 in progress, 2 new), subscriptions, promo codes, complaints.
 */
final class BackendSeed {
    private static final String[][] CATEGORIES = {{"1", "Groceries"}, {"11", "Vegetables"}, {"12", "Fruits"}, {"13", "Dairy"}, {"14", "Staples"},
            {"2", "Food"}, {"21", "Bakery"}, {"22", "Restaurants"}, {"3", "Health"}, {"31", "Pharmacy"}, {"4", "Home"}, {"41", "Hardware"}};

    private BackendSeed() {
    }

    static void seed(Backend b) {
        long now = Backend.now();
        b.countries.add(country("+91", "India", "IN", "₹", 13, 10, "GST", support(9001, "Saraku Support", "+915550100200", "English"),
                support(9002, "Saraku Udhavi", "+915550100201", "Tamil")));
        b.countries.add(country("+94", "Sri Lanka", "LK", "Rs", 12, 9, "TAX", support(9003, "Saraku Support Lanka", "+94555010020", "English")));
        for (String origin : new String[]{"IN", "LK"}) b.categories.put(origin, categories(null));
        channels(b);
        b.versions.add(o("id", 1, "versionCode", 1, "versionName", "1.0", "description", "Shop from the shops near you", "lastMandatoryVersion", 0,
                "published", date(now - 30 * DAY), "validUpto", -1));
        b.partners.put(501L, o("id", 501, "name", "Ravi Kumar", "mobileNumber", "+919800000501", "pictureUrl", "partner_501.png", "rating", 4.6,
                "baseLatitude", 13.0880, "baseLongitude", 80.2750));
        b.files.put("partner_501.png", png(64, 64, 0x6A1B9A));
        shops(b, now);

        Backend.Buyer buyer = new Backend.Buyer();
        buyer.customer = o("id", BackendServer.BUYER_ID, "name", "Asha Raman", "emailId", "asha.raman@example.com", "emailIdVerified", true,
                "referralCode", "AR1001", "pictureUrl", "buyer_1001.png", "mobileNumber", BackendServer.BUYER_MOBILE, "origin", "IN",
                "createdAt", date(now - 60 * DAY), "addressInfoList", List.of(home(), o("address", "45 Mount Road, Chennai", "type", "Work",
                        "latitude", 13.0604, "longitude", 80.2496)), "profileDocument", o("id", 1, "panVerified", false, "aadharVerified", false),
                "deviceInfo", o("brand", "robolectric", "model", "robolectric", "platform", "ANDROID", "firebaseToken", "seeded-token"));
        buyer.subscribedShops.add(1L);
        buyer.subscribedShops.add(2L);
        buyer.subscribedCategories.add(12);
        buyer.prefs.put(1L, o("id", 801, "profileId", BackendServer.BUYER_ID, "channelId", 1, "pushEnabled", true, "smsEnabled", true,
                "whatsAppEnabled", false, "emailEnabled", false, "profileNotificationTypes",
                List.of(o("id", 811, "profileId", BackendServer.BUYER_ID, "channelId", 1, "notificationType", "ORDER_STATUS"))));
        buyer.prefs.put(3L, o("id", 802, "profileId", BackendServer.BUYER_ID, "channelId", 3, "pushEnabled", true, "smsEnabled", false,
                "whatsAppEnabled", false, "emailEnabled", false, "profileNotificationTypes",
                List.of(o("id", 812, "profileId", BackendServer.BUYER_ID, "channelId", 3, "notificationType", "PROMO_CODES"))));
        b.buyers.put(BackendServer.BUYER_ID, buyer);
        b.files.put("buyer_1001.png", png(96, 96, 0xF9A825));

        b.promos.add(promo(301, "WELCOME50", "ORDER", 10, 50, 200, 1, now - 30 * DAY, now + 60 * DAY));
        b.promos.add(promo(302, "FREEDEL", "DELIVERY", 100, 40, 150, 5, now - 10 * DAY, now + 30 * DAY, 1, 5));
        b.promos.add(promo(303, "FRESH20", "ORDER", 20, 100, 500, 3, now - 10 * DAY, now + 30 * DAY, 1));
        b.promos.add(promo(304, "OLD15", "ORDER", 15, 75, 100, 1, now - 60 * DAY, now - DAY));

        orders(b, buyer, now);

        b.complaints.add(complaint(701, "Delivered tomatoes were damaged", "complaint_701.png", "OPEN", now - DAY));
        b.complaints.add(complaint(702, "Refund not received for cancelled order #5009", null, "IN_REVIEW", now - 3 * DAY));
        b.complaints.add(complaint(703, "The app stopped while I was paying", null, "CLOSED", now - 10 * DAY));
        b.files.put("complaint_701.png", png(120, 90, 0xC62828));
        b.nextId = 100_000;
    }

    static JsonObject home() {
        return o("address", "12 Anna Salai, Chennai", "type", "Home", "latitude", BackendServer.SEED_LATITUDE, "longitude", BackendServer.SEED_LONGITUDE);
    }

    private static JsonObject country(String code, String name, String origin, String currency, int maxMobile, int minMobile, String taxFormat,
                                      JsonObject... supports) {
        JsonObject rules = o("Id", 1, "maxMobileNumberLength", maxMobile, "minMobileNumberLength", minMobile, "maxMailLength", 50, "minMailLength", 5,
                "minBuyerNameLength", 3, "maxBuyerNameLength", 30, "maxQuantityLength", 5, "maxbuyerAddressCountLimit", 5, "minOrderAmount", 50,
                "maxDeductionAmount", 100, "maxInputLength", 200, "mixGstNumberLength", 15, "minGstNumberLength", 15, "minPanCardLength", 10,
                "mixPanCardLength", 10, "mixAadharcardLength", 12, "minAadharcardLength", 12, "minRegistrationNumberLength", 5,
                "mixRegistrationNumberLength", 20, "minBusinessNameLength", 3, "maxBusinessNameLength", 40, "maxWeightLength", 10,
                "maxDiscountPercentage", 90, "minDiscountPercentage", 1, "maxPrizeLength", 7, "maxDelivaryKm", 20, "minDelivaryKm", 0,
                "maxFeedBackTextLength", 1000, "promoCodeLength", 10, "origin", origin, "taxFormat", taxFormat);
        return o("code", code, "name", name, "origin", origin, "decimalLength", 2, "currencySymbol", currency, "validation", rules,
                "customerSupports", List.of(supports));
    }

    private static JsonObject support(long id, String name, String mobile, String language) {
        return o("id", id, "name", name, "mobileNumber", mobile, "language", language, "accountType", "ADMIN", "designation", "Customer support");
    }

    /** The category tree, or only the branches holding the given sub-categories. */
    private static JsonArray categories(int[] only) {
        Map<Integer, JsonObject> parents = new TreeMap<>();
        for (String[] c : CATEGORIES) {
            int id = Integer.parseInt(c[0]);
            if (id < 10) {
                parents.put(id, o("categoryId", id, "name", c[1], "subCategories", new JsonArray()));
            } else if (only == null || java.util.Arrays.stream(only).anyMatch(s -> s == id)) {
                parents.get(id / 10).getAsJsonArray("subCategories").add(o("categoryId", id, "name", c[1]));
            }
        }
        JsonArray tree = new JsonArray();
        for (JsonObject parent : parents.values()) if (only == null || parent.getAsJsonArray("subCategories").size() > 0) tree.add(parent);
        return tree;
    }

    private static void channels(Backend b) {
        Object[][] channels = {{1, "ORDER_UPDATES", "Order updates", true, true, true, true, new String[]{"ORDER_STATUS", "Order status", "DELIVERY_UPDATES", "Delivery updates"}},
                {2, "ANNOUNCEMENTS", "Announcements", true, false, false, true, new String[]{"NEW_ANNOUNCEMENT", "New announcements from subscribed shops"}},
                {3, "OFFERS", "Offers", true, false, true, true, new String[]{"PROMO_CODES", "New promo codes", "PRICE_DROPS", "Price drops"}},
                {4, "GENERAL", "General", true, false, false, true, new String[]{"APP_UPDATES", "App updates"}}};
        for (Object[] c : channels) {
            List<JsonObject> types = new ArrayList<>();
            String[] t = (String[]) c[7];
            for (int i = 0; i < t.length; i += 2)
                types.add(o("id", (Integer) c[0] * 10 + i / 2 + 1, "channelId", c[0], "notificationType", t[i], "typeName", t[i + 1], "origin", "IN"));
            b.channels.add(o("channelId", c[0], "channel", c[1], "channelName", c[2], "iconUrl", "channel_" + c[0] + ".png", "origin", "IN",
                    "pushEnabled", c[3], "whatsAppEnabled", c[4], "smsEnabled", c[5], "emailEnabled", c[6], "notificationTypes", types));
            b.files.put("channel_" + c[0] + ".png", png(48, 48, 0x1565C0 + 0x101010 * (Integer) c[0]));
        }
    }

    // ------------------------------------------------------------------ shops and items

    private static void shops(Backend b, long now) {
        double lat = BackendServer.SEED_LATITUDE, lng = BackendServer.SEED_LONGITUDE;
        Backend.Shop s = shop(b, 1, "Fresh Basket", "Farm fresh every morning", lat + 0.006, lng, new int[]{11, 12}, 1, 2, 10, 8, 100, true, "cash card online wallet bank", 0x2E7D32);
        item(b, s, "I1-01", "Tomato", 11, "INCLUDE", 0, "1 kg", 40, 50, "500 g", 22, -1);
        item(b, s, "I1-02", "Onion", 11, "INCLUDE", 0, "1 kg", 35, -1, "2 kg", 68, -1);
        item(b, s, "I1-03", "Potato", 11, "INCLUDE", 0, "1 kg", 30, -1);
        item(b, s, "I1-04", "Carrot", 11, "INCLUDE", 0, "500 g", 30, -1);
        item(b, s, "I1-05", "Banana", 12, "INCLUDE", 0, "1 dozen", 60, -1);
        item(b, s, "I1-06", "Apple", 12, "INCLUDE", 0, "1 kg", 180, 5, "500 g", 95, 10);
        item(b, s, "I1-07", "Mango", 12, "EXCLUDE", 5, "1 kg", 150, -1);
        item(b, s, "I1-08", "Dry Fruits Mix", 12, "EXCLUDE", 12, "250 g", 250, -1);
        announcement(b, s, 101, "TEXT", "{\"text\":\"Fresh fruits: 10% off on bananas and apples today\",\"textAlignment\":17,"
                + "\"textColor\":\"#FFFFFF\",\"backgroundColor\":\"#2E7D32\"}", "[\"I1-05\",\"I1-06\"]", 10, now);
        announcement(b, s, 102, "IMAGE", "ann_102.png", "[\"I1-07\"]", 10, now);
        b.files.put("ann_102.png", png(320, 160, 0xFF8F00));
        String[][] reviews = {{"Priya", "5", "Very fresh vegetables"}, {"Karthik", "4", "Quick delivery"}, {"Meena", "5", "Good quality fruits"},
                {"Arun", "3", "Onions were a bit small"}, {"Divya", "4", "Fair prices"}, {"Suresh", "5", "Always on time"}, {"Lakshmi", "4", "Nice packing"},
                {"Vijay", "2", "One item was missing"}, {"Anitha", "5", "Best mangoes in town"}, {"Ganesh", "4", "Good"}, {"Revathi", "5", "Excellent"},
                {"Mohan", "4", "Will order again"}};
        for (int i = 0; i < reviews.length; i++) review(s, reviews[i][0], Integer.parseInt(reviews[i][1]), reviews[i][2], now - (i + 2) * DAY);

        s = shop(b, 2, "Daily Dairy", "Milk at your door before 7", lat, lng + 0.012, new int[]{13}, 0, 0, 0, 5, 50, true, "cash online", 0x0277BD);
        item(b, s, "I2-01", "Milk", 13, "INCLUDE", 0, "500 ml", 28, -1, "1 l", 54, -1);
        item(b, s, "I2-02", "Curd", 13, "INCLUDE", 0, "400 g", 35, -1);
        item(b, s, "I2-03", "Paneer", 13, "INCLUDE", 5, "200 g", 90, 20);
        item(b, s, "I2-04", "Butter", 13, "EXCLUDE", 12, "100 g", 56, -1);
        announcement(b, s, 103, "GIF", "ann_103.gif", "[\"I2-03\"]", 10, now);
        b.files.put("ann_103.gif", gif());
        review(s, "Kavya", 5, "Milk is always fresh", now - 5 * DAY);
        review(s, "Ramesh", 4, "Good paneer", now - 9 * DAY);

        s = shop(b, 3, "Sunrise Bakery", "Baked this morning", lat - 0.02, lng, new int[]{21}, 2, 0, 8, 6, 150, true, "cash card", 0x8D6E63);
        item(b, s, "I3-01", "Bread", 21, "INCLUDE", 0, "400 g", 45, -1);
        item(b, s, "I3-02", "Chocolate Cake", 21, "EXCLUDE", 18, "500 g", 350, 4, "1 kg", 650, 2);
        item(b, s, "I3-03", "Cookies", 21, "INCLUDE", 18, "200 g", 80, -1);
        announcement(b, s, 104, "VIDEO", "ann_104.mp4", "[\"I3-02\"]", 10, now);
        b.files.put("ann_104.mp4", mp4());
        review(s, "Nisha", 5, "Lovely cakes", now - 4 * DAY);
        review(s, "Prakash", 3, "Bread was dry", now - 8 * DAY);

        s = shop(b, 4, "Spice Route", "South Indian meals", lat + 0.03, lng + 0.02, new int[]{22}, 3, 0, 0, 0, 0, false, "cash", 0xD84315);
        item(b, s, "I4-01", "Veg Biryani", 22, "INCLUDE", 5, "1 plate", 180, -1);
        item(b, s, "I4-02", "Masala Dosa", 22, "INCLUDE", 5, "1 plate", 90, -1);

        s = shop(b, 5, "Care Pharmacy", "Open till midnight", lat, lng - 0.04, new int[]{31}, 1, 3, 12, 10, 100, true, "cash card online", 0x00897B);
        item(b, s, "I5-01", "Paracetamol", 31, "INCLUDE", 12, "10 tablets", 30, -1);
        item(b, s, "I5-02", "Hand Sanitizer", 31, "EXCLUDE", 18, "100 ml", 50, -1);
        review(s, "Bala", 5, "Helpful staff", now - 6 * DAY);

        s = shop(b, 6, "Mega Mart", "Everything under one roof", lat + 0.05, lng, new int[]{11, 12, 13, 14}, 2, 0, 5, 15, 200, true, "cash online", 0x5D4037);
        // Product 001 comes in two packs, so it takes more than one row of the grid.
        item(b, s, "I6-001", "Product 001", 11, "INCLUDE", 0, "1 pc", 11, -1, "6 pc", 60, -1);
        for (int i = 2; i <= 120; i++) item(b, s, String.format("I6-%03d", i), String.format("Product %03d", i), 11 + (i - 1) % 4, "INCLUDE", 0, "1 pc", 10 + i, -1);
        announcement(b, s, 105, "TEXT", "{\"text\":\"Diwali sale\",\"textAlignment\":17,\"textColor\":\"#000000\",\"backgroundColor\":\"#FFEB3B\"}",
                "[]", 20, now - 40 * DAY);

        for (int i = 1; i <= 6; i++) {
            s = shop(b, 6 + i, "Corner Store " + i, "Your neighbourhood store", lat - 0.05 - 0.01 * i, lng + 0.01 * i, new int[]{14}, 0, 0, 0, 3, 0, true, "cash", 0x455A64);
            item(b, s, "I" + (6 + i) + "-01", "Rice", 14, "INCLUDE", 0, "1 kg", 60, -1);
            item(b, s, "I" + (6 + i) + "-02", "Sugar", 14, "INCLUDE", 0, "1 kg", 45, -1);
        }
        s = shop(b, 13, "Far Away Mart", "Too far to deliver", lat + 0.4, lng, new int[]{14}, 0, 0, 0, 5, 0, true, "cash", 0x9E9E9E);
        item(b, s, "I13-01", "Rice", 14, "INCLUDE", 0, "1 kg", 55, -1);
    }

    private static Backend.Shop shop(Backend b, long id, String name, String slogan, double lat, double lng, int[] subs, int option, int freeUpto,
                                     int costPerKm, int maxKm, int minBill, boolean delivers, String payments, int color) {
        Backend.Shop shop = new Backend.Shop();
        shop.id = id;
        shop.lat = lat;
        shop.lng = lng;
        shop.orders = 100;
        shop.delivered = 95;
        String picture = "shop_" + id + ".png", hint = option == 3 ? "Delivery charge is agreed with the shop" : "Delivery between 8 am and 9 pm";
        shop.business = o("id", id, "name", name, "slogan", slogan, "image", picture, "pictureUrl", picture, "mobileNumber", String.format("+9144400%05d", id),
                "emailId", name.toLowerCase().replace(' ', '.') + "@shops.example", "categories", categories(subs),
                "paymentOption", o("id", id, "cashAccepted", payments.contains("cash"), "cardAccepted", payments.contains("card"),
                        "onlinePaymentAccepted", payments.contains("online"), "mealPassAccepted", payments.contains("meal"), "cashHint", "Pay cash on delivery",
                        "cardHint", "Card machine on delivery", "mealPassHint", "Meal passes accepted",
                        "bankDetailList", payments.contains("bank") ? List.of(o("id", id, "accountName", name, "bankName", "State Bank", "accountNo",
                                "00012345" + id, "ifscCode", "SBIN0000123", "emailId", "accounts@shops.example", "phoneNo", "+914440000000")) : List.of(),
                        "walletList", payments.contains("wallet") ? List.of(o("id", id, "type", "PayTM", "walletNumber", "+9198400" + id, "hint", "PayTM number")) : List.of()),
                "businessAdminConfig", o("id", id, "isActivated", true, "businessId", id, "adminId", 1, "commissionPercentage", 5, "hasDeliveryPartner", delivers,
                        "smartMinimumBillAmountEnabled", false, "smartMinimumBillAmountPercentage", 0),
                "addressInfo", o("address", id + " Shop Street, Chennai", "type", "Shop", "latitude", lat, "longitude", lng),
                "deliveryInfo", o("deliveryOption", option, "fromTime", "08:00", "untilTime", "21:00", "minimumKM", 0, "maximumKM", maxKm, "minimumBill", minBill,
                        "maximumBill", 5000, "costPerKM", costPerKm, "smartMinimumBillAmount", 0, "freeDeliveryUpto", freeUpto, "deliveryHint", hint,
                        "serviceAvailable", delivers));
        b.shops.put(id, shop);
        b.files.put(picture, png(96, 96, color));
        return shop;
    }

    /** cards: weight, price, available (-1 = stock not tracked) for each rate card. */
    private static void item(Backend b, Backend.Shop shop, String id, String name, int category, String gstType, double gst, Object... cards) {
        List<JsonObject> rateCards = new ArrayList<>();
        for (int i = 0; i < cards.length; i += 3) {
            String weight = (String) cards[i];
            int price = (Integer) cards[i + 1], available = (Integer) cards[i + 2], n = i / 3 + 1;
            rateCards.add(o("cloudId", "R" + id + "-" + n, "decimalLength", 0, "weight", weight, "trackClearance", available >= 0,
                    "stockUpdateHistories", List.of(o("cloudId", "S" + id + "-" + n, "mrp", Math.round(price * 1.1), "sellingPrice", price,
                            "availableCount", available >= 0 ? available : 1000, "totalQuantityBought", 200, "totalAmountPaid", price * 160,
                            "rateCard", weight, "availableForOnline", true, "date", date(Backend.now() - 2 * DAY), "makeDefault", true))));
        }
        boolean picture = !id.startsWith("I6-");
        shop.items.add(o("itemId", id, "name", name, "categoryId", category, "imageId", picture ? "item_" + id + ".png" : null,
                "images", picture ? List.of("item_" + id + ".png") : List.of(), "singleView", rateCards.size() == 1, "hsnCode", "HSN" + category,
                "gstType", gstType, "taxPercentage", gst, "stateTaxPercentage", gst / 2, "centralTaxPercentage", gst / 2, "usageCount", 0, "rateCards", rateCards));
        if (picture) b.files.put("item_" + id + ".png", png(72, 48, 0x388E3C + name.hashCode() % 0x40));
    }

    private static void announcement(Backend b, Backend.Shop shop, long id, String format, String source, String items, int coverageKm, long start) {
        shop.anns.add(o("announcementId", id, "businessId", shop.id, "format", format, "items", items, "filterKeywords", "", "displayDuration", 10,
                "startTime", date(start - DAY), "endTime", date(start + 30 * DAY), "enabled", true, "adminDisabled", false, "totalViewsCount", 0,
                "viewsPerUser", 3, "totalClicksCount", 0, "totalOrderPlaced", 0, "totalSplamCount", 0, "inAppPurchaseId", 0, "source", source,
                "distanceCoverage", coverageKm));
    }

    private static void review(Backend.Shop shop, String name, int rating, String text, long time) {
        shop.reviews.add(o("review", text, "providerProfileType", "BUYER", "rating", rating, "providerName", name, "profileId", 2000 + shop.reviews.size(),
                "dateOfRating", date(time)));
    }

    private static JsonObject promo(long id, String code, String type, int percent, int maxDeduction, int minOrder, int perBuyer, long from, long upto,
                                    long... shops) {
        List<JsonObject> businesses = new ArrayList<>();
        for (long shop : shops) businesses.add(o("profileId", shop, "profileType", "BUSINESS"));
        return o("id", id, "code", code, "type", type, "discountPercentage", percent, "maximumDeduction", maxDeduction, "minimumOrderAmount", minOrder,
                "purchaseLimit", perBuyer, "availableLimit", perBuyer, "enabled", true, "visible", true, "validFrom", date(from), "validUpto", date(upto),
                "businessInfos", businesses, "buyerInfos", List.of(), "deliveryPartner", type.equals("DELIVERY"), "distanceCoverage", 20, "origin", "IN",
                "minimumBusinessCommissionPercentage", 0, "maximumBusinessCommissionPercentage", 10);
    }

    private static JsonObject complaint(long id, String message, String attachment, String status, long time) {
        return o("id", id, "profileId", BackendServer.BUYER_ID, "profileType", "BUYER", "mobileNumber", BackendServer.BUYER_MOBILE, "message", message,
                "attachment", attachment, "status", status, "createdAt", date(time), "updatedAt", date(time + 2 * 60 * MINUTE));
    }

    // ------------------------------------------------------------------ orders 5001-5016

    private static void orders(Backend b, Backend.Buyer buyer, long now) {
        b.nextId = 5000;
        for (int i = 0; i < 8; i++) {
            JsonObject order = order(b, buyer, now - (30 - i * 2) * DAY, 1 + i % 3, i % 3 == 2 ? "SELF_PICKUP" : "DOOR_DELIVERY", "CASH",
                    i % 3 == 0 ? "I1-02" : i % 3 == 1 ? "I2-01" : "I3-01", 1, i % 3 == 0 ? 3 : 2);
            advance(b, order, "RECEIVED", "CONFIRMED", "DISPATCHED", "ONTHEWAY", "DELIVERED");
            order.add("businessRating", o("id", 600 + i, "rating", 4, "review", ""));
        }
        advance(b, order(b, buyer, now - 4 * DAY, 3, "SELF_PICKUP", "CARD", "I3-01", 1, 1), "CANCELED");
        JsonObject rated = order(b, buyer, now - 3 * DAY, 2, "DOOR_DELIVERY", "CASH", "I2-01", 2, 2);
        advance(b, rated, "RECEIVED", "CONFIRMED", "DISPATCHED", "ONTHEWAY", "DELIVERED");
        rated.add("businessRating", o("id", 610, "rating", 5, "review", "Milk is always fresh"));
        advance(b, order(b, buyer, now - 2 * DAY, 5, "DOOR_DELIVERY", "CASH", "I5-01", 1, 4), "RECEIVED", "REJECTED");
        advance(b, order(b, buyer, now - DAY, 1, "DOOR_DELIVERY", "CASH", "I1-01", 1, 2, "I1-05", 1, 1), "RECEIVED", "CONFIRMED", "DISPATCHED", "ONTHEWAY", "DELIVERED");
        advance(b, order(b, buyer, now - 120 * MINUTE, 3, "SELF_PICKUP", "CASH", "I3-02", 1, 1), "RECEIVED", "CONFIRMED");
        JsonObject onTheWay = order(b, buyer, now - 45 * MINUTE, 1, "DOOR_DELIVERY", "CARD", "I1-06", 2, 1, "I1-03", 1, 2);
        advance(b, onTheWay, "RECEIVED", "CONFIRMED", "DISPATCHED", "ONTHEWAY");
        advance(b, order(b, buyer, now - 30 * MINUTE, 1, "SELF_PICKUP", "CARD", "I1-04", 1, 2), "RECEIVED");
        order(b, buyer, now - 10 * MINUTE, 2, "DOOR_DELIVERY", "CASH", "I2-02", 1, 2, "I2-01", 1, 1);
    }

    /** lines: itemId, rate card number, count. */
    private static JsonObject order(Backend b, Backend.Buyer buyer, long time, long shop, String transit, String payment, Object... lines) {
        List<JsonObject> items = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 3)
            items.add(o("itemId", lines[i], "rateCardId", "R" + lines[i] + "-" + lines[i + 1], "stockUpdateHistoryId", "S" + lines[i] + "-" + lines[i + 1],
                    "count", lines[i + 2]));
        return b.placeOrder(buyer, o("businessId", shop, "transit", transit, "transactionType", payment, "orderItems", items,
                "destination", home(), "orderStatus", o("hint", "Please ring the bell")), time);
    }

    /** Moves an order on, ten minutes per step; a door delivery gets partner 501 when dispatched. */
    private static void advance(Backend b, JsonObject order, String... titles) {
        long time = Backend.millis(Backend.str(order, "createdAt"));
        for (String title : titles) {
            time = Math.min(time + 10 * MINUTE, Backend.now() - MINUTE);
            if (title.equals("DISPATCHED") && "DOOR_DELIVERY".equals(Backend.str(order, "transit")))
                order.getAsJsonObject("onlineOrderAdminConfig").getAsJsonObject("onlineOrderDeliveryConfig").addProperty("deliveryBoyId", 501);
            Backend.addStatus(order, title, title.equals("CANCELED") ? "Ordered by mistake" : title.equals("REJECTED") ? "Out of stock" : null, time);
            if (title.equals("DELIVERED")) b.shops.get(Backend.longValue(order, "businessId")).delivered++;
        }
    }

    // ------------------------------------------------------------------ files

    /** An RGB PNG of one colour in a darker frame, so that a scaled or cropped copy shows how it was fitted. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            int edge = Math.max(2, Math.min(width, height) / 8), dark = (rgb >> 1) & 0x7F7F7F;
            for (int y = 0; y < height; y++) {
                pixels.write(0);
                for (int x = 0; x < width; x++) {
                    int c = x < edge || y < edge || x >= width - edge || y >= height - edge ? dark : rgb;
                    pixels.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                }
            }
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
                pixels.writeTo(out);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", deflated.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A one-pixel GIF. */
    static byte[] gif() {
        int[] bytes = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0x6F, 0, 0, 0, 0, 0x21, 0xF9, 4, 0, 0, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
        byte[] gif = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) gif[i] = (byte) bytes[i];
        return gif;
    }

    /** An MP4 container (ftyp + moov/mvhd) announcing a 15 s clip. */
    static byte[] mp4() {
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(15_000).putInt(0x00010000).putShort((short) 0x0100).position(36);
        for (int v : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) mvhd.putInt(v);
        mvhd.position(96);
        mvhd.putInt(1);
        byte[] ftyp = box("ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        byte[] moov = box("moov", box("mvhd", mvhd.array()));
        return ByteBuffer.allocate(ftyp.length + moov.length).put(ftyp).put(moov).array();
    }

    private static byte[] box(String type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(payload).array();
    }
}
