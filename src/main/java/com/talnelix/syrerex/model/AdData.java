/*
 * A named ad entry holding an untyped list of rules; toString prints both fields.
 */
package com.talnelix.syrerex.model;

import java.util.ArrayList;

public class AdData {
    public String name;
    public ArrayList rules;

    @Override
    public String toString() {
        return "AdData [name=" + name + ", rules=" + rules + "]";
    }
}
