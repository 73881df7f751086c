// Writes every data file the game reads into src/main/resources/ (blank placeholder art, English
// texts, minimal levels). Run from the repository root:  java tools/DataWriter.java
// Formats are those read by Resources (sprite.bin, texts, images), GameScreen (game.bin) and
// GameController (maps0.bin, object.bin, event.bin). All numbers are big-endian except inside
// the font blobs, which are little-endian.

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class DataWriter {
    static final String OUT = "src/main/resources/";
    static final String[] LANGS = {"en", "fr", "de", "it", "es"};
    static final int UNIT = 16;          // game.bin unit scale: map and event units -> pixels
    static final int LEVELS = 24;        // 8 planes x 3 levels, all maps in maps0.bin

    // ---------------------------------------------------------------- images and sprites

    // One flat colour per image (images 0..3 are the font sheets, drawn from DejaVu).
    // Groups: 0 = 0..4 (always loaded), 1 = 5..9 (front end), 2 = 10..20 (intro/ending
    // scripts), 3 = 21..23 (flight). Images 8 and 20 are localized (/8_xx.png, /20_xx.png).
    static final int[] COLOR = {
        0, 0, 0, 0, 0x303860,                                  // 0-3 fonts, 4 interface
        0xC04040, 0x8040A0, 0x2080A0, 0xE0A020, 0x40A060,      // 5 splash, 6 title, 7 plane select, 8 logo, 9 comics
        0x905030, 0x3090C0, 0x60A030, 0xA03060, 0x30A090,      // 10-19 script pictures
        0x7050C0, 0xC09030, 0x50C060, 0xC05090, 0x509070,
        0xD06080,                                              // 20 localized script banner
        0xE06020, 0x8B5A2B, 0x5080C0};                         // 21 flight sprites, 22 ground (365), 23 sprite 372
    static final int IMAGES = COLOR.length;                   // 24
    static final int SPRITES = 471;
    static final int FONT_SPRITE = 456;                        // font f uses sheet sprite 456+f on image f
    static final int ACTOR_ANIM = 100;                         // the script bird's flap, set by opcode 11
    static int[][] spr = new int[SPRITES][];                   // {image, x, y, w, h, xoff, yoff}
    static int[] imgW = new int[IMAGES], imgH = new int[IMAGES];

    static void spr(int id, int img, int w, int h, int xoff, int yoff) { spr[id] = new int[] {img, 0, 0, w, h, xoff, yoff}; }
    static void spr(int id, int img, int w, int h) { spr(id, img, w, h, 0, 0); }
    static void sprs(int from, int to, int img, int w, int h) { for (int i = from; i <= to; i++) spr(i, img, w, h); }

    static void defineSprites() {
        // image 4 (group 0): interface, plus the two icons drawn both in the front end and in flight
        sprs(0, 15, 4, 4, 4);        // panel corners: 0-3 types 0/1, 4-7 type 9, 8-11 type 8, 12-15 types 6/7
        spr(16, 4, 14, 14);          // item / target icon (plane select rows, HUD, the level item)
        spr(18, 4, 14, 14);          // coin
        spr(21, 4, 7, 5);            // slider top cap
        spr(22, 4, 7, 5);            // slider bottom cap
        spr(23, 4, 7, 12);           // slider knob
        sprs(24, 25, 4, 8, 12);      // menu cursor, two blink frames
        sprs(154, 157, 4, 4, 4);     // panel type 5 corners (flight HUD frame)
        // group 1: front end
        spr(84, 5, 120, 60);         // splash 1 picture (centred on white)
        spr(65, 5, 240, 150);        // splash 2 picture (bottom)
        spr(26, 6, 16, 8, 0, -8);    // grass tile, drawn just above y 266
        spr(66, 6, 60, 70);          // title picture left
        spr(67, 6, 90, 60);          // title picture right
        sprs(68, 69, 7, 16, 10);     // plane select up/down arrows
        sprs(70, 73, 7, 14, 14);     // plane status icons: locked, perfect, all targets, unlocked next
        spr(74, 7, 12, 12);          // tick
        sprs(75, 82, 7, 28, 14);     // the 8 plane pictures
        spr(83, 8, 200, 80);         // game logo (localized image 8)
        spr(17, 9, 24, 24);          // comic shop icon
        sprs(19, 20, 9, 16, 16);     // comic strip arrows left/right
        // group 2: pictures for the intro and ending scripts (event entries 0..2)
        spr(460, 10, 64, 48);        // intro hangar
        spr(461, 11, 28, 12);        // script plane (actor 60)
        spr(462, 12, 16, 6);         // bird, wings up (actor 51; animation ACTOR_ANIM)
        spr(463, 13, 12, 14);        // bird, wings down
        for (int i = 4; i <= 9; i++) spr(460 + i, 10 + i, 64, 64);
        spr(470, 20, 160, 40);       // "the end" banner (localized image 20)
        // group 3, image 21: flight
        sprs(38, 39, 21, 40, 14);    // speed bonus labels
        sprs(40, 49, 21, 8, 12);     // bonus digits
        sprs(51, 52, 21, 40, 14);    // speed bonus labels (HUD font 1)
        sprs(53, 62, 21, 8, 12);     // bonus digits (HUD font 1)
        sprs(181, 216, 21, 20, 20);  // player plane, one per 10 degrees of heading
        spr(245, 21, 6, 6);          // minimap marker
        sprs(246, 249, 21, 14, 14);  // power-up 2 icon frames
        spr(250, 21, 14, 14);        // sound icon
        spr(251, 21, 14, 14);        // vibration icon
        spr(252, 21, 16, 16);        // effect placeholder (every animation shows it)
        spr(332, 21, 16, 8);         // ground cap kind 7
        spr(333, 21, 24, 24);
        sprs(366, 368, 21, 16, 8);   // ground caps kinds 1-3
        sprs(369, 371, 21, 16, 16);  // ground caps kinds 4-6 (fill starts one unit lower)
        sprs(406, 407, 21, 60, 16);
        spr(408, 21, 24, 24);        // bonus table icon
        sprs(409, 417, 21, 14, 14);  // power-up 1 icons, 3 sets of 3 frames
        sprs(437, 438, 21, 24, 24);
        sprs(449, 455, 21, 160, 40); // "level complete" banner frames
        spr(365, 22, 16, 8);         // ground cap kind 0, alone on image 22 (replaced at level start)
        spr(372, 23, 16, 16);        // alone on image 23 (replaced at level start)
    }

    // Places the sprites of each flat image in rows (left to right, id order) and sizes the image.
    static void packImages() {
        for (int img = 4; img < IMAGES; img++) {
            int x = 0, y = 0, rowH = 0, w = 1;
            for (int id = 0; id < SPRITES; id++) {
                int[] s = spr[id];
                if (s == null || s[0] != img) continue;
                if (x > 0 && x + s[3] > 256) { x = 0; y += rowH; rowH = 0; }
                s[1] = x; s[2] = y;
                x += s[3];
                rowH = Math.max(rowH, s[4]);
                w = Math.max(w, x);
            }
            imgW[img] = w;
            imgH[img] = Math.max(1, y + rowH);
        }
        // ids the code never draws: an 8x8 cell of the interface image
        for (int id = 0; id < SPRITES; id++) if (spr[id] == null) spr[id] = new int[] {4, 0, 0, 8, 8, 0, 0};
    }

    static void writeImages() throws IOException {
        for (int img = 4; img < IMAGES; img++) {
            BufferedImage b = new BufferedImage(imgW[img], imgH[img], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = b.createGraphics();
            g.setColor(new Color(COLOR[img]));
            g.fillRect(0, 0, imgW[img], imgH[img]);
            g.dispose();
            if (img == 8 || img == 20) {
                for (String l : LANGS) ImageIO.write(b, "png", new File(OUT + img + "_" + l + ".png"));
            } else {
                ImageIO.write(b, "png", new File(OUT + img + ".png"));
            }
        }
    }

    // ---------------------------------------------------------------- fonts

    // Font id -> DejaVu face and pixel size: 0 small text, 1 menu items, 2 titles, 3 large numbers.
    static final String[] FONT_FILE = {"DejaVuSans.ttf", "DejaVuSans.ttf", "DejaVuSans-Bold.ttf", "DejaVuSans-Bold.ttf"};
    static final float[] FONT_SIZE = {11f, 12f, 12f, 17f};
    static byte[][] fontBlob = new byte[4][];

    // Draws ASCII 33..126 into a sheet (image f, < 256 px each way) and builds the glyph blob:
    // [2] default advance (space), [4..5] extra-char count (0), [6..7] glyph record offset (204),
    // [9] cell width, [10] line height, [11] baseline, [12..203] refs for chars 32..127,
    // then 6-byte records {width, height, x, y, 0, top} with top = baseline (cell = whole line).
    static void writeFont(int f) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + FONT_FILE[f]))
                .deriveFont(FONT_SIZE[f]);
        int S = (int) (FONT_SIZE[f] * 3), ox = S / 3, base = S * 2 / 3;
        BufferedImage[] glyph = new BufferedImage[127];
        int[] adv = new int[127], left = new int[127], right = new int[127];
        int top = S, bottom = 0;
        FontMetrics fm = null;
        for (int c = 32; c < 127; c++) {
            BufferedImage b = new BufferedImage(S, S, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = b.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf((char) c), ox, base);
            fm = g.getFontMetrics();
            g.dispose();
            glyph[c] = b;
            adv[c] = fm.charWidth(c);
            int minX = S, maxX = -1;
            for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
                if ((b.getRGB(x, y) >>> 24) == 0) continue;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                top = Math.min(top, y); bottom = Math.max(bottom, y);
            }
            left[c] = maxX < 0 ? 0 : Math.min(0, minX - ox);
            right[c] = maxX < 0 ? adv[c] - 1 : Math.max(adv[c] - 1, maxX - ox + 1);
        }
        int lineH = bottom - top + 1, baseline = base - top;
        BufferedImage sheet = new BufferedImage(255, 255, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        byte[] head = new byte[204];
        head[2] = (byte) (adv[' '] - 1);
        head[6] = (byte) 204;
        head[9] = (byte) adv['w'];
        head[10] = (byte) lineH;
        head[11] = (byte) baseline;
        for (int c = 32; c < 128; c++) { head[12 + 2 * (c - 32)] = (byte) 0xFF; head[13 + 2 * (c - 32)] = (byte) 0xFF; }
        int sx = 0, sy = 0, sheetW = 1, n = 0;
        for (int c = 33; c < 127; c++) {
            int w = right[c] - left[c];
            if (sx + w > 255) { sx = 0; sy += lineH; }
            Graphics2D g = sheet.createGraphics();
            g.drawImage(glyph[c].getSubimage(ox + left[c], top, w, lineH), sx, sy, null);
            g.dispose();
            rec.write(new byte[] {(byte) w, (byte) lineH, (byte) sx, (byte) sy, 0, (byte) baseline});
            head[12 + 2 * (c - 32)] = (byte) n;          // record number, little-endian
            head[13 + 2 * (c - 32)] = (byte) (n >> 8);
            n++;
            sx += w;
            sheetW = Math.max(sheetW, sx);
        }
        if (sy + lineH > 255) throw new IllegalStateException("font " + f + " sheet too tall");
        ImageIO.write(sheet.getSubimage(0, 0, sheetW, sy + lineH), "png", new File(OUT + f + ".png"));
        spr(FONT_SPRITE + f, f, sheetW, sy + lineH);
        byte[] blob = new byte[204 + rec.size()];
        System.arraycopy(head, 0, blob, 0, 204);
        System.arraycopy(rec.toByteArray(), 0, blob, 204, rec.size());
        fontBlob[f] = blob;
    }

    // ---------------------------------------------------------------- sprite.bin

    static void writeSpriteBin() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeShort(SPRITES);                               // 1. sprites
        for (int[] s : spr) {
            o.writeShort(s[0]); o.writeShort(0);
            o.writeShort(s[1]); o.writeShort(s[2]); o.writeShort(s[3]); o.writeShort(s[4]);
            o.writeShort(s[5]); o.writeShort(s[6]);
        }
        o.writeShort(4);                                     // 2. fonts
        for (int f = 0; f < 4; f++) { o.writeShort(FONT_SPRITE + f); o.writeShort(fontBlob[f].length); o.write(fontBlob[f]); }
        o.writeShort(114);                                   // 3. animations: 1 looping frame each, ACTOR_ANIM 2
        for (int a = 0; a < 114; a++) {
            int[] frames = a == ACTOR_ANIM ? new int[] {462, 463} : new int[] {252};
            o.writeShort(0); o.writeShort(frames.length); o.writeShort(1);   // skipped, frame count, loop flag
            for (int f : frames) { o.writeShort(f); o.writeShort(100 * frames.length); o.writeShort(0); o.writeShort(0); } // sprite, ms, dx, dy
        }
        int[][][] paths = new int[9][][];                     // 4. paths, in 1/16 px (x16 unit -> 24.8)
        for (int p = 0; p < 7; p++) paths[p] = line(-2048, 0, 0, 0, 2048, 0, 4096, 0);
        paths[7] = line(-3840, 2560, 0, 0, 3840, -2560, 7680, -5120);     // takeoff: 240 px right, 160 up
        paths[8] = line(-3840, -1280, 0, 0, 3840, 1280, 7680, 2560);      // landing: 240 px right, 80 down
        o.writeShort(paths.length);
        for (int[][] path : paths) {
            o.writeShort(path.length);
            for (int[] pt : path) { o.writeInt(pt[0]); o.writeInt(pt[1]); o.writeInt(0); }
        }
        write("sprite.bin", bytes.toByteArray());
    }

    static int[][] line(int... xy) {
        int[][] pts = new int[xy.length / 2][];
        for (int i = 0; i < pts.length; i++) pts[i] = new int[] {xy[2 * i], xy[2 * i + 1]};
        return pts;
    }

    // ---------------------------------------------------------------- texts

    static String[] otherText() {
        String[] s = new String[197];
        for (int i = 0; i < s.length; i++) s[i] = "Text " + i;
        set(s, 0, "Main menu", "Text 1", "Play", "Comics", "Options", "Help", "Text 6", "More games", "Text 8",
                "Help", "Exit", "Resume", "Restart", "Score table", "Paused", "Quit");
        set(s, 18, "Plane ", "Level ", "Comics for coins", "Tutorials", "How to play", "Controls", "Items", "Scoring",
                "Planes", "Comics", "Settings", "About", "Sound effects", "Music", "Sound off", "Vibration on",
                "Vibration off");
        set(s, 36, "Level complete", "Bonus table", "Continue");
        set(s, 52, "Yes", "No", "Status", "Coins: ", "To unlock:", "Collected:", "New comic", "Last comic",
                "Price:", "Items", "Special items", "Extras", "Targets", "Bonus points", "Completion", "Total",
                "No ground crash", "No crash", "No items taken", "All targets hit", "All type 5 hit",
                "Five loops", "All specials", "No specials", "All extras", "Top speed", "No bonus");
        set(s, 81, "Continue ", "New game");
        set(s, 116, "English", "French", "German", "Italian", "Spanish");
        set(s, 126, "Enable sound?", "Quit the level?", "Exit the game?", "Open the more games page?");
        set(s, 131, "Cancelling...");
        set(s, 134, "Unlock at: ", "Hold Fire: climb", "Release: dive", "Fire twice: loop", "Collect the items",
                "Avoid the ground", "Left key: menu", "Right key: status", "Connecting...", "Connection failed.");
        set(s, 145, "Not enough coins.", "Press Fire", "to start", "Restart the level?", "Plane ",
                " complete! Next plane open.");
        set(s, 175, "Menu", "Select", "Back", "Close", "Status", "Yes", "No", "OK", "Skip", "Retry", "Cancel", "Next");
        set(s, 193, "%NAME%", "pilot");                      // text_xx: every [193] becomes [194]
        return s;
    }

    static String[] text() {
        String[] s = new String[37];
        for (int i = 0; i < s.length; i++) s[i] = "Text " + i;
        set(s, 0, "Welcome, %NAME%! A new plane is ready.", "Plane complete! Well flown, %NAME%.",
                "Not enough items. Try this plane again.", "Good luck up there!", "On to the next plane.",
                "Back to the planes.");
        set(s, 12, "Taking off", "Climbing", "Diving", "Loops", "Items", "The ground", "Power-ups", "Multipliers",
                "Landing", "Status", "Pause menu", "Bonuses");           // tutorial topics
        s[24] = "Press Fire to go on.";
        set(s, 29, "Biplane", "Triplane", "Monoplane", "Seaplane", "Glider", "Racer", "Fighter", "Transport");
        return s;
    }

    static final int[] HELP_BLOCK = {9, 24, 15, 6, 14, 3, 13, 8};
    static final String[][] HELP = {
        {"How to play", "Fly from left to right across each level. ", "Collect the items: they count towards the target of the level. ",
         "<BR><BR>Each plane has three levels. Collect enough items on a plane to open the next one. "},
        {"Controls", "Fire or 5: climb.<BR>", "Release: dive.<BR>", "Fire twice quickly: loop.<BR>",
         "Left soft key: pause menu.<BR>", "Right soft key: status.<BR>", "Star: sound on or off.<BR>",
         "Hash: vibration on or off.<BR>"},
        {"Items", "Fly through an item to collect it.<BR>"},
        {"Scoring", "Items and bonuses give points. Points become coins.<BR>"},
        {"Planes", "Each plane has three levels and a target for each.<BR>"},
        {"Comics", "Spend 1000 coins for a new comic.<BR>"},
        {"Settings", "Choose sound, vibration and language in Options.<BR>"},
        {"About", "Version SET_VERSION_STRING<BR>"}};

    static String[] helpText() {
        List<String> all = new ArrayList<>();
        for (int b = 0; b < 8; b++) {
            for (int j = 0; j < HELP_BLOCK[b]; j++) {
                if (j == 0) all.add("<C>" + HELP[b][0] + "<BR><BR>");
                else if (j < HELP[b].length) all.add(HELP[b][j]);
                else if (j == HELP_BLOCK[b] - 1) all.add("<BR>");   // last line (About: Internal-Version goes here)
                else all.add(HELP[b][0] + " line " + j + ".<BR>");
            }
        }
        return all.toArray(new String[0]);
    }

    static void set(String[] s, int from, String... v) { System.arraycopy(v, 0, s, from, v.length); }

    static void writeTexts() throws IOException {
        for (String l : LANGS) {
            writeStrings("othertext_" + l + ".bin", otherText());
            writeStrings("helptext_" + l + ".bin", helpText());
            writeStrings("text_" + l + ".bin", text());
        }
    }

    static void writeStrings(String name, String[] strings) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        for (String s : strings) o.writeUTF(s);
        write(name, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- levels

    // Colour table (game.bin): map fields and object data[10] index it; 12/13 = title sky gradient.
    static final int[] COLORS = {
        0x4A90D9, 0x87C3EE, 0xCDE8F5,       // 0-2 sky top, middle, bottom
        0x1E3A5A, 0x6B8E23, 0x7A5230,       // 3 minimap background, 4 minimap ground line, 5 ground fill
        0xFFD700, 0xD03030, 0x000000, 0xFFFFFF, 0x808080, 0x2E7D32,
        0x2060B0, 0xA8D8F0,                 // 12-13 title gradient
        0xE8D8A8, 0xF0F0F0};                // 14 script box, 15 spare

    // One level's map record. Coordinates are in units (x UNIT = pixels).
    static class Level {
        int[] head = {
            0, 1, 2,            // sky colour indices top, middle, bottom
            4, 4, 30, 30,       // gradient bands top/bottom, their heights in percent
            -1,                 // pinned edge type (none)
            -1, 0, 0,           // edge type A and its y range (none)
            -1, 0, 0,           // edge type B and its y range (none)
            100, 100, 100, 100, // climb/dive/drag scales while power-up 2 runs (percent)
            3, 4, 5,            // colour indices: minimap background, minimap ground, ground fill
            50,                 // crash speed factor (percent)
            0, 0,               // homing speed, homing radius
            -1,                 // tiled layer sprite (off)
            0,                  // landing x (0 = no landing)
            0x8B5A2B, 0x5080C0, // colours for the images of sprites 365 and 372
            1,                  // HUD font
            1000};              // kind-4 wait time
        List<int[]> types = new ArrayList<>();   // {type, sprite count, object.bin record}
        int length = 120, height = 20;           // 1920 x 320 px: minimap 240 px wide, the least it may be
        List<int[]> items = new ArrayList<>();   // {type, x, y}, sorted by x
        List<int[]> ground = new ArrayList<>();  // {kind, dy per step, step width, x, y}, sorted by x

        void type(int type, int count, int record) { types.add(new int[] {type, count, record}); }
        void item(int type, int x, int y) { items.add(new int[] {type, x, y}); }
        void ground(int kind, int dy, int w, int x, int y) { ground.add(new int[] {kind, dy, w, x, y}); }

        int target() { int n = 0; for (int[] i : items) if (i[0] <= 2) n++; return Math.max(1, n); }

        byte[] bytes() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            o.writeShort(0);
            for (int v : head) o.writeInt(v);
            o.writeShort(types.size());
            for (int[] t : types) for (int v : t) o.writeShort(v);
            o.writeShort(length); o.writeShort(height);
            o.writeShort(items.size());
            for (int[] i : items) for (int v : i) o.writeShort(v);
            o.writeShort(ground.size());
            for (int[] g : ground) for (int v : g) o.writeShort(v);   // negative dy wraps as u16
            return bytes.toByteArray();
        }
    }

    // Level L = plane L/3, entry L%3. All levels are alike: the player, items of the types the
    // result and cheat counts tell apart (0 target, 3 special, 5, 6 target object, 25 extra), all
    // collected alike (object records 0 and 1), and a hill. The first two items lie on the
    // take-off path (240 px right and 160 px up from x 80 on the ground), so take-off collects them.
    static Level level(int L) {
        Level m = new Level();
        m.type(31, 1, 31);       // the player plane (object record 31)
        for (int t : new int[] {0, 3, 5, 6, 25}) m.type(t, 3, t == 0 ? 0 : 1);   // up to 3 of each on screen at once
        m.item(0, 10, 14);
        m.item(0, 15, 11);
        m.item(3, 30, 6);
        m.item(0, 40, 8);
        m.item(5, 55, 10);
        m.item(0, 70, 10);
        m.item(6, 80, 12);
        m.item(0, 95, 6);
        m.item(25, 105, 9);
        m.ground(0, 0, 1, 0, 18);     // flat at y 18 (288 px)
        m.ground(0, 1, 4, 60, 18);    // up 1 unit per 4 units
        m.ground(0, 0, 1, 72, 15);    // hill top
        m.ground(0, -1, 4, 84, 15);   // down again
        m.ground(0, 0, 1, 96, 18);
        return m;
    }

    static void writeGameBin() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeInt(0);
        o.writeInt(LEVELS);                          // number of levels
        o.writeInt(LEVELS);                          // maps per maps file
        o.writeInt(UNIT);                            // unit scale
        for (int L = 0; L < LEVELS; L++) o.writeInt(level(L).target());   // targets
        for (int p = 0; p < 8; p++) o.writeInt(5);   // plane unlock thresholds (items over the 3 levels)
        for (int v : new int[] {100, 50, 50, 100, 100, 150, 100, 50, 100, 200}) o.writeInt(v);   // bonus values
        o.writeShort(COLORS.length);
        for (int c : COLORS) o.writeInt(c);
        write("game.bin", bytes.toByteArray());
    }

    static void writeMaps() throws IOException {
        byte[][] rec = new byte[LEVELS][];
        for (int L = 0; L < LEVELS; L++) rec[L] = level(L).bytes();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeShort(LEVELS);
        int off = 2 + 4 * LEVELS;
        for (byte[] r : rec) { o.writeInt(off); off += r.length; }
        for (byte[] r : rec) o.write(r);
        write("maps0.bin", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- object.bin

    static final int S = 0x1000;   // draw id flag: a sprite id instead of an animation id

    static short[] values(int n, int... pairs) {   // n values, all 0, then index/value pairs
        short[] v = new short[n];
        for (int i = 0; i < pairs.length; i += 2) v[pairs[i]] = (short) pairs[i + 1];
        return v;
    }

    static short[] item(boolean target) {   // kind 0: a still item, collected when the plane touches it
        short[] v = values(37, 2, 16, 3, 16, 4, 16, 5, 16, 10, -1, 13, 5, 15, 2, 16, -1, 17, 10,
                20, -1, 21, -1,
                22, 1, 23, target ? 2 : 0, 24, S | 3,   // commands: points + remove, count a target, sound 3
                27, S | (target ? 16 : 18));             // drawn as sprite 16 (target) or 18
        for (int i = 28; i <= 36; i++) v[i] = -1;
        return v;
    }

    static short[] player() {      // kind 3: the flight model; fast, so that a level takes seconds
        short[] v = values(46, 0, 3, 2, 20, 3, 20, 4, 20, 5, 20, 10, -1, 13, 2, 15, 5, 16, -1,
                17, 384,          // max speed (12 px a tick at 256)
                18, 320,          // drag threshold
                19, 256,          // min speed, takeoff/landing curve factor
                20, 10,           // drag
                21, 64, 22, 50,   // climb rate, ramp
                23, 48, 24, 50,   // dive rate, ramp
                25, 20, 26, 20,   // speed loss climbing, gain diving
                27, 120,          // loop turn divisor
                28, 100,          // loop energy
                29, -1);          // no path
        for (int i = 33; i <= 45; i++) v[i] = S | 181;   // sprites 181..216 by heading
        return v;
    }

    static short[] actor() {       // kind 9: script actor for types 51..82, nothing drawn
        return values(23, 0, 9, 2, 16, 3, 16, 10, -1, 16, -1, 19, -1);
    }

    // A drawn script actor: 10 draw entries (the kind-9 count) from [23], only the first used;
    // [20]/[21] the origin in px of the path that opcode 12 starts (type 60 only follows it).
    static short[] actor(int draw, int originX, int originY) {
        short[] v = values(33, 0, 9, 2, 16, 3, 16, 10, -1, 13, 10, 16, -1, 19, -1, 20, originX, 21, originY, 23, draw);
        for (int i = 24; i <= 32; i++) v[i] = -1;
        return v;
    }

    static void writeObjects() throws IOException {
        short[][] rec = new short[85][];
        rec[0] = item(true);    // types 0..2, counted towards the level's target
        rec[1] = item(false);   // the other item types
        rec[31] = player();
        for (int r = 53; r <= 84; r++) rec[r] = actor();   // types 51..82 always load records 53..84
        rec[53] = actor(S | 462, 0, 0);                    // type 51: the bird
        rec[62] = actor(S | 461, 16, 150);                 // type 60: the plane (scripts set its sprite), path from (16, 150)
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeShort(rec.length);
        int head = 2 + 4 * rec.length;
        for (short[] r : rec) {
            o.writeInt(head + body.size());
            if (r == null) continue;                         // empty record
            b.writeShort(r.length);
            for (short v : r) b.writeShort(v);
        }
        o.write(body.toByteArray());
        write("object.bin", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- event.bin

    // One script entry: steps (blocks) of commands run together; a step ends when all its
    // commands are done. Coordinates in pixels (written x UNIT so that >> 8 gives px).
    static class Script {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        int commands = 0, slots = 0, blocks = 0;

        Script camera(int x, int y) throws IOException { op(1); o.writeInt(x * UNIT); o.writeInt(y * UNIT); o.writeShort(0); return this; }
        Script rect(int id, int rgb, int x, int y, int w, int h) throws IOException {
            op(4); o.writeShort(id); o.writeInt(rgb);
            o.writeInt(x * UNIT); o.writeInt(y * UNIT); o.writeInt(w * UNIT); o.writeInt(h * UNIT); o.writeInt(-1);
            return this;
        }
        Script tile(int id, int sprite, int x, int y) throws IOException {
            op(7); o.writeShort(id); o.writeShort(sprite); o.writeInt(x * UNIT); o.writeInt(y * UNIT);
            o.writeShort(0); o.writeShort(0); return this;
        }
        Script text(int id, int textIndex, int font, int x, int y, int w, int h) throws IOException {   // centred
            op(14); o.writeShort(id); o.writeShort(textIndex); o.writeShort(font);
            o.writeInt(x * UNIT); o.writeInt(y * UNIT); o.writeInt(w * UNIT); o.writeInt(h * UNIT); o.writeShort(0);
            return this;
        }
        Script hideText(int id) throws IOException { op(15); o.writeShort(id); return this; }
        Script sound(int id) throws IOException { op(16); o.writeShort(id); return this; }
        Script waitMs(int ms) throws IOException { op(18); o.writeShort(ms); return this; }
        // Camera and actor moves end at (x, y) after ms; their per-tick steps (0 here) are
        // worked out when the step starts.
        Script moveCamera(int ms, int x, int y) throws IOException {
            op(3); o.writeShort(ms); o.writeInt(x * UNIT); o.writeInt(y * UNIT); o.writeShort(0); o.writeShort(0); return this;
        }
        Script hideRect(int id) throws IOException { op(5); o.writeShort(id); return this; }
        Script fade(int id, int ms, int fromRgb, int toRgb) throws IOException {
            op(6); o.writeShort(id); o.writeShort(ms); o.writeInt(fromRgb); o.writeInt(toRgb); return this;
        }
        Script hideTile(int id) throws IOException { op(8); o.writeShort(id); return this; }
        Script spawn(int type, int x, int y) throws IOException {
            op(9); o.writeShort(type); o.writeInt(x * UNIT); o.writeInt(y * UNIT); return this;
        }
        Script remove(int type) throws IOException { op(10); o.writeShort(type); return this; }
        Script draw(int type, int slot, int id) throws IOException {    // draw id slot (1-based) of the actor
            op(11); o.writeShort(type); o.writeShort(slot); o.writeShort(id); return this;
        }
        Script path(int type, int path, int pxPerSecond) throws IOException {   // sprite.bin path from the actor's origin
            op(12); o.writeShort(type); o.writeShort(path); o.writeShort(pxPerSecond); return this;
        }
        Script move(int type, int ms, int x, int y) throws IOException {
            op(13); o.writeShort(type); o.writeShort(ms); o.writeInt(x * UNIT); o.writeInt(y * UNIT); o.writeShort(0); o.writeShort(0); return this;
        }
        Script stopSound() throws IOException { op(17); return this; }
        void op(int code) throws IOException { o.writeShort(code); commands++; }

        Script step() throws IOException {                 // end of block
            o.writeShort(0);
            slots = Math.max(slots, commands + 1);         // the end takes a slot too
            commands = 0;
            blocks++;
            return this;
        }

        byte[] entry() throws IOException {
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(e);
            h.writeShort(8 + bytes.size());                // size with header
            h.writeShort(7);                               // F: 10 fields per command (text needs 10)
            h.writeShort(slots);                           // command slots per block
            h.writeShort(blocks);
            h.write(bytes.toByteArray());
            return e.toByteArray();
        }
    }

    // Entry 0 intro (group-2 art, music 21), 1/2 end of plane (threshold met / not met, music 22),
    // 3..14 tutorials (flight art): topic text[12 + entry - 3], then a hint.
    // Actors: type 60 the plane (follows path 7, the take-off curve, from its origin (16, 150);
    // while it does the camera follows it in the intro and end scripts), type 51 a bird.
    // TAKEOFF_SPEED (px a second) is the player's take-off factor, so first levels share that curve.
    static final int SKY = 0x87C3EE, DUSK = 0xF0A060, GRASS = 0x6B8E23, TAKEOFF = 7, TAKEOFF_SPEED = 256;

    static void writeEvents() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(new Script().camera(0, -30).rect(1, SKY, -20, -400, 560, 560).rect(2, GRASS, -20, 160, 560, 300)
                .tile(1, 460, 120, 112).text(1, 0, 2, 116, 190, 200, 60).sound(21)
                .spawn(60, 16, 150).draw(60, 1, S | 461).spawn(51, 300, 40).draw(51, 1, ACTOR_ANIM).waitMs(1500).step()
                .path(60, TAKEOFF, TAKEOFF_SPEED).move(51, 1000, 200, 20).step()          // ends with the path
                .moveCamera(1000, 0, -30).fade(1, 1000, SKY, DUSK).move(51, 1000, -40, 20)
                .hideText(1).text(2, 3, 2, 116, 190, 200, 60).waitMs(1000).step()
                .remove(60).remove(51).hideTile(1).hideRect(2).waitMs(800).step().entry());
        for (int e = 1; e <= 2; e++) {
            all.write(new Script().camera(0, -30).rect(1, COLORS[14], -20, -400, 560, 560)
                    .rect(2, GRASS, -20, 160, 560, 300).tile(1, 470, 36, -10).text(1, e, 2, 116, 190, 200, 60).sound(22)
                    .spawn(60, 16, 150).draw(60, 1, S | 461).spawn(51, -20, 60).draw(51, 1, ACTOR_ANIM).waitMs(1500).step()
                    .path(60, TAKEOFF, TAKEOFF_SPEED).move(51, 1000, 120, 40).step()
                    .camera(0, -30).remove(60).hideTile(1).stopSound()
                    .hideText(1).text(2, 3 + e, 2, 116, 190, 200, 60).waitMs(1000).step().entry());
        }
        for (int t = 0; t < 12; t++) {   // plays until a key: the plane takes off across the board, again and again
            all.write(new Script().camera(0, 0).spawn(60, 16, 150).draw(60, 1, S | 181)   // 181..216 by heading
                    .text(1, 12 + t, 2, 120, 180, 220, 40).waitMs(1000).step()
                    .path(60, TAKEOFF, TAKEOFF_SPEED).text(2, 24, 0, 120, 210, 220, 40).step()
                    .remove(60).waitMs(500).step().entry());
        }
        write("event.bin", all.toByteArray());
    }

    // ---------------------------------------------------------------- sounds

    static void writeSounds() throws IOException {   // 0.1 s of silence, PCM 8 kHz 8-bit mono
        int n = 800;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes(36 + n)); o.writeBytes("WAVE");
        o.writeBytes("fmt "); o.writeInt(Integer.reverseBytes(16));
        o.writeShort(Short.reverseBytes((short) 1)); o.writeShort(Short.reverseBytes((short) 1));
        o.writeInt(Integer.reverseBytes(8000)); o.writeInt(Integer.reverseBytes(8000));
        o.writeShort(Short.reverseBytes((short) 1)); o.writeShort(Short.reverseBytes((short) 8));
        o.writeBytes("data"); o.writeInt(Integer.reverseBytes(n));
        for (int i = 0; i < n; i++) o.write(0x80);
        for (int i = 0; i < 24; i++) write("snd" + i + ".wav", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- main

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(OUT + name)) { f.write(data); }
    }

    public static void main(String[] args) throws Exception {
        new File(OUT).mkdirs();
        defineSprites();
        for (int f = 0; f < 4; f++) writeFont(f);
        packImages();
        writeImages();
        writeSpriteBin();
        writeTexts();
        writeGameBin();
        writeMaps();
        writeObjects();
        writeEvents();
        writeSounds();
    }
}
