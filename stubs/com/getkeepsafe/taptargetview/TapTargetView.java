// Stand-in for TapTargetView (not served): a plain view laid over the activity's window, showing
// the target's title and description; a tap on it is a tap on the target and goes to the listener.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class TapTargetView extends TextView {

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    final TapTarget target;

    TapTargetView(Activity activity, TapTarget target, Listener listener) {
        super(activity);
        this.target = target;
        setText(target.title + "\n" + target.description);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setOnClickListener(v -> listener.onTargetClick(this));
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dismiss(boolean tappedTarget) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
