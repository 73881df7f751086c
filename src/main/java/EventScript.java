/*
 * Builds the gameplay state for one map: the constructor fills fixed-point sine, cosine and
 * tangent tables and the seven cheat sequences, sets starting values in the indexed state array,
 * then calls loadMaps, loadObjects and loadTables in that order. loadMaps picks a map file and map
 * number from GameData.vars[42] and vars[36], slices that map's bytes out of the file, and reads
 * big-endian fields into state, the per-slot sprite counts, the entity list, the ground segments
 * and the background colour bands. The read restarts from the top after any Exception or Error,
 * and also repeats while GameData.vars[21] is nonzero. Loading progress is reported through
 * gameData at fixed points from 40 up to 65.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Core gameplay class. Loads the current map and holds the level state.
 */
public final class EventScript implements Drawable {
    private SnoopyRedBaron game;
    /**
     * Receives the loading progress values, rising from 40 to 65 as the constructor and loadMaps
     * advance.
     */
    private GameData gameData;
    private OptionMenu menu;
    private TextLabel renderer;
    
    // Game state values, addressed by fixed indices
    private int[] state = new int[371];
    
    public static boolean loaded;
    
    private int[][][] commands;
    
    private int[] rects;
    
    private int[] tiles;
    
    private int[] texts;
    
    private String[] wrappedLines;
    
    // Sprites of all slots; each slot's first entry is at state[slot + 211]
    private Sprite[] sprites;
    
    // Map entries: type, x, y and a spawn state (-1 once removed)
    private short[][] entities;
    
    /**
     * One entry per slot, 80 in all, matching the 0 to 79 slot loops in loadMaps, which clear
     * every entry.
     */
    private Sprite[] slots;
    
    // Ground segments: type, then the scaled rise, step width, start x and start y
    private short[][] groundSegments;
    
    private short[][] parts;
    
    private short[] drawOrder;
    
    // Background colour bands: colour and height of each band
    private int[][] bands;
    
    // Sine values scaled by 256, in 5 degree steps
    private final int[] sineTable;
    
    // Cosine values scaled by 256, in 5 degree steps
    private final int[] cosTable;
    
    // Tangent values scaled by 256, in 5 degree steps from 0 to 85 degrees
    private final int[] tanTable;
    
    /**
     * Sized 22 by 3 in the constructor.
     */
    private String[][] labels;
    
    private int bonusCount;
    
    /**
     * Seven rows of five values each; the rows share their first four values and differ only in
     * the last.
     */
    private final int[][] cheatCodes;
    
    /**
     * One counter per row of cheatCodes, so its length of 7 must match that table's row count.
     */
    private int[] cheatProgress;
    
    public static boolean cheatUsed;

