/*
 * Listener for a two-button dialog; DialogBuilder invokes one method per button click.
 */
package com.lanrevik.knight.interfaces;

public interface IDialogCallback {
    void onNegativeBtnClick();

    void onPositiveBtnClick();

}
