package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * State 0, the roll of this player's dice: FRAMES calls of draw, one per frame. The dice tumble,
 * settle left to right, and the last call returns true. At about 90 ms a frame this is 1.8 s, long
 * enough for the round's first CN-TURN to be handled before the roll ends.
 */
public final class DiceRoller
{

    private static final int FRAMES = 20;
    /**
     * Frames in which all five dice tumble. Die i then settles on frame TUMBLE+1+i.
     */
    private static final int TUMBLE = 12;

    private int frame;
    private Random random;

    public DiceRoller(DiceGame dicegame)
    {
        frame = 0;
        random = new Random();
    }

    /**
     * dice holds the sorted own dice, 1 to 6. Returns true on the frame the roll ends.
     */
    public final boolean draw(Graphics g, byte dice[])
    {
        frame++;
        // Five dice 18 px apart, centred on the panel.
        int x0 = 88 - 46;
        int y0 = 87;
        g.setColor(255, 239, 250);
        g.fillRoundRect(x0 - 6, y0 - 14, 104, 34, 10, 10);
        g.setColor(255, 160, 160);
        g.drawRoundRect(x0 - 6, y0 - 14, 104, 34, 10, 10);
        for(int i = 0; i < 5; i++)
        {
            int x = x0 + i * 18 + 4;
            if(frame > TUMBLE + i)
            {
                drawDie(g, x, y0, dice[i]);
            } else
            {
                // A hop of up to 9 px and a random face each frame.
                int hop = (frame + i * 3) % 6;
                if(hop > 3)
                    hop = 6 - hop;
                drawDie(g, x + random.nextInt(3) - 1, y0 - hop * 3, random.nextInt(6) + 1);
            }
        }

        return frame >= FRAMES;
    }

    /**
     * Face k is the 10 px cell at (k-1)*10 of diceImage; anything else uses the blank cell at 60.
     */
    private static void drawDie(Graphics g, int x, int y, int k)
    {
        int offset = k >= 1 && k <= 6 ? (k - 1) * 10 : 60;
        g.setClip(x, y, 10, 10);
        g.drawImage(DiceGame.diceImage, x - offset, y, 20);
        g.setClip(0, 0, 176, 208);
    }
}