    /// Sets up the references to the game, fills the lookup tables,
    /// resets the state values and loads the map.
    /// @param gameData the game data
    /// @param game the main game object
    /// @param initialState value stored in state slot 0
    public EventScript(GameData gameData, SnoopyRedBaron game, int initialState) {
        slots = new Sprite[80];
        
        // 72 entries cover a full turn, so the index is degrees / 5: index 18 (90 degrees) holds
        // 256 and index 54 (270 degrees) holds -256.
        sineTable = new int[]{
            0, 22, 44, 66, 87, 108, 127, 146, 164, 181,
            196, 209, 221, 232, 240, 247, 252, 255, 256, 255,
            252, 247, 240, 232, 221, 209, 196, 181, 164, 146,
            127, 108, 87, 66, 44, 22, 0, -22, -44, -66,
            -87, -108, -128, -146, -164, -181, -196, -209, -221, -232,
            -240, -247, -252, -255, -256, -255, -252, -247, -240, -232,
            -221, -209, -196, -181, -164, -146, -128, -108, -87, -66,
            -44, -22
        };
        
        // Also 72 entries indexed by degrees / 5: index 0 holds 256 and index 36 (180 degrees)
        // holds -256.
        cosTable = new int[]{
            256, 255, 252, 247, 240, 232, 221, 209, 196, 181,
            164, 146, 128, 108, 87, 66, 44, 22, 0, -22,
            -44, -66, -87, -108, -127, -146, -164, -181, -196, -209,
            -221, -232, -240, -247, -252, -255, -256, -255, -252, -247,
            -240, -232, -221, -209, -196, -181, -164, -146, -128, -108,
            -87, -66, -44, -22, 0, 22, 44, 66,
            87, 108, 128, 146, 164, 181, 196, 209,
            221, 232, 240, 247, 252, 255
        };
        
        // 18 entries for 0 to 85 degrees; index 9 (45 degrees) holds 255, and the values climb
        // steeply toward 2926 at 85 degrees, where 90 degrees has no entry.
        tanTable = new int[]{
            0, 22, 45, 68, 93, 119, 147, 179, 214, 255,
            305, 365, 443, 548, 703, 955, 1451, 2926
        };
        
        labels = new String[22][3];
        bonusCount = 0;
        
        cheatCodes = new int[][]{
            {256, 131072, 131072, 256, 2048},
            {256, 131072, 131072, 256, 4096},
            {256, 131072, 131072, 256, 8192},
            {256, 131072, 131072, 256, 16384},
            {256, 131072, 131072, 256, 32768},
            {256, 131072, 131072, 256, 65536},
            {256, 131072, 131072, 256, 131072}
        };
        
        cheatProgress = new int[7];
        this.gameData = gameData;
        this.game = game;
        // The state array is new for each instance, so every index not set here, such as the
        // entity tallies at 88 to 93 that loadMaps increments, starts at zero.
        state[7] = -1;
        state[0] = initialState;
        // These fields are cleared before the collection request so that nothing here holds map
        // data while the new map is read.
        sprites = null;
        entities = null;
        groundSegments = null;
        parts = null;
        drawOrder = null;
        // A static counter on GameResources, so its value outlives earlier instances and is reset
        // here for the new map.
        GameResources.curveCacheCount = 0;
        bands = null;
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
        state[12] = 65536;
        state[13] = 32768;
        this.gameData.setProgress(40);
        // loadMaps fills state values, sprite slot offsets, entities, segments and bands before
        // the other two loaders run.
        loadMaps();
        loadObjects();
        loadTables();
    }

