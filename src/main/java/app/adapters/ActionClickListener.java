/*
 * Hands a click to MileageTripAdapter.callClassifyBusiness together with the row position, the
 * name, phone and email inputs, a layout container and a broadcast receiver, all fixed when the
 * listener is built. The clicked view is passed as the last argument, so one listener carries
 * everything that handler needs.
 */
package app.adapters;

import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class ActionClickListener
        implements View.OnClickListener {
    public final int position;
    public final EditText phoneInput;
    public final LinearLayout container;
    public final EditText nameInput;
    public final MileageTripAdapter host;
    public final EditText emailInput;
    public final BroadcastReceiver receiver;

    public ActionClickListener(MileageTripAdapter host, int position, EditText nameInput, EditText phoneInput, EditText emailInput, LinearLayout container, BroadcastReceiver receiver) {
        this.host = host;
        this.position = position;
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
        this.emailInput = emailInput;
        this.container = container;
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View view) {
        MileageTripAdapter.callClassifyBusiness(this.host, this.position, this.nameInput, this.phoneInput, this.emailInput, this.container, this.receiver, view);
    }
}
