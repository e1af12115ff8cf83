package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * State 2: answer another player's claim, believe (choice 1) or don't believe (choice 2). Choice 0
 * means nothing to answer, and the game shows its waiting hint instead.
 */
public final class BidScreen
{

    /**
     * 0 waiting, 1 believe, 2 don't believe. The game sets it on CN-HIM and clears it on FIRE.
     */
    public int choice;
    private DiceGame game;

    public BidScreen(DiceGame dicegame)
    {
        game = dicegame;
        choice = 0;
    }

    /**
     * LEFT: believe, the left button.
     */
    public final void selectBelieve()
    {
        choice = 1;
    }

    /**
     * RIGHT: don't believe, the right button.
     */
    public final void selectDisbelieve()
    {
        choice = 2;
    }

    public final void draw(Graphics g)
    {
        // Nothing to answer: the game's waiting hint shows instead.
        if(choice <= 0)
            return;
        drawButton(g, "\u76f8\u4fe1", 58, 82, choice == 1);
        drawButton(g, "\u4e0d\u76f8\u4fe1", 112, 82, choice == 2);
    }

    /**
     * A button centred on x with its top at y, orange when selected.
     */
    private void drawButton(Graphics g, String s, int x, int y, boolean selected)
    {
        Font font = DiceGame.defaultFont;
        int w = font.stringWidth(s) + 12;
        int h = DiceGame.lineHeight + 4;
        int left = x - (w >> 1);
        if(selected)
        {
            g.setColor(235, 97, 0);
            g.fillRoundRect(left, y, w, h, 8, 8);
            g.setColor(0xffff00);
            g.drawRoundRect(left, y, w, h, 8, 8);
            game.drawOutlinedText(s, x, y + 2, g, 17, 0, 0xffffff);
        } else
        {
            g.setColor(255, 239, 250);
            g.fillRoundRect(left, y, w, h, 8, 8);
            g.setColor(255, 160, 160);
            g.drawRoundRect(left, y, w, h, 8, 8);
            g.setColor(125, 0, 0);
            g.drawString(s, x, y + 2, 17);
        }
    }
}
