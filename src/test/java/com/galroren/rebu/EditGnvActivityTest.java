package com.galroren.rebu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class EditGnvActivityTest {

    // The GNV station's marker opens its edit screen with the station's name, price, flag and id.
    // (The screen itself can't be shown here: its price field's prefix check compares two hidden
    // strings, which the decoder stand-in answers with two different texts, so setting a price
    // never ends.)
    @Test
    public void stationMarkerOpensTheStation() throws Exception {
        PlacesTestSupport.startBackendWith(new JSONObject().put("category", 6).put("unique_id", "g1").put("name", "Posto GNV Norte")
                .put("lat", -0.001).put("lon", 0.002).put("flag", 2).put("price", 4.5).put("active", true));
        Intent edit = PlacesTestSupport.openPlaceFromMap(R.id.llGNV, new LatLng(-0.001, 0.002));
        assertEquals(EditGnvActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Posto GNV Norte", edit.getStringExtra(StringDecoder.decode(-556302893395534L)));
        assertEquals(4.5, edit.getDoubleExtra(StringDecoder.decode(-556427447447118L), 0), 0);
        assertEquals(2, edit.getIntExtra(StringDecoder.decode(-556461807185486L), 0));
        assertEquals("g1", edit.getStringExtra(StringDecoder.decode(-556612131040846L)));
    }
}
