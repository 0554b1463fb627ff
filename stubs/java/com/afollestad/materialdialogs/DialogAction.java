// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs): only what the app calls.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
