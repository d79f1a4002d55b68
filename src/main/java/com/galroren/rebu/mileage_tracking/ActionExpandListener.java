/*
 * Handles a menu item's action-view expand and collapse events by returning false for both, which
 * under the Android contract stops the view from expanding or collapsing.
 */
package com.galroren.rebu.mileage_tracking;

import android.view.MenuItem;

class ActionExpandListener implements MenuItem.OnActionExpandListener {
    final MileageTrackingActivity activity;

    ActionExpandListener(MileageTrackingActivity activity) { this.activity = activity; }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }
}
