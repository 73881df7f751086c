/*
 * Builds a battle's object data and the overview bar image from game resources, then handles
 * requests queued in GameConfig.settings[22]. loadObjects reads object.bin, decodes one template
 * per active slot into templates, and gives every instance its own copy in sprites with a running
 * offset. It then sizes drawQueue and drawOrder from the total of those offsets. buildBarImages
 * scales the world into 176-pixel-wide, 26-pixel-high tiles and paints the background, the collider
 * objects and then the terrain. Both loaders repeat until they succeed and settings[21] is zero.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Widget{
	/**
	 * One flat int array holds scene values by slot; for example, 131, 211 and 291 each start a
	 * block of 80 per-object entries.
	 */
	private int state[]=new int[371];
	public static boolean loaded=false;
	private int effects[];
	private int tiledSprites[];
	private ShortTable sprites[];
	private short colliders[][];
	/**
	 * One decoded template per object slot; instances in sprites are copies of these.
	 */
	private ShortTable templates[]=new ShortTable[80];
	/**
	 * One row of 7 shorts per unit of the running offset that loadObjects adds up.
	 */
	private short drawQueue[][];
	private short drawOrder[];
	private int bands[][];
	private Image backdrop[];
	public static boolean active=false;
	private Controls renderer;
	private GameConfig display;
	private SnoopyRedBaron game;

	// Reads the object table from /object.bin (2-byte count followed by 4-byte offsets),
	// retrying until it succeeds.
	private void loadObjects(){
		int failed;
		InputStream in=null;
		do{
			failed=0;
			try{
				byte[] data=new byte[5342];
				in=getClass().getResourceAsStream("/object.bin");
				for(int got=0,r;got<data.length&&(r=in.read(data,got,data.length-got))>0;got+=r){}
				in.close();
				display.setProgress(70);
				// Big-endian entry count; an entry equal to count-1 is the last one, which has no
				// following offset to mark its end.
				int count=(data[0]&0xff)<<8|data[1]&0xff;
				short offset=0;
				for(int n=0;n<80;n++){
					// A negative table index means the slot is unused; otherwise it selects the
					// 4-byte start offset stored at 2+index*4.
					if(state[n+291]>=0){
						int p=2+(state[n+291]<<2);
						int start=(data[p++]&0xff)<<24|(data[p++]&0xff)<<16|(data[p++]&0xff)<<8
								|data[p++]&0xff;
						int end;
						// The last entry runs to the end of the 5342-byte buffer, not to the
						// number of bytes actually read.
						if(state[n+291]==count-1){
							end=data.length;
						}else{
							end=(data[p++]&0xff)<<24|(data[p++]&0xff)<<16|(data[p++]&0xff)<<8
									|data[p]&0xff;
						}
						byte[] chunk=new byte[end-start];
						System.arraycopy(data,start,chunk,0,chunk.length);
						this.templates[n]=new ShortTable(n,chunk);
						switch(this.templates[n].values[0]){
						case 3:{
							short key=this.templates[n].values[19];
							// With settings[42]%3 at 0 the id is resolved through table 7, at 2
							// through table 8, and at 1 state[57] is left unchanged.
							if(GameConfig.settings[42]%3==0){
								state[57]=GameUtil.resolveId(7,key,GameConfig.settings[37])|0x2000;
								break;
							}
							if(GameConfig.settings[42]%3==2){
								state[57]=GameUtil.resolveId(8,key,GameConfig.settings[37])|0x2000;
							}
							break;
						}
						case 4:{
							int key;
							// A negative key is made positive before it is used for resolving.
							if((key=this.templates[n].values[19])<0){
								key=-key;
							}
							this.templates[n].values[27]=(short)GameUtil.resolveId(this.templates[n].values[27]&0x1fff,key,GameConfig.settings[37]);
							this.templates[n].values[28]=(short)GameUtil.resolveId(this.templates[n].values[28]&0x1fff,key,GameConfig.settings[37]);
							short key2=this.templates[n].values[26];
							// Only entries flagged with 0x2000 are resolved; the 13-bit id is
							// resolved and the flag is set again.
							if((this.templates[n].values[35]&0x2000)!=0){
								this.templates[n].values[35]=(short)(GameUtil.resolveId(this.templates[n].values[35]&0x1fff,key2,GameConfig.settings[37])
										|0x2000);
							}
							break;
						}
						case 8:{
							short key=this.templates[n].values[18];
							if((this.templates[n].values[17]&0x2000)!=0){
								this.templates[n].values[17]=(short)(GameUtil.resolveId(this.templates[n].values[17]&0x1fff,key,GameConfig.settings[37])
										|0x2000);
							}
							break;
						}
						default:
							break;
						}
						// state[n+131] gives the instance count and state[n+211] the first sprites
						// index; each copy records the running offset in values[14] and then
						// advances it by values[13], so sizes 3 and 3 give offsets 0 and 3 and a
						// total of 6.
						for(int k=0;k<state[n+131];k++){
							sprites[state[n+211]+k]=new ShortTable(this.templates[n]);
							sprites[state[n+211]+k].values[14]=offset;
							offset+=sprites[state[n+211]+k].values[13];
						}
					}
				}
				display.setProgress(90);
				drawQueue=new short[offset][7];
				drawOrder=new short[offset];
			}catch(Exception|Error e){
				// Errors are caught as well as exceptions, so the whole read is retried after a
				// failure such as running out of memory.
				try{in.close();}catch(Exception e2){}
				failed=1;
			}
		}while(failed!=0||GameConfig.settings[21]!=0);
	}

	// Builds the 176x26 tiles of the overview bar: background, objects, then terrain.
	private void buildBarImages(){
		int failed;
		do{
			failed=0;
			try{
				GameUtil.loadGroup(2);
				int id=GameUtil.index[251][0];
				GameUtil.images[id]=display.loadImage(id,state[103]);
				int id2=GameUtil.index[258][0];
				GameUtil.images[id2]=display.loadImage(id2,state[104]);
				// This scales the world width by 208/(state[9]*8) in 8-bit fixed point; with
				// state[8]=2000 and state[9]=52 it gives a width of 1000.
				int width=(state[8]*208<<8)/(this.state[9]<<3)>>8;
				// World units per tile: 176*2000/1000 = 352.
				this.state[15]=(176*this.state[8]<<8)/width>>8;
				this.state[115]=0;
				// This is ceiling division, so a width of 1000 gives 6 tiles, and the last one is
				// 120 pixels wide.
				for(int rest=width;rest>0;rest-=176){
					this.state[115]++;
				}
				this.backdrop=new Image[this.state[115]];
				for(int tile=0;tile<this.state[115];tile++){
					int tileWidth;
					if((tileWidth=width-tile*176)>176){
						tileWidth=176;
					}
					this.backdrop[tile]=Image.createImage(tileWidth,26);
					Graphics graphics;
					(graphics=this.backdrop[tile].getGraphics()).setColor(GameUtil.palette[this.state[16]]);
					graphics.fillRect(0,0,tileWidth,26);
				}
				for(int n=0;n<this.colliders.length;n++){
					// Types 0–10 and 25 are never drawn on the bar.
					switch(this.colliders[n][0]){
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
						if(this.colliders[n][3]!=-1){
							short color=this.templates[this.colliders[n][0]].values[10];
							short w=this.templates[this.colliders[n][0]].values[8];
							short h=this.templates[this.colliders[n][0]].values[9];
							// A negative color or an empty size skips the object.
							if(color>=0&&w>0&&h>0){
								int x=this.colliders[n][1]*width/this.state[8];
								int y=this.colliders[n][2]*208/(this.state[9]<<3);
								// anchor of the object
								switch(this.templates[this.colliders[n][0]].values[6]){
								case 0:
									x-=w/2;
									y-=h/2;
									break;
								case 2:
									x-=w/2;
									break;
								case 3:
									x-=w;
									break;
								case 4:
									y-=h/2;
									break;
								case 5:
									x-=w;
									y-=h/2;
									break;
								case 6:
									y-=h;
									break;
								case 7:
									x-=w/2;
									y-=h;
									break;
								case 8:
									x-=w;
									y-=h;
									break;
								default:
									break;
								}
								int tile=0;
								while(x>=176){
									x-=176;
									tile++;
								}
								// A box that crosses a tile edge is also drawn into the next tile,
								// at a negative x; one that ends on the edge stays in its tile.
								if(x+w>176){
									Graphics graphics;
									(graphics=this.backdrop[tile+1].getGraphics()).setColor(GameUtil.palette[color]);
									graphics.fillRect(x-176,y,w,h);
								}
								Graphics graphics;
								(graphics=this.backdrop[tile].getGraphics()).setColor(GameUtil.palette[color]);
								graphics.fillRect(x,y,w,h);
							}
						}
						break;
					}
				}
				int tile=0;
				int tileStart=0;
				Graphics graphics;
				(graphics=this.backdrop[0].getGraphics()).setColor(GameUtil.palette[this.state[17]]);
				for(int x=0;x<width;x++){
					// The next tile starts once the column passes 176 pixels within the current
					// one.
					if(x-tileStart>=176){
						tileStart+=this.backdrop[tile++].getWidth();
						(graphics=this.backdrop[tile].getGraphics()).setColor(GameUtil.palette[this.state[17]]);
					}
					// Each bar column maps back to a world x, and the terrain height is filled
					// from there down to the bar bottom.
					int height=this.getSegmentY(x*this.state[8]/width);
					graphics.drawLine(x-tileStart,height*208/(this.state[9]<<3),x-tileStart,26);
				}
			}catch(Exception e){
				failed=1;
			}
		}while(failed!=0||GameConfig.settings[21]!=0);
	}

	public final void show(){
		try{
			display.beginUpdate();
			// settings[22] holds a pending request; only 56 and 57 clear it to -1 after handling.
			switch(GameConfig.settings[22]){
			case 34:
				showScreen(34,false);
				state[25]=0;
				break;
			case 39:
				display.saveRecord("redGMD");
				break;
			case 56:
				// state[0] from 12 to 14 decides which event block is loaded and which soft-key
				// label is set.
				if(state[0]==12){
					loadEventData(0);
					display.setSoftKeys(GameUtil.otherText[183],null);
				}else if(state[0]==13){
					loadEventData(GameConfig.settings[46]);
					display.setSoftKeys(GameUtil.otherText[183],null);
				}else if(state[0]==14){
					loadEventData(3+GameConfig.settings[45]);
					if(GameConfig.settings[47]>=0){
						display.setSoftKeys(GameUtil.otherText[182],null);
					}else{
						display.setSoftKeys(GameUtil.otherText[186],null);
					}
				}
				GameConfig.settings[22]=-1;
				break;
			case 57:
				state[0]=16;
				reset();
				display.setMode(-1);
				GameConfig.settings[22]=-1;
				break;
			default:
				break;
			}
			display.endUpdate();
		}catch(Exception e){}
	}
}
