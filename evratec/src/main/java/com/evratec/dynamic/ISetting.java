/*
 * Declares setting mode constants, where zero means no setting and every other mode is a distinct
 * single-bit value.
 */
package com.evratec.dynamic;

public interface ISetting {
    public static final int NO_SETTING = 0;
    public static final int MODE_SIMPLE = 1;
    public static final int MODE_DYNAMIC = 2;
    public static final int MODE_HOOK = 4;
    public static final int MODE_ACTIVITY = 8;
}
