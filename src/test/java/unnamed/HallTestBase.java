package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import hall2.YellzoneGame;
import server.HallServer;

/**
 * Starts the stand-in server on a free loopback port and the MIDlet inside MicroEmulator's headless
 * device, then gives each test a hall of its own that is driven by its keys and Form commands.
 */
public abstract class HallTestBase {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static HallServer server;
    static YellzoneGame midlet;
    static Display display;
    private static boolean firstHall = true;
    private static GameHallScreen lastHall;
    GameHallScreen hall;

    @BeforeClass
    public static void startDevice() throws Exception {
        server = HallServer.start(0, System.getProperty("test.cq.version", "11071"));
        System.setProperty("hall.server", "http://127.0.0.1:" + server.port() + "/hall");
        System.setProperty("java.awt.headless", "true");
        firstHall = true;
        Thread device = new Thread(() -> Headless.main(new String[]{"--appclassloader", "system",
                "hall2.YellzoneGame"}));
        device.setDaemon(true);
        device.start();
        // The hall's own Display: one asked for from this thread before the MIDlet is registered
        // would be another.
        waitFor("the MIDlet starts the hall", 60000, () -> MIDletBridge.getCurrentMIDlet() instanceof YellzoneGame
                && get(MIDletBridge.getCurrentMIDlet(), "hall") != null);
        midlet = (YellzoneGame) MIDletBridge.getCurrentMIDlet();
        lastHall = (GameHallScreen) get(midlet, "hall");
        display = (Display) get(lastHall, "display");
        waitFor("the hall on screen", 10000, () -> display.getCurrent() == lastHall);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The first test takes the hall the MIDlet started; each later one gets a new hall, with the
     * previous one's worker stopped, its session dropped and its game stopped. A test may call it
     * again for a hall that starts over.
     */
    @Before
    public void freshHall() throws Exception {
        if (firstHall) {
            firstHall = false;
            hall = lastHall;
            return;
        }
        set(lastHall, "running", false);
        ServerLink.stop();
        ServerLink.setGame(null);
        Profile.loggedIn = false;
        Thread.sleep(300);
        NetworkClient client = NetworkClient.get();
        while (client.takeFinished() != null) {
            // drop replies meant for the previous hall
        }
        client.takeRefusal();
        while (client.takeMessage() != null || client.takeNotice() != null) {
            // and its pushes
        }
        hall = lastHall = new GameHallScreen(midlet, display);
        set(midlet, "hall", hall);
        display.setCurrent(hall);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitScene(int scene) {
        waitFor("scene " + scene, 15000, () -> hall.screenState == scene);
    }

    /**
     * Presses and releases a key on a canvas, as the phone's event thread would.
     */
    static void press(Canvas canvas, int key) {
        pressFor(canvas, key, 0);
    }

    /**
     * Holds the key long enough for a game's frame tick to see it.
     */
    static void pressFor(Canvas canvas, int key, long millis) {
        try {
            java.lang.reflect.Method down = Canvas.class.getDeclaredMethod("keyPressed", int.class);
            java.lang.reflect.Method up = Canvas.class.getDeclaredMethod("keyReleased", int.class);
            down.setAccessible(true);
            up.setAccessible(true);
            down.invoke(canvas, key);
            if (millis > 0) {
                Thread.sleep(millis);
            }
            up.invoke(canvas, key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void press(int key) {
        press(hall, key);
    }

    /**
     * Fills the text fields of the Form on screen, in order, and runs its command number index.
     */
    void submitForm(int commandIndex, String... texts) {
        waitFor("the hall's Form on screen", 10000, () -> display.getCurrent() == get(hall, "form"));
        Form form = (Form) display.getCurrent();
        int next = 0;
        for (int i = 0; i < form.size() && next < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[next++]);
            }
        }
        Command[] commands = (Command[]) get(hall, "commands");
        hall.commandAction(commands[commandIndex], form);
    }

    /**
     * From the splash to the home menu, then through the login form into the game list.
     */
    void logIn(String account, String password) {
        toLoginForm();
        submitForm(0, account, password);
        waitScene(35);
    }

    /**
     * From the home menu, once its intro has run, into the login form.
     */
    void toLoginForm() {
        waitScene(8);
        waitFor("the home intro", 5000, () -> ((Integer) get(hall, "animCounter")) <= 0);
        press(FIRE);
        waitScene(30);
    }

    static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Displayable current() {
        return display.getCurrent();
    }

    static void check(String what, boolean condition) {
        assertTrue(what, condition);
    }
}
