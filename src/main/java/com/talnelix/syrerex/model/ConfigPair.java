/*
 * A plain name and value string pair; toString prints both fields.
 */
package com.talnelix.syrerex.model;

public class ConfigPair {
    public String name;
    public String value;

    @Override
    public String toString() {
        return "ConfigPair [name=" + name + ", value=" + value + "]";
    }
}
