/*
 * Pairs a string key with a string value in public, mutable fields.
 */
package com.syvevex.yuediao.util;

public class KeyValueS {
    public String key;
    public String value;

    public KeyValueS(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
