/*
 * Binds a list of image file paths to a RecyclerView grid, loading each as a centre-cropped Glide
 * thumbnail. A tap opens StoryDetails for that path, with the media extra fixed to "images". The
 * adapter gives every holder the same list, context, story and wa_type, and the holder looks up
 * the path by its adapter position at click time.
 */
package tk.mivino.storydownloaderforwhatsup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ImageStoryAdapter extends RecyclerView.Adapter<ImageStoryAdapter.ReclistViewHolder> {
    /**
     * Replaced by the constructor argument, which keeps the caller's list object, so
     * StoriestActivity clearing its list empties this adapter's data too.
     */
    private ArrayList<String> reclists = new ArrayList<>();
    private Context mContext;
    private String mStory;
    private String wa_type;

    public ImageStoryAdapter(Context mContext, ArrayList<String> reclists, String story, String wa_type) {
        this.reclists = reclists;
        this.mContext = mContext;
        this.mStory = story;
        this.wa_type = wa_type;
    }

    @Override
    public ReclistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_cat_list, parent, false);

        return new ReclistViewHolder(view, mContext, reclists, mStory, wa_type);
    }

    @Override
    public void onBindViewHolder(ReclistViewHolder holder, int position) {
        String reclist = reclists.get(position);
        try {
            File file = new File(reclist);
            Uri imageUri = Uri.fromFile(file);
            // thumbnail(.5f) first shows a load at half the target size. DiskCacheStrategy.ALL
            // caches both the source and the resized result, and the picture drawable fills the
            // slot until the load finishes.
            Glide.with(mContext)
                    .load(imageUri)
                    .thumbnail(.5f)
                    .centerCrop()
                    .placeholder(R.drawable.picture)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which StoriestActivity can pass, throws in size() and gives a count of 0.
        int i = 0;
        try {
            i = reclists.size();
        } catch (Exception ignored) {
        }
        return i;
    }

    public static class ReclistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image_icon;
        ArrayList<String> reclists;
        Context mContext;
        String mStory;
        String wa_type;

        public ReclistViewHolder(View view, Context mContext, ArrayList<String> reclists, String story, String wa_type) {
            super(view);
            this.reclists = reclists;
            this.mContext = mContext;
            this.mStory = story;
            this.wa_type = wa_type;

            view.setOnClickListener(this);
            image_icon = view.findViewById(R.id.icon);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Skips clicks while the holder has no adapter position, which would otherwise index
            // the list with -1.
            if (position == RecyclerView.NO_POSITION) return;
            String rc = reclists.get(position);
            Intent i;
            try {
                i = new Intent(mContext, StoryDetails.class);
                i.putExtra("data", rc);
                // Hard-coded, since this adapter holds only paths and no media type.
                i.putExtra("media", "images");
                i.putExtra("story", mStory);
                i.putExtra("wa_type", wa_type);
                // StoriestActivity supplies an application context, and starting an activity from
                // a non-Activity context needs this flag.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
