/*
 * Draws one frame of a 128x160 game screen, choosing what to draw from the mode in state[0]. Modes
 * 12 to 14 draw a scene held in flat int tables of rectangles, tiles and text blocks, offset by a
 * camera in state[10] and state[11] and sized by the scale GameData.values[37]. Mode 14 adds a
 * white page with a grey border, and mode 13 adds a counter. Modes 15, 19, 23 and 24 fill the
 * background and call drawBands, drawParts and drawGround; 15 adds a status row, while 23 and 24
 * add a scrolling list panel built from labels. When state[4] is 0, renderer and menu then paint
 * on top, and any exception ends the frame silently.
 */
import javax.microedition.lcdui.Graphics;

final public class EventScript implements Drawable
{
	private SnoopyRedBaron game;
	private GameData gameData;
	private OptionMenu menu;
	private TextLabel renderer;
	/**
	 * Shared int state read by index, holding the mode, the camera, table counts, panel geometry,
	 * list scroll and HUD values.
	 */
	private int[] state = new int[371];
	/**
	 * Set to true in modes 12 to 14 when all three table counts are zero.
	 */
	public static boolean loaded = false;
	
	/**
	 * Eight ints per rectangle: fill colour [1], x [2], y [3], width [4], height [5], border
	 * colour [6] (negative means no border) and visible flag [7].
	 */
	private int[] rects;
	/**
	 * Seven ints per tile run: sprite id in the low 12 bits of [1], x [2], y [3], extra columns
	 * [4], extra rows [5] and visible flag [6].
	 */
	private int[] tiles;
	private int[] texts;
	/**
	 * Text blocks in texts point at consecutive slices of this array.
	 */
	private String[] wrappedLines;
	private Sprite[] sprites;
	private int[][] bands;
	/**
	 * Rows for the list panels of modes 23 and 24, with three columns per row; drawing starts at
	 * row state[75].
	 */
	private String[][] labels = new String[22][3];
	/**
	 * Count shown after the title in the mode 24 panel.
	 */
	private int bonusCount = 0;
	public static boolean cheatUsed = false;
	
