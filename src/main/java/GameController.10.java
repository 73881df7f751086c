/**
 * Runs a level's scripted sequence and keeps a list of on-screen message lines, sharing progress
 * through fixed slots of the int array state. runEvents is called once per tick. It waits until
 * every command of the current step is done, or a watched sprite animation ends, and then starts
 * the next step by clearing done flags and loading timers. In the same call it advances each
 * unfinished command by one 50-unit tick. Commands write into three growable entry tables, into
 * sprites, into state[10]/state[11] and into display sound. addMessage appends wrapped lines to
 * labels, with state[99] as the next free row.
 */
public final class GameController implements Screen
{
	private SnoopyRedBaron game;
	private Display2 display;
	private ListMenu menu;
	private Hud hud;
	/**
	 * Slots used here: 120 current step, 121 step count, 122 commands in the step, 123 set when
	 * the next step must be started, 124 blend percent, 128/129/130 entry counts for the three
	 * tables, and 214 plus a script id gives a sprite index.
	 */
	private int[] state = new int[380];
	/**
	 * Indexed [step][command][field]: field 0 is the opcode (0 ends the list), field 1 the done
	 * flag, field 2 usually the countdown, and the rest are opcode arguments.
	 */
	private int[][][] levelData;
	/**
	 * Eight ints per entry: the id, six script values (slot 1 is the colour that opcode 6 blends),
	 * then an active flag.
	 */
	private int[] fadeEntries;
	/**
	 * Seven ints per entry: the id, five script values, then an active flag.
	 */
	private int[] overlayEntries;
	/**
	 * Eleven ints per entry: eight script values starting with the id, the line count, the index
	 * of the first line in textLines, then an active flag.
	 */
	private int[] textEntries;
	/**
	 * Laid-out lines of every text entry, appended in creation order and never removed here.
	 */
	private String[] textLines;
	private Sprite[] sprites;
	private int[][] paths;
	/**
	 * Column 0 holds a line of text, and column 1 is empty except on a message's last row, where
	 * it holds the delay; at most 22 rows fit.
	 */
	private String[][] labels = new String[22][3];
	/**
	 * Incremented once per addMessage call, however many rows the message filled.
	 */
	private int labelRow = 0;
	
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
				if ((sp = sprites[state[274]].attributes)[19] >= 0)
				{
					if (sp[22] < Resources.frameCount(sp[19]) - 1) flag = 0;
					if (sp[22] >= Resources.frameCount(sp[19]) - 1)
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
								sprites[state[214 + levelData[state[120]][state[122]][3]]].attributes[17] = (short)levelData[state[120]][state[122]][7];
							}
		
							if (levelData[state[120]][state[122]][6] != sprites[state[214 + levelData[state[120]][state[122]][3]]].y)
							{
								levelData[state[120]][state[122]][8] = 50*((levelData[state[120]][state[122]][6] - sprites[state[214 + levelData[state[120]][state[122]][3]]].y)/levelData[state[120]][state[122]][4]);
								sprites[state[214 + levelData[state[120]][state[122]][3]]].attributes[18] = (short)levelData[state[120]][state[122]][8];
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
							sprites[state[214 + levelData[state[120]][i][3]]].attributes[17] = 0;
							sprites[state[214 + levelData[state[120]][i][3]]].attributes[18] = 0;
							levelData[state[120]][i][1] = 1;
						}
						else
						{
							sprites[state[214 + levelData[state[120]][i][3]]].attributes[7] = 1;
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
								if (fadeEntries[i2<<3] == levelData[state[120]][i][2])
								{
									found = i2;
									fadeEntries[(i2<<3) + 7] = 1;
									for(x = 0; x < 7; x++)
										fadeEntries[(i2<<3) + x] = levelData[state[120]][i][x+2];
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
								newc[i2++] = fadeEntries[x];
		
							for(x = 0; x < 7; x++)
								newc[i2++] = levelData[state[120]][i][x+2];
		
							newc[i2] = 1;
							fadeEntries = new int[(state[128] + 1)<<3];
							System.arraycopy(newc, 0, fadeEntries, 0, (state[128] + 1)<<3);
							state[128]++;
						}
		
						levelData[state[120]][i][1] = 1;
						break;
					case 5:
						// Deactivates rather than deletes, so the table never shrinks.
						for(x = 0; x < state[128]; x++)
							if (fadeEntries[x<<3] == levelData[state[120]][i][2])
								fadeEntries[(x<<3) + 7] = 0;
		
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
							if (fadeEntries[i2<<3] == levelData[state[120]][i][3])
							{
								found = i2;
								fadeEntries[(i2<<3) + 7] = 1;
							}
		
							i2++;
						}
		
