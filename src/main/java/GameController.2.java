/*
 * Loads per-type object definitions from a packed resource, builds a strip of minimap images, and
 * dispatches pending menu commands. loadObjects slices each needed type's record out of one buffer
 * using an offset table and adjusts some of its fields. It then clones a run of sprites per type
 * and sums their data[13] sizes, and that total sizes drawList and drawOrder. buildMinimap reads
 * each item's type fields from objectTypes, so it needs loadObjects to have run first. The state
 * array holds shared values at fixed indices, including per-type tables at bases 131, 214 and 297
 * for the 83 types.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController implements Screen {
	private SnoopyRedBaron midlet;
	private Display display;
	private Hud hud;
	private Scene scene;
	private int[] state = new int[380];
	private int[] cellsB;
	private Sprite[] sprites;
	private short[][] items;
	private Sprite[] objectTypes = new Sprite[83];
	private short[][] drawList;
	private short[] drawOrder;
	private int[][] paths2;
	private Image[] images;
	private boolean dirty = false;

	/**
	 * Any Exception or Error ends loading early, keeping whatever objectTypes and sprites were
	 * filled so far.
	 */
	private void loadObjects() {
		try {
			byte[] buffer = new byte[6008];
			InputStream object;
			(object = this.getClass().getResourceAsStream(
					"/object.bin")).read(buffer);
			object.close();

			display.setProgress(70);
			// header: number of entries, followed by a table of 4-byte start offsets
			int pointCount = (buffer[0] & 255) << 8 | buffer[1] & 255;
			short dataLength = 0;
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
					if (state[type + 297] == pointCount - 1) {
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
					// low 13 bits rescaled by Resources.adjust, and the flag is put back
					// afterwards.
					switch (objectTypes[type].data[0]) {
					case 3: {
						short value = objectTypes[type].data[19];
						// Only remainders 0 and 2 set state[57]; remainder 1 leaves it unchanged.
						if (Display.vars[42] % 3 == 0) {
							state[57] = Resources.adjust(7, value,
									Display.vars[37])
									| 0x2000;
							break;
						}
						if (Display.vars[42] % 3 == 2) {
							state[57] = Resources.adjust(8, value,
									Display.vars[37])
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
								.adjust(objectTypes[type].data[27] & 8191,
										magnitude, Display.vars[37]);
						objectTypes[type].data[28] = (short) Resources
								.adjust(objectTypes[type].data[28] & 8191,
										magnitude, Display.vars[37]);
						short value = objectTypes[type].data[26];
						if ((objectTypes[type].data[35] & 8192) != 0) {
							objectTypes[type].data[35] = (short) (Resources
									.adjust(objectTypes[type].data[35] & 8191,
											value, Display.vars[37]) | 8192);
						}
						break;
					}
					case 8: {
						short value = objectTypes[type].data[18];
						if ((objectTypes[type].data[17] & 8192) != 0) {
							objectTypes[type].data[17] = (short) (Resources
									.adjust(objectTypes[type].data[17] & 8191,
											value, Display.vars[37]) | 8192);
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
						sprites[state[type + 214] + offset1].data[14] = dataLength;
						dataLength += sprites[state[type + 214] + offset1].data[13];
					}
				}

			}

			display.setProgress(90);
			drawList = new short[dataLength][7];
			drawOrder = new short[dataLength];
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
					short type = objectTypes[items[i][0]].data[10];
					short w = objectTypes[items[i][0]].data[8];
					short h = objectTypes[items[i][0]].data[9];
					// Types with a negative colour index in data[10] or a non-positive size are
					// not drawn.
					if (type >= 0 && w > 0 && h > 0) {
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

						// A rect crossing the right edge is also drawn on the next image. For
						// example, x=230 and w=20 also draws at -10 there.
						if (x + w >= 240) {
							Graphics imageGraph;
							(imageGraph = images[screenOffset + 1]
									.getGraphics()).setColor(Resources.colors[type]);
							imageGraph.fillRect(x - 240, y, w, h);
						}

						Graphics imageGraph;
						(imageGraph = images[screenOffset].getGraphics())
								.setColor(Resources.colors[type]);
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
			int offset = pathYAt(gameX);
			imageGraph.drawLine(imgX - screenOffset, offset * 320
					/ (state[9] << 3), imgX - screenOffset, 40);
		}
	}

	/**
	 * Runs the action chosen by Display.vars[22] between beginCommand and endCommand. Commands 56
	 * and 57 reset it to -1 afterwards; the others leave it set.
	 */
	public final void processInput() {
		try {
			display.beginCommand();
			switch (Display.vars[22]) {
			case 34:
				setScreen(34, false);
				state[25] = 0;
				break;
			case 39:
				display.openLink("redGMD");
				break;
			case 56:
				// state[0] decides what is applied: 12 applies 0, 13 applies Display.vars[46], and
				// 14 applies 3 plus Display.vars[45]. For 14, the message depends on whether
				// Display.vars[47] is negative.
				if (state[0] == 12) {
					applySelection(0);
					display.showMessage(Resources.texts[183], null);
				} else if (state[0] == 13) {
					applySelection(Display.vars[46]);
					display.showMessage(Resources.texts[183], null);
				} else if (state[0] == 14) {
					applySelection(3 + Display.vars[45]);
					if (Display.vars[47] >= 0) {
						display.showMessage(Resources.texts[182], null);
					} else {
						display.showMessage(Resources.texts[186], null);
					}
				}
				Display.vars[22] = -1;
				break;
			case 57:
				state[0] = 16;
				resetLevel();
				dirty = false;
				display.setMode(-1);
				Display.vars[22] = -1;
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

}
