/*
 * Hides the member-picture progress bar; MemberPicLoadListener posts it to the bar after a
 * successful load so it runs on the bar's UI thread.
 */
package com.galroren.rebu;

import android.view.View;

class HideMemberPicDelayedRunnable implements Runnable {
    final MemberPicLoadListener memberPicListener;

    HideMemberPicDelayedRunnable(MemberPicLoadListener memberPicListener) {
        this.memberPicListener = memberPicListener;
    }

    @Override
    public void run() {
        memberPicListener.alertListener.mapReady.mainActivity.memberPicProgress.setVisibility(View.GONE);
    }
}
