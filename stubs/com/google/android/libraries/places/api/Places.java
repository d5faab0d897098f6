// Stand-in for Google Places' Places (a server, not served here): remembers that it was initialised, with its key.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        // Context and locale are ignored; only the key is kept.
        Places.apiKey = apiKey;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
