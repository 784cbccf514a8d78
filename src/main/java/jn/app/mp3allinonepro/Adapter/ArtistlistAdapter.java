/*
 * Binds Artist models to RecyclerView rows that show the artist name with album and song counts,
 * and gives the fast-scroll bar a section letter taken from the name. Tapping a row opens
 * ArtistInfoActivity with the artist's id and name. The row's menu icon opens a popup built from a
 * string array. Picking an item loads the artist's songs and then either queues them to play next
 * or shows the add-to-playlist dialog. Every method reads the single artistArrayList field, which
 * setList can replace.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.ArtistInfoActivity;
import jn.app.mp3allinonepro.MusicPlayer;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.ArtistSongLoader;
import jn.app.mp3allinonepro.dialog.AddPlaylistDialog;
import jn.app.mp3allinonepro.models.Artist;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class ArtistlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private AppCompatActivity mContext;
    private ArrayList<Artist> artistArrayList;

    public ArtistlistAdapter(AppCompatActivity context, List<Artist> list) {
        mContext = context;
        // Callers must pass an ArrayList, or this cast throws ClassCastException. The list is held
        // by reference.
        artistArrayList = (ArrayList<Artist>) list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.artist_list_item, parent, false);
        return new ItemViewholder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewholder itemViewHolder = (ItemViewholder) holder;
        final Artist artist = artistArrayList.get(position);
        itemViewHolder.ArtistName.setText(artist.name);
        // An example subtitle is "3 albums   |   27 songs", with three spaces around the bar.
        itemViewHolder.noofsongtext.setText(artist.albumCount + " albums" + "   |   " + artist.songCount + " songs");
        // The listener is set again on every bind, so it captures the artist at this position and
        // not one from an earlier use of this recycled holder.
        itemViewHolder.menuimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mContext, view, Gravity.END);
                String[] menuList = mContext.getResources().getStringArray(R.array.queue_options_artist);
                // Item ids are array indexes, so queue_options_artist must list play-next first
                // and add-to-playlist second to match the switch.
                for (int i = 0; i < menuList.length; i++) {
                    popup.getMenu().add(Menu.NONE, i, i, menuList[i]);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled;
                        // Songs are fetched on each selection. The ids keep the loader's order and
                        // are empty when the artist has no songs.
                        ArrayList<Song> songs = ArtistSongLoader.getSongsForArtist(mContext, artist.id);
                        long[] ids = new long[songs.size()];
                        for (int j = 0; j < songs.size(); j++) {
                            ids[j] = songs.get(j).id;
                        }
                        switch (item.getItemId()) {
                            case 0:
                                MusicPlayer.playNext(mContext, ids, -1, HilioUtils.IdType.NA);
                                handled = true;
                                break;
                            case 1:
                                // The artist name is the dialog's fragment tag.
                                AddPlaylistDialog.newInstance(songs).show(mContext.getSupportFragmentManager(), artist.name);
                                handled = true;
                                break;
                            default:
                                handled = false;
                        }
                        return handled;
                    }
                });
                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return artistArrayList.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Takes the first character of the name, so "Queen" gives "Q". An empty name gives "". A
        // null name or an out-of-range position also gives "", after the exception is logged.
        String firstLetter = "";
        try {
            firstLetter = artistArrayList.get(position).name.isEmpty() ? "" : artistArrayList.get(position).name.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstLetter;
    }

    private class ItemViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView ArtistName;
        private ImageView menuimage;
        private TextView noofsongtext;

        public ItemViewholder(View itemView) {
            super(itemView);
            // Row clicks go to onClick below.
            itemView.setOnClickListener(this);
            ArtistName = (TextView) itemView.findViewById(R.id.ArtistName);
            menuimage = (ImageView) itemView.findViewById(R.id.menuimage);
            noofsongtext = (TextView) itemView.findViewById(R.id.noofsongtext);
            Constant.setFont(ArtistName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(noofsongtext, "HelveticaNeue Light.ttf");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ArtistInfoActivity.class);
            // The position is looked up at click time, so the extras describe the artist bound to
            // the row now.
            intent.putExtra("artist_id", artistArrayList.get(getAdapterPosition()).id);
            intent.putExtra("artist_name", artistArrayList.get(getAdapterPosition()).name);
            mContext.startActivity(intent);
        }
    }

    /**
     * Replaces the shared list by reference without sending any change notification.
     */
    public void setList(ArrayList<Artist> artistArrayList) {
        this.artistArrayList = artistArrayList;
    }
}