    /**
     * Reads the selected map into the fields; any Exception or Error sets failed and restarts the
     * whole read, and the loop also keeps going while GameData.vars[21] is nonzero.
     */
    private void loadMaps() {
        boolean failed;
        do {
            failed = false;
            try {
                // The combined index is split by vars[36]: with vars[42] = 7 and vars[36] = 3 this
                // gives levelId 2 and mapId 1, so the file read is maps2.bin.
                int levelId = GameData.vars[42] / GameData.vars[36];
                int mapId = GameData.vars[42] % GameData.vars[36];
                String fileName = new StringBuffer().append("maps").append(levelId).append(".bin").toString();
                InputStream inputstream;
                // The first stream is only used to measure the length and is then closed, so a
                // fresh stream is opened below to read the bytes.
                byte[] data = new byte[GameData.getStreamLength(inputstream = getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString()))];
                inputstream.close();
                inputstream = getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
                // readFully either fills all data.length bytes or throws, and a throw sends
                // control back to the retry loop.
                new DataInputStream(inputstream).readFully(data);
                inputstream.close();
                gameData.setProgress(47);
                int pos = 0;
                // The file starts with a 2-byte big-endian map count, followed by one 4-byte start
                // offset per map.
                int mapCount = (data[pos] & 0xff) << 8 | (data[pos + 1] & 0xff);
                // Jumps to this map's offset entry: for mapId 1, pos becomes 2 + 4 = 6.
                pos += 2 + (mapId << 2);
                int mapStart = (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8 | data[pos++] & 0xff;
                int mapEnd;
                // The next map's start offset serves as this map's end, except for the last map,
                // which runs to the end of the file.
                if (mapId == mapCount - 1)
                    mapEnd = data.length;
                else
                    mapEnd = (data[pos++] & 0xff) << 24 | (data[pos++] & 0xff) << 16 | (data[pos++] & 0xff) << 8 | data[pos] & 0xff;
                // Copies only this map's bytes so that the later reads index from the map's own
                // start.
                byte[] mapData = new byte[mapEnd - mapStart];
                System.arraycopy(data, mapStart, mapData, 0, mapData.length);
                System.gc();
                gameData.setProgress(50);
                // skip the two-byte map header
                pos = 2;
                // These three values are palette indices; they give the top, middle and bottom
                // colours used to build the bands below.
                state[116] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[117] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[118] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                int upperBands = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                int lowerBands = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                int upperPercent = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                int lowerPercent = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                // Falls back to 20 and 20 if either share is not positive or the two add up to
                // more than 100; for example 30 and 80 give 110, so both become 20.
                if (upperPercent <= 0 || lowerPercent <= 0 || upperPercent + lowerPercent > 100) {
                    upperPercent = 20;
                    lowerPercent = 20;
                }
                state[40] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[41] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                // Coordinate-like fields are multiplied by GameData.vars[37], the same factor
                // applied to entity and segment coordinates below.
                state[42] = GameData.vars[37] * ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff);
                state[43] = GameData.vars[37] * ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff);
                state[44] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[45] = GameData.vars[37] * ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff);
                state[46] = GameData.vars[37] * ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff);
                // Turns a percentage into a fraction out of 256 with truncation: 50 becomes 128,
                // and 33 becomes 8448 / 100 = 84.
                state[53] = ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff) * 256 / 100;
                state[54] = ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff) * 256 / 100;
                state[55] = ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff) * 256 / 100;
                state[56] = ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff) * 256 / 100;
                state[16] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[17] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[14] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[39] = ((mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff) * 256 / 100;
                state[48] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[47] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[70] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[51] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                // state[51] is read first and then scaled by vars[37] in a separate step.
                state[51] = state[51] * GameData.vars[37];
                state[103] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[104] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[106] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[50] = (mapData[pos++] & 0xff) << 24 | (mapData[pos++] & 0xff) << 16 | (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                gameData.setProgress(52);
                // Resets all 80 slots: counts at 131 to 210 become 0 and values at 291 to 370
                // become -1, where 370 is the last index of state.
                for (int i = 0; i < 80; i++) {
                    state[i + 131] = 0;
                    state[i + 291] = -1;
                    slots[i] = null;
                }

                // Each entry is three 16-bit big-endian values: slot number, sprite count and the
                // value stored at 291 + slot. Slots that are not listed keep a count of 0.
                int count = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                for (int i = 0; i < count; i++) {
                    int slot = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                    state[slot + 131] = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                    state[slot + 291] = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                }

                // Runs after the map's slot list, so slots 52 to 79 always end up with one sprite
                // each and values 45 to 72, whatever the map gave them.
                int spriteType = 45;
                for (int i = 52; i < 80; i++) {
                    state[i + 291] = spriteType;
                    state[i + 131] = 1;
                    spriteType++;
                }

                // A running sum gives each slot its first index into sprites: counts 2, 0 and 3
                // give offsets 0, 2 and 2 and a total of 5.
                int spriteOffset = 0;
                for (int i = 0; i < 80; i++) {
                    state[i + 211] = spriteOffset;
                    spriteOffset += state[i + 131];
                }
                sprites = new Sprite[spriteOffset];
                gameData.setProgress(55);
                // state[9] is later split into the upper, middle and lower band heights.
                state[8] = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[9] = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                state[8] *= GameData.vars[37];
                state[9] *= GameData.vars[37];
                // Each entity record is 6 bytes (type, x, y); the (short) casts keep only the low
                // 16 bits, so a scaled coordinate above 32767 wraps to a negative value.
                int tileCount = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                entities = new short[tileCount][4];
                for (int i = 0; i < tileCount; i++) {
                    entities[i][0] = (short) ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff);
                    entities[i][1] = (short) (GameData.vars[37] * ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff));
                    entities[i][2] = (short) (GameData.vars[37] * ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff));
                    entities[i][3] = 0;
                    // Tallies entity types into state[88] to state[93]; types not listed are
                    // stored but not counted.
                    switch (entities[i][0]) {
                        default:
                            break;

                        case 0:
                        case 1:
                        case 2:
                            state[88]++;
                            break;

                        case 3:
                        case 4:
                            // Types 3 and 4 get spawn state -1 and are left out of the tally when
                            // GameData.vars[118 + vars[43]] is below 2.
                            if (GameData.vars[118 + GameData.vars[43]] < 2) {
                                entities[i][3] = -1;
                            } else {
                                state[89]++;
                            }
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
                    }
                }

                gameData.setProgress(65);
                // Each segment record is 10 bytes; the type is stored as read and the other four
                // fields are scaled by vars[37].
                int blockCount = (mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff;
                groundSegments = new short[blockCount][5];
                for (int i = 0; i < blockCount; i++) {
                    groundSegments[i][0] = (short) ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff);
                    groundSegments[i][1] = (short) (GameData.vars[37] * ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff));
                    groundSegments[i][2] = (short) (GameData.vars[37] * ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff));
                    groundSegments[i][3] = (short) (GameData.vars[37] * ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff));
                    groundSegments[i][4] = (short) (GameData.vars[37] * ((mapData[pos++] & 0xff) << 8 | mapData[pos++] & 0xff));
                }

                System.gc();
                // For example, with state[9] = 200 and upperPercent = 20, upperHeight is 40; with
                // 4 upper bands, each one is 10 high and the middle band drops from 200 to 160.
                int upperHeight = (state[9] * upperPercent) / 100;
                int lowerHeight = (state[9] * lowerPercent) / 100;
                // The middle band takes whatever height the upper and lower bands leave
                bands = new int[upperBands + lowerBands + 1][2];
                // Band layout: indices below upperBands hold the upper bands, index upperBands
                // holds the middle band, and the lower bands follow it.
                bands[upperBands][0] = GameResources.palette[state[117]];
                bands[upperBands][1] = state[9];
                int band = 0;
                for (int i = 0; i < upperBands; i++) {
                    // The blend percentage steps 0, 25, 50, 75 for four bands and never reaches
                    // 100. A count of 0 skips the loop, so the division is never reached.
                    bands[band][0] = GameData.blendColor(GameResources.palette[state[116]], GameResources.palette[state[117]], (i * 100) / upperBands);
                    bands[band][1] = upperHeight / upperBands;
                    // A band is at least 1 high even when there are more bands than rows; that 1
                    // is still taken from the middle band.
                    if (bands[band][1] < 1)
                        bands[band][1] = 1;
                    bands[upperBands][1] -= bands[band][1];
                    band++;
                }

                // Steps over the middle band's index so the lower bands start right after it.
                band++;
                for (int i = 0; i < lowerBands; i++) {
                    // Lower bands blend from the middle colour toward the bottom colour, with the
                    // same rules for step and height as the upper bands.
                    bands[band][0] = GameData.blendColor(GameResources.palette[state[117]], GameResources.palette[state[118]], (i * 100) / lowerBands);
                    bands[band][1] = lowerHeight / lowerBands;
                    if (bands[band][1] < 1)
                        bands[band][1] = 1;
                    bands[upperBands][1] -= bands[band][1];
                    band++;
                }

            } catch (Exception exception) {
                // An Error, such as running out of memory, is caught as well, so the read starts
                // again from reopening the file.
                failed = true;
            } catch (Error error) {
                failed = true;
            }
        } while (failed || GameData.vars[21] != 0);
    }
}
