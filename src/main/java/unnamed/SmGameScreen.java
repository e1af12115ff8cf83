package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SM game, whose client is not part of this package. It only shows a notice, and
 * either soft key hands the screen back to the hall.
 */
public final class SmGameScreen extends Canvas implements GameHost {

	private static final String LINE1 = "此游戏的客户端";
	private static final String LINE2 = "不在本安装包中";

	private final HallHost hall;
	private final Display display;

	public SmGameScreen(HallHost hall, Display display) {
		this.hall = hall;
		this.display = display;
		setFullScreenMode(true);
	}

	public final String getGameCode() {
		return "SM";
	}

	public final String getHelpText() {
		return LINE1 + LINE2;
	}

	/**
	 * There is no game here, so push frames are dropped.
	 */
	public final void queueMessage(String frame) {
	}

	public final void startGame() {
		display.setCurrent(this);
	}

	/**
	 * No frame thread runs, and nothing repaints on its own.
	 */
	public final void stopLoop() {
	}

	public final void enableRepaint() {
		repaint();
	}

	public final void disableRepaint() {
	}

	/**
	 * The stand-in has no chat screen, so nothing calls this.
	 */
	public final void sendChatText(String text) {
	}

	public final void returnToGame() {
		display.setCurrent(this);
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			hall.returnFromGame((byte) 0);
		}
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		int lineHeight = g.getFont().getHeight();
		g.setColor(255, 239, 250);
		g.fillRect(0, 0, w, h);
		g.setColor(125, 0, 0);
		g.drawString(LINE1, w / 2, h / 2 - lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.drawString(LINE2, w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("返回", w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
