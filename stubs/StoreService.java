import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Stand-in for the maker's in-game "more games" promotion service: it offers
// no games, has no network or links, and shows a plain page until back/select.
final class StoreService {
    private static int width;
    private static int height;

    static void init(MIDlet midlet, Canvas canvas, int w, int h) {
        width = w;
        height = h;
    }

    static boolean isAvailable() {
        return true;
    }

    static int getVariant() {
        return 0;
    }

    // nothing to load: the page is shown at once
    static void enter(String text, int language) {
    }

    static void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        int x = width / 2;
        int y = height / 2;
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("No games are offered here.", x, y, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("Soft key, 5 or fire: back to the menu", x, y + font.getHeight(),
                Graphics.HCENTER | Graphics.BASELINE);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("More games", x, y - 2 * font.getHeight(), Graphics.HCENTER | Graphics.BASELINE);
    }

    static boolean update(int action) {
        return action == 25 || action == 26;
    }
}
