/*
 * Spinner adapter where the closed and dropdown views both come from bindView. bindView inflates
 * default_spinner_row when no view is recycled and fills the icon and label from each
 * SpinnerEntry. Text-only entries get a fixed small label with the icon hidden, and other entries
 * restore the layout's own label size.
 */
package app.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import models.SpinnerEntry;

import com.galroren.rebu.R;

import java.util.ArrayList;

public class SpinnerItemAdapter extends ArrayAdapter<SpinnerEntry> {

  public SpinnerItemAdapter(@NonNull Context context,
                            ArrayList<SpinnerEntry> entries) {
    // Resource id 0 is passed because bindView inflates the row itself instead of ArrayAdapter.
    super(context, 0, entries);
  }

  @Override
  public View getDropDownView(int position, @Nullable View convertView,
                              @NonNull ViewGroup parent) {
    return bindView(position, convertView, parent);
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    return bindView(position, convertView, parent);
  }

  private View bindView(int position, @Nullable View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(
          R.layout.default_spinner_row, parent, false
      );
      // Remember the label size from the layout so recycled rows can restore it.
      TextView inflatedLabel = convertView.findViewById(R.id.text_view_name);
      // The size is stored in pixels, so a recycled row that last showed a 15 sp text-only entry
      // can return to the layout's original size.
      inflatedLabel.setTag(inflatedLabel.getTextSize());
    }
    ImageView img = convertView.findViewById(R.id.image_view_logo);
    TextView labelView = convertView.findViewById(R.id.text_view_name);

    SpinnerEntry entry = getItem(position);

    if (entry != null) {
      // The icon is set even for text-only entries, then hidden just below.
      img.setImageResource(entry.getIconRes());
      labelView.setText(entry.getLabel());
      // Text-only entries get a smaller label and no icon
      if (entry.isTextOnly()) {
        // The one-argument setTextSize uses sp, so this is 15 sp.
        labelView.setTextSize(15.0f);
        img.setVisibility(View.GONE);
      } else {
        // Uses COMPLEX_UNIT_PX because the tag holds getTextSize's pixel value from inflation.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) labelView.getTag());
        img.setVisibility(View.VISIBLE);
      }
    }

    return convertView;
  }

}
