package jn.app.mp3allinonepro.interfaces;

public interface Menuclick {
    /**
     * Receives the title of the menu entry that was picked.
     */
    void clickOnmenu(String menu);
}
