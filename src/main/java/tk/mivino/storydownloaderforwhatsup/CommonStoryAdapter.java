/*
 * Binds a list of Values items, each a file path plus a media type, to a RecyclerView, drawing
 * every file as a circle-cropped Glide thumbnail, with a play overlay for non-image items. The
 * adapter hands the same list, context, story and wa_type to each holder it creates. A tap reads
 * the item at the holder's current adapter position and forwards it to StoryDetails. The story and
 * wa_type strings are not used for display, only passed on.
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

@SuppressLint("InflateParams")
public class CommonStoryAdapter extends RecyclerView.Adapter<CommonStoryAdapter.ReclistViewHolder> {
    /**
     * Replaced by the constructor argument, which keeps the caller's list object itself, so later
     * changes the caller makes to it show here and in every holder.
     */
    private ArrayList<Values> reclists = new ArrayList<>();
    private Context mContext;
    private String mStory, wa_type;

    public CommonStoryAdapter(Context mContext, ArrayList<Values> reclists, String story, String wa_type) {
        this.reclists = reclists;
        this.mContext = mContext;
        this.mStory = story;
        this.wa_type = wa_type;
    }

    @Override
    public ReclistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_recent_activity, parent, false);

        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it itself.
        return new ReclistViewHolder(view, mContext, reclists, mStory, wa_type);
    }

    @Override
    public void onBindViewHolder(ReclistViewHolder holder, int position) {
        // get runs before the try, so only failures while building the URI or starting the Glide
        // load are caught and printed.
        Values values = reclists.get(position);
        try {
            // A null path makes the File constructor throw NullPointerException, and a null media
            // value fails at equals; both land in the catch, and Glide is not called for this
            // holder.
            File file = new File(values.getPath());
            Uri imageUri = Uri.fromFile(file);
            // Any media value other than "images" is treated as video. Such items show the play
            // overlay and load without centerCrop or a disk cache setting. Images hide the overlay,
            // which a rebound holder may still show.
            if (values.getMedia().equals("images")) {
                holder.play.setVisibility(View.GONE);
                Glide.with(mContext)
                        .load(imageUri)
                        .thumbnail(.5f)
                        .centerCrop()
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .placeholder(R.drawable.app_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.image_icon);
            } else {
                holder.play.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(Uri.fromFile(new File(values.getPath())))
                        .placeholder(R.drawable.app_icon)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .into(holder.image_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw, which is swallowed, so the count falls back to 0 and
        // nothing is bound.
        int i = 0;
        try {
            i = reclists.size();
        } catch (Exception ignored) {
        }
        return i;
    }

    /**
     * Each holder keeps its own references to the adapter's list and strings, and listens for
     * clicks on the whole row view.
     */
    public static class ReclistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image_icon, play;
        ArrayList<Values> reclists;
        Context mContext;
        String mStory, wa_type;

        public ReclistViewHolder(View view, Context mContext, ArrayList<Values> reclists, String story, String wa_type) {
            super(view);
            this.reclists = reclists;
            this.mContext = mContext;
            mStory = story;
            this.wa_type = wa_type;


            view.setOnClickListener(this);
            image_icon = view.findViewById(R.id.icon);
            play = view.findViewById(R.id.play);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while the holder has no current adapter
            // position, for example during a pending data change; returning here avoids
            // reclists.get(-1).
            if (position == RecyclerView.NO_POSITION) return;
            Values values = reclists.get(position);
            String path = values.getPath();
            String media = values.getMedia();
            Intent i;
            try {
                // Path, media type, story and wa_type go as the extras "data", "media", "story"
                // and "wa_type".
                i = new Intent(mContext, StoryDetails.class);
                i.putExtra("data", path);
                i.putExtra("media", media);
                i.putExtra("story", mStory);
                i.putExtra("wa_type", wa_type);
                // Starting an activity from a context that is not an Activity, such as an
                // application context, requires a new task flag.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
