/* Stand-in for the nodes file picker's URI helper (not served): the picked file of a picker result. */
package dk.nodes.filepicker.uriHelper;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class FilePickerUriHelper {
    public static File getFile(Context context, Intent data) {
        return data == null || data.getData() == null || data.getData().getPath() == null ? null : new File(data.getData().getPath());
    }
}
