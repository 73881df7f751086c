// Writes every data file the game reads into src/main/resources/ (blank placeholder art, texts in
// five languages, minimal levels). Run from the repository root:  java tools/DataWriter.java
// (in a UTF-8 locale, or with -Dfile.encoding=UTF-8, since the texts hold accented letters).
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
    static int[][] cellWidth = new int[4][256];              // drawn width of each character, as Resources measures

    // Draws ASCII 33..126, then the other characters the texts use (extraChars()), into a sheet (image f,
    // < 256 px each way) and builds the glyph blob: [2] default advance (space), [4..5] count of
    // the extra-character table, [6..7] glyph record offset (204 + 4 per extra character),
    // [9] cell width, [10] line height, [11] baseline, [12..203] refs for chars 32..127, from 204
    // the extra table {char, record} (little-endian u16 each), then 6-byte records
    // {width, height, x, y, 0, top}. A cell is the whole line with top = baseline; a glyph that
    // rises above the line (accented capitals) gets a taller cell and a larger top, so that it is
    // drawn reaching above the line.
    static void writeFont(int f) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + FONT_FILE[f]))
                .deriveFont(FONT_SIZE[f]);
        int S = (int) (FONT_SIZE[f] * 3), ox = S / 3, base = S * 2 / 3;
        String extra = extraChars();
        BufferedImage[] glyph = new BufferedImage[256];
        int[] adv = new int[256], left = new int[256], right = new int[256], up = new int[256], glyphTop = new int[256];
        int top = S, bottom = 0;
        FontMetrics fm = null;
        StringBuilder order = new StringBuilder();
        for (int c = 32; c < 127; c++) order.append((char) c);
        order.append(extra);
        for (int i = 0; i < order.length(); i++) {
            char c = order.charAt(i);
            BufferedImage b = new BufferedImage(S, S, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = b.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf(c), ox, base);
            fm = g.getFontMetrics();
            g.dispose();
            glyph[c] = b;
            adv[c] = fm.charWidth(c);
            int minX = S, maxX = -1;
            glyphTop[c] = S;
            for (int y = 0; y < S; y++) for (int x = 0; x < S; x++) {
                if ((b.getRGB(x, y) >>> 24) == 0) continue;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                glyphTop[c] = Math.min(glyphTop[c], y);
                if (c < 127) { top = Math.min(top, y); bottom = Math.max(bottom, y); }   // the line: ASCII only
            }
            left[c] = maxX < 0 ? 0 : Math.min(0, minX - ox);
            right[c] = maxX < 0 ? adv[c] - 1 : Math.max(adv[c] - 1, maxX - ox + 1);
        }
        int lineH = bottom - top + 1, baseline = base - top;
        BufferedImage sheet = new BufferedImage(255, 255, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        int recStart = 204 + 4 * extra.length();
        byte[] head = new byte[recStart];
        head[2] = (byte) (adv[' '] - 1);
        head[4] = (byte) extra.length();
        head[5] = (byte) (extra.length() >> 8);
        head[6] = (byte) recStart;
        head[7] = (byte) (recStart >> 8);
        head[9] = (byte) adv['w'];
        head[10] = (byte) lineH;
        head[11] = (byte) baseline;
        for (int c = 32; c < 128; c++) { head[12 + 2 * (c - 32)] = (byte) 0xFF; head[13 + 2 * (c - 32)] = (byte) 0xFF; }
        cellWidth[f][' '] = adv[' '] - 1;
        int sx = 0, sy = 0, rowH = 0, sheetW = 1, n = 0;
        for (int i = 1; i < order.length(); i++) {
            char c = order.charAt(i);
            int w = right[c] - left[c];
            up[c] = Math.max(0, top - glyphTop[c]);
            int h = lineH + up[c];
            if (sx + w > 255) { sx = 0; sy += rowH; rowH = 0; }
            Graphics2D g = sheet.createGraphics();
            g.drawImage(glyph[c].getSubimage(ox + left[c], top - up[c], w, h), sx, sy, null);
            g.dispose();
            rec.write(new byte[] {(byte) w, (byte) h, (byte) sx, (byte) sy, 0, (byte) (baseline + up[c])});
            int at = c < 127 ? 12 + 2 * (c - 32) : 204 + 4 * (i - 95) + 2;    // ASCII ref, or the extra entry's ref
            if (c >= 127) { head[at - 2] = (byte) c; head[at - 1] = (byte) (c >> 8); }
            head[at] = (byte) n;                          // record number, little-endian
            head[at + 1] = (byte) (n >> 8);
            cellWidth[f][c] = w;
            n++;
            sx += w;
            rowH = Math.max(rowH, h);
            sheetW = Math.max(sheetW, sx);
        }
        if (sy + rowH > 255) throw new IllegalStateException("font " + f + " sheet too tall");
        ImageIO.write(sheet.getSubimage(0, 0, sheetW, sy + rowH), "png", new File(OUT + f + ".png"));
        spr(FONT_SPRITE + f, f, sheetW, sy + rowH);
        byte[] blob = new byte[recStart + rec.size()];
        System.arraycopy(head, 0, blob, 0, recStart);
        System.arraycopy(rec.toByteArray(), 0, blob, recStart, rec.size());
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
        if (bytes.size() > 13756) throw new IllegalStateException("sprite.bin is larger than the buffer Resources reads it into");
        write("sprite.bin", bytes.toByteArray());
    }

    static int[][] line(int... xy) {
        int[][] pts = new int[xy.length / 2][];
        for (int i = 0; i < pts.length; i++) pts[i] = new int[] {xy[2 * i], xy[2 * i + 1]};
        return pts;
    }

    // ---------------------------------------------------------------- texts

    // Each row: a slot and its text in the order of LANGS (English, French, German, Italian,
    // Spanish). Slots that no screen shows keep a short neutral label. Language names stay in
    // their own language in every file, so that each can be found whatever language is set.
    static final String[][] OTHER = new String[5][197], TEXT = new String[5][37];
    static final String[] FILLER = {"Text ", "Texte ", "Text ", "Testo ", "Texto "};

    static void o(int i, String... v) { for (int l = 0; l < 5; l++) OTHER[l][i] = v[l]; }
    static void t(int i, String... v) { for (int l = 0; l < 5; l++) TEXT[l][i] = v[l]; }

    static {
        o(0, "Main menu", "Menu principal", "Hauptmenü", "Menu principale", "Menú principal");
        o(2, "Play", "Jouer", "Spielen", "Gioca", "Jugar");
        o(3, "Comics", "BD", "Comics", "Fumetti", "Cómics");
        o(4, "Options", "Options", "Optionen", "Opzioni", "Opciones");
        o(5, "Help", "Aide", "Hilfe", "Aiuto", "Ayuda");
        o(7, "More games", "Plus de jeux", "Mehr Spiele", "Altri giochi", "Más juegos");
        o(9, "Help", "Aide", "Hilfe", "Aiuto", "Ayuda");
        o(10, "Exit", "Quitter", "Beenden", "Esci", "Salir");
        o(11, "Resume", "Reprendre", "Weiter", "Riprendi", "Reanudar");
        o(12, "Restart", "Recommencer", "Neu starten", "Ricomincia", "Reiniciar");
        o(13, "Score table", "Tableau des scores", "Punktetabelle", "Tabella punti", "Tabla de puntos");
        o(14, "Paused", "Pause", "Pause", "Pausa", "Pausa");
        o(15, "Quit", "Abandonner", "Aufgeben", "Abbandona", "Abandonar");
        o(18, "Plane ", "Avion ", "Flugzeug ", "Aereo ", "Avión ");           // + plane number
        o(19, "Level ", "Niveau ", "Level ", "Livello ", "Nivel ");           // + level number
        o(20, "Comics for coins", "BD contre pièces", "Comics für Münzen", "Fumetti per monete", "Cómics por monedas");
        o(21, "Tutorials", "Tutoriels", "Tutorials", "Tutorial", "Tutoriales");
        o(22, "How to play", "Comment jouer", "Spielanleitung", "Come giocare", "Cómo jugar");
        o(23, "Controls", "Commandes", "Steuerung", "Comandi", "Controles");
        o(24, "Items", "Objets", "Gegenstände", "Oggetti", "Objetos");
        o(25, "Scoring", "Points", "Punkte", "Punteggio", "Puntuación");
        o(26, "Planes", "Avions", "Flugzeuge", "Aerei", "Aviones");
        o(27, "Comics", "BD", "Comics", "Fumetti", "Cómics");
        o(28, "Settings", "Réglages", "Einstellungen", "Impostazioni", "Ajustes");
        o(29, "About", "À propos", "Info", "Informazioni", "Acerca de");
        // sound modes (effects, music, off) and vibration, shown as the values of the options rows
        o(30, "Sound effects", "Effets sonores", "Soundeffekte", "Effetti sonori", "Efectos");
        o(31, "Music", "Musique", "Musik", "Musica", "Música");
        o(32, "Sound off", "Son coupé", "Ton aus", "Audio spento", "Sin sonido");
        o(33, "Vibration on", "Vibreur activé", "Vibration an", "Vibrazione sì", "Vibración sí");
        o(34, "Vibration off", "Vibreur désactivé", "Vibration aus", "Vibrazione no", "Vibración no");
        o(36, "Level complete", "Niveau terminé", "Level geschafft", "Livello completato", "Nivel completado");
        o(37, "Bonus table", "Tableau des bonus", "Bonustabelle", "Tabella bonus", "Tabla de bonus");
        o(38, "Continue", "Continuer", "Weiter", "Continua", "Continuar");
        o(52, "Yes", "Oui", "Ja", "Sì", "Sí");
        o(53, "No", "Non", "Nein", "No", "No");
        o(54, "Status", "État", "Status", "Stato", "Estado");
        o(55, "Coins: ", "Pièces : ", "Münzen: ", "Monete: ", "Monedas: ");
        o(56, "To unlock:", "Pour débloquer :", "Zum Freischalten:", "Per sbloccare:", "Para desbloquear:");
        o(57, "Collected:", "Ramassés :", "Gesammelt:", "Raccolti:", "Recogidos:");
        // comic shop choices: [58] or [59] over [60], e.g. "New" over "comic"
        o(58, "New", "Nouvelle", "Neuer", "Nuovo", "Nuevo");
        o(59, "Last", "Dernière", "Letzter", "Ultimo", "Último");
        o(60, "comic", "BD", "Comic", "fumetto", "cómic");
        // score table rows
        o(61, "Items", "Objets", "Gegenstände", "Oggetti", "Objetos");
        o(62, "Special items", "Objets spéciaux", "Spezialobjekte", "Oggetti speciali", "Objetos especiales");
        o(63, "Extras", "Extras", "Extras", "Extra", "Extras");
        o(64, "Targets", "Cibles", "Ziele", "Bersagli", "Blancos");
        o(65, "Bonus points", "Points bonus", "Bonuspunkte", "Punti bonus", "Puntos extra");
        o(66, "Completion", "Réussite", "Abschluss", "Completamento", "Completado");
        o(67, "Total", "Total", "Gesamt", "Totale", "Total");
        // bonus table rows
        o(68, "No ground crash", "Sol évité", "Kein Bodenkontakt", "Mai a terra", "Sin tocar el suelo");
        o(69, "No crash", "Aucune collision", "Kein Zusammenstoß", "Nessuna collisione", "Sin choques");
        o(70, "No items taken", "Aucun objet pris", "Nichts eingesammelt", "Nessun oggetto", "Ningún objeto");
        o(71, "All targets hit", "Toutes les cibles", "Alle Ziele", "Tutti i bersagli", "Todos los blancos");
        o(72, "All bonus items", "Tous les bonus", "Alle Bonusobjekte", "Tutti i bonus", "Todos los bonus");
        o(73, "Five loops", "Cinq loopings", "Fünf Loopings", "Cinque looping", "Cinco rizos");
        o(74, "All specials", "Tous les spéciaux", "Alle Spezialobjekte", "Tutti gli speciali", "Todos los especiales");
        o(75, "No specials", "Aucun spécial", "Keine Spezialobjekte", "Nessuno speciale", "Ningún especial");
        o(76, "All extras", "Tous les extras", "Alle Extras", "Tutti gli extra", "Todos los extras");
        o(77, "Top speed", "Vitesse max", "Vollgas", "Velocità massima", "Velocidad máxima");
        o(78, "No bonus", "Aucun bonus", "Kein Bonus", "Nessun bonus", "Sin bonus");
        o(81, "Continue ", "Continuer ", "Weiter ", "Continua ", "Continuar ");  // + plane-level
        o(82, "New game", "Nouvelle partie", "Neues Spiel", "Nuova partita", "Nueva partida");
        for (int l = 0; l < 5; l++) set(OTHER[l], 116, "English", "Français", "Deutsch", "Italiano", "Español");
        o(126, "Enable sound?", "Activer le son ?", "Ton einschalten?", "Attivare l'audio?", "¿Activar el sonido?");
        o(127, "Quit the level?", "Quitter le niveau ?", "Level verlassen?", "Lasciare il livello?", "¿Salir del nivel?");
        o(128, "Exit the game?", "Quitter le jeu ?", "Spiel beenden?", "Uscire dal gioco?", "¿Salir del juego?");
        o(129, "Open the more games page?", "Ouvrir la page des autres jeux ?", "Seite mit weiteren Spielen öffnen?",
                "Aprire la pagina degli altri giochi?", "¿Abrir la página de más juegos?");
        o(131, "Cancelling...", "Annulation...", "Abbrechen...", "Annullamento...", "Cancelando...");
        // the plane's first-level notice: unlock total, then how to fly
        o(134, "Items to unlock: ", "Objets requis : ", "Zum Freischalten: ", "Per sbloccare: ", "Para desbloquear: ");
        o(135, "Hold Fire: climb", "Feu maintenu : monter", "Feuer halten: steigen", "Tieni Fuoco: sali", "Mantén Fuego: subir");
        o(136, "Release: dive", "Relâcher : descendre", "Loslassen: sinken", "Rilascia: scendi", "Suelta: bajar");
        o(137, "Fire twice: loop", "Feu deux fois : looping", "Zweimal Feuer: Looping", "Fuoco due volte: looping", "Fuego dos veces: rizo");
        o(138, "Collect the items", "Ramassez les objets", "Sammle die Gegenstände", "Raccogli gli oggetti", "Recoge los objetos");
        o(139, "Avoid the ground", "Évitez le sol", "Meide den Boden", "Evita il suolo", "Evita el suelo");
        o(140, "Left key: menu", "Touche gauche : menu", "Linke Taste: Menü", "Tasto sinistro: menu", "Tecla izquierda: menú");
        o(141, "Right key: status", "Touche droite : état", "Rechte Taste: Status", "Tasto destro: stato", "Tecla derecha: estado");
        o(142, "Connecting...", "Connexion...", "Verbinden...", "Connessione...", "Conectando...");
        o(143, "Connection failed.", "Échec de la connexion.", "Verbindung fehlgeschlagen.", "Connessione non riuscita.", "Error de conexión.");
        o(145, "Not enough coins.", "Pas assez de pièces.", "Nicht genug Münzen.", "Monete insufficienti.", "No tienes suficientes monedas.");
        o(146, "Press Fire", "Appuyez sur Feu", "Drücke Feuer", "Premi Fuoco", "Pulsa Fuego");
        o(147, "to start", "pour commencer", "zum Starten", "per iniziare", "para empezar");
        o(148, "Restart the level?", "Recommencer le niveau ?", "Level neu starten?", "Ricominciare il livello?", "¿Reiniciar el nivel?");
        o(149, "Plane ", "Avion ", "Flugzeug ", "Aereo ", "Avión ");           // + plane number + [150]
        o(150, " complete! Next plane open.", " terminé ! Avion suivant débloqué.", " geschafft! Nächstes Flugzeug frei.",
                " completato! Aereo successivo sbloccato.", " completado. ¡Siguiente avión desbloqueado!");
        // soft keys
        o(175, "Menu", "Menu", "Menü", "Menu", "Menú");
        o(176, "Select", "Choisir", "Wählen", "Scegli", "Elegir");
        o(177, "Back", "Retour", "Zurück", "Indietro", "Atrás");
        o(178, "Close", "Fermer", "Schließen", "Chiudi", "Cerrar");
        o(179, "Status", "État", "Status", "Stato", "Estado");
        o(180, "Yes", "Oui", "Ja", "Sì", "Sí");
        o(181, "No", "Non", "Nein", "No", "No");
        o(182, "OK", "OK", "OK", "OK", "OK");
        o(183, "Skip", "Passer", "Überspringen", "Salta", "Saltar");
        o(184, "Retry", "Réessayer", "Wiederholen", "Riprova", "Reintentar");
        o(185, "Cancel", "Annuler", "Abbrechen", "Annulla", "Cancelar");
        o(186, "Next", "Suivant", "Weiter", "Avanti", "Siguiente");
        o(193, "%NAME%", "%NAME%", "%NAME%", "%NAME%", "%NAME%");       // text_xx: every [193] becomes [194]
        o(194, "pilot", "pilote", "Pilot", "pilota", "piloto");

        // script texts: intro (0, 3), end of plane with the next one open (1, 4) or not (2, 5)
        t(0, "Welcome, %NAME%! A new plane is ready.", "Bienvenue, %NAME% ! Un nouvel avion est prêt.",
                "Willkommen, %NAME%! Ein neues Flugzeug ist bereit.", "Benvenuto, %NAME%! Un nuovo aereo è pronto.",
                "¡Bienvenido, %NAME%! Un nuevo avión está listo.");
        t(1, "Plane complete! Well flown, %NAME%.", "Avion terminé ! Bien volé, %NAME%.", "Flugzeug geschafft! Gut geflogen, %NAME%.",
                "Aereo completato! Ben volato, %NAME%.", "¡Avión completado! Buen vuelo, %NAME%.");
        t(2, "Not enough items. Try this plane again.", "Pas assez d'objets. Réessayez cet avion.",
                "Zu wenig Gegenstände. Versuche es noch einmal.", "Oggetti insufficienti. Riprova questo aereo.",
                "Faltan objetos. Vuelve a probar este avión.");
        t(3, "Good luck up there!", "Bonne chance là-haut !", "Viel Glück da oben!", "Buona fortuna lassù!", "¡Buena suerte ahí arriba!");
        t(4, "On to the next plane.", "En route pour l'avion suivant.", "Weiter zum nächsten Flugzeug.", "Avanti con il prossimo aereo.",
                "A por el siguiente avión.");
        t(5, "Back to the planes.", "Retour aux avions.", "Zurück zu den Flugzeugen.", "Torna agli aerei.", "Vuelta a los aviones.");
        // tutorial topics (help list and tutorial scripts), then the scripts' hint
        t(12, "Taking off", "Décollage", "Start", "Decollo", "Despegue");
        t(13, "Climbing", "Montée", "Steigen", "Salita", "Subida");
        t(14, "Diving", "Descente", "Sinkflug", "Picchiata", "Picado");
        t(15, "Loops", "Loopings", "Loopings", "Looping", "Rizos");
        t(16, "Items", "Objets", "Gegenstände", "Oggetti", "Objetos");
        t(17, "The ground", "Le sol", "Der Boden", "Il suolo", "El suelo");
        t(18, "Power-ups", "Atouts", "Power-ups", "Potenziamenti", "Potenciadores");
        t(19, "Multipliers", "Multiplicateurs", "Multiplikatoren", "Moltiplicatori", "Multiplicadores");
        t(20, "Landing", "Atterrissage", "Landung", "Atterraggio", "Aterrizaje");
        t(21, "Status", "État", "Status", "Stato", "Estado");
        t(22, "Pause menu", "Menu pause", "Pausenmenü", "Menu pausa", "Menú de pausa");
        t(23, "Bonuses", "Bonus", "Boni", "Bonus", "Bonificaciones");
        t(24, "Press Fire to go on.", "Appuyez sur Feu pour continuer.", "Drücke Feuer, um weiterzumachen.", "Premi Fuoco per continuare.",
                "Pulsa Fuego para continuar.");
        // plane names
        t(29, "Biplane", "Biplan", "Doppeldecker", "Biplano", "Biplano");
        t(30, "Triplane", "Triplan", "Dreidecker", "Triplano", "Triplano");
        t(31, "Monoplane", "Monoplan", "Eindecker", "Monoplano", "Monoplano");
        t(32, "Seaplane", "Hydravion", "Wasserflugzeug", "Idrovolante", "Hidroavión");
        t(33, "Glider", "Planeur", "Segelflugzeug", "Aliante", "Planeador");
        t(34, "Racer", "Avion de course", "Rennflugzeug", "Aereo da corsa", "Avión de carreras");
        t(35, "Fighter", "Chasseur", "Jagdflugzeug", "Caccia", "Caza");
        t(36, "Transport", "Avion de transport", "Transporter", "Aereo da trasporto", "Avión de transporte");
    }

    // French puts a space before ? ! : ; it is written as a no-break space (which Resources draws
    // as a space), so that a wrapped line never starts with the sign.
    static String typeset(int lang, String s) { return lang == 1 ? s.replaceAll(" ([?!:;])", "\u00A0$1") : s; }

    static String[] table(String[][] texts, int lang) {
        String[] s = new String[texts[lang].length];
        for (int i = 0; i < s.length; i++) s[i] = texts[lang][i] == null ? FILLER[lang] + i : typeset(lang, texts[lang][i]);
        return s;
    }

    static String[] otherText(int lang) {
        String[] s = table(OTHER, lang);
        // An options row is as wide as its first label, and its values are drawn in its place:
        // pad that label (sound off, vibration off) with spaces to the widest value (font 1).
        s[32] = padTo(s[32], s[30], s[31]);
        s[34] = padTo(s[34], s[33]);
        return s;
    }

    static String padTo(String label, String... values) {
        for (String v : values) while (width(1, label) < width(1, v)) label = " " + label + " ";
        return label;
    }

    static int width(int font, String s) {   // as Resources.stringWidth: each drawn width + 1
        int w = 0;
        for (char c : s.toCharArray()) w += (c < 256 && cellWidth[font][c] > 0 ? cellWidth[font][c] : cellWidth[font][' ']) + 1;
        return w;
    }

    static String[] text(int lang) { return table(TEXT, lang); }

    // The characters beyond ASCII that the fonts must draw: those of the texts drawn with them.
    static String extraChars() {
        StringBuilder all = new StringBuilder();
        for (int l = 0; l < 5; l++) for (String s : otherText(l)) all.append(s);
        for (int l = 0; l < 5; l++) for (String s : text(l)) all.append(s);
        StringBuilder extra = new StringBuilder();
        all.chars().filter(c -> c > 126 && c != 0xA0).distinct().sorted().forEach(c -> extra.append((char) c));
        return extra.toString();
    }

    // Help topics, one block each (How to play, Controls, Items, Scoring, Planes, Comics, Settings,
    // About), per language. The page title is shown above the block; lines the block has room for
    // but does not need are empty. In About, SET_VERSION_STRING becomes the MIDlet-Version, and an
    // Internal-Version property takes the block's last line.
    static final int[] HELP_BLOCK = {9, 24, 15, 6, 14, 3, 13, 8};
    static final String[][][] HELP = {
        {   // English
            {"Fly your plane from left to right to the end of each level. ",
             "On the way, collect the items: they count towards the level's target.<BR><BR>",
             "Each plane has three levels. The first begins with a take-off, and the third can end with a landing.<BR><BR>",
             "Keep away from the ground: touching it is a crash that slows you down.<BR><BR>",
             "At the end of a level your points are added to your coins. Collect enough items over a plane's three levels to open the next plane."},
            {"<C>In flight<BR>", "Hold Fire or 5: climb.<BR>", "Let go: dive.<BR>", "Press Fire twice quickly while climbing: loop.<BR>",
             "Left soft key: pause menu.<BR>", "Right soft key: status.<BR><BR>",
             "<C>In menus<BR>", "Up and Down: choose.<BR>", "Left and Right: change a setting.<BR>",
             "Fire or left soft key: confirm.<BR>", "Right soft key: back.<BR><BR>",
             "<C>At any time<BR>", "Star (*): sound on or off.<BR>", "Hash (#): vibration on or off."},
            {"Items: fly through them to collect them. They count towards the level's target.<BR><BR>",
             "Special items: they appear on a plane once you have finished it with enough items to open the next plane. Take all of them, or none, for a bonus.<BR><BR>",
             "Targets: hit them for points, and hit them all for a bonus.<BR><BR>",
             "Bonus items and extras: take them all for a bonus.<BR><BR>",
             "Power-ups: one raises the points multiplier (x2, x3, x4) for a while; another changes for a while how your plane climbs and dives.<BR><BR>",
             "Speed bonus: some objects give more points the faster you fly through them."},
            {"Items, targets, extras and speed bonuses give points, times the multiplier.<BR><BR>",
             "After each level the score table lists what you collected and a completion bonus: from 100 points for half the target up to 250 for all of it.<BR><BR>",
             "The bonus table adds points for feats such as no crash, five loops or top speed.<BR><BR>",
             "All points are added to your coins, and the best result of each level is kept."},
            {"There are eight planes with three levels each. At first only the first plane is open.<BR><BR>",
             "The plane list shows each level's best and target, a tick for each target reached, and an icon for the plane's status.<BR><BR>",
             "Collect enough items over a plane's three levels to open the next plane. The status (right soft key in flight) shows how many you need and how many you have.<BR><BR>",
             "Play offers to continue a game where you left it, or to start a new one."},
            {"In the comic shop a new comic costs 1000 coins; the last comic you bought can be viewed again for free. ",
             "The comic is downloaded, so a network connection is needed. ",
             "Left and Right scroll the strip, the right soft key goes back."},
            {"In Options you can choose:<BR>", "Sound: effects, music or off.<BR>", "Vibration: on or off.<BR>",
             "Language: English, French, German, Italian or Spanish.<BR><BR>",
             "The pause menu of a level has the sound and vibration settings too. Settings and progress are saved on the phone."},
            {"<C>Biplane<BR>", "<C>Version SET_VERSION_STRING<BR><BR>",
             "Fly eight planes through 24 levels, collect items and earn coins."}},
        {   // French
            {"Pilotez votre avion de gauche à droite jusqu'au bout de chaque niveau. ",
             "En chemin, ramassez les objets : ils comptent pour l'objectif du niveau.<BR><BR>",
             "Chaque avion a trois niveaux. Le premier commence par un décollage, et le troisième peut finir par un atterrissage.<BR><BR>",
             "Gardez vos distances avec le sol : le toucher est un accident qui vous ralentit.<BR><BR>",
             "À la fin d'un niveau, vos points s'ajoutent à vos pièces. Ramassez assez d'objets sur les trois niveaux d'un avion pour débloquer l'avion suivant."},
            {"<C>En vol<BR>", "Maintenez Feu ou 5 : monter.<BR>", "Relâchez : descendre.<BR>", "Feu deux fois de suite en montée : looping.<BR>",
             "Touche gauche : menu pause.<BR>", "Touche droite : état.<BR><BR>",
             "<C>Dans les menus<BR>", "Haut et Bas : choisir.<BR>", "Gauche et Droite : changer un réglage.<BR>",
             "Feu ou touche gauche : valider.<BR>", "Touche droite : retour.<BR><BR>",
             "<C>À tout moment<BR>", "Étoile (*) : son activé ou coupé.<BR>", "Dièse (#) : vibreur activé ou coupé."},
            {"Objets : traversez-les pour les ramasser. Ils comptent pour l'objectif du niveau.<BR><BR>",
             "Objets spéciaux : ils apparaissent sur un avion une fois que vous l'avez terminé avec assez d'objets pour débloquer l'avion suivant. Prenez-les tous, ou aucun, pour un bonus.<BR><BR>",
             "Cibles : touchez-les pour marquer des points, et touchez-les toutes pour un bonus.<BR><BR>",
             "Objets bonus et extras : prenez-les tous pour un bonus.<BR><BR>",
             "Atouts : l'un augmente un moment le multiplicateur de points (x2, x3, x4) ; un autre change un moment la façon dont votre avion monte et descend.<BR><BR>",
             "Bonus de vitesse : certains objets rapportent d'autant plus de points que vous les traversez vite."},
            {"Les objets, les cibles, les extras et les bonus de vitesse rapportent des points, multipliés par le multiplicateur.<BR><BR>",
             "Après chaque niveau, le tableau des scores montre ce que vous avez ramassé et un bonus de réussite : de 100 points pour la moitié de l'objectif à 250 pour sa totalité.<BR><BR>",
             "Le tableau des bonus ajoute des points pour des exploits comme aucune collision, cinq loopings ou la vitesse max.<BR><BR>",
             "Tous les points s'ajoutent à vos pièces, et le meilleur résultat de chaque niveau est conservé."},
            {"Il y a huit avions de trois niveaux chacun. Au début, seul le premier avion est disponible.<BR><BR>",
             "La liste des avions montre pour chaque niveau le meilleur résultat et l'objectif, une coche pour chaque objectif atteint, et une icône pour l'état de l'avion.<BR><BR>",
             "Ramassez assez d'objets sur les trois niveaux d'un avion pour débloquer l'avion suivant. L'état (touche droite en vol) montre combien il en faut et combien vous en avez.<BR><BR>",
             "Jouer propose de continuer une partie là où vous l'avez laissée, ou d'en commencer une nouvelle."},
            {"Dans la boutique de BD, une nouvelle BD coûte 1000 pièces ; la dernière BD achetée peut être revue gratuitement. ",
             "La BD est téléchargée : une connexion réseau est nécessaire. ",
             "Gauche et Droite font défiler la planche, la touche droite revient en arrière."},
            {"Dans Options, vous pouvez choisir :<BR>", "Son : effets, musique ou coupé.<BR>", "Vibreur : activé ou désactivé.<BR>",
             "Langue : anglais, français, allemand, italien ou espagnol.<BR><BR>",
             "Le menu pause d'un niveau propose aussi le son et le vibreur. Les réglages et la progression sont enregistrés sur le téléphone."},
            {"<C>Biplane<BR>", "<C>Version SET_VERSION_STRING<BR><BR>",
             "Pilotez huit avions dans 24 niveaux, ramassez des objets et gagnez des pièces."}},
        {   // German
            {"Fliege mit deinem Flugzeug von links nach rechts bis zum Ende jedes Levels. ",
             "Sammle unterwegs die Gegenstände ein: Sie zählen für das Ziel des Levels.<BR><BR>",
             "Jedes Flugzeug hat drei Level. Das erste beginnt mit einem Start, das dritte kann mit einer Landung enden.<BR><BR>",
             "Halte Abstand zum Boden: Eine Berührung ist ein Unfall und bremst dich.<BR><BR>",
             "Am Ende eines Levels werden deine Punkte deinen Münzen gutgeschrieben. Sammle in den drei Leveln eines Flugzeugs genug Gegenstände, um das nächste Flugzeug freizuschalten."},
            {"<C>Im Flug<BR>", "Feuer oder 5 halten: steigen.<BR>", "Loslassen: sinken.<BR>", "Beim Steigen zweimal schnell Feuer: Looping.<BR>",
             "Linke Softtaste: Pausenmenü.<BR>", "Rechte Softtaste: Status.<BR><BR>",
             "<C>In Menüs<BR>", "Hoch und Runter: auswählen.<BR>", "Links und Rechts: Einstellung ändern.<BR>",
             "Feuer oder linke Softtaste: bestätigen.<BR>", "Rechte Softtaste: zurück.<BR><BR>",
             "<C>Jederzeit<BR>", "Stern (*): Ton an oder aus.<BR>", "Raute (#): Vibration an oder aus."},
            {"Gegenstände: Fliege hindurch, um sie einzusammeln. Sie zählen für das Ziel des Levels.<BR><BR>",
             "Spezialobjekte: Sie erscheinen bei einem Flugzeug, sobald du es mit genug Gegenständen für das nächste Flugzeug abgeschlossen hast. Nimm alle oder keines für einen Bonus.<BR><BR>",
             "Ziele: Triff sie für Punkte, und triff alle für einen Bonus.<BR><BR>",
             "Bonusobjekte und Extras: Nimm alle für einen Bonus.<BR><BR>",
             "Power-ups: Eines erhöht eine Zeit lang den Punktemultiplikator (x2, x3, x4), ein anderes ändert eine Zeit lang, wie dein Flugzeug steigt und sinkt.<BR><BR>",
             "Geschwindigkeitsbonus: Manche Objekte bringen umso mehr Punkte, je schneller du hindurchfliegst."},
            {"Gegenstände, Ziele, Extras und Geschwindigkeitsboni bringen Punkte, mal dem Multiplikator.<BR><BR>",
             "Nach jedem Level zeigt die Punktetabelle, was du gesammelt hast, und einen Abschlussbonus: von 100 Punkten für das halbe Ziel bis 250 für das ganze.<BR><BR>",
             "Die Bonustabelle gibt Punkte für Leistungen wie keinen Zusammenstoß, fünf Loopings oder Vollgas.<BR><BR>",
             "Alle Punkte werden deinen Münzen gutgeschrieben, und das beste Ergebnis jedes Levels wird gespeichert."},
            {"Es gibt acht Flugzeuge mit je drei Leveln. Zu Beginn ist nur das erste Flugzeug frei.<BR><BR>",
             "Die Flugzeugliste zeigt für jedes Level Bestwert und Ziel, einen Haken für jedes erreichte Ziel und ein Symbol für den Status des Flugzeugs.<BR><BR>",
             "Sammle in den drei Leveln eines Flugzeugs genug Gegenstände, um das nächste freizuschalten. Der Status (rechte Softtaste im Flug) zeigt, wie viele du brauchst und wie viele du hast.<BR><BR>",
             "Spielen bietet an, ein Spiel dort fortzusetzen, wo du aufgehört hast, oder ein neues zu beginnen."},
            {"Im Comicladen kostet ein neuer Comic 1000 Münzen; den zuletzt gekauften Comic kannst du kostenlos noch einmal ansehen. ",
             "Der Comic wird heruntergeladen, dafür ist eine Netzverbindung nötig. ",
             "Links und Rechts blättern durch den Streifen, die rechte Softtaste führt zurück."},
            {"Unter Optionen kannst du wählen:<BR>", "Ton: Soundeffekte, Musik oder aus.<BR>", "Vibration: an oder aus.<BR>",
             "Sprache: Englisch, Französisch, Deutsch, Italienisch oder Spanisch.<BR><BR>",
             "Auch das Pausenmenü im Level bietet Ton und Vibration. Einstellungen und Fortschritt werden auf dem Telefon gespeichert."},
            {"<C>Biplane<BR>", "<C>Version SET_VERSION_STRING<BR><BR>",
             "Fliege acht Flugzeuge durch 24 Level, sammle Gegenstände und verdiene Münzen."}},
        {   // Italian
            {"Guida il tuo aereo da sinistra a destra fino alla fine di ogni livello. ",
             "Lungo il percorso raccogli gli oggetti: contano per l'obiettivo del livello.<BR><BR>",
             "Ogni aereo ha tre livelli. Il primo inizia con un decollo e il terzo può finire con un atterraggio.<BR><BR>",
             "Stai lontano dal suolo: toccarlo è un incidente che ti rallenta.<BR><BR>",
             "Alla fine di un livello i tuoi punti si aggiungono alle monete. Raccogli abbastanza oggetti nei tre livelli di un aereo per sbloccare l'aereo successivo."},
            {"<C>In volo<BR>", "Tieni premuto Fuoco o 5: sali.<BR>", "Rilascia: scendi.<BR>", "Fuoco due volte di seguito mentre sali: looping.<BR>",
             "Tasto sinistro: menu pausa.<BR>", "Tasto destro: stato.<BR><BR>",
             "<C>Nei menu<BR>", "Su e Giù: scegli.<BR>", "Sinistra e Destra: cambia un'impostazione.<BR>",
             "Fuoco o tasto sinistro: conferma.<BR>", "Tasto destro: indietro.<BR><BR>",
             "<C>In qualsiasi momento<BR>", "Asterisco (*): audio sì o no.<BR>", "Cancelletto (#): vibrazione sì o no."},
            {"Oggetti: attraversali per raccoglierli. Contano per l'obiettivo del livello.<BR><BR>",
             "Oggetti speciali: compaiono su un aereo dopo che lo hai completato con abbastanza oggetti per sbloccare l'aereo successivo. Prendili tutti, o nessuno, per un bonus.<BR><BR>",
             "Bersagli: colpiscili per fare punti, e colpiscili tutti per un bonus.<BR><BR>",
             "Oggetti bonus ed extra: prendili tutti per un bonus.<BR><BR>",
             "Potenziamenti: uno aumenta per un po' il moltiplicatore dei punti (x2, x3, x4); un altro cambia per un po' il modo in cui il tuo aereo sale e scende.<BR><BR>",
             "Bonus velocità: alcuni oggetti danno tanti più punti quanto più velocemente li attraversi."},
            {"Oggetti, bersagli, extra e bonus velocità danno punti, moltiplicati per il moltiplicatore.<BR><BR>",
             "Dopo ogni livello la tabella punti mostra ciò che hai raccolto e un bonus di completamento: da 100 punti per metà dell'obiettivo fino a 250 per l'obiettivo intero.<BR><BR>",
             "La tabella bonus aggiunge punti per imprese come nessuna collisione, cinque looping o la velocità massima.<BR><BR>",
             "Tutti i punti si aggiungono alle tue monete, e il miglior risultato di ogni livello viene conservato."},
            {"Ci sono otto aerei con tre livelli ciascuno. All'inizio è disponibile solo il primo aereo.<BR><BR>",
             "L'elenco degli aerei mostra per ogni livello il miglior risultato e l'obiettivo, un segno di spunta per ogni obiettivo raggiunto e un'icona per lo stato dell'aereo.<BR><BR>",
             "Raccogli abbastanza oggetti nei tre livelli di un aereo per sbloccare il successivo. Lo stato (tasto destro in volo) mostra quanti ne servono e quanti ne hai.<BR><BR>",
             "Gioca propone di continuare una partita da dove l'hai lasciata o di iniziarne una nuova."},
            {"Nel negozio di fumetti un nuovo fumetto costa 1000 monete; l'ultimo fumetto acquistato si può rivedere gratis. ",
             "Il fumetto viene scaricato, quindi serve una connessione di rete. ",
             "Sinistra e Destra scorrono la striscia, il tasto destro torna indietro."},
            {"In Opzioni puoi scegliere:<BR>", "Audio: effetti, musica o spento.<BR>", "Vibrazione: sì o no.<BR>",
             "Lingua: inglese, francese, tedesco, italiano o spagnolo.<BR><BR>",
             "Anche il menu pausa di un livello ha le impostazioni di audio e vibrazione. Impostazioni e progressi vengono salvati sul telefono."},
            {"<C>Biplane<BR>", "<C>Versione SET_VERSION_STRING<BR><BR>",
             "Guida otto aerei in 24 livelli, raccogli oggetti e guadagna monete."}},
        {   // Spanish
            {"Vuela con tu avión de izquierda a derecha hasta el final de cada nivel. ",
             "Por el camino, recoge los objetos: cuentan para el objetivo del nivel.<BR><BR>",
             "Cada avión tiene tres niveles. El primero empieza con un despegue y el tercero puede acabar con un aterrizaje.<BR><BR>",
             "Mantente lejos del suelo: tocarlo es un choque que te frena.<BR><BR>",
             "Al final de un nivel, tus puntos se suman a tus monedas. Recoge suficientes objetos en los tres niveles de un avión para desbloquear el siguiente."},
            {"<C>En vuelo<BR>", "Mantén Fuego o 5: subir.<BR>", "Suelta: bajar.<BR>", "Fuego dos veces seguidas al subir: rizo.<BR>",
             "Tecla izquierda: menú de pausa.<BR>", "Tecla derecha: estado.<BR><BR>",
             "<C>En los menús<BR>", "Arriba y Abajo: elegir.<BR>", "Izquierda y Derecha: cambiar un ajuste.<BR>",
             "Fuego o tecla izquierda: aceptar.<BR>", "Tecla derecha: volver.<BR><BR>",
             "<C>En cualquier momento<BR>", "Asterisco (*): sonido sí o no.<BR>", "Almohadilla (#): vibración sí o no."},
            {"Objetos: atraviésalos para recogerlos. Cuentan para el objetivo del nivel.<BR><BR>",
             "Objetos especiales: aparecen en un avión cuando lo has terminado con suficientes objetos para desbloquear el siguiente. Recógelos todos, o ninguno, para un bonus.<BR><BR>",
             "Blancos: dales para sumar puntos, y dales a todos para un bonus.<BR><BR>",
             "Objetos bonus y extras: recógelos todos para un bonus.<BR><BR>",
             "Potenciadores: uno aumenta durante un rato el multiplicador de puntos (x2, x3, x4); otro cambia durante un rato cómo sube y baja tu avión.<BR><BR>",
             "Bonus de velocidad: algunos objetos dan más puntos cuanto más rápido los atraviesas."},
            {"Los objetos, los blancos, los extras y los bonus de velocidad dan puntos, multiplicados por el multiplicador.<BR><BR>",
             "Tras cada nivel, la tabla de puntos muestra lo que has recogido y un bonus de completado: de 100 puntos por la mitad del objetivo a 250 por todo.<BR><BR>",
             "La tabla de bonus suma puntos por hazañas como no chocar, cinco rizos o la velocidad máxima.<BR><BR>",
             "Todos los puntos se suman a tus monedas, y se guarda el mejor resultado de cada nivel."},
            {"Hay ocho aviones con tres niveles cada uno. Al principio solo está disponible el primero.<BR><BR>",
             "La lista de aviones muestra para cada nivel el mejor resultado y el objetivo, una marca por cada objetivo logrado y un icono con el estado del avión.<BR><BR>",
             "Recoge suficientes objetos en los tres niveles de un avión para desbloquear el siguiente. El estado (tecla derecha en vuelo) muestra cuántos necesitas y cuántos tienes.<BR><BR>",
             "Jugar ofrece continuar una partida donde la dejaste o empezar una nueva."},
            {"En la tienda de cómics, un cómic nuevo cuesta 1000 monedas; el último cómic comprado se puede volver a ver gratis. ",
             "El cómic se descarga, así que hace falta una conexión de red. ",
             "Izquierda y Derecha desplazan la tira; la tecla derecha vuelve atrás."},
            {"En Opciones puedes elegir:<BR>", "Sonido: efectos, música o sin sonido.<BR>", "Vibración: sí o no.<BR>",
             "Idioma: inglés, francés, alemán, italiano o español.<BR><BR>",
             "El menú de pausa de un nivel también tiene los ajustes de sonido y vibración. Los ajustes y el progreso se guardan en el teléfono."},
            {"<C>Biplane<BR>", "<C>Versión SET_VERSION_STRING<BR><BR>",
             "Vuela con ocho aviones por 24 niveles, recoge objetos y gana monedas."}}};

    static String[] helpText(int lang) {
        List<String> all = new ArrayList<>();
        for (int b = 0; b < 8; b++) {
            String[] lines = HELP[lang][b];
            if (lines.length > HELP_BLOCK[b] - (b == 7 ? 1 : 0)) throw new IllegalStateException("help block " + b + " too long");
            for (int j = 0; j < HELP_BLOCK[b]; j++) all.add(j < lines.length ? typeset(lang, lines[j]) : "");
        }
        return all.toArray(new String[0]);
    }

    static void set(String[] s, int from, String... v) { System.arraycopy(v, 0, s, from, v.length); }

    static void writeTexts() throws IOException {
        for (int l = 0; l < LANGS.length; l++) {
            writeStrings("othertext_" + LANGS[l] + ".bin", otherText(l));
            writeStrings("helptext_" + LANGS[l] + ".bin", helpText(l));
            writeStrings("text_" + LANGS[l] + ".bin", text(l));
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
        return obj(33, 24, 0, 9, 2, 16, 3, 16, 13, 10, 19, -1, 20, originX, 21, originY, 23, draw);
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
        if (!"\u00e9".equals("é")) throw new IllegalStateException("read this file as UTF-8: java -Dfile.encoding=UTF-8 tools/DataWriter.java");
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
