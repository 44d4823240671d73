/*
 * Parses a little-endian pack entry into module sizes, per-palette colours, frames and animations,
 * then draws frames as flat outlined rectangles or draws text when the entry is a font. load must
 * run before anything else. buildImages can then cache one image per module and palette, and
 * drawModule falls back to filling rectangles from colors while colors is still set. Frames can
 * borrow modules from the static frameSets, tileSets and specialSets arrays. Those arrays,
 * lineHeight, the drawString range and the box buffer are shared by every instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites and the font, read from a pack entry (numbers LE):
 * u8 type (0 sprite, 1 font); u8 modules, each u16 w, u16 h;
 * u8 palettes, each one u8 r, g, b per module (a module is a flat rectangle of that colour, outlined darker);
 * u16 frames, stored as runs: u8 copies, u8 parts, parts of u8 module, u8 set, s16 dx, s16 dy,
 * then rect 0 (body) and rect 1 (attack/hold) as s16 x1, y1, x2, y2.
 * Set 0 is this sprite, 1-10 frameSets, 11-19 tileSets, 20-22 specialSets: a module of that set, drawn once it is loaded;
 * u16 anims, stored as runs: u8 copies, u8 frames, each u16 frame, u8 ticks (0 = hold).
 * A font has module 0 only: w = wrap width, h = line height; its colour per palette is the text colour.
 */
public class Sprite {
    /**
     * Indexed by set id minus 1, 11 or 20 (see set); paintFrame skips any part whose slot is null.
     */
    static Sprite[] frameSets = new Sprite[10];
    static Sprite[] tileSets = new Sprite[9];
    static Sprite[] specialSets = new Sprite[3];
    /**
     * Shared by all instances, so the last font loaded sets the line height for every text call.
     */
    static int lineHeight;
    /**
     * A negative rangeStart makes drawString draw the whole string.
     */
    static int rangeStart = -1;
    static int rangeEnd = -1;
    private static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Scratch rectangle for getAnimRect, shared by all instances.
     */
    private static int[] box = new int[4];

    Image[][] images;
    int palette;
    private int[] moduleW;
    private int[] moduleH;
    private int[][] colors;
    /**
     * Per frame, four ints per part: module, set, dx, dy; every frame of one stored run shares the
     * same array.
     */
    private int[][] parts;
    /**
     * Per frame, eight ints: rect 0 as x1, y1, x2, y2, then rect 1.
     */
    private int[][] rects;
    /**
     * Per animation, pairs of frame index and ticks; animations of one run share one array.
     */
    private int[][] anims;
    private byte[] data;
    private int pos;

    private int u8() {
        return data[pos++] & 0xff;
    }

    private int s16() {
        // The high byte keeps its sign, so bytes 0x34 0x12 give 0x1234 and bytes 0xFF 0xFF give
        // -1.
        return (data[pos++] & 0xff) | data[pos++] << 8;
    }

    final void load(byte[] bytes, int offset, int resIndex) {
        data = bytes;
        pos = offset;
        // Any type byte other than 1 is loaded as a sprite.
        boolean font = u8() == 1;
        int n = u8();
        moduleW = new int[n];
        moduleH = new int[n];
        for (int m = 0; m < n; m++) {
            moduleW[m] = s16();
            moduleH[m] = s16();
        }
        colors = new int[u8()][n];
        for (int p = 0; p < colors.length; p++) {
            for (int m = 0; m < n; m++) {
                // Packs r, g, b into 0xRRGGBB, the form Graphics.setColor expects.
                colors[p][m] = u8() << 16 | u8() << 8 | u8();
            }
        }
        // Each palette's row stays null until buildImages fills it.
        images = new Image[colors.length][];
        n = s16();
        parts = new int[n][];
        rects = new int[n][];
        // f only advances inside the copies loop, so a run with copies 3 fills frames f, f+1 and
        // f+2 with the same parts and rects.
        for (int f = 0; f < n;) {
            int copies = u8();
            int[] p = new int[u8() * 4];
            for (int i = 0; i < p.length; i++) {
                // The first two ints of each part (module, set) are bytes; dx and dy are signed
                // 16-bit.
                p[i] = (i & 3) < 2 ? u8() : s16();
            }
            int[] r = new int[8];
            for (int i = 0; i < 8; i++) {
                r[i] = s16();
            }
            while (copies-- > 0) {
                parts[f] = p;
                rects[f++] = r;
            }
        }
        n = s16();
        anims = new int[n][];
        for (int a = 0; a < n;) {
            int copies = u8();
            int[] q = new int[u8() * 2];
            for (int i = 0; i < q.length; i += 2) {
                q[i] = s16();
                q[i + 1] = u8();
            }
            while (copies-- > 0) {
                anims[a++] = q;
            }
        }
        if (font) {
            lineHeight = moduleH[0];
        }
        // Drops the reference so the pack buffer is not kept alive by this sprite.
        data = null;
    }

