/*
 * Two states a switch can be in, released or pressed.
 */
package com.evratec.materialanimatedswitch;

public enum SwitchState {
    RELEASED,
    PRESSED
}
