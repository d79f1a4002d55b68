/*
 * Builds a trip receipt by filling an inflated layout from the meter screen and the shared
 * MasterApplication state. onRender handles the sections in order: the passenger block, the
 * distance, time and base price lines, and an optional extra-fee row. It then computes the fare
 * against a stored minimum, writes the start and end lines, and fills the driver block from shared
 * preferences. The preferences object is held in the static MasterApplication.prefs and is opened
 * here when it is still null. The fare and passenger values written back to the meter are only
 * valid once onRender has finished.
 */
package com.galroren.rebu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import rendering.LayoutRenderer;

import strings.StringDecoder;

/**
 * Fills the receipt layout from the meter's inputs and totals. It also writes paxName, paxPhone
 * and totalFare back onto the meter, so code reading those fields needs this binding to have run
 * first.
 */
class MeterInfoBinder extends LayoutRenderer {
    final MeterActivity meter;
    /**
     * The context and layout id go to the base renderer. The meter is both the source of the input
     * fields and the target of the written-back values.
     */
    MeterInfoBinder(MeterActivity meter, Context context, int layoutId) {
        super(context, layoutId);
        this.meter = meter;
    }

    @Override
    protected void onRender(View layout) {

        // When both passenger inputs equal their decoded comparison values, the whole passenger
        // block is hidden. In that branch paxName and paxPhone are not assigned, so they keep
        // whatever the meter already held.
        if ((meter.paxNameInput.getText().toString().equals(StringDecoder.decode(-599742192627278L))) && (meter.paxPhoneInput.getText().toString().equals(StringDecoder.decode(-599746487594574L)))) {
            TextView title = layout.findViewById(R.id.tv_paxtitle);
            TextView name = layout.findViewById(R.id.tv_paxnome);
            TextView phone = layout.findViewById(R.id.tv_paxcel);
            title.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        }
        else {
            // Each passenger field is shown only when it differs from its comparison value.
            // Otherwise its view is hidden and the meter field is set to a decoded default, so
            // both fields are always assigned in this branch.
            if (!meter.paxNameInput.getText().toString().equals(StringDecoder.decode(-599750782561870L))) {
                ((TextView) layout.findViewById(R.id.tv_paxnome)).setText(meter.paxNameInput.getText());//set name
                meter.paxName = meter.paxNameInput.getText().toString();
            }
            else {
                (( TextView ) layout.findViewById(R.id.tv_paxnome)).setVisibility(View.GONE);
                meter.paxName = StringDecoder.decode(-599755077529166L);
            }
            if (!meter.paxPhoneInput.getText().toString().equals(StringDecoder.decode(-599759372496462L))) {
                ((TextView) layout.findViewById(R.id.tv_paxcel)).setText(meter.paxPhoneInput.getText());
                meter.paxPhone = meter.paxPhoneInput.getText().toString();
            }
            else {
                (( TextView ) layout.findViewById(R.id.tv_paxcel)).setVisibility(View.GONE);
                meter.paxPhone = StringDecoder.decode(-599763667463758L);
            }
        }

        //set pricing function
        ((TextView) layout.findViewById(R.id.tv_pricedist)).setText(meter.totalKmText.getText());
        ((TextView) layout.findViewById(R.id.tv_pricetime)).setText(meter.totalTimeText.getText());
        ((TextView) layout.findViewById(R.id.tv_pricebase)).setText(meter.baseFareText.getText());

        // The extra-fee row is visible only for a strictly positive fee; zero or a negative fee
        // hides it. The amount is formatted with a decoded pattern and prefixed with the currency
        // symbol.
        if (MasterApplication.extraFee > 0) {
            TextView extra = layout.findViewById(R.id.tv_extra);
            String extraFee = String.format(StringDecoder.decode(-599767962431054L), MasterApplication.extraFee);
            extra.setText(MasterApplication.currencySymbol + StringDecoder.decode(-599789437267534L) + extraFee);
            LinearLayout ll_extra = layout.findViewById( R.id.ll_extra );
            ll_extra.setVisibility( View.VISIBLE );
        }
        else { LinearLayout ll_extra = layout.findViewById( R.id.ll_extra ); ll_extra.setVisibility( View.GONE ); }

        // Opens preferences on demand so that the minimum-fare read below never sees a null prefs.
        // The same guard is repeated before the driver section.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = meter.getSharedPreferences(StringDecoder.decode(-599798027202126L), Context.MODE_PRIVATE);
        }
        // The minimum fare defaults to 0 when no value is stored. In that case the computed fare
        // always wins unless the rates make it negative.
        Float minfare = MasterApplication.prefs.getFloat(StringDecoder.decode(-599892516482638L), 0); //min fare
        // The time charge is the per-minute rate times the elapsed minutes; for example, 90 s at
        // 0.5 per minute gives 0.75.
        Float maxfservice = MasterApplication.minuteRate * (MasterApplication.elapsedSeconds / 60f);
        Float distance;
        // bearing is divided by 1608 for miles or by 1000 otherwise; for example, 3216 gives 2
        // miles or 3.216 km.
        if (MasterApplication.useMiles) { distance = MasterApplication.bearing / 1608f; } //miles
        else { distance = MasterApplication.bearing / 1000f; }
        // The fare is surge × (base + distance × distance rate + time charge). For example, surge
        // 1.5, base 2, 4 units at 1.25 and a 0.75 time charge give 1.5 × 7.75 = 11.625.
        Float maxffee = MasterApplication.surgeMultiplier * (MasterApplication.baseFare + distance * MasterApplication.distanceRate + maxfservice);

