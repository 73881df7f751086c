/**
 * Turns key presses into game actions and cheat effects. handleKey first checks every press
 * against seven cheat key sequences. It then handles a key that flips the flags at
 * GameData.data[17] and [18]. Next it moves and changes options in the menu. Last it switches on
 * state[7]: -1 is normal play, which switches again on the phase in state[0], and any other value
 * is the menu screen number passed to showScreen. Cheats clear groups of entities and sprites
 * through setSpriteState, and menu choices save to the "redGMD" record and call gameData to change
 * screens. stop and onRelease open screen 40 when they arrive during phase 15 with no screen
 * shown.
 */
public final class EventScript implements Drawable
{
	private SnoopyRedBaron game;

	private GameData gameData;

	private OptionMenu menu;

	private TextLabel renderer;

	/**
	 * Shared game state for all methods, used as numbered slots: [0] is the phase, [7] the shown
	 * screen or -1, and the others counters and timers read by the handlers below.
	 */
	private int[] state = new int[371];

	public static boolean loaded = false;

	private int[] values;

	/**
	 * Each sprite's attributes[1] is its type number, and attributes[18] is passed on unchanged to
	 * setSpriteState by the cheats.
	 */
	private Sprite[] sprites;

	/**
	 * Column 0 of each row holds the same type numbers as sprite attributes[1], and column 3 is
	 * set to -1 when a cheat clears that row, so a row is never counted twice.
	 */
	private short[][] entities;

	// Key sequences that trigger the cheats
	private final int[][] cheatCodes = { { 256, 131072, 131072, 256, 2048 }, { 256, 131072, 131072, 256, 4096 },
			{ 256, 131072, 131072, 256, 8192 }, { 256, 131072, 131072, 256, 16384 }, { 256, 131072, 131072, 256, 32768 },
			{ 256, 131072, 131072, 256, 65536 }, { 256, 131072, 131072, 256, 131072 } };

	// How far the player has got through each cheat sequence
	private int[] cheatProgress = new int[7];

	public static boolean cheatUsed = false;

