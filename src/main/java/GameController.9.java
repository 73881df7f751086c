/*
 * Loads one level's event list from the bundled binary resource "/event.bin" into a
 * three-dimensional int table, but only while that table is still null, and then resets the
 * parsing counters and cell arrays. The resource is a run of level entries, each starting with an
 * 8-byte big-endian header. loadEvents skips earlier entries by their sizes, reads the chosen
 * entry's body, and decodes it as typed commands whose operand layout depends on the type.
 * Progress is kept in slots of the shared state array: state[120] is the current block, state[121]
 * the block count and state[122] the slot within the block.
 */
import java.io.InputStream;

public final class GameController implements Screen {
    private SnoopyRedBaron game;
    private ListMenu menu;
    /**
     * Shared scratch array read by index; this code uses slots 120 to 125, 128 to 130 and 274.
     */
    private int state[] = new int[380];
    /**
     * Indexed [block][event slot][field]: field 0 holds the command type, field 1 is set to zero,
     * and fields 2 onward hold that type's operands.
     */
    private int levelData[][][]; // Level events
    private int cellsA[];
    private int cellsB[];
    private int cellsC[];
    private Sprite[] sprites; // Animation data
    private int[][] paths2;

    /**
     * levelNo is zero-based, so 0 reads the first entry with no skipping. A failure while reading
     * the header or body returns with levelData still null, so a later call tries again. A failure
     * while decoding returns with levelData already allocated, so later calls do nothing.
     */
    private void loadEvents(int levelNo)
    {
        // Load info about level events
        if (levelData == null) {
            InputStream is = null;
            String log, logFinal;
            int rawDataSize, eventNumbers, nationNumbers, value = 0;
            // Holds one 8-byte header: total entry size, nation count, event count and block
            // count, each a 16-bit big-endian value.
            byte[] rawData = new byte[8];
            byte rawData3[];
            try {
                is = getClass().getResourceAsStream("/event.bin");
                // Skip the entries of the preceding levels
                for (int i=0; i<levelNo; i++) {
                    // Each skipped header's size counts its own 8 bytes, so only size minus 8 body
                    // bytes are skipped. For example, bytes 0x01 0x2C give 300, and 292 are
                    // skipped.
                    is.read(rawData, 0, 8);
                    rawDataSize = ((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF);
                    // Overwritten on every pass, so only the header of the requested level
                    // supplies the final block count.
                    state[121] = ((rawData[6] & 0xFF) << 8) | (rawData[7] & 0xFF);
                    is.skip(rawDataSize - 8);
                }
                is.read(rawData, 0, 8);
                rawDataSize = ((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF);
                nationNumbers = ((rawData[2] & 0xFF) << 8) | (rawData[3] & 0xFF);
                eventNumbers = ((rawData[4] & 0xFF) << 8) | (rawData[5] & 0xFF);
                state[121] = ((rawData[6] & 0xFF) << 8) | (rawData[7] & 0xFF);
                // After this the size counts only the command bytes that follow the header.
                rawDataSize -= 8;
                rawData3 = new byte[rawDataSize];
                is.read(rawData3, 0, rawDataSize);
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
                    eventNumbers = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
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
                                // value, scaled by Display2.scale[37] and stored in fields 2 and
                                // 3. A 16-bit value follows in field 4, giving a 10-byte record.
                                if (y==0) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                else if (y==1) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                value *= Display2.scale[37];
                                levelData[state[120]][state[122]][y+2] = value;
                                log = log + value + " ";
                            }
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][4] = value;
                            log = log + value + " ";
                            break;
                        case 2: // set destroyed parts
                            value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;
                            log = log + value + " ";
                            break;
                        case 3: // Block/Restricting area
                            // Layout: a 16-bit value in field 3, two scaled 32-bit values in
                            // fields 4 and 5, then two 16-bit values in fields 6 and 7, giving 14
                            // bytes.
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][3] = value;
                            log = log + value + " ";
                            for (int y=1; y<3; y++) {
                                if (y==1) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                else if (y==2) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                value *= Display2.scale[37];
                                levelData[state[120]][state[122]][y+3] = value;
                                log = log + value + " ";
                            }
                            for (int y=3; y<5; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;
                                log = log + value + " ";
                            }
                            break;
                        case 4: // Add sprite
                            // Layout: a 16-bit value in field 2, an unscaled 32-bit value in field
                            // 3, four scaled 32-bit values in fields 4 to 7, then an unscaled
                            // 32-bit value in field 8, giving 26 bytes.
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF)     ;
                            levelData[state[120]][state[122]][2] = value;                                   log = log + value + " ";
                            value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][3] = value;                                   log = log + value + " ";
                            for (int y=2; y<6; y++) {
                                if ((y==2) || (y==4)) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                else value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                value *= Display2.scale[37];
                                levelData[state[120]][state[122]][y+2] = value;                                   log = log + value + " ";
                            }
                            value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][8] = value;                                   log = log + value + " ";
                            break;
                        case 5: // Add bot
                        case 8: // Add boss
                        case 10: // Ground object
                        case 15: // Destroy object
                            // These four types share one layout: a single 16-bit operand in field
                            // 2.
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;                                   log = log + value + " ";
                            break;
                        case 6: // Anim screen
                            // Two 16-bit values go into fields 3 and 4, then two unscaled 32-bit
                            // values into fields 5 and 6. Field 2 keeps the zero the new array
                            // started with.
                            for (int y=0; y<2; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            for (int y=2; y<4; y++) {
                                value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            break;
                        case 7: // Dinamic background
                            // Layout: 16-bit values in fields 2 and 3, scaled 32-bit values in
                            // fields 4 and 5, then 16-bit values in fields 6 and 7.
                            for (int y=0; y<2; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2] = value;                         log = log + value + " ";
                            }
                            for (int y=2; y<4; y++) {
                                if (y==2) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                else if (y==3) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                value *= Display2.scale[37];
                                levelData[state[120]][state[122]][y+2] = value;                            log = log + value + " ";
                            }
                            for (int y=4; y<6; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2] = value;                         log = log + value + " ";
                            }
                            break;
                        case 9: // Rotate clouds
                            // Layout: a 16-bit value in field 2, then two scaled 32-bit values in
                            // fields 3 and 4.
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;                   log = log + value + " ";
                            for (int y=1; y<3; y++) {
                                value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                value *= Display2.scale[37];
                                levelData[state[120]][state[122]][y+2] = value;          log = log + value + " ";
                            }
                            break;
                        case 11: // Alpha
                            // Three unscaled 16-bit values go into fields 2 to 4.
                            for (int y=0; y<3; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";
                            }
                            break;
                        case 12: // Remap
                            for (int y=0; y<3; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";
                            }
                            // Only the low 13 bits of field 3 go to MathUtil.remap, with field 4
                            // and the scale factor. Bit 0x2000 is then set on the result, and the
                            // cast keeps its low 16 bits. For example, a stored 0x2005 passes 5,
                            // and any result with bit 15 set becomes negative after the cast.
                            levelData[state[120]][state[122]][3] = (short)(MathUtil.remap(levelData[state[120]][state[122]][3] & 0x1FFF,levelData[state[120]][state[122]][4],Display2.scale[37]) |0x2000);
                            break;
                        case 13: // GoalBlock
                            // Same layout as type 7 but shifted one field up: 16-bit values in
                            // fields 3 and 4, scaled 32-bit values in fields 5 and 6, then 16-bit
                            // values in fields 7 and 8.
                            for (int y=0; y<2; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            for (int y=2; y<4; y++) {
                                if (y==2) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                else if (y==3) value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                value *= Display2.scale[37];
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            for (int y=4; y<6; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+3] = value;                             log = log + value + " ";
                            }
                            break;
                        case 14:
                            for (int y=0; y<3; y++) {
                                value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";        // Nation, NoDestroedParts, HealthPercent
                            }
                            // All four 32-bit values are scaled, whichever branch reads them, and
                            // fill fields 5 to 8. Field 9 then takes a final 16-bit value, so a
                            // record is 26 bytes and needs at least 10 fields per event.
                            for (int y=3; y<7; y++) {       // Time, PointsScale, DirectionChangePeriod, BombNumber
                                if ((y==3) || (y==5)) {
                                    value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                    value *= Display2.scale[37];
                                }
                                else if ((y==4) || (y==6)) {
                                    value = ((rawData3[d++] & 0xFF) << 24) | ((rawData3[d++] & 0xFF) << 16) | ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                                    value *= Display2.scale[37];
                                }
                                levelData[state[120]][state[122]][y+2]=value;           log = log + value + " ";
                            }
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][9]=value;             log = log + value + " ";
                            break;
                        case 16: // Dissolve
                            // A single 16-bit operand in field 2.
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
                            levelData[state[120]][state[122]][2] = value;                   log = log + value + " ";
                            break;
                        case 18:    // Tint
                            value = ((rawData3[d++] & 0xFF) << 8) | (rawData3[d++] & 0xFF);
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
            cellsA = new int[8];
            state[128] = 0;
            cellsB = new int[7];
            state[129] = 0;
            cellsC = new int[11];
            state[130] = 0;
            // Runs outside any try, so sprites must already hold an object at index state[274].
            // Otherwise the exception reaches the caller.
            sprites[state[274]].flags[19] = -1;
            sprites[state[274]].flags[22] = 0;
            System.gc();
        }
    }
}
