/*
 * Holds a text with its alignment, text color and background color, and renders itself as JSON in
 * toString.
 */
package app.model;

import json.JsonMapper;

public class TextStyle {

    private String text;
    private int textAlignment;
    private String textColor;
    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public String getTextColor() {
        return textColor;
    }

    /**
     * Creates a new JsonMapper on each call and serializes this object's fields.
     */
    @Override
    public String toString() {
        return new JsonMapper().toJson(this);
    }
}
