/*
 * Holds the same five values as MoneyClickListener, but each click forwards them with the clicked
 * view to MoneyActivity.callUpdateEntry instead of callEditEntry.
 */
package app.log;

import android.view.View;
import android.widget.ImageButton;

import com.galroren.rebu.MoneyActivity;

public final class MoneyToggleListener implements View.OnClickListener {

    /**
     * The fields are final, so each click sends the values given to the constructor.
     */
    public final MoneyActivity activity;
    public final String label;
    public final Integer amount;
    public final View targetView;
    public final ImageButton targetButton;

    public MoneyToggleListener(MoneyActivity activity, String label, Integer amount, View targetView, ImageButton targetButton) {
        this.activity = activity;
        this.label = label;
        this.amount = amount;
        this.targetView = targetView;
        this.targetButton = targetButton;
    }
    
    @Override
    public final void onClick(View view) {
        MoneyActivity.callUpdateEntry(activity, label, amount, targetView, targetButton, view);
    }
    
}
