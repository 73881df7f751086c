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
        spr(460, 10, 200, 120);      // intro picture
        for (int i = 1; i <= 9; i++) spr(460 + i, 10 + i, 64, 64);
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
        o.writeShort(114);                                   // 3. animations: 1 looping frame each
        for (int a = 0; a < 114; a++) {
            o.writeShort(0); o.writeShort(1); o.writeShort(1);               // skipped, frame count, loop flag
            o.writeShort(252); o.writeShort(100); o.writeShort(0); o.writeShort(0); // sprite, ms, dx, dy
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
        if (bytes.size() > 13598) throw new IllegalStateException("sprite.bin is larger than the buffer Resources reads it into");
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

    static void writeObjects() throws IOException {
        short[][] rec = new short[85][];
        rec[0] = item(true);    // types 0..2, counted towards the level's target
        rec[1] = item(false);   // the other item types
        rec[31] = player();
        for (int r = 53; r <= 84; r++) rec[r] = actor();   // types 51..82 always load records 53..84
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
    // 3..14 tutorials (flight art): topic text[12 + entry - 3] over the plane sprite, then a hint.
    // Each plays two steps, then ends.
    static void writeEvents() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(new Script().camera(0, 0).rect(1, COLORS[14], 0, 0, 240, 320).tile(1, 460, 16, 30)
                .text(1, 0, 2, 116, 170, 200, 60).sound(21).waitMs(1500).step()
                .hideText(1).text(2, 3, 2, 116, 170, 200, 60).waitMs(1000).step().entry());
        for (int e = 1; e <= 2; e++) {
            all.write(new Script().camera(0, 0).rect(1, COLORS[14], 0, 0, 240, 320).tile(1, 470, 36, 60)
                    .text(1, e, 2, 116, 130, 200, 60).sound(22).waitMs(1500).step()
                    .hideText(1).text(2, 3 + e, 2, 116, 130, 200, 60).waitMs(1000).step().entry());
        }
        for (int t = 0; t < 12; t++) {
            all.write(new Script().camera(0, 0).tile(1, 181, 110, 78)
                    .text(1, 12 + t, 2, 120, 180, 220, 40).waitMs(1000).step()
                    .text(2, 24, 0, 120, 210, 220, 40).waitMs(1000).step().entry());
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
