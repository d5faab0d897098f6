// Stand-in for Google Play services' Api (play-services-base, not served here): the token of an API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

/**
 * Has no name or client builder, unlike Play services' Api, whose constructor takes them.
 */
public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }
}
