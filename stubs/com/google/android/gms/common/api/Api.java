// Stand-in for Google Play services' Api token (play-services-base, not served here): names an API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }
}
