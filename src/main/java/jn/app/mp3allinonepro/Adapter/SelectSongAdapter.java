/*
 * Binds Song models to rows showing title, artist, duration and album art, and gives the
 * fast-scroll popup each title's first letter. The screen registers a SongClickInteface through
 * setOnItemClickEvent; each row tap goes to it with the song and its adapter position, and with
 * none registered taps do nothing. setUpdatedList swaps the whole list reference and redraws every
 * row.
 */
package jn.app.mp3allinonepro.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;

/**
 * Song rows for the pickers. A row tap hands the song and its position to the screen; the rows
 * have no menu.
 */
public class SelectSongAdapter extends RecyclerView.Adapter<SelectSongAdapter.ItemHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private AppCompatActivity mContext;
    private List<Song> arraylist;
    private SongClickInteface songClickInteface;

    /**
     * The caller's list is kept, not copied.
     */
    public SelectSongAdapter(AppCompatActivity context, List<Song> arraylist) {
        this.mContext = context;
        this.arraylist = arraylist;
    }

    /**
     * Optional; may be set before or after the adapter is attached, since onClick reads it at tap
     * time.
     */
    public void setOnItemClickEvent(SongClickInteface songClickInteface) {
        this.songClickInteface = songClickInteface;
    }

    /**
     * Takes an ArrayList while the constructor takes any List; both just replace the held
     * reference.
     */
    public void setUpdatedList(ArrayList<Song> list) {
        this.arraylist = list;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = arraylist.get(position);
        holder.songName.setText(song.title);
        holder.songartist.setText(song.artistName);
        // Duration is in milliseconds and is divided down to whole seconds before formatting, so
        // 185500 becomes 185.
        holder.songduration.setText(HilioUtils.makeShortTimeString(mContext, song.duration / 1000));
        // The art is looked up by the song's album id; the placeholder shows while it loads and
        // the image fades in.
        Glide.with(mContext).load(HilioUtils.getAlbumArtUri(song.albumId)).placeholder(R.drawable.ic_default_image).crossFade().into(holder.songImage);
    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String title = arraylist.get(position).title;
        // Same rule as for playlists: "Yesterday" gives "Y", and a null or empty title gives an
        // empty label.
        return title == null || title.isEmpty() ? "" : title.substring(0, 1);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView songName, songartist, songduration;
        protected ImageView songImage;

        public ItemHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            songName = (TextView) view.findViewById(R.id.songName);
            songartist = (TextView) view.findViewById(R.id.songartist);
            songduration = (TextView) view.findViewById(R.id.songduration);
            songImage = (ImageView) view.findViewById(R.id.songImage);
            // Picker rows have no menu, so the icon is hidden when the holder is created.
            view.findViewById(R.id.menuimage).setVisibility(View.GONE);
            Constant.setFont(songName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(songartist, "HelveticaNeue Light.ttf");
            Constant.setFont(songduration, "HelveticaNeue Light.ttf");
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or the data changed before layout; such
            // taps are dropped rather than indexing the list.
            if (songClickInteface != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                songClickInteface.onSongListitemClicked(arraylist.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }
}
