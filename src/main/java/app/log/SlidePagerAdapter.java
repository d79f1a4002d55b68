/*
 * Supplies the slides of a ViewPager, each an inflated slide_layout showing an icon, a heading and
 * a description. The slide list depends on MasterApplication.countryCode: loadSlides builds three
 * parallel arrays for it and getCount returns a size per code, so both switches must agree with
 * the array lengths. instantiateItem rebuilds the arrays, fills a new view from them at the page
 * index and adds it to the container; destroyItem removes it again.
 */
package app.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

public class SlidePagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * titles, descriptions and drawableIds are parallel: index i of each belongs to slide i, so
     * all three must keep the same length and order.
     */
    private String[] titles;
    private String bestRegionTitle, saveThousandsTitle, dangerZoneTitle, rebumeterTitle, financialTitle, secretCamTitle, backupTitle, monitoringTitle;

    private String[] descriptions;
    private String bestRegionDesc, unlimitedDesc, dangerZoneDesc, rebumeterDesc, financialDesc, secretCamDesc, backupDesc, socialAlertDesc;

    private int[] drawableIds;


    /**
     * Only the context is stored here; the arrays stay null until instantiateItem first calls
     * loadSlides.
     */
    public SlidePagerAdapter(Context context) {

        this.context = context;
    }

    private void loadSlides(){

        bestRegionTitle = context.getString(R.string.best_region_subs_titlee);
        // This title and unlimitedDesc are literal strings rather than resources, so they read the
        // same in every locale.
        saveThousandsTitle = "Save thousands a year";
        dangerZoneTitle = context.getString(R.string.danger_zone_subs_title);
        rebumeterTitle = context.getString(R.string.rebumeter_subs_title);
        financialTitle = context.getString(R.string.financial_subs_title);
        secretCamTitle = context.getString(R.string.secret_cam_subs_title);
        backupTitle = context.getString(R.string.backup_in_cloud);
        monitoringTitle = context.getString(R.string.constant_monitoring);

        bestRegionDesc = context.getString(R.string.best_region_subs_desc);
        unlimitedDesc = "Unlimited trip categorization & tax deduction reports";
        dangerZoneDesc = context.getString(R.string.danger_zone_subs_desc);
        rebumeterDesc = context.getString(R.string.rebumeter_subs_desc);
        financialDesc = context.getString(R.string.financial_subs_desc);
        secretCamDesc = context.getString(R.string.secret_cam_subs_desc);
        backupDesc = context.getString(R.string.backup_in_cloud_desc);
        socialAlertDesc = context.getString(R.string.social_alert_subs_desc);

        // A switch on a null String throws NullPointerException, so countryCode must be set before
        // this runs, and before getCount.
        switch (MasterApplication.countryCode){

            case "br":

                titles = new String[]{bestRegionTitle, dangerZoneTitle, rebumeterTitle, financialTitle, secretCamTitle, backupTitle, monitoringTitle};
                descriptions = new String[]{bestRegionDesc, dangerZoneDesc, rebumeterDesc, financialDesc, secretCamDesc, backupDesc, socialAlertDesc};

                drawableIds = new int[]{R.drawable.rebu_big, R.drawable.ic_gun2, R.drawable.ic_rebumeter_white,
                        R.drawable.ic_financial_white, R.drawable.ic_camera_white_128dp, R.drawable.ic_cloud_done_white_128dp,
                        R.drawable.ic_panic_white};
                break;

            case "us":

                // us drops the financial slide and inserts saveThousandsTitle at position 1, with
                // a different danger-zone icon, still seven slides; position 1 yields
                // saveThousandsTitle, unlimitedDesc and mileage_tracking_white.
                titles = new String[]{bestRegionTitle, saveThousandsTitle,
                        dangerZoneTitle, rebumeterTitle, secretCamTitle, backupTitle, monitoringTitle};

                descriptions = new String[]{bestRegionDesc, unlimitedDesc,
                        dangerZoneDesc, rebumeterDesc, secretCamDesc, backupDesc, socialAlertDesc};

                drawableIds = new int[]{R.drawable.rebu_big, R.drawable.mileage_tracking_white,
                        R.drawable.ic_danger_usa_white, R.drawable.ic_rebumeter_white, R.drawable.ic_camera_white_128dp,
                        R.drawable.ic_cloud_done_white_128dp, R.drawable.ic_panic_white};
                break;

            case "pt":

                // pt drops the danger-zone slide, leaving six, which is why getCount returns 6 for
                // it.
                titles = new String[]{bestRegionTitle, rebumeterTitle, financialTitle, secretCamTitle, backupTitle, monitoringTitle};
                descriptions = new String[]{bestRegionDesc, rebumeterDesc, financialDesc, secretCamDesc, backupDesc, socialAlertDesc};

                drawableIds = new int[]{R.drawable.rebu_big, R.drawable.ic_rebumeter_white,
                        R.drawable.ic_financial_white, R.drawable.ic_camera_white_128dp, R.drawable.ic_cloud_done_white_128dp,
                        R.drawable.ic_panic_white};
                break;

            // Any code other than br, us or pt gets the same seven slides as br.
            default:

                titles = new String[]{bestRegionTitle, dangerZoneTitle, rebumeterTitle, financialTitle, secretCamTitle, backupTitle, monitoringTitle};
                descriptions = new String[]{bestRegionDesc, dangerZoneDesc, rebumeterDesc, financialDesc, secretCamDesc, backupDesc, socialAlertDesc};

                drawableIds = new int[]{R.drawable.rebu_big, R.drawable.ic_gun2, R.drawable.ic_rebumeter_white,
                        R.drawable.ic_financial_white, R.drawable.ic_camera_white_128dp, R.drawable.ic_cloud_done_white_128dp,
                        R.drawable.ic_panic_white};
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast assumes the root of slide_layout is a ConstraintLayout, since that root is the
        // object instantiateItem returned.
        if (container != null && object != null) {

            container.removeView((ConstraintLayout) object);
        }
    }

    @Override
    public int getCount() {

        // Each size must equal the length of the arrays loadSlides builds for the same code, or
        // instantiateItem indexes past their end: 7 for br, us and default, 6 for pt.
        int size = 0;

        switch (MasterApplication.countryCode){

            case "br":

                size = 7;
                break;

            case "us":

                size = 7;
                break;

            case "pt":

                size = 6;
                break;

            default:

                size = 7;
        }

        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only when the view is the very object instantiateItem returned; the cast
        // throws if that object is not a ConstraintLayout.
        return view == (ConstraintLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Runs on every page creation, so the arrays always follow the countryCode current at that
        // moment.
        loadSlides();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated unattached so the container's layout params apply, then added explicitly below,
        // since PagerAdapter expects the view in the container when this returns.
        View slideLayout = inflater.inflate(R.layout.slide_layout, container, false);
        ImageView slide_image = slideLayout.findViewById(R.id.slide_image);
        TextView slide_heading = slideLayout.findViewById(R.id.slide_heading);
        TextView slide_desc = slideLayout.findViewById(R.id.slide_desc);

        slide_image.setImageResource(drawableIds[position]);
        slide_heading.setText(titles[position]);
        slide_desc.setText(descriptions[position]);

        container.addView(slideLayout);

        return slideLayout;
    }
}
