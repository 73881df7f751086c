/*
 * Builds one level when constructed. It resets a shared int array of state slots and reads one map
 * record from a packed binary resource. That record becomes level parameters, per-type sprite slot
 * tables, object and projectile lists and a sky gradient. The constructor calls loadMap, then
 * setupLevel, then loads an image group and builds two background images from colour values that
 * loadMap stored in state[103] and state[104]. startLevel runs last. Failures inside loadMap or
 * the image stage end that stage quietly instead of propagating.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class GameController implements Screen
{
    private SnoopyRedBaron  game;
    private Display2        display;
    private ListMenu        menu;
    private Hud             hud;

    /**
     * One int array holds counters, level parameters and lookup tables at fixed slots. For
     * example, 131..213 hold the sprite count per type, 214..296 the first sprite index per type,
     * and 297..379 a per-type value from the map, so the length 380 is exactly 297 + 83.
     */
    private int[] state = new int[380];

    public  static boolean  redrawNeeded = false;

    // Play
    private int[][][]   level;
    private int[]       minimap, minimap2;
    private int[]       radarPoints;
    private String[]    limitstrings;
    private Sprite[]    sprites;
    private short[][]   objects;
    /**
     * One entry per object type 0..82; loadMap clears all 83 before reading a map.
     */
    private Sprite[]    types = new Sprite[83];
    private short[][]   projectiles;
    private short[][]   particles;
    private short[]     ntrepid;
    private int[][]     skyBands;       // color / height of each horizontal band of the sky

    /**
     * Holds 72 entries per full cycle, so one per 5 degrees, with 256 standing for 1.0; the peak
     * is at index 18. costable is the same curve shifted by 18 entries.
     */
    private final int[] sintable = {0,22,44,66,87,108,127,146,164,181,196,209,221,232,240,247,252,255,256,255,252,247,240,232,
                            221,209,196,181,164,146,127,108,87,66,44,22,0,-22,-44,-66,-87,-108,-128,-146,-164,-181,-196,
                            -209,-221,-232,-240,-247,-252,-255,-256,-255,-252,-247,-240,-232,-221,-209,-196,-181,-164,
                            -146,-128,-108,-87,-66,-44,-22};
    private final int[] costable = {256,255,252,247,240,232,221,209,196,181,164,146,128,108,87,66,44,22,0,-22,-44,-66,-87,-108,-127,
                            -146,-164,-181,-196,-209,-221,-232,-240,-247,-252,-255,-256,-255,-252,-247,-240,-232,-221,-209,
                            -196,-181,-164,-146,-128,-108,-87,-66,-44,-22,0,22,44,66,87,108,128,146,164,181,196,
                            209,221,232,240,247,252,255};
    private final int LIMITS[] = {0,22,45,68,93,119,147,179,214,255,305,365,443,548,703,955,1451,2926};

    private Image[] back;
    private String[][] levelnames = new String[22][3];
    private boolean dirty = false;
    private int aux = 0;
    /**
     * Seven rows that differ only in the last column, which doubles each row from 16*128 up to
     * 16*8192.
     */
    private final int[][] zoomParams = new int[][]{ {256,128*1024,128*1024,256,16*128},     {256,128*1024,128*1024,256,16*256},
                                            {256,128*1024,128*1024,256,16*512},     {256,128*1024,128*1024,256,16*1024},
                                            {256,128*1024,128*1024,256,16*2048},    {256,128*1024,128*1024,256,16*4096},
                                            {256,128*1024,128*1024,256,16*8192}};
    private int[] counter = new int[7];
    public static boolean anyMatched = false;

    /** Creates a new instance of GameController */
    public GameController(Display2 display, SnoopyRedBaron game, int value) {
        this.display = display;
        this.game = game;
        state[7] = -1;
        state[0] = value;
        sprites = null;
        objects = null;
        projectiles = null;
        particles = null;
        ntrepid = null;
        Resources.cursor = 0;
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
        setupLevel();
        try {
            // When state[0], the constructor's value, is 12 or 13, image group 2 is loaded and no
            // coloured background images are built.
            if (state[0] != 12 && state[0] != 13) {
                Resources.loadGroup(3);
                int skyIndex = Resources.table[365][0];
                Resources.images[skyIndex] = this.display.createImage(skyIndex, state[103]);
                int horizonIndex = Resources.table[372][0];
                Resources.images[horizonIndex] = this.display.createImage(horizonIndex, state[104]);
            } else {
                Resources.loadGroup(2);
            }
            // An exception in loadGroup or createImage skips the rest of this block, startLevel
            // included.
            startLevel();
        } catch (Exception e) {
            // level starts without its backgrounds
        }
    }

    /**
     * Picks the map by splitting settings[42] with settings[36] maps per file: settings[42]=7 and
     * settings[36]=5 give file maps1.bin and map index 2 inside it.
     */
    private void loadMap() {
        try {
            int mapFile = Display2.settings[42] / Display2.settings[36];
            int mapIndex = Display2.settings[42] % Display2.settings[36];
            String name = "maps" + mapFile + ".bin";
            InputStream in;
            // The resource is opened twice: once to measure its length, then again so a buffer of
            // exactly that size can be filled from the start.
            int size = Display2.streamLength(in = getClass().getResourceAsStream("/" + name));
            in.close();
            in = getClass().getResourceAsStream("/" + name);
            byte[] packed = new byte[size];
            in.read(packed);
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

            int unit = Display2.settings[37];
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
            // Values multiplied by settings[37] are converted from map units to world units; the
            // same scaling is applied to state[51], state[8], state[9] and the object and
            // projectile coordinates.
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
            state[51] = state[51] * Display2.settings[37];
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
                this.types[n] = null;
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
            state[8] *= Display2.settings[37];
            state[9] *= Display2.settings[37];

            int objectCount = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // Each object stores a type, scaled x and y, and a slot-3 flag that starts at 0. The
            // scaled coordinates must fit in a short.
            objects = new short[objectCount][4];
            for (int n = 0; n < objectCount; n++) {
                objects[n][0] = (short) (data[p++] & 0xff00 | data[p++] & 0xff);
                objects[n][1] = (short) (Display2.settings[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                objects[n][2] = (short) (Display2.settings[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                objects[n][3] = 0;
                // Tallies objects by category into state[88..93]. Types 3 and 4 get flag -1 and
                // are not counted when settings[118 + settings[43]] is below 2.
                switch (objects[n][0]) {
                    case 0:
                    case 1:
                    case 2:
                        state[88]++;
                        break;
                    case 3:
                    case 4:
                        if (Display2.settings[118 + Display2.settings[43]] < 2) {
                            objects[n][3] = -1;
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

            int projectileCount = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
            // Each projectile stores five shorts: the first is taken as read and the other four
            // are scaled by settings[37].
            projectiles = new short[projectileCount][5];
            for (int n = 0; n < projectileCount; n++) {
                projectiles[n][0] = (short) ((data[p++] & 0xff) << 8 | data[p++] & 0xff);
                projectiles[n][1] = (short) (Display2.settings[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                projectiles[n][2] = (short) (Display2.settings[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                projectiles[n][3] = (short) (Display2.settings[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
                projectiles[n][4] = (short) (Display2.settings[37] * ((data[p++] & 0xff) << 8 | data[p++] & 0xff));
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
                this.skyBands[band][0] = Display2.blendColor(Resources.colors[state[116]], Resources.colors[state[117]], n * 100 / topBands);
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
                this.skyBands[band][0] = Display2.blendColor(Resources.colors[state[117]], Resources.colors[state[118]], n * 100 / bottomBands);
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
}
