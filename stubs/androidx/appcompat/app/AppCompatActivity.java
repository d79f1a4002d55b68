/* Stand-in for androidx AppCompatActivity (androidx is not served): the framework Activity, through
 * the FragmentActivity stand-in so that its fragments work. */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
