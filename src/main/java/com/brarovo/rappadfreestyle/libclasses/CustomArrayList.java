/*
 * An ArrayList of strings whose contains ignores letter case; indexOf and remove still match case
 * exactly.
 */
package com.brarovo.rappadfreestyle.libclasses;

import java.util.ArrayList;
import java.util.Collection;

public class CustomArrayList extends ArrayList<String> {
    public CustomArrayList(Collection<? extends String> collection) {
        super(collection);
    }

    @Override
    public boolean contains(Object str) {
        // A non-String argument throws ClassCastException, and null throws NullPointerException.
        String paramStr = (String) str;

        for (String s : this) {
            if (paramStr.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }
}