    // x is unused
    final void buildImages(int p, int first, int last, int x) {
        // Once freeRawData has run there are no colours left to build from.
        if (colors == null) {
            return;
        }
        if (images[p] == null) {
            images[p] = new Image[moduleW.length];
        }
        // A negative last means through the final module; the range first..last is inclusive.
        if (last < 0) {
            last = moduleW.length - 1;
        }
        for (int m = first; m <= last; m++) {
            Image img = Image.createImage(moduleW[m], moduleH[m]);
            fill(img.getGraphics(), colors[p][m], 0, 0, moduleW[m], moduleH[m]);
            images[p][m] = img;
        }
    }

    final void freeRawData() {
        colors = null;
    }

    private static void fill(Graphics g, int c, int x, int y, int w, int h) {
        g.setColor(c);
        g.fillRect(x, y, w, h);
        // Halving each channel darkens the outline; the mask clears bits shifted in from the next
        // channel, so 0xFF8040 becomes 0x7F4020.
        g.setColor(c >> 1 & 0x7f7f7f);
        g.drawRect(x, y, w - 1, h - 1);
    }

    private static Sprite set(int s) {
        // Set 12 maps to tileSets[1], and set 20 maps to specialSets[0].
        return s <= 10 ? frameSets[s - 1] : s <= 19 ? tileSets[s - 11] : specialSets[s - 20];
    }

    // modules are flat, so mirroring one in place changes nothing
    final void drawModule(Graphics g, int m, int x, int y, int flags) {
        // A palette with no colour row draws nothing.
        if (m < 0 || m >= moduleW.length || palette >= images.length) {
            return;
        }
        // A cached image is preferred; otherwise the rectangle is filled directly and the caller's
        // colour is restored.
        if (images[palette] != null && images[palette][m] != null) {
            g.drawImage(images[palette][m], x, y, Graphics.TOP | Graphics.LEFT);
        } else if (colors != null) {
            int c = g.getColor();
            fill(g, colors[palette][m], x, y, moduleW[m], moduleH[m]);
            g.setColor(c);
        }
    }

    final void paintFrame(Graphics g, int frame, int x, int y, int flags, int offX, int offY) {
        if (frame < 0 || frame >= parts.length) {
            return;
        }
        int[] p = parts[frame];
        for (int i = 0; i < p.length; i += 4) {
            // Set 0 means a module of this sprite itself.
            Sprite s = p[i + 1] == 0 ? this : set(p[i + 1]);
            if (s == null) {
                continue;
            }
            int m = p[i];
            int dx = p[i + 2];
            int dy = p[i + 3];
            if ((flags & 1) != 0) {
                // Mirroring keeps the module on the opposite side of the origin: dx 5 with width
                // 10 becomes -15, covering -15 to -5.
                dx = -dx - s.moduleW[m];
            }
            if ((flags & 2) != 0) {
                dy = -dy - s.moduleH[m];
            }
            // offX and offY shift the anchor before each part's offset is applied.
            s.drawModule(g, m, x - offX + dx, y - offY + dy, 0);
        }
    }

    private int frameOf(int anim, int frame) {
        // A result of -1 makes paintFrame and getFrameRect treat the frame as absent.
        if (anim < 0 || anim >= anims.length || frame < 0 || frame * 2 >= anims[anim].length) {
            return -1;
        }
        return anims[anim][frame * 2];
    }

    final void paintAnimation(Graphics g, int anim, int frame, int x, int y, int flags, int offX, int offY) {
        paintFrame(g, frameOf(anim, frame), x, y, flags, offX, offY);
    }

    final void drawAnim(Graphics g, int anim, int x, int y, int flags) {
        paintFrame(g, frameOf(anim, 0), x, y, flags, 0, 0);
    }

    final int getFrameCount(int anim) {
        // An unknown animation reports one frame, so callers looping over frames still run once.
        return anim < 0 || anim >= anims.length ? 1 : anims[anim].length / 2;
    }

    final int getFrameDuration(int anim, int frame) {
        // An invalid frame reports 0, the same value as a held frame.
        return frameOf(anim, frame) < 0 ? 0 : anims[anim][frame * 2 + 1];
    }

