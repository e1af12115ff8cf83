/*
 * Checks the hall's tabs, popup, game list, help pages, settings and session handling by pressing
 * keys and reading the hall's fields, several by reflection. A Bot registers each player, logs it
 * out and hands the account to logIn, and a second connection later proves whether the hall's
 * session ended. The tabs run from the game list (35) to the personal tab (40) and the help tab
 * (75) with LEFT, and back with RIGHT. The last test also clears ProfileStore's loaded profile to
 * check what a fresh start reads back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * Tabs and popup, open a game, download page, super horn, settings, help pages, log out, switch
 * account and idle logout; the login refusals.
 */
public class HallTabsTest extends GameTestBase {

    /**
     * Source of the "tb" nicknames; the counter is static, so names stay distinct across the run.
     */
    private static int users;

    @Test
    public void tabsSwitchWithLeftRightAndThePopupReturnsToItsCursor() {
        logInNew();
        press(LEFT);
        waitScene(40);
        press(LEFT);
        waitScene(75);
        press(RIGHT);
        waitScene(40);
        press(RIGHT);
        waitScene(35);
        int cn = rowOf("CN");
        for (int i = 0; i < cn; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        waitScene(36);
        press(DOWN);
        // In the popup the cursor moves, but the right soft key closes it and the list keeps the
        // row it had.
        press(RIGHT_SOFT);
        waitScene(35);
        assertEquals(cn, row());
        press(LEFT_SOFT);
        waitScene(36);
        press(LEFT_SOFT);
        waitScene(100);
        // The popup's first item opened CN, the game on the row under the cursor.
        assertEquals("the popup's first item opens the game under the cursor", "CN", ServerLink.currentGameCode());
    }

    @Test
    public void openingAGameShowsItsHelpThenTheModeMenu() {
        logInNew();
        for (int i = rowOf("CN"); i > 0; i--) {
            press(DOWN);
        }
        press(FIRE);
        waitScene(97);
        assertTrue(ServerLink.game() instanceof DiceGame);
        // The help scene shows the chosen game's own help text, which must not be empty.
        assertEquals(ServerLink.game().getHelpText(), shownText());
        assertTrue(shownText().length() > 0);
        assertArrayEquals(new String[]{"10000", "10000", "5000", "5000"}, hall.scoreTable);
        press(RIGHT_SOFT);
        waitScene(100);
        // Going back from the mode menu skips the help page and returns to the game list.
        press(RIGHT_SOFT);
        waitScene(35);
    }

    @Test
    public void aGameOutsideThePackageOffersItsDownload() {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Every message microemu reports is collected, among them the platform request carrying
        // the download URL.
        Message.addListener((level, title, text, error) -> requests.add(String.valueOf(text)));
        logInNew();
        int xq = rowOf("XQ");
        // The fourth column of XQ's row holds the URL the download page opens.
        String url = hall.gameList[xq][3];
        for (int i = 0; i < xq; i++) {
            press(DOWN);
        }
        // The popup's first item opens the game under the cursor, the list's FIRE the same.
        press(LEFT_SOFT);
        waitScene(36);
        press(LEFT_SOFT);
        downloadFromThePage(url, requests);
        // Presses DOWN until the cursor is on XQ's row again, whatever row the return left it on.
        while (row() != xq) {
            press(DOWN);
        }
        press(FIRE);
        downloadFromThePage(url, requests);
    }

    /**
     * XQ's download page shows; its download key asks the phone to open the URL and goes back to
     * the list.
     */
    private void downloadFromThePage(String url, List<String> requests) {
        waitScene(98);
        assertEquals("象棋（此游戏不在本包内，请按下载）", shownText());
        press(RIGHT_SOFT);
        waitScene(35);
        waitFor("the platform request for " + url, 5000,
                () -> requests.stream().anyMatch(r -> r.endsWith(url)));
        // Clearing the list means the second check only passes on a new request.
        requests.clear();
    }

    @Test
    public void superHornReachesOtherPlayersAndTheOwnTicker() {
        // The listener logs in before the hall sends, so the NOTICE is queued for it.
        Bot listener = Bot.registered(server.port(), nick());
        String me = logInNew();
        press(LEFT_SOFT);
        waitScene(36);
        press(DOWN);
        // The popup's second item is the super horn; its text reaches the other player and the
        // hall's own ticker as "nickname:text".
        press(LEFT_SOFT);
        submit("大家好 hi");
        waitScene(35);
        assertEquals("NOTICE " + me + ":大家好 hi", listener.await("NOTICE"));
        waitFor("the notice on the ticker", 5000,
                () -> (me + ":大家好 hi").equals(get(TextRenderer.get(), "notice")));
    }

    @Test
    public void settingsToggleMusicAndEffectsSeparately() {
        logInNew();
        toHelpTab();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitScene(15);
        boolean music = ProfileStore.get().musicOn;
        boolean effects = ProfileStore.get().soundEnabled;
        // LEFT on the first row flips music alone; DOWN then RIGHT flips effects alone, each saved
        // to ProfileStore at once.
        press(LEFT);
        assertEquals(!music, ProfileStore.get().musicOn);
        assertEquals(effects, ProfileStore.get().soundEnabled);
        press(DOWN);
        press(RIGHT);
        assertEquals(!effects, ProfileStore.get().soundEnabled);
        assertEquals(!music, ProfileStore.get().musicOn);
        press(RIGHT_SOFT);
        waitScene(75);
        // Back on the help tab, the cursor is still on settings, row 2.
        assertEquals(2, row());
    }

    @Test
    public void helpPagesShowTheirTextScrollAndReturn() {
        logInNew();
        toHelpTab();
        press(FIRE);
        waitScene(80);
        assertTrue(shownText().startsWith("GAMEHALL游戏社区的游戏大厅"));
        press(RIGHT_SOFT);
        waitScene(75);
        press(DOWN);
        press(FIRE);
        waitScene(85);
        assertTrue(shownText().contains("超级喇叭"));
        // The scroll key is only pressed once the renderer has laid out its lines; one DOWN then
        // sets scroll to 1.
        waitFor("the text laid out", 5000, () -> get(TextRenderer.get(), "lines") != null);
        press(DOWN);
        assertEquals(1, get(TextRenderer.get(), "scroll"));
        press(RIGHT_SOFT);
        waitScene(75);
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitScene(95);
        assertTrue(shownText().contains("奖励活动"));
        press(RIGHT_SOFT);
        waitScene(75);
    }

    @Test
    public void rightSoftKeyOnATabLogsOutToTheHomeMenu() {
        Bot me = logInNewBot();
        press(RIGHT_SOFT);
        // Scene 8 is the home menu, and the account can be used again by another client.
        waitScene(8);
        assertLoggedOut(me);
    }

    @Test
    public void switchAccountLogsOutAndLogsInAnother() {
        Bot first = logInNewBot();
        Bot second = Bot.registered(server.port(), nick());
        // The second account is logged out so the hall's login is not refused as a duplicate.
        second.send("LOGOUT");
        toHelpTab();
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(FIRE);
        // The sixth help-tab item logs the first account out and opens the login form.
        waitScene(30);
        assertLoggedOut(first);
        submit(second.account, second.password);
        waitScene(35);
        assertEquals(second.account, hall.session.account);
    }

    @Test
    public void threeIdleMinutesLogOut() {
        Bot me = logInNewBot();
        // Moving the last input 181000 ms back, one second past three minutes, makes the hall log
        // out on its own.
        hall.lastInputTime = System.currentTimeMillis() - 181000L;
        waitScene(8);
        assertLoggedOut(me);
    }

    @Test
    public void loginRefusalsAreShownAndLeadBackToTheForm() throws Exception {
        Bot me = Bot.registered(server.port(), nick());
        toLoginForm();
        // Bot.registered left the account logged in, so the first attempt is refused as a
        // duplicate login.
        submit(me.account, me.password);
        waitScene(205);
        assertEquals("用户不能重复登陆!", get(hall, "errorMessage"));
        press(FIRE);
        waitScene(30);
        me.send("LOGOUT");
        submit(me.account, "wrong99");
        waitScene(205);
        assertEquals("用户名或密码错误，请检查用户名、密码是否正确。", get(hall, "errorMessage"));
        press(FIRE);
        waitScene(30);
        submit(me.account, me.password);
        // With the right password the hall reaches the game list; the right soft key then logs
        // out.
        waitScene(35);
        // Refused after a logout, a wrong password fills neither the form nor the next start's.
        press(RIGHT_SOFT);
        toLoginForm();
        submit(me.account, "wrong99");
        waitScene(205);
        press(FIRE);
        waitScene(30);
        // The refused wrong password left the form holding the last accepted account and password.
        assertLoginFormHolds(me);
        ProfileStore.flush();
        Field loaded = ProfileStore.class.getDeclaredField("profile");
        loaded.setAccessible(true);
        // Nulling the static profile makes ProfileStore load it again from what flush stored, as a
        // new start would.
        loaded.set(null, null);
        freshHall();
        toLoginForm();
        // The new hall's login form still shows the accepted credentials, not "wrong99".
        assertLoginFormHolds(me);
    }

    private void assertLoginFormHolds(Bot me) {
        waitFor("the login form", 10000, () -> current() == get(hall, "form"));
        // The first text field holds the account and the second the password.
        TextField[] fields = (TextField[]) get(hall, "textFields");
        assertEquals(me.account, fields[0].getString());
        assertEquals(me.password, fields[1].getString());
    }

    private static String nick() {
        // Pre-increments, so the first name is "tb1".
        return "tb" + (++users);
    }

    /**
     * Logs the hall in as a new player and returns the nickname.
     */
    private String logInNew() {
        logInNewBot();
        return hall.session.nickname;
    }

    private Bot logInNewBot() {
        // The bot's session is ended so that the hall can log in with the same account.
        Bot me = Bot.registered(server.port(), nick());
        me.send("LOGOUT");
        logIn(me.account, me.password);
        return me;
    }

    private void toHelpTab() {
        press(LEFT);
        waitScene(40);
        press(LEFT);
        // The help tab is two LEFT presses from the game list.
        waitScene(75);
    }

    private int rowOf(String code) {
        // Counts rows until the code matches; every code searched for is in the list.
        int row = 0;
        while (!hall.gameList[row][0].equals(code)) {
            row++;
        }
        return row;
    }

    private int row() {
        // The cursor row is read by reflection and taken as a Number.
        return ((Number) get(hall, "selectedRow")).intValue();
    }

    private static String shownText() {
        // The text the shared TextRenderer currently draws.
        return (String) get(TextRenderer.get(), "text");
    }

    /**
     * The server has ended the hall's session: another client may log in with the account.
     */
    private void assertLoggedOut(Bot me) {
        assertEquals("OK|", new Bot(server.port()).send("LOGIN", me.account, me.password));
    }

    /**
     * Display.setCurrent takes effect later, so this waits for the Form the hall built last.
     */
    private void submit(String... texts) {
        // Fills the hall's latest Form from its first field on.
        waitFor("the hall's Form on screen", 10000, () -> current() == get(hall, "form"));
        submitForm(0, texts);
    }
}
