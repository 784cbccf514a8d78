/*
 * Shows a list of videos in a RecyclerView, one row per Video with its title, a formatted duration
 * and a thumbnail that Glide decodes from the video file. Each row's overflow button opens a popup
 * menu that either shares the file through a chooser or hands the list, the adapter and the row
 * position to HilioUtils' delete dialog. Clicking a row is forwarded to the listener set by
 * setInterface, but only when the adapter was built with isfromList true. getSectionName feeds the
 * fast-scroll bubble with the first letter of each title.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.VideoListActivity;
import jn.app.mp3allinonepro.interfaces.VideoClickInteface;
import jn.app.mp3allinonepro.models.Video;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class VideosListAdapter extends RecyclerView.Adapter<VideosListAdapter.ItemHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * The same list object is read by binding, the popup actions and row clicks, and is passed
     * cast to ArrayList into the delete dialog, so the caller must supply an ArrayList.
     */
    private List<Video> arraylist;
    private AppCompatActivity mContext;
    /**
     * Gates row clicks: when false, ItemHolder.onClick does nothing.
     */
    private Boolean isfromList;
    VideoClickInteface videoClickListener;

    public VideosListAdapter(AppCompatActivity context, List<Video> arraylist, boolean isfromList) {

        this.arraylist = arraylist;
        this.mContext = context;
        this.isfromList = isfromList;
    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, null);

        return new ItemHolder(itemView);
    }

    /**
     * The activity is stored as the VideoClickInteface listener; with isfromList true this must
     * run before rows are clicked.
     */
    public void setInterface(VideoListActivity videoListActivity) {
        this.videoClickListener = videoListActivity;
    }


    @Override
    public void onBindViewHolder(ItemHolder item_holder, final int position) {
        Video mItem = arraylist.get(position);
        item_holder.title.setText(mItem.title);
        // The stored duration is divided by 1000 before formatting; for example 125000 becomes
        // 125.
        item_holder.duration.setText(HilioUtils.makeShortTimeString(mContext, mItem.duration / 1000));
        BitmapPool mPool = Glide.get(mContext).getBitmapPool();
        // Glide's VideoBitmapDecoder takes a frame time in microseconds, so 8000000 asks for the
        // frame about eight seconds into the video.
        VideoBitmapDecoder mVideoDecoder = new VideoBitmapDecoder(8000000);
        FileDescriptorBitmapDecoder mDecoder = new FileDescriptorBitmapDecoder(mVideoDecoder, mPool,
                DecodeFormat.PREFER_ARGB_8888);
        Glide.with(mContext)
                .load(mItem._data)
                .asBitmap()
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .override(500, 500)
                .videoDecoder(mDecoder)
                .into(item_holder.thumbnail);

        // Holders are recycled, so the popup listener is attached again on every bind with the
        // position being bound.
        setOnPopupMenuListener(item_holder, position);

    }

    private void setOnPopupMenuListener(ItemHolder item_holder, final int position) {

        item_holder.popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_share:
                                shareVideo(arraylist.get(position).get_data());
                                break;
                            case R.id.popup_song_delete:
                                // The dialog gets the list, the display name, this adapter and the
                                // position.
                                HilioUtils.showDeleteVideoDialog(mContext, (ArrayList<Video>) arraylist, arraylist.get(position).get_display_name(), VideosListAdapter.this, position);
                                break;
                        }
                        // Returning false reports the menu item as not consumed, even after it was
                        // handled.
                        return false;
                    }
                });

                popup.inflate(R.menu.popup_video);
                popup.show();
            }

        });
    }

    public void shareVideo(String path) {
        try {
            Uri videoURI;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                videoURI = Uri.fromFile(new File(path));
            }
            else {
                videoURI = FileProvider.getUriForFile(mContext,"jn.app.mp3allinonepro.fileprovider", new File(path));
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            share.setType("video/*");
            // Lets the app chosen to receive the share read the content Uri.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.menu_share)));
        }  catch (Exception x) {
            Toast.makeText(mContext, mContext.getString(R.string.job_failed, x.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return (null != arraylist ? arraylist.size() : 0);
    }

    @NonNull
    @Override
    public String getSectionName(int i) {
        // The bubble shows the first character of the title, so a title must have at least one
        // character or substring throws.
        return arraylist.get(i).title.substring(0,1);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, duration;
        protected ImageView thumbnail;
        protected ImageView popupButton;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.video_title);
            this.duration = (TextView) view.findViewById(R.id.video_duration);
            this.thumbnail = (ImageView) view.findViewById(R.id.albumArt);
            this.popupButton = (ImageView) view.findViewById(R.id.popup_menu);
            // The whole row view is clickable.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            try {
                // getAdapterPosition is read at click time, so the item matches the row's current
                // position rather than the one it had when bound.
                if (isfromList)
                    videoClickListener.onVideoListitemClicked(arraylist.get(getAdapterPosition()), getAdapterPosition());

            } catch (Exception e) {

            }
        }
    }

}
