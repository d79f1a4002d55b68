// Stand-in for the Balloon tooltip library: a plain popup with the text (its colours, size and
// corner) shown under its anchor; a tap on it calls the click listener; it dismisses itself after
// the auto-dismiss time. The arrow and the animation are kept but not drawn.
package com.skydoves.balloon;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Balloon {
    private final PopupWindow popup;
    private final long autoDismissDuration;

    private Balloon(Builder builder) {
        TextView text = new TextView(builder.context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setTextSize(builder.textSize);
        float density = builder.context.getResources().getDisplayMetrics().density;
        text.setPadding((int) (builder.paddingLeft * density), (int) (builder.paddingTop * density), (int) (builder.paddingRight * density), (int) (builder.paddingBottom * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius * density);
        text.setBackground(background);
        text.setAlpha(builder.alpha);
        if (builder.clickListener != null) text.setOnClickListener(builder.clickListener::onBalloonClick);
        popup = new PopupWindow(text, builder.width, builder.height);
        autoDismissDuration = builder.autoDismissDuration;
    }

    public void showAlignBottom(View anchor) {
        popup.showAsDropDown(anchor);
        if (autoDismissDuration > 0) new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, autoDismissDuration);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public View getContentView() {
        return popup.getContentView();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        final Context context;
        int arrowSize, arrowTopPadding, paddingBottom, paddingLeft, paddingRight, paddingTop;
        float arrowPosition = 0.5f, textSize = 12f, cornerRadius = 5f, alpha = 1f;
        ArrowOrientation arrowOrientation = ArrowOrientation.BOTTOM;
        ArrowPositionRules arrowPositionRules = ArrowPositionRules.ALIGN_BALLOON;
        BalloonAnimation balloonAnimation = BalloonAnimation.FADE;
        long autoDismissDuration = -1;
        int width = Integer.MIN_VALUE, height = Integer.MIN_VALUE, textColor = 0xFFFFFFFF, backgroundColor = 0xFF000000;
        CharSequence text = "";
        OnBalloonClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setArrowSize(int value) { arrowSize = value; return this; }
        public Builder setArrowOrientation(ArrowOrientation value) { arrowOrientation = value; return this; }
        public Builder setArrowPositionRules(ArrowPositionRules value) { arrowPositionRules = value; return this; }
        public Builder setArrowPosition(float value) { arrowPosition = value; return this; }
        public Builder setArrowTopPadding(int value) { arrowTopPadding = value; return this; }
        public Builder setPaddingBottom(int value) { paddingBottom = value; return this; }
        public Builder setPaddingLeft(int value) { paddingLeft = value; return this; }
        public Builder setPaddingRight(int value) { paddingRight = value; return this; }
        public Builder setPaddingTop(int value) { paddingTop = value; return this; }
        public Builder setAutoDismissDuration(long value) { autoDismissDuration = value; return this; }
        // Integer.MIN_VALUE (BalloonSizeSpec.WRAP) wraps the content.
        public Builder setWidth(int value) { width = value == Integer.MIN_VALUE ? -2 : value; return this; }
        public Builder setHeight(int value) { height = value == Integer.MIN_VALUE ? -2 : value; return this; }
        public Builder setTextSize(float value) { textSize = value; return this; }
        public Builder setCornerRadius(float value) { cornerRadius = value; return this; }
        public Builder setAlpha(float value) { alpha = value; return this; }
        public Builder setText(CharSequence value) { text = value; return this; }
        public Builder setTextColor(int value) { textColor = value; return this; }
        public Builder setBackgroundColor(int value) { backgroundColor = value; return this; }
        public Builder setOnBalloonClickListener(OnBalloonClickListener value) { clickListener = value; return this; }
        public Builder setBalloonAnimation(BalloonAnimation value) { balloonAnimation = value; return this; }

        public Balloon build() {
            return new Balloon(this);
        }
    }
}
