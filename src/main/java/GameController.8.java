/*
 * Keeps the live world of a side-scrolling level: level items become pooled sprites once they
 * enter a window around the sprite state[245], and each live sprite writes its image ids and
 * position into a shared draw list. That list is filtered and sorted into a draw order and painted
 * over color bands, an optional tiled layer and ground path segments. Sprite and view positions in
 * state are fixed point with 8 fractional bits, so shifting right by 8 gives pixels. spawnSprite
 * and setSpriteState always rebuild a sprite's draw entries, and sortDrawOrder must run after
 * entries change and before drawSprites. Every method swallows its own exceptions, so a bad index
 * only stops that step.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController implements Screen 
{	
	//--- References ---//
	private SnoopyRedBaron game;
	private Display2 display;

	//--- Objects ---//
	private ListMenu menu;

	//--- Other Variables ---//
	private int[] state = new int[380];	// Contains the status of all the global variables
	private int[][][] levelData;		// Level data
	private int[] cellsA;				// First set of level cells
	private int[] cellsB;				// Second set of level cells
	private int[] cellsC;				// Third set of level cells 
	private String[] labels;			// Text labels
	private Sprite[] sprites; 			// Sprite array
	/**
	 * Rows are read as type, x, y and status, with x and y in pixels; status 0 may spawn, 1 is
	 * spawned and -1 never spawns again. activateZones needs the rows sorted by x.
	 */
	private short[][] items;			// All the items in the level
	private Sprite[] objectTypes = new Sprite[83];	// List of all declared objects (object types) 
	private short[][] paths;			// Ground path segments
	/**
	 * Rows hold image id, x and y in pixels, layer, a value passed with the id to the MathUtil
	 * frame helpers, a column always reset to 0 here, and an enabled flag.
	 */
	private short[][] drawList;			// The drawing list for sprites
	/**
	 * Indices into drawList in drawing order, ended by -1, so it needs one more slot than the
	 * number of enabled rows.
	 */
	private short[] drawOrder;
	private int[][] paths2;				// Background color bands (color, height)
	/**
	 * directionAngle counts how many entries lie below a slope scaled by 256 and multiplies by 5;
	 * a slope of 256 passes the first ten entries and gives 50 degrees.
	 */
	private final int[] slopeLimits = new int[]		// Slope limits
	{
			0, 22, 45, 68, 93, 119, 147, 179, 214, 255, 305, 365, 443, 548, 703, 955, 1451, 2926
	};
	
	
	/**
	 * Spawns sprites for status-0 items whose x lies between the tracked sprite's x minus
	 * state[13] and plus state[12], skipping items to the left by a linear scan and returning at
	 * the first item past the right edge.
	 */
	private void activateZones()
	{
		try
		{
			// Place sprites on the current zone
			int i = 0;
			int l = items.length;						
			// Example: a sprite at 1000<<8 with state[13] of 40<<8 gives a left edge of 960
			// pixels.
			short x = (short)((sprites[state[245]].x - state[13]) >> 8);
			short rx = (short)((sprites[state[245]].x + state[12]) >> 8);

			// Locate initial item
			while(i < l-1 && items[i][1] < x)
			{
				// If every item lies left of the window, i stops at the last row, so the loop
				// below still tests that row.
				i++;
			}
			
			// Try to place a sprite if current item needs it
			do
			{
				if(items[i][1] > rx) return;
				int index = items[i][0];
				
				if(items[i][3] == 0)
				{
					// The item's pixel position is shifted back to fixed point, and the item index
					// goes in as host so setSpriteState can reset its status on release.
					if((index = spawnSprite(index, i, (items[i][1] << 8), (items[i][2] << 8))) != -1)
					{
						items[i][3] = 1;
						// Kind 4 sprites are marked -1 so their item spawns only once.
						if(sprites[index].attrs[0] == 4)
						{
							items[i][3] = -1;
						}
					}
				}
			}
			while(++i < l);
		}
		catch(Exception e)
		{
			// Ignore
		}		
	}
	
	
	// Builds the sprite's draw entries
	private void buildDrawEntries(int index)
	{
		// Fills attrs[13] consecutive drawList rows starting at attrs[14] with ids picked by kind
		// attrs[0] and active state attrs[7]; slots left at -1 are disabled, so state 0 removes
		// the sprite from drawing. All rows share the position and layer attrs[15], which kind 4
		// replaces in states 7, 1 and 2.
		try
		{
			// Some local copies
			short ase = sprites[index].attrs[7];	// Active state
			int layer = sprites[index].attrs[15];	// Tentative layer 
			int nde = sprites[index].attrs[13];	// Draw entry count
			int offset = sprites[index].attrs[14];	// Draw entry index in the draw array
			// nde must cover the highest slot written for the kind, ten for kind 9, or the
			// exception ends the method before any row changes.
			short[] ids = new short[nde];			// IDs of the drawings
			
			// Clear array
			for(int i = 0; i < nde; i++) ids[i] = -1;  
			
			switch(sprites[index].attrs[0])
			{
			case 0: // Ground obstacle
				if(ase == 2)
				{
					// Special animations
					ids[0] = sprites[index].attrs[32];
					ids[1] = sprites[index].attrs[33];
					ids[2] = sprites[index].attrs[34];
					ids[3] = sprites[index].attrs[35];
					ids[4] = sprites[index].attrs[36];				
				}
				else if(ase != 0)
				{
					// Normal animation
					ids[0] = sprites[index].attrs[27];
					ids[1] = sprites[index].attrs[28];
					ids[2] = sprites[index].attrs[29];
					ids[3] = sprites[index].attrs[30];
					ids[4] = sprites[index].attrs[31];
				}
				break;
				
			case 1: // Fly
				if(ase == 3)
				{
					// Special animations
					ids[0] = sprites[index].attrs[33];
					ids[1] = sprites[index].attrs[34];
					ids[2] = sprites[index].attrs[35];
					ids[3] = sprites[index].attrs[36];
					ids[4] = sprites[index].attrs[37];
				}
				else if(ase != 0)
				{					
					// Normal animation
					ids[0] = sprites[index].attrs[28];
					ids[1] = sprites[index].attrs[29];
					ids[2] = sprites[index].attrs[30];
					ids[3] = sprites[index].attrs[31];
					ids[4] = sprites[index].attrs[32];
				}
				break;
				
			case 2: // Gap (ground)
				if(ase != 0)
				{
					// Normal animation					
					ids[0] = sprites[index].attrs[24];
					ids[1] = sprites[index].attrs[25];
					ids[2] = sprites[index].attrs[26];
					ids[3] = sprites[index].attrs[27];
				}
				break;
				
			case 3: // Jumping / Running enemy
				if(ase == 10)
				{
					ids[0] = sprites[index].attrs[34];
					ids[1] = sprites[index].attrs[35];
				}
				else if(ase == 11)				
				{
					ids[0] = sprites[index].attrs[36];
					ids[1] = sprites[index].attrs[37];
				}
				else if(ase == 12)				
				{
					ids[0] = sprites[index].attrs[38];
					ids[1] = sprites[index].attrs[39];
				}
				else if(ase == 14)				
				{
					ids[0] = sprites[index].attrs[40];
					ids[1] = sprites[index].attrs[41];
				}
				else if(ase == 13)				
				{
					ids[0] = sprites[index].attrs[42];
					ids[1] = sprites[index].attrs[43];					
				}
				else if(ase == 15)				
				{
					ids[0] = sprites[index].attrs[44];
					ids[1] = sprites[index].attrs[45];					
				}
				// Normal animation
				else if(ase != 0 && (ase != 9 || (sprites[index].attrs[11] % 300) >= 150))
				{
					// Update ID
					ids[0] = (short)(sprites[index].attrs[33] + (((state[23] << 8) / 2560) >> 8));
				}
				break;

			case 4:	// Doghouse
				if(ase == 7)
				{
					// Projectile
					ids[0] = sprites[index].attrs[39];
					ids[1] = sprites[index].attrs[40];
					ids[2] = sprites[index].attrs[41];
					layer = sprites[index].attrs[31];
				}
				else if(ase == 1 || ase == 2)
				{
					// Moving and cell jump
					ids[0] = sprites[index].attrs[36];
					ids[1] = sprites[index].attrs[37];
					ids[2] = sprites[index].attrs[38];					
					layer = sprites[index].attrs[21];
				}
				break;

			case 5: // Airplane
				if(ase != 0)
				{					
					// Normal animation
					ids[0] = sprites[index].attrs[23];
					ids[1] = sprites[index].attrs[24];
					ids[2] = sprites[index].attrs[25];
					ids[3] = sprites[index].attrs[26];
				}
				break;
				
			case 6: // Arrow
				if(ase != 0)
				{
					// Normal animation
					ids[0] = sprites[index].attrs[21];
				}
				break;
				
			case 7: // Tank
				if(ase == 2)
				{
					// Loading gun
					ids[0] = sprites[index].attrs[29];
					ids[1] = sprites[index].attrs[30];
					ids[2] = sprites[index].attrs[31];
					ids[3] = sprites[index].attrs[32];					
				}
				else if(ase == 5)
				{
					// Shooting
					ids[0] = sprites[index].attrs[33];
					ids[1] = sprites[index].attrs[34];
					ids[2] = sprites[index].attrs[35];
					ids[3] = sprites[index].attrs[36];					
				}
				else if(ase != 0)
				{
					// Normal animation
					ids[0] = sprites[index].attrs[25];
					ids[1] = sprites[index].attrs[26];
					ids[2] = sprites[index].attrs[27];
					ids[3] = sprites[index].attrs[28];
				}
				break;
				
			case 8: // Cannon ball
				if(ase != 0)
				{
					// Normal animation
					ids[0] = sprites[index].attrs[21];
					ids[1] = sprites[index].attrs[22];
					ids[2] = sprites[index].attrs[23];					
				}
				break;
				
			case 9: // Balloon
				if(ase != 0)
				{
					// Normal animation					
					if(sprites[index].attrs[1] == 60)
					{
						// For attrs[1] equal to 60, the same frame offset is added only when the
						// base id lies in the checked range.
						if((ids[0] = sprites[index].attrs[23]) >= 4277 && ids[0] <= 4312)
						{
							ids[0] = (short)(ids[0] + (((state[23] << 8) / 2560) >> 8));
						}					
					}
					else
					{
						ids[0] = sprites[index].attrs[23];						
					}					
					ids[1] = sprites[index].attrs[24];
					ids[2] = sprites[index].attrs[25];
					ids[3] = sprites[index].attrs[26];
					ids[4] = sprites[index].attrs[27];					
					ids[5] = sprites[index].attrs[28];
					ids[6] = sprites[index].attrs[29];
					ids[7] = sprites[index].attrs[30];
					ids[8] = sprites[index].attrs[31];					
					ids[9] = sprites[index].attrs[32];					
				}
				break;
				
			default: 
				break;
			}
			
			// Update the array 
			for(int i = 0; i < nde; i++)
			{
				// Disabled rows get id -1 and flag 0, which makes sortDrawOrder drop them.
				if(ids[i] < 0) // Disabled?
				{
					drawList[offset+i][0] = -1;
					drawList[offset+i][6] = 0;
				}
				else
				{
					drawList[offset+i][0] = ids[i];
					// Sprite position is stored in pixels, and the two following columns are
					// zeroed so the frame helpers see no extra value.
					drawList[offset+i][1] = (short)(sprites[index].x >> 8);
					drawList[offset+i][2] = (short)(sprites[index].y >> 8);
					drawList[offset+i][3] = (short)layer;
					drawList[offset+i][4] = 0;
					drawList[offset+i][5] = 0;
					drawList[offset+i][6] = 1;
				}
			}
		}
		catch(Exception e)
		{

		}
	}
	
	
	// Arrange the draw order (by layer, x, y and id) using Shell sort
	private void sortDrawOrder()
	{
		// Collects enabled rows, then Shell-sorts them ascending by layer, then x, then y, then
		// id, so lower layers draw first. The gap halves each pass down to 1, and the final gap-1
		// pass is an insertion sort; for 5 rows the gaps are 2 then 1.
		try
		{
			int l = drawList.length;
			int j = 0;
			
			// Fast sprite filtering
			for(int i = 0; i < l; i++)
			{
				if(drawList[i][0] >= 0 && drawList[i][6] != 0)
				{
					drawOrder[j++] = (short)i;					
				}
			}
			// The -1 terminator is what drawSprites stops on.
			drawOrder[j] = -1;			
			l = j; 				

			// Shellsort
			for(int gap = l/2; gap > 0; gap = (gap == 1 ? 0 : ((gap/2 != 0) ? (gap/2) : 1)))
			{
				for(int i = 0; i < l; i++)
				{
					int x = drawOrder[j = i]; 
					while(j >= gap) 
					{ 
						if((drawList[drawOrder[j-gap]][3]) > (drawList[x][3]))
						{ 
							drawOrder[j] = drawOrder[j-gap]; 
							j -= gap; 
						}
						else if((drawList[drawOrder[j-gap]][3]) == (drawList[x][3]))  
						{ 
							if((drawList[drawOrder[j-gap]][1]) > (drawList[x][1]))
							{ 
								drawOrder[j] = drawOrder[j-gap]; 
								j -= gap; 
							}
							else if((drawList[drawOrder[j-gap]][1]) == (drawList[x][1]))
							{
								if((drawList[drawOrder[j-gap]][2]) > (drawList[x][2]))
								{ 
									drawOrder[j] = drawOrder[j-gap]; 
									j -= gap; 
								}
								else if((drawList[drawOrder[j-gap]][2]) == (drawList[x][2]))
								{
									// Rows equal on all four keys are still moved, which does not
									// change the picture since they are the same image at the same
									// place.
									if((drawList[drawOrder[j-gap]][0]) >= (drawList[x][0]))
									{ 
										drawOrder[j] = drawOrder[j-gap]; 
										j -= gap; 
									}
									else
									{
										break;									
									}
								}
								else
								{
									break;									
								}									
							}
							else
							{
								break;								
							}
						}
						else
						{
							break;
						}
					} 					
					drawOrder[j] = (short)x; 
				}
			} 

		}
		catch(Exception e)
		{
			// Ignore
		}
	}
	
	// Draws all the sprites stored in the drawing array (buffered) 
	private void drawSprites(Graphics dc)
	{
		// Walks drawOrder until -1; an id with bit 0x1000 set draws its low 12 bits directly,
		// otherwise MathUtil maps the id and column 4 to a frame and an offset. The image is then
		// centered on its point and moved by the view origin.
		try
		{
			// Get the length of the draw array
			int l = drawOrder.length;
			short id; 
			short x, y;
			short cx = (short)(state[10] >> 8);
			short cy = (short)(state[11] >> 8);
			for(int i = 0; i < l && drawOrder[i] != -1; i++)
			{
				// Sprite ID inside the draw array?
				if((drawList[drawOrder[i]][0] & 0x1000) != 0)
				{
					// Simple 16-bit sprite ID
					id = (short)(drawList[drawOrder[i]][0] & 0xFFF);
					x = drawList[drawOrder[i]][1];
					y = drawList[drawOrder[i]][2];
				}
				else
				{
					// Complex sprite ID plus angle
					id = MathUtil.frameFor(drawList[drawOrder[i]][0], drawList[drawOrder[i]][4]);
					x = (short)(drawList[drawOrder[i]][1] + MathUtil.frameOffsetX(drawList[drawOrder[i]][0], drawList[drawOrder[i]][4]));
					y = (short)(drawList[drawOrder[i]][2] + MathUtil.frameOffsetY(drawList[drawOrder[i]][0], drawList[drawOrder[i]][4]));									
				}
				
				// Centered draw coordinates
				x -= MathUtil.imageWidth(id) / 2;
				y -= MathUtil.imageHeight(id) / 2;

				// Real drawing coordinates
				x -= cx;
				y -= cy;

				// Keep these drawings inside the right edge of the view
				if((drawList[drawOrder[i]][0] == 4503 || drawList[drawOrder[i]][0] == 4502 || drawList[drawOrder[i]][0] == 107) && (237-(x+(240-(((3712*Display2.metrics[37])>>8)+((128*Display2.metrics[37])>>8)))/2)-4) < MathUtil.imageWidth(id))
				{
					x -= x+MathUtil.imageWidth(id)+(240-(((3712*Display2.metrics[37])>>8)+((128*Display2.metrics[37])>>8)))/2-(237)+4;
				}	

				// Draw the sprite
				MathUtil.drawImage(dc, id, x, y);
			}
		}
		catch(Exception e)
		{
	
		}
	}
	
	// Draws the background color bands
	private void drawBackground(Graphics dc)
	{
		// paths2 rows are color and height bands stacked from y 0 down; the first loop sums
		// heights past the view top and steps back one band. Example: heights of 50 and cy 70 stop
		// at y 100, step back to y 50, and draw that band from -20.
		int y = 0;
		int i = 0;
		int cy;
		
		cy = (state[11] >> 8);
		
		try
		{		
			// Locate initial line
			while(y < cy)
			{
				// Advance current y coordinate
				y += paths2[i++][1];
			}		
			if(i > 0)
			{
				y -= paths2[--i][1];
			}
					
			// Bands are filled at full 240-pixel width until y reaches state[9] minus
			// Display2.metrics[37].
			while(y < state[9] - Display2.metrics[37])
			{
				// Draw current line
				dc.setColor(paths2[i][0]);
				dc.fillRect(0, y-cy, 240, paths2[i][1]);

				// Next line
				y += paths2[i][1];
				i++;
			}
		}
		catch(Exception e)
		{
			// Ignore
		}
	}
	
	// Draws the tiled layer
	private void drawTiledLayer(Graphics dc)
	{
		// A negative state[70] turns the tiled layer off.
		if(state[70] < 0) return;
		
		try
		{
			int tw = MathUtil.imageWidth(state[70]);	// Tile width
			int th = MathUtil.imageHeight(state[70]);	// Tile height
			int sx;									// Starting x coordinate
			int sy;									// Starting y coordinate

			// Calculate initial coordinates
			sx = -((state[10] >> 8) % tw);
			sy = -((state[11] >> 8) % th);			
			// An extra row above the top covers the vertical remainder.
			sy -= th;
			
			// Draw tiles
			while(sy < 320)
			{
				for(int i = sx; i < 240; i += tw)
				{
					// Tile size comes from image state[70] while image state[70] + state[71] is
					// drawn, so both are expected to share a size.
					MathUtil.drawImage(dc, (int)(state[70] + state[71]), i, sy);
				}
				sy += th;
			}
		}
		catch(Exception e)
		{
									
		}
	}
	
	// Draws the ground path segments
	private void drawPaths(Graphics dc)
	{
		// paths rows are read as kind, dy, step width w, start x and start y; a segment is a run
		// of steps w wide whose y drops by dy per step. The kind picks a cap image and a fill
		// offset h, and each visible step gets a fill in color state[14] plus its cap.
		int i, sx, x, y, w, dy, ex, tid, h;
		int cx = (state[10] >> 8);
		int cy = (state[11] >> 8);
		
		try
		{		
			sx = state[10] >> 8; 

			// Locate the first visible segment
			for(i = 0; i < paths.length-1; i++)
			{		
				// The first segment whose successor starts at or past the view left edge is
				// chosen, or the last one if none does.
				if(paths[i+1][3] >= sx)
				{
					break;
				}
			}
	
			x = paths[i][3];
			y = paths[i][4];
			w = paths[i][2];
			dy = paths[i][1];
			
			switch(paths[i][0])
			{
				case 1: 
					tid = 366; 
					h = 0;
					break; 
				case 2: 
					tid = 367; 
					h = 0;					
					break; 
				case 3: 
					tid = 368; 
					h = 0;					
					break; 
				case 4: 
					tid = 369; 
					h = Display2.metrics[37]; 
					break; 
				case 5: 
					tid = 370; 
					h = Display2.metrics[37]; 
					break; 
				case 6: 
					tid = 371;
					h = Display2.metrics[37]; 
					break; 
				case 7: 
					tid = 332;
					h = 0;					
					break; 					
				default:
					tid = 365;
					h = MathUtil.imageHeight(365);
					break;
			}
			
			// Steps fully left of the view are skipped so drawing starts at the edge.
			while(x+w < sx)
			{
				x+=w;
				y-=dy;
			}			 

			// One screen plus two steps of the first segment's width is drawn.
			ex = x + 240 + (w << 1);
			
			dc.setColor(MathUtil.colors[state[14]]);		
			while(x < ex)
			{
				if(((y-Display2.metrics[37]-cy) <= 320))
				{
					dc.fillRect(x-cx, y+h-cy, w, 320-((y-h-cy)));
					MathUtil.drawImage(dc, tid, x-cx, y-cy);				
				}
			
				x+=w;
				y-=dy;
	
				if(i < paths.length-1)
				{
					// A new segment restarts x and y at its own start, so its step grid realigns.
					if(x >= paths[i+1][3])
					{
						// Next segment
						i++;
						x = paths[i][3];
						y = paths[i][4]; 
						w = paths[i][2];
						dy = paths[i][1]; 		
						switch(paths[i][0])
						{
							case 1: 
								tid = 366; 
								h = 0;
								break; 
							case 2: 
								tid = 367; 
								h = 0;					
								break; 
							case 3: 
								tid = 368; 
								h = 0;					
								break; 
							case 4: 
								tid = 369; 
								h = Display2.metrics[37]; 
								break; 
							case 5: 
								tid = 370; 
								h = Display2.metrics[37]; 
								break; 
							case 6: 
								tid = 371;
								h = Display2.metrics[37]; 
								break; 
							case 7: 
								tid = 332;
								h = 0;					
								break; 					
							default:
								tid = 365;
								h = MathUtil.imageHeight(365);
								break;
						}
					}
				}			
			}
		
		}
		catch(Exception e)
		{

		}	
	}	

	
	// Activates a state in a sprite
	private void setSpriteState(int index, int ase, int cc, int time)
	{
		// When a sprite with a host item is released to state 0, the item becomes -1 if the old
		// state was 3, or 0 so it can spawn again, unless it was already -1. The host link is
		// cleared so a later release leaves the item alone.
		try
		{
			// If the sprite is released, update its host item
			if(sprites[index].attrs[16] >= 0 && ase == 0)
			{
				// In state 3 the host is disabled, otherwise re-enabled
				if(sprites[index].attrs[7] == 3)
				{
					items[sprites[index].attrs[16]][3] = -1;
				}
				else if(items[sprites[index].attrs[16]][3] != -1)
				{
					items[sprites[index].attrs[16]][3] = 0;					
				}
				sprites[index].attrs[16] = -1;
			}
			// Update the sprite's attributes
			sprites[index].attrs[7] = (short)ase;
			sprites[index].attrs[11] = (short)time;
			sprites[index].attrs[12] = (short)cc;
			// Rebuilding draw entries keeps the draw list in step with the new state.
			buildDrawEntries(index);
		}
		catch(Exception e)
		{
			// Ignore
		}
	}
	
	// Place a sprite
	private int spawnSprite(int type, int host, int x, int y)
	{
		// Searches the type's pool of state[131+type] slots from state[214+type] and uses the
		// first with state 0, returning its index, or -1 when all are busy or kind 4 is already
		// active. The anchor attrs[6] shifts x and y by half of attrs[2] or attrs[3]; for anchor 7
		// and attrs[3] of 20, y drops by 2560, which is 10 pixels.
		try
		{
			int k;
			
			// Process all the sprites in the game for the given sprite type, looking for an available slot
			int i = state[214 + type];
			int l = i + state[131 + type];
		
			while(i < l)
			{
				// If a free sprite is found, use it
				if(sprites[i].attrs[7] == 0)
				{
					// Calculate the real coordinates for the sprite
					k = 1;
					switch(sprites[i].attrs[6])
					{
					case 1: // Top-right
						x += (sprites[i].attrs[2] << 8) / 2;
						y += (sprites[i].attrs[3] << 8) / 2;
						break;
						
					case 2: // Top-middle
						y += (sprites[i].attrs[3] << 8) / 2;
						break;
						
					case 3: // Top-left
						x -= (sprites[i].attrs[2] << 8) / 2;
						y += (sprites[i].attrs[3] << 8) / 2;
						break;
					
					case 4: // Middle-right
						x += (sprites[i].attrs[2] << 8) / 2;
						break;
						
					case 5: // Middle-Left
						x -= (sprites[i].attrs[2] << 8) / 2;
						break;

					case 6: // Bottom-right
						x += (sprites[i].attrs[2] << 8) / 2;
						y -= (sprites[i].attrs[3] << 8) / 2;
						break;
						
					case 7: // Bottom-Middle
						y -= (sprites[i].attrs[3] << 8) / 2;
						break;
						
					case 8: // Bottom-Left
						x -= (sprites[i].attrs[2] << 8) / 2;
						y -= (sprites[i].attrs[3] << 8) / 2;
						break;
					}

					if(sprites[i].attrs[0] == 4)
					{
						// state[35] allows only one kind 4 sprite at a time and is set below when
						// one spawns.
						if(state[35] != 0) return -1;
						// Doghouse
						if(sprites[i].attrs[19] < 0)
						{
							// Place sprite in the left side
							sprites[i].x = state[10] - (((sprites[i].attrs[2] << 8) / 2));
						}
						else
						{
							// Place sprite in the right side
							sprites[i].x = state[10] + (240 << 8) + (((sprites[i].attrs[3] << 8) / 2));							
						}						
						sprites[i].y = sprites[state[245]].y;
						sprites[i].attrs[18] = (short)(y >> 8);
						k = 7;
						sprites[i].attrs[29] = objectTypes[type].attrs[29];
						display.signal(-1);
						display.signal(1);
						state[35] = 1;
					}
					else if(sprites[i].attrs[0] == 6)
					{
						// The frame is taken from attrs[18] plus a random pick.
						int frame = display.random(0, 2);
						sprites[i].attrs[21] = sprites[i].attrs[frame+18];
						sprites[i].x = x;
						sprites[i].y = y;
					}
					else if(sprites[i].attrs[0] == 9)
					{
						// Balloon						
						sprites[i].x = x;
						sprites[i].y = y;
						
						short[] attrs = sprites[i].attrs;
						
						int ie = attrs[14]; 
						int ce = attrs[13];
						
						for(int j = 0; j < ce; j++)
						{
							// Kind 9 writes its ids straight into its draw rows before its
							// counters attrs[17] and attrs[18] are reset.
							drawList[ie+j][0] = attrs[23+j];
						}
						
						// Reset counters
						attrs[17] = 0;
						attrs[18] = 0;
						
						if(attrs[1] == 60)
						{
							// state[23] is the counter behind the frame offsets in
							// buildDrawEntries.
							state[23] = 0;
						}
					}
					else
					{
						if(sprites[i].attrs[1] == 21)
						{
							// Special case for tank
							spawnSprite(43, -1, x-(((sprites[i].attrs[2] << 8) / 2))-((Display2.metrics[37] << 8)<<1), y+((Display2.metrics[37] << 8)<<1));
							spawnSprite(42, -1, x-(((sprites[i].attrs[2] << 8) / 2))+((Display2.metrics[37] << 8)/2), y+((sprites[i].attrs[3] << 8) / 2));
						}
						sprites[i].x = x;
						sprites[i].y = y;
					}
					
					// Update counters and other attributes
					sprites[i].attrs[7] = (short)k;
					// 0xFFFFFFFF cast to short is -1, so time and cc start at -1.
					sprites[i].attrs[11] = (short)0xFFFFFFFF;
					sprites[i].attrs[12] = (short)0xFFFFFFFF;
					sprites[i].attrs[16] = (short)host;
					
					// Update draw array for the given sprite index
					buildDrawEntries(i);
					
					return i;
				}
				i++;
			}
		}
		catch(Exception e)
		{
			// Ignore
		}
		return -1;
	}

	
	// Automatically place a level sprite on the screen limits (min and max levels)
	private void spawnEdgeSprite(int type, int x)
	{
		// The y is picked by which configured type matches: state[40] sits Display2.metrics[37]
		// pixels above 0, and state[41] and state[44] get random y ranges from state[42] to
		// state[43] and from state[45] to state[46]. Other types are ignored, and host -1 means no
		// item status is tracked.
		try
		{
			int y;
			
			// Calculate y coordinate for the given type
			if(type == state[40])
			{
				y = -Display2.metrics[37] << 8;
			}
			else if(type == state[41])
			{
				y = display.random(state[42], state[43]) << 8;
			}
			else if(type == state[44])
			{
				y = display.random(state[45], state[46]) << 8;
			}
			else
			{
				return;
			}
			
			// Place the sprite
			spawnSprite(type, -1, x, y);
		}
		catch(Exception e)
		{
			// Ignore
		}
	}

	// Returns the ground path height at the given x coordinate
	private int pathYAt(int x)
	{
		// Interpolates within the segment holding x; start x 100, start y 200, dy 8 and w 16 give
		// 200 - 8*24/16 = 188 at x 124. A w of 0 throws and -1 is returned.
		int i, ty;
		
		try
		{
			// Locate the path 
			for(i = 0; i < paths.length-1; i++)
			{	
				if(paths[i+1][3] >= x)
				{
					break;
				}
			}
		
			ty = paths[i][3] ;

			return paths[i][4]-((paths[i][1]*(x-ty))/(paths[i][2]));			
		}
		catch(Exception e)
		{
		
		}
		return -1;
	}
	
	// Calculate the angle of a vector in 5 degree steps
	private int directionAngle(int x, int y)
	{
		// Returns degrees in 5-degree steps: it finds the first-quadrant step from |y|*256/|x|,
		// places it in the quadrant given by the signs, then mirrors it with 360 minus the angle.
		// For x 10 and y 10 the step is 50 and the result is 310.
		int x1 = x, y1 = y;
		int i = 0;
		int r;
	
		try
		{
			// Absolute values
			if(x < 0) 
			{
				// Multiplying by -256 and shifting right by 8 just negates x.
				x = (x*(-256))>>8;
			}
			if(y < 0) 
			{
				y = (y*(-256))>> 8;
			}
			
			// Vertical or horizontal vector?
			if(x1 == 0)
			{
				// x is tested first, so a zero vector also gets 90 and ends as 270.
				i = 90;
			}
			else if(y1 == 0)
			{
				i = 0;
			}
			else
			{
				i = (y<<8)/x;
				if(i < 0) i = (i*-256)>>8;
				x=0;
		
				// x is reused as a counter and capped at 18, so the largest step is 90 degrees.
				while(x < 18 && slopeLimits[x] < i)
				{
					x++;
				}
				i = x*5;
			}
			
			if(y1 < 0)
			{
				if(x1 < 0) 
					r = (180+i);
				else 
					r = (360-i);				
			}
			else
			{
				if(x1 < 0) 
					r = (180-i);
				else 
					r = i;				
			}		
			r = (360-r);
			// Maps an angle of 0, which the mirror turns into 360, back to 0.
			if(r >= 360) r = r -360;
			return r;
		}
		catch(Exception e)
		{
			// Ignore
		}
		
		return 0;
	}
	
	/**
	 * Sends the first pool slot of each type 51 to 82 back to state 0, which also releases any
	 * host item. It then clears the state[23] counter and two attributes of sprite state[274],
	 * drops the level arrays and their counters, and asks for garbage collection.
	 */
	private void resetLevel()
	{
		// Clear all the other sprite types
		for(int i = 51; i < 83; i++)
		{
			setSpriteState(state[214 + i], 0, 0xffffffff, 0xffffffff);
		}
		
		state[23] = 0;
		
		// Reset parenting attributes
		sprites[state[274]].attrs[19] = -1;
		sprites[state[274]].attrs[22] = 0; 
		
		levelData = null;
		cellsA = null;
		state[128] = 0;
		cellsB = null;
		state[129] = 0;
		cellsC = null;
		labels = null;
		state[130] = 0;
		
		// Force to immediately collect ram
		System.gc();
		
		// Reset draw array
		sortDrawOrder();
	}
}
