/*
 * Reads one block of the /event.bin resource into an in-memory command table and then resets the
 * cursors that walk it. loadEvents skips earlier blocks by their size headers and reads the chosen
 * block's body into a byte array. It then decodes the body into commands, indexed by group,
 * command and operand, using slots 120 and 122 of the shared state array as the group and command
 * cursors. Each command is a 16-bit id followed by big-endian operands that depend on the id, some
 * of them multiplied by GameConstants.values[37], and id 0 ends a group. The table is built only
 * while commands is null, and after a full parse the cursors, scratch buffers and the sprite
 * selected by state[272] are reset.
 */
import java.io.DataInputStream;

public final class EventScript implements Drawable
{
	    private SnoopyRedBaron game;
		  private TextLabel renderer;
		  /**
		   * Shared integer slots. The loader uses 120 as the group cursor, 121 as the group count
		   * from the header, 122 as the command index within a group, and 123 to 130 as values it
		   * resets after a parse.
		   */
		  private int[] state = new int[371];
	      public static boolean loaded = false;
	      
	    /**
	     * Indexed as [group][command][slot]. Slot 0 holds the command id, slot 1 is zeroed, and
	     * slots from 2 up hold the operands decoded for that id.
	     */
	    private int[][][] commands;
	    /**
	     * The loader recreates rects, tiles and texts with lengths 8, 7 and 11, and zeroes their
	     * counters in state[128], state[129] and state[130].
	     */
	    private int[] rects;
	    private int[] tiles;
	    private int[] texts;
	    /**
	     * The loader writes into the entry at state[272], so this array must be filled before
	     * loadEvents runs.
	     */
	    private Sprite[] sprites;      
	    private int[][] bands;
	    public static boolean cheatUsed = false;
	
	
	    /**
	     * Loads the event script table from "/event.bin", skipping the first
	     * skipCount blocks. Each block begins with an 8-byte header (size,
	     * command slots, trigger count, block count) followed by the commands.
	     */
	    private void loadEvents(int skipCount)
	    {
	        // Loading runs only while the table is unbuilt, so a later call with a different
	        // skipCount does nothing once commands is set.
	        if (commands == null)
	        {
	            DataInputStream stream = null;
	            int dataSize = 0;
	            byte[] packed = new byte[8];
	            int dataStart = 0;
	            int commandId = 0;
	            int value = 0;
	            short shortVal = 0;
	            byte[] data = null;
	            int maxCommands = 0;
	            int triggerCount = 0;
	                     
	            try
	            {
	                // If the resource is missing, the failure shows up on the first read and is
	                // caught below, which leaves commands null.
	                stream = new DataInputStream(getClass().getResourceAsStream("/event.bin"));

	                // The size in bytes 0 and 1 includes the 8-byte header, so only dataSize - 8
	                // bytes are skipped. For example, header bytes 0x01 0x10 give 272, so 264
	                // bytes are skipped.
	                for (int i = 0; i < skipCount; i++)
	                {
	                    stream.readFully(packed, 0, 8);
	                    dataSize = ((packed[0] & 0xFF) << 8) | (packed[1] & 0xFF);
	                    state[121] = ((packed[6] & 0xFF) << 8) | (packed[7] & 0xFF);
	                    dataStart = dataSize - 8;
	                    stream.skipBytes(dataStart);
	                }

	                stream.readFully(packed, 0, 8);
	                dataSize = ((packed[0] & 0xFF) << 8) | (packed[1] & 0xFF);
	                
	                // Header fields are unsigned big-endian 16-bit values, so each lies in 0 to
	                // 65535.
	                maxCommands = ((packed[2] & 0xFF) << 8) | (packed[3] & 0xFF);
	                triggerCount = ((packed[4] & 0xFF) << 8) | (packed[5] & 0xFF);
	                state[121] = ((packed[6] & 0xFF) << 8) | (packed[7] & 0xFF);
	                dataStart = dataSize - 8;
	                data = new byte[dataStart];
	                stream.readFully(data, 0, dataStart);
	                stream.close();
	                stream = null;
	                System.gc();
	            }
	            catch (Exception e)
	            {
	                // The close sits in its own try because stream may still be null or may fail
	                // to close. Returning here keeps commands null, so a later call can retry the
	                // load.
	                try { stream.close(); } catch (Exception e2) { }
	                return;
	            }

	            // dataStart is reused from here on as the read offset into the block body.
	            dataStart = 0;

	            // Java zero-fills new arrays, so operand slots a command does not write stay 0.
	            // The inner length maxCommands + 3 must exceed the highest slot any command
	            // writes, which is slot 9 for id 14.
	            commands = new int[state[121]][triggerCount][maxCommands + 3];
	            state[120] = 0;
	            state[122] = 0;

	            try
	            {
	                // Every read advances dataStart. A command cut off at the end of the body
	                // indexes past data and throws into the catch below.
	                while (dataStart < dataSize - 8) {
						    commandId = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						    commands[state[120]][state[122]][0] = commandId;
						    commands[state[120]][state[122]][1] = 0;
						 
						    // Ids without a case, such as 17, read no operands, so the next two
						    // bytes are taken as the following command id.
						    switch (commandId)
						    {
						        case 0:
						            state[120]++;
						            state[122] = 0;
						            break;
						        case 1:
						            // Id 1 reads two signed 32-bit operands into slots 2 and 3,
						            // each multiplied by GameConstants.values[37], then an
						            // unsigned 16-bit operand into slot 4.
						            for (int i = 0; i < 2; i++)
						            {
						                if (i == 0) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    // The multiplication is in int and wraps without error
						                    // if the product exceeds the int range.
						                    value *= GameConstants.values[37];
						                } else if (i == 1) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                }

						                commands[state[120]][state[122]][i + 2] = value;
						            }

						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][4] = value;
						            break;
						        case 2:
						            // Id 2 stores a single 32-bit operand in slot 2 without the
						            // multiplier.
						            value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][2] = value;
						            break;
						        case 3:
						            // Id 3 leaves slot 2 at 0. It writes a 16-bit value to slot 3,
						            // multiplied 32-bit values to slots 4 and 5, and 16-bit values
						            // to slots 6 and 7.
						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][3] = value;

