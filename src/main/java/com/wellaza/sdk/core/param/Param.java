package com.wellaza.sdk.core.param;

/**
 * One parameter value of any type, read back as text.
 */
public class Param {

    private Object value;

    public Param(Object value) {
        this.value = value;
    }

    /**
     * The value as text; null stays null.
     */
    public String getStringValue() {
        return value == null ? null : String.valueOf(value);
    }
}
