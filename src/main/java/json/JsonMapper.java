/*
 * Serializes any object with a Gson instance that AppUtils.createGson builds anew on each call.
 */
package json;

import app.util.AppUtils;

/**
 * Turns models into JSON text with the app's Gson settings.
 */
public class JsonMapper {

    public String toJson(Object object) {
        return AppUtils.createGson().toJson(object);
    }
}
