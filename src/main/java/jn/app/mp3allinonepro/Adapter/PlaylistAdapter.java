/*
 * Shows a list of Playlist models as rows on the artist row layout with its menu icon hidden, and
 * gives the fast-scroll popup a first-letter label per row. The list reference passed in is held
 * as given; updateDataSet swaps it and redraws every row. A row tap starts PlaylistInfoActivity
 * with the tapped playlist's id and name as extras.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import jn.app.mp3allinonepro.PlaylistInfoActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.models.Playlist;
import jn.app.mp3allinonepro.utils.Constant;

/**
 * Playlist rows (name and song count) on the artist row layout. A tap opens the playlist's songs.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private Context mContext;
    private ArrayList<Playlist> playlists;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists) {
        this.mContext = context;
        this.playlists = playlists;
    }

    /**
     * Replaces the reference and rebinds every row; there are no per-item change animations.
     */
    public void updateDataSet(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Playlist playlist = playlists.get(position);
        holder.name.setText(playlist.name);
        // Plain concatenation, so a count of 12 shows "12 songs" for every count, including 1.
        holder.count.setText(playlist.songCount + " songs");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows until data arrives.
        return playlists != null ? playlists.size() : 0;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String name = playlists.get(position).name;
        // First character of the name as written, so "rock" shows "r"; a null or empty name shows
        // an empty label.
        return name == null || name.isEmpty() ? "" : name.substring(0, 1);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name, count;

        public ItemHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            name = (TextView) view.findViewById(R.id.ArtistName);
            count = (TextView) view.findViewById(R.id.noofsongtext);
            // Playlist rows offer no menu, so the layout's menu icon is hidden once when each
            // holder is created.
            view.findViewById(R.id.menuimage).setVisibility(View.GONE);
            Constant.setFont(name, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(count, "HelveticaNeue Light.ttf");
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so a row whose data has shifted since
            // binding still opens the playlist it now shows.
            Playlist playlist = playlists.get(getAdapterPosition());
            Intent intent = new Intent(mContext, PlaylistInfoActivity.class);
            intent.putExtra(PlaylistInfoActivity.PLAYLIST_EXTRA_ID, playlist.id);
            intent.putExtra(PlaylistInfoActivity.PLAYLIST_EXTRA_NAME, playlist.name);
            mContext.startActivity(intent);
        }
    }
}
