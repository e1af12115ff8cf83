package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The win (state 3) and lose (state 4) banners, drawn each frame across the middle of the table.
 * The game counts the banner's frames.
 */
public final class ResultScreen
{

    private static final Font bannerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    private DiceGame game;
    private int frame;

    public ResultScreen(DiceGame dicegame)
    {
        game = dicegame;
        frame = 0;
    }

    /**
     * Orange banner; the text flashes yellow and white every 4 frames.
     */
    public final void drawWin(Graphics g)
    {
        frame++;
        drawBanner(g, "\u4f60\u8d62\u4e86\uff01", 0xeb6100, (frame >> 2) % 2 == 0 ? 0xffff00 : 0xffffff);
    }

    /**
     * Grey banner with white text.
     */
    public final void drawLose(Graphics g)
    {
        frame++;
        drawBanner(g, "\u4f60\u8f93\u4e86\uff01", 0x606060, 0xffffff);
    }

    private void drawBanner(Graphics g, String s, int fill, int text)
    {
        int h = bannerFont.getHeight() + 12;
        int y = 104 - (h >> 1);
        g.setColor(0);
        g.fillRoundRect(8, y, 160, h, 10, 10);
        g.setColor(fill);
        g.fillRoundRect(10, y + 2, 156, h - 4, 10, 10);
        g.setFont(bannerFont);
        game.drawOutlinedText(s, 88, y + 6, g, 17, 0, text);
        g.setFont(DiceGame.defaultFont);
    }
}
