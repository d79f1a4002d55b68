/*
 * Feeds a spinner with ColorItem rows, each showing the item's image and name; the closed and
 * drop-down views both come from buildView, so they look alike.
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

import common.ColorItem;

import java.util.ArrayList;

public class ImageSpinnerAdapter extends ArrayAdapter<ColorItem> {

    public ImageSpinnerAdapter(Context context, ArrayList<ColorItem> montadorasSpinnerList) {
        // Layout id 0 goes to the parent because buildView inflates its own row layout.
        super(context, 0, montadorasSpinnerList);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent);
    }

    private View buildView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused with only its image and text replaced; a new one is inflated
        // unattached and returned for the spinner to place.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.montadoras_spinner_row, parent, false);
        }

        ImageView imageViewLogo = convertView.findViewById(R.id.image_view_logo);
        TextView textViewName = convertView.findViewById(R.id.text_view_name);

        ColorItem currentItem = getItem(position);

        // On a null item the reused row keeps what it showed before.
        if (currentItem != null) {

            imageViewLogo.setImageResource(currentItem.getImageResource());
            textViewName.setText(currentItem.getName());
        }

        return convertView;

    }
}
