/*
 * Drives the game's menu screens and its in-play event handling from one shared int array.
 * setScreen rebuilds the active ListMenu or Hud for a numbered screen, filling labels from
 * Resources strings and saved progress in Display2.saveData. handleCommand applies numbered
 * commands raised for a pair of sprite indices: scoring, crashes, steering, spawning and switching
 * scripted objects. Both methods read and write the state array, whose slots hold the score, the
 * multiplier, 8-bit fixed-point values and the indices of particular sprites. Exceptions in either
 * method are swallowed, so a bad index simply ends the call.
 */
import javax.microedition.midlet.MIDlet;

public final class GameController implements Controller {

	private SnoopyRedBaron game;
	private Display2 display;

	private ListMenu menu;
	private Hud hud;

	/**
	 * Shared game state, indexed by fixed slot numbers. For example, [4] blocks input, [6] holds
	 * the remembered menu selection, [7] the current screen, [18] the score and [19] the score
	 * multiplier.
	 */
	private int[] state				= new int[380];

	private int[][][] levelData;
	private int[] cellsA;
	/**
	 * Live objects, addressed by index. Their x and y carry 8 fractional bits, since whole units
	 * are read with >> 8, and their data array holds per-object values such as points, state and
	 * script slots.
	 */
	private Sprite[] sprites;
	private short[][] items;
	/**
	 * Per-type template objects indexed by type id. handleCommand copies data[19] and data[20] of
	 * type 32 into freshly spawned objects of that type.
	 */
	private Sprite[] objectTypes	= new Sprite[83];

	private int[][] paths2;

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
						display.setSoftKeys(Resources.strings[175], Resources.strings[179]);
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

					int count = 0;

					for (int row = 0; row < details.length; row++) {
						menu.addOptions(row, details[row], 0);
					}

					int k = 0;

					// Row 0 ends on exactly one of three choices. saveData[18] is checked after
					// saveData[17], so when both are nonzero the second choice wins: with 17=1 and
					// 18=1 the value is set to 0 and then to 1.
					if (Display2.saveData[17] != 0) {
						menu.setOptionValue(0, 0);
					}

					if (Display2.saveData[18] != 0) {
						menu.setOptionValue(0, 1);
					}

					if (Display2.saveData[18] == 0 && Display2.saveData[17] == 0) {
						menu.setOptionValue(0, 2);
					}

					menu.setOptionValue(1, Display2.saveData[19]);
					display.setSoftKeys(Resources.strings[176], Resources.strings[177]);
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
					display.setSoftKeys(Resources.strings[176], Resources.strings[177]);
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
						// Worked case: selection 5, the strings[28] label, reads pages[6], and
						// selection 6 reads pages[7]; selections 0 to 4 map straight across.
						details = Resources.pages[selection + 1];
					}
					else {
						details = Resources.pages[selection];
					}

					try {
						// Only the last label gets version text. details refers to the page array
						// itself, so the placeholder replacement and the overwritten last line
						// persist for later visits.
						if (labels[selection].equals(Resources.strings[29])) {
							String version;
							if ((version = ((MIDlet) game).getAppProperty("MIDlet-Version")) != null) {
								for (int line = 0; line < details.length; line++) {
									details[line] = Resources.replace(details[line], "SET_VERSION_STRING", version);
								}
							}

							String internalVersion;
							if ((internalVersion = ((MIDlet) game).getAppProperty("Internal-Version")) != null) {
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
					display.setSoftKeys(null, Resources.strings[177]);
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
					display.setSoftKeys(Resources.strings[176], null);
				break;
				}

				case 36:
					menu = null;
					// Only a Hud exists on this screen, so the retainSelection step below has no
					// menu to act on.
					hud = new Hud(Resources.strings[127]);
					display.setSoftKeys(Resources.strings[180], Resources.strings[181]);
				break;

				case 40:
				{
					display.playSound(-1);
					int count = 0;

					// Totals the three per-stage counts stored at 86 + stage * 3. For stage
					// saveData[43] = 2 these are slots 92, 93 and 94, giving the denominator of
					// the collected figure.
					for (int k = 0; k < 3; k++) {
						count += Display2.saveData[86 + Display2.saveData[43] * 3 + k];
					}

					String[] labels = new String[] {
							new StringBuffer().append(Resources.strings[18]).append(Integer.toString(Display2.saveData[43] + 1)).append("  ").append(Resources.strings[19]).append(Integer.toString(1 + Display2.saveData[42] % 3)).toString(),
							new StringBuffer().append(Resources.strings[55]).append(Integer.toString(state[18] + Display2.saveData[41])).toString(),
							Resources.strings[56],
							Integer.toString(Display2.saveData[110 + Display2.saveData[43]]),
							Resources.strings[57],
							new StringBuffer().append(Integer.toString(state[49] + Display2.saveData[44])).append("/").append(Integer.toString(count)).toString()
						};

					hud = null;
					menu = new ListMenu(Resources.strings[54], labels, null, 1, 17);
					menu.dismiss(false);
					display.setSoftKeys(null, Resources.strings[178]);
				break;
				}

				case 44:
				{
					// The stage name comes from texts[29 + stage], so stage 0 reads texts[29].
					String stageName = Resources.texts[29 + Display2.saveData[43]];

					String[] labels = new String[] {
						stageName,
						"",
						new StringBuffer().append(Resources.strings[134]).append(Integer.toString(Display2.saveData[110 + Display2.saveData[43]])).toString(),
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
							new StringBuffer().append(Resources.strings[18]).append(Display2.saveData[43] + 1).toString(),
							labels,
							null,
							1,
							20);

					menu.dismiss(false);
					hud = null;
					display.setSoftKeys(Resources.strings[182], null);
				break;
				}

				case 45:
				{
					String[] labels = new String[] { Resources.strings[38],
												 Resources.strings[13],
												 Resources.strings[37] };
					hud = null;
					menu = new ListMenu(Resources.strings[36], labels, null, 1, 3);
					display.setSoftKeys(Resources.strings[176], null);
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
					display.setSoftKeys(Resources.strings[176], Resources.strings[177]);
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
	private void handleCommand(int self, int other, int command) {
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
				handleCommand(self, -1, Resources.scriptCommand(command & 0x1fff, 0));
				state[22] = Resources.scriptValue(sprites[self].data[29]) << 8;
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
					Display2.signalCrash();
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
						Display2.signalCrash();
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
						Display2.signalCrash();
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
							// positive. The first is placed at the other object, the second spawns
							// with data[19] zeroed and the third with data[20] zeroed.
							if ((spawned = spawnObject(32, -1, sprites[other].x, sprites[other].y)) >= 0) {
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
						Display2.signalCrash();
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
						int unused = 0;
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
						int unused = 0;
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
						int unused = 0;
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
					// Bonus is twice the whole part of state[22] divided by saveData[37], plus 3
					// at or above self's data[17]. For example, 50, 10 and 40 give 10 + 3 = 13. A
					// zero saveData[37] throws, and the outer catch skips the whole bonus.
					int bonus = (state[22] >> 8 << 1) / Display2.saveData[37];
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
}
