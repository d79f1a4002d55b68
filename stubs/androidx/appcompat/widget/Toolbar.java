/* Stand-in for androidx.appcompat.widget.Toolbar (androidx is not served): a horizontal bar whose
 * navigation button is its first child. */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class Toolbar extends LinearLayout {

    private final ImageButton navigationButton;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        navigationButton = new ImageButton(context);
        navigationButton.setImageResource(android.R.drawable.ic_menu_revert);
        navigationButton.setContentDescription("Navigate up");
        addView(navigationButton, 0);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationButton.setOnClickListener(listener);
    }
}
