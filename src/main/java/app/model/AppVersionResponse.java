/*
 * Wraps an API response whose data is a map from string keys to app version records, each carrying
 * a description, version code, last mandatory version, publish date and a validity value.
 */
package app.model;

import api.ApiResponse;
import java.util.Date;
import java.util.HashMap;

public class AppVersionResponse extends ApiResponse {

    /**
     * Keyed by string; an absent key makes get return null.
     */
    private HashMap<String, AppVersion> data;

    public HashMap<String, AppVersion> getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing AppVersionResponse.
     */
    public class AppVersion {

        private String description;
        private long id;
        private int lastMandatoryVersion;
        private Date published;
        private int validUpto;
        private int versionCode;
        private String versionName;

        public String getDescription() {
            return description;
        }

        public int getLastMandatoryVersion() {
            return lastMandatoryVersion;
        }

        public Date getPublished() {
            return published;
        }

        public int getValidUpto() {
            return validUpto;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }
}
