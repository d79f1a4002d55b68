/* Stand-in for the file picker library's URI helper: the local file of the picker's result URI. */
package dk.nodes.filepicker.uriHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FilePickerUriHelper {
    public static File getFile(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        return file.exists() ? file : null;
    }
}
