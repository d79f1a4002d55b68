/*
 * Runs once the complete button has scaled back after a successful save. It relabels the button
 * with the saved amount, computes a width that fits the label from a measuring text view, and
 * starts a 200 ms WidthAnimation. That animation's SlideOutListener continues the chain.
 */
package app.log;

import android.widget.TextView;

import com.galroren.rebu.R;

class ResizeRunnable implements Runnable {
    final SubmitTouchListener listener;

    ResizeRunnable(SubmitTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Normal mode shows the spent value as "- value", and deduct mode shows the total as "+
        // total".
        if (!AddFuelFragment.getDeductCheckBox(listener.fragment).isChecked()) AddFuelFragment.getCompleteButton(listener.fragment).setText("- "  + AddFuelFragment.getValueInput(listener.fragment).getText());
        else AddFuelFragment.getCompleteButton(listener.fragment).setText("+ " + AddFuelFragment.getTotalLessInput(listener.fragment).getText());
        TextView mockText = AddFuelFragment.getRootView(listener.fragment).findViewById(R.id.tvWidth2);

        // Approximate width of one character from the measuring text view
        float roughCharWidth = mockText.getMeasuredWidth() / mockText.getText().toString().length();
        // roughCharWidth above comes from integer division, so a 105 px measuring view holding 10
        // characters gives 10.
        Integer currentWidth = AddFuelFragment.getCompleteButton(listener.fragment).getLayoutParams().width;

        // Width is roughCharWidth × (length × 1.08 + 4) when the text has a dot, and
        // roughCharWidth × (length × 1.10 + 3) otherwise. "54.9" at 10 px gives 10 × 8.32 = 83.2,
        // rounded to 83.
        Integer finalWidth = !AddFuelFragment.getDeductCheckBox(listener.fragment).isChecked() ?
                (AddFuelFragment.getValueInput(listener.fragment).getText().toString().contains(".") ?
                        Math.round(roughCharWidth * ((float) AddFuelFragment.getValueInput(listener.fragment).getText().toString().length() * 1.08f + 4)) :
                        Math.round(roughCharWidth * ((float) AddFuelFragment.getValueInput(listener.fragment).getText().toString().length() * 1.10f + 3))) :
                ((AddFuelFragment.getTotalLessInput(listener.fragment).getText().toString().contains(".")) ?
                        Math.round(roughCharWidth * ((float) AddFuelFragment.getTotalLessInput(listener.fragment).getText().toString().length() * 1.08f + 4)) :
                        Math.round(roughCharWidth * ((float) AddFuelFragment.getTotalLessInput(listener.fragment).getText().toString().length() * 1.10f + 3)));

        WidthAnimation mResizeAnimation = new WidthAnimation(this, currentWidth, finalWidth);
        mResizeAnimation.setAnimationListener(new SlideOutListener(this));
        mResizeAnimation.setDuration(200);
        AddFuelFragment.getCompleteButton(listener.fragment).startAnimation(mResizeAnimation);
    }
}
