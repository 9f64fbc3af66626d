/*
 * The callback NotificationDialog invokes when its single button is clicked.
 */
package com.welnonex.ui.dialogs;

public interface IOnButtonClickListener {

    public void onButtonClick();
}
