/*
 * Stand-in for androidx.core's FileProvider: gives a file a content:// Uri under the provider's
 * authority (the file's path below the app's data folder).
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        String root = context.getDataDir().getAbsolutePath();
        String path = file.getAbsolutePath();
        String relative = path.startsWith(root) ? path.substring(root.length() + 1) : "root" + path;
        return new Uri.Builder().scheme("content").authority(authority).encodedPath(Uri.encode(relative, "/")).build();
    }
}
