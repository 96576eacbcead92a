/*
 * Holds a field name and the message meant for that field, both stored exactly as passed in, null
 * included.
 */
package com.yw.hoa.ywsdk;

/**
 * A form's message for one of its fields.
 */
public class FormMessage {
    private String field;
    private String message;

    public FormMessage(String field, String message) {
        this.field = field;
        this.message = message;
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
