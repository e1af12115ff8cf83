package hall2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameHallScreen;
import unnamed.HallHost;
import unnamed.Profile;

/**
 * The MIDlet. Its first start opens the hall; its life cycle is passed on to the hall.
 */
public class YellzoneGame extends MIDlet {

    private HallHost hall;

    protected void startApp() throws MIDletStateChangeException {
        if (hall == null) {
            Display display = Display.getDisplay(this);
            GameHallScreen screen = new GameHallScreen(this, display);
            hall = screen;
            display.setCurrent(screen);
        } else {
            hall.onShowNotify();
        }
    }

    protected void pauseApp() {
        hall.onPauseNotify();
    }

    /**
     * A conditional destroy while a player is logged in starts the hall's own exit, which logs
     * out and comes back here once that is done. Otherwise the hall finishes at once, logging out
     * first if it still must.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (!unconditional && Profile.loggedIn) {
            hall.exitGame();
            throw new MIDletStateChangeException();
        }
        hall.onExitRequest();
    }

    public void finishApp() {
        notifyDestroyed();
    }
}
