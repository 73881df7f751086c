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
        spr(365, 22, 16, 8);         // ground cap kind 0 on image 22 (recoloured at level start)
        spr(372, 23, 48, 48);        // tiled layer frame 0 on image 23 (recoloured at level start)
        // level objects (object.bin draw ids S|id): on image 4 what is taken or hit, on image 22
        // (colour state[103] of the level) what is to be avoided, on image 23 (translucent, colour
        // state[104]) air zones, clouds, markers and the tiled layer 372..375
        spr(261, 4, 18, 18);         // special item
        spr(262, 4, 24, 14);         // type-5 flyer
        spr(263, 21, 20, 20);        // flash: a flyer taken
        spr(264, 4, 32, 16);         // target tank
        spr(265, 4, 32, 8);          // wreck
        spr(266, 4, 20, 24);         // ground target
        spr(267, 4, 16, 16);         // multiplier
        spr(268, 21, 16, 16);        // power-up 2
        spr(269, 4, 16, 40);         // post beside the tank group (type 43)
        spr(270, 22, 24, 16);        // enemy flyer
        spr(271, 22, 28, 16);        // kind-4 attacker
        spr(272, 23, 28, 6);         // its warning pass
        spr(273, 22, 24, 48);        // ground obstacle
        spr(274, 21, 24, 48);        // ground obstacle just hit
        spr(275, 23, 64, 48);        // tailwind zone
        spr(276, 23, 48, 80);        // updraft / downdraft zone
        spr(277, 23, 96, 40);        // low cloud (ceiling)
        spr(278, 22, 16, 16);        // cannon ball
        spr(279, 4, 28, 14);         // airplane
        spr(280, 22, 32, 16);        // armed tank
        spr(281, 22, 40, 24);        // heavy enemy flyer
        spr(282, 23, 48, 20);        // cloud
        spr(283, 23, 32, 14);        // small cloud
        spr(284, 22, 8, 8);          // debris
        spr(285, 21, 12, 12);        // extra taken
        spr(286, 23, 32, 32);        // multiplier marker around the plane
        spr(287, 23, 36, 36);        // power-up 2 marker
        spr(288, 23, 12, 12);        // puff
        spr(289, 21, 40, 40);        // sun
        spr(290, 4, 8, 4);           // bird
        spr(291, 4, 20, 20);         // target flyer
        sprs(373, 375, 23, 48, 48);  // tiled layer frames 1..3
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
            boolean glass = img == 23;                         // translucent: fog, air zones, clouds
            BufferedImage b = new BufferedImage(imgW[img], imgH[img], glass ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = b.createGraphics();
            g.setColor(new Color(glass ? 0x70000000 | COLOR[img] : COLOR[img], glass));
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
        paths[8] = line(-2560, 0, 0, 0, 2560, 0, 5120, 0);                // landing: 160 px right on the ground
        paths = java.util.Arrays.copyOf(paths, 12);
        paths[9] = line(-2560, 1536, 0, 0, 2560, -1536, 5120, -3072);     // kind-8 throw: 160 px right, 96 up
        paths[10] = line(2048, 512, 0, 0, -2048, -512, -4096, -1024);     // kind-4 attack from below: 128 px left, 32 up
        paths[11] = line(2048, -512, 0, 0, -2048, 512, -4096, 1024);      // kind-4 attack from above: 128 px left, 32 down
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
        0xE8D8A8, 0xF0F0F0,                 // 14 script box, 15 spare
        // 16-43 planes 2..8: sky top, middle, bottom, ground fill (plane 1 uses 0, 1, 2, 5)
        0x3A6EA5, 0xF0B070, 0xF8E0B0, 0x5D7A2A,   0x2A1E5A, 0xC05A6A, 0xF09A5A, 0x4A3A2A,
        0x5AA0E0, 0xA8D0F0, 0xF0E8C8, 0xC8A060,   0x7890A8, 0xC0D0E0, 0xF0F4F8, 0xB8C0CC,
        0x3080C0, 0x80C0E8, 0xD0F0F8, 0x2A6A8A,   0x080820, 0x202050, 0x404080, 0x203020,
        0x404850, 0x707880, 0xA0A8B0, 0x3A4A3A};
    // Per plane, the colours of images 22 (ground cap and what is to be avoided) and 23 (translucent)
    static final int[] AVOID_RGB = {0x902020, 0x903050, 0x601818, 0x803010, 0x802020, 0x900000, 0xC04040, 0x701818};
    static final int[] GLASS_RGB = {0xFFFFFF, 0xFFF0E0, 0xFFE0D0, 0xFFFFF0, 0xFFFFFF, 0xE0F8FF, 0xB0B0E0, 0xD0D8E0};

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
        int length = 120, height = 20;           // in units; the minimap needs length >= 6 x height
        List<int[]> items = new ArrayList<>();   // {type, x, y}, sorted by x
        List<int[]> ground = new ArrayList<>();  // {kind, dy per step, step width, x, y}, sorted by x

        void type(int type, int count, int record) { types.add(new int[] {type, count, record}); }
        void item(int type, int x, int y) { items.add(new int[] {type, x, y}); }
        void ground(int kind, int dy, int w, int x, int y) { ground.add(new int[] {kind, dy, w, x, y}); }

        int target() { int n = 0; for (int[] i : items) if (i[0] <= 2) n++; return Math.max(1, n); }

        int groundAt(int x) {                    // as GameController.pathYAt, in units
            int i = 0;
            while (i < ground.size() - 1 && ground.get(i + 1)[3] < x) i++;
            int[] g = ground.get(i);
            return g[4] - g[1] * (x - g[3]) / g[2];
        }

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

    // What each map item type is (object.bin record = type, but type 10 is record 20 on levels
    // with power-up 2). Counted by the code: 0-2 targets, 3-4 specials (shown once the plane's
    // status is 2), 5, 6-9 target objects (hit), 25 (row "bonus points"); 10 is taken uncounted.
    //  0 target            1 homing target (kind 1)   2 target moving up and down
    //  3 special            4 special flying (kind 1)  5 flyer to hit (kind 1)
    //  6 tank to hit (kind 7)  7 flyer to hit (kind 1) 8 ground target   9 air target (kind 2)
    // 10 multiplier / power-up 2   11 enemy flyer, crash   12 attacker (kind 4), crash
    // 13 ground obstacle, crash   14 tailwind  15 updraft  16 downdraft  17 low cloud (kind 2)
    // 18 cannon ball (kind 8), throws the plane along curve 9   19 airplane (kind 5)
    // 21 armed tank (kind 7), crash; brings 42 (an extra) and 43 with it   22 heavy enemy, crash
    // 25 speed bonus   26/27 edge sprites A/B (kind 6)   28 pinned edge sprite
    // Each plane adds blocks of these to what the planes before it have: one block per section.
    static final String[] BLOCKS = {"TPOAT", "TEHOAKD", "TKEWHPA", "GXT5EWO", "BVFCTXE", "GKXWB5F", "VEGCHXK", "BFGWX5VC"};

    // Level L = plane L/3, entry L%3: its length, palette, ground kind and content come from L.
    // Sections of 40 units (about four seconds) each hold one block over flat ground and, in
    // some, a hill; the first level of a plane takes off from the ground, the third lands.
    static Level level(int L) {
        int p = L / 3, e = L % 3;
        java.util.Random r = new java.util.Random(L);
        Level m = new Level();
        m.length = 440 + 20 * p + 40 * e;
        m.height = 30;                                   // 480 px: the ground lies at 27 units
        int[] h = m.head;
        int c = p == 0 ? 0 : 12 + 4 * p;
        h[0] = c; h[1] = c + 1; h[2] = c + 2; h[20] = p == 0 ? 5 : c + 3;
        h[26] = AVOID_RGB[p]; h[27] = GLASS_RGB[p];
        h[28] = p % 3 == 2 ? 2 : 1;                      // HUD font
        h[29] = 1500 - 100 * p;                          // kind-4 wait
        if (e == 2) h[25] = m.length - 90;               // landing x: glide, curve 8 and roll need ~60 units
        int start = e == 0 ? 40 : 28, end = e == 2 ? h[25] - 12 : m.length - 24;
        int sections = (end - start) / 40;
        m.ground(p, 0, 1, 0, 27);
        for (int s = 0; s < sections; s++) {             // hills in the second half of sections
            int x = start + 40 * s + 18, hh = 2 + r.nextInt(p < 2 ? 2 : 4);
            if (r.nextInt(3) == 0) continue;
            int top = Math.max(2, 22 - 4 * hh - r.nextInt(4));
            m.ground(p, 1, 2, x, 27);
            m.ground(p, 0, 1, x + 2 * hh, 27 - hh);
            m.ground(p, -1, 2, x + 2 * hh + top, 27 - hh);
            m.ground(p, 0, 1, x + 4 * hh + top, 27);
        }
        boolean power2 = e == 1 && p >= 2;               // type 10 is power-up 2 here, else the multiplier
        String blocks = "";
        for (int q = 0; q <= p; q++) blocks += BLOCKS[q];
        for (int s = 0; s < sections; s++) {
            char b = s == 1 ? 'U' : s == sections / 2 ? 'S' : s == sections - 2 ? 'Q'
                    : s % 3 == 0 ? blocks.charAt((s * 7 + L) % blocks.length())   // older blocks too
                    : BLOCKS[p].charAt((s + L) % BLOCKS[p].length());
            block(m, b, start + 40 * s, r);
        }
        m.items.sort((a, b) -> a[1] - b[1]);
        // header features: edge sprites, homing, tiled layer, power-up 2 scales
        if (p >= 1) { h[8] = 26; h[9] = 2; h[10] = 12; }
        if (p >= 3) { h[11] = 27; h[12] = 3; h[13] = 9; }
        if (p >= 2 && e == 0) h[7] = 28;
        if (has(m, 1)) { h[22] = 96; h[23] = 120; }
        if (p >= 4 && e == 1) h[24] = 372;
        if (power2) { h[14] = 140; h[15] = 140; h[16] = 60; h[17] = 140; }
        // type table: every item type, with as many sprites as can be live at once (its items
        // within 48 units, one more for the moving kinds), then the types the commands spawn
        m.type(31, 1, 31);
        for (int t = 0; t <= 30; t++) {
            int most = 0;
            for (int[] i : m.items) {
                int n = 0;
                for (int[] j : m.items) if (j[0] == t && Math.abs(j[1] - i[1]) <= 48) n++;
                most = Math.max(most, n);
            }
            boolean moves = t == 1 || t == 2 || t == 4 || t == 5 || t == 7 || t == 11 || t == 19 || t == 22;
            if (most > 0) m.type(t, most + (moves ? 1 : 0), t == 10 && power2 ? 20 : t);
        }
        if (h[8] >= 0) m.type(26, 3, 26);
        if (h[11] >= 0) m.type(27, 2, 27);
        if (h[7] >= 0) m.type(28, 1, 28);
        m.type(32, 3, 32);                               // drops on a crash (commands 3-6)
        m.type(46, 2, 44);                               // dust where the ground was hit (command 19)
        if (has(m, 25)) m.type(34, 2, 34);               // speed bonus label (command 11)
        if (has(m, 10) && !power2) { m.type(35, 1, 35); m.type(48, 1, 34); m.type(50, 1, 44); }   // command 12
        if (has(m, 10) && power2) m.type(36, 1, 36);     // command 13
        if (has(m, 21)) { m.type(33, 1, 33); m.type(41, 1, 41); m.type(42, 1, 42); m.type(43, 1, 43); }
        if (has(m, 14)) m.type(44, 2, 44);               // command 18
        if (has(m, 7) || has(m, 11)) m.type(45, 2, 44);  // command 20
        if (has(m, 6)) m.type(49, 2, 44);                // command 21
        return m;
    }

    static boolean has(Level m, int type) { for (int[] i : m.items) if (i[0] == type) return true; return false; }

    // One block of items in the section starting at x (units): T a row of targets, A targets over
    // the hill, P a moving target, H homing targets, O obstacles, E enemy flyers, V a heavy enemy,
    // K tank and ground target to hit, F targets in the air, 5 type-5 flyers, U power-up, S speed
    // bonus, Q specials, G armed tank, X attacker, W winds, C low cloud, B cannon ball, D airplane.
    static void block(Level m, char b, int x, java.util.Random r) {
        int y = 10 + r.nextInt(8), d = r.nextInt(3) - 1;
        switch (b) {
            case 'T': for (int k = 0; k < 4; k++) m.item(0, x + 4 + 3 * k, y + d * k); break;              // a row of targets
            case 'A': for (int k = 0; k < 5; k++) m.item(0, x + 18 + 4 * k, m.groundAt(x + 18 + 4 * k) - 4); break;   // over the hill
            case 'P': m.item(2, x + 8, 14); m.item(0, x + 16, y); m.item(0, x + 20, y); break;
            case 'H': m.item(1, x + 10, y); m.item(1, x + 28, 10 + r.nextInt(8)); break;
            case 'O': m.item(13, x + 5, 27); m.item(0, x + 10, 21); m.item(13, x + 15, 27); break;
            case 'E': m.item(11, x + 10, y); m.item(0, x + 18, 22 - d * 4); m.item(11, x + 28, 10 + r.nextInt(8)); break;
            case 'V': m.item(22, x + 20, y); m.item(0, x + 8, 8); m.item(0, x + 11, 8); break;
            case 'K': m.item(6, x + 6, 27); m.item(8, x + 14, 27); break;
            case 'F': m.item(7, x + 8, y); m.item(9, x + 18, 9); m.item(7, x + 30, 10 + r.nextInt(8)); break;
            case '5': m.item(5, x + 10, y); m.item(5, x + 26, 10 + r.nextInt(8)); break;
            case 'U': m.item(10, x + 6, y); for (int k = 0; k < 4; k++) m.item(0, x + 14 + 4 * k, y + d * k); break;
            case 'S': m.item(25, x + 10, 23); m.item(0, x + 4, 16); m.item(0, x + 7, 20); break;   // after a dive
            case 'Q': m.item(3, x + 12, 6); m.item(4, x + 26, 8); break;
            case 'G': m.item(21, x + 10, 27); m.item(0, x + 4, 18); break;
            case 'X': m.item(12, x + 8, 24); m.item(0, x + 20, y); break;
            case 'W': m.item(14, x + 4, 12); m.item(15, x + 16, 22); m.item(16, x + 34, 8); break;
            case 'C': m.item(17, x + 16, 11); for (int k = 0; k < 3; k++) m.item(0, x + 13 + 3 * k, 14); break;
            case 'B': m.item(18, x + 10, 25); m.item(0, x + 18, 16); m.item(0, x + 21, 13); break;
            case 'D': m.item(19, x + 16, 6); break;
            default: break;
        }
    }

    static void writeGameBin() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeInt(0);
        o.writeInt(LEVELS);                          // number of levels
        o.writeInt(LEVELS);                          // maps per maps file
        o.writeInt(UNIT);                            // unit scale
        for (int L = 0; L < LEVELS; L++) o.writeInt(level(L).target());   // targets
        for (int p = 0; p < 8; p++)                  // plane unlock thresholds: 60 % of its three targets
            o.writeInt((level(3 * p).target() + level(3 * p + 1).target() + level(3 * p + 2).target()) * 6 / 10);
        for (int v : new int[] {100, 50, 50, 100, 100, 150, 100, 50, 100, 200}) o.writeInt(v);   // bonus values
        o.writeShort(COLORS.length);
        for (int c : COLORS) o.writeInt(c);
        write("game.bin", bytes.toByteArray());
    }

    static void writeMaps() throws IOException {
        byte[][] rec = new byte[LEVELS][];
        String seen = "";                            // every item type, record and ground kind is used somewhere
        for (int L = 0; L < LEVELS; L++) {
            Level m = level(L);
            rec[L] = m.bytes();
            for (int[] t : m.types) seen += " t" + t[0] + " r" + t[2];
            for (int[] g : m.ground) seen += " g" + g[0];
        }
        for (String need : ("t0 t1 t2 t3 t4 t5 t6 t7 t8 t9 t10 t11 t12 t13 t14 t15 t16 t17 t18 t19 t21 t22 t25 t26 t27 t28 "
                + "r20 t33 t34 t35 t36 t41 t42 t43 t44 t45 t48 t49 t50 g1 g2 g3 g4 g5 g6 g7").split(" "))
            if (!(seen + " ").contains(" " + need + " ")) throw new IllegalStateException("no level uses " + need);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeShort(LEVELS);
        int off = 2 + 4 * LEVELS;
        for (byte[] r : rec) { o.writeInt(off); off += r.length; }
        for (byte[] r : rec) o.write(r);
        write("maps0.bin", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- object.bin

    static final int S = 0x1000;   // draw id flag: a sprite id instead of an animation id; command flag: a sound
    static final int P = 0x2000;   // command flag: take the plane along a curve

    static short[] values(int n, int... pairs) {   // n values, all 0, then index/value pairs
        short[] v = new short[n];
        for (int i = 0; i < pairs.length; i += 2) v[pairs[i]] = (short) pairs[i + 1];
        return v;
    }

    // A record of n values: all 0, the draw slots from firstDraw on -1, no minimap colour ([10] -1),
    // no host ([16] -1), then the index/value pairs. Pairs common to all: [0] kind, [2]/[3] size,
    // [4]/[5] hit box, [6] anchor (0 centre, 7 bottom middle), [8]/[9]/[10] minimap size and
    // colour, [13] draw entries, [15] layer. Speeds are x12/256 px a tick, times in ms.
    static short[] obj(int n, int firstDraw, int... pairs) {
        short[] v = new short[n];
        for (int i = firstDraw; i < n; i++) v[i] = -1;
        v[10] = -1;
        v[16] = -1;
        for (int i = 0; i < pairs.length; i += 2) v[pairs[i]] = (short) pairs[i + 1];
        return v;
    }

    static short[][] records() {
        short[][] rec = new short[85][];
        // kind 0: [17] points (or, crashed into, the time in state 2), [18]/[19] x/y speed, [20]/[21]
        // their turn timers (-1 never), commands [22..26] (run from 26 down, only while the plane
        // flies normally), drawn [27..31], in state 2 [32..36]
        rec[0] = obj(37, 27, 0, 0, 2, 16, 3, 16, 4, 16, 5, 16, 13, 5, 15, 2, 17, 10, 20, -1, 21, -1,
                22, 1, 23, 2, 24, S | 3, 27, S | 16);                                  // target: points, counted, sound 3
        rec[2] = obj(37, 27, 0, 0, 2, 16, 3, 16, 4, 16, 5, 16, 13, 5, 15, 2, 17, 10, 19, 24, 20, -1, 21, 1500,
                22, 1, 23, 2, 24, S | 3, 27, S | 16);                                  // target moving up and down
        rec[3] = obj(37, 27, 0, 0, 2, 18, 3, 18, 4, 18, 5, 18, 13, 5, 15, 2, 17, 30, 20, -1, 21, -1,
                22, 1, 23, S | 3, 27, S | 261);                                        // special
        rec[8] = obj(37, 27, 0, 0, 2, 20, 3, 24, 4, 20, 5, 24, 6, 7, 13, 5, 15, 2, 17, 30, 20, -1, 21, -1,
                22, 1, 23, S | 5, 27, S | 266, 32, S | 265);                           // ground target: hit, then gone
        rec[10] = obj(37, 27, 0, 0, 2, 16, 3, 16, 4, 16, 5, 16, 13, 5, 15, 2, 20, -1, 21, -1,
                22, 1, 23, 12, 24, S | 7, 27, S | 267);                                // multiplier
        rec[20] = obj(37, 27, 0, 0, 2, 16, 3, 16, 4, 16, 5, 16, 13, 5, 15, 2, 20, -1, 21, -1,
                22, 1, 23, 13, 24, S | 7, 27, S | 268);                                // power-up 2
        rec[13] = obj(37, 27, 0, 0, 2, 24, 3, 48, 4, 20, 5, 44, 6, 7, 8, 2, 9, 4, 10, 10, 13, 5, 15, 2,
                17, 800, 20, -1, 21, -1, 22, 3, 27, S | 273, 32, S | 274);             // ground obstacle: crash
        rec[25] = obj(37, 27, 0, 0, 2, 16, 3, 16, 4, 16, 5, 16, 13, 5, 15, 2, 20, -1, 21, -1,
                22, 1, 23, 11, 24, S | 9, 27, S | 18);                                 // speed bonus
        rec[42] = obj(37, 27, 0, 0, 2, 14, 3, 14, 4, 14, 5, 20, 6, 7, 13, 5, 15, 3, 20, -1, 21, -1,
                22, 1, 23, 14, 24, 15, 25, S | 3, 27, S | 18);                         // extra; the tank stands down
        rec[43] = obj(37, 27, 0, 0, 2, 16, 3, 40, 4, 16, 5, 40, 6, 7, 13, 5, 15, 1, 20, -1, 21, -1,
                22, 17, 23, 16, 27, S | 269);                                          // post: the tank is armed again
        // kind 1: [17] points (or the time in state 2 after a crash), [18] time in state 3 (taken),
        // [19]/[20] x/y speed, [21]/[22] turn timers, commands [23..27], drawn [28..32], taken [33..37];
        // types 0-2 home in on the plane within the map's homing radius
        rec[1] = obj(38, 28, 0, 1, 2, 16, 3, 16, 4, 16, 5, 16, 13, 5, 15, 2, 17, 10, 18, 300, 21, -1, 22, -1,
                23, 2, 24, 1, 25, S | 3, 28, S | 16, 33, S | 263);                     // homing target
        rec[4] = obj(38, 28, 0, 1, 2, 18, 3, 18, 4, 18, 5, 18, 13, 5, 15, 2, 17, 30, 18, 300, 19, -24, 21, 2500,
                22, -1, 23, 1, 24, S | 3, 28, S | 261, 33, S | 263);                   // flying special
        rec[5] = obj(38, 28, 0, 1, 2, 24, 3, 14, 4, 24, 5, 14, 13, 5, 15, 2, 18, 300, 19, -32, 21, 3000, 22, -1,
                23, 1, 24, S | 5, 28, S | 262, 33, S | 263);                           // type-5 flyer
        rec[7] = obj(38, 28, 0, 1, 2, 20, 3, 20, 4, 20, 5, 20, 13, 5, 15, 2, 17, 30, 20, 24, 21, -1, 22, 1500,
                23, 1, 24, 20, 25, S | 5, 28, S | 291);                                // flyer to hit
        rec[11] = obj(38, 28, 0, 1, 2, 24, 3, 16, 4, 20, 5, 12, 8, 3, 9, 3, 10, 7, 13, 5, 15, 3, 17, 1000,
                19, -40, 21, 2500, 22, -1, 23, 3, 24, 20, 28, S | 270);                // enemy flyer: crash
        rec[22] = obj(38, 28, 0, 1, 2, 40, 3, 24, 4, 36, 5, 20, 8, 4, 9, 3, 10, 7, 13, 5, 15, 3, 17, 1500,
                20, 16, 21, -1, 22, 2000, 23, 6, 28, S | 281);                         // heavy enemy: crash, drops
        // kind 2: [17] turn, [18] speed, [19] push for commands 8-10, commands [20..23] (run from 23
        // down, only while the plane flies normally), drawn [24..27]
        rec[9] = obj(28, 24, 0, 2, 2, 20, 3, 20, 4, 20, 5, 20, 13, 4, 15, 2, 17, 30, 20, 1, 21, S | 5, 24, S | 291);   // air target
        rec[14] = obj(28, 24, 0, 2, 2, 64, 3, 48, 4, 64, 5, 48, 13, 4, 15, 1, 17, 32, 18, 8, 19, 128,
                20, 8, 21, 18, 24, S | 275);                                           // tailwind
        rec[15] = obj(28, 24, 0, 2, 2, 48, 3, 80, 4, 48, 5, 80, 13, 4, 15, 1, 17, 64, 18, 4, 19, 96,
                20, 9, 24, S | 276);                                                   // updraft
        rec[16] = obj(28, 24, 0, 2, 2, 48, 3, 80, 4, 48, 5, 80, 13, 4, 15, 1, 17, 64, 18, 4, 19, 64,
                20, 10, 24, S | 276);                                                  // downdraft
        rec[17] = obj(28, 24, 0, 2, 2, 96, 3, 40, 4, 96, 5, 40, 13, 4, 15, 6, 20, 7, 24, S | 277);   // low cloud: no climbing
        // kind 4 (one at a time): [19] x speed (< 0: from the right) and the factor of its curves
        // [27] (from below) / [28] (from above), [20] y speed, [21] layer, [29] time of its warning
        // pass across the view, [30] speed it follows the plane's height with, [31] layer then,
        // commands [32..35], drawn [36..38], on the warning pass [39..41]
        rec[12] = obj(42, 36, 0, 4, 2, 28, 3, 16, 4, 24, 5, 12, 13, 3, 15, 3, 19, -112, 21, 3, 22, -1,
                27, 10, 28, 11, 29, 2000, 30, 64, 31, 1, 32, 4, 33, S | 2, 36, S | 271, 39, S | 272);
        // kind 5 (no contact): [17] time alive when spawned, [18] sprite it sticks to (-1 none),
        // [19]/[20] x/y speed, [21]/[22] turn timers, drawn [23..26]
        rec[19] = obj(27, 23, 0, 5, 2, 28, 3, 14, 13, 4, 15, 1, 19, -24, 21, 3000, 22, -1, 23, S | 279);   // airplane
        rec[32] = obj(27, 23, 0, 5, 2, 14, 3, 14, 13, 4, 15, 4, 17, 1200, 19, -16, 20, 48, 21, -1, 22, -1, 23, S | 16);   // dropped
        rec[33] = obj(27, 23, 0, 5, 2, 8, 3, 8, 13, 4, 15, 4, 17, 1000, 19, -24, 20, 64, 21, -1, 22, -1, 23, S | 284);   // debris
        rec[34] = obj(27, 23, 0, 5, 2, 40, 3, 14, 13, 4, 15, 6, 17, 1000, 20, -32, 21, -1, 22, -1);   // label, ids set by 11 / 12
        rec[35] = obj(27, 23, 0, 5, 2, 32, 3, 32, 13, 4, 15, 4, 17, 8000, 21, -1, 22, -1, 23, S | 286);   // multiplier running
        rec[36] = obj(27, 23, 0, 5, 2, 36, 3, 36, 13, 4, 15, 4, 17, 8000, 21, -1, 22, -1, 23, S | 287);   // power-up 2 running
        rec[41] = obj(27, 23, 0, 5, 2, 12, 3, 12, 13, 4, 15, 6, 20, -48, 21, -1, 22, -1, 23, S | 285);   // extra taken
        rec[44] = obj(27, 23, 0, 5, 2, 12, 3, 12, 13, 4, 15, 6, 17, 400, 21, -1, 22, -1, 23, S | 288);   // puff
        // kind 6 (no contact): [17] percent of the plane's speed it moves with, drawn [21] picked from [18..20]
        rec[26] = obj(22, 18, 0, 6, 2, 48, 3, 20, 13, 1, 17, 50, 18, S | 282, 19, S | 283, 20, S | 282);   // cloud
        rec[27] = obj(22, 18, 0, 6, 2, 8, 3, 4, 13, 1, 17, 80, 18, S | 290, 19, S | 290, 20, S | 290);      // bird
        rec[28] = obj(22, 18, 0, 6, 2, 40, 3, 40, 13, 1, 18, S | 289, 19, S | 289, 20, S | 289);            // sun
        // kind 7: [17] points (or the time in state 2 after a crash), [18] time in state 2 when hit,
        // [19] speed in state 2, commands [20..24], drawn [25..28], state 2 [29..32], state 5 [33..36]
        rec[6] = obj(37, 25, 0, 7, 2, 32, 3, 16, 4, 32, 5, 16, 6, 7, 13, 4, 15, 2, 17, 30, 18, 1000, 19, -48,
                20, 1, 21, 21, 22, S | 5, 25, S | 264, 29, S | 264, 33, S | 265);      // tank to hit
        rec[21] = obj(37, 25, 0, 7, 2, 32, 3, 16, 4, 28, 5, 14, 6, 7, 8, 4, 9, 2, 10, 7, 13, 4, 15, 2,
                20, 5, 25, S | 280, 29, S | 280, 33, S | 280);                         // armed tank: crash
        // kind 8: command [17] 0x2000|curve (built with factor [18]) takes the plane along the
        // curve from here, then commands [19], [20]; drawn [21..23]
        rec[18] = obj(24, 21, 0, 8, 2, 16, 3, 16, 4, 16, 5, 16, 13, 3, 15, 2, 17, P | 9, 18, 256, 19, S | 6, 21, S | 278);
        rec[31] = player();
        return rec;
    }

    static short[] player() {      // kind 3: the flight model
        short[] v = values(46, 0, 3, 2, 20, 3, 20, 4, 20, 5, 20, 10, -1, 13, 2, 15, 5, 16, -1,
                17, 256,          // max speed (12 px a tick at 256)
                18, 224,          // drag threshold
                19, 160,          // min speed, takeoff/landing curve factor
                20, 8,            // drag
                21, 64, 22, 50,   // climb rate, ramp
                23, 48, 24, 50,   // dive rate, ramp
                25, 48, 26, 48,   // speed loss climbing, gain diving
                27, 100,          // loop turn divisor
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
        short[][] rec = records();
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
