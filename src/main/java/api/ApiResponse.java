/*
 * Common reply shape of a numeric status and a decrypted message, which ApiRequest casts every
 * parsed reply to.
 */
package api;

public class ApiResponse
{
    public int status;
    public String message;
}
