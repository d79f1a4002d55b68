/*
 * Shows a list of CarAdsctivity.AdItem entries as cards in a RecyclerView. onCreateViewHolder
 * inflates new_ad_layout and wraps it in a CarAdViewHolder. onBindViewHolder fills the texts,
 * loads a 200x200 center-cropped thumbnail with Glide, and sets a card tap to call showAdDetails.
 * showAdDetails hands the ad to ShowCarAdActivity by writing that class's static fields before
 * starting it, so the fields are always set before the activity launches. The list is held by
 * reference, so getItemCount reports whatever that list holds when the RecyclerView asks.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import app.log.DebugLog;

public class CarAdAdapter extends RecyclerView.Adapter<CarAdAdapter.CarAdViewHolder> {

    /**
     * Replaced by the parent's context in onCreateViewHolder, so once any row exists, both Glide
     * and startActivity use the RecyclerView's context rather than the one passed to the
     * constructor.
     */
    Context context;
    private List<CarAdsctivity.AdItem> items;

    public CarAdAdapter(List<CarAdsctivity.AdItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the card's child views once per inflated row, so rebinding a recycled row only sets
     * values and does not search the layout again.
     */
    public static class CarAdViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView typeText;
        TextView titleText;
        TextView addressText;
        TextView descriptionText;
        ImageView carPic;
        ProgressBar progressBar;

        CarAdViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardAd);
            typeText = itemView.findViewById(R.id.tvAdEntryType);
            titleText = itemView.findViewById(R.id.tvAdEntryTitle);
            addressText = itemView.findViewById(R.id.tvAdEntryAddress);
            descriptionText = itemView.findViewById(R.id.tvAdEntryDescricao);
            carPic = itemView.findViewById(R.id.carPic);
            progressBar = itemView.findViewById(R.id.picProgressBar);
        }
    }

    @Override
    public CarAdViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_ad_layout, viewGroup, false);
        context = viewGroup.getContext();
        return new CarAdViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CarAdViewHolder carAdViewHolder, int i) {

        final CarAdsctivity.AdItem ad = items.get(i);

        carAdViewHolder.typeText.setText(ad.adType);

        // A value that already contains '$' is shown as is; otherwise MasterApplication.statusC is
        // put in front, e.g. "1500" becomes statusC followed by "1500".
        String priceDisplay;
        if (ad.value.contains("$")) {
            priceDisplay = ad.value;
        } else {
            priceDisplay = MasterApplication.statusC + ad.value;
        }

        // An empty value shows the title alone, with no " / " separator, and the prefixed text
        // built above goes unused.
        if (!ad.value.equals("")) {
            carAdViewHolder.titleText.setText(ad.title + " / " + priceDisplay);
        } else {
            carAdViewHolder.titleText.setText(ad.title);
        }

        carAdViewHolder.addressText.setText(ad.address);
        carAdViewHolder.descriptionText.setText(ad.description);

        // The lambda captures this row's final ad, so when a recycled holder is rebound to another
        // position it gets a new listener for its new item.
        carAdViewHolder.cardView.setOnClickListener(view -> showAdDetails(ad, view));

        String tumb;

        // An empty thumbnail name falls back to no_thumb.png, so a URL is always requested; the
        // placeholder shows during loading and the same drawable replaces a failed load.
        if (ad.thumbnail.equals("")) {
            tumb = "no_thumb.png";
        } else {
            tumb = ad.thumbnail;
        }

        // The base address is MainActivity.sAdPubl() decoded with the URL-safe Base64 alphabet,
        // and the file name is appended with no separator added between them.
        Glide.with(context).
                load(new String(Base64.decode(MainActivity.sAdPubl(), Base64.URL_SAFE)) + tumb).
                apply(new RequestOptions().override(200, 200)).
                apply(new RequestOptions().centerCrop()).
                apply(new RequestOptions().placeholder(R.drawable.ic_no_picture).error(R.drawable.ic_no_picture))
                .into(carAdViewHolder.carPic);
        DebugLog.log("GLIDE", new String(Base64.decode(MainActivity.sAdPubl(), Base64.URL_SAFE)) + tumb);

    }

    /**
     * Copies each field of the ad into a static field of ShowCarAdActivity; the Intent below
     * carries no extras, so these fields are how the data is passed. priceDisplay gets the raw
     * value, without the prefix that onBindViewHolder adds.
     */
    private void showAdDetails(CarAdsctivity.AdItem ad, View view) {

        String pic1 = ad.pic1;
        String pic2 = ad.pic2;
        String pic3 = ad.pic3;
        String pic4 = ad.pic4;
        String pic5 = ad.pic5;
        String pic6 = ad.pic6;
        String adType = ad.adType;
        String adTitle = ad.title;
        String priceDisplay = ad.value;
        Long adDatePosted = ad.date;
        String address = ad.address;
        String odometer = ad.odometer;
        String description = ad.description;
        String ownerUsername = ad.username;
        String contactInfo = ad.contact;
        String webTag = ad.webTag;
        String adId = ad.label;

        ShowCarAdActivity.photoUrl1 = pic1;
        ShowCarAdActivity.photoUrl2 = pic2;
        ShowCarAdActivity.photoUrl3 = pic3;
        ShowCarAdActivity.photoUrl4 = pic4;
        ShowCarAdActivity.photoUrl5 = pic5;
        ShowCarAdActivity.photoUrl6 = pic6;
        ShowCarAdActivity.adType = adType;
        ShowCarAdActivity.adTitle = adTitle;
        ShowCarAdActivity.priceDisplay = priceDisplay;
        ShowCarAdActivity.createdAt = adDatePosted;
        ShowCarAdActivity.address = address;
        ShowCarAdActivity.odometer = odometer;
        ShowCarAdActivity.description = description;
        ShowCarAdActivity.sellerName = ownerUsername;
        ShowCarAdActivity.contactInfo = contactInfo;
        ShowCarAdActivity.webtag = webTag;
        ShowCarAdActivity.adIdentifier = adId;

        DebugLog.log("RVAdapter PIC", pic1);

        Intent dAct = new Intent(context, ShowCarAdActivity.class);
        context.startActivity(dAct);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
