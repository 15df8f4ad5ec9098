package com.seppius.i18n.plurals;

import android.content.res.Resources;

/**
 * Stand-in for the i18n plurals library, which is not served: it hands on to Android's own
 * plurals. The constructor keeps the library's throws clause, which the callers catch.
 */
public class PluralResources {

    private final Resources mResources;

    public PluralResources(Resources resources) throws NoSuchMethodException {
        mResources = resources;
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return mResources.getQuantityString(id, quantity, formatArgs);
    }
}