						            for (int i = 1; i < 3; i++)
						            {
						                if (i == 1) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                } else if (i == 2) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                }

						                commands[state[120]][state[122]][i + 3] = value;
						            }

						            for (int i = 3; i < 5; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 3] = value;
						            }
						            break;
						        case 4:
						            // Id 4 writes a 16-bit value to slot 2 and a raw 32-bit value
						            // to slot 3. Both branches below are identical, so slots 4 to
						            // 7 are all multiplied 32-bit values, and slot 8 is raw.
						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][2] = value;
						            value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][3] = value;

						            for (int i = 2; i < 6; i++)
						            {
						                if (i != 2 && i != 4) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                } else {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                }

						                commands[state[120]][state[122]][i + 2] = value;
						            }

						            value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][8] = value;
						            break;
						        case 5:
						        case 8:
						        case 10:
						        case 15:
						            // Each of these four ids carries one unsigned 16-bit operand
						            // in slot 2.
						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][2] = value;
						            break;
						        case 6:
						            // Id 6 writes 16-bit values to slots 3 and 4 and unmultiplied
						            // 32-bit values to slots 5 and 6, leaving slot 2 at 0.
						            for (int i = 0; i < 2; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 3] = value;
						            }

						            for (int i = 2; i < 4; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 3] = value;
						            }
						            break;
						        case 7:
						            // Id 7 writes 16-bit values to slots 2 and 3, multiplied
						            // 32-bit values to slots 4 and 5, and 16-bit values to slots 6
						            // and 7.
						            for (int i = 0; i < 2; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 2] = value;
						            }

						            for (int i = 2; i < 4; i++)
						            {
						                if (i == 2) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                } else if (i == 3) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                }

						                commands[state[120]][state[122]][i + 2] = value;
						            }

						            for (int i = 4; i < 6; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 2] = value;
						            }
						            break;
						        case 9:
						            // Id 9 writes a 16-bit value to slot 2 and multiplied 32-bit
						            // values to slots 3 and 4.
						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][2] = value;

						            for (int i = 1; i < 3; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                value *= GameConstants.values[37];
						                commands[state[120]][state[122]][i + 2] = value;
						            }
						            break;
						        case 11:
						            for (int i = 0; i < 3; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 2] = value;
						            }
						            break;
						        case 12:
						            // Id 12 first stores three 16-bit values in slots 2 to 4. Slot
						            // 3 is then replaced using slot 4 and the multiplier.
						            for (int i = 0; i < 3; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 2] = value;
						            }

						            // Only the low 13 bits of slot 3 are passed in, so 0x2005
						            // (8197) becomes 5. OR-ing with 8192 sets bit 13 of the
						            // result, and the short cast keeps 16 bits and sign-extends
						            // when bit 15 is set.
						            shortVal = (short)(CurveMath.createCurve(commands[state[120]][state[122]][3] & 8191, commands[state[120]][state[122]][4], GameConstants.values[37]) | 8192);
						            commands[state[120]][state[122]][3] = shortVal;
						            break;
						        case 13:
						            // Id 13 writes 16-bit values to slots 3 and 4, multiplied
						            // 32-bit values to slots 5 and 6, and 16-bit values to slots 7
						            // and 8.
						            for (int i = 0; i < 2; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 3] = value;
						            }

						            for (int i = 2; i < 4; i++)
						            {
						                if (i == 2) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                } else if (i == 3) {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                }

						                commands[state[120]][state[122]][i + 3] = value;
						            }

						            for (int i = 4; i < 6; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 3] = value;
						            }
						            break;
						        case 14:
						            for (int i = 0; i < 3; i++)
						            {
						                value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                commands[state[120]][state[122]][i + 2] = value;
						            }

						            // Every iteration reads one multiplied 32-bit value whichever
						            // branch runs, so slots 5 to 8 hold four such values, after
						            // 16-bit values in slots 2 to 4.
						            for (int i = 3; i < 7; i++)
						            {
						                if (i != 3 && i != 5) {
						                    if (i == 4 || i == 6) {
						                        value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                        value *= GameConstants.values[37];
						                    }
						                } else {
						                    value = ((data[dataStart++] & 0xFF) << 24) | ((data[dataStart++] & 0xFF) << 16) | ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						                    value *= GameConstants.values[37];
						                }

						                commands[state[120]][state[122]][i + 2] = value;
						            }

						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][9] = value;
						            break;
						        case 16:
						            // Id 16 carries one 16-bit operand in slot 2.
						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][2] = value;
						            break;
						        case 18:
						            // Id 18 writes its single 16-bit operand to slot 3, leaving
						            // slot 2 at 0.
						            value = ((data[dataStart++] & 0xFF) << 8) | (data[dataStart++] & 0xFF);
						            commands[state[120]][state[122]][3] = value;
						    }

						    // Non-terminator commands advance the command cursor to the next slot
						    // in the current group.
						    if (commandId != 0) {
						        state[122]++;
						    }
						}

	            }
	            catch (Exception e)
	            {
	                // Here commands is already allocated and partly filled, and the resets below
	                // are skipped. Because commands is no longer null, later calls will not parse
	                // again.
	                return;
	            }

	            // After a full parse the cursors go back to block 0, command 0, and the rectangle,
	            // tile and text buffers are recreated empty.
	            state[123] = 1;
	            state[124] = 0;
	            state[122] = 0;
	            state[120] = 0;
	            state[125] = 1;
	            rects = new int[8];
	            state[128] = 0;
	            tiles = new int[7];
	            state[129] = 0;
	            texts = new int[11];
	            state[130] = 0;
	            // This runs outside any try, so a null sprites array or an out-of-range state[272]
	            // throws to the caller after the table is built.
	            sprites[state[272]].data[19] = -1;
	            sprites[state[272]].data[22] = 0;
	            System.gc();
	        }
	    }
}
