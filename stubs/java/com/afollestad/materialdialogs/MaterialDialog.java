// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs): only what the app calls, on the platform AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final AlertDialog dialog;
    private final View customView;

    private MaterialDialog(Builder b) {
        customView = b.customView;
        AlertDialog.Builder ab = new AlertDialog.Builder(b.context);
        if (b.title != null) ab.setTitle(b.title);
        if (b.content != null) ab.setMessage(b.content);
        if (b.customView != null) ab.setView(b.customView);
        ab.setCancelable(b.cancelable);
        if (b.positiveText != null) {
            final SingleButtonCallback cb = b.onPositive;
            ab.setPositiveButton(b.positiveText, (d, w) -> {
                if (cb != null) cb.onClick(this, DialogAction.POSITIVE);
            });
        }
        if (b.negativeText != null) {
            final SingleButtonCallback cb = b.onNegative;
            ab.setNegativeButton(b.negativeText, (d, w) -> {
                if (cb != null) cb.onClick(this, DialogAction.NEGATIVE);
            });
        }
        dialog = ab.create();
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public View getCustomView() {
        return customView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private View customView;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /**
         * This stub ignores wrapInScrollView, while material-dialogs wraps the custom view in a
         * ScrollView when the flag is true.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog d = build();
            d.show();
            return d;
        }
    }
}
