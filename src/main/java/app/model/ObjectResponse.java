/*
 * Wraps an API response whose data is left untyped as Object.
 */
package app.model;

import api.ApiResponse;

public class ObjectResponse extends ApiResponse {

    private Object data;

    public Object getData() {
        return data;
    }
}
