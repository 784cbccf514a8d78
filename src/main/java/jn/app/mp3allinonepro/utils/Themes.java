package jn.app.mp3allinonepro.utils;

/**
 * Colours shared by the lists.
 */
public class Themes {

    /**
     * A faint white tint that lifts list rows off the dark screen background.
     */
    public static int getBackgroundElevated() {
        return 0x14FFFFFF;
    }
}
