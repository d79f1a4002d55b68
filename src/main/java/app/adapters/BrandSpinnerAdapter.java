/*
 * Shows each CarBrand as a logo plus name, in both the closed spinner and its drop-down list, by
 * sending getView and getDropDownView to one shared row builder that inflates a custom layout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galroren.rebu.R;

import java.util.ArrayList;

import app.log.CarBrand;

public class BrandSpinnerAdapter extends ArrayAdapter<CarBrand> {
    public BrandSpinnerAdapter(Context context, ArrayList<CarBrand> brandList) {
        // Resource id 0 is passed because the base class's default text row is never used; both
        // view methods are overridden to inflate their own layout.
        super(context, 0, brandList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so only a null convertView triggers inflation. A null
        // item leaves the recycled row showing its previous logo and name.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.montadoras_spinner_row_big, parent, false
            );
        }

        ImageView imageViewLogo = convertView.findViewById(R.id.image_view_logo);
        TextView textViewName = convertView.findViewById(R.id.text_view_name);
        CarBrand currentCarBrand = getItem(position);

        if (currentCarBrand != null) {
            imageViewLogo.setImageResource(currentCarBrand.getLogo());
            textViewName.setText(currentCarBrand.getName());
        }

        return convertView;
    }
}
