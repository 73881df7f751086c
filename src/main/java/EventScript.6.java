/*
 * Builds the game's menu and info screens and runs the numeric commands that scripted sprites
 * trigger during play. showScreen turns a screen id into an OptionMenu or TextLabel, using text
 * from GameResources and figures from GameData and state, and sets the soft keys. runCommand takes
 * a source and target sprite index and a command code. It plays sounds, starts curve paths, adds
 * score, spawns sprites through spawnSprite and changes sprite states through setSpriteState. Both
 * methods share the state array and end silently on any exception, so a bad index just cuts the
 * current step short.
 */
import javax.microedition.midlet.MIDlet;

public final class EventScript implements Drawable
{
	private SnoopyRedBaron game;
	private GameData gameData;
	private OptionMenu menu;
	private TextLabel renderer;
	/**
	 * One int array holds every counter, flag and sprite index used here: state[4] is the busy
	 * flag of showScreen, state[6] and state[7] the saved selection and current screen, state[18]
	 * the score, state[19] the multiplier applied to each points award, and state[22]/state[23]
	 * the 8-bit fixed-point values that the flight commands adjust.
	 */
	private int[] state = new int[371];
	public static boolean loaded = false;

	private int[][][] commands;
	/**
	 * Indexed by the source and target arguments of runCommand; posX and posY are 8-bit fixed
	 * point, so >> 8 gives whole units.
	 */
	private Sprite[] sprites;
	/**
	 * Row attrs[16] of a sprite is its entity record; command 1 writes -1 into column 3 of that
	 * row for most destroyed kinds.
	 */
	private short[][] entities;
	/**
	 * Per-kind templates, 80 of them; spawned kind-33 sprites copy attrs[19] and attrs[20] from
	 * slots[33], so those copies fail if that entry is absent.
	 */
	private Sprite[] slots = new Sprite[80];
	private int[][] bands;
	
	public static boolean cheatUsed = false;

