/*
 * Backs the list of songs chosen for merging in a fast-scroll RecyclerView. Each row shows the
 * title, artist, short duration and album art. Its cross icon removes the row and notifies the
 * view. removeSongAt, getSongAt and addSongTo change or read the list without any notification, so
 * a caller that moves rows must notify the adapter itself.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import jn.app.mp3allinonepro.MergeMp3;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class SongsMergeListAdapter extends RecyclerView.Adapter<SongsMergeListAdapter.ItemHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private AppCompatActivity mContext;
    private List<Song> arraylist;
    /**
     * Static, so every instance shares the one reference set by setInterface.
     */
    private static SongClickInteface songClickInteface;
    /**
     * Taken once in the constructor; later removals or additions do not update it.
     */
    private long[] songIDs;
    private static final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    public SongsMergeListAdapter(AppCompatActivity context, List<Song> arraylist) {
        this.arraylist = arraylist;
        this.mContext = context;
        songIDs = getSongIds();
    }

    @Override
    public SongsMergeListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params come from the RecyclerView
        // rather than from the layout file.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.merge_song_item_layout, null);
        return new ItemHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {

        final Song song = arraylist.get(position);
        holder.songName.setText(song.title);
        holder.albumName.setText(song.artistName);
        // Duration is stored in milliseconds and divided to whole seconds before formatting.
        holder.songDuration.setText(HilioUtils.makeShortTimeString(mContext, song.duration / 1000));

        Glide.with(mContext).load(getUri(song.id, song.albumId)).placeholder(R.drawable.ic_default_image).animate(android.R.anim.fade_in).crossFade().into(holder.songImage);

        holder.crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current position, not the one it was bound at: rows move and are
                // removed without a rebind, and a row already removed has no position.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                arraylist.remove(current);
                notifyItemRemoved(current);
                // Rebinds the rows from the removed index on so they pick up their shifted
                // positions.
                notifyItemRangeChanged(current, arraylist.size());
            }
        });

    }

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }


    public long[] getSongIds() {
        long[] songIds = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            songIds[i] = arraylist.get(i).id;
        }
        return songIds;
    }


    public void setInterface(MergeMp3 context) {
        SongsMergeListAdapter.songClickInteface = context;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // An empty or null list gives "". A title starting with a digit is grouped under "#", e.g.
        // "3 Doors" gives "#", and any other title gives its first character.
        if (arraylist == null || arraylist.size() == 0)
            return "";
        Character ch = arraylist.get(position).title.charAt(0);
        if (Character.isDigit(ch)) {
            return "#";
        } else {
            return Character.toString(ch);
        }
    }



    /**
     * Same rule as in the song list: a negative album id uses the per-song art path, otherwise the
     * album art path with the album id appended.
     */
    public Uri getUri(Long songId, Long albumId) {

        if (albumId < 0) {
            return Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
        } else {
            return ContentUris.withAppendedId(sArtworkUri, albumId);
        }
    }


    public class ItemHolder extends RecyclerView.ViewHolder {
        protected TextView songName, albumName, songDuration;
        protected ImageView songImage, crossImage;
        protected LinearLayout detailLayout;

        public ItemHolder(View view) {
            super(view);
            songName = (TextView) view.findViewById(R.id.mergesongName);
            albumName = (TextView) view.findViewById(R.id.mergesongalbumname);
            songImage = (ImageView) view.findViewById(R.id.mergesongImage);
            crossImage = (ImageView) view.findViewById(R.id.crossimage);
            detailLayout = (LinearLayout) view.findViewById(R.id.DetailLayout);
            songDuration = (TextView) view.findViewById(R.id.mergesongduration);

        }
    }

    /**
     * Changes the list without notifying the adapter; the caller must send the matching notify
     * call.
     */
    public void removeSongAt(int position){
        arraylist.remove(position);
    }

    public Song getSongAt(int position){
        return arraylist.get(position);
    }

    public void addSongTo(int to, Song song){
        arraylist.add(to, song);
    }
}
