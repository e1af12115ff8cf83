/*
 * Walks the personal tab (scene 40) with key presses and reads the hall's fields, some by
 * reflection, to check what reached the server. Bots register extra players, and their replies to
 * LOGIN and FINDPHONE confirm server-side changes. The helpers wait for the hall's own Form, since
 * setCurrent lands later, before filling it through submitForm. Every nickname comes from the
 * static counter users, so the names stay distinct within one run of the class.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The personal tab: personal info, search, SMS backup (also after registering), points exchange;
 * the refusals EXIST and NOT.
 */
public class HallProfileTest extends HallTestBase {

    /**
     * Shared by nick() and the name prefixes below; only nick() increments it.
     */
    private static int users;

    @Test
    public void personalInfoEditsAreSavedToTheServer() {
        logInNew();
        press(LEFT);
        waitScene(40);
        press(FIRE);
        waitScene(46);
        // The first press opens the nickname field, which is submitted with the current nickname
        // replaced by this one.
        String nickname = "新名" + users;
        press(LEFT_SOFT);
        submit(hall.userInfo.nickname, nickname);
        waitScene(46);
        press(DOWN);
        press(LEFT_SOFT);
        waitScene(42);
        press(RIGHT);
        press(RIGHT_SOFT);
        waitScene(46);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(LEFT_SOFT);
        // "1990" is too short for a birthday: an Alert replaces the Form and the hall stays in
        // scene 44.
        submit("", "1990");
        waitFor("a short birthday refused", 5000, () -> current() instanceof Alert);
        assertEquals(44, hall.screenState);
        // The Alert took the screen, so the hall's own Form is put back before the next submit.
        display.setCurrent((Form) get(hall, "form"));
        // Eight digits are accepted, and the stored birthday comes back as "1999-01-02".
        submit("", "19990102");
        waitScene(46);
        press(RIGHT_SOFT);
        waitScene(121);
        press(RIGHT_SOFT);
        waitScene(40);
        press(FIRE);
        waitScene(46);
        assertEquals(nickname, hall.userInfo.nickname);
        // The avatar id here is the one chosen by the RIGHT press in scene 42.
        assertEquals("3", hall.userInfo.avatarId);
        assertEquals("1999-01-02", hall.userInfo.birthday);
    }

    @Test
    public void aNewPasswordIsTheOneTheNextLoginNeeds() {
        Bot me = logInNew();
        press(LEFT);
        waitScene(40);
        press(FIRE);
        waitScene(46);
        press(UP);
        press(LEFT_SOFT);
        submit("changed9");
        waitScene(46);
        press(RIGHT_SOFT);
        waitScene(121);
        press(RIGHT_SOFT);
        waitScene(40);
        press(RIGHT_SOFT);
        waitScene(8);
        // A separate connection proves the server now refuses the old password and accepts
        // "changed9".
        Bot other = new Bot(server.port());
        assertEquals("FAIL|", other.send("LOGIN", me.account, me.password));
        assertEquals("OK|", other.send("LOGIN", me.account, "changed9"));
    }

    @Test
    public void searchByNicknamePagesOnAndByPhoneFindsTheBackedUpPlayer() throws Exception {
        // Six players prefixed with the current counter value all match one nickname search, so
        // the results span two pages: five on the first and one on the second.
        String prefix = "sr" + users;
        for (char c = 'a'; c <= 'f'; c++) {
            Bot.registered(server.port(), prefix + c);
        }
        String phonedNick = nick();
        Bot phoned = Bot.registered(server.port(), phonedNick);
        // The SMS ties 13911112222 to the phoned account; the search by phone below relies on it.
        smsFromPhone("13911112222", phoned.account);
        logInNew();
        press(LEFT);
        waitScene(40);
        press(DOWN);
        press(FIRE);
        search(1, prefix);
        waitScene(55);
        assertEquals(5, hall.searchResults.length);
        assertEquals(prefix + "a", hall.searchResults[0].nickname);
        for (int i = 0; i < 5; i++) {
            // Five RIGHT presses carry the view past the first page, and the wait below sees the
            // one-entry second page.
            press(RIGHT);
        }
        waitFor("the second page", 10000, () -> hall.screenState == 55 && hall.searchResults.length == 1);
        assertEquals(prefix + "f", hall.searchResults[0].nickname);
        // The same text searched again from the form starts at the first page.
        press(RIGHT_SOFT);
        waitScene(40);
        press(FIRE);
        search(1, prefix);
        waitFor("the first page again", 10000, () -> hall.screenState == 55 && hall.searchResults.length == 5);
        assertEquals(prefix + "a", hall.searchResults[0].nickname);
        press(RIGHT_SOFT);
        waitScene(40);
        press(FIRE);
        search(0, "13911112222");
        waitScene(55);
        assertEquals(1, hall.searchResults.length);
        assertEquals(phonedNick, hall.searchResults[0].nickname);
        // Bot.registered leaves the phoned player logged in, so it is reported online.
        assertTrue(hall.searchResults[0].online);
    }

    @Test
    public void aSearchWithoutHitsIsRefusedAndReturnsToTheForm() {
        logInNew();
        press(LEFT);
        waitScene(40);
        press(DOWN);
        press(FIRE);
        search(1, "nobody");
        // No hits sends the hall to scene 205 with this error text; FIRE leads back to the search
        // Form in scene 50.
        waitScene(205);
        assertEquals("查找不到该选项或无查询结果!", get(hall, "errorMessage"));
        press(FIRE);
        waitScene(50);
        assertTrue(current() instanceof Form);
    }