	private synchronized void handleKey(int keys, int prevKeys)
	{
		// A zero key value skips cheat matching, so releasing keys between steps keeps the
		// progress. All seven sequences share their first four keys, so they advance together; the
		// fifth key completes at most one and resets the rest.
		if (keys != 0)
		{
			for (int code = 0; code < 7; code++)
			{
				// Progress is always below the sequence length here, because reaching the length
				// resets it to 0 at once.
				if (cheatCodes[code][cheatProgress[code]] == keys)
				{
					cheatProgress[code]++;

					if (cheatProgress[code] == cheatCodes[code].length)
					{
						// Set only when a whole sequence has been entered.
						cheatUsed = true;
						cheatProgress[code] = 0;

						switch (code)
						{
							case 0:
								for (int index = 0; index < entities.length; index++)
								{
									switch (entities[index][0])
									{
										case 0:
										case 1:
										case 2:

											if (entities[index][3] != -1)
											{
												// Each cleared entity of type 0 to 2 adds one to
												// both state[76] and state[49].
												state[76]++;

												state[49]++;

												entities[index][3] = -1;
											}

											break;
									}
								}

								// Walks backwards, so setSpriteState can change sprites at higher
								// indexes without disturbing the entries still to be visited.
								for (int index = sprites.length - 1; index >= 0; index--)
								{
									switch (sprites[index].attributes[1])
									{
										case 0:
										case 1:
										case 2:
											setSpriteState(index, 3, 0, sprites[index].attributes[18]);

											break;
									}
								}

								break;
							case 1:
								// Same as (state[8] - 85) << 8; for example state[8] = 200 gives
								// 51200 - 21760 = 29440, which is 115 << 8.
								sprites[state[243]].x = (state[8] << 8) - 21760;

								break;
							case 2:
								for (int index = 0; index < entities.length; index++)
								{
									// Rows already marked -1 are skipped, so running the cheat
									// again does not count them twice.
									if (entities[index][3] == -1)
										continue;
									switch (entities[index][0])
									{
										case 3:
										case 4:
											state[77]++;

											entities[index][3] = -1;

											break;
									}
								}

								for (int index = sprites.length - 1; index >= 0; index--)
								{
									switch (sprites[index].attributes[1])
									{
										case 3:
										case 4:
											setSpriteState(index, 3, 0, sprites[index].attributes[18]);

											break;
									}
								}

								break;
							case 3:
								for (int index = 0; index < entities.length; index++)
								{
									if (entities[index][3] == -1)
										continue;
									if (entities[index][0] == 5)
									{
										state[80]++;

										entities[index][3] = -1;
									}
								}

								for (int index = sprites.length - 1; index >= 0; index--)
								{
									switch (sprites[index].attributes[1])
									{
										case 5:
											setSpriteState(index, 3, 0, sprites[index].attributes[18]);

											break;
									}
								}

								break;
							case 4:
								for (int index = 0; index < entities.length; index++)
								{
									if (entities[index][3] == -1)
										continue;
									switch (entities[index][0])
									{
										case 6:
										case 7:
										case 8:
										case 9:
											state[79]++;

											entities[index][3] = -1;

											break;
									}
								}

								for (int index = sprites.length - 1; index >= 0; index--)
								{
									switch (sprites[index].attributes[1])
									{
										case 6:
										case 7:
										case 8:
										case 9:
											// Types 6 to 9 get mode 2 with next mode 5 rather
											// than the 3, 0 used for the other groups.
											setSpriteState(index, 2, 5, sprites[index].attributes[18]);

											break;
									}
								}

								break;
							case 5:
								for (int index = 0; index < entities.length; index++)
								{
									if (entities[index][3] == -1)
										continue;
									if (entities[index][0] == 25)
									{
										state[81] += 1;

										entities[index][3] = -1;
									}
								}

								for (int index = sprites.length - 1; index >= 0; index--)
								{
									if (sprites[index].attributes[1] == 25)
									{
										setSpriteState(index, 3, 0, sprites[index].attributes[18]);
									}
								}

								break;
							case 6:
								// Does what cheats 3, 4 and 5 do together, with the same counters
								// and the same sprite modes.
								for (int index = 0; index < entities.length; index++)
								{
									if (entities[index][3] == -1)
										continue;
									switch (entities[index][0])
									{
										case 5:
											state[80]++;

											entities[index][3] = -1;

											break;
										case 6:
										case 7:
										case 8:
										case 9:
											state[79]++;

											entities[index][3] = -1;

											break;
										case 25:
											state[81]++;

											entities[index][3] = -1;

											break;
									}
								}

								for (int index = sprites.length - 1; index >= 0; index--)
								{
									switch (sprites[index].attributes[1])
									{
										case 5:
										case 25:
											setSpriteState(index, 3, 0, sprites[index].attributes[18]);

											break;
										case 6:
										case 7:
										case 8:
										case 9:
											setSpriteState(index, 2, 5, sprites[index].attributes[18]);

											break;
									}
								}

								break;
						}
					}
				}
				else
				{
					// On a mismatch the key is not checked as a new first step, so a broken try
					// must start over from its first key.
					cheatProgress[code] = 0;
				}
			}
		}

		// Only the menu handling below is guarded: any exception here ends handling for this press
		// with no effect after it, while an exception in the cheat code above is passed to the
		// caller.
		try
		{
			// When state[4] is nonzero, only cheat matching happens.
			if (state[4] != 0)
			{
				return;
			}

			if ((keys & 0x40000) != 0)
			{
				// Both flags off: turns back on the one named in data[20], or data[17] if none has
				// been recorded. Otherwise data[20] records which flag was on, and both flags are
				// cleared.
				if (GameData.data[17] == 0 && GameData.data[18] == 0)
				{
					if (GameData.data[20] == 0)
					{
						GameData.data[17] = 1;
					}
					else
					{
						// Only 17 or 18 are written to data[20] here, so this sets one of those
						// two flags.
						GameData.data[GameData.data[20]] = 1;
					}

					if (state[0] == 15 && state[7] == -1 && GameData.data[18] != 0)
					{
						gameData.playSound(5);
					}
					else if (state[7] == 31)
					{
						if (GameData.data[17] != 0)
						{
							// Keeps option 0 of screen 31 in step with the flags.
							menu.setOptionIndex(0, 0);
						}

						if (GameData.data[18] == 0 && GameData.data[17] == 0)
						{
							menu.setOptionIndex(0, 1);
						}
					}
				}
				else
				{
					if (GameData.data[18] != 0)
					{
						GameData.data[20] = 18;
					}
					else if (GameData.data[17] != 0)
					{
						GameData.data[20] = 17;
					}

					gameData.playSound(-1);

					GameData.data[17] = 0;

					GameData.data[18] = 0;

					if (state[7] == 31)
					{
						menu.setOptionIndex(0, 1);
					}
				}

				// Every flip of the flags is saved, and the return keeps the same key from also
				// reaching the menu.
				gameData.saveRecord("redGMD");

				return;
			}

			if (menu != null)
			{
				// With the key still held and the menu hidden, state[5]++ acts as a repeat delay.
				// A negative value counts up once per call without moving, for example -2, then
				// -1, then 0, and only a count of 0 or more moves and resets it to 0.
				if ((keys == 2 || (prevKeys == 2 && menu.isHidden() && state[5]++ >= 0)))
				{
					state[5] = 0;

					menu.moveSelection(1);
				}
				else if ((keys == 1 || (prevKeys == 1 && menu.isHidden() && state[5]++ >= 0)))
				{
					state[5] = 0;

					menu.moveSelection(-1);
				}
				else if (keys == 4)
				{
					menu.cycleOption(-1);

					if (state[7] == 31)
					{
						// On screen 31, row 0 matches the flags to the new option: option 0 turns
						// data[17] on, and any other option clears both flags.
						int i = menu.getSelectedIndex();

						if (i == 0)
						{
							if (menu.getOptionIndex(0) == 0)
							{
								GameData.data[17] = 1;

								GameData.data[18] = 0;
							}
							else
							{
								GameData.data[17] = 0;

								GameData.data[18] = 0;
							}

							if (GameData.data[18] != 0)
							{
								GameData.data[20] = 18;
							}
							else if (GameData.data[17] != 0)
							{
								GameData.data[20] = 17;
							}
						}

						gameData.saveRecord("redGMD");
					}
				}
				else if (keys == 8)
				{
					menu.cycleOption(1);

					if (state[7] == 31)
					{
						int i = menu.getSelectedIndex();

						if (i == 0)
						{
							if (menu.getOptionIndex(0) == 0)
							{
								GameData.data[17] = 1;

								GameData.data[18] = 0;
							}
							else
							{
								GameData.data[17] = 0;

								GameData.data[18] = 0;
							}

							if (GameData.data[18] != 0)
							{
								GameData.data[20] = 18;
							}
							else if (GameData.data[17] != 0)
							{
								GameData.data[20] = 17;
							}
						}

						gameData.saveRecord("redGMD");
					}
				}
			}

			// After the shared menu handling, the keys mean different things for each shown screen
			// or, during play, for each phase.
			switch (state[7])
			{
				case -1:
					switch (state[0])
					{
						case 15:
							if ((keys & 0x20) != 0)
							{
								showScreen(35, false);
							}
							else if ((keys & 0x40) != 0)
							{
								showScreen(40, false);
							}
							else if ((keys & 0x10) != 0 || (prevKeys & 0x10) != 0 || (keys & 0x2000) != 0 || (prevKeys & 0x2000) != 0)
							{
								if (state[20] == 0 && ((keys & 0x10) != 0 || (keys & 0x2000) != 0))
								{
									state[20] = 1;
								}

								if ((keys & 0x10) != 0 || (keys & 0x2000) != 0)
								{
									if (state[36] > 0)
									{
										if (state[29] != 0 && state[28] > 0)
										{
											state[28] = 0;
										}
										else if (state[29] == 0 && state[23] >> 8 >= 0 && state[23] >> 8 <= 60 && sprites[state[243]].attributes[7] == 1)
										{
											state[29] = 1;

											state[96]++;

											state[28] = sprites[state[243]].attributes[28] << 8;
										}
									}
									else
									{
										state[36] = 400;
									}
								}

								if (sprites[state[243]].health <= 0)
								{
									state[33] = 1;
								}

								state[21] = 1;

								if (state[24] == 0)
								{
									state[24] = 256;
								}

								state[26] = 0;
							}
							else
							{
								// On release, state[26] restarts at 256 if it was 0, and state[24]
								// is cleared unless state[29] is set.
								state[21] = 0;

								if (state[26] == 0)
								{
									state[26] = 256;
								}

								if (state[29] == 0)
								{
									state[24] = 0;
								}
							}

							break;
						case 12:
							if (state[7] != -1 || (keys & 0x30) == 0)
							{
								break;
							}

							state[0] = 16;

							gameData.playSound(-1);

							gameData.setResources(null, null);

							resetState();

							break;
						case 13:
							if ((keys & 0x30) == 0)
							{
								break;
							}

							gameData.setResources(null, null);

							resetState();

							// The level in data[43] goes up by one, to at most 7, once data[44]
							// reaches the threshold stored at 110 + level; for example level 2
							// compares against data[112].
							if (GameData.data[44] >= GameData.data[110 + GameData.data[43]] && GameData.data[43] < 7)
							{
								GameData.data[43]++;
							}

							GameData.data[48] = 0;

							GameData.data[44] = 0;

							gameData.saveRecord("redGMD");

							gameData.playSound(-1);

							gameData.setResources(null, null);

							gameData.switchScreen(0, 18);

							break;
						case 14:
							if ((keys & 0x30) == 0)
							{
								break;
							}

							// Four outcomes are tried in order, and every one of them then clears
							// resources and resets state. For example, data[42] = 3 with data[45]
							// = 6 only raises data[45] to 7.
							if (GameData.data[47] >= 0)
							{
								gameData.switchScreen(0, 9);
							}
							else if (GameData.data[45] == GameData.data[42] << 1)
							{
								GameData.data[45]++;
							}
							else if (GameData.data[42] % 3 == 0)
							{
								state[0] = 12;

								showScreen(-1, false);
							}
							else
							{
								state[0] = 16;
							}

							gameData.setResources(null, null);

							resetState();

							break;
						case 23:
							if (state[1] == 0)
							{
								break;
							}

							if ((keys & 0x1) != 0)
							{
								if (state[75] > 0)
								{
									state[75]--;

									break;
								}
							}
							else if ((keys & 0x2) != 0)
							{
								// Keeps state[75] between 0 and state[99] - state[100]; for
								// example 10 and 4 allow 0 to 6.
								if (state[75] + state[100] < state[99])
								{
									state[75]++;

									break;
								}
							}
							else if ((keys & 0x40) != 0)
							{
								state[1] = 2;

								break;
							}

							break;
						case 24:
							if (state[1] == 0)
							{
								break;
							}

							if ((keys & 0x1) != 0)
							{
								if (state[75] > 0)
								{
									state[75]--;

									break;
								}
							}
							else if ((keys & 0x2) != 0)
							{
								if (state[75] + state[100] < state[99])
								{
									state[75]++;

									break;
								}
							}
							else if ((keys & 0x40) != 0)
							{
								state[1] = 2;

								break;
							}

							break;
					}

					break;
				case 31:
					if ((keys & 0x20) != 0 || (keys & 0x10) != 0)
					{
						// Confirming on screen 31 moves the option forward, as the right key does,
						// but saves only when row 0 is selected.
						menu.cycleOption(1);

						{
							int i = menu.getSelectedIndex();

							if (i == 0)
							{
								if (menu.getOptionIndex(0) == 0)
								{
									GameData.data[17] = 1;

									GameData.data[18] = 0;
								}
								else
								{
									GameData.data[17] = 0;

									GameData.data[18] = 0;
								}

								if (GameData.data[18] != 0)
								{
									GameData.data[20] = 18;
								}
								else if (GameData.data[17] != 0)
								{
									GameData.data[20] = 17;
								}

								gameData.saveRecord("redGMD");
							}
						}
					}

					if ((keys & 0x40) != 0)
					{
						showScreen(35, true);
					}

					break;
				case 33:
					if ((keys & 0x20) != 0 || (keys & 0x10) != 0)
					{
						GameData.exitApp();

						break;
					}

					if ((keys & 0x40) != 0)
					{
						showScreen(35, false);

						// Selects entry 3, the one that opens screen 33 from screen 35.
						menu.setSelected(3);
					}

					break;
				case 34:
					if ((keys & 0x40) != 0)
					{
						showScreen(33, true);
					}

					break;
				case 35:
					if ((keys & 0x20) != 0 || (keys & 0x10) != 0)
					{
						int i = 0;

						// Menu entries 0 to 4 close the screen or open screens 54, 31, 33 and 36,
						// in that order.
						if ((i = menu.getSelectedIndex()) == 0)
						{
							showScreen(-1, false);
						}

						if (i == 1)
						{
							showScreen(54, false);
						}
						else if (i == 2)
						{
							showScreen(31, false);
						}
						else if (i == 3)
						{
							showScreen(33, false);
						}
						else if (i == 4)
						{
							showScreen(36, false);
						}

						break;
					}

					if ((keys & 0x40) != 0)
					{
						showScreen(-1, false);

						gameData.playSound(-3);
					}

					break;
				case 36:
					if ((keys & 0x20) != 0 || (keys & 0x10) != 0)
					{
						// Counters 44 and 48 are cleared and saved only when data[42] is a
						// multiple of 3.
						if (GameData.data[42] % 3 == 0)
						{
							GameData.data[48] = 0;

							GameData.data[44] = 0;

							gameData.saveRecord("redGMD");
						}

						showScreen(-1, false);

						gameData.setResources(null, null);

						gameData.switchScreen(0, 9);

						gameData.playSound(-1);

						gameData.setResources(null, null);

						break;
					}

					if ((keys & 0x40) != 0)
					{
						showScreen(35, true);

						break;
					}

					break;
				case 40:
					if ((keys & 0x40) != 0)
					{
						showScreen(-1, false);
					}

					break;
				case 44:
					if ((keys & 0x20) != 0 || (keys & 0x10) != 0)
					{
						showScreen(-1, false);
					}
					else
					{
						break;
					}

					if (GameData.data[18] != 0)
					{
						gameData.playSound(5);
					}

					break;
				case 45:
					if ((keys & 0x20) != 0 || (keys & 0x10) != 0)
					{
						int i = 0;

						if ((i = menu.getSelectedIndex()) == 0)
						{
							// Entry 0 sets state[1] to 2, while entries 1 and 2 change to phase 23
							// or 24 with state[1] at 0; the phase handlers above ignore keys until
							// state[1] becomes nonzero.
							state[1] = 2;

							showScreen(-1, false);
						}
						else if (i == 1)
						{
							state[0] = 23;

							state[1] = 0;

							showScreen(-1, false);
						}
						else if (i == 2)
						{
							state[0] = 24;

							state[1] = 0;

							showScreen(-1, false);
						}

						break;
					}

					break;
				case 54:
					if (((keys & 0x20) != 0 || (keys & 0x10) != 0) && menu.getSelectedIndex() == 0)
					{
						gameData.playSound(-1);

						state[49] = 0;

						gameData.saveRecord("redGMD");

						showScreen(-1, false);

						gameData.setResources(null, null);

						gameData.switchScreen(1, 16);

						break;
					}
					else if ((keys & 0x40) == 0 && (!((keys & 0x20) != 0 || (keys & 0x10) != 0) || menu.getSelectedIndex() != 1))
					{
						break;
					}

					showScreen(35, true);

					break;
			}
		}
		catch (Exception localException)
		{
			return;
		}
	}

	public final void stop()
	{
		try
		{
			// During play with no screen shown, calls playSound(-1) and opens screen 40; in any
			// other state it calls playSound(-2) instead.
			if (state[0] == 15 && state[7] == -1)
			{
				gameData.playSound(-1);

				showScreen(40, false);
			}
			else
			{
				gameData.playSound(-2);
			}

			return;
		}
		catch (Exception localException)
		{
			return;
		}
	}

	public final void onRelease()
	{
		try
		{
			// Opens screen 40 only under the same condition as stop, and does not call playSound.
			if (state[0] == 15 && state[7] == -1)
			{
				showScreen(40, false);
			}

			return;
		}
		catch (Exception localException)
		{
			return;
		}
	}
}
