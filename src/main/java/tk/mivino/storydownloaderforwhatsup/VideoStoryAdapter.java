/*
 * Feeds a RecyclerView with one thumbnail for each video story path and opens StoryDetails for the
 * path that is tapped. The adapter and every view holder hold the same path list, story string and
 * wa_type string, and each click passes them on as intent extras.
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

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class VideoStoryAdapter extends RecyclerView.Adapter<VideoStoryAdapter.ReclistViewHolder> {

    private ArrayList<String> reclists = new ArrayList<>();
    private Context mContext;
    private String mStory, wa_type;
    /**
     * The given list is kept by reference, not copied, so holders read the same list the caller
     * passed in.
     */
    public VideoStoryAdapter(Context contexts, ArrayList<String> items, String story, String wa) {
        this.reclists = items;
        this.mContext = contexts;
        this.mStory = story;
        this.wa_type = wa;
    }
    @Override
    public ReclistViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_cat_list, viewGroup, false);
        return new ReclistViewHolder(view, mContext, reclists, mStory, wa_type);
    }
    @Override
    public void onBindViewHolder(ReclistViewHolder viewHolder, int position) {
        String reclist = reclists.get(position);
        try{
            // Glide loads a frame from the local file, and the play image is shown until it is
            // ready; any exception is only printed.
            Glide.with(mContext)
                    .load(Uri.fromFile(new File(reclist)))
                    .placeholder(R.drawable.play_button)
                    .into(viewHolder.image_icon);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return reclists.size();
    }
    public static class ReclistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ArrayList<String> reclists;
        ImageView image_icon;
        Context mContext;
        String mStory, wa_type;

        public ReclistViewHolder(View itemView, Context mContext, ArrayList<String> list, String story, String wa_type){
            super(itemView);
            this.reclists = list;
            this.mContext = mContext;
            this.mStory = story;
            this.wa_type = wa_type;
            itemView.setOnClickListener(this);
            image_icon = itemView.findViewById(R.id.icon);
        }
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder whose item was removed or is not yet laid out reports NO_POSITION, and the
            // click is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            String rc = this.reclists.get(position);
            try {
                Intent i = new Intent(mContext, StoryDetails.class);
                i.putExtra("data", rc);
                // "data" is not "images", so StoryDetails treats every item from this adapter as a
                // video.
                i.putExtra("media", "data");
                i.putExtra("story", mStory);
                i.putExtra("wa_type", wa_type);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
                // Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
