/*
 * Holds the two identity document numbers of a profile along with their verification flags.
 */
package app.model2;

import java.io.Serializable;

public class ProfileDocument implements Serializable {

    private long id;

    private String pan;

    private String aadhar;

    private boolean panVerified;

    private boolean aadharVerified;

    public ProfileDocument() {}

    /**
     * Copies field by field; every field is a primitive or an immutable String, so the copy shares
     * no mutable state with its source.
     */
    public ProfileDocument(ProfileDocument profileDocument) {
        this.id = profileDocument.getId();
        this.pan = profileDocument.getPan();
        this.aadhar = profileDocument.getAadhar();
        this.panVerified = profileDocument.isPanVerified();
        this.aadharVerified = profileDocument.isAadharVerified();
    }

    public String getAadhar() {
        return aadhar;
    }

    public long getId() {
        return id;
    }

    public String getPan() {
        return pan;
    }

    public boolean isAadharVerified() {
        return aadharVerified;
    }

    public boolean isPanVerified() {
        return panVerified;
    }

    /**
     * Only the two numbers have setters; the verification flags have none.
     */
    public void setAadhar(String aadhar) {
        this.aadhar = aadhar;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    @Override
    public String toString() {
        // A null number prints as "Not Provided", and the verification flags are left out of the
        // text.
        return "Pan = '" + (pan != null ? pan : "Not Provided") + "', "
                + "Aadhar = '" + (aadhar != null ? aadhar : "Not Provided") + "'";
    }
}
