/*
 * Span that applies one typeface to the text it covers, for both measuring and drawing.
 */
package app.log;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Typeface typeface){
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint tp) {

        tp.setTypeface(typeface);
        // OR-ing keeps the paint's existing flags while adding subpixel text positioning;
        // updateMeasureState repeats it so measured and drawn widths match.
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {

        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
