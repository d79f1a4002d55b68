/*
 * Supplies CarBrand items to a spinner, drawing each brand as a row with its logo and name. The
 * closed view and the drop-down rows both inflate the same row layout and fill it the same way,
 * reusing a recycled row when one is passed in.
 */
package app.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galroren.rebu.R;

import java.util.ArrayList;

public class MakerSpinnerAdapter extends ArrayAdapter<CarBrand> {
    public MakerSpinnerAdapter(Context context, ArrayList<CarBrand> brandArrayList) {
        // The layout resource 0 is passed because both row methods inflate their own layout, so
        // ArrayAdapter's default row creation is not used.
        super(context, 0 , brandArrayList);
    }

    @Override
    //Uses the montadoras_spinner_row layout for the drop-down rows.
    public View getDropDownView(int position, View convertView, ViewGroup parent){

        // A recycled row is reused; only when there is none is a new one inflated, without
        // attaching it to the parent.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.montadoras_spinner_row, parent, false);
        }

        //Fill the row with the brand's logo and name
        ImageView imageViewFlag = convertView.findViewById(R.id.image_view_logo);
        TextView textViewName = convertView.findViewById(R.id.text_view_name);

        CarBrand currentItem = getItem(position);

        // A null item leaves the recycled row showing its previous logo and name.
        if (currentItem != null){
            imageViewFlag.setImageResource(currentItem.getLogo());
            textViewName.setText(currentItem.getName());
        }

       return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // Same reuse rule as the drop-down rows; the closed spinner shows the selected brand in
        // the same row layout.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.montadoras_spinner_row, parent, false);
        }

        //Fill the row with the brand's logo and name
        ImageView imageViewFlag = convertView.findViewById(R.id.image_view_logo);
        TextView textViewName = convertView.findViewById(R.id.text_view_name);

        CarBrand currentItem = getItem(position);

        if (currentItem != null){
            imageViewFlag.setImageResource(currentItem.getLogo());
            textViewName.setText(currentItem.getName());
        }

        return convertView;
    }
}
