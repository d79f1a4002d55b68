package com.galroren.rebu.mileage_tracking;

import android.os.Bundle;
import android.view.View;

/**
 * Screen for adding a vehicle: the edit form without a vehicle id, so the server stores a new
 * vehicle; there is nothing to delete yet.
 */
public class AddMyCarActivity extends EditMyCarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btDeleteVehicle.setVisibility(View.GONE);
    }
}
