package com.galroren.rebu.mileage_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.ServiceTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.MileageEndpoints;

/** The vehicle list: add a vehicle, edit it and delete it, each stored by the backend. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesManageActivityTest {
    private VehiclesManageActivity list;

    @Before
    public void open() throws Exception {
        BackendServer.start();
        MileageEndpoints.vehicles.clear();
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", "driver@example.com").apply();
        list = Robolectric.buildActivity(VehiclesManageActivity.class).setup().get();
        ServiceTestSupport.waitFor(() -> list.findViewById(R.id.llNoVehicles).getVisibility() == View.VISIBLE);
    }

    private <T extends EditMyCarActivity> T fill(Class<T> type, Intent intent, String make, String model, String year) {
        T form = Robolectric.buildActivity(type, intent).setup().get();
        ((EditText) form.findViewById(R.id.etDedux)).setText(make);
        ((EditText) form.findViewById(R.id.etModel)).setText(model);
        ((EditText) form.findViewById(R.id.etYear)).setText(year);
        return form;
    }

    private String primaryCar() {
        FrameLayout primary = list.findViewById(R.id.flPrimaryVehicle);
        return primary.getChildCount() == 0 ? "" : ((TextView) primary.getChildAt(0).findViewById(R.id.tvCarName)).getText().toString();
    }

    @Test
    public void addEditAndDeleteAVehicle() throws Exception {
        list.findViewById(R.id.cvAddCar).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddMyCarActivity addForm = fill(AddMyCarActivity.class, add, "Toyota", "Corolla", "2020");
        addForm.swPrimary.setChecked(true);
        addForm.tvSave.performClick();
        ServiceTestSupport.waitFor(addForm::isFinishing);
        assertEquals("Toyota Corolla 2020", primaryCar());
        assertEquals(1, MileageEndpoints.vehicles.get("driver@example.com").length());

        ((FrameLayout) list.findViewById(R.id.flPrimaryVehicle)).getChildAt(0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditMyCarActivity.class.getName(), edit.getComponent().getClassName());
        EditMyCarActivity editForm = fill(EditMyCarActivity.class, edit, "Toyota", "Yaris", "2021");
        editForm.tvSave.performClick();
        ServiceTestSupport.waitFor(editForm::isFinishing);
        assertEquals("Toyota Yaris 2021", primaryCar());

        ((FrameLayout) list.findViewById(R.id.flPrimaryVehicle)).getChildAt(0).performClick();
        EditMyCarActivity deleteForm = Robolectric.buildActivity(EditMyCarActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        deleteForm.btDeleteVehicle.performClick();
        ServiceTestSupport.waitFor(deleteForm::isFinishing);
        assertEquals(0, MileageEndpoints.vehicles.get("driver@example.com").length());
        assertTrue(list.findViewById(R.id.llNoVehicles).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFormWithoutTheVehicleStaysOpen() throws Exception {
        list.findViewById(R.id.cvAddCar).performClick();
        AddMyCarActivity addForm = fill(AddMyCarActivity.class, shadowOf(list).getNextStartedActivity(), "", "", "");
        addForm.tvSave.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, addForm.isFinishing());
        assertEquals(0, BackendServer.receivedOn("mileage/vehicle").size());
    }
}
