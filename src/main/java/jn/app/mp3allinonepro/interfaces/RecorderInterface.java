/*
 * Declares a single hook, backpressmethod, that implementing classes must supply.
 */
package jn.app.mp3allinonepro.interfaces;

public interface RecorderInterface {
    void backpressmethod();
}
