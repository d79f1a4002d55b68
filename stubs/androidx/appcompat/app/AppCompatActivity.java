/* Stand-in for androidx AppCompatActivity (androidx is not served): the framework Activity. */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