    @Test
    public void registeringWithATakenNicknameIsRefusedAndReopensTheForm() {
        Bot.registered(server.port(), "taken");
        toHomeMenu();
        press(DOWN);
        press(FIRE);
        // The nickname "taken" was registered above, so the hall shows the error scene and FIRE
        // reopens the registration Form.
        submit("taken", "secret1");
        waitScene(205);
        assertEquals("注册名已存在，请重试!", get(hall, "errorMessage"));
        press(FIRE);
        waitScene(10);
        assertTrue(current() instanceof Form);
    }

    @Test
    public void backupSmsAfterRegisteringRecordsThePhone() {
        // sms.from sets the sender number of the backup SMS; a different number per test keeps
        // each FINDPHONE lookup tied to one test.
        System.setProperty("sms.from", "13700000001");
        toHomeMenu();
        press(DOWN);
        press(FIRE);
        String me = "reg" + users;
        submit(me, "secret1");
        waitScene(220);
        press(LEFT_SOFT);
        waitScene(35);
        Bot finder = Bot.registered(server.port(), nick());
        // FINDPHONE is sent again on each poll until the reply names this player, because the
        // phone is recorded after the hall has moved on.
        waitFor("the phone recorded", 10000,
                () -> finder.send("FINDPHONE", "13700000001").startsWith("OK|U " + me + " "));
    }

    @Test
    public void backupSmsFromThePersonalTabRecordsThePhone() {
        System.setProperty("sms.from", "13700000002");
        logInNew();
        String me = hall.session.nickname;
        press(LEFT);
        waitScene(40);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitScene(220);
        // The backup page's text carries the account that the SMS sends.
        assertTrue(((String) get(TextRenderer.get(), "text")).contains(hall.session.account));
        press(LEFT_SOFT);
        waitScene(35);
        Bot finder = Bot.registered(server.port(), nick());
        waitFor("the phone recorded", 10000,
                () -> finder.send("FINDPHONE", "13700000002").startsWith("OK|U " + me + " "));
    }

    @Test
    public void pointsExchangeBothWays() {
        logInNew();
        press(LEFT);
        waitScene(40);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        // The exchange scene can show before the rates arrive, so the wait needs both scene 118
        // and ratioInfo.
        waitFor("the exchange rate", 10000, () -> hall.screenState == 118 && hall.ratioInfo != null);
        assertArrayEquals(new String[]{"10000", "10000", "5000", "5000"}, hall.scoreTable);
        assertEquals("2", hall.ratioInfo[1]);
        assertEquals("5", hall.ratioInfo[2]);
        press(FIRE);
        waitScene(119);
        // Entering 1 moves SM points into the total: the third entry drops from 5000 to 4000 and
        // the first rises from 10000 to 10475.
        press('1');
        press(LEFT_SOFT);
        waitFor("SM points to the total", 10000, () -> hall.screenState == 118 && "4000".equals(hall.scoreTable[2]));
        assertEquals("10475", hall.scoreTable[0]);
        press(RIGHT);
        waitFor("the CN rate", 10000, () -> hall.screenState == 118 && "CN".equals(hall.ratioInfo[0]));
        press(DOWN);
        press(FIRE);
        waitScene(130);
        // Entering 3 on the CN side moves total points across: the fourth entry goes from 5000 to
        // 10700 and the total from 10475 to 7475, while the third stays 4000.
        press('3');
        press(LEFT_SOFT);
        waitFor("total points to CN", 10000, () -> hall.screenState == 118 && "10700".equals(hall.scoreTable[3]));
        assertEquals("7475", hall.scoreTable[0]);
        assertEquals("4000", hall.scoreTable[2]);
    }

    /**
     * Pre-increments, so the first name is "tp1" and no name repeats within the run.
     */
    private static String nick() {
        return "tp" + (++users);
    }

    private Bot logInNew() {
        Bot me = Bot.registered(server.port(), nick());
        // Bot.registered leaves the account logged in; without the LOGOUT the hall's login would
        // be refused as a duplicate.
        me.send("LOGOUT");
        logIn(me.account, me.password);
        return me;
    }

    private void toHomeMenu() {
        waitScene(8);
        // The home menu is only used once animCounter has counted down to zero.
        waitFor("the home intro", 5000, () -> ((Integer) get(hall, "animCounter")) <= 0);
    }

    /**
     * In the search Form: the type (0 phone, 1 nickname) and the text, then search.
     */
    private void search(int type, String text) {
        // The Form is compared by identity with the hall's form field, so an older Form still on
        // screen does not count.
        waitFor("the search Form", 10000, () -> current() == get(hall, "form"));
        ((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(type, true);
        submit(text);
    }

    /**
     * A phone sends its backup SMS (the account) to the hall's SMS number.
     */
    private void smsFromPhone(String phone, String account) throws Exception {
        // The request goes to the test server's /hall/sms endpoint, with hall.smsTarget as the
        // receiving number and the account as the message text.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/hall/sms?from=" + phone + "&to="
                + hall.smsTarget + "&text=" + account);
        try (InputStream in = url.openStream()) {
            // Reading the whole reply lets the server finish handling the SMS before the test goes
            // on.
            in.readAllBytes();
        }
    }

    /**
     * Display.setCurrent takes effect later, so this waits for the Form the hall built last.
     */
    private void submit(String... texts) {
        waitFor("the hall's Form on screen", 10000, () -> current() == get(hall, "form"));
        submitForm(0, texts);
    }
}