    final void getFrameRect(int[] r, int frame, int rectIdx, int flags, int offX, int offY) {
        // Cleared first, so invalid input yields an all-zero rect.
        r[0] = r[1] = r[2] = r[3] = 0;
        if (frame < 0 || frame >= rects.length || rectIdx < 0 || rectIdx > 1) {
            return;
        }
        int[] q = rects[frame];
        int i = rectIdx * 4;
        // Mirroring swaps and negates the edges so x1 stays at most x2: x1 -3 and x2 7 become -7
        // and 3.
        r[0] = ((flags & 1) != 0 ? -q[i + 2] : q[i]) - offX;
        r[2] = ((flags & 1) != 0 ? -q[i] : q[i + 2]) - offX;
        r[1] = ((flags & 2) != 0 ? -q[i + 3] : q[i + 1]) - offY;
        r[3] = ((flags & 2) != 0 ? -q[i + 1] : q[i + 3]) - offY;
    }

    final void getAnimFrameRect(int[] r, int anim, int frame, int rectIdx, int flags, int offX, int offY) {
        getFrameRect(r, frameOf(anim, frame), rectIdx, flags, offX, offY);
    }

    // body box of a whole animation: the union of its frames' rect 0
    final void getAnimRect(int[] r, int anim, int flags) {
        getFrameRect(r, frameOf(anim, 0), 0, flags, 0, 0);
        // Frames that frameOf rejects add an all-zero rect to the union.
        for (int f = 1; f < getFrameCount(anim); f++) {
            getFrameRect(box, frameOf(anim, f), 0, flags, 0, 0);
            r[0] = Math.min(r[0], box[0]);
            r[1] = Math.min(r[1], box[1]);
            r[2] = Math.max(r[2], box[2]);
            r[3] = Math.max(r[3], box[3]);
        }
    }

    static final void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    final void drawString(Graphics g, String s, int x, int y, int anchor) {
        // The range stays in effect until setRange is called with a negative start; drawWrapped
        // ignores it.
        if (rangeStart >= 0) {
            // With range 2..10, "hello" draws as "llo"; an empty slice draws nothing.
            int end = Math.min(rangeEnd, s.length());
            if (rangeStart >= end) {
                return;
            }
            s = s.substring(rangeStart, end);
        }
        Vector lines = new Vector();
        lines.addElement(s);
        drawLines(g, lines, x, y, anchor);
    }

    final void drawWrapped(Graphics g, String s, int x, int y, int anchor) {
        drawLines(g, split(s), x, y, anchor);
    }

    final int getTextHeight(String s) {
        return split(s).size() * lineHeight;
    }

    // lines broken at '^' and wrapped at spaces to the width of module 0
    private Vector split(String s) {
        Vector lines = new Vector();
        int a = 0;
        while (true) {
            int b = s.indexOf('^', a);
            String par = s.substring(a, b < 0 ? s.length() : b);
            int start = 0;
            int space = -1;
            // Running to par.length() lets the end of the paragraph act as a final space.
            for (int i = 0; i <= par.length(); i++) {
                if (i == par.length() || par.charAt(i) == ' ') {
                    // When the text up to this space is too wide, the line ends at the previous
                    // space; a single word wider than the limit stays whole on its own line.
                    if (space > start && textFont.substringWidth(par, start, i - start) > moduleW[0]) {
                        lines.addElement(par.substring(start, space));
                        start = space + 1;
                    }
                    space = i;
                }
            }
            // The remainder is always added, so "" gives one line and "a^" gives two.
            lines.addElement(par.substring(start));
            if (b < 0) {
                return lines;
            }
            a = b + 1;
        }
    }

    private void drawLines(Graphics g, Vector lines, int x, int y, int anchor) {
        int n = lines.size();
        // The vertical anchor moves the whole block, for example 3 lines of height 12 shift up 36
        // for BOTTOM or 18 for VCENTER.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= n * lineHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= n * lineHeight / 2;
        }
        // Only the horizontal anchor is passed on, and LEFT is used when none is given; each line
        // is drawn from TOP.
        int h = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int c = g.getColor();
        Font f = g.getFont();
        g.setColor(colors[palette][0]);
        g.setFont(textFont);
        // Centres the system font's glyph height within each line slot.
        y += (lineHeight - textFont.getHeight()) / 2;
        for (int i = 0; i < n; i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * lineHeight, Graphics.TOP | (h == 0 ? Graphics.LEFT : h));
        }
        g.setColor(c);
        g.setFont(f);
    }
}
