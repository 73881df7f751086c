/*
 * Builds one level when constructed. It resets a shared int array of state slots and reads one map
 * record from a packed binary resource. That record becomes level parameters, per-type sprite slot
 * tables, object and path lists and a sky gradient. The constructor calls loadMap, then
 * loadObjects, then loads an image group and builds two background images from colour values that
 * loadMap stored in state[103] and state[104]. buildMinimap runs last. Failures inside loadMap or
 * the image stage end that stage quietly instead of propagating.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController implements Screen
{
    private SnoopyRedBaron  game;
    private GameData        display;
    /**
     * May be null; paint checks before rendering it, after the hud so the menu lies on top.
     */
    private ListMenu        menu;
    /**
     * May be null; paint checks before drawing it.
     */
    private Hud             hud;

    /**
     * One int array holds counters, level parameters and lookup tables at fixed slots. For
     * example, 131..213 hold the sprite count per type, 214..296 the first sprite index per type,
     * and 297..379 a per-type value from the map, so the length 380 is exactly 297 + 83.
     * Each index keeps the same meaning in every method and every branch of update; the length
     * 380 bounds every index used, including computed ones such as state[type + 131].
     * For example, [0] holds the play phase, [4] blocks input, [6] holds the remembered menu
     * selection, [7] the overlay screen, [18] the score and [19] the score multiplier; state[22]
     * is speed and state[23] is heading in degrees times 256, so 92160 is one full turn of 360°.
	 * Event script slots: 120 current step, 121 step count, 122 commands in the step, 123 set when
	 * the next step must be started, 124 blend percent, 128/129/130 entry counts for the three
	 * tables, and 214 plus a script id gives a sprite index.
     */
    private int[] state = new int[380];
    /*
     * 0 : oyun moduna göre iş yapan değişken
     *
     * 1 : kutu içeriği açık ise "true"
     *
     * 4 : "true" ise menü ve hud çizilmiyor
     *
     * 8 : oyun haritasının genişliği (MaxX)
     * 9 : oyun haritasının yüksekliği (MaxY)
     * 10 : kameranın x değeri
     * 11 : kameranın y değeri
     *
     * 15: haritanın bir tarafını gösteren çift sayı
     *
     * 49 : puan değeri
     * 64 : ana silahın tipi
     * 68 : ikinci silahın tipi
     *
     * 99 : listedeki toplam satır sayısı
     * 100 : ekranda gösterilen satır sayısı
     * 106 : yazı tipi indisi
     * 128 : map sprite hareketli renk deseni katman sayısı
     * 129 : map sprite hareketli imaj deseni katman sayısı
     * 130 : map sprite hareketli yazı katman sayısı
     * 116, 117 : arka plan renk indisleri
     * 115 : harita resimlerinden dilim sayısı
     * 214 : map spriteların elemanları eski value sprite Rumuzu index satırı
     * 245 : sprite rumuzu
     *
     * 112 : spritesheet item dizisinde okanan satır
     * 271 : oyuncunun sprite rumuzu
     *
     * 109 : canlanan düşmanın y pozisyonu
     * 110 : canlanan düşmanın rumuzu
     */

    public  static boolean  redrawNeeded = false;

    // Play
    /**
	 * Indexed [step][command][field]: field 0 is the opcode (0 ends the list), field 1 the done
	 * flag, zero when loaded, and fields 2 onward hold the opcode's operands; field 2 usually
	 * becomes the countdown when the step starts.
	 */
	private int[][][] levelData;
	/**
	 * Eight ints per entry: the id, six script values (slot 1 is the colour that opcode 6 blends),
	 * then an active flag.
	 */
    private int[] rectLayer;  // renkli dikdörtgen katmanı
    /**
     * Seven ints per entry: [1] holds the frame id in its low 12 bits, [2] and [3] hold the 24.8 x
     * and y, [4] and [5] hold the extra repeats across and down, and [6] is nonzero when visible;
     * only the first state[129] entries are drawn. [0] holds the id the script finds it by.
     */
    private int[] imageLayer;  // döşenen imaj katmanı
    /**
     * Eleven ints per entry: [2] font, [3] and [4] 24.8 position, [6] 24.8 block height, [7]
     * alignment code, [8] line count, [9] first index into textLines, [10] nonzero when visible; only
     * the first state[130] entries are drawn. [0] to [7] are script values, [0] the id the script
     * finds it by.
     */
    private int[] textLayer;  // yazı katmanı
	/**
	 * Laid-out lines of every text entry, appended in creation order and dropped by resetLevel.
     * Text lines that text-layer entries refer to by start index plus count.
	 */
	private String[] textLines;
	/**
	 * Live objects, addressed by index. Their x and y carry 8 fractional bits, since whole units
	 * are read with >> 8, and their data array holds per-object values such as points, state and
	 * script slots.
     * paint reads attributes 6 to 10 as anchor code, a flag, width, height and colour index.
	 */
	private Sprite[] sprites;
	/**
	 * Rows are read as type, x, y and status, with x and y in pixels; status 0 may spawn, 1 is
	 * spawned and -1 never spawns again. activateZones needs the rows sorted by x.
     * x runs along the map's long axis and y across it. The mini-map scan also stops at the
     * first row past its window.
	 */
	private short[][] items;			// All the items in the level
    /**
     * One entry per object type 0..82; loadMap clears all 83 before reading a map.
     * Per-type template sprites; their data arrays supply the reset values for timers when a
     * moving sprite reverses direction, and type 31's data[17] is the threshold for one
     * end-of-level bonus.
     * data[0] of an entry decides whether items of that type appear on the mini-map; only
     * kinds 1 and 7 do.
	 * runCommand copies data[19] and data[20] of type 32 into freshly spawned objects of that type.
     */
	private Sprite[] objectTypes = new Sprite[83];	// List of all declared objects (object types) 
	private short[][] paths;			// Ground path segments
    /**
     * Draw entries, one row per drawn part: [0] animation id, [1] and [2] position in whole units,
     * [3] a value copied from the owner's data[15], [4] frame index, [5] time spent on the frame
     * and [6] a visible flag.
	 * [3] is the layer, [4] is passed with the id to the Resources frame helpers, and [5] is reset
	 * to 0 with [4] when activateObject rebuilds the row.
	 */
	private short[][] drawList;			// The drawing list for sprites
	/**
	 * Indices into drawList in drawing order, ended by -1, so it needs one more slot than the
	 * number of enabled rows.
	 */
	private short[] drawOrder;
    private int[][]     skyBands;       // color / height of each horizontal band of the sky

    /**
     * Holds 72 entries per full cycle, so one per 5 degrees, with 256 standing for 1.0; the peak
     * is at index 18. cosTable is the same curve shifted by 18 entries.
     */
    private final int[] sineTable = {0,22,44,66,87,108,127,146,164,181,196,209,221,232,240,247,252,255,256,255,252,247,240,232,
                            221,209,196,181,164,146,127,108,87,66,44,22,0,-22,-44,-66,-87,-108,-128,-146,-164,-181,-196,
                            -209,-221,-232,-240,-247,-252,-255,-256,-255,-252,-247,-240,-232,-221,-209,-196,-181,-164,
                            -146,-128,-108,-87,-66,-44,-22};
    private final int[] cosTable = {256,255,252,247,240,232,221,209,196,181,164,146,128,108,87,66,44,22,0,-22,-44,-66,-87,-108,-127,
                            -146,-164,-181,-196,-209,-221,-232,-240,-247,-252,-255,-256,-255,-252,-247,-240,-232,-221,-209,
                            -196,-181,-164,-146,-128,-108,-87,-66,-44,-22,0,22,44,66,87,108,128,146,164,181,196,
                            209,221,232,240,247,252,255};
	/**
	 * directionAngle counts how many entries lie below a slope scaled by 256 and multiplies by 5;
	 * a slope of 256 passes the first ten entries and gives 50 degrees.
	 */
	private final int[] slopeLimits = new int[]		// Slope limits
	{
			0, 22, 45, 68, 93, 119, 147, 179, 214, 255, 305, 365, 443, 548, 703, 955, 1451, 2926
	};

    /**
     * Map slices laid end to end across the mini-map strip; the first state[115] of them count
     * toward the total width.
     */
    private Image[] images;
    /**
     * Rows for the score and bonus tables, three strings each; with 22 rows, a table that tries to
     * write past row 21 throws and the outer catch ends the tick.
     * The list in modes 23 and 24 shows rows state[75] through state[75] + state[100] - 1.
	 * Column 0 holds a line of text, and column 1 is empty except on a message's last row, where
	 * it holds the points.
     */
    private String[][] tableRows = new String[22][3];
    /**
     * Set once the event script in state 12 has reported completion, so the completion handling
     * (advance and stopping sound) runs only once.
     */
    private boolean scriptFinished = false;
    /**
     * Reset to 0 before the bonus table is rebuilt in state 24.
	 * Incremented once per addMessage call, however many rows the message filled.
     */
    private int messageCount = 0;
    /**
     * Seven rows that differ only in the last column, which doubles each row from 16*128 up to
     * 16*8192.
     */
	// key sequences that trigger the cheats
	private final int[][] cheatCodes = {
			{256, 131072, 131072, 256, 2048},
			{256, 131072, 131072, 256, 4096},
			{256, 131072, 131072, 256, 8192},
			{256, 131072, 131072, 256, 16384},
			{256, 131072, 131072, 256, 32768},
			{256, 131072, 131072, 256, 65536},
			{256, 131072, 131072, 256, 131072}
			};
	/**
	 * Index of the next expected key in each row of cheatCodes. It returns to 0 when a row
	 * completes, so it stays below 5.
	 */
	private int[] cheatProgress = new int[7];
    public static boolean anyMatched = false;

    /** Creates a new instance of GameController */
    public GameController(GameData display, SnoopyRedBaron game, int mode) {
        this.display = display;
        this.game = game;
        state[7] = -1;
        state[0] = mode;
        sprites = null;
        items = null;
        paths = null;
        drawList = null;
        drawOrder = null;
        Resources.curveCount = 0;
        skyBands = null;
        System.gc();
        state[25] = 3;
        state[27] = 3;
        state[28] = 0;
        state[23] = 0;
        state[20] = 0;
        state[21] = 0;
        state[29] = 0;
        state[19] = 1;
        state[109] = -1;
        state[111] = 0;
        state[110] = 0;
        state[12] = 122880;
        state[13] = 61440;
        this.display.setProgress(40);
        // loadMap must run before the background block below, because that block reads state[103]
        // and state[104], which loadMap fills; if loadMap stops early they stay 0.
        loadMap();
        loadObjects();
        try {
            // When state[0], the constructor's mode, is 12 or 13, image group 2 is loaded and no
            // coloured background images are built.
            if (state[0] != 12 && state[0] != 13) {
                Resources.loadGroup(3);
                int skyIndex = Resources.spriteTable[365][0];
                Resources.images[skyIndex] = this.display.createImage(skyIndex, state[103]);
                int horizonIndex = Resources.spriteTable[372][0];
                Resources.images[horizonIndex] = this.display.createImage(horizonIndex, state[104]);
            } else {
                Resources.loadGroup(2);
            }
            // An exception in loadGroup or createImage skips the rest of this block, buildMinimap
            // included.
            buildMinimap();
        } catch (Exception e) {
            // level starts without its backgrounds
        }
    }

    /**
     * Picks the map by splitting globals[42] with globals[36] maps per file: globals[42]=7 and
     * globals[36]=5 give file maps1.bin and map index 2 inside it.
     */
    private void loadMap() {
        try {
            int mapFile = GameData.globals[42] / GameData.globals[36];
            int mapIndex = GameData.globals[42] % GameData.globals[36];
            String name = "maps" + mapFile + ".bin";
            InputStream in;
            // The resource is opened twice: once to measure its length, then again so a buffer of
            // exactly that size can be filled from the start.
            int size = GameData.streamLength(in = getClass().getResourceAsStream("/" + name));
            in.close();
            in = getClass().getResourceAsStream("/" + name);
            byte[] packed = new byte[size];
            new DataInputStream(in).readFully(packed);
            in.close();
            display.setProgress(47);

            // header: map count, then one 32-bit offset per map
            int mapCount = (packed[0] & 0xff) << 8 | packed[1] & 0xff;
            // The offset table starts at byte 2 with 4 bytes per map, so map 2 reads its start at
            // bytes 10..13. The next entry gives the end, except for the last map, which runs to
            // the end of the file.
            int pos = 2 + (mapIndex << 2);
            int start = (packed[pos++] & 0xff) << 24 | (packed[pos++] & 0xff) << 16 | (packed[pos++] & 0xff) << 8 | packed[pos++] & 0xff;
            int end;
            if (mapIndex == mapCount - 1) {
                end = packed.length;
            } else {
                end = (packed[pos++] & 0xff) << 24 | (packed[pos++] & 0xff) << 16 | (packed[pos++] & 0xff) << 8 | packed[pos] & 0xff;
            }
            // Only this map's bytes are kept; the whole-file buffer becomes garbage before the
            // collection request on the next lines.
            byte[] data = new byte[end - start];
            System.arraycopy(packed, start, data, 0, data.length);
            System.gc();
            display.setProgress(50);

            int unit = GameData.globals[37];
            // The first two bytes of the record are skipped. Every field up to the type table is a
            // big-endian 32-bit int read strictly in this order, so adding or moving a field
            // shifts all later ones.
            int p = 2;
            // state[116], state[117] and state[118] are indexes into Resources.colors for the top,
            // middle and bottom sky colours used when the bands are built below.
            state[116] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[117] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[118] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            int topBands = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            int bottomBands = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            int topPercent = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            int bottomPercent = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // Zero, negative or over-100 percentages fall back to 20 and 20, so the top and bottom
            // parts together never claim more than the whole height.
            if (topPercent <= 0 || bottomPercent <= 0 || topPercent + bottomPercent > 100) {
                topPercent = 20;
                bottomPercent = 20;
            }
            state[40] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[41] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // Values multiplied by globals[37] are converted from map units to world units; the
            // same scaling is applied to state[51], state[8], state[9] and the object and
            // path coordinates.
            state[42] = unit * ((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff);
            state[43] = unit * ((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff);
            state[44] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[45] = unit * ((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff);
            state[46] = unit * ((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff);
            // Percentages become 8-bit fixed point as value*256/100: 50 becomes 128 and 100
            // becomes 256.
            state[53] = (((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff) << 8) / 100;
            state[54] = (((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff) << 8) / 100;
            state[55] = (((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff) << 8) / 100;
            state[56] = (((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff) << 8) / 100;
            state[16] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[17] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[14] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[39] = (((data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff) << 8) / 100;
            state[48] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[47] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[70] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[51] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[51] = state[51] * GameData.globals[37];
            state[103] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[104] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[106] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[50] = (data[p++] & 0xff) << 24 | (data[p++] & 0xff) << 16 | (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            display.setProgress(52);

            // Every type starts with zero sprites and value -1, so types the map does not list get
            // no sprite slots.
            for (int n = 0; n < 83; n++) {
                state[n + 131] = 0;
                state[n + 297] = -1;
                this.objectTypes[n] = null;
            }
            int typeCount = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // Each record has three 16-bit fields: type, sprite count and value. If a type is
            // listed twice, the later record wins.
            for (int n = 0; n < typeCount; n++) {
                int type = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
                state[type + 131] = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
                state[type + 297] = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            }
            // types 51..82 always get one sprite each
            int slot = 53;
            // This overrides any map entry for types 51..82: type 51 gets value 53 and type 82
            // gets 84, each with a count of 1.
            for (int n = 51; n < 83; n++) {
                state[n + 297] = slot;
                state[n + 131] = 1;
                slot++;
            }
            int total = 0;
            // Prefix sum of the counts gives each type's first index into sprites. Counts 2, 0, 3
            // give starts 0, 2, 2 and a total of 5. The fixed types guarantee a total of at least
            // 32.
            for (int n = 0; n < 83; n++) {
                state[n + 214] = total;
                total += state[n + 131];
            }
            sprites = new Sprite[total];
            display.setProgress(55);

            state[8] = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            state[9] = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // state[9] in world units is the full height shared out among the sky bands below.
            state[8] *= GameData.globals[37];
            state[9] *= GameData.globals[37];

            int objectCount = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // Each object stores a type, scaled x and y, and a slot-3 flag that starts at 0. The
            // scaled coordinates must fit in a short.
            items = new short[objectCount][4];
            for (int n = 0; n < objectCount; n++) {
                items[n][0] = (short) (data[p++] & 0xff00 | data[p++] & 0xff);
                items[n][1] = (short) (GameData.globals[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                items[n][2] = (short) (GameData.globals[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                items[n][3] = 0;
                // Tallies objects by category into state[88..93]. Types 3 and 4 get flag -1 and
                // are not counted when globals[118 + globals[43]] is below 2.
                switch (items[n][0]) {
                    case 0:
                    case 1:
                    case 2:
                        state[88]++;
                        break;
                    case 3:
                    case 4:
                        if (GameData.globals[118 + GameData.globals[43]] < 2) {
                            items[n][3] = -1;
                            break;
                        }
                        state[89]++;
                        break;
                    case 5:
                        state[92]++;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        state[91]++;
                        break;
                    case 21:
                        state[90]++;
                        break;
                    case 25:
                        state[93]++;
                        break;
                    default:
                        break;
                }
            }
            display.setProgress(65);

            int pathCount = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // Each path stores five shorts: the first is taken as read and the other four
            // are scaled by globals[37].
            paths = new short[pathCount][5];
            for (int n = 0; n < pathCount; n++) {
                paths[n][0] = (short) ((data[p++] & 0xff) << 8 | data[p++] & 0xff);
                paths[n][1] = (short) (GameData.globals[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                paths[n][2] = (short) (GameData.globals[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                paths[n][3] = (short) (GameData.globals[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                paths[n][4] = (short) (GameData.globals[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
            }
            System.gc();

            // sky gradient: top bands, the middle band (takes the remaining height), bottom bands
            int topHeight = state[9] * topPercent / 100;
            int bottomHeight = state[9] * bottomPercent / 100;
            this.skyBands = new int[topBands + bottomBands + 1][2];
            // The middle band starts at the full height, and every other band's height is
            // subtracted from it, so all band heights add up to state[9].
            this.skyBands[topBands][0] = Resources.colors[state[117]];
            this.skyBands[topBands][1] = state[9];
            int band = 0;
            for (int n = 0; n < topBands; n++) {
                // The blend step is n*100/topBands, so four bands give 0, 25, 50 and 75 percent;
                // the middle colour itself appears only in the middle band.
                this.skyBands[band][0] = GameData.blendColor(Resources.colors[state[116]], Resources.colors[state[117]], n * 100 / topBands);
                this.skyBands[band][1] = topHeight / topBands;
                // Each band is at least 1 high, even when there are more bands than rows.
                if (this.skyBands[band][1] < 1) {
                    this.skyBands[band][1] = 1;
                }
                this.skyBands[topBands][1] -= this.skyBands[band][1];
                band++;
            }
            // Skips index topBands, which is the middle band already filled above.
            band++;
            for (int n = 0; n < bottomBands; n++) {
                this.skyBands[band][0] = GameData.blendColor(Resources.colors[state[117]], Resources.colors[state[118]], n * 100 / bottomBands);
                this.skyBands[band][1] = bottomHeight / bottomBands;
                if (this.skyBands[band][1] < 1) {
                    this.skyBands[band][1] = 1;
                }
                this.skyBands[topBands][1] -= this.skyBands[band][1];
                band++;
            }
        } catch (Exception e) {
            return;
        } catch (Error e) {
            return;
        }
    }

/*
 * Loads per-type object definitions from a packed resource, builds a strip of minimap images, and
 * dispatches pending menu commands. loadObjects slices each needed type's record out of one buffer
 * using an offset table and adjusts some of its fields. It then clones a run of sprites per type
 * and sums their data[13] sizes, and that total sizes drawList and drawOrder. buildMinimap reads
 * each item's type fields from objectTypes, so it needs loadObjects to have run first. The state
 * array holds shared values at fixed indices, including per-type tables at bases 131, 214 and 297
 * for the 83 types.
 */

	/**
	 * Any Exception or Error ends loading early, keeping whatever objectTypes and sprites were
	 * filled so far.
	 */
	private void loadObjects() {
		try {
			byte[] buffer = new byte[6008];
			InputStream object = this.getClass().getResourceAsStream("/object.bin");
			for (int n = 0, r; (r = object.read(buffer, n, buffer.length - n)) > 0; n += r)
				;
			object.close();

			display.setProgress(70);
			// header: number of entries, followed by a table of 4-byte start offsets
			int entryCount = (buffer[0] & 255) << 8 | buffer[1] & 255;
			short drawEntryCount = 0;
			for (int type = 0; type < 83; type++) {
				// A negative table index in state[type+297] skips the type, leaving
				// objectTypes[type] null.
				if (state[type + 297] >= 0) {
					// Entry n's start offset is read big-endian from bytes 2+4n to 5+4n, so index
					// 3 reads bytes 14 to 17. The end is the next entry's start, which offset1 now
					// points to.
					int offset1 = 2 + (state[type + 297] << 2);
					int spriteStart = (buffer[offset1++] & 255) << 24
							| (buffer[offset1++] & 255) << 16
							| (buffer[offset1++] & 255) << 8
							| buffer[offset1++] & 255;
					int spriteEnd;
					// The last entry has no following start, so its record runs to the buffer's
					// end.
					if (state[type + 297] == entryCount - 1) {
						spriteEnd = buffer.length;
					} else {
						spriteEnd = (buffer[offset1++] & 255) << 24
								| (buffer[offset1++] & 255) << 16
								| (buffer[offset1++] & 255) << 8
								| buffer[offset1] & 255;
					}
					byte[] spriteData = new byte[spriteEnd - spriteStart];
					System.arraycopy(buffer, spriteStart, spriteData, 0,
							spriteData.length);
					objectTypes[type] = new Sprite(type, spriteData);
					// data[0] picks the post-load adjustment. Fields flagged with 8192 have their
					// low 13 bits rescaled by Resources.buildCurve, and the flag is put back
					// afterwards.
					switch (objectTypes[type].data[0]) {
					case 3: {
						short value = objectTypes[type].data[19];
						// Only remainders 0 and 2 set state[57]; remainder 1 leaves it unchanged.
						if (GameData.globals[42] % 3 == 0) {
							state[57] = Resources.buildCurve(7, value,
									GameData.globals[37])
									| 0x2000;
							break;
						}
						if (GameData.globals[42] % 3 == 2) {
							state[57] = Resources.buildCurve(8, value,
									GameData.globals[37])
									| 0x2000;
						}
						break;
					}
					case 4: {
						int magnitude;
						// The absolute value of data[19] scales data[27] and data[28], which are
						// rewritten from their low 13 bits only, so their high bits are dropped.
						if ((magnitude = objectTypes[type].data[19]) < 0) {
							magnitude = -magnitude;
						}
						objectTypes[type].data[27] = (short) Resources
								.buildCurve(objectTypes[type].data[27] & 8191,
										magnitude, GameData.globals[37]);
						objectTypes[type].data[28] = (short) Resources
								.buildCurve(objectTypes[type].data[28] & 8191,
										magnitude, GameData.globals[37]);
						short value = objectTypes[type].data[26];
						if ((objectTypes[type].data[35] & 8192) != 0) {
							objectTypes[type].data[35] = (short) (Resources
									.buildCurve(objectTypes[type].data[35] & 8191,
											value, GameData.globals[37]) | 8192);
						}
						break;
					}
					case 8: {
						short value = objectTypes[type].data[18];
						if ((objectTypes[type].data[17] & 8192) != 0) {
							objectTypes[type].data[17] = (short) (Resources
									.buildCurve(objectTypes[type].data[17] & 8191,
											value, GameData.globals[37]) | 8192);
						}
						break;
					}
					default:
						break;
					}

					// Each type gets state[type+131] clones starting at sprites[state[type+214]].
					// Each clone's data[14] is the running total before it, so sizes 3 and 5 give
					// offsets 0 and 3 and a total of 8.
					for (offset1 = 0; offset1 < state[type + 131]; offset1++) {
						sprites[state[type + 214] + offset1] = new Sprite(
								objectTypes[type]);
						sprites[state[type + 214] + offset1].data[14] = drawEntryCount;
						drawEntryCount += sprites[state[type + 214] + offset1].data[13];
					}
				}

			}

			display.setProgress(90);
			drawList = new short[drawEntryCount][7];
			drawOrder = new short[drawEntryCount];
			return;
		} catch (Exception e) {
			return;
		} catch (Error e) {
			return;
		}
	}

	private void buildMinimap() {
		// Scales state[8] by 320/(state[9]*8) in 8.8 fixed point. For example, state[8]=1000 and
		// state[9]=100 give a width of 400 and a state[15] of 600.
		int mapArtLength = (state[8] * 320 << 8) / (state[9] << 3) >> 8;
		state[15] = (240 * state[8] << 8) / mapArtLength >> 8;

		// the minimap is split into images at most 240 pixels wide
		state[115] = 0;
		// Counts ceil(width/240) images, so a width of 400 gives two images, 240 and 160 pixels
		// wide.
		for (int i = mapArtLength; i > 0; i -= 240) {
			state[115]++;
		}

		images = new Image[state[115]];
		for (int i = 0; i < state[115]; i++) {
			int w;
			if ((w = mapArtLength - i * 240) > 240)
				w = 240;
			images[i] = Image.createImage(w, 40);

			Graphics imageGraph;
			(imageGraph = images[i].getGraphics())
					.setColor(Resources.colors[state[16]]);
			imageGraph.fillRect(0, 0, w, 40);
		}
		for (int i = 0; i < items.length; ++i) {
			switch (items[i][0]) {
			// These item types are left off the minimap.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 25:
				break;
			default:
				if (items[i][3] != -1) {
					short colorIndex = objectTypes[items[i][0]].data[10];
					short w = objectTypes[items[i][0]].data[8];
					short h = objectTypes[items[i][0]].data[9];
					// Types with a negative colour index in data[10] or a non-positive size are
					// not drawn.
					if (colorIndex >= 0 && w > 0 && h > 0) {
						// Item positions use the same ratios as the map width and height.
						int x = items[i][1] * mapArtLength / state[8];
						int y = items[i][2] * 320 / (state[9] << 3);
						// shift by the object's anchor
						switch (objectTypes[items[i][0]].data[6]) {
						case 0:
							x -= w / 2;
							y -= h / 2;
							break;
						case 2:
							x -= w / 2;
							break;
						case 3:
							x -= w;
							break;
						case 4:
							y -= h / 2;
							break;
						case 5:
							x -= w;
							y -= h / 2;
							break;
						case 6:
							y -= h;
							break;
						case 7:
							x -= w / 2;
							y -= h;
							break;
						case 8:
							x -= w;
							y -= h;
							break;
						default:
							break;
						}

						int screenOffset = 0;
						// Reduces x to a position inside one 240-wide image and counts which image
						// that is.
						while (x >= 240) {
							x -= 240;
							++screenOffset;
						}

						// A rect crossing the right edge is also drawn on the next image, if there
						// is one. For example, x=230 and w=20 also draws at -10 there.
						if (x + w >= 240 && screenOffset + 1 < state[115]) {
							Graphics imageGraph;
							(imageGraph = images[screenOffset + 1]
									.getGraphics()).setColor(Resources.colors[colorIndex]);
							imageGraph.fillRect(x - 240, y, w, h);
						}

						Graphics imageGraph;
						(imageGraph = images[screenOffset].getGraphics())
								.setColor(Resources.colors[colorIndex]);
						imageGraph.fillRect(x, y, w, h);
					}
				}
				break;
			}
		}

		int id = 0;
		int screenOffset = 0;
		Graphics imageGraph;
		(imageGraph = images[0].getGraphics())
				.setColor(Resources.colors[state[17]]);
		// Draws one vertical line per minimap column, from the scaled path height down to row 40.
		// It moves to the next image once the column passes the current image's width.
		for (int imgX = 0; imgX < mapArtLength; ++imgX) {
			if (imgX - screenOffset >= 240) {
				screenOffset += images[id++].getWidth();
				(imageGraph = images[id].getGraphics())
						.setColor(Resources.colors[state[17]]);
			}

			int gameX = imgX * state[8] / mapArtLength;
			int pathY = pathYAt(gameX);
			imageGraph.drawLine(imgX - screenOffset, pathY * 320
					/ (state[9] << 3), imgX - screenOffset, 40);
		}
	}

	/**
	 * Runs the action chosen by GameData.globals[22] between beginCommand and endCommand. Commands 56
	 * and 57 reset it to -1 afterwards; the others leave it set.
	 */
	public final void processCommand() {
		try {
			display.beginCommand();
			switch (GameData.globals[22]) {
			case 34:
				setScreen(34, false);
				state[25] = 0;
				break;
			case 39:
				display.saveStore("redGMD");
				break;
			case 56:
				// state[0] decides what is applied: 12 applies 0, 13 applies GameData.globals[46], and
				// 14 applies 3 plus GameData.globals[45]. For 14, the message depends on whether
				// GameData.globals[47] is negative.
				if (state[0] == 12) {
					loadEvents(0);
					display.setLabels(Resources.strings[183], null);
				} else if (state[0] == 13) {
					loadEvents(GameData.globals[46]);
					display.setLabels(Resources.strings[183], null);
				} else if (state[0] == 14) {
					loadEvents(3 + GameData.globals[45]);
					if (GameData.globals[47] >= 0) {
						display.setLabels(Resources.strings[182], null);
					} else {
						display.setLabels(Resources.strings[186], null);
					}
				}
				GameData.globals[22] = -1;
				break;
			case 57:
				state[0] = 16;
				resetLevel();
				scriptFinished = false;
				display.playSound(-1);
				GameData.globals[22] = -1;
				break;
			default:
				break;
			}
			display.endCommand();
			return;
		} catch (Exception e) {
			return;
		}
	}

/*
 * Advances the game by one tick as a state machine keyed on state[0], with state[1] as a sub-step
 * on the result screens. Level setup swaps resource groups, spawns and places the starting sprites
 * and fills the draw list, then moves to the play state. Each play tick moves and collides
 * sprites, runs timed state changes and refreshes the per-sprite draw entries before sorting them.
 * Other states run scripted event sequences or build score and bonus tables in tableRows. Nearly all
 * game data lives in the shared int array state and the static GameData.globals array, so an
 * index's meaning is fixed only by how the code below reads and writes it.
 */

    /**
     * Must be called once per tick; every timer here is advanced or reduced by 50 per call, and
     * any exception anywhere ends the tick silently through the outer catch.
     */
    public final void update() {
        try {
            switch (state[0]) {
                case 4:
                    // Branch on GameData.globals[43]: values 0 and 1 go to state 14 with
                    // globals[45] set to twice globals[42] (level 4 gives 8), otherwise a level
                    // divisible by 3 goes to state 12, and any other level goes straight to setup
                    // in state 16.
                    if (GameData.globals[43] == 0 || GameData.globals[43] == 1) {
                        GameData.globals[45] = GameData.globals[42] << 1;
                        state[0] = 14;
                        // Group 2 is freed and the collector run before group 3 loads so both
                        // groups are not held in memory at once; the short sleep gives the
                        // collector time before the allocation.
                        Resources.freeGroup(2);
                        System.gc();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                        Resources.loadGroup(3);
                        // The break (not return) lets states 12 and 14 fall to the event-script
                        // code after the switch in this same tick.
                        this.setScreen(-1, false);
                        break;
                    }
                    // Same swap in the other direction: group 3 is freed before group 2 loads.
                    if (GameData.globals[42] % 3 == 0) {
                        state[0] = 12;
                        Resources.freeGroup(3);
                        System.gc();
                        try {
                            Thread.sleep(100L);
                        } catch (Exception ignored) {
                        }
                        Resources.loadGroup(2);
                        this.setScreen(-1, false);
                        break;
                    }
                    // State 16 does its own group swap and the level setup on the next tick.
                    state[0] = 16;
                    return;
                case 12:
                // These states do nothing here and continue below the switch, where the event
                // scripts run.
                case 13:
                case 14:
                    break;
                case 15: {
                    int length = sprites.length;
                    // state[7] equal to -1 gates all sprite simulation; when it is anything else
                    // only the shared animation counter and input handling below still run.
                    if (state[7] == -1) {
                        // state[37] is a countdown reduced by 50 per tick, while state[64] cycles
                        // 0, 1, 2, stepping every two ticks (state[65] reaches 100); sound 4 plays
                        // each tick while it runs.
                        if (state[37] > 0) {
                            state[37] -= 50;
                            state[65] += 50;
                            if (state[65] >= 100) {
                                state[65] = 0;
                                if (++state[64] >= 3) {
                                    state[64] = 0;
                                }
                            }
                            if (GameData.globals[17] != 0) {
                                this.display.playSound(4);
                            }
                            // When the countdown reaches zero, state[19] is set and a type-50
                            // sprite is spawned at the position of sprite state[245]; spawnObject
                            // returns a negative index on failure, so the new sprite is only
                            // configured when the index is valid.
                            if (state[37] <= 0) {
                                state[19] = 1;
                                if (GameData.globals[29] == 4) {
                                    this.display.playSound(-1);
                                }
                                int spawned;
                                if ((spawned = this.spawnObject(50, -1, this.sprites[state[245]].x, this.sprites[state[245]].y)) >= 0) {
                                    this.setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
                                    sprites[spawned].data[18] = -1;
                                }
                            }
                        }
                        // Second countdown in state[38], with state[68] cycling 0 to 3 every eight
                        // ticks (state[69] reaching 400).
                        if (state[38] > 0) {
                            state[38] -= 50;
                            state[69] += 50;
                            if (state[69] >= 400) {
                                state[69] = 0;
                                if (++state[68] >= 4) {
                                    state[68] = 0;
                                }
                            }
                            if (GameData.globals[17] != 0) {
                                this.display.playSound(20);
                            }
                            if (state[38] <= 0 && GameData.globals[29] == 20) {
                                display.playSound(-1);
                            }
                        }
                        // While state[109] is non-negative it rises toward 40 + (140 - h) / 2, h
                        // being the height of image 449, by 24 * target >> 8 per tick; for h = 100
                        // the target is 60 and each step is 1440 >> 8 = 5, after which state[110]
                        // counts up every two ticks.
                        if (state[109] >= 0) {
                            if (state[109] < 40 + (140 - Resources.spriteHeight(449)) / 2) {
                                state[109] += 24 * (40 + (140 - Resources.spriteHeight(449)) / 2) >> 8;
                            } else {
                                state[111] += 50;
                                if (state[111] >= 100) {
                                    state[111] = 0;
                                    state[110]++;
                                }
                            }
                        }
                        // Sound 15 is requested every tick while globals[21] is 0, globals[18]
                        // is on and the display is shown.
                        if (GameData.globals[21] == 0 && GameData.globals[18] != 0 && this.display.isShown()) {
                            display.playSound(15);
                        }
                        // collisions between the player's hit box and the active sprites
                        try {
                            int player = state[245];
                            // Hit-box image is picked from state[23]: (state[23] << 8) / 2560 >> 8
                            // is roughly state[23] / 2560, so state[23] = 5120 gives 512 >> 8 = 2
                            // and image 183.
                            int image = 181 + ((state[23] << 8) / 2560 >> 8);
                            int width = Resources.spriteWidth(image);
                            int height = Resources.spriteHeight(image);
                            // Positions are fixed point with 8 fractional bits, so >> 8 gives
                            // whole units; the hit box is centred on sprite state[245].
                            int left = (sprites[player].x >> 8) - (width >> 1);
                            int top = (sprites[player].y >> 8) - (height >> 1);
                            // No collision pass at all while sprite state[245] has data[7] equal
                            // to 15.
                            if (sprites[player].data[7] != 15) {
                                // Walks sprites from last to first, skipping inactive ones
                                // (data[7] 0) and category 3.
                                for (int other = sprites.length - 1; other >= 0; other--) {
                                    if (sprites[other].data[7] != 0 && sprites[other].data[0] != 3) {
                                        int otherX = sprites[other].x;
                                        int otherY = sprites[other].y;
                                        short[] attrs = sprites[other].data;
                                        // A sprite more than state[13] behind or state[12] ahead
                                        // of sprite state[245] is switched to state 0; category 6
                                        // sprites are respawned at the opposite limit, so their
                                        // number in range stays constant as the view moves.
                                        if (otherX < sprites[player].x - state[13]) {
                                            this.setObjectState(other, 0, -1, -1);
                                            if (attrs[0] == 6) {
                                                this.spawnEdgeSprite(attrs[1], sprites[player].x + state[12]);
                                            }
                                        } else if (otherX > sprites[player].x + state[12]) {
                                            this.setObjectState(other, 0, -1, -1);
                                            if (attrs[0] == 6) {
                                                this.spawnEdgeSprite(attrs[1], sprites[player].x - state[13]);
                                            }
                                        } else if (attrs[7] == 1) {
                                            short otherWidth = attrs[4];
                                            short otherHeight = attrs[5];
                                            int otherLeft = (otherX >> 8) - otherWidth / 2;
                                            int otherTop = (otherY >> 8) - otherHeight / 2;
                                            if (otherLeft <= left + width && otherLeft + otherWidth >= left
                                                    && otherTop <= top + height && otherTop + otherHeight >= top) {
                                                // Each category fires its own set of command slots,
                                                // in the order written; categories 0 and 2 act only
                                                // while sprite state[245] also has data[7] equal to
                                                // 1, categories 0 and 2 run their slots in
                                                // descending order, and category 4 runs 34 down to
                                                // 32, then 35.
                                                switch (attrs[0]) {
                                                    case 0:
                                                        if (sprites[player].data[7] == 1) {
                                                            this.runCommand(player, other, attrs[26]);
                                                            this.runCommand(player, other, attrs[25]);
                                                            this.runCommand(player, other, attrs[24]);
                                                            this.runCommand(player, other, attrs[23]);
                                                            this.runCommand(player, other, attrs[22]);
                                                        }
                                                        break;
                                                    case 1:
                                                        this.runCommand(player, other, attrs[23]);
                                                        this.runCommand(player, other, attrs[24]);
                                                        this.runCommand(player, other, attrs[25]);
                                                        this.runCommand(player, other, attrs[26]);
                                                        this.runCommand(player, other, attrs[27]);
                                                        break;
                                                    case 2:
                                                        if (sprites[player].data[7] == 1) {
                                                            this.runCommand(player, other, attrs[23]);
                                                            this.runCommand(player, other, attrs[22]);
                                                            this.runCommand(player, other, attrs[21]);
                                                            this.runCommand(player, other, attrs[20]);
                                                        }
                                                        break;
                                                    case 4:
                                                        this.runCommand(player, other, attrs[34]);
                                                        this.runCommand(player, other, attrs[33]);
                                                        this.runCommand(player, other, attrs[32]);
                                                        this.runCommand(player, other, attrs[35]);
                                                        break;
                                                    case 7:
                                                        this.runCommand(player, other, attrs[20]);
                                                        this.runCommand(player, other, attrs[21]);
                                                        this.runCommand(player, other, attrs[22]);
                                                        this.runCommand(player, other, attrs[23]);
                                                        this.runCommand(player, other, attrs[24]);
                                                        break;
                                                    case 8:
                                                        this.runCommand(player, other, attrs[17]);
                                                        this.runCommand(player, other, attrs[19]);
                                                        this.runCommand(player, other, attrs[20]);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // Called between collision and movement, so zones are activated against
                        // positions from before this tick's moves.
                        this.activateZones();
                        for (int i = 0; i < length; ++i) {
                            try {
                                // Each active sprite is moved by its category (data[0]);
                                // velocities are scaled by 12 per tick in fixed point.
                                if (sprites[i] != null && sprites[i].data[7] != 0) {
                                    short[] data = sprites[i].data;
                                    switch (data[0]) {
                                        case 0:
                                            // Category 0 patrol: data[18] and data[19] are x and y
                                            // velocities, and data[20] and data[21] are their
                                            // reverse timers; a negative timer means the sprite
                                            // never turns, and on expiry the timer reloads from
                                            // the type template and the velocity flips sign.
                                            if (data[18] != 0) {
                                                // For example a template timer of 1000 flips the
                                                // horizontal direction every 20 ticks.
                                                sprites[i].x += data[18] * 12;
                                                if (data[20] >= 0) {
                                                    data[20] -= 50;
                                                    if (data[20] <= 0) {
                                                        data[20] = objectTypes[data[1]].data[20];
                                                        data[18] = (short) (-data[18]);
                                                    }
                                                }
                                            }
                                            if (data[19] != 0) {
                                                sprites[i].y += data[19] * 12;
                                                if (data[21] >= 0) {
                                                    data[21] -= 50;
                                                    // The vertical timer expires only below zero, unlike
                                                    // the horizontal one which expires at zero, so it
                                                    // can last one tick longer.
                                                    if (data[21] < 0) {
                                                        data[21] = objectTypes[data[1]].data[21];
                                                        data[19] = (short) (-data[19]);
                                                    }
                                                }
                                            }
                                            break;
                                        case 1: {
                                            int dx = sprites[i].x - sprites[state[245]].x >> 8;
                                            int dy = sprites[i].y - sprites[state[245]].y >> 8;
                                            // Category 1 uses different slots: data[19] and
                                            // data[20] are velocities and data[21] and data[22]
                                            // their timers; types other than 0, 1 and 2, and any
                                            // sprite farther than state[47] from sprite
                                            // state[245], simply patrol.
                                            if (data[1] != 0 && data[1] != 1 && data[1] != 2
                                                    || dx * dx + dy * dy > state[47] * state[47]) {
                                                if (data[19] != 0) {
                                                    sprites[i].x += data[19] * 12;
                                                    if (data[21] >= 0) {
                                                        data[21] -= 50;
                                                        if (data[21] <= 0) {
                                                            data[21] = objectTypes[data[1]].data[21];
                                                            data[19] = (short) (-data[19]);
                                                        }
                                                    }
                                                }
                                                if (data[20] != 0) {
                                                    sprites[i].y += data[20] * 12;
                                                    if (data[22] >= 0) {
                                                        data[22] -= 50;
                                                        if (data[22] < 0) {
                                                            data[22] = objectTypes[data[1]].data[22];
                                                            data[20] = (short) (-data[20]);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            // close enough to the player: home in on it
                                            int direction = directionAngle(dx << 8, dy << 8) / 5;
                                            int moveX = state[48] * this.cosTable[direction] * 12 >> 8;
                                            int moveY = state[48] * this.sineTable[direction] * 12 >> 8;
                                            sprites[i].x -= moveX;
                                            sprites[i].y += moveY;
                                            break;
                                        }
                                        case 3:
                                            this.updateObject(i, data, 12);
                                            break;
                                        case 4: {
                                            // Category 4 with data[7] equal to 7 tracks the
                                            // vertical position of sprite state[245] at data[30] *
                                            // 12 per tick, never going below the row data[18].
                                            if (data[7] == 7) {
                                                if (sprites[i].y >> 8 < sprites[state[245]].y >> 8) {
                                                    sprites[i].y += data[30] * 12;
                                                } else if (sprites[i].y >> 8 > sprites[state[245]].y >> 8) {
                                                    sprites[i].y -= data[30] * 12;
                                                }
                                                if (sprites[i].y >> 8 > data[18]) {
                                                    sprites[i].y = data[18] << 8;
                                                }
                                                // data[29] counts down; at zero data[17] is loaded
                                                // from state[50] and the sprite switches to state 6.
                                                data[29] -= 50;
                                                if (data[29] <= 0) {
                                                    data[17] = (short) state[50];
                                                    this.setObjectState(i, 6, -1, -1);
                                                }
                                                // The x position sweeps across the view: span is
                                                // (240 + 2 * width) << 8, starting one width left of
                                                // state[10], moving left to right as the timer falls
                                                // when data[19] is negative and right to left when
                                                // it is positive; width 20 gives a span of 280 << 8
                                                // = 71680.
                                                short duration = objectTypes[data[1]].data[29];
                                                int span = 240 + (data[2] << 1) << 8;
                                                sprites[i].x = state[10] - (data[2] << 8);
                                                if (data[19] > 0) {
                                                    sprites[i].x += span * data[29] / duration;
                                                    break;
                                                }
                                                sprites[i].x += span * (duration - data[29]) / duration;
                                                break;
                                            }
                                            // State 6 is a wait: data[17] counts down and, while
                                            // waiting, a sprite with positive data[19] is kept at
                                            // state[10].
                                            if (data[7] == 6) {
                                                data[17] -= 50;
                                                if (data[17] <= 0) {
                                                    // When the wait ends the sprite goes to state 1 and
                                                    // is placed at the side opposite its direction;
                                                    // 61440 is 240 << 8, the same 240 width used by the
                                                    // visibility test below.
                                                    data[15] = data[21];
                                                    this.setObjectState(i, 1, -1, -1);
                                                    if (GameData.globals[17] == 1) {
                                                        if (GameData.globals[29] == 1) {
                                                            this.display.playSound(-1);
                                                        }
                                                        this.display.playSound(2);
                                                    }
                                                    if (data[19] < 0) {
                                                        sprites[i].x = state[10] + 61440 + (data[2] << 8) / 2;
                                                    } else {
                                                        sprites[i].x = state[10] - (data[2] << 8) / 2;
                                                    }
                                                    // Path data[27] is chosen when the sprite is below
                                                    // sprite state[245], data[28] otherwise; data[30]
                                                    // equal to 0 instead snaps it to that sprite's
                                                    // height.
                                                    if (sprites[i].y > sprites[state[245]].y) {
                                                        data[22] = data[27];
                                                    } else {
                                                        data[22] = data[28];
                                                    }
                                                    if (data[30] == 0) {
                                                        sprites[i].y = sprites[state[245]].y;
                                                    }
                                                    if (sprites[i].y >> 8 > data[18]) {
                                                        sprites[i].y = data[18] << 8;
                                                    }
                                                    // The path restarts at step 0 from the origin stored
                                                    // in data[24] and data[25], in whole units.
                                                    data[23] = 0;
                                                    data[24] = (short) (sprites[i].x >> 8);
                                                    data[25] = (short) (sprites[i].y >> 8);
                                                    break;
                                                }
                                                if (data[19] > 0) {
                                                    sprites[i].x = state[10];
                                                }
                                                break;
                                            }
                                            // data[22] holds the current path id and data[23] its
                                            // step; positions are origin plus the path offset, and
                                            // after the last step data[22] becomes -1 and plain
                                            // velocity movement takes over.
                                            if (data[22] >= 0) {
                                                if (++data[23] >= Resources.pathLength(data[22])) {
                                                    data[22] = -1;
                                                } else {
                                                    sprites[i].x = (data[24] << 8) + Resources.pathX(data[22], data[23]);
                                                    sprites[i].y = (data[25] << 8) + Resources.pathY(data[22], data[23]);
                                                }
                                            } else {
                                                if (data[19] != 0) {
                                                    sprites[i].x += data[19] * 12;
                                                }
                                                if (data[20] != 0) {
                                                    sprites[i].y += data[20] * 12;
                                                }
                                            }
                                            // gone past the screen edge it was heading for
                                            boolean leftScreen = false;
                                            // Only the side the sprite is heading toward counts,
                                            // with half its width as margin, so a sprite still
                                            // entering from the other edge is not removed.
                                            if (data[19] < 0 && sprites[i].x < state[10] - (data[2] << 8) / 2) {
                                                leftScreen = true;
                                            } else if (data[19] > 0 && sprites[i].x > state[10] + 61440 + (data[2] << 8) / 2) {
                                                leftScreen = true;
                                            }
                                            if (leftScreen) {
                                                this.setObjectState(i, 0, -1, -1);
                                                if (GameData.globals[29] == 2) {
                                                    display.playSound(-1);
                                                }
                                                state[35] = 0;
                                                // continue skips the timer and draw-list update
                                                // below for a sprite just switched off.
                                                continue;
                                            }
                                            break;
                                        }
                                        case 5:
                                            // Category 5 with data[18] non-negative is attached to
                                            // that sprite and copies its position; otherwise it
                                            // patrols with the same slots as category 1.
                                            if (data[18] >= 0) {
                                                sprites[i].x = sprites[data[18]].x;
                                                sprites[i].y = sprites[data[18]].y;
                                                break;
                                            }
                                            if (data[19] != 0) {
                                                sprites[i].x += data[19] * 12;
                                                if (data[21] >= 0) {
                                                    data[21] -= 50;
                                                    if (data[21] <= 0) {
                                                        data[21] = objectTypes[data[1]].data[21];
                                                        data[19] = (short) (-data[19]);
                                                    }
                                                }
                                            }
                                            if (data[20] != 0) {
                                                sprites[i].y += data[20] * 12;
                                                if (data[22] >= 0) {
                                                    data[22] -= 50;
                                                    if (data[22] < 0) {
                                                        data[22] = objectTypes[data[1]].data[22];
                                                        data[20] = (short) (-data[20]);
                                                    }
                                                }
                                            }
                                            break;
                                        case 6:
                                            // Category 6 only moves while sprite state[245] is
                                            // past 80 units (20480 is 80 << 8) and more than 160
                                            // units before state[8].
                                            if (sprites[state[245]].x > 20480 && sprites[state[245]].x < state[8] - 160 << 8) {
                                                // The type in state[40] is pinned at a fixed screen
                                                // offset: (240 - 5 * width / 4) << 8 from state[10],
                                                // so width 32 gives 200 units.
                                                if (data[1] == state[40]) {
                                                    sprites[i].x = state[10] + (240 - 5 * data[2] / 4 << 8);
                                                    break;
                                                }
                                                // Other category 6 sprites move by the x component
                                                // of state[22] along angle state[23], scaled by
                                                // data[17] percent; data[17] of 50 moves them at
                                                // half that speed.
                                                int angle = (state[23] >> 8) / 5;
                                                int speed = state[22] * this.cosTable[angle] >> 8;
                                                int move = speed * data[17] / 100;
                                                sprites[i].x += move * 12 >> 8;
                                            }
                                            break;
                                        case 7:
                                            // Category 7 moves horizontally only while in state 2.
                                            if (data[7] == 2) {
                                                sprites[i].x += data[19] * 12;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // data[11] is a timed state change: when it runs below zero
                                    // the sprite enters state data[12], with fixed extra arguments
                                    // for states 9 and 5; a negative data[11] means no pending
                                    // change.
                                    if (data[11] >= 0) {
                                        data[11] -= 50;
                                        if (data[11] < 0) {
                                            if (data[12] == 9) {
                                                this.setObjectState(i, 9, 1, 2500);
                                            } else if (data[12] == 5) {
                                                this.setObjectState(i, 5, 0, 2000);
                                            } else {
                                                this.setObjectState(i, data[12], -1, -1);
                                            }
                                        }
                                    }
                                    // Every draw entry of the sprite, starting at data[14] and
                                    // numbering data[13], gets its position and visible flag
                                    // refreshed.
                                    short first = data[14];
                                    short count = data[13];
                                    int screenX = sprites[i].x - state[10] >> 8;
                                    int screenY = sprites[i].y - state[11] >> 8;
                                    int halfWidth = data[2] / 2;
                                    int halfHeight = data[3] / 2;
                                    // Visible means the sprite's box overlaps the view 0 to 240
                                    // wide and 40 to 320 tall, in whole units relative to the
                                    // camera at state[10], state[11].
                                    boolean visible = screenX + halfWidth >= 0 && screenX - halfWidth <= 240
                                            && screenY + halfHeight >= 40 && screenY - halfHeight <= 320;
                                    for (int j = 0; j < count; ++j) {
                                        int entry = first + j;
                                        short anim = this.drawList[entry][0];
                                        this.drawList[entry][6] = (visible ? ((short) 1) : ((short) 0));
                                        this.drawList[entry][1] = (short) (sprites[i].x >> 8);
                                        this.drawList[entry][2] = (short) (sprites[i].y >> 8);
                                        // Animation ids with bit 0x1000 set are frozen; otherwise
                                        // frames advance by 50 per tick, but an animation whose
                                        // first frame has field [4] equal to 0 stops on its last
                                        // frame instead of wrapping.
                                        if ((anim & 0x1000) == 0
                                                && (this.drawList[entry][4] + 1 != Resources.frameRects[anim].length || Resources.frameRects[anim][0][4] != 0)) {
                                            this.drawList[entry][5] += 50;
                                            if (this.drawList[entry][5] >= Resources.frameDuration(this.drawList[entry][0], this.drawList[entry][4])) {
                                                this.drawList[entry][4]++;
                                                this.drawList[entry][5] = 0;
                                                if (this.drawList[entry][4] >= Resources.frameRects[anim].length) {
                                                    this.drawList[entry][4] = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Sorting after all positions are refreshed keeps the draw order
                        // consistent with this tick's moves.
                        this.sortDrawOrder();
                    }
                    // Shared counter: while state[70] is non-negative, state[71] cycles 0 to 3,
                    // stepping every two ticks.
                    if (state[70] >= 0) {
                        state[72] += 50;
                        if (state[72] >= 100) {
                            state[72] = 0;
                            if (++state[71] >= 4) {
                                state[71] = 0;
                            }
                        }
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                }
                case 16: {
                    Resources.freeGroup(2);
                    System.gc();
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                    }
                    Resources.loadGroup(3);
                    // Image slots 365 and 372 are rebuilt from state[103] and state[104] after
                    // group 3 has loaded.
                    int slot = Resources.spriteTable[365][0];
                    Resources.images[slot] = this.display.createImage(slot, state[103]);
                    int slot2 = Resources.spriteTable[372][0];
                    Resources.images[slot2] = this.display.createImage(slot2, state[104]);
                    // Setup spawns type 31 at mid-height, then reads state[245] as the index the
                    // remaining setup positions.
                    this.spawnObject(31, -1, 0, (state[9] << 8) / 2);
                    int index = state[245];
                    // On levels divisible by 3 the start x is globals[37] * 5, capped at 80 once
                    // globals[37] * 15 exceeds 240: globals[37] of 10 gives 150 / 3 = 50, and
                    // both rules give 80 at 16.
                    if (GameData.globals[42] % 3 == 0) {
                        int startX;
                        if (GameData.globals[37] * 15 > 240) {
                            startX = 80;
                        } else {
                            startX = GameData.globals[37] * 15 / 3;
                        }
                        this.sprites[index].x = startX << 8;
                        // The sprite sits on the path height at its start x, raised by half its
                        // height so its bottom rests on it.
                        this.sprites[index].y = (this.pathYAt(startX) << 8) - (this.sprites[index].data[3] << 8) / 2;
                        this.runCommand(index, -1, state[57]);
                        state[34] = 1;
                        state[20] = 0;
                    } else {
                        sprites[index].x = 0;
                        sprites[index].y = (state[9] << 8) / 2;
                        sprites[index].data[29] = -1;
                    }
                    // Angle is reset and speed state[22] set from the sprite's data[19], in fixed
                    // point.
                    state[23] = 0;
                    state[22] = sprites[state[245]].data[19] << 8;
                    state[10] = 0;
                    // The camera starts 180 units above the sprite (10240 and 35840 are 40 and 140
                    // shifted left by 8), but is clamped to the bottom 320 units of height
                    // state[9] when the sprite starts low.
                    state[11] = sprites[state[245]].y - 10240 - 35840;
                    if (sprites[index].y > state[9] - 140 << 8) {
                        state[11] = state[9] - 320 << 8;
                    }
                    this.activateZones();
                    // Edge types in state[41] and state[44] are spawned state[type + 131] times
                    // each at random x within the activity range around the sprite, so a level
                    // starts already populated.
                    int minX = sprites[index].x - state[13] >> 8;
                    int maxX = sprites[index].x + state[12] >> 8;
                    int firstType;
                    if ((firstType = state[41]) >= 0) {
                        for (int n = 0; n < state[firstType + 131]; ++n) {
                            this.spawnEdgeSprite(firstType, display.random(minX, maxX) << 8);
                        }
                    }
                    int secondType;
                    if ((secondType = state[44]) >= 0) {
                        for (int n = 0; n < state[secondType + 131]; ++n) {
                            this.spawnEdgeSprite(secondType, display.random(minX, maxX) << 8);
                        }
                    }
                    int fixedType;
                    if ((fixedType = state[40]) >= 0) {
                        this.spawnEdgeSprite(fixedType, 240 - 5 * this.objectTypes[fixedType].data[2] / 4 << 8);
                    }
                    // Levels divisible by 3 open screen 44 first; others start immediately with
                    // the soft keys and sound.
                    if (GameData.globals[42] % 3 == 0) {
                        this.setScreen(44, false);
                        state[0] = 15;
                    } else {
                        state[0] = 15;
                        if (GameData.globals[18] != 0) {
                            display.playSound(15);
                        }
                        display.setLabels(Resources.strings[175], Resources.strings[179]);
                    }
                    // Draw entries must exist before the first sort and before the first play tick
                    // refreshes them.
                    this.activateObject(index);
                    this.sortDrawOrder();
                    return;
                }
                case 19:
                    switch (state[1]) {
                        case 0: {
                            int level = GameData.globals[42];
                            int world = GameData.globals[43];
                            // firstClear is 1 when the world's status was below 2 before this
                            // result is recorded.
                            int firstClear = (GameData.globals[world + 118] < 2) ? 1 : 0;
                            // The last level of each group of three (level % 3 equal to 2) resets
                            // globals[48] to 0; others store the next level.
                            if (GameData.globals[42] % 3 == 2) {
                                GameData.globals[48] = 0;
                            } else {
                                GameData.globals[48] = level + 1;
                            }
                            this.setObjectState(state[245], 0, -1, -1);
                            this.sortDrawOrder();
                            display.playSound(-1);
                            GameData.globals[44] += state[49];
                            GameData.globals[41] += state[18];
                            // A new best for the level is stored, and a world whose three bests
                            // all equal the values at globals[86 + world * 3] onward is raised to
                            // status 3.
                            if (GameData.globals[level + 54] < state[49]) {
                                GameData.globals[level + 54] = state[49];
                                if (GameData.globals[86 + world * 3] == GameData.globals[54 + world * 3]
                                        && GameData.globals[86 + world * 3 + 1] == GameData.globals[54 + world * 3 + 1]
                                        && GameData.globals[86 + world * 3 + 2] == GameData.globals[54 + world * 3 + 2]
                                        && GameData.globals[world + 118] < 3) {
                                    GameData.globals[world + 118] = 3;
                                }
                            }
                            // At the end of a group, the world best globals[world + 78] is
                            // updated and the world status becomes 4 when it equals the sum of the
                            // three level totals, or 2 once globals[44] reaches the threshold
                            // globals[world + 110].
                            if (level % 3 == 2) {
                                if (GameData.globals[world + 78] < GameData.globals[44]) {
                                    GameData.globals[world + 78] = GameData.globals[44];
                                }
                                if (GameData.globals[world + 78] == GameData.globals[level + 86] + GameData.globals[level + 86 - 1] + GameData.globals[level + 86 - 2]) {
                                    GameData.globals[world + 118] = 4;
                                } else if (GameData.globals[44] >= GameData.globals[world + 110] && GameData.globals[world + 118] < 2) {
                                    GameData.globals[world + 118] = 2;
                                }
                                if (GameData.globals[44] >= GameData.globals[world + 110]) {
                                    // Reaching the threshold unlocks the next world only if one
                                    // exists (fewer than 8) and is still locked.
                                    if (world + 1 < 8 && GameData.globals[world + 118 + 1] == 0) {
                                        GameData.globals[world + 118 + 1] = 1;
                                    }
                                    if (firstClear != 0) {
                                        GameData.globals[51] = world + 1;
                                    }
                                    // The counter stops at Integer.MAX_VALUE rather than wrapping.
                                    if (GameData.globals[130] < Integer.MAX_VALUE) {
                                        GameData.globals[130]++;
                                    }
                                    display.statFlags[4] = 1;
                                }
                            }
                            int percent;
                            int bonus;
                            // Completion bonus from the integer percentage of state[49] over the
                            // level total: 45 of 50 gives 90 and 180 points, 100% gives 250, and
                            // below 50% nothing; a zero total throws and ends the tick through the
                            // outer catch.
                            if ((percent = 100 * state[49] / GameData.globals[level + 86]) == 100) {
                                bonus = 250;
                            } else if (percent >= 90) {
                                bonus = 180;
                            } else if (percent >= 80) {
                                bonus = 160;
                            } else if (percent >= 70) {
                                bonus = 140;
                            } else if (percent >= 50) {
                                bonus = 100;
                            } else {
                                bonus = 0;
                            }
                            GameData.globals[41] += bonus;
                            // The world percentage is the summed score over the summed totals of
                            // the three levels ending at this one.
                            int worldTotal = GameData.globals[level + 86] + GameData.globals[level + 86 - 1] + GameData.globals[level + 86 - 2];
                            int worldPercent = 100 * GameData.globals[44] / worldTotal;
                            if (GameData.globals[world + 133] < worldPercent) {
                                GameData.globals[world + 133] = worldPercent;
                            }
                            display.statFlags[7] = 1;
                            // The ten bonus conditions match those listed by state 24, so the
                            // points added here equal the bonus table's total.
                            if (state[94] == 0) {
                                GameData.globals[41] += GameData.globals[141];
                            }
                            if (state[95] == 0) {
                                GameData.globals[41] += GameData.globals[142];
                            }
                            if (state[76] == 0) {
                                GameData.globals[41] += GameData.globals[143];
                            }
                            if (state[91] > 0 && state[79] == state[91]) {
                                GameData.globals[41] += GameData.globals[144];
                            }
                            if (state[92] > 0 && state[80] == state[92]) {
                                GameData.globals[41] += GameData.globals[145];
                            }
                            if (state[96] >= 5) {
                                GameData.globals[41] += GameData.globals[146];
                            }
                            if (state[89] > 0 && state[77] == state[89]) {
                                GameData.globals[41] += GameData.globals[147];
                            }
                            if (state[89] > 0 && state[77] == 0) {
                                GameData.globals[41] += GameData.globals[148];
                            }
                            if (state[93] > 0 && state[81] == state[93]) {
                                GameData.globals[41] += GameData.globals[149];
                            }
                            if (state[97] >= this.objectTypes[31].data[17]) {
                                GameData.globals[41] += GameData.globals[150];
                            }
                            // Both records are saved after every settings change above, so a saved
                            // game includes this level's result.
                            display.saveStore("redGMD");
                            this.display.saveStore("redSTA");
                            // The camera y becomes (path height at state[10] - 320 + globals[37])
                            // << 8.
                            state[11] = this.pathYAt(state[10] >> 8) - 320 + GameData.globals[37] << 8;
                            // No break: sub-step 0 falls into sub-step 1 and runs the shared
                            // counter in the same tick.
                            state[1] = 1;
                            this.setScreen(45, false);
                        }
                        case 1:
                            if (state[70] >= 0) {
                                state[72] += 50;
                                if (state[72] >= 100) {
                                    state[72] = 0;
                                    if (++state[71] >= 4) {
                                        state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // After the last level of a group, or when the next level would equal
                            // globals[35], globals[46] records 1 or 2 depending on the world
                            // threshold before moving to screen 13; otherwise the level number
                            // advances.
                            if (GameData.globals[42] % 3 == 2 || GameData.globals[42] + 1 == GameData.globals[35]) {
                                if (GameData.globals[44] >= GameData.globals[110 + GameData.globals[43]]) {
                                    GameData.globals[46] = 1;
                                } else {
                                    GameData.globals[46] = 2;
                                }
                                display.changeScreen(1, 13);
                                display.setLabels(null, null);
                                break;
                            }
                            GameData.globals[42]++;
                            display.changeScreen(1, 4);
                            display.setLabels(null, null);
                            break;
                        default:
                            break;
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                case 23:
                    switch (state[1]) {
                        case 0: {
                            // Builds the score table: each row holds a text label, a count
                            // prefixed with x and its points, while state[99] counts rows and the
                            // points are summed into total.
                            state[99] = 0;
                            state[75] = 0;
                            this.tableRows[state[99]][0] = Resources.strings[61];
                            this.tableRows[state[99]][1] = new StringBuffer().append("x").append(state[49]).toString();
                            this.tableRows[state[99]][2] = new StringBuffer().append("").append(state[82]).toString();
                            int total = 0 + state[82];
                            state[99]++;
                            this.tableRows[state[99]][0] = Resources.strings[62];
                            this.tableRows[state[99]][1] = new StringBuffer().append("x").append(state[77]).toString();
                            this.tableRows[state[99]][2] = new StringBuffer().append("").append(state[83]).toString();
                            total += state[83];
                            state[99]++;
                            this.tableRows[state[99]][0] = Resources.strings[63];
                            this.tableRows[state[99]][1] = new StringBuffer().append("x").append(state[78]).toString();
                            this.tableRows[state[99]][2] = new StringBuffer().append("").append(state[84]).toString();
                            total += state[84];
                            state[99]++;
                            this.tableRows[state[99]][0] = Resources.strings[64];
                            this.tableRows[state[99]][1] = new StringBuffer().append("x").append(state[79]).toString();
                            this.tableRows[state[99]][2] = new StringBuffer().append("").append(state[85]).toString();
                            total += state[85];
                            state[99]++;
                            this.tableRows[state[99]][0] = Resources.strings[65];
                            this.tableRows[state[99]][1] = new StringBuffer().append("x").append(state[81]).toString();
                            this.tableRows[state[99]][2] = new StringBuffer().append("").append(state[87]).toString();
                            total += state[87];
                            state[99]++;
                            this.tableRows[state[99]][0] = Resources.strings[66];
                            // Same percentage and bonus rule as the result code above, shown as a
                            // percent row.
                            int percent = 100 * state[49] / GameData.globals[86 + GameData.globals[42]];
                            this.tableRows[state[99]][1] = new StringBuffer().append(percent).append("%").toString();
                            int bonus;
                            if (percent == 100) {
                                bonus = 250;
                            } else if (percent >= 90) {
                                bonus = 180;
                            } else if (percent >= 80) {
                                bonus = 160;
                            } else if (percent >= 70) {
                                bonus = 140;
                            } else if (percent >= 50) {
                                bonus = 100;
                            } else {
                                bonus = 0;
                            }
                            this.tableRows[state[99]][2] = new StringBuffer().append("").append(bonus).toString();
                            total += bonus;
                            state[99]++;
                            this.tableRows[state[99]][0] = Resources.strings[67];
                            this.tableRows[state[99]][1] = "";
                            this.tableRows[state[99]][2] = new StringBuffer().append("").append(total).toString();
                            state[99]++;
                            // state[100] is the number of rows shown; it starts at all of them and
                            // shrinks below.
                            state[100] = state[99];
                            int labelWidth = 0;
                            for (int k = 0; k < state[99]; ++k) {
                                int width;
                                if ((width = Resources.stringWidth(0, this.tableRows[k][0])) > labelWidth) {
                                    labelWidth = width;
                                }
                            }
                            state[124] = labelWidth;
                            // Table width is the widest label plus room for a percent column and a
                            // four-digit points column, measured in their own fonts.
                            state[62] = labelWidth + 42 + Resources.stringWidth(0, "100%") + Resources.stringWidth(1, "3333");
                            state[63] = 24 + Resources.fontHeight(2) + state[99] * (4 + Resources.fontHeight(1));
                            // Rows are dropped one at a time until the height fits in 213, but at
                            // least one row always stays.
                            while (state[63] > 213 && state[100] != 1) {
                                state[100]--;
                                state[63] -= 4 + Resources.fontHeight(1);
                            }
                            // state[60] and state[61] centre the table in a 240 by 320 area.
                            state[60] = (240 - state[62]) / 2;
                            state[61] = (320 - state[63]) / 2;
                            display.setLabels(null, Resources.strings[177]);
                            state[1] = 1;
                        }
                        case 1:
                            if (state[70] >= 0) {
                                state[72] += 50;
                                if (state[72] >= 100) {
                                    state[72] = 0;
                                    if (++state[71] >= 4) {
                                        state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Leaving the table returns to the result state at sub-step 1, so the
                            // result saving in sub-step 0 is not repeated.
                            state[0] = 19;
                            state[1] = 1;
                            this.setScreen(45, true);
                            break;
                        default:
                            break;
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                case 24:
                    switch (state[1]) {
                        case 0: {
                            int bonusTotal = 0;
                            state[99] = 0;
                            state[75] = 0;
                            this.messageCount = 0;
                            // Value column x for the bonus rows, right-aligned to 231 with room
                            // for a four-digit number.
                            int valueX = 231 - (32 + Resources.stringWidth(1, "3333"));
                            if (state[94] == 0) {
                                bonusTotal = 0 + GameData.globals[141];
                                this.addMessage(Resources.strings[68], 0, valueX, GameData.globals[141]);
                            }
                            if (state[95] == 0) {
                                bonusTotal += GameData.globals[142];
                                this.addMessage(Resources.strings[69], 0, valueX, GameData.globals[142]);
                            }
                            if (state[76] == 0) {
                                bonusTotal += GameData.globals[143];
                                this.addMessage(Resources.strings[70], 0, valueX, GameData.globals[143]);
                            }
                            if (state[91] > 0 && state[79] == state[91]) {
                                bonusTotal += GameData.globals[144];
                                this.addMessage(Resources.strings[71], 0, valueX, GameData.globals[144]);
                            }
                            if (state[92] > 0 && state[80] == state[92]) {
                                bonusTotal += GameData.globals[145];
                                this.addMessage(Resources.strings[72], 0, valueX, GameData.globals[145]);
                            }
                            if (state[96] >= 5) {
                                bonusTotal += GameData.globals[146];
                                this.addMessage(Resources.strings[73], 0, valueX, GameData.globals[146]);
                            }
                            if (state[89] > 0 && state[77] == state[89]) {
                                bonusTotal += GameData.globals[147];
                                this.addMessage(Resources.strings[74], 0, valueX, GameData.globals[147]);
                            }
                            if (state[89] > 0 && state[77] == 0) {
                                bonusTotal += GameData.globals[148];
                                this.addMessage(Resources.strings[75], 0, valueX, GameData.globals[148]);
                            }
                            if (state[93] > 0 && state[81] == state[93]) {
                                bonusTotal += GameData.globals[149];
                                this.addMessage(Resources.strings[76], 0, valueX, GameData.globals[149]);
                            }
                            if (state[97] >= this.objectTypes[31].data[17]) {
                                bonusTotal += GameData.globals[150];
                                this.addMessage(Resources.strings[77], 0, valueX, GameData.globals[150]);
                            }
                            // When state[99] is still 0 after the bonus checks, a single
                            // placeholder row with value 0 keeps the table from being empty.
                            if (state[99] == 0) {
                                this.tableRows[0][0] = Resources.strings[78];
                                this.tableRows[0][1] = "0";
                                state[99]++;
                            }
                            // In this table column 1 holds the points, and the last row holds the
                            // sum.
                            this.tableRows[state[99]][0] = Resources.strings[67];
                            this.tableRows[state[99]][1] = new StringBuffer().append("").append(bonusTotal).toString();
                            state[99]++;
                            state[100] = state[99];
                            // Minimum width is set by strings[37] plus a two-digit number, then
                            // raised to the widest label and to at least 120.
                            int labelWidth = Resources.stringWidth(2, Resources.strings[37]) + Resources.stringWidth(2, "33");
                            for (int l = 0; l < state[99]; ++l) {
                                int width;
                                if ((width = Resources.stringWidth(0, this.tableRows[l][0])) > labelWidth) {
                                    labelWidth = width;
                                }
                            }
                            if (labelWidth < 120) {
                                labelWidth = 120;
                            }
                            state[62] = labelWidth + 32 + Resources.stringWidth(1, "3333");
                            state[63] = 29 + Resources.fontHeight(2) + state[99] * (4 + Resources.fontHeight(1));
                            // Width is capped at 231; height is trimmed the same way as the score
                            // table.
                            if (state[62] > 231) {
                                state[62] = 231;
                            }
                            while (state[63] > 213 && state[100] != 1) {
                                state[100]--;
                                state[63] -= 4 + Resources.fontHeight(1);
                            }
                            state[60] = (240 - state[62]) / 2;
                            state[61] = (320 - state[63]) / 2;
                            state[1] = 1;
                            display.setLabels(null, Resources.strings[177]);
                        }
                        case 1:
                            if (state[70] >= 0) {
                                state[72] += 50;
                                if (state[72] >= 100) {
                                    state[72] = 0;
                                    if (++state[71] >= 4) {
                                        state[71] = 0;
                                    }
                                }
                            }
                            break;
                        case 2:
                            state[0] = 19;
                            state[1] = 1;
                            this.setScreen(45, true);
                            break;
                        default:
                            break;
                    }
                    handleKey(GameData.globals[7], GameData.globals[6]);
                    return;
                default:
                    return;
            }
            // Reached only from states 4, 12, 13 and 14; nothing runs while globals[21] is
            // non-zero.
            int length = sprites.length;
            if (GameData.globals[21] == 0) {
                if (state[0] == 12) {
                    // The first tick after entering state 12 loads script 0; later ticks run it
                    // until it returns 1, and scriptFinished keeps the completion step from repeating.
                    if (levelData == null) {
                        this.loadEvents(0);
                        display.setLabels(Resources.strings[183], null);
                    } else if (!scriptFinished && this.runEvents() == 1) {
                        if (GameData.globals[22] != 56) {
                            GameData.advance();
                        }
                        scriptFinished = true;
                        display.playSound(-1);
                    }
                } else if (state[0] == 13) {
                    // State 13 plays script globals[46]; on completion the world advances when
                    // its threshold was met and it is below 7, the group counters are cleared and
                    // saved, and the level is reset.
                    if (levelData == null) {
                        this.loadEvents(GameData.globals[46]);
                        display.setLabels(Resources.strings[183], null);
                    } else if (this.runEvents() == 1) {
                        if (GameData.globals[44] >= GameData.globals[110 + GameData.globals[43]] && GameData.globals[43] < 7) {
                            GameData.globals[43]++;
                        }
                        GameData.globals[48] = 0;
                        GameData.globals[44] = 0;
                        display.saveStore("redGMD");
                        display.setLabels(null, null);
                        display.changeScreen(0, 18);
                        this.resetLevel();
                        display.playSound(-1);
                    }
                    // While sprite state[271] is active, state[127] counts up in fixed point
                    // toward target = state[49] + globals[44].
                    if (this.sprites[state[271]].data[7] == 1) {
                        int counterIndex = state[271];
                        short[] data = this.sprites[counterIndex].data;
                        int target = state[49] + GameData.globals[44];
                        int counterY = this.sprites[counterIndex].y >> 8;
                        int interval;
                        // Counting one point every 2800 / target units takes 2800 units in total;
                        // target 10 gives one point every 280 units, about every six ticks.
                        if (target == 0) {
                            interval = 2800;
                        } else {
                            interval = 2800 / target;
                        }
                        // count up towards the score, in bigger steps when it is large
                        if (interval <= 50) {
                            int step;
                            if ((step = (target << 8) * 12800 / 716800) < -256) {
                                step = -step;
                            } else if (step >= -256 && step < 256) {
                                step = 256;
                            }
                            state[127] += step;
                        } else {
                            state[126] += 50;
                            if (state[126] >= interval) {
                                state[127] += 256;
                                state[126] -= interval;
                            }
                        }
                        // The count never overshoots the target.
                        if (state[127] > target << 8) {
                            state[127] = target << 8;
                        }
                        if (data[18] == 0 && counterY < 4096 * GameData.globals[37] >> 8) {
                            if (state[127] >= target << 8) {
                                state[125] = 1;
                            } else {
                                state[125] = 0;
                            }
                        }
                    }
                } else if (levelData == null) {
                    this.loadEvents(3 + GameData.globals[45]);
                    if (GameData.globals[47] >= 0) {
                        display.setLabels(Resources.strings[182], null);
                    } else {
                        display.setLabels(Resources.strings[186], null);
                    }
                } else {
                    this.runEvents();
                }
                for (int i = 0; i < length; ++i) {
                    short type = sprites[i].data[1];
                    // Script-driven sprites are those of type 51 or above in category 9 that are
                    // active.
                    if (type >= 51 && sprites[i].data[0] == 9 && sprites[i].data[7] != 0) {
                        short[] data = sprites[i].data;
                        if (data[1] == 60) {
                            // Type 60 follows path data[19] from origin data[20], data[21], with
                            // data[22] as step; each step also runs that step's command, and after
                            // the last step the path is cleared and the step reset.
                            if (data[19] >= 0) {
                                data[22]++;
                                if (data[22] >= Resources.pathLength(data[19])) {
                                    data[19] = -1;
                                    data[22] = 0;
                                } else {
                                    this.sprites[i].x = (data[20] << 8) + Resources.pathX(data[19], data[22]);
                                    this.sprites[i].y = (data[21] << 8) + Resources.pathY(data[19], data[22]);
                                    this.runCommand(i, -1, Resources.pathTag(data[19], data[22]));
                                }
                                this.updateObject(i, data, 0);
                            }
                            short first = data[14];
                            short count = data[13];
                            for (int n = 0; n < count; ++n) {
                                int slot = first + n;
                                // Animation ids come from data[23] onward, one per draw entry, so
                                // scripts can change them per tick; entries are always marked
                                // visible.
                                this.drawList[slot][0] = data[n + 23];
                                short anim = this.drawList[slot][0];
                                this.drawList[slot][6] = 1;
                                this.drawList[slot][1] = (short) (this.sprites[i].x >> 8);
                                this.drawList[slot][2] = (short) (this.sprites[i].y >> 8);
                                this.drawList[slot][3] = data[15];
                                if ((anim & 0x1000) == 0 && (this.drawList[slot][4] + 1 < Resources.frameRects[anim].length || Resources.frameRects[anim][0][4] != 0)) {
                                    this.drawList[slot][5] += 50;
                                    if (this.drawList[slot][5] >= Resources.frameDuration(this.drawList[slot][0], this.drawList[slot][4])) {
                                        this.drawList[slot][4]++;
                                        this.drawList[slot][5] = 0;
                                        if (this.drawList[slot][4] >= Resources.frameRects[anim].length) {
                                            this.drawList[slot][4] = 0;
                                        }
                                    }
                                }
                            }
                            // Animation ids in this range rebuild the sprite's draw entries.
                            if (data[23] >= 4277 && data[23] <= 4312) {
                                this.activateObject(i);
                            }
                        } else {
                            short first = data[14];
                            short count = data[13];
                            // Type 80 copies the position of sprite state[274].
                            if (data[1] == 80) {
                                this.sprites[i].x = this.sprites[state[274]].x;
                                this.sprites[i].y = this.sprites[state[274]].y;
                            }
                            for (int n = 0; n < count; ++n) {
                                int slot = first + n;
                                this.drawList[slot][0] = data[n + 23];
                                short anim = this.drawList[slot][0];
                                this.drawList[slot][6] = 1;
                                this.drawList[slot][1] = (short) (this.sprites[i].x >> 8);
                                this.drawList[slot][2] = (short) (this.sprites[i].y >> 8);
                                this.drawList[slot][3] = data[15];
                                if ((anim & 0x1000) == 0 && (this.drawList[slot][4] + 1 < Resources.frameRects[anim].length || Resources.frameRects[anim][0][4] != 0)) {
                                    this.drawList[slot][5] += 50;
                                    if (this.drawList[slot][5] >= Resources.frameDuration(this.drawList[slot][0], this.drawList[slot][4])) {
                                        this.drawList[slot][4]++;
                                        this.drawList[slot][5] = 0;
                                        if (this.drawList[slot][4] >= Resources.frameRects[anim].length) {
                                            this.drawList[slot][4] = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Sorting after every script sprite is refreshed keeps the draw order current
                // before input is read.
                this.sortDrawOrder();
                handleKey(GameData.globals[7], GameData.globals[6]);
                return;
            }
            return;
        } catch (Exception ignored) {
            return;
        }
    }

/**
 * Advances one sprite by one frame. It works on a shared int array of state and on the sprite's
 * short data record, and positions, speeds and headings are fixed point with 8 fractional bits. A
 * mode is chosen from state[0] and data[7]. The modes are: a scripted path, a heading-and-speed
 * flight model, or one of the modes 13, 14 and 15. Paths and ground height come from Resources and
 * pathYAt. Effects go out through display and runCommand, and activateObject runs after movement
 * for modes 1 and 9. Every normal exit ends by recomputing the camera offsets in state[10] and
 * state[11].
 */

    // Moves the player's sprite one frame along its path or by its flight physics, then updates the camera.
    private void updateObject(int index, short[] data, int delta) {
        try {
            // In mode 14 the sprite is not moved at all. Only the heading is set, from the path
            // points on either side of step data[22]. That is why the first and last steps return
            // early: they have no neighbour on one side.
            if (state[0] == 14) {
                if (data[19] < 0) {
                    return;
                }
                if (data[22] == 0) {
                    return;
                }
                if (data[22] == Resources.pathLength(data[19]) - 1) {
                    return;
                }
                int prevX = Resources.pathX(data[19], data[22] - 1);
                int prevY = Resources.pathY(data[19], data[22] - 1);
                int angle = directionAngle(Resources.pathX(data[19], data[22] + 1) - prevX, Resources.pathY(data[19], data[22] + 1) - prevY) << 8;
                state[23] = angle;
                return;
            }
            switch (data[7]) {
                case 1:
                case 9:
                case 10:
                case 11:
                case 12:
                    {
                        // state[36] drops by 50 per frame while positive, so it can end up to 49
                        // below zero.
                        if (state[36] > 0) {
                            state[36] -= 50;
                        }
                        // A path index of 0 or more means scripted movement. While state[20] is
                        // zero the path is paused, and the flight model below is skipped for this
                        // frame.
                        if (data[29] >= 0) {
                            if (state[20] == 0) {
                                break;
                            }
                            ++data[32];
                            if (data[32] < Resources.pathLength(data[29])) {
                                // The path origin in data[30] and data[31] is in pixels, so it is
                                // shifted into fixed point before the path offset is added.
                                sprites[index].x = (data[30] << 8) + Resources.pathX(data[29], data[32]);
                                sprites[index].y = (data[31] << 8) + Resources.pathY(data[29], data[32]);
                                runCommand(index, -1, Resources.pathTag(data[29], data[32]));
                                if (data[7] == 1 || data[7] == 9) {
                                    int prevX;
                                    int prevY;
                                    int nextX;
                                    int nextY;
                                    // The direction is a central difference between the points
                                    // before and after the current step. At the first and last
                                    // step it falls back to a one-sided difference, so no index
                                    // falls outside the path.
                                    if (data[32] == 0) {
                                        prevX = Resources.pathX(data[29], 0);
                                        prevY = Resources.pathY(data[29], 0);
                                        nextX = Resources.pathX(data[29], 1);
                                        nextY = Resources.pathY(data[29], 1);
                                    } else if (data[32] == Resources.pathLength(data[29]) - 1) {
                                        prevX = Resources.pathX(data[29], data[32] - 1);
                                        prevY = Resources.pathY(data[29], data[32] - 1);
                                        nextX = Resources.pathX(data[29], data[32]);
                                        nextY = Resources.pathY(data[29], data[32]);
                                    } else {
                                        prevX = Resources.pathX(data[29], data[32] - 1);
                                        prevY = Resources.pathY(data[29], data[32] - 1);
                                        nextX = Resources.pathX(data[29], data[32] + 1);
                                        nextY = Resources.pathY(data[29], data[32] + 1);
                                    }
                                    int angle = directionAngle(nextX - prevX, nextY - prevY) << 8;
                                    // While state[34] is set, the heading snaps to the path
                                    // direction. Otherwise it turns 10° (2560) per frame, the
                                    // shorter way round. state[34] is set once the heading passes
                                    // the target. Example: heading 350° (89600) with target 10°
                                    // (2560) gives a diff of -87040. That is below -46080, so the
                                    // heading gains 2560, reaches 92160 and wraps to 0.
                                    if (state[34] != 0) {
                                        state[23] = angle;
                                    } else {
                                        int diff;
                                        if ((diff = angle - state[23]) > 0) {
                                            if (diff > 46080) {
                                                state[23] -= 2560;
                                                if (state[23] < 0) {
                                                    state[23] += 92160;
                                                }
                                            } else {
                                                state[23] += 2560;
                                                if (state[23] > angle) {
                                                    state[34] = 1;
                                                }

                                                if (state[23] >= 92160) {
                                                    state[23] -= 92160;
                                                }
                                            }
                                        } else if (diff < -46080) {
                                            state[23] += 2560;
                                            if (state[23] >= 92160) {
                                                state[23] -= 92160;
                                            }
                                        } else {
                                            state[23] -= 2560;
                                            if (state[23] < angle) {
                                                state[34] = 1;
                                            }

                                            if (state[23] < 0) {
                                                state[23] += 92160;
                                            }
                                        }
                                    }
                                }
                                if (data[7] != 1 && data[7] != 9) {
                                    break;
                                }
                                activateObject(index);
                                break;
                            }
                            // The path has ended. The index is cleared, and control falls through
                            // into the flight model in this same frame.
                            data[29] = -1;
                        }

                        // While state[29] is set, the heading first rises until it reaches 180°.
                        // It then stays pinned at 180° while state[28] is drained by the current
                        // speed, and sound 18 plays once state[28] goes negative. On the other
                        // path, turning at 300° or more clears state[29].
                        if (state[29] != 0) {
                            if (state[23] >> 8 >= 180 && state[28] >= 0) {
                                state[23] = 46080;
                                state[28] -= state[22] * delta >> 8;
                                if (state[28] < 0) {
                                    display.playSound(18);
                                }
                            } else {
                                // The turn rate grows with speed and shrinks with data[27]. If
                                // data[27] is zero, the division throws and the catch ends the
                                // frame without a camera update.
                                int turnRate = 360 * state[22] / (3 * data[27]);
                                state[23] += turnRate * delta >> 8;
                                if (state[23] >> 8 >= 300) {
                                    state[29] = 0;
                                }
                            }
                        } else if (state[20] != 0) {
                            // This branch runs when state[21] is set and either state[33] is clear
                            // or the heading is outside (0°, 60°]. In it the heading increases,
                            // using the ramp in state[24]. Otherwise the else branch decreases the
                            // heading, using the ramp in state[26].
                            if (state[21] != 0 && (state[21] == 0 || state[33] == 0 || state[23] >> 8 > 60 || state[23] >> 8 <= 0)) {
                                if (state[21] != 0 && (state[33] == 0 || state[33] != 0 && state[23] >> 8 != 0)) {
                                    // Each direction restarts its own ramp at 256 and clears the
                                    // other one. This way a reversal begins slowly again.
                                    if (state[24] == 0) {
                                        state[24] = 256;
                                        state[26] = 0;
                                    }

                                    // The ramp grows by data[22]·delta/100 until it reaches
                                    // (state[25]·data[22]) << 8.
                                    if (state[24] < state[25] * data[22] << 8) {
                                        state[24] += data[22] * delta / 100;
                                    }

                                    // Headings from 60° up to but not including 270° are forced to
                                    // exactly 60° (15360) rather than turned further.
                                    if (state[23] >> 8 >= 60 && state[23] >> 8 < 270) {
                                        state[23] = 15360;
                                    } else {
                                        if (state[38] > 0) {
                                            // When state[38] is positive, the turn is further
                                            // scaled by state[53] as a fraction of 256.
                                            state[23] += (state[24] * data[21] * state[53] >> 8) * delta >> 8;
                                        } else {
                                            state[23] += state[24] * data[21] * delta >> 8;
                                        }

                                        // Going past 360° either stops at 0, when state[33] is
                                        // set, or wraps by one full turn.
                                        if (state[23] >> 8 >= 360) {
                                            if (state[33] != 0) {
                                                state[23] = 0;
                                            } else {
                                                state[23] -= 92160;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (state[26] == 0) {
                                    state[26] = 256;
                                    state[24] = 0;
                                }

                                if (state[26] < state[27] * data[24] << 8) {
                                    state[26] += data[24] * delta / 100;
                                }

                                // Headings in (90°, 300°] are forced to 300° (76800). This mirrors
                                // the 60° limit of the other direction.
                                if (state[23] >> 8 > 90 && state[23] >> 8 <= 300) {
                                    state[23] = 76800;
                                } else {
                                    if (state[38] > 0) {
                                        state[23] -= (state[26] * data[23] * state[54] >> 8) * delta >> 8;
                                    } else {
                                        state[23] -= state[26] * data[23] * delta >> 8;
                                    }

                                    // Going below zero either stops at 0, when both state[33] and
                                    // state[21] are set, or wraps up by 92160.
                                    if (state[23] < 0) {
                                        if (state[33] != 0 && state[21] != 0) {
                                            state[23] = 0;
                                        } else {
                                            state[23] += 92160;
                                        }
                                    }
                                }
                            }
                        }

                        // The tables are indexed in 5° steps. For example, 137° gives index 27.
                        int angleIndex = (state[23] >> 8) / 5;
                        int speedLoss;
                        // Headings from 180° up use the data[26] coefficient, and lower ones use
                        // data[25]. Each is scaled by state[56] or state[55] when state[38] is
                        // positive.
                        if (state[23] >> 8 >= 180) {
                            if (state[38] > 0) {
                                speedLoss = (state[56] * (data[26] * sineTable[angleIndex]) >> 8) * delta >> 8;
                            } else {
                                speedLoss = data[26] * sineTable[angleIndex] * delta >> 8;
                            }
                        } else if (state[38] > 0) {
                            speedLoss = (state[55] * (data[25] * sineTable[angleIndex]) >> 8) * delta >> 8;
                        } else {
                            speedLoss = data[25] * sineTable[angleIndex] * delta >> 8;
                        }

                        state[22] -= speedLoss;
                        // state[97] keeps the highest whole-unit speed seen.
                        if (state[22] >> 8 >= state[97]) {
                            state[97] = state[22] >> 8;
                        }

                        // Above data[18] the speed loses an extra data[20]·delta per frame. The
                        // result is then clamped between data[19] and data[17].
                        if (state[22] > data[18] << 8) {
                            state[22] -= data[20] * delta;
                        }

                        if (state[22] > data[17] << 8) {
                            state[22] = data[17] << 8;
                        } else if (state[22] < data[19] << 8) {
                            state[22] = data[19] << 8;
                        }

                        int speedX = state[22] * cosTable[angleIndex] >> 8;
                        int speedY = state[22] * sineTable[angleIndex] >> 8;
                        int dx = speedX * delta >> 8;
                        int dy = speedY * delta >> 8;
                        sprites[index].x += dx;
                        // Screen y grows downward, so a positive vertical speed is subtracted.
                        if (state[33] == 0 || dy < 0) {
                            sprites[index].y -= dy;
                        }
                        state[33] = 0;

                        int px = sprites[index].x >> 8;
                        int py = sprites[index].y >> 8;
                        int frame;
                        // The sprite frame is 181 plus heading/10°. For example, 180° (46080)
                        // gives 46080·256/2560 = 4608, and 4608 >> 8 = 18, so the frame is 199.
                        // Its width and height size the ground test.
                        int width = Resources.spriteWidth(frame = 181 + ((state[23] << 8) / 2560 >> 8));
                        int height = Resources.spriteHeight(frame);
                        int left = px - width / 2;
                        int bottom;
                        // A hit is counted when the bottom edge is below the ground height at
                        // either the left or the right edge. It counts into state[94], plays sound
                        // 8, and runs commands 3 and 19.
                        if ((bottom = py + height / 2) > pathYAt(left) || bottom > pathYAt(left + width)) {
                            ++state[94];
                            display.playSound(8);
                            runCommand(index, -1, 3);
                            runCommand(index, -1, 19);
                        }

                        // This check is made only on frames where GameData.globals[42] % 3 equals
                        // 2. Passing x = state[51] resets slots 109 to 111 and switches the sprite
                        // to mode 14.
                        if (state[51] > 0 && GameData.globals[42] % 3 == 2 && px >= state[51]) {
                            state[109] = 0;
                            state[111] = 0;
                            state[110] = 0;
                            setObjectState(index, 14, -1, -1);
                            break;
                        }

                        // Within 160 pixels of state[8], the same reset applies but the sprite
                        // switches to mode 15. The break skips activateObject for this frame.
                        if (px >= state[8] - 160) {
                            state[109] = 0;
                            state[111] = 0;
                            state[110] = 0;
                            setObjectState(index, 15, -1, -1);
                            break;
                        }

                        if (data[7] != 1 && data[7] != 9) {
                            break;
                        }
                        activateObject(index);
                        break;
                    }
                case 13:
                    // Speed falls by 30·delta per frame. When it reaches zero, state[0] becomes 19
                    // and the sprite stops before moving this frame.
                    if (state[22] > 0) {
                        state[22] -= 30 * delta;
                        if (state[22] <= 0) {
                            state[0] = 19;
                            state[1] = 0;
                            break;
                        }
                    }

                    sprites[index].x += state[22] * delta >> 8;
                    break;
                case 14:
                    {
                        // Mode 14 first plays any assigned path. When the path runs out, the
                        // sprite switches to mode 13 instead of using the glide below.
                        if (data[29] >= 0) {
                            ++data[32];
                            if (data[32] >= Resources.pathLength(data[29])) {
                                data[29] = -1;
                                setObjectState(index, 13, -1, -1);
                                break;
                            }
                            sprites[index].x = (data[30] << 8) + Resources.pathX(data[29], data[32]);
                            sprites[index].y = (data[31] << 8) + Resources.pathY(data[29], data[32]);
                            runCommand(index, -1, Resources.pathTag(data[29], data[32]));
                            break;
                        }

                        if (state[22] > data[19] << 8) {
                            state[22] -= 5 * delta;
                        }

                        // The glide uses table index 62, a fixed heading of 310°, while the speed
                        // eases down toward data[19].
                        int speedX = state[22] * cosTable[62] >> 8;
                        int speedY = state[22] * sineTable[62] >> 8;
                        sprites[index].x += speedX * delta >> 8;
                        sprites[index].y -= speedY * delta >> 8;
                        int px = sprites[index].x >> 8;
                        // On reaching the ground, the sprite is set so that its bottom, half of
                        // data[3] below its centre, rests on the ground. Command state[57] then
                        // runs, and it runs again on every frame the sprite stays down.
                        if ((sprites[index].y >> 8) + data[3] / 2 >= pathYAt(px)) {
                            sprites[index].y = pathYAt(px) - data[3] / 2 << 8;
                            runCommand(index, -1, state[57]);
                        }
                        break;
                    }
                case 15:
                    sprites[index].x += state[22] * delta >> 8;
                    // state[8] is in pixels, so it is shifted before being compared with the
                    // fixed-point x. Both conditions must hold before state[0] becomes 19.
                    if (sprites[index].x >= state[8] << 8 && state[110] >= 21) {
                        state[0] = 19;
                        state[1] = 0;
                    }
                    break;
                default:
                    break;
            }

            // The camera sits 80 pixels (20480) left of and 180 pixels above the sprite. It is
            // clamped to 0 at the left edge, and to state[8]-240 once x passes state[8]-160. Below
            // state[9]-140 it is held at state[9]-320.
            state[10] = sprites[index].x - 20480;
            state[11] = sprites[index].y - 10240 - 35840;
            if (sprites[index].x < 20480) {
                state[10] = 0;
            } else if (sprites[index].x > state[8] - 160 << 8) {
                state[10] = state[8] - 240 << 8;
            }

            if (sprites[index].y > state[9] - 140 << 8) {
                state[11] = state[9] - 320 << 8;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

/*
 * Draws one frame of the game screen, with the layout chosen by the mode code in state[0]. Mode 15
 * draws a mini-map strip with HUD icons, modes 12 to 14 draw the scrolling field built from
 * rectangle, tiled-image and text layers, and modes 23 and 24 draw a box whose content list
 * appears over the background. Positions, counts and flags are read from the shared int array
 * state and from GameData.globals, so the code that fills them must run before paint; many entries
 * hold 24.8 fixed-point values that are shifted right by 8 to get pixels. The background, sprite,
 * tiled-layer and path helpers run in a fixed order, so later layers cover earlier ones. The hud
 * and menu are drawn last unless state[4] is nonzero.
 */

    /**
     * Called once per frame with the screen's Graphics. Of its own fields it changes only the row
     * cursor state[112] and, when there is nothing to draw, the static redrawNeeded.
     */
    @Override
    public final void paint (Graphics graphics) {
        // A single outer try: any exception skips the rest of the frame, including the hud and
        // menu.
        try {
            // Despite their names, these two also serve as plain drawing cursors in most modes.
            int xKamera = 0, yKamera = 0;
            switch (state[0]) {
                // Mode 15 draws the background layers, then a 240x40 mini-map strip and a HUD row
                // beneath it.
                case 15:	/**** MİNİ HARİTALI OYUN MODU ****/
                    graphics.setColor (Resources.colors[state[116]]);
                    // Resetting the clip first makes the fill cover the whole 240x320 screen,
                    // whatever clip was set before.
                    graphics.setClip (0, 0, 240, 320);
                    graphics.fillRect (0, 0, 240, 320);

                    xKamera = 0;
                    yKamera = 0;
                    // Order matters: each later helper paints over the earlier ones.
                    drawBackground (graphics);
                    drawSprites (graphics);
                    drawTiledLayer (graphics);
                    drawPaths (graphics);

                    // If anything in the strip or HUD throws, the remaining HUD drawing is
                    // skipped, but the spawn banner below is still drawn.
                    try{
                        int rowCount = items.length;
                        // The visible window spans state[15] map units and starts a quarter window
                        // behind the camera. Example: camera 0x3200 (50) and state[15]=40 give
                        // minY 40 and maxY 80; with state[8]=70, maxY becomes 70 and minY 30.
                        int minY = (state[10] >> 8) - state[15] / 4;
                        if (minY < 0) minY = 0;
                        int maxY = minY + state[15];
                        // Clamped at the map end while the window length is kept; if the map is
                        // shorter than the window, minY goes negative.
                        if (maxY > state[8]) {
                            maxY = state[8];
                            minY = maxY - state[15];
                        }

                        // Total pixel width of the slices laid end to end.
                        int imagesWidth = 0;
                        for (int i = 0; i < state[115]; i++)
                            imagesWidth += images[i].getWidth();
                        // Scales minY from map units to slice pixels to get the start offset of
                        // the first slice. Example: minY 30, total width 700 and map length 70
                        // give -300.
                        yKamera = (-minY * imagesWidth) / state[8] + yKamera;

                        // Skips slices that lie wholly left of the screen, then draws until the
                        // strip passes x 240. The index is not bounded here; running past the
                        // array throws and is caught below.
                        int i = 0;
                        while (yKamera + images[i].getWidth() < 0)
                            yKamera += images[i++].getWidth();
                        while (yKamera < 240) {
                            // The slices sit 3 px below the top.
                            graphics.drawImage (images[i], yKamera, 3, Graphics.TOP | Graphics.LEFT);
                            yKamera += images[i++].getWidth();
                        }

                        // state[112] is a cursor kept across frames. It moves forward past rows
                        // before minY, or back while the previous row is still after minY, so each
                        // frame starts near the first visible row without a full scan. The
                        // forward loop stops at the last row.
                        if (items[state[112]][1] < minY)
                            while (state[112] < rowCount - 1 && items[state[112]][1] < minY)
                                state[112]++;
                        else if (items[state[112]][1] > minY)
                            while (state[112] > 0 && items[state[112] - 1][1] > minY)
                                state[112]--;

                        // Stops at the first row at or beyond maxY.
                        for (int i2 = state[112]; i2 < rowCount && items[i2][1] < maxY; i2++) {
                            if (items[i2][3] == -1) continue;
                            short type = objectTypes[items[i2][0]].data[0];
                            if(type == 1 || type == 7){
                                short width, height, colorIndex;
                                // The sprite for an object type comes from the table of sprite ids
                                // starting at state[214].
                                int spriteRumuz = state[214 + items[i2][0]];
                                width = sprites[spriteRumuz].data[8];
                                height = sprites[spriteRumuz].data[9];
                                colorIndex = sprites[spriteRumuz].data[10];

                                // Sprites with no size or a negative colour index are left off the
                                // mini-map.
                                if (width > 0 && height > 0 && colorIndex >= 0) {
                                    // X ve Y değerlerini 240 x 40'lık mini harita düzleminde hesaplayalım
                                    int x2 = items[i2][1] - minY;
                                    int y2 = items[i2][2];
                                    // Maps the window length onto 240 px and the full map height
                                    // state[9] onto 40 px. Example: offset 20 in a 40-unit window
                                    // gives x 120; y 200 with state[9]=400 gives 20.
                                    x2 = (x2 * 240) / (maxY - minY);
                                    y2 = (y2 * 40) / state[9];

                                    // Anchor codes: 0 centre, 2 top centre, 3 top right, 4 middle
                                    // left, 5 middle right, 6 bottom left, 7 bottom centre, 8
                                    // bottom right; any other code keeps the top-left corner.
                                    switch (sprites[spriteRumuz].data[6]) {
                                        case 0: x2 -= width / 2; y2 -= height / 2; break;
                                        case 2: x2 -= width / 2;break;
                                        case 3: x2 -= width;	break;
                                        case 4:	y2 -= height / 2; break;
                                        case 5: x2 -= width; y2 -= height / 2; break;
                                        case 6: y2 -= height; break;
                                        case 7: x2 -= width / 2; y2 -= height; break;
                                        case 8: x2 -= width;	y2 -= height;	break;
                                    }
                                    // Matches the 3 px top margin of the slice strip.
                                    y2 += 3;
                                    graphics.setColor (Resources.colors[colorIndex]);
                                    graphics.fillRect(x2, y2, width, height);
                                }
                            }
                        }
                        // Drawn after the strip and dots, so it lies over them.
                        Resources.drawRegion (graphics, 5, 0, 0, 240, 45);
                        // The player marker uses sprite state[245], converted from 24.8 and scaled
                        // the same way; its x is measured against minY, so sprite x runs along the
                        // map's long axis.
                        int markerX = (sprites[state[245]].x >> 8) - minY;
                        int markerY = sprites[state[245]].y >> 8;
                        xKamera = (markerX * 240) / (maxY - minY);
                        yKamera = (markerY * 40) / state[9];

                        // Centres frame 245 on the point.
                        xKamera -= Resources.spriteWidth (245) / 2;
                        yKamera -= Resources.spriteHeight (245) / 2;
                        yKamera += 3;
                        // Keeps the marker near the strip. The replacement values differ from the
                        // tested bounds: y below 4 becomes 5, x below 0 becomes 5, and x above 240
                        // becomes 237.
                        if (yKamera < 4) yKamera = 5;
                        if (xKamera < 0) xKamera = 5;
                        if (xKamera > 240) xKamera = 237;
                        if (yKamera > 40) yKamera = 40;
                        Resources.drawSprite (graphics, 245, xKamera, yKamera);


                        // The HUD row starts at (5, 48), below the 45 px panel; xKamera then
                        // advances after each item.
                        xKamera = 5;
                        yKamera = 48;

                        Resources.drawSprite (graphics, 16, xKamera, yKamera);
                        xKamera += Resources.spriteWidth (16) + 5;
                        // Shows the score over the value at GameData.globals[86 + globals[42]].
                        Resources.drawText (graphics, state[106], state[49] + " / " + GameData.globals[86 + GameData.globals[42]], xKamera, yKamera, Graphics.TOP | Graphics.LEFT);
                        // Advances by the width of a fixed sample string, so the icons after it
                        // keep their place as the numbers change length.
                        xKamera += Resources.stringWidth(state[106], "000 / 000") + 5;

                        // Above 2000 the icon shows steadily; from 1 to 2000 it shows only while
                        // the value mod 500 is under 250, so it blinks as the value changes.
                        // Example: 1300 mod 500 is 300, hidden; 1100 mod 500 is 100, shown.
                        if (state[37] > 0 && (state[37] > 2000 || (state[37] % 500) < 250)) {
                            Resources.drawSprite(graphics, 18, xKamera, yKamera);
                            xKamera += Resources.spriteWidth(18) + 2;
                            // state[19] picks a group of three frames starting at 409, 412 or 415,
                            // and state[64] picks within the group.
                            switch (state[19]) {
                                default:
                                    Resources.drawSprite(graphics, 409 + state[64], xKamera, yKamera);
                                    break;
                                case 3:
                                    Resources.drawSprite(graphics, 409 + 3 + state[64], xKamera, yKamera);
                                    break;
                                case 4:
                                    Resources.drawSprite(graphics, 409 + 6 + state[64], xKamera, yKamera);
                                    break;
                            }
                            // Advances by the width of frame 415, whichever frame was drawn.
                            xKamera += Resources.spriteWidth (409 + 6) + 5;
                        } else {
                            // When the icon is hidden, the cursor still advances by the same
                            // amount, so the second icon does not jump.
                            xKamera += Resources.spriteWidth (18) + 2 + Resources.spriteWidth (409 + 6) + 5;
                        }
                        // The second weapon icon, frame 246 + state[68], follows the same
                        // steady-then-blink rule on state[38].
                        if (state[38] > 0) {
                            if (state[38] > 2000 || (state[38] % 500) < 250)
                                Resources.drawSprite (graphics, 246 + state[68], xKamera, yKamera);
                        }

                        // Frame 251 is right-aligned to end at x 235, and frame 250 sits 2 px to
                        // its left; their positions are fixed, and each is drawn only when its
                        // GameData flags are nonzero.
                        xKamera = 235 - Resources.spriteWidth (251);
                        if (GameData.globals[19] != 0) Resources.drawSprite (graphics, 251, xKamera, yKamera);
                        xKamera = xKamera - (2 + Resources.spriteWidth (250));
                        if (GameData.globals[17] != 0 || GameData.globals[18] != 0) {
                            Resources.drawSprite (graphics, 250, xKamera, yKamera);
                        }
                    }catch (Exception ex) {
                    }

                    // A negative state[109] means no banner. Otherwise it is centred across the
                    // screen at y state[109]; state[110] values of 7 and above all use frame 449.
                    if (state[109] >= 0) {
                        xKamera = (240 - Resources.spriteWidth(449)) / 2;
                        yKamera = state[109] - Resources.spriteHeight(449) / 2;
                        if (state[110] >= 7) Resources.drawSprite (graphics, 449, xKamera, yKamera);
                        else Resources.drawSprite (graphics, 449 + state[110], xKamera, yKamera);
                    }
                    break;
                case 12:
                case 13:
                // Modes 12 to 14 draw the play field from the three layer arrays; mode 14 also
                // adds a grey border and mode 13 adds two numbers.
                case 14:	/**** OYUN MODU ****/
                    // With no layers of any kind, nothing is drawn and the static flag is raised;
                    // the break still lets the hud and menu draw.
                    if (state[128] == 0 && state[129] == 0 && state[130] == 0) {
                        redrawNeeded = true;
                        break;
                    }

                    // Camera position converted from 24.8 fixed point to pixels.
                    xKamera = state[10] >> 8;
                    yKamera = state[11] >> 8;

                    // Mode 14 clears a white area 250 wide at the camera position; the other modes
                    // clear the whole screen with colour state[117].
                    if (state[0] == 14) {
                        graphics.translate(-0, -0);
                        graphics.setColor (0xffffff);
                        graphics.setClip (xKamera, yKamera, 250, 320);
                        graphics.fillRect (xKamera, yKamera, 250, 320);
                        graphics.translate(0, 0);
                    } else {
                        graphics.translate(-0, -0);
                        graphics.setColor (Resources.colors[state[117]]);
                        graphics.setClip (0, 0, 240, 320);
                        graphics.fillRect (0, 0, 240, 320);
                    }

                    int kamerax = 0;
                    int kameray = 0;

                    if (state[0] == 14) {
                        // GameData.globals[37] acts as a scale in 1/256 steps; the board is 3712 +
                        // 128 units wide and is centred. Example: scale 16 gives 232 + 8 = 240, so
                        // kamerax is 0; scale 8 gives 120, so kamerax is 60.
                        kamerax = 240 - ((3712 * GameData.globals[37] >> 8) + (128 * GameData.globals[37] >> 8));
                        kamerax = kamerax / 2;
                        graphics.translate (kamerax, 0);
                        // Line height for font 1, plus a 2 px gap.
                        int dh = 2 + Resources.fontHeight (1);

                        // Takes the line count of the first visible text entry only, because of
                        // the break.
                        int min = 0;
                        for (int i2 = 0; i2 < state[130]; i2++) {
                            if (textLayer[i2 * 11 + 10] == 0) continue;
                            min += textLayer[i2 * 11 + 8];
                            break;
                        }

                        // Subtracts the board height (128 + 2560 units) plus 13 px, then the
                        // height of that first text block. A negative result shifts everything up
                        // so the bottom fits. Example: scale 16 gives 139, and 10 lines at a dh of
                        // 14 give -1.
                        kameray = 320 - ((128 * GameData.globals[37] >> 8) + (2560 * GameData.globals[37] >> 8) + 15 - 2);
                        kameray = kameray - min * dh;
                        if (kameray < 0) graphics.translate (0, kameray);
                        else kameray = 0;
                    } else {
                        // Other modes use 14.5 px per scale step across and 15 down. Example:
                        // scale 16 gives width 232, so kamerax is 4, and kameray is 80, which
                        // resets to 0.
                        kamerax = 240 - (29 * GameData.globals[37] / 2);
                        kamerax = kamerax / 2;
                        graphics.translate (kamerax, 0);
                        kameray = 320 - (15 * GameData.globals[37]);
                        if (kameray < 0) graphics.translate (0, kameray);
                        else kameray = 0;
                    }

                    // Clip in translated coordinates: the screen area plus 50 px below.
                    graphics.setClip (-kamerax, -kameray, 240, 370);

                    // Eight ints per rectangle: [1] fill colour, [2] to [5] the 24.8 x, y, width
                    // and height, [6] outline colour (negative for none), [7] visibility. j << 3 |
                    // k equals j*8 + k because k is below 8.
                    for (int j = 0; j < state[128]; j++) {
                        if (rectLayer[j << 3 | 7] == 0) continue;
                        // The clip and the fill start 5 px further left with 5 px more width, so
                        // the right edge stays put; the outline below uses the unshifted x.
                        graphics.setClip (
                                (rectLayer[j << 3 | 2] >> 8) - (xKamera + 5),
                                (rectLayer[j << 3 | 3] >> 8) - yKamera,
                                (rectLayer[j << 3 | 4] >> 8) + 5,
                                (rectLayer[j << 3 | 5] >> 8));
                        graphics.setColor (rectLayer[j << 3 | 1]);
                        graphics.fillRect (
                                (rectLayer[j << 3 | 2] >> 8) - (xKamera + 5),
                                (rectLayer[j << 3 | 3] >> 8) - yKamera,
                                (rectLayer[j << 3 | 4] >> 8) + 5,
                                (rectLayer[j << 3 | 5] >> 8));
                        if (rectLayer[j << 3 | 6] >= 0) {
                            graphics.setColor (rectLayer[j << 3 | 6]);
                            graphics.drawRect (
                                    (rectLayer[j << 3 | 2] >> 8) - xKamera,
                                    (rectLayer[j << 3 | 3] >> 8) - yKamera,
                                    (rectLayer[j << 3 | 4] >> 8) - 1,
                                    (rectLayer[j << 3 | 5] >> 8) - 1);
                        }

                        // Widens the clip again after each rectangle so the next clip starts from
                        // a full area.
                        graphics.setClip (-kamerax, -kameray, 240, 370);
                    }

                    for (int j = 0; j < state[129]; j++) {
                        // Hidden entries are skipped.
                        if (imageLayer[j * 7 + 6] == 0) continue;

                        // Only the low 12 bits hold the frame id.
                        int rumuz = imageLayer[j * 7 + 1] & 0xfff;
                        int x2 = imageLayer[j * 7 + 2] >> 8;
                        int y2 = imageLayer[j * 7 + 3] >> 8;
                        // The frame repeats count + 1 times in each direction, so counts of 0 draw
                        // one frame.
                        for (int i2 = 0; i2 < (imageLayer[j * 7 + 4] + 1); i2++)
                            for (int j2 = 0; j2 < (imageLayer[j * 7 + 5] + 1); j2++)
                                Resources.drawSprite (graphics, rumuz,
                                        x2 + i2 * Resources.spriteWidth (rumuz) - xKamera,
                                        y2 + j2 * Resources.spriteHeight (rumuz) - yKamera);
                    }

                    // Sprites go over the rectangles and tiles, and under the texts.
                    drawSprites (graphics);
                    // Mode 14 draws a grey frame around the board.
                    if(state[0]==14)
                    {
                        graphics.setColor (0xffffff);



                        graphics.setClip(-kamerax, 0, 250, 370);

                        graphics.setColor (0x999999);

                        // Border pieces in board units, scaled and shifted by the camera: a top
                        // bar 4096x128, left and right bars 128 wide and 2816 tall, a bottom bar
                        // from 2688 down, and an outline at (128,128) sized 3584x2560.
                        int x0 = (0 * GameData.globals[37] >> 8) - xKamera;
                        int x1 = (0 * GameData.globals[37] >> 8) - xKamera;
                        int x2 = (3712 * GameData.globals[37] >> 8) - xKamera - 1;
                        int x3 = (0 * GameData.globals[37] >> 8) - xKamera;
                        int x4 = (128 * GameData.globals[37] >> 8) - xKamera;

                        int y0 = (0 * GameData.globals[37] >> 8) - yKamera;
                        int y1 = (0 * GameData.globals[37] >> 8) - yKamera;
                        int y2 = (0 * GameData.globals[37] >> 8) - yKamera;
                        int y3 = (2688 * GameData.globals[37] >> 8) - yKamera;
                        int y4 = (128 * GameData.globals[37] >> 8) - yKamera;

                        int w0 = 4096 * GameData.globals[37] >> 8;
                        int w1 = 128 * GameData.globals[37] >> 8;
                        int w2 = (128 * GameData.globals[37] >> 8) + 1;
                        int w3 = 4096 * GameData.globals[37] >> 8;
                        int w4 = (3584 * GameData.globals[37] >> 8) - 1;


                        int h0 = 128 * GameData.globals[37] >> 8;
                        int h1 = 2816 * GameData.globals[37] >> 8;
                        int h2 = 2816 * GameData.globals[37] >> 8;
                        // Runs the bottom bar to screen y 320, counting the vertical translate.
                        int h3 = 320 - y3 - kameray;
                        int h4 = (2560 * GameData.globals[37] >> 8) - 1;

                        // çerçeve ekranın sol kenarından taşıyorsa içeri kaydır
                        if (kamerax < -(128 * GameData.globals[37] >> 8) + 3) {
                            // When the left bar would end less than 3 px into the screen, dx is
                            // the shortfall: the left pieces move right, the right bar moves left,
                            // and the outline narrows by twice dx.
                            int dx = -(128 * GameData.globals[37] >> 8) + 3 - kamerax;
                            x0 += dx;
                            x1 += dx;
                            x2 -= dx;
                            x3 += dx;
                            x4 += dx;
                            w4 -= dx << 1;
                        }

                        // çerçeve ekranın üst kenarından taşıyorsa aşağı kaydır
                        if (y0 + kameray + h0 < 3) {
                            // When the top bar would end above screen y 3, the top bar and the
                            // outline move down by dy, and the outline shortens by dy.
                            int dy = 3 - (y0 + kameray + h0);
                            y0 += dy;
                            y4 += dy;
                            h4 -= dy;
                        }



                        graphics.fillRect (x0, y0,
                                w0, h0);
                        graphics.fillRect (x1, y1,
                                w1, h1);
                        graphics.fillRect (x2, y2,
                                w2, h2);
                        graphics.fillRect (x3, y3,
                                w3, h3);


                        // The outline is drawn in black over the grey pieces.
                        graphics.setColor(0x000000);
                        graphics.drawRect(x4, y4, w4, h4);
                    }

                    // Mode 13 shows two numbers over the field.
                    if(state[0]==13)
                    {
                        // Only when the player sprite state[271] has data[7] equal to 1.
                        if(sprites[state[271]].data[7]==1) {
                            // Value at GameData.globals[110 + globals[43]].
                            int threshold = GameData.globals[110 + GameData.globals[43]];
                            String thresholdText = Integer.toString(threshold);

                            int textY = 3328*GameData.globals[37] >> 8;
                            // Its y is 3328 units, or 512 when GameData.globals[46] is 2.
                            if(GameData.globals[46]==2) textY=512*GameData.globals[37] >> 8;

                            graphics.translate(-0, -0);
                            // state[127] is shown in whole units at (128,128) with anchor 20
                            // (TOP|LEFT). The second number uses anchor 24 (TOP|RIGHT) at x 3840
                            // and is offset by the camera only in y.
                            Resources.drawText (graphics, 2, Integer.toString(state[127]>>8 ), 128*GameData.globals[37] >> 8, 128*GameData.globals[37] >> 8, 20);



                            graphics.translate(-0, -0);
                            Resources.drawText (graphics, 2, thresholdText, 3840*GameData.globals[37] >> 8,
                                    textY-yKamera, 24);
                        }
                    }

                // Only the translate depends on the mode; the text loop below runs for modes 12,
                // 13 and 14.
                if (state[0] == 14)
                    graphics.translate (-kamerax, 0);

                    // Text layer: each visible entry prints its lines from textLines.
                    for (int j = 0; j < state[130]; j++) {
                        if (textLayer[j * 11 + 10] == 0) continue;
                        int x2 = (textLayer[j * 11 + 3] >> 8) - xKamera;
                        int y2 = (textLayer[j * 11 + 4] >> 8) - yKamera;
                        // Block height in pixels. Lines are placed every dh pixels while the
                        // offset stays within it, and never past the entry's line count.
                        int dy = textLayer[j * 11 + 6] >> 8;
                        int fontType = textLayer[j * 11 + 2];
                        // Copies textLines from index [9] for [8] entries.
                        String[] dizi = new String[textLayer[j * 11 + 8]];
                        int index = 0;
                        for (int i2 = textLayer[j * 11 + 9]; i2 < (textLayer[j * 11 + 9] + dizi.length); i2++)
                            dizi[index++] = textLines[i2];
                        int i2 = 0;
                        int dh = 2 + Resources.fontHeight (fontType);
                        int anchor = 0;
                        // Alignment code 0 centres, 5 right-aligns, and any other code
                        // left-aligns.
                        if (textLayer[j * 11 + 7] == 0) anchor = Graphics.TOP | Graphics.HCENTER;
                        else if (textLayer[j * 11 + 7] == 5) anchor = Graphics.TOP | Graphics.RIGHT;
                        else anchor = Graphics.TOP | Graphics.LEFT;
                        // Example: dy 30 and dh 14 give offsets 0, 14 and 28, so at most three
                        // lines.
                        for (int i = 0; i <= dy; i += dh) {
                            Resources.drawText (graphics, fontType, dizi[i2++], x2, y2 + i, anchor);
                            if (i2 >= dizi.length) break;
                        }
                    }

                // For the other modes this undoes the horizontal translate; mode 14 already undid
                // it before the texts.
                if (state[0] == 14) {
                    graphics.translate (0, 0);
                        graphics.translate (0, 0);
                } else {
                    graphics.translate (-kamerax, 0);
                        graphics.translate (0,  0);
                }
                // Undoes the upward shift, so the hud and menu draw in screen coordinates.
                if (kameray < 0) graphics.translate (0, -kameray);
                break;
                // Box screen: the background layers, then, when state[1] is nonzero, a panel at
                // state[60..63] (x, y, width, height) with a title, icons and a three-column list.
                case 19:
                case 23:
                    graphics.setColor (Resources.colors[state[116]]);
                    graphics.setClip (0, 0, 240, 320);
                    graphics.fillRect (0, 0, 240, 320);

                    xKamera = 0;
                    yKamera = 0;
                    drawBackground (graphics);
                    drawSprites (graphics);
                    drawTiledLayer (graphics);
                    drawPaths (graphics);
                    if (state[0] == 19) break; // mode 19: playfield only

                    if (state[1] != 0) {
                        Resources.drawRegion (graphics, 9, state[60], state[61], state[62], state[63]);
                        xKamera = state[60] + 10;
                        yKamera = state[61] + 10 + Resources.fontHeight (2) / 2;
                        Resources.drawText (graphics, 2, Resources.strings[13], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);

                        // Five copies of frame 18, stepping 4 px left from the panel's inner right
                        // edge, overlap one another.
                        xKamera = state[60] + state[62] - 10 - Resources.spriteWidth (18);
                        yKamera -= Resources.spriteHeight (18) / 2;
                        Resources.drawSprite (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawSprite (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawSprite (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawSprite (graphics, 18, xKamera, yKamera);
                        xKamera -= 4;
                        Resources.drawSprite (graphics, 18, xKamera, yKamera);

                        xKamera = state[60] + 10;
                        yKamera = state[61] + 15 + Resources.fontHeight (2);

                        // The list panel is 4 plus the font 1 height per visible row, plus 4.
                        Resources.drawRegion (graphics, 6, xKamera, yKamera, state[62] - 10 - 10, state[100] * (4 + Resources.fontHeight (1)) + 4);
                        yKamera += 2;
                        for (int i = 0; i < state[100]; i++) {
                            int ySatir = yKamera + 2 + Resources.fontHeight (1) / 2;

                            int xSatir = state[60] + 10 + 4;
                            // Column one is at the left, column two is offset by state[124], and
                            // column three is right-aligned at the inner edge; rows start at
                            // state[75].
                            Resources.drawText (graphics, 0, tableRows[i + state[75]][0], xSatir, ySatir, Graphics.VCENTER | Graphics.LEFT);

                            xSatir = state[60] + 10 + 4 + 5 + state[124];
                            Resources.drawText (graphics, 0, tableRows[i + state[75]][1], xSatir, ySatir, Graphics.VCENTER | Graphics.LEFT);

                            xSatir = state[60] + state[62] - 10 - 4;
                            Resources.drawText (graphics, 1, tableRows[i + state[75]][2], xSatir, ySatir, Graphics.VCENTER | Graphics.RIGHT);

                            yKamera = ySatir + 2 + Resources.fontHeight (1) / 2;
                            // Separators go between rows, not after the last one.
                            if (i < state[100] - 1) {
                                graphics.setColor (0xcacaca);
                                graphics.drawLine (state[60] + 10 + 2, yKamera, state[60] + state[62] - 10 - 2, yKamera);
                            }
                        }

                        // Drawn only when some rows are hidden, which also keeps the divisor
                        // nonzero. Example: 10 rows, 4 visible and start 3 give 50 percent.
                        if(state[100]!=state[99])
                            Resources.drawScrollBar (graphics, 240 - state[60] / 2, state[61], state[63], 100 * state[75] / (state[99] - state[100]));

                        // Centres frame 18, a 5 px gap and the count text across the screen,
                        // halfway down the space above the panel.
                        xKamera = 240
                                - Resources.spriteWidth (18) - 5
                                - Resources.stringWidth(state[106], "x" + GameData.globals[41]);
                        xKamera = xKamera / 2;
                        yKamera = state[61] / 2;
                        Resources.drawSprite (graphics, 18, xKamera, yKamera - Resources.spriteHeight (18) / 2);

                        xKamera += Resources.spriteWidth (18) + 5;
                        Resources.drawText (graphics, state[106], "x" + GameData.globals[41], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                    }
                    break;
                // Same layout as mode 23, with a count beside the title and a two-column list.
                case 24:
                    graphics.setColor (Resources.colors[state[116]]);
                    graphics.setClip (0, 0, 240, 320);
                    graphics.fillRect (0, 0, 240, 320);

                    xKamera = 0;
                    yKamera = 0;
                    drawBackground (graphics);
                    drawSprites (graphics);
                    drawTiledLayer (graphics);
                    drawPaths (graphics);

                    if (state[1] != 0) {
                        Resources.drawRegion (graphics, 9, state[60], state[61], state[62], state[63]);
                        xKamera = state[60] + 10;
                        yKamera = state[61] + 10 + Resources.fontHeight (2) / 2;
                        Resources.drawText (graphics, 2, Resources.strings[37], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                        xKamera += 5 + Resources.stringWidth (2, Resources.strings[37]);
                        // When the first row's label equals strings[78], the count reads x0;
                        // otherwise it shows messageCount.
                        if (Resources.strings[78].equals (tableRows[0][0]))  Resources.drawText(graphics, 1, "x0", xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                        else Resources.drawText (graphics, 1, "x" + messageCount, xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);

                        // Frame 408 is right-aligned at the panel's inner edge, centred on the
                        // title line.
                        Resources.drawSprite (graphics, 408, state[60] + state[62] - 10 - Resources.spriteWidth (408), yKamera - Resources.spriteHeight (408) / 2);

                        xKamera = state[60] + 10;
                        yKamera += Resources.fontHeight (2) / 2 + 5;

                        Resources.drawRegion (graphics, 6, xKamera, yKamera, state[62] - 10 - 10, state[100] * (4 + Resources.fontHeight (1)) + 4);
                        yKamera += 2;
                        for (int i = 0; i < state[100]; i++) {
                            int ySatir = yKamera + 2 + Resources.fontHeight (1) / 2;
                            int xSatir = state[60] + 10 + 6;
                            Resources.drawText (graphics, 0, tableRows[i + state[75]][0], xSatir, ySatir, Graphics.VCENTER | Graphics.LEFT);

                            xSatir = state[60] + state[62] - 10 - 6;
                            Resources.drawText (graphics, 1, tableRows[i + state[75]][1], xSatir, ySatir, Graphics.VCENTER | Graphics.RIGHT);

                            yKamera = ySatir + 2 + Resources.fontHeight (1) / 2;
                            if (i < state[100] - 1) {
                                graphics.setColor (0xcacaca);
                                graphics.drawLine (state[60] + 10 + 2, yKamera, state[60] + state[62] - 10 - 2, yKamera);
                            }
                        }

                        if(state[100]!=state[99])
                            Resources.drawScrollBar (graphics, 240 - state[60] / 2, state[61], state[63], 100 * state[75] / (state[99] - state[100]));

                        xKamera = 240 - Resources.spriteWidth (18) - 5 - Resources.stringWidth(state[106], "x" + GameData.globals[41]);
                        xKamera = xKamera / 2;
                        yKamera = state[61] / 2;
                        Resources.drawSprite (graphics, 18, xKamera, yKamera - Resources.spriteHeight (18) / 2);

                        xKamera += Resources.spriteWidth (18) + 5;
                        Resources.drawText (graphics, state[106], "x" + GameData.globals[41], xKamera, yKamera, Graphics.VCENTER | Graphics.LEFT);
                    }
                    break;
            }

            // Nonzero state[4] hides both overlays.
            if (state[4] == 0) {
                if (hud != null)
                    hud.paint (graphics);
                if (menu != null)
                    menu.render (graphics);
            }
        }catch(Exception ex){}
    }

/*
 * Turns key presses into game and menu actions: it matches cheat key sequences, toggles two
 * persisted settings, moves and edits the current menu, and dispatches on the overlay screen in
 * state[7] (-1 meaning no overlay, with the play phase in state[0]). All of these read and write
 * the shared state array and the static GameData.globals settings. Every settings change is written
 * back with display.saveStore("redGMD"). hideNotify and showNotify reuse the same phase test to
 * open screen 40 during phase 15 and to pick the sound to play.
 */

	/**
	 * During phase 15 with no overlay, it plays sound -1 and opens screen 40; case 40 of
	 * handleKey closes that screen again on bit 64.
	 */
	public final void hideNotify() {
		try {
			// Any exception, including from setScreen, is swallowed by the catch below.
			if(state[0] == 15 && state[7] == -1) {
				display.playSound(-1);
				setScreen(40, false);
			} else if(GameData.globals[29] == 21 || GameData.globals[29] == 22) {
				display.playSound(-1);
			} else {
				display.playSound(-2);
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Opens screen 40 under the same test as hideNotify, then replays sound 21 or 22 for phases 12 and
	 * 13, the same choice handleKey makes when bit 262144 turns a setting on.
	 */
	public final void showNotify() {
		try {
			if(state[0] == 15 && state[7] == -1) setScreen(40, false);
			if(display.isShown()) {
				if((GameData.globals[18] != 0 || GameData.globals[17] != 0) && state[0] == 12)
					display.playSound(21);
				if((GameData.globals[18] != 0 || GameData.globals[17] != 0) && state[0] == 13)
					display.playSound(22);
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Synchronized on this controller, so two calls never interleave their updates to
	 * cheatProgress, state or GameData.globals.
	 */
	private synchronized void handleKey(int keyPressed, int keysHeld) {
		// advance the cheat sequences and apply the one that completes
		if(keyPressed != 0) {
			// All seven sequences share their first four keys, so their counters advance together
			// and only the fifth key decides which one completes. For example, 256, 131072,
			// 131072, 256, 2048 brings counter 0 to 5, which equals the length, so it returns to 0
			// and case 0 runs.
			for(int i = 0; i < 7; i++) {
				// Any key that is not the next expected one sets that counter back to 0, not to 1,
				// even if it matches the first key of the sequence.
				if(cheatCodes[i][cheatProgress[i]] == keyPressed) {
					// Set on any matching key and never cleared in this method.
					anyMatched = true;
					cheatProgress[i]++;
					if(cheatProgress[i] == cheatCodes[i].length) {
						cheatProgress[i] = 0;
						switch(i) {
						case 0:
							// Only items in column 3 not already -1 are counted, so repeating this
							// cheat adds nothing to state[76] or state[49] for the same item.
							for(int j = 0; j < items.length; j++) {
								switch(items[j][0]) {
								case 0: case 1:
								case 2:
									if(items[j][3] != -1) {
										state[76]++;
										state[49]++;
										items[j][3] = -1;
									}
									break;
								}
							}
							// Sprites are visited from last to first, and their type in data[1]
							// is tested with the same codes used in items[j][0].
							for(int j = sprites.length - 1; j >= 0; j--) {
								switch(sprites[j].data[1]) {
								case 0: case 1:
								case 2:
									setObjectState(j, 3, 0, sprites[j].data[18]);
									break;
								}
							}
							break;
						case 1:
							// The subtraction binds before the shift, so the result is (state[8] -
							// 160) << 8. For example, state[8] = 400 gives 240 << 8 = 61440.
							sprites[state[245]].x = state[8] - 160 << 8;
							break;
						case 2:
							// Unlike case 0, this counts every matching item even if column 3
							// already holds -1.
							for(int j = 0; j < items.length; j++) {
								switch(items[j][0]) {
								case 3: case 4:
									state[77]++;
									items[j][3] = -1;
									break;
								}
							}
							for(int j = sprites.length - 1; j >= 0; j--) {
								switch(sprites[j].data[1]) {
								case 3: 
								case 4:
									setObjectState(j, 3, 0, sprites[j].data[18]);
									break;
								}
							}
							break;
						case 3:
							for(int j = 0; j < items.length; j++) {
								if(items[j][0] == 5) {
									state[80]++;
									items[j][3] = -1;
								}
							}
							for(int j = sprites.length - 1; j >= 0; j--) {
								switch(sprites[j].data[1]) {
								case 5:
									setObjectState(j, 3, 0, sprites[j].data[18]);
									break;
								}
							}
							break;
						case 4:
							for(int j = 0; j < items.length; j++) {
								switch(items[j][0]) {
								case 6: case 7:
								case 8: case 9:
									state[79]++;
									items[j][3] = -1;
									break;
								}
							}
							for(int j = sprites.length - 1; j >= 0; j--) {
								switch(sprites[j].data[1]) {
								case 6: case 7: case 8: case 9:
									setObjectState(j, 2, 5, sprites[j].data[18]);
									break;
								}
							}
							break;
						case 5:
							for(int j = 0; j < items.length; j++) {
								if(items[j][0] == 25) {
									state[81]++;
									items[j][3] = -1;
								}
							}
							for(int j = sprites.length - 1; j >= 0; j--) {
								if(sprites[j].data[1] == 25) {
									setObjectState(j, 3, 0, sprites[j].data[18]);
								}
							}
							break;
						case 6:
							// Applies the item and sprite effects of cases 3, 4 and 5 in one pass.
							for(int j = 0; j < items.length; j++) {
								switch(items[j][0]) {
								case 5: 
									state[80]++;
									items[j][3] = -1;
									break;
								case 6: case 7:
								case 8: case 9:
									state[79]++;
									items[j][3] = -1;
									break;
								case 25:
									state[81]++;
									items[j][3] = -1;
									break;
								}
							}
							for(int j = sprites.length - 1; j >= 0; j--) {
								switch(sprites[j].data[1]) {
								case 5: case 25:
									setObjectState(j, 3, 0, sprites[j].data[18]);
									break;
								case 6: case 7: case 8: case 9:
									setObjectState(j, 2, 5, sprites[j].data[18]);
									break;
								}
							}
							break;
						}	
					}
				} else cheatProgress[i] = 0;
			}
		}
		try {	
			// While state[4] is nonzero, only the cheat matching above runs.
			if(state[4] != 0) return;
			if((keyPressed & 262144) != 0) {
				// When both flags are off, the one named by globals[20] is restored, or globals[17] if
				// globals[20] is 0. For example, after option value 1 sets globals[20] to 18 and option
				// value 2 clears both flags, this sets globals[18] back to 1.
				if(GameData.globals[17] == 0 && GameData.globals[18] == 0) {
					if(GameData.globals[20] == 0)
						GameData.globals[17] = 1;
					else
						GameData.globals[GameData.globals[20]] = 1;
					if(state[0] == 15 && state[7] == -1 && GameData.globals[18] != 0)
						display.playSound(15);
					else if(state[0] == 12) 
						display.playSound(21);
					else if(state[0] == 13)
						display.playSound(22);
					if(state[7] == 31) {
						if(GameData.globals[17] != 0)
							menu.setOptionValue(0, 0);
						if(GameData.globals[18] != 0)
							menu.setOptionValue(0, 1);
						if(GameData.globals[18] == 0 && GameData.globals[17] == 0)
							menu.setOptionValue(0, 2);
					}
				} else {
					// Remembers which flag was on before both are cleared, so the next press can
					// restore it.
					if(GameData.globals[18] != 0)
						GameData.globals[20] = 18;
					else if(GameData.globals[17] != 0)
						GameData.globals[20] = 17;
					display.playSound(-1);
					GameData.globals[17] = 0;
					GameData.globals[18] = 0;
					if(state[7] == 31) menu.setOptionValue(0, 2);
				}
				this.display.saveStore("redGMD");
				return;
			}
			if((keyPressed & 524288) != 0) {
				// Toggles globals[19] between 0 and 1; the last selectable menu row shows this value
				// on screen 31.
				if(GameData.globals[19] == 0)
					GameData.globals[19] = 1;
				else
					GameData.globals[19] = 0;
				GameData.applyVibrationSetting();
				if(state[7] == 31) menu.setOptionValue(menu.getSelectableCount() - 1, GameData.globals[19]);
				this.display.saveStore("redGMD");
				return;
			}
			if(menu != null) {
				// With the key held (keysHeld) it scrolls only while the menu reports
				// isTextView. The post-increment makes the test fail only when state[5] is
				// negative, and state[5] always ends at 0 in a taken branch.
				if(keyPressed == 2 || (keysHeld == 2 && menu.isTextView() 
						&& state[5]++ >= 0)) {
					state[5] = 0;
					menu.moveSelection(1);
				} else if(keyPressed == 1 || (keysHeld == 1 && menu.isTextView() 
						&& state[5]++ >= 0)) {
					state[5] = 0;
					menu.moveSelection(-1);
				} else if(keyPressed == 4) {
					menu.cycleOption(-1);
					if(state[7] == 31) {
						int selection = menu.getSelection();
						// Option value 0, 1 or 2 means globals[17] on, globals[18] on, or both off.
						// globals[20] is updated only for the first two values, so the choice to
						// restore is kept.
						if(selection == 0) {
							int optionValue = menu.getOptionValue(0);
							if(optionValue == 0) {
								GameData.globals[17] = 1;
								GameData.globals[18] = 0;
							} else if(optionValue == 1) {
								GameData.globals[17] = 0;
								GameData.globals[18] = 1;
							} else {
								GameData.globals[17] = 0;
								GameData.globals[18] = 0;
							}
							if(GameData.globals[18] != 0)
								GameData.globals[20] = 18;
							else if(GameData.globals[17] != 0)
								GameData.globals[20] = 17;
						} else if(selection == 1) {
							GameData.globals[19] ^= 1;
							GameData.applyVibrationSetting();
						}
						this.display.saveStore("redGMD");
					}
				} else if(keyPressed == 8) {
					menu.cycleOption(1);
					if(state[7] == 31) {
						int selection = menu.getSelection();
						if(selection == 0) {
							int optionValue = menu.getOptionValue(0);
							if(optionValue == 0) {
								GameData.globals[17] = 1;
								GameData.globals[18] = 0;
							} else if(optionValue == 1) {
								GameData.globals[17] = 0;
								GameData.globals[18] = 1;
							} else {
								GameData.globals[17] = 0;
								GameData.globals[18] = 0;
							}
							if(GameData.globals[18] != 0)
								GameData.globals[20] = 18;
							else if(GameData.globals[17] != 0)
								GameData.globals[20] = 17;
						} else if(selection == 1) {
							GameData.globals[19] ^= 1;
							GameData.applyVibrationSetting();
						}
						this.display.saveStore("redGMD");
					}
				}
			}
			switch(state[7]) {
			case -1:
				switch(state[0]) {
				case 12:
					// The state[7] test repeats the outer switch and is always true here. When
					// globals[22] is 56, the press only plays a sound and clears commands.
					if(state[7] == -1 && (keyPressed & 48) != 0) {
						display.playSound(-1);
						display.setLabels(null, null);
						if(GameData.globals[22] != 56) {
							GameData.advance();
							return;
						}
					}
					break;
				case 13:
					if((keyPressed & 48) != 0) {
						display.setLabels(null, null);
						resetLevel();
						// Advances globals[43] when globals[44] reaches the limit at globals[110 +
						// globals[43]]. The cap of 7 limits the indices read to 110 through 117.
						if(GameData.globals[44] >= GameData.globals[110 + GameData.globals[43]]
								&& GameData.globals[43] < 7)
							GameData.globals[43]++;
						GameData.globals[48] = 0;
						GameData.globals[44] = 0;
						this.display.saveStore("redGMD");
						display.playSound(-1);
						display.setLabels(null, null);
						this.display.changeScreen(0, 18);
						return;
					}
					break;
				case 14:
					if((keyPressed & 48) != 0) {
						// The order of tests matters. For example, with globals[47] negative and
						// globals[42] = 3, globals[45] is compared to 6 and incremented on a match;
						// otherwise 3 % 3 == 0 reloads resources and returns to phase 12.
						// resetLevel runs on every branch.
						if(GameData.globals[47] >= 0) {
							this.display.changeScreen(0, 9);
						} else if(GameData.globals[45] == GameData.globals[42] << 1) {
							GameData.globals[45]++;
						} else {
							if(GameData.globals[42] % 3 == 0) {
								state[0] = 12;
								// Resources set 3 is unloaded, then garbage is collected, with a
								// short sleep before set 2 loads.
								Resources.freeGroup(3);
								System.gc();
								try {
									Thread.sleep(100);
								} catch(Exception e) {}
								Resources.loadGroup(2);
								setScreen(-1, false);
							} else {
								state[0] = 16;
							}
						}
						display.setLabels(null, null);
						resetLevel();
						return;
					}
					break;
				case 15:
					if((keyPressed & 32) != 0) {
						setScreen(35, false);
						return;
					}
					if((keyPressed & 64) != 0) {
						setScreen(40, false);
						return;
					}
					if((keyPressed & 16) != 0 || (keysHeld & 16) != 0 
							|| (keyPressed & 8192) != 0 || (keysHeld & 8192) != 0) {
						// Pressed keys start actions, while held keys only keep state[21] set and
						// the counters below running.
						if(state[20] == 0 && ((keyPressed & 16) != 0 || (keyPressed & 8192) != 0))
							state[20] = 1;
						if((keyPressed & 16) != 0 || (keyPressed & 8192) != 0) {
							if(state[36] > 0) {
								// A second press while state[29] is set and state[28] is positive
								// sets state[28] to 0.
								if(state[29] != 0 && state[28] > 0) {
									state[28] = 0;
								} else {
									// The high part of state[23] (shifted right 8) must lie in
									// 0..60. For example, state[23] = 0x2800 gives 40, which
									// passes.
									if(state[29] == 0 && state[23] >> 8 >= 0 && state[23] >> 8 <= 60
									&& sprites[state[245]].data[7] == 1) {
										state[29] = 1;
										state[96]++;
										state[28] = sprites[state[245]].data[28] << 8;
										this.display.playSound(17);
									}
								}
							} else {
								// The first press, while state[36] is not positive, only sets
								// state[36] to 250.
								state[36] = 250;
							}
						}
						if(sprites[state[245]].y <= 0) state[33] = 1;
						state[21] = 1;
						// Pressing zeroes state[26] and starts state[24] at 256, while releasing
						// does the reverse; state[24] is kept while state[29] is set.
						if(state[24] == 0) state[24] = 256;
						state[26] = 0;
						return;
					}
					state[21] = 0;
					if(state[26] == 0) state[26] = 256;
					if(state[29] == 0) state[24] = 0;
					break;
				case 23:
					if(state[1] != 0) {
						if((keyPressed & 1) != 0) {
							if(state[75] > 0) state[75]--;
							return;
						}
						if((keyPressed & 2) != 0) {
							// Keeps state[75] in 0..state[99] - state[100]. For example, state[99]
							// = 10 and state[100] = 4 allow at most 6.
							if(state[75] + state[100] < state[99]) state[75]++;
							return;
						}
						if((keyPressed & 64) != 0) {
							state[1] = 2;
							return;
						}
					}
					break;
				case 24:
					if(state[1] != 0) {
						if((keyPressed & 1) != 0) {
							if(state[75] > 0) state[75]--;
							return;
						}
						if((keyPressed & 2) != 0) {
							if(state[75] + state[100] < state[99]) state[75]++;
							return;
						}
						if((keyPressed & 64) != 0) {
							state[1] = 2;
							return;
						}
					}
					break;
				}
				break;
			case 31:
				// Confirm steps option values forward like key 8, but saves only when row 0 or 1
				// is selected.
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					menu.cycleOption(1);
					int selection = menu.getSelection();
					if(selection == 0) {
						int optionValue = menu.getOptionValue(0);
						if(optionValue == 0) {
							GameData.globals[17] = 1;
							GameData.globals[18] = 0;
						} else if(optionValue == 1) {
							GameData.globals[17] = 0;
							GameData.globals[18] = 1;
						} else {
							GameData.globals[17] = 0;
							GameData.globals[18] = 0;
						}
						if(GameData.globals[18] != 0)
							GameData.globals[20] = 18;
						else if(GameData.globals[17] != 0)
							GameData.globals[20] = 17;
						this.display.saveStore("redGMD");
					} else if(selection == 1) {
						GameData.globals[19] ^= 1;
						GameData.applyVibrationSetting();
						this.display.saveStore("redGMD");
					}
				}
				if((keyPressed & 64) != 0) {
					setScreen(35, true);
					return;
				}
				break;
			case 33:
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					setScreen(34, false);
					return;
				}
				if((keyPressed & 64) != 0) {
					setScreen(35, false);
					// Set after setScreen so that the highlighted row is 3, the one that opened
					// screen 33 in case 35. Screens 54, 31 and 36 sit at rows 1, 2 and 4.
					menu.select(3);
					return;
				}
				break;
			case 34:
				if((keyPressed & 64) != 0) {
					setScreen(33, true);
					return;
				}
				break;
			case 35:
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					int selection = menu.getSelection();
					// Row 0 does not return, but no later test can match, so the switch just
					// breaks.
					if(selection == 0) {
						setScreen(-1, false);
						if(GameData.globals[18] != 0 && GameData.globals[30] < 0)
							display.playSound(15);
					}
					if(selection == 1) {
						setScreen(54, false);
						return;
					}
					if(selection == 2) {
						setScreen(31, false);
						return;
					}
					if(selection == 3) {
						setScreen(33, false);
						return;
					}
					if(selection == 4) {
						setScreen(36, false);
						return;
					}
				} else if((keyPressed & 64) != 0) {
					setScreen(-1, false);
					if(GameData.globals[18] != 0 && GameData.globals[30] < 0) {
						display.playSound(15);
						return;
					}
					display.playSound(-3);
					return;
				}
				break;
			case 36:
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					if(GameData.globals[42] % 3 == 0) {
						GameData.globals[48] = 0;
						GameData.globals[44] = 0;
						this.display.saveStore("redGMD");
					}
					setScreen(-1, false);
					display.setLabels(null, null);
					this.display.changeScreen(0, 9);
					display.playSound(-1);
					display.setLabels(null, null);
					return;
				}
				if((keyPressed & 64) != 0) {
					setScreen(35, true);
					return;
				}
				break;
			case 40:
				if((keyPressed & 64) != 0) {
					setScreen(-1, false);
					if(GameData.globals[18] != 0 && GameData.globals[30] < 0)
						display.playSound(15);
				}
				break;
			case 44:
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					setScreen(-1, false);
					if(GameData.globals[18] != 0)
						display.playSound(15);
				}
				break;
			case 45:
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					int selection = menu.getSelection();
					if(selection == 0) {
						state[1] = 2;
						setScreen(-1, false);
						return;
					}
					if(selection == 1) {
						// state[1] is set to 0, so cases 23 and 24 ignore keys until state[1]
						// becomes nonzero.
						state[0] = 23;
						state[1] = 0;
						setScreen(-1, false);
						return;
					}
					if(selection == 2) {
						state[0] = 24;
						state[1] = 0;
						setScreen(-1, false);
					}
				}
				break;
			case 54:
				if(((keyPressed & 32) != 0 || (keyPressed & 16) != 0) && menu.getSelection() == 0) {
					display.playSound(-1);
					// state[49] is the counter that cheat 0 also increments.
					state[49] = 0;
					this.display.saveStore("redGMD");
					setScreen(-1, false);
					display.setLabels(null, null);
					this.display.changeScreen(1, 16);
					return;
				}
				// && binds tighter than ||, so bit 64 alone goes back to screen 35, as does
				// confirm with row 1.
				if((keyPressed & 64) != 0 || ((keyPressed & 32) != 0 || (keyPressed & 16) != 0)
						&& menu.getSelection() == 1) {
					setScreen(35, true);
					return;
				}
				break;
			}
		} catch(Exception e) {}
	}
	


/*
 * Drives the game's menu screens and its in-play event handling from one shared int array.
 * setScreen rebuilds the active ListMenu or Hud for a numbered screen, filling labels from
 * Resources strings and saved progress in GameData.globals. runCommand applies numbered
 * commands raised for a pair of sprite indices: scoring, crashes, steering, spawning and switching
 * scripted objects. Both methods read and write the state array, whose slots hold the score, the
 * multiplier, 8-bit fixed-point values and the indices of particular sprites. Exceptions in either
 * method are swallowed, so a bad index simply ends the call.
 */

	/**
	 * Synchronized so two rebuilds cannot interleave on the shared state array. state[4] goes back
	 * to 0 after the catch block, so input is released even when building the screen throws an
	 * Exception.
	 */
	private synchronized void setScreen(int screen, boolean retainSelection) {
		// block input while the screen is rebuilt
		state[4] = 1;

		try {
			// save the selection
			int previousSelection = state[6];

			if (menu != null) {
				state[6] = menu.getSelection();
			}

			state[7] = screen;

			switch (screen) {
				// Tears down the menu and HUD so the collector can reclaim them. Soft keys are set
				// only when state[0] is 15; otherwise the previous labels remain.
				case -1:
					menu = null;
					hud = null;
					System.gc();
					if (state[0] == 15) {
						display.setLabels(Resources.strings[175], Resources.strings[179]);
					}
				break;

				case 31:
				{
					hud = null;

					String[] labels = new String[] { Resources.strings[32],
												 Resources.strings[34] };

					String[][] details = new String[][] {
						{ Resources.strings[30],
						  Resources.strings[31],
						  Resources.strings[32] },

						{ Resources.strings[34],
						  Resources.strings[33] } };

					menu = new ListMenu(Resources.strings[4], labels, null, 1, 17);

					for (int row = 0; row < details.length; row++) {
						menu.addOptions(row, details[row], 0);
					}

					// Row 0 ends on exactly one of three choices. globals[18] is checked after
					// globals[17], so when both are nonzero the second choice wins: with 17=1 and
					// 18=1 the value is set to 0 and then to 1.
					if (GameData.globals[17] != 0) {
						menu.setOptionValue(0, 0);
					}

					if (GameData.globals[18] != 0) {
						menu.setOptionValue(0, 1);
					}

					if (GameData.globals[18] == 0 && GameData.globals[17] == 0) {
						menu.setOptionValue(0, 2);
					}

					menu.setOptionValue(1, GameData.globals[19]);
					display.setLabels(Resources.strings[176], Resources.strings[177]);
				break;
				}

				case 33:
				{
					String[] labels = new String[] { Resources.strings[22],
												 Resources.strings[23],
												 Resources.strings[24],
												 Resources.strings[25],
												 Resources.strings[26],
												 Resources.strings[28],
												 Resources.strings[29] };
					// Seven labels; strings[27] is not among them, which is why the page lookup in
					// case 34 shifts by one.
					menu = new ListMenu(Resources.strings[5], labels, null, 1, 17);
					hud = null;
					display.setLabels(Resources.strings[176], Resources.strings[177]);
				break;
				}

				case 34:
				{
					// Reads the selection from the menu still on screen, so this screen expects to
					// be entered from the case 33 list. If menu is null, the NullPointerException
					// ends the whole rebuild in the outer catch.
					int selection = menu.getSelection();
					String[] labels = new String[] { Resources.strings[22],
												 Resources.strings[23],
												 Resources.strings[24],
												 Resources.strings[25],
												 Resources.strings[26],
												 Resources.strings[28],
												 Resources.strings[29] };
					String[] details;

					// the page table has no entry for the skipped label
					if (selection >= 5) {
						// Worked case: selection 5, the strings[28] label, reads helpText[6], and
						// selection 6 reads helpText[7]; selections 0 to 4 map straight across.
						details = Resources.helpText[selection + 1];
					}
					else {
						details = Resources.helpText[selection];
					}

					try {
						// Only the last label gets version text. details refers to the page array
						// itself, so the placeholder replacement and the overwritten last line
						// persist for later visits.
						if (labels[selection].equals(Resources.strings[29])) {
							String version;
							if ((version = game.getAppProperty("MIDlet-Version")) != null) {
								for (int line = 0; line < details.length; line++) {
									details[line] = Resources.replace(details[line], "SET_VERSION_STRING", version);
								}
							}

							String internalVersion;
							if ((internalVersion = game.getAppProperty("Internal-Version")) != null) {
								// Overwrites the final page line rather than appending, so
								// whatever that line held is lost when the Internal-Version
								// property exists.
								details[details.length - 1] = new StringBuffer().append("<BR><BR>").append(internalVersion)
										.toString();
							}
						}
					}
					catch (Exception e) {}

					menu = new ListMenu(Resources.strings[9], null, null, 0, 17);

					menu.setItems(labels[selection], details);
					hud = null;
					display.setLabels(null, Resources.strings[177]);
				break;
				}

				case 35:
				{
					// playSound(-1) is issued before the main menu is built; the same call opens
					// the statistics screen in case 40.
					display.playSound(-1);
					String[] labels = new String[] { Resources.strings[11],
												 Resources.strings[12],
												 Resources.strings[4],
												 Resources.strings[5],
												 Resources.strings[15] };
					hud = null;
					menu = new ListMenu(Resources.strings[14], labels, null, 1, 17);
					display.setLabels(Resources.strings[176], null);
				break;
				}

				case 36:
					menu = null;
					// Only a Hud exists on this screen, so the retainSelection step below has no
					// menu to act on.
					hud = new Hud(Resources.strings[127]);
					display.setLabels(Resources.strings[180], Resources.strings[181]);
				break;

				case 40:
				{
					display.playSound(-1);
					int count = 0;

					// Totals the three per-stage counts stored at 86 + stage * 3. For stage
					// globals[43] = 2 these are slots 92, 93 and 94, giving the denominator of
					// the collected figure.
					for (int k = 0; k < 3; k++) {
						count += GameData.globals[86 + GameData.globals[43] * 3 + k];
					}

					String[] labels = new String[] {
							new StringBuffer().append(Resources.strings[18]).append(Integer.toString(GameData.globals[43] + 1)).append("  ").append(Resources.strings[19]).append(Integer.toString(1 + GameData.globals[42] % 3)).toString(),
							new StringBuffer().append(Resources.strings[55]).append(Integer.toString(state[18] + GameData.globals[41])).toString(),
							Resources.strings[56],
							Integer.toString(GameData.globals[110 + GameData.globals[43]]),
							Resources.strings[57],
							new StringBuffer().append(Integer.toString(state[49] + GameData.globals[44])).append("/").append(Integer.toString(count)).toString()
						};

					hud = null;
					menu = new ListMenu(Resources.strings[54], labels, null, 1, 17);
					menu.dismiss(false);
					display.setLabels(null, Resources.strings[178]);
				break;
				}

				case 44:
				{
					// The stage name comes from text[29 + stage], so stage 0 reads text[29].
					String stageName = Resources.text[29 + GameData.globals[43]];

					String[] labels = new String[] {
						stageName,
						"",
						new StringBuffer().append(Resources.strings[134]).append(Integer.toString(GameData.globals[110 + GameData.globals[43]])).toString(),
						Resources.strings[135],
						Resources.strings[136],
						Resources.strings[137],
						Resources.strings[138],
						Resources.strings[139],
						"",
						Resources.strings[140],
						Resources.strings[141] };

					// Title is strings[18] followed by the one-based stage number. The final
					// argument is 20 here, while the other list screens use 17 or 3.
					menu = new ListMenu(
							new StringBuffer().append(Resources.strings[18]).append(GameData.globals[43] + 1).toString(),
							labels,
							null,
							1,
							20);

					menu.dismiss(false);
					hud = null;
					display.setLabels(Resources.strings[182], null);
				break;
				}

				case 45:
				{
					String[] labels = new String[] { Resources.strings[38],
												 Resources.strings[13],
												 Resources.strings[37] };
					hud = null;
					menu = new ListMenu(Resources.strings[36], labels, null, 1, 3);
					display.setLabels(Resources.strings[176], null);
				break;
				}

				case 54:
				{
					String[] labels = new String[] { Resources.strings[52],
												 Resources.strings[53] };
					menu = new ListMenu(Resources.strings[148], labels, null, 1, 17);
					// Defaults to the second option, but a call with retainSelection replaces this
					// with the remembered selection afterwards.
					menu.select(1);
					display.setLabels(Resources.strings[176], Resources.strings[177]);
				break;
				}

				default:
				break;
			}

			// Runs after every case, including those that reuse a menu, so the remembered index
			// overrides any default chosen above.
			if (retainSelection && menu != null) {
				menu.select(previousSelection);
			}
		}
		catch (Exception e) {}

		state[4] = 0;
	}

	/**
	 * self and other are sprite indices, and other is -1 when there is no second object. A command
	 * with bit 0x1000 is a sound id, one with bit 0x2000 starts a script, and any other value
	 * selects a case below.
	 */
	private void runCommand(int self, int other, int command) {
		if (command == 0) {
			return;
		}

		try {
			// 0x1000 marks a sound id
			if ((command & 0x1000) != 0) {
				display.playSound(command & 0xfff);
				return;
			}

			// 0x2000 starts a script unless one is already running
			if ((command & 0x2000) != 0 && sprites[self].data[29] == -1) {
				sprites[self].data[29] = (short) (command & 0x1fff);
				sprites[self].data[32] = 0;
				if (other >= 0) {
					// The script's anchor is stored in whole units: the other object's position
					// when one is given, otherwise this object's own.
					sprites[self].data[30] = (short) (sprites[other].x >> 8);
					sprites[self].data[31] = (short) (sprites[other].y >> 8);
				} else {
					sprites[self].data[30] = (short) (sprites[self].x >> 8);
					sprites[self].data[31] = (short) (sprites[self].y >> 8);
				}
				// Runs step 0 of the script immediately with no other object. state[22] is
				// assigned only afterwards, so any change that first step makes to state[22] is
				// overwritten.
				runCommand(self, -1, Resources.pathTag(command & 0x1fff, 0));
				state[22] = Resources.curveFactor(sprites[self].data[29]) << 8;
				state[34] = 0;
				state[20] = 1;
				return;
			}

			switch (command) {
				case 1:
				{
					// Points scale with the multiplier. For example, data[17] = 10 with state[19]
					// = 2 adds 20. The object's kind in data[1] then picks the counter and total
					// it feeds.
					int points = sprites[other].data[17] * state[19];
					state[18] += points;
					switch (sprites[other].data[1]) {
						case 0:
						case 1:
						case 2:
							setObjectState(other, 3, 0, sprites[other].data[18]);
							state[76]++;
							state[82] += points;
							break;
						case 3:
						case 4:
							setObjectState(other, 3, 0, sprites[other].data[18]);
							state[77]++;
							state[83] += points;
							break;
						case 5:
							setObjectState(other, 3, 0, sprites[other].data[18]);
							state[80]++;
							break;
						case 6:
						case 7:
						case 8:
						case 9:
							setObjectState(other, 2, 5, sprites[other].data[18]);
							state[79]++;
							state[85] += points;
							break;
						case 10:
							setObjectState(other, 3, 0, sprites[other].data[18]);
							break;
						case 25:
							state[81]++;
							setObjectState(other, 3, 0, sprites[other].data[18]);
							break;
						case 42:
							setObjectState(other, 3, 0, sprites[other].data[18]);
							// Kind 42 returns before the item record is touched, unlike every
							// other kind, including unlisted ones.
							return;
						default:
							break;
					}
					// Marks the spawn record of the destroyed object, found through data[16], with
					// -1 in slot 3.
					items[sprites[other].data[16]][3] = -1;
					return;
				}
				case 2:
					state[49]++;
					return;
				case 3:
					// Applies only when self is in state 1 or when there is no other object.
					if (sprites[self].data[7] != 1 && other >= 0) {
						return;
					}
					// Reduces state[22] by data[19] * state[39] but never below data[19] << 8. For
					// example, data[19] = 4 and state[39] = 512 subtract 2048 and clamp at 1024.
					state[22] -= sprites[self].data[19] * state[39];
					state[23] = 15360;
					state[29] = 0;
					state[20] = 1;
					state[24] = 0;
					state[26] = 0;
					if (state[22] < sprites[self].data[19] << 8) {
						state[22] = sprites[self].data[19] << 8;
					}
					// Drops one type-32 object per crash while state[49], the count raised by
					// command 2, is positive, and uses up one of that count.
					if (state[49] > 0 && sprites[self].data[7] == 1) {
						int spawned;
						if ((spawned = spawnObject(32, -1, sprites[self].x, sprites[self].y)) >= 0) {
							setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
							sprites[spawned].data[18] = -1;
							sprites[spawned].data[19] = objectTypes[32].data[19];
							sprites[spawned].data[20] = objectTypes[32].data[20];
						}
						state[49]--;
					}
					if (other >= 0) {
						setObjectState(other, 2, 1, sprites[other].data[17]);
					}
					// States 9 and 10 are left alone, so a repeated hit does not restart the
					// state-10 sequence.
					if (sprites[self].data[7] != 9 && sprites[self].data[7] != 10) {
						setObjectState(self, 10, 9, 1000);
					}
					state[95]++;
					GameData.signalCrash();
					display.playSound(8);
					return;
				case 4:
					// Same crash sequence as case 3, but only in state 1, with state[23] set to
					// 76800 and state 11 entered.
					if (sprites[self].data[7] == 1) {
						state[22] -= sprites[self].data[19] * state[39];
						state[23] = 76800;
						state[29] = 0;
						state[20] = 1;
						state[24] = 0;
						state[26] = 0;
						if (state[22] < sprites[self].data[19] << 8) {
							state[22] = sprites[self].data[19] << 8;
						}
						if (state[49] > 0 && sprites[self].data[7] == 1) {
							int spawned;
							if ((spawned = spawnObject(32, -1, sprites[self].x, sprites[self].y)) >= 0) {
								setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
								sprites[spawned].data[18] = -1;
								sprites[spawned].data[19] = objectTypes[32].data[19];
								sprites[spawned].data[20] = objectTypes[32].data[20];
							}
							state[49]--;
						}
						if (other >= 0) {
							setObjectState(other, 2, 1, sprites[other].data[17]);
						}
						setObjectState(self, 11, 9, 1000);
						state[95]++;
						GameData.signalCrash();
						display.playSound(8);
						return;
					}
					return;
				case 5:
					if (sprites[self].data[7] == 1) {
						state[22] -= sprites[self].data[19] * state[39];
						state[23] = 76800;
						state[29] = 0;
						state[20] = 1;
						state[24] = 0;
						state[26] = 0;
						if (state[22] < sprites[self].data[19] << 8) {
							state[22] = sprites[self].data[19] << 8;
						}
						if (state[49] > 0 && sprites[self].data[7] == 1) {
							int spawned;
							if ((spawned = spawnObject(32, -1, sprites[self].x, sprites[self].y)) >= 0) {
								setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
								sprites[spawned].data[18] = -1;
								sprites[spawned].data[19] = objectTypes[32].data[19];
								sprites[spawned].data[20] = objectTypes[32].data[20];
							}
							state[49]--;
						}
						int spawned;
						// Beyond the case 4 sequence, always spawns one type-33 object, whether or
						// not any count remains in state[49].
						if ((spawned = spawnObject(33, -1, sprites[self].x, sprites[self].y)) >= 0) {
							setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
							sprites[spawned].data[18] = -1;
						}
						setObjectState(self, 12, 9, 1000);
						state[95]++;
						GameData.signalCrash();
						display.playSound(8);
						return;
					}
					return;
				case 6:
					if (sprites[self].data[7] == 1) {
						state[22] -= sprites[self].data[19] * state[39];
						state[23] = 76800;
						state[29] = 0;
						state[20] = 1;
						state[24] = 0;
						state[26] = 0;
						if (state[22] < sprites[self].data[19] << 8) {
							state[22] = sprites[self].data[19] << 8;
						}
						if (state[49] > 0) {
							int spawned;
							// Drops up to three type-32 objects, each needing state[49] still
							// positive. The first is placed at the other object (at this one when
							// there is none), the second spawns with data[19] zeroed and the third
							// with data[20] zeroed.
							if ((spawned = spawnObject(32, -1, sprites[other >= 0 ? other : self].x, sprites[other >= 0 ? other : self].y)) >= 0) {
								setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
								sprites[spawned].data[18] = -1;
								sprites[spawned].data[19] = objectTypes[32].data[19];
								sprites[spawned].data[20] = objectTypes[32].data[20];
							}
							state[49]--;
						}
						if (state[49] > 0) {
							int spawned;
							if ((spawned = spawnObject(32, -1, sprites[self].x, sprites[self].y)) >= 0) {
								setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
								sprites[spawned].data[18] = -1;
								sprites[spawned].data[19] = 0;
								sprites[spawned].data[20] = objectTypes[32].data[20];
							}
							state[49]--;
						}
						if (state[49] > 0) {
							int spawned;
							if ((spawned = spawnObject(32, -1, sprites[self].x, sprites[self].y)) >= 0) {
								setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
								sprites[spawned].data[18] = -1;
								sprites[spawned].data[19] = objectTypes[32].data[19];
								sprites[spawned].data[20] = 0;
							}
							state[49]--;
						}
						if (other >= 0) {
							setObjectState(other, 2, 1, sprites[other].data[17]);
						}
						setObjectState(self, 11, 9, 1000);
						state[95]++;
						state[98]++;
						GameData.signalCrash();
						display.playSound(8);
						return;
					}
					return;
				case 7:
					state[33] = 1;
					return;
				case 8:
					// Steering only acts while state[29] is 0. state[23] is 8.8 fixed point within
					// 0 to 92160, so its integer part runs 0 to 359.
					if (state[29] == 0) {
						// Below 180 the value moves down and clamps at 0; from 180 up it moves up,
						// and reaching 92160 resets it to 0.
						if (state[23] >> 8 < 180) {
							state[23] -= sprites[other].data[17] * 12;
							if (state[23] < 0) {
								state[23] = 0;
							}
						} else {
							state[23] += sprites[other].data[17] * 12;
							if (state[23] >= 92160) {
								state[23] = 0;
							}
						}
						state[22] += sprites[other].data[18] * 12;
						// The table index steps by 5 in the integer part, so 0 to 359 maps to
						// indexes 0 to 71.
						int angleIndex = (state[23] >> 8) / 5;
						state[22] += sprites[other].data[18] * cosTable[angleIndex] * 12 >> 8;
						// state[97] keeps the highest whole value state[22] has reached.
						if (state[22] >> 8 >= state[97]) {
							state[97] = state[22] >> 8;
						}
						// The shift drops 8 fractional bits: data[19] = 64 gives 768 >> 8 = 3
						// added to x.
						sprites[self].x += sprites[other].data[19] * 12 >> 8;
						return;
					}
					return;
				case 9:
					if (state[29] == 0) {
						state[23] += sprites[other].data[17] * 12;
						// Increasing the value past 15360 but below 46080 pins it at 15360, and
						// passing 92160 wraps it back by one full turn.
						if (state[23] < 46080 && state[23] > 15360) {
							state[23] = 15360;
						} else if (state[23] >= 92160) {
							state[23] -= 92160;
						}
						int angleIndex = (state[23] >> 8) / 5;
						state[22] += sprites[other].data[18] * sineTable[angleIndex] * 12 >> 8;
						if (state[22] >> 8 >= state[97]) {
							state[97] = state[22] >> 8;
						}
						sprites[self].y -= sprites[other].data[19] * 12 >> 8;
						return;
					}
					return;
				case 10:
					if (state[29] == 0) {
						state[23] -= sprites[other].data[17] * 12;
						// The mirror of case 9: decreasing into the band between 46080 and 76800
						// pins the value at 76800, and going below 0 wraps up by 92160.
						if (state[23] > 46080 && state[23] < 76800) {
							state[23] = 76800;
						} else if (state[23] < 0) {
							state[23] += 92160;
						}
						int angleIndex = (state[23] >> 8) / 5;
						state[22] -= sprites[other].data[18] * sineTable[angleIndex] * 12 >> 8;
						if (state[22] >> 8 >= state[97]) {
							state[97] = state[22] >> 8;
						}
						sprites[self].y += sprites[other].data[19] * 12 >> 8;
						return;
					}
					return;
				case 11:
				{
					// Bonus is twice the whole part of state[22] divided by globals[37], plus 3
					// at or above self's data[17]. For example, 50, 10 and 40 give 10 + 3 = 13. A
					// zero globals[37] throws, and the outer catch skips the whole bonus.
					int bonus = (state[22] >> 8 << 1) / GameData.globals[37];
					if (state[22] >> 8 >= sprites[self].data[17]) {
						bonus += 3;
					}
					int spawned;
					if ((spawned = spawnObject(34, -1, sprites[other].x, sprites[other].y)) >= 0) {
						// data[23] is picked from four values by whether bonus reaches 20 and
						// whether state[106] is 1.
						if (bonus >= 20) {
							if (state[106] == 1) {
								sprites[spawned].data[23] = 4148;
							} else {
								sprites[spawned].data[23] = 4135;
							}
						} else if (state[106] == 1) {
							sprites[spawned].data[23] = 4147;
						} else {
							sprites[spawned].data[23] = 4134;
						}
						if (state[106] == 1) {
							// The last digit of bonus offsets a base of 53 or 40, with bit 0x1000
							// set. Bonus 13 without state[106] gives 43 | 0x1000.
							sprites[spawned].data[24] = (short) (53 + bonus % 10 | 0x1000);
						} else {
							sprites[spawned].data[24] = (short) (40 + bonus % 10 | 0x1000);
						}
						setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
						sprites[spawned].data[18] = -1;
					}
					int points = bonus * state[19];
					state[18] += points;
					state[87] += points;
					return;
				}
				case 12:
				{
					// Raises the multiplier before spawning, so the label chosen below reflects
					// the new value: 4 gives 113, 3 gives 112 and anything else 111.
					state[19]++;
					spawnObject(35, -1, sprites[self].x, sprites[self].y);
					// Uses the index held in state[249] rather than spawnObject's return value;
					// the spawned object then records self as its owner in data[18].
					int spawned = state[249];
					setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
					sprites[spawned].data[18] = (short) self;
					state[37] = sprites[spawned].data[17];
					int label = spawnObject(48, -1, sprites[self].x, sprites[self].y);
					if (state[19] == 4) {
						sprites[label].data[23] = 113;
					} else if (state[19] == 3) {
						sprites[label].data[23] = 112;
					} else {
						sprites[label].data[23] = 111;
					}
					setObjectState(label, 1, 0, sprites[label].data[17]);
					sprites[label].data[18] = -1;
					return;
				}
				case 13:
				{
					spawnObject(36, -1, sprites[self].x, sprites[self].y);
					// Like case 12 but without a multiplier change: the object is read from
					// state[250] and its data[17] is kept in state[38].
					int spawned = state[250];
					setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
					sprites[spawned].data[18] = (short) self;
					state[38] = sprites[spawned].data[17];
					return;
				}
				case 14:
				{
					// Always worth 20 base points times the multiplier, added to both the score
					// and state[84].
					int points = 20 * state[19];
					state[18] += points;
					state[84] += points;
					state[78]++;
					int target = state[235];
					// Spawns at the centre of the object indexed by state[235]. Half its size is
					// added in 8-bit fixed point, so data[2] = 16 adds 2048 to x.
					spawnObject(41, -1, sprites[target].x + (sprites[target].data[2] << 8) / 2, sprites[target].y + (sprites[target].data[3] << 8) / 2);
					return;
				}
				case 15:
					setObjectState(state[235], 8, -1, -1);
					return;
				case 16:
					setObjectState(state[235], 1, -1, -1);
					return;
				case 17:
					setObjectState(other, 0, -1, -1);
					return;
				case 18:
				{
					int spawned = spawnObject(44, -1, sprites[self].x, sprites[self].y);
					setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
					return;
				}
				case 19:
				{
					int spawned;
					// Spawns half the object's height below its y, in whole units shifted into
					// fixed point.
					if ((spawned = spawnObject(46, -1, sprites[self].x, sprites[self].y + (sprites[self].data[3] / 2 << 8))) >= 0) {
						setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
						sprites[spawned].data[18] = -1;
						return;
					}
					return;
				}
				case 20:
				{
					int spawned = spawnObject(45, -1, sprites[self].x, sprites[self].y);
					setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
					// The second spawn needs other above 0, so an object at index 0 never gets
					// one.
					if (other > 0) {
						int secondSpawned = spawnObject(45, -1, sprites[other].x, sprites[other].y);
						setObjectState(secondSpawned, 1, 0, sprites[secondSpawned].data[17]);
						return;
					}
					return;
				}
				case 21:
				{
					int spawned;
					if (other >= 0) {
						spawned = spawnObject(49, -1, sprites[other].x, sprites[other].y);
					} else {
						spawned = spawnObject(49, -1, sprites[self].x, sprites[self].y);
					}
					if (spawned >= 0) {
						setObjectState(spawned, 1, 0, sprites[spawned].data[17]);
						sprites[spawned].data[18] = -1;
						return;
					}
					return;
				}
				case 22:
					// Cases 22 to 25 switch the object indexed by state[275] to state 1, set its
					// data[23] and, in cases 24 and 25, clear data[24] before activating it.
					setObjectState(state[275], 1, -1, -1);
					sprites[state[275]].data[23] = 4502;
					activateObject(state[275]);
					return;
				case 23:
					setObjectState(state[275], 1, -1, -1);
					sprites[state[275]].data[23] = 4502;
					activateObject(state[275]);
					return;
				case 24:
					setObjectState(state[275], 1, -1, -1);
					sprites[state[275]].data[23] = 4503;
					sprites[state[275]].data[24] = -1;
					activateObject(state[275]);
					return;
				case 25:
					setObjectState(state[275], 1, -1, -1);
					sprites[state[275]].data[23] = 107;
					sprites[state[275]].data[24] = -1;
					activateObject(state[275]);
					return;
				case 26:
					// Cases 26 to 29 set state[23] to 76800 and write self's data[23] to data[25];
					// only case 26 leaves a non-negative data[25].
					state[23] = 76800;
					sprites[self].data[23] = 7;
					sprites[self].data[24] = 9;
					sprites[self].data[25] = 4429;
					return;
				case 27:
					state[23] = 76800;
					sprites[self].data[23] = 7;
					sprites[self].data[24] = 9;
					sprites[self].data[25] = -1;
					return;
				case 28:
				{
					int target = state[287];
					state[23] = 76800;
					sprites[self].data[23] = 6;
					sprites[self].data[24] = 9;
					sprites[self].data[25] = -1;
					// Also activates the object indexed by state[287], with data[23] set to 2.
					sprites[target].data[23] = 2;
					sprites[target].data[24] = -1;
					activateObject(target);
					return;
				}
				case 29:
					state[23] = 76800;
					sprites[self].data[23] = 6;
					sprites[self].data[24] = 9;
					sprites[self].data[25] = -1;
					return;
				case 30:
				{
					// Cases 30 to 33 differ only in the data[23] value given to the object indexed
					// by state[294]: 50, 51, 52 or 53.
					int target = state[294];
					setObjectState(target, 1, -1, -1);
					sprites[target].data[23] = 50;
					activateObject(target);
					return;
				}
				case 31:
				{
					int target = state[294];
					setObjectState(target, 1, -1, -1);
					sprites[target].data[23] = 51;
					activateObject(target);
					return;
				}
				case 32:
				{
					int target = state[294];
					setObjectState(target, 1, -1, -1);
					sprites[target].data[23] = 52;
					activateObject(target);
					return;
				}
				case 33:
				{
					int target = state[294];
					setObjectState(target, 1, -1, -1);
					sprites[target].data[23] = 53;
					activateObject(target);
					return;
				}
				case 34:
					// Cases 34 to 37 drive the object indexed by state[286]; case 35 returns it to
					// state 0 without activating it.
					setObjectState(state[286], 1, -1, -1);
					sprites[state[286]].data[23] = 78;
					activateObject(state[286]);
					return;
				case 35:
					setObjectState(state[286], 0, -1, -1);
					return;
				case 36:
				{
					int target = state[286];
					setObjectState(target, 1, -1, -1);
					sprites[target].data[23] = 4533;
					activateObject(target);
					return;
				}
				case 37:
				{
					int target = state[286];
					setObjectState(target, 1, -1, -1);
					sprites[target].data[23] = 4534;
					activateObject(target);
					return;
				}
				default:
					return;
			}
		} catch (Exception e) {
			return;
		}
	}

/*
 * Keeps the live world of a side-scrolling level: level items become pooled sprites once they
 * enter a window around the sprite state[245], and each live sprite writes its image ids and
 * position into a shared draw list. That list is filtered and sorted into a draw order and painted
 * over color bands, an optional tiled layer and ground path segments. Sprite and view positions in
 * state are fixed point with 8 fractional bits, so shifting right by 8 gives pixels. spawnObject
 * and setObjectState always rebuild a sprite's draw entries, and sortDrawOrder must run after
 * entries change and before drawSprites. Every method swallows its own exceptions, so a bad index
 * only stops that step.
 */
	
	/**
	 * Spawns sprites for status-0 items whose x lies between the tracked sprite's x minus
	 * state[13] and plus state[12], skipping items to the left by a linear scan and returning at
	 * the first item past the right edge.
	 */
	private void activateZones()
	{
		try
		{
			// Place sprites on the current zone
			int i = 0;
			int l = items.length;						
			// Example: a sprite at 1000<<8 with state[13] of 40<<8 gives a left edge of 960
			// pixels.
			short x = (short)((sprites[state[245]].x - state[13]) >> 8);
			short rx = (short)((sprites[state[245]].x + state[12]) >> 8);

			// Locate initial item
			while(i < l-1 && items[i][1] < x)
			{
				// If every item lies left of the window, i stops at the last row, so the loop
				// below still tests that row.
				i++;
			}
			
			// Try to place a sprite if current item needs it
			do
			{
				if(items[i][1] > rx) return;
				int index = items[i][0];
				
				if(items[i][3] == 0)
				{
					// The item's pixel position is shifted back to fixed point, and the item index
					// goes in as host so setObjectState can reset its status on release.
					if((index = spawnObject(index, i, (items[i][1] << 8), (items[i][2] << 8))) != -1)
					{
						items[i][3] = 1;
						// Kind 4 sprites are marked -1 so their item spawns only once.
						if(sprites[index].data[0] == 4)
						{
							items[i][3] = -1;
						}
					}
				}
			}
			while(++i < l);
		}
		catch(Exception e)
		{
			// Ignore
		}		
	}
	
	
	// Builds the sprite's draw entries
	private void activateObject(int index)
	{
		// Fills data[13] consecutive drawList rows starting at data[14] with ids picked by kind
		// data[0] and active state data[7]; slots left at -1 are disabled, so state 0 removes
		// the sprite from drawing. All rows share the position and layer data[15], which kind 4
		// replaces in states 7, 1 and 2.
		try
		{
			// Some local copies
			short activeState = sprites[index].data[7];	// Active state
			int layer = sprites[index].data[15];	// Tentative layer 
			int entryCount = sprites[index].data[13];	// Draw entry count
			int offset = sprites[index].data[14];	// Draw entry index in the draw array
			// entryCount must cover the highest slot written for the kind, ten for kind 9, or the
			// exception ends the method before any row changes.
			short[] ids = new short[entryCount];			// IDs of the drawings
			
			// Clear array
			for(int i = 0; i < entryCount; i++) ids[i] = -1;  
			
			switch(sprites[index].data[0])
			{
			case 0: // Ground obstacle
				if(activeState == 2)
				{
					// Special animations
					ids[0] = sprites[index].data[32];
					ids[1] = sprites[index].data[33];
					ids[2] = sprites[index].data[34];
					ids[3] = sprites[index].data[35];
					ids[4] = sprites[index].data[36];				
				}
				else if(activeState != 0)
				{
					// Normal animation
					ids[0] = sprites[index].data[27];
					ids[1] = sprites[index].data[28];
					ids[2] = sprites[index].data[29];
					ids[3] = sprites[index].data[30];
					ids[4] = sprites[index].data[31];
				}
				break;
				
			case 1: // Fly
				if(activeState == 3)
				{
					// Special animations
					ids[0] = sprites[index].data[33];
					ids[1] = sprites[index].data[34];
					ids[2] = sprites[index].data[35];
					ids[3] = sprites[index].data[36];
					ids[4] = sprites[index].data[37];
				}
				else if(activeState != 0)
				{					
					// Normal animation
					ids[0] = sprites[index].data[28];
					ids[1] = sprites[index].data[29];
					ids[2] = sprites[index].data[30];
					ids[3] = sprites[index].data[31];
					ids[4] = sprites[index].data[32];
				}
				break;
				
			case 2: // Gap (ground)
				if(activeState != 0)
				{
					// Normal animation					
					ids[0] = sprites[index].data[24];
					ids[1] = sprites[index].data[25];
					ids[2] = sprites[index].data[26];
					ids[3] = sprites[index].data[27];
				}
				break;
				
			case 3: // Jumping / Running enemy
				if(activeState == 10)
				{
					ids[0] = sprites[index].data[34];
					ids[1] = sprites[index].data[35];
				}
				else if(activeState == 11)				
				{
					ids[0] = sprites[index].data[36];
					ids[1] = sprites[index].data[37];
				}
				else if(activeState == 12)				
				{
					ids[0] = sprites[index].data[38];
					ids[1] = sprites[index].data[39];
				}
				else if(activeState == 14)				
				{
					ids[0] = sprites[index].data[40];
					ids[1] = sprites[index].data[41];
				}
				else if(activeState == 13)				
				{
					ids[0] = sprites[index].data[42];
					ids[1] = sprites[index].data[43];					
				}
				else if(activeState == 15)				
				{
					ids[0] = sprites[index].data[44];
					ids[1] = sprites[index].data[45];					
				}
				// Normal animation
				else if(activeState != 0 && (activeState != 9 || (sprites[index].data[11] % 300) >= 150))
				{
					// Update ID
					ids[0] = (short)(sprites[index].data[33] + (((state[23] << 8) / 2560) >> 8));
				}
				break;

			case 4:	// Doghouse
				if(activeState == 7)
				{
					// Projectile
					ids[0] = sprites[index].data[39];
					ids[1] = sprites[index].data[40];
					ids[2] = sprites[index].data[41];
					layer = sprites[index].data[31];
				}
				else if(activeState == 1 || activeState == 2)
				{
					// Moving and cell jump
					ids[0] = sprites[index].data[36];
					ids[1] = sprites[index].data[37];
					ids[2] = sprites[index].data[38];					
					layer = sprites[index].data[21];
				}
				break;

			case 5: // Airplane
				if(activeState != 0)
				{					
					// Normal animation
					ids[0] = sprites[index].data[23];
					ids[1] = sprites[index].data[24];
					ids[2] = sprites[index].data[25];
					ids[3] = sprites[index].data[26];
				}
				break;
				
			case 6: // Arrow
				if(activeState != 0)
				{
					// Normal animation
					ids[0] = sprites[index].data[21];
				}
				break;
				
			case 7: // Tank
				if(activeState == 2)
				{
					// Loading gun
					ids[0] = sprites[index].data[29];
					ids[1] = sprites[index].data[30];
					ids[2] = sprites[index].data[31];
					ids[3] = sprites[index].data[32];					
				}
				else if(activeState == 5)
				{
					// Shooting
					ids[0] = sprites[index].data[33];
					ids[1] = sprites[index].data[34];
					ids[2] = sprites[index].data[35];
					ids[3] = sprites[index].data[36];					
				}
				else if(activeState != 0)
				{
					// Normal animation
					ids[0] = sprites[index].data[25];
					ids[1] = sprites[index].data[26];
					ids[2] = sprites[index].data[27];
					ids[3] = sprites[index].data[28];
				}
				break;
				
			case 8: // Cannon ball
				if(activeState != 0)
				{
					// Normal animation
					ids[0] = sprites[index].data[21];
					ids[1] = sprites[index].data[22];
					ids[2] = sprites[index].data[23];					
				}
				break;
				
			case 9: // Balloon
				if(activeState != 0)
				{
					// Normal animation					
					if(sprites[index].data[1] == 60)
					{
						// For data[1] equal to 60, the same frame offset is added only when the
						// base id lies in the checked range.
						if((ids[0] = sprites[index].data[23]) >= 4277 && ids[0] <= 4312)
						{
							ids[0] = (short)(ids[0] + (((state[23] << 8) / 2560) >> 8));
						}					
					}
					else
					{
						ids[0] = sprites[index].data[23];						
					}					
					ids[1] = sprites[index].data[24];
					ids[2] = sprites[index].data[25];
					ids[3] = sprites[index].data[26];
					ids[4] = sprites[index].data[27];					
					ids[5] = sprites[index].data[28];
					ids[6] = sprites[index].data[29];
					ids[7] = sprites[index].data[30];
					ids[8] = sprites[index].data[31];					
					ids[9] = sprites[index].data[32];					
				}
				break;
				
			default: 
				break;
			}
			
			// Update the array 
			for(int i = 0; i < entryCount; i++)
			{
				// Disabled rows get id -1 and flag 0, which makes sortDrawOrder drop them.
				if(ids[i] < 0) // Disabled?
				{
					drawList[offset+i][0] = -1;
					drawList[offset+i][6] = 0;
				}
				else
				{
					drawList[offset+i][0] = ids[i];
					// Sprite position is stored in pixels, and the two following columns are
					// zeroed so the frame helpers see no extra value.
					drawList[offset+i][1] = (short)(sprites[index].x >> 8);
					drawList[offset+i][2] = (short)(sprites[index].y >> 8);
					drawList[offset+i][3] = (short)layer;
					drawList[offset+i][4] = 0;
					drawList[offset+i][5] = 0;
					drawList[offset+i][6] = 1;
				}
			}
		}
		catch(Exception e)
		{

		}
	}
	
	
	// Arrange the draw order (by layer, x, y and id) using Shell sort
	private void sortDrawOrder()
	{
		// Collects enabled rows, then Shell-sorts them ascending by layer, then x, then y, then
		// id, so lower layers draw first. The gap halves each pass down to 1, and the final gap-1
		// pass is an insertion sort; for 5 rows the gaps are 2 then 1.
		try
		{
			int l = drawList.length;
			int j = 0;
			
			// Fast sprite filtering
			for(int i = 0; i < l; i++)
			{
				if(drawList[i][0] >= 0 && drawList[i][6] != 0)
				{
					drawOrder[j++] = (short)i;					
				}
			}
			// The -1 terminator is what drawSprites stops on.
			drawOrder[j] = -1;			
			l = j; 				

			// Shellsort
			for(int gap = l/2; gap > 0; gap = (gap == 1 ? 0 : ((gap/2 != 0) ? (gap/2) : 1)))
			{
				for(int i = 0; i < l; i++)
				{
					int x = drawOrder[j = i]; 
					while(j >= gap) 
					{ 
						if((drawList[drawOrder[j-gap]][3]) > (drawList[x][3]))
						{ 
							drawOrder[j] = drawOrder[j-gap]; 
							j -= gap; 
						}
						else if((drawList[drawOrder[j-gap]][3]) == (drawList[x][3]))  
						{ 
							if((drawList[drawOrder[j-gap]][1]) > (drawList[x][1]))
							{ 
								drawOrder[j] = drawOrder[j-gap]; 
								j -= gap; 
							}
							else if((drawList[drawOrder[j-gap]][1]) == (drawList[x][1]))
							{
								if((drawList[drawOrder[j-gap]][2]) > (drawList[x][2]))
								{ 
									drawOrder[j] = drawOrder[j-gap]; 
									j -= gap; 
								}
								else if((drawList[drawOrder[j-gap]][2]) == (drawList[x][2]))
								{
									// Rows equal on all four keys are still moved, which does not
									// change the picture since they are the same image at the same
									// place.
									if((drawList[drawOrder[j-gap]][0]) >= (drawList[x][0]))
									{ 
										drawOrder[j] = drawOrder[j-gap]; 
										j -= gap; 
									}
									else
									{
										break;									
									}
								}
								else
								{
									break;									
								}									
							}
							else
							{
								break;								
							}
						}
						else
						{
							break;
						}
					} 					
					drawOrder[j] = (short)x; 
				}
			} 

		}
		catch(Exception e)
		{
			// Ignore
		}
	}
	
	// Draws all the sprites stored in the drawing array (buffered) 
	private void drawSprites(Graphics dc)
	{
		// Walks drawOrder until -1; an id with bit 0x1000 set draws its low 12 bits directly,
		// otherwise Resources maps the id and column 4 to a frame and an offset. The image is then
		// centered on its point and moved by the view origin.
		try
		{
			// Get the length of the draw array
			int l = drawOrder.length;
			short id; 
			short x, y;
			short cx = (short)(state[10] >> 8);
			short cy = (short)(state[11] >> 8);
			for(int i = 0; i < l && drawOrder[i] != -1; i++)
			{
				// Sprite ID inside the draw array?
				if((drawList[drawOrder[i]][0] & 0x1000) != 0)
				{
					// Simple 16-bit sprite ID
					id = (short)(drawList[drawOrder[i]][0] & 0xFFF);
					x = drawList[drawOrder[i]][1];
					y = drawList[drawOrder[i]][2];
				}
				else
				{
					// Complex sprite ID plus angle
					id = Resources.frameSprite(drawList[drawOrder[i]][0], drawList[drawOrder[i]][4]);
					x = (short)(drawList[drawOrder[i]][1] + Resources.frameOffsetX(drawList[drawOrder[i]][0], drawList[drawOrder[i]][4]));
					y = (short)(drawList[drawOrder[i]][2] + Resources.frameOffsetY(drawList[drawOrder[i]][0], drawList[drawOrder[i]][4]));									
				}
				
				// Centered draw coordinates
				x -= Resources.spriteWidth(id) / 2;
				y -= Resources.spriteHeight(id) / 2;

				// Real drawing coordinates
				x -= cx;
				y -= cy;

				// Keep these drawings inside the right edge of the view
				if((drawList[drawOrder[i]][0] == 4503 || drawList[drawOrder[i]][0] == 4502 || drawList[drawOrder[i]][0] == 107) && (237-(x+(240-(((3712*GameData.globals[37])>>8)+((128*GameData.globals[37])>>8)))/2)-4) < Resources.spriteWidth(id))
				{
					x -= x+Resources.spriteWidth(id)+(240-(((3712*GameData.globals[37])>>8)+((128*GameData.globals[37])>>8)))/2-(237)+4;
				}	

				// Draw the sprite
				Resources.drawSprite(dc, id, x, y);
			}
		}
		catch(Exception e)
		{
	
		}
	}
	
	// Draws the background color bands
	private void drawBackground(Graphics dc)
	{
		// skyBands rows are color and height bands stacked from y 0 down; the first loop sums
		// heights past the view top and steps back one band. Example: heights of 50 and cy 70 stop
		// at y 100, step back to y 50, and draw that band from -20.
		int y = 0;
		int i = 0;
		int cy;
		
		cy = (state[11] >> 8);
		
		try
		{		
			// Locate initial line
			while(y < cy)
			{
				// Advance current y coordinate
				y += skyBands[i++][1];
			}		
			if(i > 0)
			{
				y -= skyBands[--i][1];
			}
					
			// Bands are filled at full 240-pixel width until y reaches state[9] minus
			// GameData.globals[37].
			while(y < state[9] - GameData.globals[37])
			{
				// Draw current line
				dc.setColor(skyBands[i][0]);
				dc.fillRect(0, y-cy, 240, skyBands[i][1]);

				// Next line
				y += skyBands[i][1];
				i++;
			}
		}
		catch(Exception e)
		{
			// Ignore
		}
	}
	
	// Draws the tiled layer
	private void drawTiledLayer(Graphics dc)
	{
		// A negative state[70] turns the tiled layer off.
		if(state[70] < 0) return;
		
		try
		{
			int tw = Resources.spriteWidth(state[70]);	// Tile width
			int th = Resources.spriteHeight(state[70]);	// Tile height
			int sx;									// Starting x coordinate
			int sy;									// Starting y coordinate

			// Calculate initial coordinates
			sx = -((state[10] >> 8) % tw);
			sy = -((state[11] >> 8) % th);			
			// An extra row above the top covers the vertical remainder.
			sy -= th;
			
			// Draw tiles
			while(sy < 320)
			{
				for(int i = sx; i < 240; i += tw)
				{
					// Tile size comes from image state[70] while image state[70] + state[71] is
					// drawn, so both are expected to share a size.
					Resources.drawSprite(dc, (int)(state[70] + state[71]), i, sy);
				}
				sy += th;
			}
		}
		catch(Exception e)
		{
									
		}
	}
	
	// Draws the ground path segments
	private void drawPaths(Graphics dc)
	{
		// paths rows are read as kind, dy, step width w, start x and start y; a segment is a run
		// of steps w wide whose y drops by dy per step. The kind picks a cap image and a fill
		// offset h, and each visible step gets a fill in color state[14] plus its cap.
		int i, sx, x, y, w, dy, ex, tid, h;
		int cx = (state[10] >> 8);
		int cy = (state[11] >> 8);
		
		try
		{		
			sx = state[10] >> 8; 

			// Locate the first visible segment
			for(i = 0; i < paths.length-1; i++)
			{		
				// The first segment whose successor starts at or past the view left edge is
				// chosen, or the last one if none does.
				if(paths[i+1][3] >= sx)
				{
					break;
				}
			}
	
			x = paths[i][3];
			y = paths[i][4];
			w = paths[i][2];
			dy = paths[i][1];
			
			switch(paths[i][0])
			{
				case 1: 
					tid = 366; 
					h = 0;
					break; 
				case 2: 
					tid = 367; 
					h = 0;					
					break; 
				case 3: 
					tid = 368; 
					h = 0;					
					break; 
				case 4: 
					tid = 369; 
					h = GameData.globals[37]; 
					break; 
				case 5: 
					tid = 370; 
					h = GameData.globals[37]; 
					break; 
				case 6: 
					tid = 371;
					h = GameData.globals[37]; 
					break; 
				case 7: 
					tid = 332;
					h = 0;					
					break; 					
				default:
					tid = 365;
					h = Resources.spriteHeight(365);
					break;
			}
			
			// Steps fully left of the view are skipped so drawing starts at the edge.
			while(x+w < sx)
			{
				x+=w;
				y-=dy;
			}			 

			// One screen plus two steps of the first segment's width is drawn.
			ex = x + 240 + (w << 1);
			
			dc.setColor(Resources.colors[state[14]]);		
			while(x < ex)
			{
				if(((y-GameData.globals[37]-cy) <= 320))
				{
					dc.fillRect(x-cx, y+h-cy, w, 320-((y-h-cy)));
					Resources.drawSprite(dc, tid, x-cx, y-cy);				
				}
			
				x+=w;
				y-=dy;
	
				if(i < paths.length-1)
				{
					// A new segment restarts x and y at its own start, so its step grid realigns.
					if(x >= paths[i+1][3])
					{
						// Next segment
						i++;
						x = paths[i][3];
						y = paths[i][4]; 
						w = paths[i][2];
						dy = paths[i][1]; 		
						switch(paths[i][0])
						{
							case 1: 
								tid = 366; 
								h = 0;
								break; 
							case 2: 
								tid = 367; 
								h = 0;					
								break; 
							case 3: 
								tid = 368; 
								h = 0;					
								break; 
							case 4: 
								tid = 369; 
								h = GameData.globals[37]; 
								break; 
							case 5: 
								tid = 370; 
								h = GameData.globals[37]; 
								break; 
							case 6: 
								tid = 371;
								h = GameData.globals[37]; 
								break; 
							case 7: 
								tid = 332;
								h = 0;					
								break; 					
							default:
								tid = 365;
								h = Resources.spriteHeight(365);
								break;
						}
					}
				}			
			}
		
		}
		catch(Exception e)
		{

		}	
	}	

	
	// Activates a state in a sprite
	private void setObjectState(int index, int newState, int nextState, int time)
	{
		// When a sprite with a host item is released to state 0, the item becomes -1 if the old
		// state was 3, or 0 so it can spawn again, unless it was already -1. The host link is
		// cleared so a later release leaves the item alone.
		try
		{
			// If the sprite is released, update its host item
			if(sprites[index].data[16] >= 0 && newState == 0)
			{
				// In state 3 the host is disabled, otherwise re-enabled
				if(sprites[index].data[7] == 3)
				{
					items[sprites[index].data[16]][3] = -1;
				}
				else if(items[sprites[index].data[16]][3] != -1)
				{
					items[sprites[index].data[16]][3] = 0;					
				}
				sprites[index].data[16] = -1;
			}
			// Update the sprite's attributes
			sprites[index].data[7] = (short)newState;
			sprites[index].data[11] = (short)time;
			sprites[index].data[12] = (short)nextState;
			// Rebuilding draw entries keeps the draw list in step with the new state.
			activateObject(index);
		}
		catch(Exception e)
		{
			// Ignore
		}
	}
	
	// Place a sprite
	private int spawnObject(int type, int host, int x, int y)
	{
		// Searches the type's pool of state[131+type] slots from state[214+type] and uses the
		// first with state 0, returning its index, or -1 when all are busy or kind 4 is already
		// active. The anchor data[6] shifts x and y by half of data[2] or data[3]; for anchor 7
		// and data[3] of 20, y drops by 2560, which is 10 pixels.
		try
		{
			int startState;
			
			// Process all the sprites in the game for the given sprite type, looking for an available slot
			int i = state[214 + type];
			int l = i + state[131 + type];
		
			while(i < l)
			{
				// If a free sprite is found, use it
				if(sprites[i].data[7] == 0)
				{
					// Calculate the real coordinates for the sprite
					startState = 1;
					switch(sprites[i].data[6])
					{
					case 1: // Top-right
						x += (sprites[i].data[2] << 8) / 2;
						y += (sprites[i].data[3] << 8) / 2;
						break;
						
					case 2: // Top-middle
						y += (sprites[i].data[3] << 8) / 2;
						break;
						
					case 3: // Top-left
						x -= (sprites[i].data[2] << 8) / 2;
						y += (sprites[i].data[3] << 8) / 2;
						break;
					
					case 4: // Middle-right
						x += (sprites[i].data[2] << 8) / 2;
						break;
						
					case 5: // Middle-Left
						x -= (sprites[i].data[2] << 8) / 2;
						break;

					case 6: // Bottom-right
						x += (sprites[i].data[2] << 8) / 2;
						y -= (sprites[i].data[3] << 8) / 2;
						break;
						
					case 7: // Bottom-Middle
						y -= (sprites[i].data[3] << 8) / 2;
						break;
						
					case 8: // Bottom-Left
						x -= (sprites[i].data[2] << 8) / 2;
						y -= (sprites[i].data[3] << 8) / 2;
						break;
					}

					if(sprites[i].data[0] == 4)
					{
						// state[35] allows only one kind 4 sprite at a time and is set below when
						// one spawns.
						if(state[35] != 0) return -1;
						// Doghouse
						if(sprites[i].data[19] < 0)
						{
							// Place sprite in the left side
							sprites[i].x = state[10] - (((sprites[i].data[2] << 8) / 2));
						}
						else
						{
							// Place sprite in the right side
							sprites[i].x = state[10] + (240 << 8) + (((sprites[i].data[3] << 8) / 2));							
						}						
						sprites[i].y = sprites[state[245]].y;
						sprites[i].data[18] = (short)(y >> 8);
						startState = 7;
						sprites[i].data[29] = objectTypes[type].data[29];
						display.playSound(-1);
						display.playSound(1);
						state[35] = 1;
					}
					else if(sprites[i].data[0] == 6)
					{
						// The frame is taken from data[18] plus a random pick.
						int frame = display.random(0, 2);
						sprites[i].data[21] = sprites[i].data[frame+18];
						sprites[i].x = x;
						sprites[i].y = y;
					}
					else if(sprites[i].data[0] == 9)
					{
						// Balloon						
						sprites[i].x = x;
						sprites[i].y = y;
						
						short[] attrs = sprites[i].data;
						
						int firstEntry = attrs[14]; 
						int entryCount = attrs[13];
						
						for(int j = 0; j < entryCount; j++)
						{
							// Kind 9 writes its ids straight into its draw rows before its
							// counters data[17] and data[18] are reset.
							drawList[firstEntry+j][0] = attrs[23+j];
						}
						
						// Reset counters
						attrs[17] = 0;
						attrs[18] = 0;
						
						if(attrs[1] == 60)
						{
							// state[23] is the counter behind the frame offsets in
							// activateObject.
							state[23] = 0;
						}
					}
					else
					{
						if(sprites[i].data[1] == 21)
						{
							// Special case for tank
							spawnObject(43, -1, x-(((sprites[i].data[2] << 8) / 2))-((GameData.globals[37] << 8)<<1), y+((GameData.globals[37] << 8)<<1));
							spawnObject(42, -1, x-(((sprites[i].data[2] << 8) / 2))+((GameData.globals[37] << 8)/2), y+((sprites[i].data[3] << 8) / 2));
						}
						sprites[i].x = x;
						sprites[i].y = y;
					}
					
					// Update counters and other attributes
					sprites[i].data[7] = (short)startState;
					// 0xFFFFFFFF cast to short is -1, so time and nextState start at -1.
					sprites[i].data[11] = (short)0xFFFFFFFF;
					sprites[i].data[12] = (short)0xFFFFFFFF;
					sprites[i].data[16] = (short)host;
					
					// Update draw array for the given sprite index
					activateObject(i);
					
					return i;
				}
				i++;
			}
		}
		catch(Exception e)
		{
			// Ignore
		}
		return -1;
	}

	
	// Automatically place a level sprite on the screen limits (min and max levels)
	private void spawnEdgeSprite(int type, int x)
	{
		// The y is picked by which configured type matches: state[40] sits GameData.globals[37]
		// pixels above 0, and state[41] and state[44] get random y ranges from state[42] to
		// state[43] and from state[45] to state[46]. Other types are ignored, and host -1 means no
		// item status is tracked.
		try
		{
			int y;
			
			// Calculate y coordinate for the given type
			if(type == state[40])
			{
				y = -GameData.globals[37] << 8;
			}
			else if(type == state[41])
			{
				y = display.random(state[42], state[43]) << 8;
			}
			else if(type == state[44])
			{
				y = display.random(state[45], state[46]) << 8;
			}
			else
			{
				return;
			}
			
			// Place the sprite
			spawnObject(type, -1, x, y);
		}
		catch(Exception e)
		{
			// Ignore
		}
	}

	// Returns the ground path height at the given x coordinate
	private int pathYAt(int x)
	{
		// Interpolates within the segment holding x; start x 100, start y 200, dy 8 and w 16 give
		// 200 - 8*24/16 = 188 at x 124. A w of 0 throws and -1 is returned.
		int i, startX;
		
		try
		{
			// Locate the path 
			for(i = 0; i < paths.length-1; i++)
			{	
				if(paths[i+1][3] >= x)
				{
					break;
				}
			}
		
			startX = paths[i][3] ;

			return paths[i][4]-((paths[i][1]*(x-startX))/(paths[i][2]));			
		}
		catch(Exception e)
		{
		
		}
		return -1;
	}
	
	// Calculate the angle of a vector in 5 degree steps
	private int directionAngle(int x, int y)
	{
		// Returns degrees in 5-degree steps: it finds the first-quadrant step from |y|*256/|x|,
		// places it in the quadrant given by the signs, then mirrors it with 360 minus the angle.
		// For x 10 and y 10 the step is 50 and the result is 310.
		int x1 = x, y1 = y;
		int i = 0;
		int r;
	
		try
		{
			// Absolute values
			if(x < 0) 
			{
				// Multiplying by -256 and shifting right by 8 just negates x.
				x = (x*(-256))>>8;
			}
			if(y < 0) 
			{
				y = (y*(-256))>> 8;
			}
			
			// Vertical or horizontal vector?
			if(x1 == 0)
			{
				// x is tested first, so a zero vector also gets 90 and ends as 270.
				i = 90;
			}
			else if(y1 == 0)
			{
				i = 0;
			}
			else
			{
				i = (y<<8)/x;
				if(i < 0) i = (i*-256)>>8;
				x=0;
		
				// x is reused as a counter and capped at 18, so the largest step is 90 degrees.
				while(x < 18 && slopeLimits[x] < i)
				{
					x++;
				}
				i = x*5;
			}
			
			if(y1 < 0)
			{
				if(x1 < 0) 
					r = (180+i);
				else 
					r = (360-i);				
			}
			else
			{
				if(x1 < 0) 
					r = (180-i);
				else 
					r = i;				
			}		
			r = (360-r);
			// Maps an angle of 0, which the mirror turns into 360, back to 0.
			if(r >= 360) r = r -360;
			return r;
		}
		catch(Exception e)
		{
			// Ignore
		}
		
		return 0;
	}
	
	/**
	 * Sends the first pool slot of each type 51 to 82 back to state 0, which also releases any
	 * host item. It then clears the state[23] counter and two attributes of sprite state[274],
	 * drops the level arrays and their counters, and asks for garbage collection.
	 */
	private void resetLevel()
	{
		// Clear all the other sprite types
		for(int i = 51; i < 83; i++)
		{
			setObjectState(state[214 + i], 0, 0xffffffff, 0xffffffff);
		}
		
		state[23] = 0;
		
		// Reset parenting attributes
		sprites[state[274]].data[19] = -1;
		sprites[state[274]].data[22] = 0; 
		
		levelData = null;
		rectLayer = null;
		state[128] = 0;
		imageLayer = null;
		state[129] = 0;
		textLayer = null;
		textLines = null;
		state[130] = 0;
		
		// Force to immediately collect ram
		System.gc();
		
		// Reset draw array
		sortDrawOrder();
	}

/*
 * Loads one level's event list from the bundled binary resource "/event.bin" into a
 * three-dimensional int table, but only while that table is still null, and then resets the
 * parsing counters and cell arrays. The resource is a run of level entries, each starting with an
 * 8-byte big-endian header. loadEvents skips earlier entries by their sizes, reads the chosen
 * entry's body, and decodes it as typed commands whose operand layout depends on the type.
 * Progress is kept in slots of the shared state array: state[120] is the current block, state[121]
 * the block count and state[122] the slot within the block.
 */

    /**
     * levelNo is zero-based, so 0 reads the first entry with no skipping. A failure while reading
     * the header or body returns with levelData still null, so a later call tries again. A failure
     * while decoding returns with levelData already allocated, so later calls do nothing.
     */
    private void loadEvents(int levelNo)
    {
        // Load info about level events
        if (levelData == null) {
            DataInputStream is = null;
            String log, logFinal;
            int rawDataSize, eventNumbers, nationNumbers, value = 0;
            // Holds one 8-byte header: total entry size, nation count, event count and block
            // count, each a 16-bit big-endian value.
            byte[] rawData = new byte[8];
            byte commands[];
            try {
                is = new DataInputStream(getClass().getResourceAsStream("/event.bin"));
                // Skip the entries of the preceding levels
                for (int i=0; i<levelNo; i++) {
                    // Each skipped header's size counts its own 8 bytes, so only size minus 8 body
                    // bytes are skipped. For example, bytes 0x01 0x2C give 300, and 292 are
                    // skipped.
                    is.readFully(rawData, 0, 8);
                    rawDataSize = ((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF);
                    // Overwritten on every pass, so only the header of the requested level
                    // supplies the final block count.
                    state[121] = ((rawData[6] & 0xFF) << 8) | (rawData[7] & 0xFF);
                    is.skipBytes(rawDataSize - 8);
                }
                is.readFully(rawData, 0, 8);
                rawDataSize = ((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF);
                nationNumbers = ((rawData[2] & 0xFF) << 8) | (rawData[3] & 0xFF);
                eventNumbers = ((rawData[4] & 0xFF) << 8) | (rawData[5] & 0xFF);
                state[121] = ((rawData[6] & 0xFF) << 8) | (rawData[7] & 0xFF);
                // After this the size counts only the command bytes that follow the header.
                rawDataSize -= 8;
                commands = new byte[rawDataSize];
                is.readFully(commands, 0, rawDataSize);
                is.close();
                System.gc();
            } catch (Exception e) {
                return;
            }
            int d=0;
            // Each event gets nationNumbers+3 fields. A command that writes a higher field index
            // throws, and the catch below then returns with the table partly filled.
            levelData = new int[state[121]][eventNumbers][nationNumbers+3];
            state[120]=0;
            state[122]=0;
            try {
                // d is the single read cursor and every operand read advances it. A record's
                // length is fixed by its type, so a type with no case reads no operands and d
                // moves straight to the next type code.
                while (d < rawDataSize) {
                    // The event count is no longer needed, so this variable now holds each
                    // record's 16-bit command type.
                    eventNumbers = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                    // Builds a text trace of the record, which the reads below extend with each
                    // stored value.
                    log="Block=" + state[120] + ". Command type " + eventNumbers + ": {";
                    levelData[state[120]][state[122]][0] = eventNumbers;
                    levelData[state[120]][state[122]][1] = 0;
                    switch (eventNumbers) {
                        // Ends the current block. The type 0 written into field 0 stays in the old
                        // slot only until the next record in that slot overwrites it, because the
                        // slot counter is reset here and not advanced at the bottom of the loop.
                        case 0: // End of block
                            state[120]++;
                            state[122] = 0;
                            break;
                        case 1: // Background
                            for (int y=0; y<2; y++) {
                                // Both branches read the same way: a signed 32-bit big-endian
                                // value, scaled by GameData.globals[37] and stored in fields 2 and
                                // 3. A 16-bit value follows in field 4, giving a 10-byte record.
                                if (y==0) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                else if (y==1) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                value *= GameData.globals[37];
                                levelData[state[120]][state[122]][y+2] = value;
                                log = log + value + " ";
                            }
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][4] = value;
                            log = log + value + " ";
                            break;
                        case 2: // set destroyed parts
                            value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;
                            log = log + value + " ";
                            break;
                        case 3: // Block/Restricting area
                            // Layout: a 16-bit value in field 3, two scaled 32-bit values in
                            // fields 4 and 5, then two 16-bit values in fields 6 and 7, giving 14
                            // bytes.
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][3] = value;
                            log = log + value + " ";
                            for (int y=1; y<3; y++) {
                                if (y==1) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                else if (y==2) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                value *= GameData.globals[37];
                                levelData[state[120]][state[122]][y+3] = value;
                                log = log + value + " ";
                            }
                            for (int y=3; y<5; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;
                                log = log + value + " ";
                            }
                            break;
                        case 4: // Add sprite
                            // Layout: a 16-bit value in field 2, an unscaled 32-bit value in field
                            // 3, four scaled 32-bit values in fields 4 to 7, then an unscaled
                            // 32-bit value in field 8, giving 26 bytes.
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF)     ;
                            levelData[state[120]][state[122]][2] = value;                                   log = log + value + " ";
                            value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][3] = value;                                   log = log + value + " ";
                            for (int y=2; y<6; y++) {
                                if ((y==2) || (y==4)) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                else value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                value *= GameData.globals[37];
                                levelData[state[120]][state[122]][y+2] = value;                                   log = log + value + " ";
                            }
                            value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][8] = value;                                   log = log + value + " ";
                            break;
                        case 5: // Add bot
                        case 8: // Add boss
                        case 10: // Ground object
                        case 15: // Destroy object
                            // These four types share one layout: a single 16-bit operand in field
                            // 2.
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;                                   log = log + value + " ";
                            break;
                        case 6: // Anim screen
                            // Two 16-bit values go into fields 3 and 4, then two unscaled 32-bit
                            // values into fields 5 and 6. Field 2 keeps the zero the new array
                            // started with.
                            for (int y=0; y<2; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            for (int y=2; y<4; y++) {
                                value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            break;
                        case 7: // Dinamic background
                            // Layout: 16-bit values in fields 2 and 3, scaled 32-bit values in
                            // fields 4 and 5, then 16-bit values in fields 6 and 7.
                            for (int y=0; y<2; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2] = value;                         log = log + value + " ";
                            }
                            for (int y=2; y<4; y++) {
                                if (y==2) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                else if (y==3) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                value *= GameData.globals[37];
                                levelData[state[120]][state[122]][y+2] = value;                            log = log + value + " ";
                            }
                            for (int y=4; y<6; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2] = value;                         log = log + value + " ";
                            }
                            break;
                        case 9: // Rotate clouds
                            // Layout: a 16-bit value in field 2, then two scaled 32-bit values in
                            // fields 3 and 4.
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;                   log = log + value + " ";
                            for (int y=1; y<3; y++) {
                                value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                value *= GameData.globals[37];
                                levelData[state[120]][state[122]][y+2] = value;          log = log + value + " ";
                            }
                            break;
                        case 11: // Alpha
                            // Three unscaled 16-bit values go into fields 2 to 4.
                            for (int y=0; y<3; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";
                            }
                            break;
                        case 12: // Remap
                            for (int y=0; y<3; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";
                            }
                            // Only the low 13 bits of field 3 go to Resources.buildCurve, with field 4
                            // and the scale factor. Bit 0x2000 is then set on the result, and the
                            // cast keeps its low 16 bits. For example, a stored 0x2005 passes 5,
                            // and any result with bit 15 set becomes negative after the cast.
                            levelData[state[120]][state[122]][3] = (short)(Resources.buildCurve(levelData[state[120]][state[122]][3] & 0x1FFF,levelData[state[120]][state[122]][4],GameData.globals[37]) |0x2000);
                            break;
                        case 13: // GoalBlock
                            // Same layout as type 7 but shifted one field up: 16-bit values in
                            // fields 3 and 4, scaled 32-bit values in fields 5 and 6, then 16-bit
                            // values in fields 7 and 8.
                            for (int y=0; y<2; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            for (int y=2; y<4; y++) {
                                if (y==2) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                else if (y==3) value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                value *= GameData.globals[37];
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            for (int y=4; y<6; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            break;
                        case 14:
                            for (int y=0; y<3; y++) {
                                value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";        // Nation, NoDestroedParts, HealthPercent
                            }
                            // All four 32-bit values are scaled, whichever branch reads them, and
                            // fill fields 5 to 8. Field 9 then takes a final 16-bit value, so a
                            // record is 26 bytes and needs at least 10 fields per event.
                            for (int y=3; y<7; y++) {       // Time, PointsScale, DirectionChangePeriod, BombNumber
                                if ((y==3) || (y==5)) {
                                    value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                    value *= GameData.globals[37];
                                }
                                else if ((y==4) || (y==6)) {
                                    value = ((commands[d++] & 0xFF) << 24) | ((commands[d++] & 0xFF) << 16) | ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                                    value *= GameData.globals[37];
                                }
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";
                            }
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][9]=value;             log = log + value + " ";
                            break;
                        case 16: // Dissolve
                            // A single 16-bit operand in field 2.
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;                   log = log + value + " ";
                            break;
                        case 18:    // Tint
                            value = ((commands[d++] & 0xFF) << 8) | (commands[d++] & 0xFF);
                            // The one operand goes into field 3, and field 2 keeps its zero from
                            // allocation.
                            levelData[state[120]][state[122]][3] = value;                   log = log + value + " ";
                            break;
                    }
                    // Every record except a block end takes the next slot, so slots within a block
                    // are filled in file order from 0.
                    if (eventNumbers!=0) state[122]++;
                    logFinal=log+"}";
                }
            } catch (Exception e) {
                return;
            }
            // Initialise cells
            state[123] = 1;
            state[124] = 0;
            state[122] = 0;
            state[120] = 0;
            state[125] = 1;
            // Fresh zero-filled arrays of lengths 8, 7 and 11, each created together with its own
            // counter slot set to 0.
            rectLayer = new int[8];
            state[128] = 0;
            imageLayer = new int[7];
            state[129] = 0;
            textLayer = new int[11];
            state[130] = 0;
            // Runs outside any try, so sprites must already hold an object at index state[274].
            // Otherwise the exception reaches the caller.
            sprites[state[274]].data[19] = -1;
            sprites[state[274]].data[22] = 0;
            System.gc();
        }
    }

/**
 * Runs a level's scripted sequence and keeps a list of on-screen message lines, sharing progress
 * through fixed slots of the int array state. runEvents is called once per tick. It waits until
 * every command of the current step is done, or a watched sprite animation ends, and then starts
 * the next step by clearing done flags and loading timers. In the same call it advances each
 * unfinished command by one 50-unit tick. Commands write into three growable entry tables, into
 * sprites, into state[10]/state[11] and into display sound. addMessage appends wrapped lines to
 * tableRows, with state[99] as the next free row.
 */
	
	// Steps the current level script; returns 1 once every step has been run.
	private int runEvents()
	{
		try
		{
			// Completion check: every command must have its done flag set, and when the sprite at
			// state[274] is not animating, state[125] must also be nonzero.
			if (state[123] == 0)
			{
				int flag = 1;
		
				for(int i = 0; i < state[122]; i++)
					if (levelData[state[120]][i][1] == 0) flag = 0;
		
				short[] sp;
		
				// Attribute 19 is the sprite's sequence and 22 its frame: reaching the last frame
				// ends the step even with commands pending, and earlier frames hold it.
				if ((sp = sprites[state[274]].data)[19] >= 0)
				{
					if (sp[22] < Resources.pathLength(sp[19]) - 1) flag = 0;
					if (sp[22] >= Resources.pathLength(sp[19]) - 1)
					{
						// Stops and rewinds the animation so the next check doesn't end the
						// following step at once.
						sp[19] = -1;
						sp[22] = 0;
						flag = 1;
						state[123] = 1;
					}
				}
				else if (state[125] == 0) flag = 0;
		
				if (flag == 1)
				{
					state[123] = 1;
					state[120]++;
				}
			}
			
			// Reached in the same call right after the step counter advances, so a finished step
			// starts the next one without a wasted tick.
			if (state[123] != 0)
			{
				// Past the last step: clears the percent and counters so the script can run again
				// from step 0.
				if (state[120] > state[121] - 1)
				{
					state[124] = 0;
					state[122] = 0;
					state[120] = 0;
					return 1;
				}
				else
				{
					state[123] = 0;
					state[122] = 0;
					// Setup pass: walks commands until opcode 0, clearing done flags and loading
					// timers; afterwards state[122] holds the command count used by the per-tick
					// loop.
					int op = levelData[state[120]][state[122]][0];
		
					while (op != 0)
					{
						levelData[state[120]][state[122]][1] = 0;
		
						switch (op)
						{
						case 1:
						case 2:
						case 4:
						case 5:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 14:
						case 15:
						case 16:
						case 17:
							break;
						case 3:
							// Fields: 3 duration, 4/5 target, 6/7 per-tick step; comparison by >>
							// 8 means 8 fraction bits. Division truncates before the multiply:
							// target 2560 from 0 over 1000 gives 2560/1000 = 2, step 100; 19 ticks
							// reach 1900, and the 20th, with timer at 0, snaps to 2560. An axis
							// already on target keeps the step stored in the script.
							levelData[state[120]][state[122]][2] = levelData[state[120]][state[122]][3];
		
							if (levelData[state[120]][state[122]][4] >> 8 != state[10] >> 8)
								levelData[state[120]][state[122]][6] = 50*((levelData[state[120]][state[122]][4] - state[10])/levelData[state[120]][state[122]][3]);
		
							if (levelData[state[120]][state[122]][5] >> 8 != state[11] >> 8)
								levelData[state[120]][state[122]][7] = 50*((levelData[state[120]][state[122]][5] - state[11])/levelData[state[120]][state[122]][3]);
		
							// These cases fetch the next opcode themselves, so continue skips the
							// shared advance below.
							op = levelData[state[120]][++state[122]][0];
							continue;
						case 13:
							levelData[state[120]][state[122]][2] = levelData[state[120]][state[122]][4];
		
							// Sprite move: field 3 is a script id mapped through state[214 + id],
							// 4 the duration, 5/6 the target, 7/8 the steps, also copied into
							// attributes 17/18. Coordinates are compared exactly, not by high
							// bits.
							if (levelData[state[120]][state[122]][5] != sprites[state[214 + levelData[state[120]][state[122]][3]]].x)
							{
								levelData[state[120]][state[122]][7] = 50*((levelData[state[120]][state[122]][5] - sprites[state[214 + levelData[state[120]][state[122]][3]]].x)/levelData[state[120]][state[122]][4]);
								sprites[state[214 + levelData[state[120]][state[122]][3]]].data[17] = (short)levelData[state[120]][state[122]][7];
							}
		
							if (levelData[state[120]][state[122]][6] != sprites[state[214 + levelData[state[120]][state[122]][3]]].y)
							{
								levelData[state[120]][state[122]][8] = 50*((levelData[state[120]][state[122]][6] - sprites[state[214 + levelData[state[120]][state[122]][3]]].y)/levelData[state[120]][state[122]][4]);
								sprites[state[214 + levelData[state[120]][state[122]][3]]].data[18] = (short)levelData[state[120]][state[122]][8];
							}
		
							op = levelData[state[120]][++state[122]][0];
							continue;
						// Blends and waits only need their countdown loaded: field 4 for opcode 6,
						// field 3 for opcode 18.
						case 6:
							levelData[state[120]][state[122]][2] = levelData[state[120]][state[122]][4];
							break;
						case 18:
							levelData[state[120]][state[122]][2] = levelData[state[120]][state[122]][3];
							break;
						default:
							continue;
						}
		
						op = levelData[state[120]][++state[122]][0];
					}
		
					System.gc();
				}
			}
		
			// Runs only while a step is in progress, over the state[122] commands loaded by setup.
			for(int i = 0; i < state[122] && state[123] == 0; i++)
			{
				if (levelData[state[120]][i][1] != 1)
				{
					int x;
					int found;
					switch (levelData[state[120]][i][0])
					{
					case 1:
						state[10] = levelData[state[120]][i][2];
						state[11] = levelData[state[120]][i][3];
						levelData[state[120]][i][1] = 1;
						break;
					case 3:
						// Each tick removes 50 from the countdown; at 0 or below, axes that were
						// moving snap to the target, otherwise the step is added and clamped so it
						// never passes the target in its direction.
						levelData[state[120]][i][2] = levelData[state[120]][i][2] - 50;
		
						if (levelData[state[120]][i][2] <= 0)
						{
							if (levelData[state[120]][i][6] != 0) state[10] = levelData[state[120]][i][4];
							if (levelData[state[120]][i][7] != 0) state[11] = levelData[state[120]][i][5];
							levelData[state[120]][i][1] = 1;
						}
						else
						{
							state[10] += levelData[state[120]][i][6];
							state[11] += levelData[state[120]][i][7];
		
							if (levelData[state[120]][i][6] > 0)
							{
								if (state[10] > levelData[state[120]][i][4]) state[10] = levelData[state[120]][i][4];
							}
							else if (levelData[state[120]][i][6] < 0)
								if (state[10] < levelData[state[120]][i][4]) state[10] = levelData[state[120]][i][4];
		
							if (levelData[state[120]][i][7] > 0)
							{
								if (state[11] > levelData[state[120]][i][5]) state[11] = levelData[state[120]][i][5];
							}
							else if (levelData[state[120]][i][7] < 0)
								if (state[11] < levelData[state[120]][i][5]) state[11] = levelData[state[120]][i][5];
		
							// Reaching both targets early through clamping finishes the command
							// before its timer.
							if (state[10] == levelData[state[120]][i][4] && state[11] == levelData[state[120]][i][5])
								levelData[state[120]][i][1] = 1;
						}
						break;
					case 2:
						levelData[state[120]][i][1] = 1;
						break;
					case 13:
						// Same timing and clamping as opcode 3, applied to the mapped sprite; on
						// finish its attributes 17/18 are cleared.
						levelData[state[120]][i][2] = levelData[state[120]][i][2] - 50;
		
						if (levelData[state[120]][i][2] <= 0)
						{
							if (levelData[state[120]][i][7] != 0) sprites[state[214 + levelData[state[120]][i][3]]].x = levelData[state[120]][i][5];
							if (levelData[state[120]][i][8] != 0) sprites[state[214 + levelData[state[120]][i][3]]].y = levelData[state[120]][i][6];
							sprites[state[214 + levelData[state[120]][i][3]]].data[17] = 0;
							sprites[state[214 + levelData[state[120]][i][3]]].data[18] = 0;
							levelData[state[120]][i][1] = 1;
						}
						else
						{
							sprites[state[214 + levelData[state[120]][i][3]]].data[7] = 1;
							sprites[state[214 + levelData[state[120]][i][3]]].x += levelData[state[120]][i][7];
							sprites[state[214 + levelData[state[120]][i][3]]].y += levelData[state[120]][i][8];
		
							if (levelData[state[120]][i][7] > 0)
							{
								if (sprites[state[214 + levelData[state[120]][i][3]]].x > levelData[state[120]][i][5]) sprites[state[214 + levelData[state[120]][i][3]]].x = levelData[state[120]][i][5];
							}
							else if (levelData[state[120]][i][7] < 0)
								if (sprites[state[214 + levelData[state[120]][i][3]]].x < levelData[state[120]][i][5]) sprites[state[214 + levelData[state[120]][i][3]]].x = levelData[state[120]][i][5];
		
							if (levelData[state[120]][i][8] > 0)
							{
								if (sprites[state[214 + levelData[state[120]][i][3]]].y > levelData[state[120]][i][6]) sprites[state[214 + levelData[state[120]][i][3]]].y = levelData[state[120]][i][6];
							}
							else if (levelData[state[120]][i][8] < 0)
								if (sprites[state[214 + levelData[state[120]][i][3]]].y < levelData[state[120]][i][6]) sprites[state[214 + levelData[state[120]][i][3]]].y = levelData[state[120]][i][6];
		
							if (sprites[state[214 + levelData[state[120]][i][3]]].x == levelData[state[120]][i][5] && sprites[state[214 + levelData[state[120]][i][3]]].y == levelData[state[120]][i][6])
								levelData[state[120]][i][1] = 1;
						}
						break;
					case 4:
						// Upsert by id in field 2: a match gets fields 2..8 over its first seven
						// ints and stays active, while a new id grows the table by one entry.
						found = -1;
		
						if (state[128] != 0)
						{
							int i2 = 0;
		
							while (i2 < state[128] && found == -1)
							{
								if (rectLayer[i2<<3] == levelData[state[120]][i][2])
								{
									found = i2;
									rectLayer[(i2<<3) + 7] = 1;
									for(x = 0; x < 7; x++)
										rectLayer[(i2<<3) + x] = levelData[state[120]][i][x+2];
								}
		
								i2++;
							}
						}
		
						if (found == -1)
						{
							// Entries keep their order when growing, so existing indices stay
							// valid.
							int[] newc = new int[(state[128] + 1)<<3];
							int i2 = 0;
		
							for(x = 0; x < state[128]<<3; x++)
								newc[i2++] = rectLayer[x];
		
							for(x = 0; x < 7; x++)
								newc[i2++] = levelData[state[120]][i][x+2];
		
							newc[i2] = 1;
							rectLayer = new int[(state[128] + 1)<<3];
							System.arraycopy(newc, 0, rectLayer, 0, (state[128] + 1)<<3);
							state[128]++;
						}
		
						levelData[state[120]][i][1] = 1;
						break;
					case 5:
						// Deactivates rather than deletes, so the table never shrinks.
						for(x = 0; x < state[128]; x++)
							if (rectLayer[x<<3] == levelData[state[120]][i][2])
								rectLayer[(x<<3) + 7] = 0;
		
						levelData[state[120]][i][1] = 1;
						break;
					case 6:
					{
						// Field 3 picks the entry, 4 is the duration, and its colour goes from
						// field 5 to 6. The percent grows by 100 over the tick count: 1000 is 20
						// ticks, so +5 per tick; at 100 or more ticks, +1. A duration of 50 or
						// less finishes on the first tick, so the divisor is at least 1.
						levelData[state[120]][i][2] = levelData[state[120]][i][2] - 50;
						found = -1;
						int i2 = 0;
						while (i2 < state[128] && found == -1)
						{
							if (rectLayer[i2<<3] == levelData[state[120]][i][3])
							{
								found = i2;
								rectLayer[(i2<<3) + 7] = 1;
							}
		
							i2++;
						}
		
						if (levelData[state[120]][i][2] <= 0)
						{
							rectLayer[(found<<3) + 1] = levelData[state[120]][i][6];
							// state[124] is a single shared percent, so it is reset for the next
							// blend.
							state[124] = 0;
							levelData[state[120]][i][1] = 1;
						}
						else
						{
							if (levelData[state[120]][i][4]/50 >= 100)
							{
								state[124]++;
							}
							else
							{
								state[124] += 100/(levelData[state[120]][i][4]/50);
							}
		
							if (state[124] > 100) state[124] = 100;
		
							rectLayer[(found<<3) + 1] = GameData.blendColor(levelData[state[120]][i][5], levelData[state[120]][i][6], state[124]);
						}
						break;
					}
					case 7:
						// Same upsert as opcode 4 with seven-int entries, copying fields 2..7.
						found = -1;
		
						if (state[129] != 0)
						{
							int i2 = 0;
		
							while (i2 < state[129] && found == -1)
							{
								if (imageLayer[i2*7] == levelData[state[120]][i][2])
								{
									found = i2;
									imageLayer[i2*7 + 6] = 1;
									for(x = 0; x < 6; x++)
										imageLayer[i2*7 + x] = levelData[state[120]][i][x+2];
								}
		
								i2++;
							}
						}
		
						if (found == -1)
						{
							int[] newc = new int[(state[129] + 1)*7];
							int i2 = 0;
		
							for(x = 0; x < state[129]*7; x++)
								newc[i2++] = imageLayer[x];
		
							for(x = 0; x < 6; x++)
								newc[i2++] = levelData[state[120]][i][x+2];
		
							newc[i2] = 1;
							imageLayer = new int[(state[129] + 1)*7];
							System.arraycopy(newc, 0, imageLayer, 0, (state[129] + 1)*7);
							state[129]++;
						}
		
						levelData[state[120]][i][1] = 1;
						break;
					case 8:
						for(x = 0; x < state[129]; x++)
							if (imageLayer[x*7] == levelData[state[120]][i][2])
								imageLayer[x*7 + 6] = 0;
		
						levelData[state[120]][i][1] = 1;
						break;
					case 9:
						// The sprite index read before spawnObject is the one passed to
						// setObjectState and activateObject afterwards.
						int spriteIndex = state[214 + levelData[state[120]][i][2]];
						spawnObject(levelData[state[120]][i][2], -1, levelData[state[120]][i][3], levelData[state[120]][i][4]);
						setObjectState(spriteIndex, 1, -1, -1);
						activateObject(spriteIndex);
						levelData[state[120]][i][1] = 1;
						break;
					case 10:
						setObjectState(state[214 + levelData[state[120]][i][2]], 0, -1, -1);
						levelData[state[120]][i][1] = 1;
						break;
					case 11:
						sprites[state[214 + levelData[state[120]][i][2]]].data[7] = 1;
						// Field 3 is 1-based, so 1 writes attribute 23.
						sprites[state[214 + levelData[state[120]][i][2]]].data[23 + (levelData[state[120]][i][3] - 1)] = (short)levelData[state[120]][i][4];
						activateObject(state[214 + levelData[state[120]][i][2]]);
						levelData[state[120]][i][1] = 1;
						break;
					case 12:
						int si = state[214 + levelData[state[120]][i][2]];
						short[] sp = sprites[si].data;
						// Only the low 13 bits select the sequence; the sprite restarts at frame
						// 0, placed at its base (attributes 20/21 shifted into the fraction bits)
						// plus that frame's offset.
						short pathId = (short)(levelData[state[120]][i][3] & 8191);
						sp[7] = 1;
						sp[19] = pathId;
						sp[22] = 0;
						sprites[si].x = (sp[20]<<8) + Resources.pathX(sp[19], sp[22]);
						sprites[si].y = (sp[21]<<8) + Resources.pathY(sp[19], sp[22]);
						levelData[state[120]][i][1] = 1;
						break;
					case 14:
						// A known id is only reactivated and keeps its old lines; a new id stores
						// fields 2..9, lays the text out once and appends its lines.
						found = -1;
		
						if (state[130] != 0)
						{
							int i2 = 0;
		
							while (i2 < state[130] && found == -1)
							{
								if (textLayer[i2*11] == levelData[state[120]][i][2])
								{
									found = i2;
									textLayer[i2*11 + 10] = 1;
								}
		
								i2++;
							}
						}
		
						if (found == -1)
						{
							int[] newc = new int[(state[130] + 1)*11];
							int i2 = 0;
		
							for(x = 0; x < state[130]*11; x++)
								newc[i2++] = textLayer[x];
		
							for(x = 0; x < 8; x++)
								newc[i2++] = levelData[state[120]][i][x+2];
		
							// Field 3 selects the string in Resources.text; field 4 and field 7
							// >> 8 also go to layoutText, whose first result is the line array.
							java.lang.Object[] layout = Resources.layoutText(levelData[state[120]][i][4], Resources.text[levelData[state[120]][i][3]], levelData[state[120]][i][7] >> 8);
							String[] newLines = (String[])layout[0];
							newc[i2++] = newLines.length;
		
							// Entry keeps the line count and the first line's index in textLines
							if (textLines != null)
							{
								newc[i2++] = textLines.length;
								String[] allLines = new String[textLines.length + newLines.length];
								int k = 0;
								System.arraycopy(textLines, 0, allLines, 0, textLines.length);
		
								for(int i3 = textLines.length; i3 < textLines.length + newLines.length; i3++)
									allLines[i3] = newLines[k++];
		
								textLines = new String[textLines.length + newLines.length];
								System.arraycopy(allLines, 0, textLines, 0, textLines.length);
							}
							else
							{
								newc[i2++] = 0;
								textLines = new String[newLines.length];
		
								for(int i3 = 0; i3 < newLines.length; i3++)
									textLines[i3] = newLines[i3];
							}
		
							newc[i2] = 1;
							textLayer = new int[(state[130] + 1)*11];
							System.arraycopy(newc, 0, textLayer, 0, (state[130] + 1)*11);
							state[130]++;
						}
		
						levelData[state[120]][i][1] = 1;
						break;
					case 15:
						for(x = 0; x < state[130]; x++)
							if (textLayer[x*11] == levelData[state[120]][i][2])
								textLayer[x*11 + 10] = 0;
		
						levelData[state[120]][i][1] = 1;
						break;
					// Field 2 picks the sound; opcode 17 passes -1 instead.
					case 16:
						display.playSound(levelData[state[120]][i][2]);
						levelData[state[120]][i][1] = 1;
						break;
					case 17:
						display.playSound(-1);
						levelData[state[120]][i][1] = 1;
						break;
					case 18:
						// Wait: done once the countdown from field 3 runs out.
						levelData[state[120]][i][2] = levelData[state[120]][i][2] - 50;
		
						if (levelData[state[120]][i][2] <= 0)
						{
							levelData[state[120]][i][1] = 1;
						}
		
						break;
					}
				}
			}
		}
		catch(java.lang.Exception e) {}
		
		// Also reached after any exception, which is discarded, leaving the step unfinished.
		return 0;
	}
	
	/**
	 * Wraps the message to maxWidth and stores one line per row from state[99]. Example: a
	 * three-line message from row 4 fills rows 4..6, puts the points on row 6 and leaves state[99]
	 * at 7.
	 */
	private void addMessage(String message, int style, int maxWidth, int points)
	{
		String[] lines = Resources.wrapText(0, message, maxWidth);
		
		for(int i = 0; i < lines.length; i++)
		{
			tableRows[state[99]][0] = lines[i];
			tableRows[state[99]][1] = "";
			state[99]++;
		}
		
		tableRows[state[99] - 1][1] = "" + points;
		messageCount++;
	}
}
