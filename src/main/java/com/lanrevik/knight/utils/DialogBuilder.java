/*
 * Shows a two-button dialog through the MaterialDialogs builder and forwards each button press to
 * an IDialogCallback.
 */
package com.lanrevik.knight.utils;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrevik.knight.R;
import com.lanrevik.knight.interfaces.IDialogCallback;

public class DialogBuilder {


    /**
     * 构建简单的Dialog
     */

    public static void buildCommonDialog(Activity activity, String title, String content, final IDialogCallback iDialogCallback) {


        // Builds the dialog and shows it at once, returning nothing to the caller. The button
        // labels come from the ok and cancel string resources, and iDialogCallback must be
        // non-null or a click throws a NullPointerException.
        new MaterialDialog.Builder(activity).title(title)
                .content(content)
                .positiveText(activity.getString(R.string.ok))
                .negativeText(activity.getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        iDialogCallback.onPositiveBtnClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        iDialogCallback.onNegativeBtnClick();
                    }
                })
                .show();

    }

}
