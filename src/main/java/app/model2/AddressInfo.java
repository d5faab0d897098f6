/*
 * Holds one address as free text, a type label and its latitude and longitude.
 */
package app.model2;

import java.io.Serializable;

public class AddressInfo implements Serializable {

    public String address = "";
    public String type = "";
    public double latitude;
    public double longitude;

}
