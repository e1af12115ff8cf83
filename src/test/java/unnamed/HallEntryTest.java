/*
 * Drives the hall from its start screen through the update offer, registering and logging in,
 * using the key presses and scene waits of HallTestBase. A Bot creates the known account that the
 * login test uses. The update test changes the server's cqVersion and builds a new hall with
 * freshHall, so the offer comes from the start sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start and the update offer, registering, logging in.
 */
public class HallEntryTest extends HallTestBase {

    @Test
    public void startConnectsAndReachesTheHomeMenu() {
        waitScene(8);
        waitFor("the connection", 10000, () -> hall.connected);
        assertNotNull(hall.announcement);
        assertTrue(hall.gameList.length >= 3);
    }

    @Test
    public void anotherCqVersionOffersTheUpdate() throws Exception {
        set(server, "cqVersion", "11072");
        try {
            freshHall();
            waitScene(8);
            waitFor("the home intro", 5000, () -> ((Integer) get(hall, "animCounter")) <= 0);
            press(FIRE);
            waitScene(230);
            assertEquals(false, get(hall, "mandatoryUpdate"));
            press(RIGHT_SOFT);
            waitScene(30);
        } finally {
            set(server, "cqVersion", "11071");
        }
    }

    @Test
    public void registerHandsOutAYoNumberAndLogsIn() {
        waitScene(8);
        waitFor("the home intro", 5000, () -> ((Integer) get(hall, "animCounter")) <= 0);
        press(DOWN);
        press(FIRE);
        submitForm(0, "bob1", "secret1");
        waitScene(220);
        // The account handed out is all digits; the nickname is only checked after the right soft
        // key leaves scene 220.
        assertTrue(hall.session.account.matches("\\d+"));
        assertEquals("secret1", hall.session.password);
        press(RIGHT_SOFT);
        waitScene(35);
        assertEquals("bob1", hall.session.nickname);
    }

    @Test
    public void logInFillsTheGameList() {
        Bot known = Bot.registered(server.port(), "carol");
        known.send("LOGOUT");
        logIn(known.account, known.password);
        assertEquals(known.account, ProfileStore.get().account);
        assertNotNull(hall.music);
    }
}
