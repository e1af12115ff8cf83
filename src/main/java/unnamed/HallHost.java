package unnamed;

/**
 * The hall as the MIDlet and the table games see it. A game blocks on request for each server
 * request and leaves through returnFromGame.
 */
public interface HallHost {

    /**
     * Sends one request such as "c=CN-OUT+3+4" and returns the raw reply text, or "" when the
     * server cannot be reached.
     */
    String request(String request);

    /**
     * A game hands the screen back: 0 after a normal quit, 1 after an error, 2 after standing up.
     */
    void returnFromGame(byte status);

    void setBusy(boolean busy);

    void onHideNotify();

    void onShowNotify();

    void onPauseNotify();

    void onExitRequest();

    void exitGame();
}
