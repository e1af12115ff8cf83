package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The claims as count × face in the table panel: the standing claim (states 1 and 2) and the bid
 * being edited (state 1). Face 7 is drawn as the blank die.
 */
public final class DiceBoard
{

    public DiceBoard(DiceGame dicegame)
    {
    }

    /**
     * The row ends 10 px above y, leaving room for the game's "total at maximum" line (baseline y+3)
     * under it. A count below 2 is no claim (standingClaim is [1,1] before the opening bid) and draws
     * nothing.
     */
    public final void drawPreviousBid(Graphics g, int y, int count, int face)
    {
        if(count < 2)
            return;
        int h = DiceGame.lineHeight + 2;
        drawClaim(g, (new StringBuffer("\u4e0a\u5bb6\uff1a")).append(count).append("\u4e2a").toString(), face, y - 10 - h, h);
    }

    /**
     * A row with the bid, then the six faces with a frame on the face cursor selectedIndex (0 to
     * 5). The frame shows once a face is chosen (face 1 to 6).
     */
    public final void drawOwnBid(Graphics g, int selectedIndex, int count, int face)
    {
        int h = DiceGame.lineHeight + 2;
        int y = 62;
        drawClaim(g, (new StringBuffer("\u53eb\uff1a")).append(count).append("\u4e2a").toString(), face, y, h);
        // Faces 1 to 6, 14 px apart, centred.
        int x0 = 88 - 40;
        int y0 = y + h + 4;
        for(int i = 0; i < 6; i++)
            drawDie(g, x0 + i * 14, y0, i + 1);

        if(face >= 1 && face <= 6)
        {
            g.setColor(0xffff00);
            g.drawRect(x0 + selectedIndex * 14 - 2, y0 - 2, 13, 13);
            g.drawRect(x0 + selectedIndex * 14 - 1, y0 - 1, 11, 11);
        }
    }

    /**
     * Draws the text and the die of face in a box centred on x 88 with its top at y.
     */
    private static void drawClaim(Graphics g, String s, int face, int y, int h)
    {
        Font font = DiceGame.defaultFont;
        int w = font.stringWidth(s) + 4 + 10;
        int x = 88 - (w >> 1);
        g.setColor(255, 239, 250);
        g.fillRoundRect(x - 6, y, w + 12, h, 8, 8);
        g.setColor(255, 160, 160);
        g.drawRoundRect(x - 6, y, w + 12, h, 8, 8);
        g.setColor(125, 0, 0);
        g.drawString(s, x, y + 1, 20);
        drawDie(g, x + w - 10, y + (h - 10 >> 1), face);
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
