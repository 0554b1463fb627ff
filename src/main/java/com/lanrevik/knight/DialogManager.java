/*
 * Shows and closes the app's modal dialogs from a lazily created singleton that keeps each shown
 * dialog in its own field. The bind-account and feedback dialogs wrap custom views in
 * MaterialDialogs that cannot be cancelled. A DMUtil.isNull check on the field guards each of
 * their show methods, and the matching close method dismisses the dialog and clears the field so
 * that a later show builds a new one. The loading helpers reach the bind-account view through the
 * held dialog, so they act only between showing and closing it. The select dialog passes its two
 * button presses to an IDialogCallback.
 */
package com.lanrevik.knight;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrevik.knight.interfaces.IDialogCallback;
import com.lanrevik.knight.utils.DMUtil;
import com.lanrevik.knight.utils.ViewUtils;
import com.lanrevik.knight.views.BindAccountDialog;
import com.lanrevik.knight.views.FeedBackDialog;

public class DialogManager {

    /**
     * Declared volatile so that double-checked locking is correct: a thread that reads a non-null
     * reference also sees a fully built instance.
     */
    private volatile static DialogManager mDialogManager = null;
    private DialogManager() {
    }
    public static DialogManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (mDialogManager == null) {
            synchronized (DialogManager.class) {
                if (mDialogManager == null) {
                    mDialogManager = new DialogManager();
                }
            }
        }
        return mDialogManager;
    }

    /**
     * With cancelable(false), the back key and taps outside the dialog do not dismiss it, so only
     * the close methods remove it. The false argument keeps the custom view out of a scroll
     * wrapper.
     */
    private MaterialDialog showMaterialDialog(Activity activity,View contentView){
        return new MaterialDialog.Builder(activity)
                .customView(contentView,false)
                .cancelable(false)
                .show();
    }

    private MaterialDialog bindAccountDialog;
    public void showBindAccountDialog(Activity activity) {
        // Ignores the call while a bind dialog is still held, so the open one keeps its only
        // reference until closeBindAccountDialog clears it.
        if (!DMUtil.isNull(bindAccountDialog)) {
            return;
        }
        bindAccountDialog = showMaterialDialog(activity,new BindAccountDialog(activity));
        Window window = bindAccountDialog.getWindow();
        // Gives the window a fixed size of 250 by 170 dp, with each value passed through
        // ViewUtils.dipToPX.
        window.setLayout(ViewUtils.dipToPX(250), ViewUtils.dipToPX(170));
    }

    public void closeBindAccountDialog() {
        if (bindAccountDialog != null) {
            bindAccountDialog.dismiss();
            // Clearing the field lets the guard in showBindAccountDialog pass on the next call.
            bindAccountDialog = null;
        }
    }

    private MaterialDialog feedBackDialog;
    public void showFeedBackDialog(Activity activity) {
        if (!DMUtil.isNull(feedBackDialog)) {
            return;
        }
        feedBackDialog = showMaterialDialog(activity,new FeedBackDialog(activity));
    }

    public void closeFeedBackDialog() {
        if (feedBackDialog != null) {
            feedBackDialog.dismiss();
            feedBackDialog = null;
        }
    }

    public void showBindAccountDialogLoading() {
        if (!DMUtil.isNull(bindAccountDialog)) {
            // The cast holds because the custom view is the BindAccountDialog created in
            // showBindAccountDialog.
            BindAccountDialog accountDialog = (BindAccountDialog) bindAccountDialog.getCustomView();
            accountDialog.showLoading();
        }
    }

    public void destroyAccountDialogLoading() {
        if (!DMUtil.isNull(bindAccountDialog)) {
            BindAccountDialog accountDialog = (BindAccountDialog) bindAccountDialog.getCustomView();
            accountDialog.destroyLoading();
        }
    }

    private MaterialDialog selectDialog;
    public void showSelectDialog(Activity activity, String title, String content, String positiveText, String negativeText, final IDialogCallback callback) {
        // No guard here: each call builds a new dialog and overwrites selectDialog, so
        // closeSelectDialog dismisses only the latest one.
        selectDialog = new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onPositiveBtnClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onNegativeBtnClick();
                    }
                })
                .show();
    }

    public void closeSelectDialog() {
        if (!DMUtil.isNull(selectDialog)) {
            selectDialog.dismiss();
            selectDialog = null;
        }
    }
}
