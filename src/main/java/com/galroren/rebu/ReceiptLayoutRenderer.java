/*
 * Fills the receipt layout that PdfBuilder renders. It uses the fields TripDataLoader copied from
 * the stored trip, the activity's passenger inputs, and the driver details in shared prefs.
 * Sections with empty data are set GONE, so the PDF shows only the passenger and driver lines that
 * have values. Rendering also recomputes the fare from the raw rates and stores it in
 * loader.totalFare. It writes the typed passenger name and phone back into the activity.
 */
package com.galroren.rebu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rendering.LayoutRenderer;

class ReceiptLayoutRenderer extends LayoutRenderer {

    final TripDataLoader loader;

    ReceiptLayoutRenderer(TripDataLoader loader, Context context, int layoutResource) {
        super(context, layoutResource);
        this.loader = loader;
    }

    @Override
    protected void onRender(View paramView) {

        TextView tvPax = paramView.findViewById(R.id.tv_paxnome);

        // If both passenger boxes are empty, the title, name and phone lines are hidden together.
        // Otherwise each line is shown or hidden on its own.
        if (loader.listener.activity.paxNameInput.getText().toString().equals("") && loader.listener.activity.paxPhoneInput.getText().toString().equals("")) {

            TextView tvPaxTitulo = paramView.findViewById(R.id.tv_paxtitle);
            TextView tvPaxNome = paramView.findViewById(R.id.tv_paxnome);
            TextView tvPaxCell = paramView.findViewById(R.id.tv_paxcel);

            tvPaxTitulo.setVisibility(View.GONE);
            tvPaxNome.setVisibility(View.GONE);
            tvPaxCell.setVisibility(View.GONE);

        } else {

            if (!loader.listener.activity.paxNameInput.getText().toString().equals("")) {

                tvPax.setText(loader.listener.activity.paxNameInput.getText());
                // Copies the typed value into the activity, so paxName matches what the receipt
                // printed.
                loader.listener.activity.paxName = loader.listener.activity.paxNameInput.getText().toString();

            } else {

                tvPax = paramView.findViewById(R.id.tv_paxnome);
                tvPax.setVisibility(View.GONE);

                loader.listener.activity.paxName = "";

            }

            if (!loader.listener.activity.paxPhoneInput.getText().toString().equals("")) {
                tvPax = paramView.findViewById(R.id.tv_paxcel);
                tvPax.setText(loader.listener.activity.paxPhoneInput.getText());

                loader.listener.activity.paxPhone = loader.listener.activity.paxPhoneInput.getText().toString();

            } else {

                tvPax = paramView.findViewById(R.id.tv_paxcel);
                tvPax.setVisibility(View.GONE);

                loader.listener.activity.paxPhone = "";

            }

        }

        TextView tvPriceDist1 = paramView.findViewById(R.id.tv_pricedist);

        tvPriceDist1.setText(loader.totalKm);

        TextView tvPriceTime = paramView.findViewById(R.id.tv_pricetime);
        tvPriceTime.setText(loader.totalTime);

        TextView tvPriceBase = paramView.findViewById(R.id.tv_pricebase);
        tvPriceBase.setText(loader.baseFareLabel);

        // The extra-fee row appears only for a positive fee. %.2f follows the default locale, so
        // 5.02 may print as 5,02.
        if (loader.extraTax > 0) {
            TextView tvExtra = paramView.findViewById(R.id.tv_extra);
            String finalSTaxa = String.format("%.2f", loader.extraTax);
            tvExtra.setText(loader.currency + " " + finalSTaxa);

            LinearLayout llExtra = paramView.findViewById(R.id.ll_extra);
            llExtra.setVisibility(View.VISIBLE);
        } else {
            LinearLayout llExtra = paramView.findViewById(R.id.ll_extra);
            llExtra.setVisibility(View.GONE);
        }

        float sDinamicoFinal = loader.dynamicRate;
        float sBaseFinal = loader.baseRate;

        float totalDistanceMilesKM;

        // Metres are divided by 1608 for miles, so 3216 m gives 2.0; otherwise they are divided by
        // 1000, so 3000 m gives 3.0 km. RouteMapLoader sets useMiles from prefs.
        if (MasterApplication.useMiles) {
            totalDistanceMilesKM = (float) loader.travelledDistance / 1608;
        } else {
            totalDistanceMilesKM = (float) loader.travelledDistance / 1000;
        }

        float sKMFinal = loader.kmRate;

        float tempoEmSegundos = loader.secondsValue;
        float sMinutoFinal = loader.minuteRate;

        float minimumValue = loader.minimumFare;
        // The fare before extras is (base + distance × per-unit rate + seconds × per-minute rate /
        // 60) × dynamic multiplier. Example: base 5, 3 km at 2, 600 s at 0.5 per minute, and
        // multiplier 1.5 give (5 + 6 + 5) × 1.5 = 24.
        float totalValue = ((sBaseFinal + totalDistanceMilesKM * sKMFinal + (sMinutoFinal / 60) * tempoEmSegundos) * sDinamicoFinal);

        // Below the minimum, the total becomes the minimum plus the extra fee, printed with two
        // decimals, and the minimum row is shown. With a minimum of 30 and a fee of 5.02, that is
        // 35.02.
        if (totalValue < minimumValue) {
            loader.totalFare = minimumValue + loader.extraTax;

            LinearLayout llMinimum = paramView.findViewById(R.id.ll_minimum);
            llMinimum.setVisibility(View.VISIBLE);
            String finalSTaxa = String.format("%.2f", loader.totalFare);
            String SMinimo = String.format("%.2f", loader.minimumFare);

            TextView tvMinimum = paramView.findViewById(R.id.tv_minimum);
            tvMinimum.setText(loader.currency + " " + SMinimo);

            TextView tvPriceTotal = paramView.findViewById(R.id.tv_pricetotal);
            tvPriceTotal.setText(loader.listener.activity.getString(R.string.Total_) + " " + loader.currency + " " + finalSTaxa);
        } else {
            // At or above the minimum, the computed fare plus the fee goes into totalFare, for
            // example 24 + 5.02 = 29.02. The printed total is the stored tvTotalViagem label, not
            // this number.
            loader.totalFare = (((sBaseFinal + totalDistanceMilesKM * sKMFinal + (float) (tempoEmSegundos * (sMinutoFinal / 60))) * sDinamicoFinal) + loader.extraTax);

            LinearLayout llMinimum = paramView.findViewById(R.id.ll_minimum);
            llMinimum.setVisibility(View.GONE);

            TextView tvPriceTotal = paramView.findViewById(R.id.tv_pricetotal);
            tvPriceTotal.setText(loader.totalTripLabel);
        }

        TextView startTripTime = paramView.findViewById(R.id.tv_tripstart);
        // A null or empty start address prints the connection_failure string instead of the time
        // and address. The end line has no such check.
        if (loader.startAddress != null && !loader.startAddress.equals(""))
            startTripTime.setText(loader.listener.activity.getString(R.string.Start_) + " " + loader.startTime + " " + "-" + " " + loader.startAddress);
        else
            startTripTime.setText(loader.listener.activity.getString(R.string.Start_) + " " + loader.listener.activity.getString(R.string.connection_failure));

        String finalEndAddress, finalEndTime;

        finalEndTime = loader.endTime;

        finalEndAddress = loader.endAddress;

        TextView endTripTime = paramView.findViewById(R.id.tv_tripend);
        endTripTime.setText(loader.listener.activity.getString(R.string.Destination_) + " " + finalEndTime + " " + "-" + " " + finalEndAddress);

        TextView distance = paramView.findViewById(R.id.tv_tripkm);
        distance.setText(loader.listener.activity.getString(R.string.Distance_) + " " + loader.distanceLabel);

        TextView duration = paramView.findViewById(R.id.tv_triptime);
        duration.setText(loader.listener.activity.getString(R.string.Duration_) + " " + loader.durationLabel);

        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = loader.listener.activity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }

