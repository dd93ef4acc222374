/*
 * Defines a data-driven setting whose getLayoutInitData returns a list of maps keyed by the string
 * constants declared here, while label kinds are single-bit int values.
 */
package com.evratec.dynamic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public interface ISimpleSetting extends ISetting{
    public static final String ID="id";
    public static final String TEXT="text";
    public static final String TAG="tag";
    public static final String LABEL="label";
    public static final String SUMMARY="summary";
    public static final String CLICK_LISTENER="click_listener";
    public static final String LONG_CLICK_LISTENER="long_click_listener";
    public static final String TOUCH_LISTENER="touch_listener";
    public static final String CHECK_LISTENER="check_listener";

    public static final int LABEL_TITLE=1;
    public static final int LABEL_SWITCH=2;
    public static final int LABLE_PLAIN=4;

    /**
     * Map values are typed Object, so whoever reads an entry must cast it according to its key.
     */
    public ArrayList<HashMap<String, Object>> getLayoutInitData(Activity aty);
    public void onLayoutInitCompleted();
}
