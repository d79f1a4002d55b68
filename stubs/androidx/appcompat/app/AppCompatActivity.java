/* Stand-in for androidx AppCompatActivity (androidx is not served): the framework Activity, through
 * the FragmentActivity stand-in so that its fragments work. */
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private Toolbar supportActionBar;

    // The toolbar becomes the screen's action bar: it stays the one in the layout.
    public void setSupportActionBar(Toolbar toolbar) {
        supportActionBar = toolbar;
    }
}
