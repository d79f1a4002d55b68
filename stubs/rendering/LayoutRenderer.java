/*
 * Stand-in for the receipt library's layout renderer (not served): inflates a layout and lets the
 * subclass fill its views before PdfBuilder draws it onto a PDF page.
 */
package rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class LayoutRenderer {

    private final Context context;
    private final int layoutResource;
    private boolean allowOverlay;

    public LayoutRenderer(Context context, int layoutResource) {
        this.context = context;
        this.layoutResource = layoutResource;
    }

    // Whether views may be drawn over one another on the page (they always may here).
    public void setAllowOverlay(boolean allowOverlay) {
        this.allowOverlay = allowOverlay;
    }

    protected abstract void onRender(View view);

    // The filled layout, ready to be measured and drawn.
    public View render() {
        View view = LayoutInflater.from(context).inflate(layoutResource, null, false);
        onRender(view);
        return view;
    }
}
