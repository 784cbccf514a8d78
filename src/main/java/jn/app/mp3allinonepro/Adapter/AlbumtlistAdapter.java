/*
 * Binds a list of Album models to RecyclerView rows that show each album's art, title, song count
 * and artist, and gives the fast-scroll bar a section letter per row. Tapping a row opens
 * AlbumInfoActivity with the album's id and title. Tapping the row's menu icon builds a popup from
 * a string array. Picking an item loads the album's songs and then queues them to play next, opens
 * the artist screen, or shows the add-to-playlist dialog. Binding, counting, section names and
 * clicks all read the one list field, which setList can swap.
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

import com.bumptech.glide.Glide;
import com.nbsp.materialfilepicker.ui.Constant;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.AlbumInfoActivity;
import jn.app.mp3allinonepro.ArtistInfoActivity;
import jn.app.mp3allinonepro.MusicPlayer;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.dataloaders.AlbumSongLoader;
import jn.app.mp3allinonepro.dialog.AddPlaylistDialog;
import jn.app.mp3allinonepro.models.Album;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class AlbumtlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * This activity is used for Glide, for resources, for starting activities and for the support
     * fragment manager that shows the playlist dialog.
     */
    private AppCompatActivity mContext;
    private ArrayList<Album> albumArrayList;

    public AlbumtlistAdapter(AppCompatActivity context, List<Album> list) {
        mContext = context;
        // The cast requires callers to pass an ArrayList, because any other List implementation
        // throws ClassCastException here. The list is kept by reference, not copied.
        albumArrayList = (ArrayList<Album>) list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.album_list_item, parent, false);
        return new ItemViewholder(parentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewholder itemViewHolder = (ItemViewholder) holder;
        final Album album = albumArrayList.get(position);
        // The subtitle reads like "12 songs  |  Some Artist", with two spaces on each side of the
        // bar.
        itemViewHolder.albumImageartist.setText(album.songCount + " songs" + "  |  " + album.artistName);
        itemViewHolder.albumImageName.setText(album.title);
        // Art is loaded from the URI built from the album id, and the default drawable is shown if
        // the load fails. dontAnimate turns off Glide's load animation.
        Glide.with(mContext).load(HilioUtils.getAlbumArtUri(album.id).toString()).dontAnimate().error(R.drawable.ic_default_image).into(itemViewHolder.albumImage);
        // A new listener is set on each bind, so the album it captures always matches what this
        // row currently shows.
        itemViewHolder.menuimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mContext, view, Gravity.END);
                String[] menuList = mContext.getResources().getStringArray(R.array.queue_options_album);
                // Each menu entry's item id and order equal its index in the string array. The
                // switch below therefore depends on the array's order: 0 is play next, 1 is the
                // artist screen, 2 is add to playlist.
                for (int i = 0; i < menuList.length; i++) {
                    popup.getMenu().add(Menu.NONE, i, i, menuList[i]);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled;
                        // Songs are queried when an item is picked, not when the menu opens. The
                        // id array keeps the loader's order, and an album with no songs gives an
                        // empty array.
                        ArrayList<Song> songs = AlbumSongLoader.getSongsForAlbum(mContext, album.id);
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
                                Intent intent = new Intent(mContext, ArtistInfoActivity.class);
                                intent.putExtra("artist_id", album.artistId);
                                intent.putExtra("artist_name", album.artistName);
                                mContext.startActivity(intent);
                                handled = true;
                                break;
                            case 2:
                                // The album title is used as the dialog's fragment tag.
                                AddPlaylistDialog.newInstance(songs).show(mContext.getSupportFragmentManager(), album.title);
                                handled = true;
                                break;
                            // Any id outside the three cases is reported as not handled.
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
        return albumArrayList.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Returns the first character of the title for the fast-scroll bubble, so "Abbey Road"
        // gives "A". An empty title gives "". Any exception, such as from a null title or a bad
        // position, is logged and also gives "".
        String firstLetter = "";
        try {
            firstLetter = albumArrayList.get(position).title.isEmpty() ? "" : albumArrayList.get(position).title.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstLetter;
    }

    private class ItemViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView albumImage;
        private TextView albumImageartist;
        private ImageView menuimage;
        private TextView albumImageName;

        public ItemViewholder(View itemView) {
            super(itemView);
            // The holder handles its own row clicks, which open the album detail screen.
            itemView.setOnClickListener(this);
            albumImage = (ImageView) itemView.findViewById(R.id.albumImage);
            albumImageartist = (TextView) itemView.findViewById(R.id.albumImageartist);
            menuimage = (ImageView) itemView.findViewById(R.id.menuimage);
            albumImageName = (TextView) itemView.findViewById(R.id.albumImageName);
            Constant.setFont(albumImageName,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(albumImageartist,"HelveticaNeue Light.ttf");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, AlbumInfoActivity.class);
            // getAdapterPosition is read at click time, so the extras match the album bound to
            // this row now.
            intent.putExtra("album_id", albumArrayList.get(getAdapterPosition()).id);
            intent.putExtra("album_name", albumArrayList.get(getAdapterPosition()).title);
            mContext.startActivity(intent);
        }
    }
    /**
     * Swaps the list that every other method reads. This method sends no change notification.
     */
    public void setList(ArrayList<Album> albumArrayList){
        this.albumArrayList = albumArrayList;
    }
}