        String driverName = MasterApplication.prefs.getString("com.galroren.rebu.NomeMotorista", "");
        String driverPhone = MasterApplication.prefs.getString("com.galroren.rebu.TelefoneMotorista", "");
        String driverPlate = MasterApplication.prefs.getString("com.galroren.rebu.PlacaCarro", "");
        String driverCNPJ = MasterApplication.prefs.getString("com.galroren.rebu.CNPJ", "");

        // If all four driver prefs are empty, the whole driver block is hidden. Otherwise the
        // title shows, and each line appears only when its value is non-empty, prefixed with its
        // label string.
        if (driverName.equals("") && driverPhone.equals("") && driverPlate.equals("") && driverCNPJ.equals("")) {
            TextView tvMotoristaTitulo = paramView.findViewById(R.id.tv_motoristatitle);
            TextView tvMotoristaNome = paramView.findViewById(R.id.tv_drivernome);
            TextView tvMotoristaCel = paramView.findViewById(R.id.tv_drivercel);
            TextView tvMotoristaPlaca = paramView.findViewById(R.id.tv_driverplaca);
            TextView tvMotoristaCNPJ = paramView.findViewById(R.id.tv_drivercnpj);

            tvMotoristaTitulo.setVisibility(View.GONE);
            tvMotoristaNome.setVisibility(View.GONE);
            tvMotoristaCel.setVisibility(View.GONE);
            tvMotoristaPlaca.setVisibility(View.GONE);
            tvMotoristaCNPJ.setVisibility(View.GONE);
        } else {
            TextView tvMotoristaTitulo = paramView.findViewById(R.id.tv_motoristatitle);
            tvMotoristaTitulo.setVisibility(View.VISIBLE);

            TextView tvMotoristaNome = paramView.findViewById(R.id.tv_drivernome);
            if (!driverName.equals("")) {
                tvMotoristaNome.setText(loader.listener.activity.getString(R.string.Name_) + " " + driverName);
                tvMotoristaNome.setVisibility(View.VISIBLE);
            } else {
                tvMotoristaNome.setVisibility(View.GONE);
            }

            TextView tvMotoristaCel = paramView.findViewById(R.id.tv_drivercel);
            if (!driverPhone.equals("")) {
                tvMotoristaCel.setText(loader.listener.activity.getString(R.string.Phone_) + " " + driverPhone);
                tvMotoristaCel.setVisibility(View.VISIBLE);
            } else {
                tvMotoristaCel.setVisibility(View.GONE);
            }

            TextView tvMotoristaPlaca = paramView.findViewById(R.id.tv_driverplaca);
            if (!driverPlate.equals("")) {
                tvMotoristaPlaca.setText(loader.listener.activity.getString(R.string.Plate_) + " " + driverPlate);
                tvMotoristaPlaca.setVisibility(View.VISIBLE);
            } else {
                tvMotoristaPlaca.setVisibility(View.GONE);
            }

            TextView tvMotoristaCNPJ = paramView.findViewById(R.id.tv_drivercnpj);
            if (!driverCNPJ.equals("")) {
                tvMotoristaCNPJ.setText(loader.listener.activity.getString(R.string.additional_id_) + " " + driverCNPJ);
                tvMotoristaCNPJ.setVisibility(View.VISIBLE);
            } else {
                tvMotoristaCNPJ.setVisibility(View.GONE);
            }
        }

    }
}
