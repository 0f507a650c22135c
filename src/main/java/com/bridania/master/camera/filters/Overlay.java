/*
 * Base class for filter overlays. It reads OrderNum and BlendModeId from a cursor row, orders
 * overlays by OrderNum so Filter can sort them, and reports whether BlendMode knows the id.
 */
package com.bridania.master.camera.filters;

import android.database.Cursor;

public abstract class Overlay implements Comparable<Overlay>{
    protected final int mBlendModeId;
    private final int orderNum;

    protected Overlay(Cursor cursor){
        final int index = cursor.getInt(cursor.getColumnIndexOrThrow("OrderNum"));
        orderNum = index;

        mBlendModeId = cursor.getInt(cursor.getColumnIndexOrThrow("BlendModeId"));
    }

    @Override
    public final int compareTo(Overlay other) {
        // Returns a negative, zero or positive value as this OrderNum is below, equal to or above
        // the other's. For example, 2 against 5 gives -3.
        return this.orderNum - other.orderNum;
    }

    public boolean usesSupportedBlendMode(){
        if(BlendMode.getBlendMode(mBlendModeId) != null){
            return true;
        }
        return false;
    }
}
