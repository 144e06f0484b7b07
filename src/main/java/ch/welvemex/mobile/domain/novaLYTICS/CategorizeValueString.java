/*
 * Holds a count per term; the one-argument constructor keeps the caller's map itself, so later
 * changes to it show here.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

import java.util.HashMap;

public class CategorizeValueString {
    public HashMap<String,Integer> terms = new HashMap<String,Integer>();

    public CategorizeValueString() {
    }
    public CategorizeValueString(HashMap<String,Integer> EntryValues) {
        terms = EntryValues;
    }
}
