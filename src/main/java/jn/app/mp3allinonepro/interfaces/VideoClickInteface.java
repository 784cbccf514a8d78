/*
 * Callback receiving the clicked Video together with its list position.
 */
package jn.app.mp3allinonepro.interfaces;

import jn.app.mp3allinonepro.models.Video;

public interface VideoClickInteface {
    void onVideoListitemClicked(Video video, int position);
}
