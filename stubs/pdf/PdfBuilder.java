/*
 * Stand-in for the receipt library (not served): draws a LayoutRenderer's filled layout onto one
 * page and writes it to outputDir/fileName.pdf, a one-page PDF holding the page as an image (the
 * framework's PdfDocument has no native backend on Robolectric, the app's host).
 */
package pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
        File file = new File(outputDir, fileName + ".pdf");
        try {
            View view = layoutRenderer.render();
            view.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap page = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            outputDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pdf(pageWidth, pageHeight, jpeg.toByteArray()));
            }
        } catch (IOException | RuntimeException e) {
            progress.dismiss();
            if (callback != null) {
                callback.onPdfError(e);
            }
            return;
        }
        progress.dismiss();
        if (callback != null) {
            callback.onPdfReady(file);
        }
    }

    // A one-page PDF whose page is the JPEG image, with its cross-reference table.
    private static byte[] pdf(int width, int height, byte[] jpeg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        String draw = "q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                null,
                "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream"};
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.US_ASCII));
            if (objects[i] != null) {
                out.write(objects[i].getBytes(StandardCharsets.US_ASCII));
            } else {
                out.write(("<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>\nstream\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\nendstream".getBytes(StandardCharsets.US_ASCII));
            }
            out.write("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(table.toString().getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }
}