	/**
	 * Sets state[4] to 1 for the whole rebuild. Because the catch is empty and the reset comes
	 * after it, the flag returns to 0 even when a case throws.
	 */
	private synchronized void showScreen(int screenIndex, boolean restore)
	{
		state[4] = 1;
		
		try
		{
			// prev is the selection saved by the previous call, not that of the menu now on
			// screen. Example: menu A at item 2, then showScreen(B) stores 2; later showScreen(A,
			// true) reads prev = 2 and reopens A on item 2.
			int prev = state[6];
			if(menu != null) state[6] = menu.getSelectedIndex();
			state[7] = screenIndex;
			switch(screenIndex)
			{
			// Clears both views and asks for a collection; soft keys are only set when state[0] is
			// 15.
			case -1:
				menu = null;
				renderer = null;
				System.gc();
				if (state[0] == 15)
					gameData.setSoftKeys(GameResources.otherTexts[175], GameResources.otherTexts[179]);
				break;
			// One option row with two choices; the starting choice comes from GameData.data[17]
			// and [18]. Nonzero data[17] picks choice 0, both zero picks choice 1, otherwise the
			// OptionMenu default is kept.
			case 31:
			{
				renderer = null;
				String[] options = {GameResources.otherTexts[32]};
				String[][] items = {
						{GameResources.otherTexts[30], GameResources.otherTexts[32]}
				};
				menu = new OptionMenu(GameResources.otherTexts[4], options, null, 1, 17);
				for (int i = 0; i < items.length; i++)
					menu.addOptions(i, items[i], 0);

				if (GameData.data[17] != 0)
					menu.setOptionIndex(0, 0);
				if (GameData.data[18] == 0 && GameData.data[17] == 0)
					menu.setOptionIndex(0, 1);

				gameData.setSoftKeys(GameResources.otherTexts[176], GameResources.otherTexts[177]);
				break;
			}
			// Seven help topics; case 34 relies on this order to pick the text.
			case 33:
			{
				String[] options = {GameResources.otherTexts[22], GameResources.otherTexts[23], GameResources.otherTexts[24],
						GameResources.otherTexts[25], GameResources.otherTexts[26], GameResources.otherTexts[28],
						GameResources.otherTexts[29]};
				menu = new OptionMenu(GameResources.otherTexts[5], options, null, 1, 17);
				renderer = null;
				gameData.setSoftKeys(GameResources.otherTexts[176], GameResources.otherTexts[177]);
				break;
			}
			case 34:
			{
				// Must read the selection before menu is replaced below, so this screen only makes
				// sense straight after the case-33 list.
				int selected = menu.getSelectedIndex();
				String[] titles = {GameResources.otherTexts[22], GameResources.otherTexts[23], GameResources.otherTexts[24],
						GameResources.otherTexts[25], GameResources.otherTexts[26], GameResources.otherTexts[28],
						GameResources.otherTexts[29]};
				String[] lines;
				// helpTexts is skipped by one from selection 5 on: selection 4 reads helpTexts[4],
				// but 5 reads helpTexts[6] and 6 reads helpTexts[7].
				if (selected >= 5)
					lines = GameResources.helpTexts[selected + 1];
				else
					lines = GameResources.helpTexts[selected];
				// Any failure reading the application properties leaves the text as it is and the
				// page is still built.
				try
				{
					// the about page shows the application version
					if (titles[selected].equals(GameResources.otherTexts[29]))
					{
						String version;
						// lines is the same array object as the helpTexts entry, so the
						// placeholder is replaced in the shared table itself and later visits find
						// nothing left to replace.
						if ((version = ((MIDlet) game).getAppProperty("MIDlet-Version")) != null)
						{
							for (int i = 0; i < lines.length; i++)
								lines[i] = GameResources.replaceAll(lines[i], "SET_VERSION_STRING", version);
						}
						String internalVersion;
						// When present, the internal version overwrites the page's last line
						// rather than being appended.
						if ((internalVersion = ((MIDlet) game).getAppProperty("Internal-Version")) != null)
							lines[lines.length - 1] = new StringBuffer().append("<BR><BR>").append(internalVersion).toString();
					}
				}
				catch(Exception e)
				{
				}
				menu = new OptionMenu(GameResources.otherTexts[9], null, null, 0, 17);
				menu.setItems(titles[selected], lines);
				renderer = null;
				gameData.setSoftKeys(null, GameResources.otherTexts[177]);
				break;
			}
			// Main menu with five options and no right soft key.
			case 35:
			{
				gameData.playSound(-1);
				String[] options = {GameResources.otherTexts[11], GameResources.otherTexts[12], GameResources.otherTexts[4],
						GameResources.otherTexts[5], GameResources.otherTexts[15]};
				renderer = null;
				menu = new OptionMenu(GameResources.otherTexts[14], options, null, 1, 17);
				gameData.setSoftKeys(GameResources.otherTexts[176], null);
				break;
			}
			// The only screen here that shows a TextLabel and leaves menu null, so restore has no
			// effect for it.
			case 36:
				menu = null;
				renderer = new TextLabel(GameResources.otherTexts[127]);
				gameData.setSoftKeys(GameResources.otherTexts[180], GameResources.otherTexts[181]);
				break;
			// Level statistics. total adds three data entries for the current level: with data[43]
			// = 2 it sums data[92], data[93] and data[94].
			case 40:
			{
				gameData.playSound(-1);
				int total = 0;
				for (int i = 0; i < 3; i++)
					total += GameData.data[86 + GameData.data[43] * 3 + i];
				// The level is shown 1-based and the sub-stage as 1 + data[42] % 3, so it cycles 1
				// to 3; the score adds this run's state[18] to the stored data[41].
				String[] lines = {
						new StringBuffer().append(GameResources.otherTexts[18]).append(Integer.toString(GameData.data[43] + 1))
								.append("  ").append(GameResources.otherTexts[19]).append(Integer.toString(1 + GameData.data[42] % 3)).toString(),
						new StringBuffer().append(GameResources.otherTexts[55]).append(Integer.toString(state[18] + GameData.data[41]))
								.toString(),
						GameResources.otherTexts[56],
						Integer.toString(GameData.data[110 + GameData.data[43]]),
						GameResources.otherTexts[57],
						new StringBuffer().append(Integer.toString(state[49] + GameData.data[44])).append("/")
								.append(Integer.toString(total)).toString()
				};
				renderer = null;
				menu = new OptionMenu(GameResources.otherTexts[54], lines, null, 1, 17);
				menu.collapse(false);
				gameData.setSoftKeys(null, GameResources.otherTexts[178]);
				break;
			}
			case 44:
			{
				// Level intro: levelTexts[29 + level] followed by a blank line, the level's
				// data[110 + level] figure and five fixed lines.
				String intro = GameResources.levelTexts[29 + GameData.data[43]];
				String[] lines = {intro, "",
						new StringBuffer().append(GameResources.otherTexts[134]).append(Integer.toString(GameData.data[110 + GameData.data[43]]))
								.toString(),
						GameResources.otherTexts[135], GameResources.otherTexts[136], GameResources.otherTexts[137],
						GameResources.otherTexts[138], GameResources.otherTexts[139]};
				menu = new OptionMenu(new StringBuffer().append(GameResources.otherTexts[18]).append(GameData.data[43] + 1).toString(),
						lines, null, 1, 20);
				menu.collapse(false);
				renderer = null;
				gameData.setSoftKeys(GameResources.otherTexts[182], null);
				break;
			}
			case 45:
			{
				String[] options = {GameResources.otherTexts[38], GameResources.otherTexts[13], GameResources.otherTexts[37]};
				renderer = null;
				menu = new OptionMenu(GameResources.otherTexts[36], options, null, 1, 3);
				gameData.setSoftKeys(GameResources.otherTexts[176], null);
				break;
			}
			// Two options with the second one preselected.
			case 54:
			{
				String[] options = {GameResources.otherTexts[52], GameResources.otherTexts[53]};
				menu = new OptionMenu(GameResources.otherTexts[148], options, null, 1, 17);
				menu.setSelected(1);
				gameData.setSoftKeys(GameResources.otherTexts[176], GameResources.otherTexts[177]);
				break;
			}
			default:
				break;
			}
			// Only menus can be reselected; for screen -1 or 36 menu is null and prev is dropped.
			if( restore && menu!=null )
				menu.setSelected(prev);
		}
		catch(Exception e)
		{
		}
		state[4] = 0;
	}
	
