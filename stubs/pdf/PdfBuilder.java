/*
 * Stand-in for the receipt library (not served): draws a LayoutRenderer's filled layout onto one
 * page of a PDF with the framework's PdfDocument and writes it to outputDir/fileName.pdf.
 */
package pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rendering.LayoutRenderer;

public class PdfBuilder {

    public interface Callback {
        void onPdfReady(File file);

        void onPdfError(Exception e);
    }

    public enum PageOrientation { PORTRAIT, LANDSCAPE }

    private final Context context;
    private LayoutRenderer layoutRenderer;
    private int width;
    private int height;
    private PageOrientation orientation = PageOrientation.PORTRAIT;
    private int title;
    private int message;
    private String fileName;
    private File outputDir;
    private boolean dismissOnFinish = true;
    private Callback callback;

    public PdfBuilder(Context context) {
        this.context = context;
    }

    public void setLayoutRenderer(LayoutRenderer layoutRenderer) { this.layoutRenderer = layoutRenderer; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setOrientation(PageOrientation orientation) { this.orientation = orientation; }
    public void setTitle(int title) { this.title = title; }
    public void setMessage(int message) { this.message = message; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setOutputDir(File outputDir) { this.outputDir = outputDir; }
    public void setDismissOnFinish(boolean dismissOnFinish) { this.dismissOnFinish = dismissOnFinish; }
    public void setCallback(Callback callback) { this.callback = callback; }

    // Renders the layout, writes the PDF and tells the callback; a progress dialog shows meanwhile.
    public void start(Context host) {
        ProgressDialog progress = ProgressDialog.show(host, host.getText(title), host.getText(message), true);
        int pageWidth = orientation == PageOrientation.PORTRAIT ? Math.min(width, height) : Math.max(width, height);
        int pageHeight = orientation == PageOrientation.PORTRAIT ? Math.max(width, height) : Math.min(width, height);
        PdfDocument document = new PdfDocument();
        File file = new File(outputDir, fileName + ".pdf");
        try {
            View view = layoutRenderer.render();
            view.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create());
            view.draw(page.getCanvas());
            document.finishPage(page);
            outputDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException | RuntimeException e) {
            document.close();
            progress.dismiss();
            if (callback != null) {
                callback.onPdfError(e);
            }
            return;
        }
        document.close();
        progress.dismiss();
        if (callback != null) {
            callback.onPdfReady(file);
        }
    }
}
