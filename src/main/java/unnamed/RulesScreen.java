package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * State 6, waiting for the round: the empty table with a waiting title and the first lines of the
 * rules in the panel. It paints the whole screen; the game adds the soft keys and the ticker.
 */
public final class RulesScreen
{

    private DiceGame game;
    private Vector lines;
    private int frame;

    public RulesScreen(DiceGame dicegame)
    {
        game = dicegame;
        // Wrapped once here: a new RulesScreen is made on every entry to state 6.
        lines = game.wrapText(DiceGame.helpText, 104);
        frame = 0;
    }

    public final void draw(Graphics g)
    {
        game.paintGame(g);
        int top = DiceGame.boardHeight + 4;
        int bottom = 183 - DiceGame.boardHeight - 2;
        // Up to three dots, one more every 5 frames.
        StringBuffer stringbuffer = new StringBuffer("\u7b49\u5f85\u6e38\u620f\u5f00\u59cb");
        for(int i = 0; i < (frame / 5) % 4; i++)
            stringbuffer.append('.');

        frame++;
        game.drawOutlinedText(stringbuffer.toString(), 88, top, g, 17, 0, 0xffff00);
        int y = top + DiceGame.lineHeight + 2;
        g.setClip(34, y, 108, bottom - y);
        for(int j = 0; j < lines.size() && y + DiceGame.lineHeight <= bottom; j++)
        {
            game.drawOutlinedText((String)lines.elementAt(j), 36, y, g, 20, 0, 0xffffff);
            y += DiceGame.lineHeight;
        }

        g.setClip(0, 0, 176, 208);
    }
}
