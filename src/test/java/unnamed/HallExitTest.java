/*
 * Logs a registered player in, takes the third popup item and waits for the MIDlet's destroyed
 * flag; a fresh LOGIN that returns OK shows the hall ended its server session first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The exit. The MIDlet ends, so this class holds a single test.
 */
public class HallExitTest extends HallTestBase {

    @Test
    public void exitFromThePopupLogsOutThenEndsTheMidlet() {
        Bot me = Bot.registered(server.port(), "leaver");
        me.send("LOGOUT");
        logIn(me.account, me.password);
        press(LEFT_SOFT);
        waitScene(36);
        press(DOWN);
        press(DOWN);
        press(LEFT_SOFT);
        waitFor("the MIDlet destroyed", 15000, () -> (Boolean) get(midlet, "destroyed"));
        assertEquals("logged out first", "OK|", new Bot(server.port()).send("LOGIN", me.account, me.password));
    }
}
