/*
 * Shows Instagram media posts as image rows with a count under each image. The count is either the
 * likes or the comments count, chosen once per adapter by the mode passed to the constructor.
 * onCreateViewHolder inflates item_post and applies fonts. onBindViewHolder loads the
 * standard-resolution image with Picasso and writes the count and its label.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.checkflw.R;
import com.squareup.picasso.Picasso;

import data.InstagramMedia;

import instaAPI.InstagramApi;

import java.util.ArrayList;

import utility.Utility;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {


    /**
     * Only MODE_LIKE is tested in onBindViewHolder, so any other mode value shows comment counts.
     */
    public static int MODE_LIKE = 1;
    public static int MODE_COMMENT = 2;

    private Context context;
    private Activity activity;
    private ArrayList<InstagramMedia> posts;
    private int mode = MODE_LIKE;
    private InstagramApi api = InstagramApi.getInstance();


    public PostAdapter(Activity activity, Context context, ArrayList<InstagramMedia> posts,int mode) {
        this.activity = activity;
        this.context = context;
        this.posts = posts;
        this.mode = mode;


    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Passing the parent with attachToRoot false keeps the layout's own LayoutParams without
        // adding the view to the list yet.
        View v = LayoutInflater.from(context).inflate(R.layout.item_post, viewGroup, false);
        Utility.overrideFont(context,v);
        return new PostViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {





        InstagramMedia post = posts.get(position);
        // fit() waits for the ImageView's measured size and resizes the image to it, and
        // centerInside keeps the whole picture visible within those bounds.
        Picasso.with(context).load(post.getStandard_resolution_imageUrl()).centerInside().fit().into(holder.iv_image);
        if (mode == MODE_LIKE){
            holder.tv_count.setText(String.valueOf(post.getLikesCount()));
            // The label is the Persian word for like, with a leading space that separates it from
            // the number.
            holder.tv_type.setText(" لایک");
        }else{
            holder.tv_count.setText(String.valueOf(post.getCommentsCount()));
            // The Persian word for comment, spaced the same way as the like label.
            holder.tv_type.setText(" کامنت");
        }

    }



    @Override
    public int getItemCount() {


        return posts.size();

    }


    public static class PostViewHolder extends RecyclerView.ViewHolder {

        LinearLayout holderLayout;
        ImageView iv_image,iv_type;
        TextView tv_count,tv_type;

        public PostViewHolder(final View itemView) {
            super(itemView);



                holderLayout = itemView.findViewById(R.id.holder_ll);
                iv_image = itemView.findViewById(R.id.iv_image);
            iv_type= itemView.findViewById(R.id.iv_type);
            tv_count= itemView.findViewById(R.id.tv_count);
            tv_type= itemView.findViewById(R.id.tv_type);


        }
    }
}