        // Below the minimum, the total becomes the minimum plus the extra fee and the minimum row
        // is shown. For example, a minimum of 10, a computed fare of 7.5 and an extra fee of 2
        // give totalFare 12, and the total label is formatted from that value.
        if (maxffee < minfare) {
            meter.totalFare = minfare + MasterApplication.extraFee;//extra fees
            LinearLayout ll_minimum = layout.findViewById( R.id.ll_minimum );
            ll_minimum.setVisibility( View.VISIBLE );
            String mainfare = String.format(StringDecoder.decode(-600042840337998L), meter.totalFare);
            String minfareStr = String.format(StringDecoder.decode(-600064315174478L), minfare);
            TextView tvMinimum = layout.findViewById( R.id.tv_minimum );
            tvMinimum.setText(MasterApplication.currencySymbol + StringDecoder.decode(-600085790010958L) + minfareStr);
            ((TextView) layout.findViewById(R.id.tv_pricetotal)).setText(meter.getString(R.string.Total_) + StringDecoder.decode(-600094379945550L) + MasterApplication.currencySymbol + StringDecoder.decode(-600102969880142L) + mainfare);//minimum fare with extra fees
        }
        else {
            // Here totalFare is the computed fare plus the extra fee, but the total label copies
            // the meter's totalFareText. The printed total therefore comes from that view, not
            // from this sum.
            meter.totalFare = maxffee + MasterApplication.extraFee;
            LinearLayout ll_minimum = layout.findViewById( R.id.ll_minimum ); ll_minimum.setVisibility( View.GONE );
            ((TextView) layout.findViewById(R.id.tv_pricetotal)).setText(meter.totalFareText.getText());
        }

