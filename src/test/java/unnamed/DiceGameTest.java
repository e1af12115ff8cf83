package unnamed;

import org.junit.Test;

/**
 * CN from the hall's table, with the second seat played through the protocol.
 */
public class DiceGameTest extends GameTestBase {

    @Test
    public void roundStartsWithRulesScreenThenRoll() {
        quickSeat("CN");
        waitScene(109);
        botJoins("CN", "dicebot");
        waitFor("the start button", 10000, () -> (Boolean) get(hall, "hasNextPage"));
        press(FIRE);
        waitFor("the dice canvas", 15000, () -> current() instanceof DiceGame);
        waitFor("the roll", 15000, () -> (Byte) get(current(), "screenState") == 0);
        bot.await("GAME CN-BEGIN");
        waitFor("the bid or wait state", 15000, () -> {
            byte s = (Byte) get(current(), "screenState");
            return s == 1 || s == 2;
        });
    }
}
