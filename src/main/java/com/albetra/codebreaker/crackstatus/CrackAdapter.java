/*
 * Feeds a RecyclerView with one card per CrackEntry from a list handed in at construction.
 * createHolder inflates the card layout and builds a CrackHolder, which looks up its views once.
 * bindHolder then has the holder fill text and visibility from the entry, and requests the entry's
 * image through the shared VolleySingleton image loader. The context field starts as the
 * constructor's activity and is replaced by the parent's context whenever a holder is created.
 * Clicks use that context for a toast and are forwarded to the optional listener.
 */
package com.albetra.codebreaker.crackstatus;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class CrackAdapter extends RecyclerView.Adapter {
    /**
     * Callback that receives the clicked entry and its adapter position; when the listener is
     * null, a click only shows the toast.
     */
    public interface OnItemClickListener {
        void onItemClick(CrackEntry crack, int position);
    }

    Context context;
    ImageLoader imageLoader;

    OnItemClickListener listener;

    private ArrayList<CrackEntry> items;

    public CrackAdapter(Activity context, ArrayList<CrackEntry> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the view shows no rows instead of throwing.
        if (items != null) return items.size();
        else return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made, and it always
        // returns a CrackHolder.
        bindHolder((CrackHolder) holder, position);
    }

    public void bindHolder(CrackHolder holder, int position) {
        holder.bind(items.get(position));
        CrackEntry it = items.get(position);
        // The loader is looked up from the process-wide singleton on every bind; if no singleton
        // exists yet, this call creates it with this adapter's current context.
        imageLoader=VolleySingleton.getInstance(context).getImageLoader();
        // The listener shows the loading drawable while the request runs and the refresh drawable
        // if it fails; the URL is the entry's image string exactly as stored.
        imageLoader.get(it.getImage(),ImageLoader.getImageListener(holder.image,R.drawable.loading,R.drawable.refresh));
        holder.image.setImageUrl(it.getImage(),imageLoader);

    }

    public CrackHolder createHolder(ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cracks_list, parent, false);
        // Overwrites the activity given to the constructor, so once any holder exists, toasts use
        // the RecyclerView's context.
        this.context = parent.getContext();

        return new CrackHolder(vi);
    }

    public class CrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public NetworkImageView image;
        TextView titleView;
        TextView groupView;
        TextView drmView;
        TextView followersView;
        TextView crackedView;
        TextView notCrackedView;
        public CardView card;
        ImageView followIcon;
        ImageView drmIcon;
        ImageView groupIcon;
        public CrackEntry crack;
        View textContainer;

        public CrackHolder(View itemView) {
            super(itemView);
            image = (NetworkImageView) itemView.findViewById(R.id.VollyNetworkImageView1);
            itemView.setOnClickListener(this);
            card = (CardView) itemView.findViewById(R.id.cvItem);
            titleView = (TextView) itemView.findViewById(R.id.list_text);
            crackedView = (TextView) itemView.findViewById(R.id.status);
            notCrackedView = (TextView) itemView.findViewById(R.id.status1);
            groupView = (TextView) itemView.findViewById(R.id.groups);
            followersView = (TextView) itemView.findViewById(R.id.followers);
            drmView = (TextView) itemView.findViewById(R.id.drms);
            followIcon = (ImageView) itemView.findViewById(R.id.follow);
            drmIcon = (ImageView) itemView.findViewById(R.id.drm);
            groupIcon = (ImageView) itemView.findViewById(R.id.group);

            titleView.setSelected(true);


            textContainer = itemView.findViewById(R.id.text_container);
        }

        /**
         * Keeps the entry so onClick can report it. Everything shown comes from the entry's
         * strings compared with equals, so if a getter returns null, the first comparison on it
         * throws NullPointerException.
         */
        public void bind(CrackEntry crack) {
            this.crack = crack;
            titleView.setText(crack.getTitle());

            // "notassigned" in followers switches to a compact row. The icons and the DRM and
            // follower fields hide, the group field shows the DRM value centered, and the status
            // field of the entry's status shows the group value while the other one hides.
            if(crack.getFollowers().equals("notassigned"))
            {
                drmIcon.setVisibility(View.GONE);
                followIcon.setVisibility(View.GONE);
                groupIcon.setVisibility(View.GONE);
                drmView.setVisibility(View.GONE);
                followersView.setVisibility(View.GONE);
                groupView.setText(crack.getDrm());
                groupView.setGravity(Gravity.CENTER);
                if(crack.getStatus().equals("Cracked"))
                {
                    crackedView.setText(crack.getGroup());
                    crackedView.setVisibility(View.VISIBLE);
                    notCrackedView.setVisibility(View.GONE);
                }else {
                    notCrackedView.setText(crack.getGroup());
                    notCrackedView.setVisibility(View.VISIBLE);
                    crackedView.setVisibility(View.GONE);
                }
            } else {


                // Full row: the status string itself goes into the view that matches it, so
                // "Cracked" appears in the cracked view, and any other status, such as "Not
                // Cracked", appears in the other view.
                if (crack.getStatus().equals("Cracked")) {
                    crackedView.setVisibility(View.VISIBLE);
                    crackedView.setText(crack.getStatus());
                    notCrackedView.setVisibility(View.GONE);
                } else {
                    notCrackedView.setVisibility(View.VISIBLE);
                    notCrackedView.setText(crack.getStatus());
                    crackedView.setVisibility(View.GONE);
                }

                // The literal "undefined" marks a missing feed value and is replaced with readable
                // text: a missing group reads "Not Cracked", missing followers read "0", and a
                // missing DRM reads "Unknown".
                if (crack.getGroup().equals("undefined")) {
                    groupView.setText("Not Cracked");
                } else {
                    groupView.setText(crack.getGroup());
                }
                if (crack.getFollowers().equals("undefined")) {
                    followersView.setText("0");
                } else {
                    followersView.setText(crack.getFollowers());
                }
                if (crack.getDrm().equals("undefined")) {
                    drmView.setText("Unknown");
                } else {
                    drmView.setText(crack.getDrm());
                }
            }

        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                // getAdapterPosition gives the holder's current position, which is
                // RecyclerView.NO_POSITION if the item left the adapter before the click was
                // handled.
                listener.onItemClick(crack, getAdapterPosition());
            }

            // The title toast appears on every click, whether or not a listener is set.
            Toast.makeText(context, crack.getTitle(), Toast.LENGTH_SHORT).show();
        }
    }
}