        //trip info
        TextView tvTripStart = layout.findViewById(R.id.tv_tripstart);
        StringDecoder.decode(-600111559814734L);
        // The start address defaults to pickupAddress. It is replaced by
        // MasterApplication.startAddress only when the pickup equals a decoded value and
        // startAddress differs from two other decoded values.
        String origin = meter.pickupAddress;
        if (origin != null && origin.equals(StringDecoder.decode(-600115854782030L))) {
            if (!MasterApplication.startAddress.equals(StringDecoder.decode(-600120149749326L))) {
                if (!MasterApplication.startAddress.equals(StringDecoder.decode(-600137329618510L))) {
                    origin = MasterApplication.startAddress;
                }
            }
        }
        // The start line shows the start time and origin only when pickupAddress is non-null and
        // differs from its comparison value. Otherwise it shows the connection-failure text.
        if (meter.pickupAddress != null && !meter.pickupAddress.equals(StringDecoder.decode(-600141624585806L))) tvTripStart.setText(meter.getString(R.string.Start_) + StringDecoder.decode(-600145919553102L) + meter.startTimeText.getText() + StringDecoder.decode(-600154509487694L) + origin);
        else tvTripStart.setText(meter.getString(R.string.Start_) + StringDecoder.decode(-600171689356878L) + meter.getString(R.string.connection_failure));
        ((TextView) layout.findViewById(R.id.tv_tripend)).setText(meter.getString(R.string.Destination_) + StringDecoder.decode(-600180279291470L) + meter.endTimeText.getText() + StringDecoder.decode(-600188869226062L) + meter.originAddress);
        ((TextView) layout.findViewById(R.id.tv_tripkm)).setText(meter.getString(R.string.Distance_) + StringDecoder.decode(-600206049095246L) + meter.travelDistanceText.getText());
        ((TextView) layout.findViewById(R.id.tv_triptime)).setText(meter.getString(R.string.Duration_) + StringDecoder.decode(-600214639029838L) + meter.durationText.getText());

        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = meter.getSharedPreferences(StringDecoder.decode(-600223228964430L), Context.MODE_PRIVATE);
        }
        // The four driver fields are read from preferences, each with a decoded key and a decoded
        // default.
        String name = MasterApplication.prefs.getString( StringDecoder.decode(-600317718244942L),    StringDecoder.decode(-600472337067598L));
        String phone = MasterApplication.prefs.getString(StringDecoder.decode(-600476632034894L),   StringDecoder.decode(-600648430726734L));
        String plate = MasterApplication.prefs.getString(StringDecoder.decode(-600652725694030L),   StringDecoder.decode(-600794459614798L));
        String cnpj = MasterApplication.prefs.getString( StringDecoder.decode(-600798754582094L),    StringDecoder.decode(-600914718699086L));
        // When all four fields match their comparison values, the title and every driver line are
        // hidden.
        if ( name.equals(StringDecoder.decode(-600919013666382L))
                && phone.equals(StringDecoder.decode(-600923308633678L))
                && plate.equals(StringDecoder.decode(-600927603600974L))
                && cnpj.equals(StringDecoder.decode(-600931898568270L)) ) {

            TextView driverinfo = layout.findViewById(R.id.tv_motoristatitle);
            TextView drivername = layout.findViewById(R.id.tv_drivernome);
            TextView driverphone = layout.findViewById(R.id.tv_drivercel);
            TextView driverplate = layout.findViewById(R.id.tv_driverplaca);
            TextView driverid = layout.findViewById(R.id.tv_drivercnpj);
            driverinfo.setVisibility(View.GONE);
            drivername.setVisibility(View.GONE);
            driverphone.setVisibility(View.GONE);
            driverplate.setVisibility(View.GONE);
            driverid.setVisibility(View.GONE);
        } else {
            ((TextView) layout.findViewById(R.id.tv_motoristatitle)).setVisibility(View.VISIBLE);
            TextView drivername = layout.findViewById(R.id.tv_drivernome);
            if (!name.equals(StringDecoder.decode(-600936193535566L))) {
                drivername.setText(meter.getString(R.string.Name_) + StringDecoder.decode(-600940488502862L) + name);
                drivername.setVisibility(View.VISIBLE);
            }
            else { drivername.setVisibility(View.GONE); }
            TextView driverphone = layout.findViewById(R.id.tv_drivercel);
            if (!phone.equals(StringDecoder.decode(-600949078437454L))) {
                driverphone.setText(meter.getString(R.string.Phone_) + StringDecoder.decode(-600953373404750L) +  phone);
                driverphone.setVisibility(View.VISIBLE);
            }
            else { driverphone.setVisibility(View.GONE); }
            TextView driverplate = layout.findViewById(R.id.tv_driverplaca);
            if (!plate.equals(StringDecoder.decode(-600961963339342L))) {
                driverplate.setText(meter.getString(R.string.Plate_) + StringDecoder.decode(-600966258306638L) + plate);
                driverplate.setVisibility(View.VISIBLE);
            }
            else { driverplate.setVisibility(View.GONE); }
            TextView driverid = layout.findViewById(R.id.tv_drivercnpj);
            if (!cnpj.equals(StringDecoder.decode(-600974848241230L))) {
                driverid.setText(meter.getString(R.string.additional_id_) + StringDecoder.decode(-600979143208526L) + cnpj);
                driverid.setVisibility(View.VISIBLE);
            }
            else { driverid.setVisibility(View.GONE); }
        }
    }
}