	private void runCommand(int source, int target, int command)
	{
		// Zero is the empty command and does nothing, not even a sound.
		if (command == 0)
			return;

		// The sound bit is tested before the curve bit, so a code carrying both only plays a
		// sound. Any exception below ends the command but keeps the changes already made; in case
		// 12, for example, state[19] has already grown before the ring is spawned.
		try
		{
			// commands flagged with 0x1000 only play a sound
			if ((command & 0x1000) != 0)
			{
				gameData.playSound(command & 0xFFF);
				return;
			}
			// commands flagged with 0x2000 start a curve path, centred on the target or on the sprite itself
			if ((command & 0x2000) != 0 && sprites[source].attrs[29] == -1)
			{
				sprites[source].attrs[29] = (short) (command & 0x1FFF);
				sprites[source].attrs[32] = 0;
				if (target >= 0)
				{
					sprites[source].attrs[30] = (short) (sprites[target].posX >> 8);
					sprites[source].attrs[31] = (short) (sprites[target].posY >> 8);
				}
				else
				{
					sprites[source].attrs[30] = (short) (sprites[source].posX >> 8);
					sprites[source].attrs[31] = (short) (sprites[source].posY >> 8);
				}

				// Runs the command attached to point 0 of the new curve at once, with no target.
				runCommand(source, -1, GameResources.getCurvePointType(command & 0x1FFF, 0));
				// The curve spacing becomes the new state[22] in fixed point, replacing the old
				// value.
				state[22] = GameResources.getCurveSpacing(sprites[source].attrs[29]) << 8;
				state[34] = 0;
				state[20] = 1;
				return;
			}
			
			switch(command)
			{
			case 1:
			{
				// Points are the target's attrs[17] times the multiplier state[19]. The kind in
				// attrs[1] picks which of the counters state[76] to state[85] grow.
				int score = sprites[target].attrs[17] * state[19];
				state[18] += score;
				switch (sprites[target].attrs[1])
				{
				case 0:
				case 1:
				case 2:
					setSpriteState(target, 3, 0, sprites[target].attrs[18]);
					state[76]++;
					state[82] += score;
					break;
				case 3:
				case 4:
					setSpriteState(target, 3, 0, sprites[target].attrs[18]);
					state[77]++;
					state[83] += score;
					break;
				case 5:
					setSpriteState(target, 3, 0, sprites[target].attrs[18]);
					state[80]++;
					break;
				case 6:
				case 7:
				case 8:
				case 9:
					setSpriteState(target, 2, 5, sprites[target].attrs[18]);
					state[79]++;
					state[85] += score;
					break;
				case 10:
					setSpriteState(target, 3, 0, sprites[target].attrs[18]);
					break;
				case 25:
					state[81]++;
					setSpriteState(target, 3, 0, sprites[target].attrs[18]);
					break;
				case 43:
					setSpriteState(target, 3, 0, sprites[target].attrs[18]);
					// Kind 43 returns early, so its entity record keeps its value; every other
					// kind, including unlisted ones, reaches the write below.
					return;
				default:
					break;
				}
				entities[sprites[target].attrs[16]][3] = -1;
				break;
			}
			case 2:
				state[49]++;
				break;
			case 3:
				// The attrs[7] == 1 check applies only when there is a target; with target < 0 the
				// command runs in any sprite state.
				if (sprites[source].attrs[7] != 1 && target >= 0)
					return;

				// state[22] drops by attrs[19] * state[39] and is then floored at attrs[19] << 8.
				// With attrs[19] = 4 it cannot go below 1024, that is 4 whole units.
				state[22] -= sprites[source].attrs[19] * state[39];
				// 15360 is 60 << 8, so by the 92160-per-turn scale this sets 60 degrees. Cases 4
				// to 6 and 26 to 29 use 76800, that is 300 degrees.
				state[23] = 15360;
				state[29] = 0;
				state[20] = 1;
				state[24] = 0;
				state[26] = 0;
				
				if (state[22] < sprites[source].attrs[19] << 8)
					state[22] = sprites[source].attrs[19] << 8;

				// Spends one unit of state[49] to drop a kind-33 sprite at the source, copying its
				// attrs[19] and attrs[20] from the slot template. The unit is spent even if the
				// spawn fails.
				if (state[49] > 0 && sprites[source].attrs[7] == 1)
				{
					int index;
					if ((index = spawnSprite(33, -1, sprites[source].posX, sprites[source].posY)) >= 0)
					{
						setSpriteState(index, 1, 0, sprites[index].attrs[17]);
						sprites[index].attrs[18] = -1;
						sprites[index].attrs[19] = slots[33].attrs[19];
						sprites[index].attrs[20] = slots[33].attrs[20];
					}
					state[49]--;
				}
				
				if (target >= 0)
					setSpriteState(target, 2, 1, sprites[target].attrs[17]);

				// Sprites already in attrs[7] 9 or 10 keep their state; all others move to 10.
				if (sprites[source].attrs[7] != 9 && sprites[source].attrs[7] != 10)
					setSpriteState(source, 10, 9, 1000);
				
				state[95]++;
				gameData.playSound(3);
				break;
			case 4:
				if (sprites[source].attrs[7] != 1)
					return;
				state[22] -= sprites[source].attrs[19] * state[39];
				state[23] = 76800;
				state[29] = 0;
				state[20] = 1;
				state[24] = 0;
				state[26] = 0;
				if (state[22] < sprites[source].attrs[19] << 8)
					state[22] = sprites[source].attrs[19] << 8;
				
				if (state[49] > 0 && sprites[source].attrs[7] == 1)
				{
					int index;
					if ((index = spawnSprite(33, -1, sprites[source].posX, sprites[source].posY)) >= 0)
					{
						setSpriteState(index, 1, 0, sprites[index].attrs[17]);
						sprites[index].attrs[18] = -1;
						sprites[index].attrs[19] = slots[33].attrs[19];
						sprites[index].attrs[20] = slots[33].attrs[20];
					}
					state[49]--;
				}
				
				if (target >= 0)
					setSpriteState(target, 2, 1, sprites[target].attrs[17]);
				
				// Same as case 3 but always needs attrs[7] == 1, and it sets 300 degrees and
				// sprite state 11.
				setSpriteState(source, 11, 9, 1000);
				state[95]++;
				gameData.playSound(3);
				break;
			case 5:
			{
				if (sprites[source].attrs[7] != 1)
					return;
				state[22] -= sprites[source].attrs[19] * state[39];
				state[23] = 76800;
				state[29] = 0;
				state[20] = 1;
				state[24] = 0;
				state[26] = 0;
				if (state[22] < sprites[source].attrs[19] << 8)
					state[22] = sprites[source].attrs[19] << 8;

				if (state[49] > 0 && sprites[source].attrs[7] == 1)
				{
					int index;
					if ((index = spawnSprite(33, -1, sprites[source].posX, sprites[source].posY)) >= 0)
					{
						setSpriteState(index, 1, 0, sprites[index].attrs[17]);
						sprites[index].attrs[18] = -1;
						sprites[index].attrs[19] = slots[33].attrs[19];
						sprites[index].attrs[20] = slots[33].attrs[20];
					}
					state[49]--;
				}
				
				int index;
				// Beyond case 4, this also spawns a kind-34 sprite, without spending state[49],
				// and moves the source to state 12.
				if ((index = spawnSprite(34, -1, sprites[source].posX, sprites[source].posY)) >= 0)
				{
					setSpriteState(index, 1, 0, sprites[index].attrs[17]);
					sprites[index].attrs[18] = -1;
				}

				setSpriteState(source, 12, 9, 1000);
				state[95]++;
				gameData.playSound(3);
				break;
			}
			case 6:
				if (sprites[source].attrs[7] != 1)
					return;
				state[22] -= sprites[source].attrs[19] * state[39];
				state[23] = 76800;
				state[29] = 0;
				state[20] = 1;
				state[24] = 0;
				state[26] = 0;
				if (state[22] < sprites[source].attrs[19] << 8)
					state[22] = sprites[source].attrs[19] << 8;

				// This command spends up to three units of state[49] in turn: one at the target,
				// when there is one (target >= 0), and two at the source with either attrs[19] or
				// attrs[20] cleared.
				if (state[49] > 0 && target >= 0)
				{
					int index;
					if ((index = spawnSprite(33, -1, sprites[target].posX, sprites[target].posY)) >= 0)
					{
						setSpriteState(index, 1, 0, sprites[index].attrs[17]);
						sprites[index].attrs[18] = -1;
						sprites[index].attrs[19] = slots[33].attrs[19];
						sprites[index].attrs[20] = slots[33].attrs[20];
					}
					state[49]--;
				}
				
				if (state[49] > 0)
				{
					int index;
					if ((index = spawnSprite(33, -1, sprites[source].posX, sprites[source].posY)) >= 0)
					{
						setSpriteState(index, 1, 0, sprites[index].attrs[17]);
						sprites[index].attrs[18] = -1;
						sprites[index].attrs[19] = 0;
						sprites[index].attrs[20] = slots[33].attrs[20];
					}
					state[49]--;
				}
				
				if (state[49] > 0)
				{
					int index;
					if ((index = spawnSprite(33, -1, sprites[source].posX, sprites[source].posY)) >= 0)
					{
						setSpriteState(index, 1, 0, sprites[index].attrs[17]);
						sprites[index].attrs[18] = -1;
						sprites[index].attrs[19] = slots[33].attrs[19];
						sprites[index].attrs[20] = 0;
					}
					state[49]--;
				}
				
				if (target >= 0)
					setSpriteState(target, 2, 1, sprites[target].attrs[17]);

				setSpriteState(source, 11, 9, 1000);
				state[95]++;
				// state[98] counts only this variant, on top of the state[95] count shared by
				// cases 3 to 6.
				state[98]++;
				gameData.playSound(3);
				break;
			case 7:
				state[33] = 1;
				break;
			case 8:
			{
				if (state[29] != 0)
					return;

				// angles are kept in 8-bit fixed point, 92160 being 360 degrees
				if ((state[23] >> 8) < 180)
				{
					state[23] -= sprites[target].attrs[17] * 25;
					if (state[23] < 0)
						state[23] = 0;
				}
				else
				{
					state[23] += sprites[target].attrs[17] * 25;
					if (state[23] >= 92160)
						state[23] = 0;
				}
				state[22] += sprites[target].attrs[18] * 25;
				// Tables are indexed in 5-degree steps: state[23] = 23040 (90 degrees) gives index
				// 18.
				int index = (state[23] >> 8) / 5;
				// The >> 8 applies to the whole product, because * binds tighter than >>.
				// state[97] keeps the highest whole part state[22] has reached.
				state[22] += sprites[target].attrs[18] * cosTable[index] * 25 >> 8;
				if ((state[22] >> 8) >= state[97])
					state[97] = state[22] >> 8;

				sprites[source].posX += sprites[target].attrs[19] * 25 >> 8;
				break;
			}
			case 9:
			{
				if (state[29] != 0)
					return;

				state[23] += sprites[target].attrs[17] * 25;
				// An angle landing between 60 and 180 degrees, exclusive, snaps back to 60.
				// Example: 20000 becomes 15360. At 360 or more it wraps by one turn.
				if (state[23] < 46080 && state[23] > 15360)
					state[23] = 15360;
				else if (state[23] >= 92160)
					state[23] -= 92160;

				int index = (state[23] >> 8) / 5;
				state[22] += sprites[target].attrs[18] * sineTable[index] * 25 >> 8;
				if ((state[22] >> 8) >= state[97])
					state[97] = state[22] >> 8;

				sprites[source].posY -= sprites[target].attrs[19] * 25 >> 8;
				break;
			}
			case 10:
			{
				if (state[29] != 0)
					return;

				state[23] -= sprites[target].attrs[17] * 25;
				// The mirror case: between 180 and 300 degrees it snaps to 300, and a negative
				// angle wraps up by one turn.
				if (state[23] > 46080 && state[23] < 76800)
					state[23] = 76800;
				else if (state[23] < 0)
					state[23] += 92160;
				
				int index = (state[23] >> 8) / 5;
				state[22] -= sprites[target].attrs[18] * sineTable[index] * 25 >> 8;
				if ((state[22] >> 8) >= state[97])
					state[97] = state[22] >> 8;

				sprites[source].posY += sprites[target].attrs[19] * 25 >> 8;
				break;
			}
			case 11:
			{
				// Twice the whole part of state[22], divided by data[37], plus 3 when that whole
				// part reaches attrs[17]. Example: state[22] = 2560 and data[37] = 4 give 20 / 4 =
				// 5, or 8 with the bonus. A zero data[37] throws and the command ends here.
				int damagecount = (state[22] >> 8 << 1) / GameData.data[37];
				if ((state[22] >> 8) >= sprites[source].attrs[17])
					damagecount += 3;

				int index;
				if ((index = spawnSprite(35, -1, sprites[target].posX, sprites[target].posY)) >= 0)
				{
					if (damagecount >= 20)
						sprites[index].attrs[23] = 4136;
					else
						sprites[index].attrs[23] = 4135;

					// Addition binds before |, so the image is (41 + count % 10) with bit 0x1000
					// set.
					sprites[index].attrs[24] = (short) (41 + damagecount % 10 | 0x1000);

					setSpriteState(index, 1, 0, sprites[index].attrs[17]);
					sprites[index].attrs[18] = -1;
				}

				int points = damagecount * state[19];
				state[18] += points;
				state[87] += points;
				break;
			}
			case 12:
			{
				// The multiplier grows before anything else, so the ring image below follows its
				// new value: 4 gives 4355, 3 gives 4354, any other value 4353.
				state[19]++;
				spawnSprite(36, -1, sprites[source].posX, sprites[source].posY);
				// state[247] is state[211 + 36], the first pool sprite of kind 36; the spawnSprite
				// return value is ignored here, and the ring below uses the returned index without
				// a negative check, which the catch absorbs.
				int id = state[247];
				setSpriteState(id, 1, 0, sprites[id].attrs[17]);
				sprites[id].attrs[18] = (short) source;

				// state[37] keeps the spawned sprite's attrs[17]; case 13 does the same for kind
				// 37 in state[38].
				state[37] = sprites[id].attrs[17];
				int ring = spawnSprite(49, -1, sprites[source].posX, sprites[source].posY);
				if (state[19] == 4)
					sprites[ring].attrs[23] = 4355;
				else if (state[19] == 3)
					sprites[ring].attrs[23] = 4354;
				else
					sprites[ring].attrs[23] = 4353;

				setSpriteState(ring, 1, 0, sprites[ring].attrs[17]);
				sprites[ring].attrs[18] = -1;
				break;
			}
			case 13:
			{
				spawnSprite(37, -1, sprites[source].posX, sprites[source].posY);
				int id = state[248];
				setSpriteState(id, 1, 0, sprites[id].attrs[17]);
				sprites[id].attrs[18] = (short) source;

				state[38] = sprites[id].attrs[17];
				break;
			}
			case 14:
			{
				// A fixed 20 points times the multiplier. The follower appears at the centre of
				// sprite state[232]: with attrs[2] = 16 the x offset is (16 << 8) / 2 = 2048, that
				// is 8 units.
				int points = 20 * state[19];
				state[18] += points;
				state[84] += points;
				state[78]++;

				int id = state[232];
				spawnSprite(42, -1, sprites[id].posX + (sprites[id].attrs[2] << 8) / 2, sprites[id].posY + (sprites[id].attrs[3] << 8) / 2);
				break;
			}
			case 15:
				// By the state[211 + kind] layout, state[232] is the first kind-21 sprite,
				// state[273] kind 62, state[284] kind 73, state[285] kind 74 and state[290] kind
				// 79. All fit within the 80 slots.
				setSpriteState(state[232], 8, -1, -1);
				break;
			case 16:
				setSpriteState(state[232], 1, -1, -1);
				break;
			case 17:
				setSpriteState(target, 0, -1, -1);
				break;
			case 18:
			{
				// The returned index is used unchecked; a failed spawn throws into the catch
				// before its state is set.
				int id = spawnSprite(45, -1, sprites[source].posX, sprites[source].posY);
				setSpriteState(id, 1, 0, sprites[id].attrs[17]);
				break;
			}
			case 19:
			{
				int id;
				// The y position is shifted down by half of attrs[3], turned into fixed point.
				if ((id = spawnSprite(47, -1, sprites[source].posX, sprites[source].posY + (sprites[source].attrs[3] / 2 << 8))) >= 0)
				{
					setSpriteState(id, 1, 0, sprites[id].attrs[17]);
					sprites[id].attrs[18] = -1;
				}
				break;
			}
			case 20:
			{
				int id = spawnSprite(46, -1, sprites[source].posX, sprites[source].posY);
				setSpriteState(id, 1, 0, sprites[id].attrs[17]);
				if (target >= 0)
				{
					int other = spawnSprite(46, -1, sprites[target].posX, sprites[target].posY);
					setSpriteState(other, 1, 0, sprites[other].attrs[17]);
				}
				break;
			}
			case 21:
			{
				int id;
				if (target >= 0)
					id = spawnSprite(50, -1, sprites[target].posX, sprites[target].posY);
				else
					id = spawnSprite(50, -1, sprites[source].posX, sprites[source].posY);

				if (id >= 0)
				{
					setSpriteState(id, 1, 0, sprites[id].attrs[17]);
					sprites[id].attrs[18] = -1;
				}
				break;
			}
			case 22:
				// Cases 22 and 23 are identical. Each of cases 22 to 25 sets sprite state[273] to
				// state 1 with its own image before queueSpriteSlots.
				setSpriteState(state[273], 1, -1, -1);
				sprites[state[273]].attrs[23] = 4350;
				queueSpriteSlots(state[273]);
				break;
			case 23:
				setSpriteState(state[273], 1, -1, -1);
				sprites[state[273]].attrs[23] = 4350;
				queueSpriteSlots(state[273]);
				break;
			case 24:
				setSpriteState(state[273], 1, -1, -1);
				sprites[state[273]].attrs[23] = 4351;
				sprites[state[273]].attrs[24] = -1;
				queueSpriteSlots(state[273]);
				break;
			case 25:
				setSpriteState(state[273], 1, -1, -1);
				sprites[state[273]].attrs[23] = 78;
				sprites[state[273]].attrs[24] = -1;
				queueSpriteSlots(state[273]);
				break;
			case 26:
				// Cases 26 to 29 point the heading at 300 degrees and set the source's attrs[23]
				// to attrs[25]; only case 26 sets attrs[25] to a real image.
				state[23] = 76800;
				sprites[source].attrs[23] = 7;
				sprites[source].attrs[24] = 9;
				sprites[source].attrs[25] = 4303;
				break;
			case 27:
				state[23] = 76800;
				sprites[source].attrs[23] = 7;
				sprites[source].attrs[24] = 9;
				sprites[source].attrs[25] = -1;
				break;
			case 28:
			{
				int id = state[285];
				state[23] = 76800;
				sprites[source].attrs[23] = 6;
				sprites[source].attrs[24] = 9;
				sprites[source].attrs[25] = -1;
				// Besides the source change, case 28 also resets the kind-74 sprite's images and
				// queues it.
				sprites[id].attrs[23] = 2;
				sprites[id].attrs[24] = -1;
				queueSpriteSlots(id);
				break;
			}
			case 29:
				state[23] = 76800;
				sprites[source].attrs[23] = 6;
				sprites[source].attrs[24] = 9;
				sprites[source].attrs[25] = -1;
				break;
			case 30:
			{
				int id = state[290];
				// Cases 30 to 33 differ only in the image given to the kind-79 sprite, 54 to 57.
				setSpriteState(id, 1, -1, -1);
				sprites[id].attrs[23] = 54;
				queueSpriteSlots(id);
				break;
			}
			case 31:
			{
				int id = state[290];
				setSpriteState(id, 1, -1, -1);
				sprites[id].attrs[23] = 55;
				queueSpriteSlots(id);
				break;
			}
			case 32:
			{
				int id = state[290];
				setSpriteState(id, 1, -1, -1);
				sprites[id].attrs[23] = 56;
				queueSpriteSlots(id);
				break;
			}
			case 33:
			{
				int id = state[290];
				setSpriteState(id, 1, -1, -1);
				sprites[id].attrs[23] = 57;
				queueSpriteSlots(id);
				break;
			}
			case 34:
				setSpriteState(state[284], 1, -1, -1);
				queueSpriteSlots(state[284]);
				break;
			case 35:
				// Only case 35 returns the kind-73 sprite to state 0 and queues nothing; cases 34,
				// 36 and 37 set state 1, and 36 and 37 are identical.
				setSpriteState(state[284], 0, -1, -1);
				break;
			case 36:
			{
				int id = state[284];
				setSpriteState(id, 1, -1, -1);
				sprites[id].attrs[23] = 4368;
				queueSpriteSlots(id);
				break;
			}
			case 37:
			{
				int id = state[284];
				setSpriteState(id, 1, -1, -1);
				sprites[id].attrs[23] = 4368;
				queueSpriteSlots(id);
				break;
			}
			default:
				break;
			}
		}
		catch(Exception e)
		{
		}
	}
}
