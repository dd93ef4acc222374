/*
 * Setting contract whose implementers build their own layout on a supplied Activity.
 */
package com.evratec.dynamic;

import android.app.Activity;

public interface IDynamicSetting extends ISetting {
    void setupLayout(Activity aty);
}
