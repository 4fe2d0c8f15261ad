package app.ui;

/**
 * Receives the menu's choices. The index is that of the chosen item, or -1 with a null item for
 * Back.
 */
public interface GameEventListener {

    /**
     * Implementations must handle a null item, which Back passes.
     */
    void onMenuAction(int index, String item);
}
