/*
 * Ends the post-save animation chain when the shine button's slide-in finishes: it hides the shine
 * button, pops the form off the back stack and logs the new-entry analytics event. The fragment is
 * reached through the chain of listeners that built this one.
 */
package app.log;

import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

import app.data2.AppHelper;

class PopBackListener implements Animation.AnimationListener {
    final SlideInListener slideIn;
    PopBackListener(SlideInListener slideIn) { this.slideIn = slideIn; }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        slideIn.slideOut.runnable.listener.fragment.shineButton.setVisibility(View.INVISIBLE);
        FragmentManager fm = slideIn.slideOut.runnable.listener.fragment.getActivity().getSupportFragmentManager();
        try {
            // Popping after the host has saved its state throws IllegalStateException. The
            // exception is printed, and the analytics event is still logged.
            fm.popBackStackImmediate();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", slideIn.slideOut.runnable.listener.fragment.getContext());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
