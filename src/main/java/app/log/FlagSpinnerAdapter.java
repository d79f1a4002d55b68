/*
 * Shows FlagItem entries in a spinner: the selected view and every drop-down entry go through one
 * shared method that inflates or reuses a row and fills its logo and name from the item at that
 * position.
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
import com.galroren.rebu.R.id;

import java.util.ArrayList;

public class FlagSpinnerAdapter extends ArrayAdapter<FlagItem> {

    public FlagSpinnerAdapter(Context context, ArrayList<FlagItem> list) {
        // The layout id is 0 because both view methods are overridden and inflate their own row
        // layout.
        super(context, 0, list);
    }

    // Shared row binding for both the selected view and the drop-down entries.
    private View getRowView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView is inflated, with
        // attachToRoot false so the parent adds it itself.
        if ( convertView == null ) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.bandeiras_spinner_row, parent, false);
        }

        ImageView image_view_logo = convertView.findViewById( id.image_view_logo );
        TextView text_view_name = convertView.findViewById( id.text_view_name );

        FlagItem bandeiraItem = getItem( position );

        // If the item is null, the row keeps whatever logo and text it already showed.
        if ( bandeiraItem != null ) {
            image_view_logo.setImageResource( bandeiraItem.getLogo() );
            text_view_name.setText( bandeiraItem.getName() );
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getRowView(position, convertView, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

}
