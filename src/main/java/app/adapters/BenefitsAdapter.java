/*
 * Supplies the pages of a ViewPager2, one page per DisplayMessage, each built from the
 * amasp_beneficios_layout layout. For every message the holder shows either a static image or a
 * Lottie animation, never both, and then sets the title text. The message list passed to the
 * constructor holds the pages, and its size is the page count.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.galroren.rebu.R;

import app.data.DisplayMessage;

import java.util.List;

public class BenefitsAdapter extends  RecyclerView.Adapter<  BenefitsAdapter.BenefitViewHolder>{

    Context context;

    private List<DisplayMessage> benefits;
    ViewPager2 pager;

    /**
     * Stores the given list itself, so later changes to that list change the pages once the
     * adapter is notified.
     */
    public BenefitsAdapter(List<DisplayMessage> benefits, ViewPager2 viewPager2, Context contx) {
        this.context = contx;
        this.benefits = benefits;
        this.pager = viewPager2;

    }

    @Override
    public int getItemCount() {
        return benefits.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitsAdapter.BenefitViewHolder holder, int position) {
        holder.bind(benefits.get(position));
    }

    @NonNull
    @Override
    public BenefitsAdapter.BenefitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BenefitViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.amasp_beneficios_layout, parent, false )
                );
    }


    public class BenefitViewHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private TextView title;
        private LottieAnimationView animation;

        public BenefitViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivBenefitImg);
            title = itemView.findViewById(R.id.tvBenefitTitle);
            animation = itemView.findViewById(R.id.lvBenefitAnim);
        }

        /**
         * A null or empty asset name selects the drawable from getPic and hides the animation
         * view. Any other name loads that Lottie asset and hides the image view. In both cases the
         * title comes from getMsg.
         */
        void bind(DisplayMessage msg){
            if((msg.getAssetName() == null)||msg.getAssetName().equals("")){
                image.setImageResource(msg.getPic());
                image.setVisibility(View.VISIBLE);
                animation.setVisibility(View.GONE);
            }else{

                // Looping is switched on only for messages that ask for it, and this branch never
                // turns it off again.
                if(msg.isLoop()){
                    animation.loop(true);
                }

                animation.setAnimation(msg.getAssetName());
                image.setVisibility(View.GONE);
                animation.setVisibility(View.VISIBLE);
            }

            title.setText(msg.getMsg());

        }
    }
}
