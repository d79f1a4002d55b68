package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherShowsTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Rebu", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.mainLayout));
        assertNotNull(MasterApplication.prefs);
    }

    // The picture of the main screen: the map stand-in fills it under the menu bar.
    @Test
    public void mainScreenShowsTheMap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MapView map = activity.findViewById(R.id.mapView);
        assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
        int[] where = new int[2];
        map.getLocationInWindow(where);
        int ground = picture.getPixel(where[0] + map.getWidth() / 2 + 3, where[1] + map.getHeight() / 2 + 3);
        assertEquals(Color.rgb(236, 232, 222), ground);
    }

    // The menu button opens the main menu, for its result.
    @Test
    public void menuButtonOpensTheMainMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.mainMenuButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.galroren.rebu.utils.MainMenuActivity", next.getComponent().getClassName());
    }
}
