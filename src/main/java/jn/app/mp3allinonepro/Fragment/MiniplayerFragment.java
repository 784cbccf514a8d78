/*
 * Shows the current track's title, artist, album art and play state from MusicPlayer in a small
 * player bar, and turns taps on the bar and its buttons into MusicPlayer calls. Initialize
 * registers the fragment as the host BaseActivity's music state listener and routes the bar, the
 * play button and the skip button to onClick. onUpdate repaints the bar on resume and on each
 * onMetaChanged. Every repaint and every action first requires a non-empty track name, so with no
 * track the bar keeps its previous content and taps do nothing.
 */
package jn.app.mp3allinonepro.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jn.app.mp3allinonepro.BaseActivity;
import jn.app.mp3allinonepro.MusicPlayer;
import jn.app.mp3allinonepro.NowPlayingActivity;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.listeners.MusicStateListener;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.HilioUtils;

public class MiniplayerFragment extends Fragment implements View.OnClickListener,MusicStateListener{

    private TextView songTextView, artistTextView;
    private ImageView playButton,albumimage;
    private RelativeLayout mainplayerlayout;

@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_miniplayer, container,false);
        Initialize(view);

        return view;
    }
    public void Initialize(View view){
        ((BaseActivity)getActivity()).setMusicStateListenerListener(this);
        songTextView = (TextView)view.findViewById(R.id.textNowPlayingTitle);
        artistTextView = (TextView)view.findViewById(R.id.textNowPlayingDetail);
        playButton = (ImageView)view.findViewById(R.id.playButton);
        albumimage=(ImageView)view.findViewById(R.id.album_image);
        mainplayerlayout=(RelativeLayout)view.findViewById(R.id.mainplayerlayout);

        mainplayerlayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // The skip button is not stored; only its click is wired.
        view.findViewById(R.id.skipButton).setOnClickListener(this);
            Constant.setFont(songTextView ,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(artistTextView ,"HelveticaNeue Light.ttf");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints whenever the fragment resumes, so the bar matches MusicPlayer's state at that
        // point.
        onUpdate();
    }

    public void onUpdate()
    {
        if (MusicPlayer.getTrackName()!= null && !MusicPlayer.getTrackName().isEmpty())
        {
            songTextView.setText(MusicPlayer.getTrackName());
            ImageLoader imageLoader= ImageLoader.getInstance();
            // The art URI is built from the current album id; images are cached in memory, the
            // view is cleared before loading, and a failed load shows ic_default_image.
            imageLoader.displayImage(HilioUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), albumimage, new DisplayImageOptions.Builder().cacheInMemory(true)
                   .showImageOnFail(R.drawable.ic_default_image).resetViewBeforeLoading(true).build());
            artistTextView.setText(MusicPlayer.getArtistName());
            // The button icon is ic_paus_player while playing and ic_play_player otherwise.
            if (MusicPlayer.isPlaying()){
                playButton.setImageResource(R.drawable.ic_paus_player);

            }else {
                playButton.setImageResource(R.drawable.ic_play_player);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // All three cases repeat the track-name check, so a tap while no track is known has no
        // effect.
        switch (v.getId()){
            case R.id.mainplayerlayout:
                if(MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().isEmpty()){
                    Intent i=new Intent(getActivity(), NowPlayingActivity.class);
                    startActivity(i);
                    }
                break;
            case R.id.playButton:
                if(MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().isEmpty()){
                    MusicPlayer.playOrPause();
                }
                break;
            case R.id.skipButton:
                if(MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().isEmpty()){
                    MusicPlayer.next();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {

        // Runs the same repaint as onResume for each metadata change reported through the
        // listener.
        onUpdate();
    }
}