	public final void paint(Graphics g)
	{
		try
		{
			// These are 0 everywhere in this method, so the background fills below start at the
			// screen origin.
			int vib_x = 0, vib_y = 0;
			
			switch(state[0])
			{
				case 12:
				case 13:
				case 14:
				{
					// 描画するものがない
					if(state[128] == 0 && state[129] == 0 && state[130] == 0)
					{
						// Drawing stops for an empty scene, but the renderer and menu overlay
						// below still run.
						loaded = true;
						break;
					}
					
					// Positions in state and in the rectangle, tile and text tables are 24.8 fixed
					// point, so ">> 8" gives whole pixels. For example, 2560 >> 8 is 10.
					int ox = state[10] >> 8;
					int oy = state[11] >> 8;
					
					// Mode 14 fills a 138x160 white page at the camera position. The other modes
					// fill the whole screen with palette entry state[117].
					if(state[0] == 14)
					{
						g.translate(0, 0);
						g.setColor(0x00FFFFFF);
						g.setClip(ox, oy, 138, 160);
						g.fillRect(ox, oy, 138, 160);
						g.translate(0, 0);
					}
					else
					{
						g.translate(0, 0);
						g.setColor(GameResources.palette[state[117]]);
						g.setClip(0, 0, 128, 160);
						g.fillRect(0, 0, 128, 160);
					}
					
					int tx, ty;
					if(state[0] == 14)
					{
						// Centres a page (3712+128)*s>>8 pixels wide, where s is values[37]. With
						// s = 8 the page is 120 wide and tx = (128-120)/2 = 4.
						tx = (128 - ((3712 * GameData.values[37] >> 8) + (128 * GameData.values[37] >> 8))) / 2;
						g.translate(tx, 0);
						
						int lineHeight = GameResources.getLineHeight(0) + 1;
						int textLines = 0;
						// The text height taken into account is the line count of the first
						// visible text block only.
						for(int n = 0; n < state[130]; n++)
						{
							if(texts[n * 11 + 10] != 0)
							{
								textLines = 0 + texts[n * 11 + 8];
								break;
							}
						}
						
						// With s = 8 the page needs 4+48+10 = 62 rows plus the text. When this
						// leaves ty negative, the view moves up so the bottom fits.
						ty = 160 - ((128 * GameData.values[37] >> 8) + (1536 * GameData.values[37] >> 8) + 11 - 1) - textLines * lineHeight;
						if(ty < 0)
						{
							g.translate(0, ty);
						}
						else
						{
							ty = 0;
						}
					}
					else
					{
						// With s = 8 the width is 8*29/2 = 116, so tx = 6, and ty = 160-120 = 40,
						// which is positive and so is reset to 0.
						tx = (128 - GameData.values[37] * 29 / 2) / 2;
						g.translate(tx, 0);
						
						ty = 160 - GameData.values[37] * 15;
						if(ty < 0)
						{
							g.translate(0, ty);
						}
						else
						{
							ty = 0;
						}
					}
					
					// In translated coordinates (-tx, -ty) is the screen origin, so this clip
					// covers the screen, 210 rows tall so shifted content is not cut.
					g.setClip(-tx, -ty, 128, 210);
					
					// 矩形
					for(int n = 0; n < state[128]; n++)
					{
						int p = n << 3;
						if(rects[p + 7] != 0)
						{
							// The fill starts 5 pixels left of the rectangle's x and is 5 wider,
							// while the border below uses the unextended x.
							g.setClip((rects[p + 2] >> 8) - (ox + 5), (rects[p + 3] >> 8) - oy,
								(rects[p + 4] >> 8) + 5, rects[p + 5] >> 8);
							g.setColor(rects[p + 1]);
							g.fillRect((rects[p + 2] >> 8) - (ox + 5), (rects[p + 3] >> 8) - oy,
								(rects[p + 4] >> 8) + 5, rects[p + 5] >> 8);
							
							if(rects[p + 6] >= 0)
							{
								g.setColor(rects[p + 6]);
								g.drawRect((rects[p + 2] >> 8) - ox, (rects[p + 3] >> 8) - oy,
									(rects[p + 4] >> 8) - 1, (rects[p + 5] >> 8) - 1);
							}
							// The clip is restored after each rectangle so the next element is not
							// limited to this one's area.
							g.setClip(-tx, -ty, 128, 210);
						}
					}
					
					// タイル
					for(int n = 0; n < state[129]; n++)
					{
						int p = n * 7;
						if(tiles[p + 6] != 0)
						{
							int sprite = tiles[p + 1] & 0xfff;
							int sx = tiles[p + 2] >> 8;
							int sy = tiles[p + 3] >> 8;
							// Draws (columns+1) by (rows+1) copies, each one sprite width or
							// height apart, so 0 and 0 gives a single sprite.
							for(int cx = 0; cx < tiles[p + 4] + 1; cx++)
							{
								for(int cy = 0; cy < tiles[p + 5] + 1; cy++)
								{
									GameResources.drawSprite(g, sprite,
										sx + cx * GameResources.getSpriteWidth(sprite) - ox,
										sy + cy * GameResources.getSpriteHeight(sprite) - oy);
								}
							}
						}
					}
					
					// Parts are drawn after rectangles and tiles and so appear on top of them.
					drawParts(g);
					
					// 枠
					if(state[0] == 14)
					{
						g.setColor(0x00FFFFFF);
						g.setClip(-tx, 0, 138, 210);
						g.setColor(0x00999999);
						
						int x1 = (0 * GameData.values[37] >> 8) - ox;
						int x2 = (0 * GameData.values[37] >> 8) - ox;
						int x3 = (3712 * GameData.values[37] >> 8) - ox - 1;
						int x4 = (0 * GameData.values[37] >> 8) - ox;
						int frameX = (128 * GameData.values[37] >> 8) - ox;
						int y1 = (0 * GameData.values[37] >> 8) - oy;
						int y2 = (0 * GameData.values[37] >> 8) - oy;
						int y3 = (0 * GameData.values[37] >> 8) - oy;
						int y4 = (1664 * GameData.values[37] >> 8) - oy;
						int frameY = (128 * GameData.values[37] >> 8) - oy;
						int w1 = 4096 * GameData.values[37] >> 8;
						int w2 = 128 * GameData.values[37] >> 8;
						int w3 = (128 * GameData.values[37] >> 8) + 1;
						int w4 = 4096 * GameData.values[37] >> 8;
						int frameW = (3584 * GameData.values[37] >> 8) - 1;
						int h1 = 128 * GameData.values[37] >> 8;
						int h2 = 2816 * GameData.values[37] >> 8;
						int h3 = 2816 * GameData.values[37] >> 8;
						// The bottom bar runs from y4 to the screen bottom, allowing for the
						// vertical shift ty.
						int h4 = 160 - y4 - ty;
						int frameH = (1536 * GameData.values[37] >> 8) - 1;
						
						// Keeps the left border at least 3 pixels on screen. With s = 8 the limit
						// is -1, so for tx = -3 we get d = 2: the bars move right by 2 and the
						// frame narrows by 4.
						if(tx < -(128 * GameData.values[37] >> 8) + 3)
						{
							int d = -(128 * GameData.values[37] >> 8) + 3 - tx;
							x1 += d;
							x2 += d;
							x3 -= d;
							x4 += d;
							frameX += d;
							frameW -= d << 1;
						}
						// In the same way, the top bar's lower edge is pushed down to at least 3
						// pixels below the screen top.
						if(y1 + ty + h1 < 3)
						{
							int d = 3 - (y1 + ty + h1);
							y1 += d;
							frameY += d;
							frameH -= d;
						}
						
						g.fillRect(x1, y1, w1, h1);
						g.fillRect(x2, y2, w2, h2);
						g.fillRect(x3, y3, w3, h3);
						g.fillRect(x4, y4, w4, h4);
						g.setColor(0);
						g.drawRect(frameX, frameY, frameW, frameH);
					}
					
					if(state[0] == 13)
					{
						g.translate(0, 0);
						int textY = 128 * GameData.values[37] >> 8;
						String suffix = " / " + Integer.toString(GameData.values[110 + GameData.values[43]]);
						// Shows "?" unless the sprite selected by state[269] has 77 in params[23].
						if(sprites[state[269]].params[23] != 77)
						{
							GameResources.drawText(g, 1, "?" + suffix,
								3584 * GameData.values[37] >> 8, textY - oy, Graphics.TOP|Graphics.RIGHT);
						}
						else
						{
							int count = state[49] + GameData.values[44];
							if(GameData.values[46] == 1)
							{
								// 点滅
								if((int)(System.currentTimeMillis() % 800L) <= 400)
								{
									GameResources.drawText(g, 1, "" + count + suffix,
										3584 * GameData.values[37] >> 8, textY - oy, Graphics.TOP|Graphics.RIGHT);
								}
							}
							else
							{
								GameResources.drawText(g, 1, "" + count + suffix,
									3584 * GameData.values[37] >> 8, textY - oy, Graphics.TOP|Graphics.RIGHT);
							}
						}
						g.translate(0, 0);
					}
					
					if(state[0] == 14)
					{
						// Mode 14 removes its horizontal centring before the text, so text uses
						// screen x. Other modes keep tx until after the text.
						g.translate(-tx, 0);
					}
					
					// テキスト
					for(int n = 0; n < state[130]; n++)
					{
						// Each text block takes 11 ints: font [2], x [3], y [4], box height [6],
						// alignment [7] (0 centre, 5 right, anything else left), line count [8],
						// first index into wrappedLines [9] and visible flag [10].
						int p = n * 11;
						if(texts[p + 10] != 0)
						{
							int bx = (texts[p + 3] >> 8) - ox;
							int by = (texts[p + 4] >> 8) - oy;
							int bh = texts[p + 6] >> 8;
							int font = texts[p + 2];
							
							// Copies this block's lines out of wrappedLines, starting at index
							// texts[p+9].
							String[] lines = new String[texts[p + 8]];
							int m = 0;
							for(int k = texts[p + 9]; k < texts[p + 9] + lines.length; k++)
							{
								lines[m++] = wrappedLines[k];
							}
							
							int line = 0;
							int lh = GameResources.getLineHeight(font) + 1;
							int anchor;
							if(texts[p + 7] == 0)
							{
								anchor = Graphics.TOP|Graphics.HCENTER;
							}
							else if(texts[p + 7] == 5)
							{
								anchor = Graphics.TOP|Graphics.RIGHT;
							}
							else
							{
								anchor = Graphics.TOP|Graphics.LEFT;
							}
							
							by--;
							// Lines are drawn every lh pixels until either the box height or the
							// line list runs out, whichever comes first. A zero line count draws
							// nothing.
							for(int dy = 0; dy <= bh && line < lines.length; dy += lh)
							{
								GameResources.drawText(g, font, lines[line++], bx, by + dy, anchor);
								if(line >= lines.length)
								{
									break;
								}
							}
						}
					}
					
					if(state[0] == 14)
					{
						g.translate(0, 0);
						g.translate(0, 0);
					}
					else
					{
						g.translate(-tx, 0);
						g.translate(0, 0);
					}
					
					// After the mode-specific undo only the vertical shift remains, and removing
					// it here returns the translation to what it was on entry.
					if(ty < 0)
					{
						g.translate(0, -ty);
					}
					break;
				}
				case 15:
				{
					// The play modes fill the whole screen with palette entry state[116].
					g.setColor(GameResources.palette[state[116]]);
					g.setClip(0 + vib_x, 0 + vib_y, 128, 160);
					g.fillRect(0 + vib_x, 0 + vib_y, 128, 160);
					drawBands(g);
					drawParts(g);
					drawGround(g);
					try
					{
						int x = 2, y = 2, n = 0;
						
						GameResources.drawSprite(g,16,x,y);
						x += (n = GameResources.getSpriteWidth(16)) + 2;
						// Shows the count state[49] over the total GameData.values[86 +
						// values[42]] in font state[106].
						GameResources.drawText(g,state[106],state[49]+" / "+GameData.values[86 + GameData.values[42]],x,y,20);
						// The cursor always advances by the width of "000 / 000", so the following
						// icons do not move as the digits change.
						x += GameResources.stringWidth(state[106],"000 / 000") + 1;
						
						// Shown steadily above 2000, and below that visible for the first 250 of
						// every 500 units. For example 1300 % 500 = 300, so the icon is hidden.
						if(state[37] > 0 && (state[37] > 2000 || state[37]%500 < 250))
						{
							switch(state[19])
							{
								case 3:
								{
									GameResources.drawSprite(g,18,x,y);
									x += GameResources.getSpriteWidth(18)+1;
									GameResources.drawSprite(g,258,x,y);
									break;
								}
								case 4:
								{
									GameResources.drawSprite(g,18,x,y);
									x += GameResources.getSpriteWidth(18)+1;
									GameResources.drawSprite(g,259,x,y);
									break;
								}
								default:
								{
									GameResources.drawSprite(g,18,x,y);
									x += GameResources.getSpriteWidth(18)+1;
									GameResources.drawSprite(g,257,x,y);
									break;
								}
							}
							// The step always uses the width of sprite 259, whichever sprite was
							// drawn.
							x += GameResources.getSpriteWidth(259) + 2;
						}
						else
						{
							// When hidden, the cursor still advances by the same amount so the
							// next icon stays in place.
							x += GameResources.getSpriteWidth(18)+1+GameResources.getSpriteWidth(259) + 2;
						}
						
						if(state[38] > 0 && (state[38] > 2000 || state[38]%500 < 250))
						{
							GameResources.drawSprite(g,137,x,y);
						}
						
						// Sprite 138 sits against the right edge, ending at x = 125.
						x = 126 - (GameResources.getSpriteWidth(138)+1);
						if(GameData.values[17] != 0 || GameData.values[18] != 0)
						{
							GameResources.drawSprite(g,138,x,y);
						}
					}
					catch(Exception ignored)
					{}
					
					// A negative state[109] hides the marker. Otherwise sprite 273 is centred
					// horizontally with its vertical centre at state[109].
					if(state[109] >= 0)
					{
						GameResources.drawSprite(
							g,
							273,
							(128 - GameResources.getSpriteWidth(273)) / 2,
							state[109]-(GameResources.getSpriteHeight(273)/2)
						);
					}
					break;
				}
				case 19:
				{
					g.setColor(GameResources.palette[state[116]]);
					g.setClip(0 + vib_x, 0 + vib_y, 128, 160);
					g.fillRect(0 + vib_x, 0 + vib_y, 128, 160);
					drawBands(g);
					drawParts(g);
					drawGround(g);
					break;
				}
				case 23:
				{
					g.setColor(GameResources.palette[state[116]]);
					g.setClip(0 + vib_x, 0 + vib_y, 128, 160);
					g.fillRect(0 + vib_x, 0 + vib_y, 128, 160);
					
					drawBands(g);
					drawParts(g);
					drawGround(g);
					
					if(state[1] != 0)
					{
						// The panel box is x state[60], y state[61], width state[62] and height
						// state[63].
						GameResources.drawBox(g,9,state[60],state[61],state[62],state[63]);
						int x = state[60]+4;
						int y = state[61]+4+GameResources.getLineHeight(1)/2;
						
						// タイトル文字列
						GameResources.drawText(g,1,GameResources.otherTexts[13],x,y,Graphics.VCENTER|Graphics.LEFT);
						
						// Five copies of sprite 18 are drawn from the right edge leftward, 2
						// pixels apart, so they overlap.
						x = state[60]+state[62]-4-GameResources.getSpriteWidth(18);
						y -= GameResources.getSpriteHeight(18)/2;
						GameResources.drawSprite(g,18,x,y);
						x -= 2;
						GameResources.drawSprite(g,18,x,y);
						x -= 2;
						GameResources.drawSprite(g,18,x,y);
						x -= 2;
						GameResources.drawSprite(g,18,x,y);
						x -= 2;
						GameResources.drawSprite(g,18,x,y);
						
						// 領域
						x = state[60]+4;
						y = state[61]+4+GameResources.getLineHeight(1)+2;
						
						// The inner box is sized for state[100] rows.
						GameResources.drawBox(g,6,x,y,state[62]-8,state[100]*(4+GameResources.getLineHeight(0))+4);
						y += 2;
						
						int n = 0;
						// Draws state[100] rows starting at labels row state[75]; the middle
						// column sits at offset state[124]. Each row moves y down twice by 2 +
						// half a line height.
						while(n < state[100])
						{
							y += (2+GameResources.getLineHeight(0)/2);
							x = state[60]+4+4;
							
							GameResources.drawText(g,0,labels[n+state[75]][0],x,y,Graphics.VCENTER|Graphics.LEFT);
							
							x = state[60]+6+4+state[124];
							
							GameResources.drawText(g,0,labels[n+state[75]][1],x,y,Graphics.VCENTER|Graphics.LEFT);
							
							x = state[60]+state[62]-4-4;
							
							GameResources.drawText(g,0,labels[n+state[75]][2],x,y,Graphics.VCENTER|Graphics.RIGHT);
							
							y += (2+GameResources.getLineHeight(0)/2);
							
							// Separator lines go only between rows, never after the last row.
							if(n < state[100]-1)
							{
								g.setColor(0x00CACACA);
								g.drawLine(state[60]+4+2,y,state[60]+state[62]-4-2,y);
							}
							
							++n;
						}
						
						// スライダ
						if(state[100] != state[99])
							GameResources.drawSlider(
								g,
								128-state[60]/2,
								state[61],
								state[63],
								(100*state[75])/(state[99]-state[100]));
						
						// Centres sprite 18 and "x" plus GameData.values[41] as a group above the
						// panel, at half of the panel's y.
						x = (128-GameResources.getSpriteWidth(18)-2-GameResources.stringWidth(state[106],"x"+GameData.values[41]))/2;
						y = state[61]/2;
						GameResources.drawSprite(g,18,x,y-(GameResources.getSpriteHeight(18)/2));
						x += GameResources.getSpriteWidth(18)+2;
						GameResources.drawText(g,state[106],"x"+GameData.values[41],x,y,Graphics.VCENTER|Graphics.LEFT);
					}
					
					break;
				}
				case 24:
				{
					g.setColor(GameResources.palette[state[116]]);
					g.setClip(0 + vib_x,0 + vib_y,128,160);
					g.fillRect(0 + vib_x,0 + vib_y,128,160);
					
					drawBands(g);
					drawParts(g);
					drawGround(g);
					
					if(state[1] != 0)
					{
						GameResources.drawBox(g,9,state[60],state[61],state[62],state[63]);
						int x = state[60]+4;
						int y = state[61]+4+GameResources.getLineHeight(1)/2;
						
						// タイトル文字列
						GameResources.drawText(g,1,GameResources.otherTexts[37],x,y,Graphics.VCENTER|Graphics.LEFT);
						x += 2 + GameResources.stringWidth(1,GameResources.otherTexts[37]);
						// When the first row holds the text otherTexts[78], the count is shown as
						// 0 rather than bonusCount.
						if(GameResources.otherTexts[78].equals(labels[0][0]))
						{
							GameResources.drawText(g,0,"x"+0,x,y,Graphics.VCENTER|Graphics.LEFT);
						}
						else
						{
							GameResources.drawText(g,0,"x"+bonusCount,x,y,Graphics.VCENTER|Graphics.LEFT);
						}
						
						// Sprite 256 is right-aligned on the title line.
						GameResources.drawSprite(g,256,
							state[60]+state[62]-4-GameResources.getSpriteWidth(256),
							y-(GameResources.getSpriteHeight(256)/2));
						
						// 領域
						x = state[60]+4;
						y += (GameResources.getLineHeight(1)/2)+2;
						
						GameResources.drawBox(g,6,x,y,state[62]-8,state[100]*(4+GameResources.getLineHeight(0))+4);
						y += 2;
						
						int n = 0;
						// Same row layout as mode 23, with two columns inset 6 pixels.
						while(n < state[100])
						{
							y += (2+GameResources.getLineHeight(0)/2);
							x = state[60]+4+6;
							
							GameResources.drawText(g,0,labels[n+state[75]][0],x,y,Graphics.VCENTER|Graphics.LEFT);
							
							x = state[60]+state[62]-4-6;
							
							GameResources.drawText(g,0,labels[n+state[75]][1],x,y,Graphics.VCENTER|Graphics.RIGHT);
							
							y += (2+GameResources.getLineHeight(0)/2);
							
							if(n < state[100]-1)
							{
								g.setColor(0x00CACACA);
								g.drawLine(state[60]+4+2,y,state[60]+state[62]-4-2,y);
							}
							
							++n;
						}
						
						// スライダ
						if(state[100] != state[99])
							GameResources.drawSlider(
								g,
								128-state[60]/2,
								state[61],
								state[63],
								(100*state[75])/(state[99]-state[100]));
						
						x = (128-GameResources.getSpriteWidth(18)-2-GameResources.stringWidth(state[106],"x"+GameData.values[41]))/2;
						y = state[61]/2;
						GameResources.drawSprite(g,18,x,y-(GameResources.getSpriteHeight(18)/2));
						x += GameResources.getSpriteWidth(18)+2;
						GameResources.drawText(g,state[106],"x"+GameData.values[41],x,y,Graphics.VCENTER|Graphics.LEFT);
					}
					
					break;
				}
				default:
					break;
			}
			
			// The overlays are drawn after every mode, including unlisted ones, so they appear on
			// top; a null renderer or menu is skipped.
			if(state[4] == 0)
			{
				if(renderer != null)
				renderer.paint(g);
				
				if(menu != null)
				menu.paint(g);
			}
		}
		
		catch(Exception ignored)
		{}
	}
}
