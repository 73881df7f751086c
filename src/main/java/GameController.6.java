/*
 * Turns key presses into game and menu actions: it matches cheat key sequences, toggles two
 * persisted settings, moves and edits the current menu, and dispatches on the overlay screen in
 * state[7] (-1 meaning no overlay, with the play phase in state[0]). All of these read and write
 * the shared state array and the static Display2.data settings. Every settings change is written
 * back with display.saveRecords("redGMD"). onExit and checkDisplay reuse the same phase test to
 * open screen 40 during phase 15 and to pick the sound to play.
 */
import javax.microedition.lcdui.Displayable;

/**
 * Holds per-game counters and flags in state, where each index keeps the same meaning across all
 * methods.
 */
public final class GameController implements Screen {
	
	/**
	 * During phase 15 with no overlay, it plays sound -1 and opens screen 40; case 40 of
	 * processInput closes that screen again on bit 64.
	 */
	public final void onExit() {
		try {
			// Any exception, including from setScreen, is swallowed by the catch below.
			if(state[0] == 15 && state[7] == -1) {
				display.playSound(-1);
				setScreen(40, false);
			} else if(Display2.data[29] == 21 || Display2.data[29] == 22) {
				display.playSound(-1);
			} else {
				display.playSound(-2);
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Opens screen 40 under the same test as onExit, then replays sound 21 or 22 for phases 12 and
	 * 13, the same choice processInput makes when bit 262144 turns a setting on.
	 */
	public final void checkDisplay() {
		try {
			if(state[0] == 15 && state[7] == -1) setScreen(40, false);
			// The cast needs display to be a Displayable at run time; a failed cast ends up in the
			// empty catch.
			if(((Displayable) display).isShown()) {
				if((Display2.data[18] != 0 || Display2.data[17] != 0) && state[0] == 12)
					display.playSound(21);
				if((Display2.data[18] != 0 || Display2.data[17] != 0) && state[0] == 13)
					display.playSound(22);
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Synchronized on this controller, so two calls never interleave their updates to
	 * timeCounters, state or Display2.data.
	 */
	private synchronized void processInput(int keyPressed, int keyToCheck) {
		// advance the cheat sequences and apply the one that completes
		if(keyPressed != 0) {
			// All seven sequences share their first four keys, so their counters advance together
			// and only the fifth key decides which one completes. For example, 256, 131072,
			// 131072, 256, 2048 brings counter 0 to 5, which equals the length, so it returns to 0
			// and case 0 runs.
			for(int i = 0; i < 7; i++) {
				// Any key that is not the next expected one sets that counter back to 0, not to 1,
				// even if it matches the first key of the sequence.
				if(thresholds[i][timeCounters[i]] == keyPressed) {
					// Set on any matching key and never cleared in this method.
					isCodeValid = true;
					timeCounters[i]++;
					if(timeCounters[i] == thresholds[i].length) {
						timeCounters[i] = 0;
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
							// Sprites are visited from last to first, and their type in params[1]
							// is tested with the same codes used in items[j][0].
							for(int j = sprites.length - 1; j >= 0; j--) {
								switch(sprites[j].params[1]) {
								case 0: case 1:
								case 2:
									setSpriteState(j, 3, 0, sprites[j].params[18]);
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
								switch(sprites[j].params[1]) {
								case 3: 
								case 4:
									setSpriteState(j, 3, 0, sprites[j].params[18]);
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
								switch(sprites[j].params[1]) {
								case 5:
									setSpriteState(j, 3, 0, sprites[j].params[18]);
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
								switch(sprites[j].params[1]) {
								case 6: case 7: case 8: case 9:
									setSpriteState(j, 2, 5, sprites[j].params[18]);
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
								if(sprites[j].params[1] == 25) {
									setSpriteState(j, 3, 0, sprites[j].params[18]);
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
								switch(sprites[j].params[1]) {
								case 5: case 25:
									setSpriteState(j, 3, 0, sprites[j].params[18]);
									break;
								case 6: case 7: case 8: case 9:
									setSpriteState(j, 2, 5, sprites[j].params[18]);
									break;
								}
							}
							break;
						}	
					}
				} else timeCounters[i] = 0;
			}
		}
		try {	
			// While state[4] is nonzero, only the cheat matching above runs.
			if(state[4] != 0) return;
			if((keyPressed & 262144) != 0) {
				// When both flags are off, the one named by data[20] is restored, or data[17] if
				// data[20] is 0. For example, after option value 1 sets data[20] to 18 and option
				// value 2 clears both flags, this sets data[18] back to 1.
				if(Display2.data[17] == 0 && Display2.data[18] == 0) {
					if(Display2.data[20] == 0)
						Display2.data[17] = 1;
					else
						Display2.data[Display2.data[20]] = 1;
					if(state[0] == 15 && state[7] == -1 && Display2.data[18] != 0)
						display.playSound(15);
					else if(state[0] == 12) 
						display.playSound(21);
					else if(state[0] == 13)
						display.playSound(22);
					if(state[7] == 31) {
						if(Display2.data[17] != 0)
							menu.setOptionValue(0, 0);
						if(Display2.data[18] != 0)
							menu.setOptionValue(0, 1);
						if(Display2.data[18] == 0 && Display2.data[17] == 0)
							menu.setOptionValue(0, 2);
					}
				} else {
					// Remembers which flag was on before both are cleared, so the next press can
					// restore it.
					if(Display2.data[18] != 0)
						Display2.data[20] = 18;
					else if(Display2.data[17] != 0)
						Display2.data[20] = 17;
					display.playSound(-1);
					Display2.data[17] = 0;
					Display2.data[18] = 0;
					if(state[7] == 31) menu.setOptionValue(0, 2);
				}
				this.display.saveRecords("redGMD");
				return;
			}
			if((keyPressed & 524288) != 0) {
				// Toggles data[19] between 0 and 1; the last selectable menu row shows this value
				// on screen 31.
				if(Display2.data[19] == 0)
					Display2.data[19] = 1;
				else
					Display2.data[19] = 0;
				Display2.applySoundSetting();
				if(state[7] == 31) menu.setOptionValue(menu.getSelectableCount() - 1, Display2.data[19]);
				this.display.saveRecords("redGMD");
				return;
			}
			if(menu != null) {
				// With the key held (keyToCheck) it scrolls only while the menu reports
				// isDisabled. The post-increment makes the test fail only when state[5] is
				// negative, and state[5] always ends at 0 in a taken branch.
				if(keyPressed == 2 || (keyToCheck == 2 && menu.isDisabled() 
						&& state[5]++ >= 0)) {
					state[5] = 0;
					menu.moveSelection(1);
				} else if(keyPressed == 1 || (keyToCheck == 1 && menu.isDisabled() 
						&& state[5]++ >= 0)) {
					state[5] = 0;
					menu.moveSelection(-1);
				} else if(keyPressed == 4) {
					menu.cycleOption(-1);
					if(state[7] == 31) {
						int selection = menu.getSelection();
						// Option value 0, 1 or 2 means data[17] on, data[18] on, or both off.
						// data[20] is updated only for the first two values, so the choice to
						// restore is kept.
						if(selection == 0) {
							int diffSelection = menu.getOptionValue(0);
							if(diffSelection == 0) {
								Display2.data[17] = 1;
								Display2.data[18] = 0;
							} else if(diffSelection == 1) {
								Display2.data[17] = 0;
								Display2.data[18] = 1;
							} else {
								Display2.data[17] = 0;
								Display2.data[18] = 0;
							}
							if(Display2.data[18] != 0)
								Display2.data[20] = 18;
							else if(Display2.data[17] != 0)
								Display2.data[20] = 17;
						} else if(selection == 1) {
							Display2.data[19] ^= 1;
							Display2.applySoundSetting();
						}
						this.display.saveRecords("redGMD");
					}
				} else if(keyPressed == 8) {
					menu.cycleOption(1);
					if(state[7] == 31) {
						int selection = menu.getSelection();
						if(selection == 0) {
							int options = menu.getOptionValue(0);
							if(options == 0) {
								Display2.data[17] = 1;
								Display2.data[18] = 0;
							} else if(options == 1) {
								Display2.data[17] = 0;
								Display2.data[18] = 1;
							} else {
								Display2.data[17] = 0;
								Display2.data[18] = 0;
							}
							if(Display2.data[18] != 0)
								Display2.data[20] = 18;
							else if(Display2.data[17] != 0)
								Display2.data[20] = 17;
						} else if(selection == 1) {
							Display2.data[19] ^= 1;
							Display2.applySoundSetting();
						}
						this.display.saveRecords("redGMD");
					}
				}
			}
			switch(state[7]) {
			case -1:
				switch(state[0]) {
				case 12:
					// The state[7] test repeats the outer switch and is always true here. When
					// data[22] is 56, the press only plays a sound and clears commands.
					if(state[7] == -1 && (keyPressed & 48) != 0) {
						display.playSound(-1);
						display.setCommands(null, null);
						if(Display2.data[22] != 56) {
							Display2.advance();
							return;
						}
					}
					break;
				case 13:
					if((keyPressed & 48) != 0) {
						display.setCommands(null, null);
						resetLevel();
						// Advances data[43] when data[44] reaches the limit at data[110 +
						// data[43]]. The cap of 7 limits the indices read to 110 through 117.
						if(Display2.data[44] >= Display2.data[110 + Display2.data[43]]
								&& Display2.data[43] < 7)
							Display2.data[43]++;
						Display2.data[48] = 0;
						Display2.data[44] = 0;
						this.display.saveRecords("redGMD");
						display.playSound(-1);
						display.setCommands(null, null);
						this.display.changeScreen(0, 18);
						return;
					}
					break;
				case 14:
					if((keyPressed & 48) != 0) {
						// The order of tests matters. For example, with data[47] negative and
						// data[42] = 3, data[45] is compared to 6 and incremented on a match;
						// otherwise 3 % 3 == 0 reloads resources and returns to phase 12.
						// resetLevel runs on every branch.
						if(Display2.data[47] >= 0) {
							this.display.changeScreen(0, 9);
						} else if(Display2.data[45] == Display2.data[42] << 1) {
							Display2.data[45]++;
						} else {
							if(Display2.data[42] % 3 == 0) {
								state[0] = 12;
								// Resources set 3 is unloaded, then garbage is collected, with a
								// short sleep before set 2 loads.
								Resources.unload(3);
								System.gc();
								try {
									Thread.sleep(100);
								} catch(Exception e) {}
								Resources.load(2);
								setScreen(-1, false);
							} else {
								state[0] = 16;
							}
						}
						display.setCommands(null, null);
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
					if((keyPressed & 16) != 0 || (keyToCheck & 16) != 0 
							|| (keyPressed & 8192) != 0 || (keyToCheck & 8192) != 0) {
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
									&& sprites[state[245]].params[7] == 1) {
										state[29] = 1;
										state[96]++;
										state[28] = sprites[state[245]].params[28] << 8;
										this.display.playSound(17);
									}
								}
							} else {
								// The first press, while state[36] is not positive, only sets
								// state[36] to 250.
								state[36] = 250;
							}
						}
						if(sprites[state[245]].energy <= 0) state[33] = 1;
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
						int valueOpt = menu.getOptionValue(0);
						if(valueOpt == 0) {
							Display2.data[17] = 1;
							Display2.data[18] = 0;
						} else if(valueOpt == 1) {
							Display2.data[17] = 0;
							Display2.data[18] = 1;
						} else {
							Display2.data[17] = 0;
							Display2.data[18] = 0;
						}
						if(Display2.data[18] != 0)
							Display2.data[20] = 18;
						else if(Display2.data[17] != 0)
							Display2.data[20] = 17;
						this.display.saveRecords("redGMD");
					} else if(selection == 1) {
						Display2.data[19] ^= 1;
						Display2.applySoundSetting();
						this.display.saveRecords("redGMD");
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
					menu.setSelection(3);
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
						if(Display2.data[18] != 0 && Display2.data[30] < 0)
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
					if(Display2.data[18] != 0 && Display2.data[30] < 0) {
						display.playSound(15);
						return;
					}
					display.playSound(-3);
					return;
				}
				break;
			case 36:
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					if(Display2.data[42] % 3 == 0) {
						Display2.data[48] = 0;
						Display2.data[44] = 0;
						this.display.saveRecords("redGMD");
					}
					setScreen(-1, false);
					display.setCommands(null, null);
					this.display.changeScreen(0, 9);
					display.playSound(-1);
					display.setCommands(null, null);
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
					if(Display2.data[18] != 0 && Display2.data[30] < 0)
						display.playSound(15);
				}
				break;
			case 44:
				if((keyPressed & 32) != 0 || (keyPressed & 16) != 0) {
					setScreen(-1, false);
					if(Display2.data[18] != 0)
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
					this.display.saveRecords("redGMD");
					setScreen(-1, false);
					display.setCommands(null, null);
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
	

	
	// key sequences that trigger the cheats
	private final int[][] thresholds = {
			{256, 131072, 131072, 256, 2048},
			{256, 131072, 131072, 256, 4096},
			{256, 131072, 131072, 256, 8192},
			{256, 131072, 131072, 256, 16384},
			{256, 131072, 131072, 256, 32768},
			{256, 131072, 131072, 256, 65536},
			{256, 131072, 131072, 256, 131072}
			};
	
	private Sprite[] sprites;
	private short[][] items;
	
	/**
	 * Shared by index across all methods; for example, [0] holds the play phase and [7] the
	 * overlay screen.
	 */
	private int[] state = new int[380];
	private int[] cellsB;
	/**
	 * Index of the next expected key in each row of thresholds. It returns to 0 when a row
	 * completes, so it stays below 5.
	 */
	private int[] timeCounters = new int[7];
	public static boolean isCodeValid = false;
	
	private SnoopyRedBaron midlet;
	private Display2 display;
	private ListMenu menu;
	private World world;
}
