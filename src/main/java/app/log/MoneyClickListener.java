/*
 * Click listener that stores an activity, label, amount and two views and, on each click, passes
 * them with the clicked view to MoneyActivity.callEditEntry.
 */
package app.log;

import android.view.View;
import android.widget.ImageButton;

import com.galroren.rebu.MoneyActivity;

public final class MoneyClickListener implements View.OnClickListener {

    /**
     * The fields are final and set once, so every click reuses the values captured when the
     * listener was built.
     */
    public final MoneyActivity activity;
    public final String label;
    public final Integer amount;
    public final View targetView;
    public final ImageButton targetButton;

    public MoneyClickListener(MoneyActivity activity, String label, Integer amount, View targetView, ImageButton targetButton) {
        this.activity = activity;
        this.label = label;
        this.amount = amount;
        this.targetView = targetView;
        this.targetButton = targetButton;
    }

    @Override
    public final void onClick(View view) {
        MoneyActivity.callEditEntry(activity, label, amount, targetView, targetButton, view);
    }

}
