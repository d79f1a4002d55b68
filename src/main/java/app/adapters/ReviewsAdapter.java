/*
 * Shows review cards, each with a round avatar loaded through Glide, the quoted message and the
 * reviewer's name. The list passed to the constructor is read directly for both the count and
 * binding. A progress bar covers the avatar from the start of each bind until Glide reports
 * success or failure.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galroren.rebu.R;

import app.data.DisplayMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {
    Context context;
    private List<DisplayMessage> reviews;
    ViewPager2 pager;

    /**
     * The holder is an inner class so that bind can reach the adapter's context for Glide.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder{
        private CircleImageView avatar;
        private TextView nameView;
        private TextView messageView;
        private ProgressBar progressBar;

        public ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivReviewPic);
            nameView = itemView.findViewById(R.id.tvReviewName);
            messageView = itemView.findViewById(R.id.tvMsg);
            progressBar = itemView.findViewById(R.id.pvLoading);
        }

        void bind(final DisplayMessage item) {
            // The bar is shown again on every bind, because a reused holder may have hidden it
            // after an earlier load.
            progressBar.setVisibility(View.VISIBLE);
            // hide the progress bar once the picture has loaded or failed
            Glide.with(context).load(item.getPic()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false in both callbacks lets Glide go on with its usual handling,
                    // setting the image or the error drawable on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(avatar);
            // The message is wrapped in curly quotation marks.
            messageView.setText("“"+item.getMsg()+"”");
            nameView.setText(item.getName());
        }
    }


    /**
     * The list is kept by reference, so changes the caller makes to it appear here once the
     * adapter is notified.
     */
    public ReviewsAdapter(List<DisplayMessage> reviews, ViewPager2 pager, Context context){
        this.context = context;
        this.reviews = reviews;
        this.pager = pager;
    }
    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
        holder.bind(reviews.get(position));
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReviewViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.playstore_review_layout,
                        parent,
                        false
                )
        );
    }



    @Override
    public int getItemCount() {
        return reviews.size();
    }
}
