// Stand-in for the Balloon tooltip library's click listener.
package com.skydoves.balloon;

import android.view.View;

public interface OnBalloonClickListener {
    void onBalloonClick(View view);
}
