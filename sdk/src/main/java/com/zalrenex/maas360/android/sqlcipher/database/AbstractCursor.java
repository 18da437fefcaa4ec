package com.zalrenex.maas360.android.sqlcipher.database;

import android.os.Bundle;

/**
 * Cursor implementation that exposes a {@link Bundle} to communicate
 * additional information about the cursor state.
 */
public abstract class AbstractCursor extends net.sqlcipher.AbstractCursor {
    /**
     * Starts as the shared empty bundle so getExtras never returns null unless setExtras is given
     * null.
     */
    private Bundle mExtras = Bundle.EMPTY;

    /**
     * Sets the extra attributes returned with cursor.
     *
     * @param extras the extra attributes
     */
    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }
}
