// Stand-in for androidx.appcompat (androidx.appcompat.widget): only what the app calls, on the platform ImageButton.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {
    public AppCompatImageButton(Context context) {
        super(context);
    }
}
