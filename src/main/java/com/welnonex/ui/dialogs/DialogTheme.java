/*
 * Selects the dark or light color scheme that the message dialogs apply.
 */
package com.welnonex.ui.dialogs;

public enum DialogTheme {

    DARK,
    LIGHT
}
