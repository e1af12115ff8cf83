package unnamed;

/**
 * The hall as the MIDlet and the table games see it. A game blocks on resolveText for each request
 * and leaves through onNetworkStatus.
 */
public interface HallHost {

    /**
     * Sends one request such as "c=CN-OUT+3+4" and returns the raw reply text, or "" when the
     * server cannot be reached.
     */
    String resolveText(String request);

    /**
     * A game hands the screen back: 0 after a normal quit, 1 after an error, 2 after standing up.
     */
    void onNetworkStatus(byte status);

    void setBusy(boolean busy);

    void onHideNotify();

    void onShowNotify();

    void onResumeNotify();

    void onExitRequest();

    void exitGame();
}