						if (levelData[state[120]][i][2] <= 0)
						{
							fadeEntries[(found<<3) + 1] = levelData[state[120]][i][6];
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
		
							fadeEntries[(found<<3) + 1] = Display2.blendColor(levelData[state[120]][i][5], levelData[state[120]][i][6], state[124]);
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
								if (overlayEntries[i2*7] == levelData[state[120]][i][2])
								{
									found = i2;
									overlayEntries[i2*7 + 6] = 1;
									for(x = 0; x < 6; x++)
										overlayEntries[i2*7 + x] = levelData[state[120]][i][x+2];
								}
		
								i2++;
							}
						}
		
						if (found == -1)
						{
							int[] newc = new int[(state[129] + 1)*7];
							int i2 = 0;
		
							for(x = 0; x < state[129]*7; x++)
								newc[i2++] = overlayEntries[x];
		
							for(x = 0; x < 6; x++)
								newc[i2++] = levelData[state[120]][i][x+2];
		
							newc[i2] = 1;
							overlayEntries = new int[(state[129] + 1)*7];
							System.arraycopy(newc, 0, overlayEntries, 0, (state[129] + 1)*7);
							state[129]++;
						}
		
						levelData[state[120]][i][1] = 1;
						break;
					case 8:
						for(x = 0; x < state[129]; x++)
							if (overlayEntries[x*7] == levelData[state[120]][i][2])
								overlayEntries[x*7 + 6] = 0;
		
						levelData[state[120]][i][1] = 1;
						break;
					case 9:
						// The sprite index read before spawnSprite is the one passed to
						// setSpriteState and buildDrawEntries afterwards.
						int oldIsCollide = state[214 + levelData[state[120]][i][2]];
						spawnSprite(levelData[state[120]][i][2], -1, levelData[state[120]][i][3], levelData[state[120]][i][4]);
						setSpriteState(oldIsCollide, 1, -1, -1);
						buildDrawEntries(oldIsCollide);
						levelData[state[120]][i][1] = 1;
						break;
					case 10:
						setSpriteState(state[214 + levelData[state[120]][i][2]], 0, -1, -1);
						levelData[state[120]][i][1] = 1;
						break;
					case 11:
						sprites[state[214 + levelData[state[120]][i][2]]].attributes[7] = 1;
						// Field 3 is 1-based, so 1 writes attribute 23.
						sprites[state[214 + levelData[state[120]][i][2]]].attributes[23 + (levelData[state[120]][i][3] - 1)] = (short)levelData[state[120]][i][4];
						buildDrawEntries(state[214 + levelData[state[120]][i][2]]);
						levelData[state[120]][i][1] = 1;
						break;
					case 12:
						int si = state[214 + levelData[state[120]][i][2]];
						short[] sp = sprites[si].attributes;
						// Only the low 13 bits select the sequence; the sprite restarts at frame
						// 0, placed at its base (attributes 20/21 shifted into the fraction bits)
						// plus that frame's offset.
						short nextState = (short)(levelData[state[120]][i][3] & 8191);
						sp[7] = 1;
						sp[19] = nextState;
						sp[22] = 0;
						sprites[si].x = (sp[20]<<8) + Resources.frameOffsetX(sp[19], sp[22]);
						sprites[si].y = (sp[21]<<8) + Resources.frameOffsetY(sp[19], sp[22]);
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
								if (textEntries[i2*11] == levelData[state[120]][i][2])
								{
									found = i2;
									textEntries[i2*11 + 10] = 1;
								}
		
								i2++;
							}
						}
		
						if (found == -1)
						{
							int[] newc = new int[(state[130] + 1)*11];
							int i2 = 0;
		
							for(x = 0; x < state[130]*11; x++)
								newc[i2++] = textEntries[x];
		
							for(x = 0; x < 8; x++)
								newc[i2++] = levelData[state[120]][i][x+2];
		
							// Field 3 selects the string in Resources.texts; field 4 and field 7
							// >> 8 also go to layoutText, whose first result is the line array.
							java.lang.Object[] roco = Resources.layoutText(levelData[state[120]][i][4], Resources.texts[levelData[state[120]][i][3]], levelData[state[120]][i][7] >> 8);
							String[] kirpal = (String[])roco[0];
							newc[i2++] = kirpal.length;
		
							// Entry keeps the line count and the first line's index in textLines
							if (textLines != null)
							{
								newc[i2++] = textLines.length;
								String[] lucky = new String[textLines.length + kirpal.length];
								int k = 0;
								System.arraycopy(textLines, 0, lucky, 0, textLines.length);
		
								for(int i3 = textLines.length; i3 < textLines.length + kirpal.length; i3++)
									lucky[i3] = kirpal[k++];
		
								textLines = new String[textLines.length + kirpal.length];
								System.arraycopy(lucky, 0, textLines, 0, textLines.length);
							}
							else
							{
								newc[i2++] = 0;
								textLines = new String[kirpal.length];
		
								for(int i3 = 0; i3 < kirpal.length; i3++)
									textLines[i3] = kirpal[i3];
							}
		
							newc[i2] = 1;
							textEntries = new int[(state[130] + 1)*11];
							System.arraycopy(newc, 0, textEntries, 0, (state[130] + 1)*11);
							state[130]++;
						}
		
						levelData[state[120]][i][1] = 1;
						break;
					case 15:
						for(x = 0; x < state[130]; x++)
							if (textEntries[x*11] == levelData[state[120]][i][2])
								textEntries[x*11 + 10] = 0;
		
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
	 * three-line message from row 4 fills rows 4..6, puts the delay on row 6 and leaves state[99]
	 * at 7.
	 */
	private void addMessage(String message, int style, int maxWidth, int delay)
	{
		String[] lines = Resources.splitLines(0, message, maxWidth);
		
		for(int i = 0; i < lines.length; i++)
		{
			labels[state[99]][0] = lines[i];
			labels[state[99]][1] = "";
			state[99]++;
		}
		
		labels[state[99] - 1][1] = "" + delay;
		labelRow++;
	}
	
}
