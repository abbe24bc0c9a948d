/*
 * Mutable pair of strings, key and value, with plain getters and setters; both start null.
 */
package com.obdera.jianshe.phone.exam.newexam.data.entities;

public class TextPair {

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private String key;
    private String value;
}
