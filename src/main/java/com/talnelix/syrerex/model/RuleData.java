/*
 * A named rule holding an untyped list of conditions; toString prints the name and the list.
 */
package com.talnelix.syrerex.model;

import java.util.ArrayList;

public class RuleData {
    public String name;
    public ArrayList conditions;

    @Override
    public String toString() {
        return "RuleData [name=" + name + ", conditions=" + conditions + "]";
    }
}
