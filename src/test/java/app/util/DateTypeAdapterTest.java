/*
 * Parses a complaint list with the app's configured Gson and checks that a complaint's createdAt
 * is read from the backend's date-and-time text and written back as the same quoted string. A
 * second test checks that text in another shape makes the whole parse fail.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParseException;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import model.ComplaintListResponse;

public class DateTypeAdapterTest {

    @Test
    public void readsAndWritesTheBackendsDateFormat() {
        ComplaintListResponse response = AppUtils.createGson().fromJson(
                "{\"status\":200,\"data\":[{\"message\":\"late\",\"createdAt\":\"2024-03-05 14:30:15\"}]}",
                ComplaintListResponse.class);
        // The fields are checked with Calendar.getInstance, which uses the default time zone. Hour
        // 14 therefore matches only if the adapter reads the text as local time.
        Date created = response.getComplaints().get(0).getCreatedAt();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(created);
        assertEquals(2024, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(14, calendar.get(Calendar.HOUR_OF_DAY));
        // A separately created Gson writes the same Date back as a JSON string, character for
        // character as it was read.
        assertEquals("\"2024-03-05 14:30:15\"", AppUtils.createGson().toJson(created));
    }

    /**
     * A slash-separated date must throw JsonParseException out of fromJson rather than leave
     * createdAt null.
     */
    @Test(expected = JsonParseException.class)
    public void rejectsOtherFormats() {
        AppUtils.createGson().fromJson(
                "{\"status\":200,\"data\":[{\"createdAt\":\"05/03/2024\"}]}", ComplaintListResponse.class);
    }
}
