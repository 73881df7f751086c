/*
 * Parses a packed asset file into static tables and loads per-language strings and PNG images,
 * then measures, wraps and draws text, sprites, boxes, sliders and sampled curves from them. The
 * constructor reads sprite.bin into one buffer and walks it with a single cursor through four
 * sections in fixed order: sprite rectangles, bitmap-font glyph blobs, animation frames and curve
 * control points. Each section starts where the previous one ended, so a size mismatch shifts
 * every later read. All state is static, so drawing needs the constructor's tables and the image
 * group that holds a sprite's image. Negative font ids use platform fonts and non-negative ids use
 * glyphData.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameResources {
	
	public static String currentText = "";
	/**
	 * Nineteen slots, filled by loadImages in three groups: 0-2, 3-7 and 8-18.
	 */
	public static Image[] images = new Image[ 19 ];
	
	/**
	 * Indexed [object][frame][5]; columns 0-3 are read by the getFrame getters, and column 4 holds
	 * one per-object value repeated in every frame.
	 */
	public static short [][][] animations;
	
	/**
	 * drawSprite clips to w by h at the point plus xOffs and yOffs, then shifts the image by x and
	 * y. Columns 5 and 6 go through short, so they can be negative; the others are unsigned.
	 */
	public static int[][] spriteInfo; //imageNum, x, y, w, h, xOffs, yOffs
	
	/**
	 * Indexed [curve][point][x, y, type] as signed 32-bit values; only createCurve reads them.
	 */
	private static int[][][] curvePoints;
	public static int[] palette;
	
	/**
	 * loadStrings fills only the tables that are null, and unloadText nulls them so they are read
	 * again.
	 */
	public static String[] textStrings;
	public static String[] otherTexts;
	public static String[][] helpTexts;
	
	/**
	 * Per font, the sprite whose image holds that font's glyphs; drawText reads its image via
	 * spriteInfo column 0.
	 */
	private static short[] fontSprites;
	/**
	 * Raw per-font tables, read little-endian, unlike the big-endian sprite.bin. Header bytes: 2
	 * is the default advance, 4-5 the extra-glyph count, 6-7 the geometry base, 9 the char width,
	 * 10 the line height and 11 a vertical adjustment. Two-byte entries for chars 32-127 start at
	 * 12, and four-byte extra entries start at 204.
	 */
	public static byte[][] glyphData;

	/**
	 * Byte offsets within a 6-byte glyph geometry record, whose byte 0 is the glyph width and
	 * advance.
	 */
	private static int heightIndex = 1;
	private static int originXIndex = 2;
	private static int originYIndex = 3;
	private static int topIndex = 5;
	
	/**
	 * One slot per cached curve; curveCacheInfo rows hold curveId, point count and pointSpacer.
	 * Slots 0 to curveCacheCount-1 are filled, and capacity is the number of curves loaded.
	 */
	private static int[][][] curveCache;
	private static int[][] curveCacheInfo;
	public static int curveCacheCount;
	/**
	 * Indexed by GameState.values[53] to build resource names; indexes 0 and 1 both give "en".
	 */
	private static String[] languageCodes = {"en","en","fr","de","it","es"};
	
	public GameResources() {	
		byte[] input = new byte[12344];
		int mark = 0;
		int sprite = 0;
		

		int point = 0;
		
		try
		{
			// The whole of sprite.bin must fit in this 12344-byte buffer; reads go on until it is
			// full or the stream ends. Each section below returns on any exception, which skips
			// every later section and the string load as well.
			InputStream f = GameResources.class.getResourceAsStream("/sprite.bin");
			// Reads until the buffer is full or read returns 0 or -1. A missing resource gives a
			// null stream, and the catch then returns with every table still null.
			for(int got = 0, n; got < input.length && (n = f.read(input, got, input.length - got)) > 0; got += n);
			f.close();
		}
		catch(Exception e)
		{
			return;
		}
		
		try {	
			// Big-endian 16-bit sprite count. Each record is 16 bytes: 2 for the image, 2 skipped,
			// then six 2-byte values. With 2 sprites, this section uses bytes 0-33.
			spriteInfo = new int[(input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF)][7];
			for(sprite = 0; sprite<spriteInfo.length; sprite++){
				spriteInfo[sprite][0] = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				mark += 2; //skip two unused bytes
				spriteInfo[sprite][1] = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				spriteInfo[sprite][2] = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				spriteInfo[sprite][3] = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				spriteInfo[sprite][4] = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				// The short cast sign-extends, so bytes 0xFF 0xFE give -2, not 65534.
				spriteInfo[sprite][5] = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));
				spriteInfo[sprite][6] = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));
			}
		} catch(Exception e){
			return;
		}
		
		try{
			int byteCount;
			// Each font is a 2-byte sprite index, then a 2-byte length and that many glyph bytes,
			// copied as is.
			int fontCount = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
			
			sprite = 0;
			point = 0;
			byteCount = 0;
			glyphData = new byte[fontCount][];
			fontSprites = new short[fontCount];
			for(point=0;point<fontCount;point++){
				fontSprites[point] = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));
				
				byteCount = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				glyphData[point] = new byte[byteCount];
				// A length past the end of the buffer throws here, leaving later fonts null and
				// skipping every later section.
				System.arraycopy(input, mark, glyphData[point],0,byteCount);
				mark += byteCount;
			}
		} catch(Exception e){
			return;
		}
		
		try{
			int frameCount;
			int loopFlag = 0;
			int objectCount;
			
			objectCount = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
			animations = new short[objectCount][][];
			for(sprite=0;sprite<objectCount;sprite++){
				mark += 2;

				frameCount = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				animations[sprite] = new short[frameCount][5];

				// Each object has one value, and it is copied into column 4 of every one of that
				// object's frames.
				loopFlag = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));

				for(point=0;point<frameCount;point++){
					// Each frame is four 2-byte signed values: 8 bytes.
					animations[sprite][point][0] = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));
					animations[sprite][point][1] = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));	
					animations[sprite][point][2] = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));
					animations[sprite][point][3] = (short)((input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF));	
					animations[sprite][point][4] = (short)loopFlag;
				}
			}
		} catch(Exception e){
			return;
		}
		
		try{
			int objectCount;
			int pointCount;
			
			objectCount = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
			curvePoints = new int[objectCount][][];
			curveCache = new int[objectCount][][];
			// Cache capacity is set to the curve count, so createCurve can cache at most that many
			// (curve, spacing) pairs.
			curveCacheInfo = new int[objectCount][3];
			for(sprite=0;sprite<objectCount;sprite++){
				pointCount = (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				curvePoints[sprite] = new int[pointCount][3];
				for(point=0;point<pointCount;point++){
					// Big-endian signed 32-bit, so each control point takes 12 bytes.
					curvePoints[sprite][point][0] = (input[mark++] & 0xFF)<<24 | (input[mark++] & 0xFF)<<16 | (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
					curvePoints[sprite][point][1] = (input[mark++] & 0xFF)<<24 | (input[mark++] & 0xFF)<<16 | (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
					curvePoints[sprite][point][2] = (input[mark++] & 0xFF)<<24 | (input[mark++] & 0xFF)<<16 | (input[mark++] & 0xFF)<<8 | (input[mark++] & 0xFF);
				}
			}
		} catch(Exception e){
			return;
		}

		
		// Reached only when all four sections parsed without an exception.
		loadStrings(getClass());
	}
	
	/**
	 * Requires helpTexts to be non-null: a second call with no loadStrings in between throws
	 * NullPointerException at the loop.
	 */
	public static void unloadText() {
		otherTexts = null;
		for(int i = 0; i < helpTexts.length; i++)
			helpTexts[i] = null;
		helpTexts = null;
		textStrings = null;
		System.gc();
	}

	/**
	 * Each table loads only if null, from a name like "/othertext_fr.bin" when
	 * GameState.values[53] is 2. The files are back-to-back readUTF records in fixed counts.
	 * otherTexts must load first, since textStrings substitutes its entries 192-194. On failure
	 * the array stays allocated but partly null, later tables are skipped, and a retry will not
	 * reload it.
	 */
	public static void loadStrings(Class c) {
		int i;
		DataInputStream dataInput;
		InputStream f = null;
		
		if(null == otherTexts ) {
			otherTexts = new String[197];	
			try {
				f = c.getResourceAsStream("/othertext_" + languageCodes[GameState.values[53]] + ".bin");
				dataInput = new DataInputStream(f);
				
				for(i=0;i<otherTexts.length;i++)
					otherTexts[i] = dataInput.readUTF();

				f.close();
				System.gc();
			} catch( Exception e) {
				// f is null if the resource was missing; the inner catch absorbs the resulting
				// NullPointerException.
				try { f.close(); } catch( Exception e2) { }
				return;
			}
		}
		
		if(null == helpTexts ) {
			helpTexts = new String[8][];
			try {
				f = c.getResourceAsStream("/helptext_" + languageCodes[GameState.values[53]] + ".bin");
				dataInput = new DataInputStream(f);
			
				// Strings are read group after group: 9+24+15+6+14+3+12+7 = 90 in all.
				int[] size = {9,24,15,6,14,3,12,7};
				
				for(i=0;i<helpTexts.length;i++){
					helpTexts[i] = new String[size[i]];
					
					for(int j=0;j<size[i];j++){
						helpTexts[i][j] = dataInput.readUTF();
					}
				}
				f.close();
				System.gc();
			} catch( Exception e) {
				System.out.println( "ERROR: GameUtil::loadStrings: Could not read from file helptext_" + languageCodes[GameState.values[53]] + ".bin" + " e=" + e.toString() );
				try { f.close(); } catch( Exception e2) { }
				return;
			}
		}
		
		if(null == textStrings ) {
			textStrings = new String[37];
			try {
				f = c.getResourceAsStream("/text_" + languageCodes[GameState.values[53]] + ".bin");
				dataInput = new DataInputStream(f);
				
				for(i=0;i<textStrings.length;i++){
					textStrings[i] = dataInput.readUTF();
					// If otherTexts[193] is null, replaceAll catches the exception and returns the
					// string unchanged.
					textStrings[i] = replaceAll(textStrings[i], otherTexts[193], otherTexts[192]);
					textStrings[i] = replaceAll(textStrings[i], otherTexts[193], otherTexts[194]);
				}
				f.close();
			} catch( Exception e) { 
				try { f.close(); } catch( Exception e2) { }
				return;
			}
		}
	}
	
	/**
	 * Platform fonts defer to Font.stringWidth. Bitmap fonts sum each glyph's advance, using the
	 * default advance for a missing glyph and four times it for a tab, plus 1 pixel per character
	 * except in font 1. With advances 5 and 6, "ab" in font 0 is 5+1+6+1 = 13. An exception
	 * returns the width summed so far.
	 */
	public static int stringWidth(int font, String str) {
		int width = 0;
		int c;
		int glyphIndex;
		int subGlyphLoc[] = new int[1];
		subGlyphLoc[0] = 0;
		
		if(str == null) return 0;
		try
		{
			if( font < 0 )
				return getFont(font).stringWidth( str );
			else {
				for( int i = 0; i < str.length(); i++ ) {
														
					//find the location of the character's glyph in the font data
					glyphIndex = findGlyphOffset( c = str.charAt( i ), glyphData[ font ], subGlyphLoc );

					//a tab counts as four default advances
					if( c == (char)9 )
						width += ( glyphData[ font ][ 2 ] & 0xff ) * 4;
					else if( glyphIndex > 0 )
						width += glyphData[ font ][ glyphIndex ];
					else
						width += glyphData[ font ][ 2 ] & 0xff;

					//one pixel of spacing between characters unless font 1 is used
					if( font != 1 )
						width++;
				}
			}
		} catch( Exception e ) {}
		
		return width;
	}
	
	/**
	 * Greedy wrap: each non-space char is appended and the whole line re-measured. When it passes
	 * width, the line is cut at the last space (whiteCount), and the space is dropped. For "the
	 * cats", where "the cat" fits, whiteCount is 3, "the" is emitted and "cats" carried on. Tabs
	 * become spaces. Overflowing the str.length()/10+16 line buffer returns null.
	 */
	public final static String[] wrapText(int font, String str, int width) {
		if(str == null) return null;
		
		try
		{
			String[] ret = new String[str.length() / 10 + 16];
			String part = new String();
			char chr;
			int whiteCount = 0;
			
			int count = 0;
			for(int i=0; i < str.length(); i++)
			{
				chr = str.charAt(i);
				if(chr == ' ' || chr == '\t') {
					whiteCount = part.length();
					part = part + ' ';
				} else {
					part = part + chr;
					if( stringWidth( font, part ) > width ) {

						// With no space since the last cut, the line ends just before the
						// character that overflowed.
						if(whiteCount == 0)
							whiteCount = ( part.length() - 1 );

						ret[count++] = part.substring( 0, whiteCount );
						
						if( part.charAt( whiteCount ) == ' ' )
							part = part.substring( whiteCount+1 );
						else
							part = part.substring(whiteCount);
								
						whiteCount = 0;
					}
				}
			}
		
			//add the last word
			if(part != null && part.length() > 0)
			{
				ret[count++] = part;
			}
			
			String[] retStr = new String[count];
			for(int i = 0; i < count; i++)
				retStr[i] = ret[i];
			
			return retStr;
		}
		catch(Exception e){}
		return null;
	}
	
	//return size 2 array where ret[0] is the folding strings and ret[1] is an int array of specialFlags where 1 means the line had a <C> tag
	public final static Object[] wrapSingle(int font, String base, int width){
		return wrapTagged(font, new String[]{base},width);
	}
	
	/**
	 * Base strings are wrapped as one stream with no separator. "<BR>" forces a break, even an
	 * empty line. "<C>" sets the flag of the line being built. A '<' that starts neither tag is an
	 * ordinary char. Tags are neither appended nor counted. whiteCount tracks part's length and
	 * whiteIndex the last space. No line is cut until part holds 10 chars, and a cut needs part
	 * plus the next char to reach width (>=, unlike wrapText's >). More than 2048 lines returns
	 * null.
	 */
	public final static Object[] wrapTagged(int font, String[] base, int width) {
		try 
		{
			String[] ret = new String[2048];
			int[] specialFlags = new int[2048];
			int whiteIndex = 0;
			int whiteCount = 0;
			int count = 0;
			String part = new String();
			String str;
			char chr;
			String tag;
			
			for(int i=0; i < base.length; i++)
			{
				str = base[i];
				for(int j=0; j < str.length(); j++)
				{
					chr = str.charAt(j);
					if(chr == '<')
					{
						tag = null;
						try {
							// Near the end of str, substring throws and tag stays null, so no tag
							// matches.
							tag = str.substring(j,j+4);
						} catch(Exception e){}
						if("<BR>".equals(tag)) {
							ret[count++] = part;
							part = new String();
							whiteCount = 0;
							j += 3;
							continue;
						}
						
						tag = null;
						try {
							tag = str.substring(j,j+3);
						} catch(Exception e){}
						if("<C>".equals(tag)) {
							specialFlags[count] = 1;
							j+=2;
							continue;
						}
					}
					
					if(chr == ' ') {
						whiteIndex = whiteCount;
					} else {
						if( whiteCount >= 10 && stringWidth( font, part + chr ) >= width ) {

							// At the start of a base string, or with no space in part, the cut
							// falls before part's last char, which moves to the next line.
							if(j == 0 || whiteIndex == 0)
								whiteIndex = ( part.length() - 1 );

							ret[count++] = part.substring( 0, whiteIndex );
							
							if( part.charAt( whiteIndex ) == ' ' )
								part = part.substring( whiteIndex+1 );
							else
								part = part.substring(whiteIndex);
							
							whiteIndex = 0;

							// After a cut, the carried remainder's length restarts the count.
							whiteCount = part.length();
						}
					}
					
					part = part + chr;
					whiteCount++;
				}
			}
			
			//add the last word
			if(part != null && part.length() > 0)
			{
				ret[count++] = part;
			}
			
			String[] retStr = new String[count];
			int[] retSpec = new int[count];
			for(int i = 0; i < count; i++) {
				retStr[i] = ret[i];
				retSpec[i] = specialFlags[i];
			}
			
			return new Object[]{retStr, retSpec};
		}
		catch(Exception e){}
		return null;
		
	}
	
	//replaces every occurrence of find with replace, without using regex
	public final static String replaceAll(String base, String find, String replace)
	{
		try
		{
			int index = base.indexOf(find,0);
			while(index != -1)
			{			
				base = base.substring(0,index) + replace + base.substring(index + find.length());
				index = base.indexOf(find,index + replace.length());
			}
		}
		catch(Exception e){}
		return base;
	}
	
	/**
	 * Frame table getters return -1 when id or index is out of range, or when no data was loaded.
	 */
	public final static short getFrameSprite( int id, int index )
	{
		// A stored -1 looks the same as the out-of-range result.
		short ret = -1;
		try
		{
			ret = animations[id][ index ][0];
		}
		catch( Exception e ) {}
		return ret;

	}
	
	public final static short getFrameDuration( int id, int index )
	{
		short ret = -1;
		try
		{
			ret = animations[id][ index ][1];
		}
		catch( Exception e ){}
		return ret;

	}

	public final static short getFrameOffsetX( int id, int index )
	{		
		short ret = -1;
		try
		{
			ret = animations[id][ index ][2];
		}
		catch( Exception e ){}
		return ret;

	}
	
	public final static short getFrameOffsetY( int id, int index )
	{		
		short ret = -1;
		try
		{
			ret = animations[id][ index ][3];
		}
		catch( Exception e ){}
		return ret;
	}
	
	/**
	 * Only -2 gives the large system font; 0, -1 and any other id give the small one.
	 */
	private static Font getFont( int f )
	{
		switch( f )
		{
			case 0:
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			case -2:
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			
		}
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	
	private static int getCharWidth( int f )
	{
		try
		{
			// Bitmap fonts store the width in header byte 9; platform fonts use the width of 'w'.
			if( f < 0 )
				return getFont( f ).charWidth('w');
			else
				return glyphData[ f ][ 9 ] & 0xFF;
		} catch( Exception e ){}
		
		return 0;
	}
	
	public final static int getSpriteWidth( int i )
	{
		try
		{
			// Returns 0 for a bad index or unloaded table, so drawBox's minimum-size checks then
			// enforce nothing.
			return spriteInfo[i][3];
		}
		catch( Exception e ){}
		return 0;
	}
	
	public final static int getSpriteHeight( int i )
	{
		try
		{
			return spriteInfo[i][4];
		}
		catch( Exception e ){}
		return 0;
	}
	
	public final static int getLineHeight( int f )
	{		
		try
		{
			// Bitmap fonts store the line height in header byte 10.
			if( f < 0 )
				return getFont( f ).getHeight();
			else
				return glyphData[ f ][ 10 ] & 0xFF;
		} catch( Exception e ) {}
		
		return 0;
	}
	
	public final static int getBaseLineHeight()
	{
		try
		{
			// Always reads font 1.
			return glyphData[ 1 ][ 10 ] & 0xFF;
		} catch( Exception e ) {}
		
		return 0;
	}
	
	private static int findGlyphOffset( int c, byte[] glyphData, int[] subGlyphLocRetArray )
	{
		int dataIndex = -1;
		int temp = 0;
		
		//looks up the glyph of a character in the font data
		//if found with a valid index, subGlyphLocRetArray[0] is set to the offset of its sub-glyph geometry (6 bytes per entry)
		//and the offset of the glyph's geometry is returned, otherwise -1 is returned
		if( c <= ' ' || c >= 128 )
		{
			//characters outside 33-127 are searched for in the table of extra glyphs
			temp = 12+96*2;
			// The extra table starts after the 96 ASCII entries (12+192). Each entry is a 2-byte
			// char code and then a 2-byte packed entry, so dataIndex points past the code.
			for(int i=0; i<(((glyphData[4] & 0xFF) | ((glyphData[5] & 0xFF) << 8))); i++)
			{
				if(((glyphData[temp] & 0xFF) | ((glyphData[temp+1] & 0xFF) << 8)) == c)
				{
					dataIndex = temp+2;
					break;
				}
				temp+=4;
			}
		}
		else
		{
			//printable ASCII glyphs are stored in order from 32 on, an index of 0xFFFF means no glyph
			temp = 12+((c-32)<<1);			
			if(((glyphData[temp] & 0xFF) != 0xFF) || (glyphData[temp+1] & 0xFF) != 0xFF)
				dataIndex = temp;
		}
		
		//if we have a valid index, seek to the geometry of the glyph
		if(dataIndex > 0)
		{
			// Top 4 bits give a 1-based sub-glyph number; 0 yields -6, which drawText reads as no
			// sub-glyph. The low 12 bits count 6-byte records from the geometry base. Entry 0x2005
			// gives subGlyphLoc 6 and dataIndex = base + 30.
			temp = (glyphData[dataIndex] & 0xFF) | ((glyphData[dataIndex+1] & 0xFF) << 8);

			subGlyphLocRetArray[0] = (((temp>>12) & 0xF)-1)*6;
			dataIndex = ((glyphData[6] & 0xFF) | ((glyphData[7] & 0xFF) << 8)) + (temp&0xFFF)*6;
		}
		
		return dataIndex;
	}
	
	/**
	 * Platform fonts pass align straight to drawString. Bitmap fonts shift x by the whole string's
	 * width for HCENTER or RIGHT, and y by the line height for VCENTER or BOTTOM. They then draw
	 * each glyph by clipping to its rectangle and drawing the font's whole image offset by the
	 * glyph's origin, so only that glyph shows.
	 */
	public final static void drawText(Graphics g, int font, String str, int x, int y, int align) {
		int temp;
		int startX;
		int advance;
		int c;
		int charWidth;
		int lineHeight;
		int glyphIndex;
		int subGlyphLoc[] = new int[1];
		
		try
		{
			if( font < 0 ) {
				g.setFont(getFont(font));
				g.drawString(str, x, y, align);
			} else {

				charWidth = getCharWidth( font );
				lineHeight = getLineHeight( font );
		
				subGlyphLoc[0] = 0;
				// startX is saved before the alignment shift, so lines after a newline start at
				// the unshifted x.
				startX = x;
				if((align & Graphics.HCENTER) != 0)
					x -= stringWidth( font, str )/2;
				else if( (align & Graphics.RIGHT) != 0 )
					x -= stringWidth( font, str );
						
				if((align & Graphics.VCENTER) != 0)
					y -= (lineHeight+1)/2;
				else if( (align & Graphics.BOTTOM) != 0 )
					y -= lineHeight;
	
				for(int i=0;i<str.length();i++)
				{
					c = str.charAt(i);
					
					// A newline moves down lineHeight+1 pixels, matching the VCENTER rounding of
					// (lineHeight+1)/2.
					if( c == (char)10 )
					{
						y += lineHeight + 1;
						x = startX;
					}
					else
					if( c == (char)9 )
						x += ( glyphData[ font ][ 2 ] & 0xFF ) * 4;
					else if( ( glyphIndex = findGlyphOffset( c, glyphData[ font ], subGlyphLoc ) ) > 0 )
					{
						// Top of the glyph: the baseline y, minus the record's top byte, plus
						// header byte 11.
						temp = y - glyphData[ font ][ glyphIndex + topIndex ] + ( glyphData[ font ][ 11 ]&0xff );
						g.setClip(x,temp,glyphData[ font ][ glyphIndex ],glyphData[ font ][ glyphIndex + heightIndex ]);
						g.drawImage(images[spriteInfo[fontSprites[ font ]][0]], x - (glyphData[ font ][ glyphIndex + originXIndex ]&0xff), temp - (glyphData[ font ][ glyphIndex + originYIndex ]&0xff), Graphics.TOP|Graphics.LEFT);

						advance = glyphData[ font ][ glyphIndex ] & 0xFF;
						
						//draw the attached sub-glyph centred on the glyph
						if( subGlyphLoc[0] >= 0 )
						{
							// The sub-glyph sits directly above the glyph, centred on its advance.
							// Advance 7 and width 3 give subX = x + 4 - 2 = x + 2.
							int subIndex = (((glyphData[ font ][ 6 ] & 0xFF) | ((glyphData[ font ][ 7 ] & 0xFF) << 8)) + subGlyphLoc[0]);
							int subY = temp - glyphData[ font ][ subIndex + heightIndex ];
							int subX = x + ( (advance+1) / 2 ) - ( glyphData[ font ][ subIndex ]+ 1) / 2;
	
							g.setClip(subX,subY,glyphData[ font ][ subIndex ],glyphData[ font ][ subIndex + heightIndex ]);
							
							g.drawImage(images[spriteInfo[fontSprites[ font ]][0]], subX - (glyphData[ font ][ subIndex + originXIndex ]&0xff), subY - (glyphData[ font ][ subIndex + originYIndex ]&0xff), Graphics.TOP|Graphics.LEFT);
						}
						x += advance;
					} else {
						x += glyphData[ font ][ 2 ] & 0xFF;
					}
					if( font != 1 )
						x++;
				}
				// Restores a full clip of 128 by 160 pixels, replacing the last glyph's clip.
				g.setClip( 0, 0, 128, 160 );
			}
		} catch( Exception e ) {}
	}
	
	/**
	 * Draws a 3-pixel type-10 track with end sprites 21 and 22, then thumb sprite 23 centred on x.
	 * per runs 0-100 over h-23 pixels: h = 123 and per = 50 put the thumb at y + 55.
	 */
	public final static void drawSlider( Graphics g, int x, int y, int h, int per )
	{
		try
		{
			drawBox( g, 10, x - 1, y, 3, h );

			drawSprite( g, 21, x - 3, y );
			drawSprite( g, 22, x - 3, y + h - 5 );
			h -= 23;
			drawSprite( g, 23, x - getSpriteWidth( 23 ) / 2, y + 5 + ( ( h * per ) / 100 ) );
		} catch( Exception e ){}
	}
	
	/**
	 * type chooses colours and a base corner sprite id, and any type not listed returns without
	 * drawing. Corner sprites id to id+3 go top-left, top-right, bottom-left, bottom-right, and
	 * sprite id's size sets the corner inset. With no sprite the inset is 1 pixel. A colour of -1
	 * skips that layer.
	 */
	public final static void drawBox(Graphics g, int type, int x, int y, int w, int h) {
		
		int penColor = -1, fillColor = -1, edgeColor = -1, id = -1;
		try
		{
			switch(type) {
				case 0:
				case 1:
					fillColor = 0xFFFFFF;
					edgeColor = 0x000000;
					penColor = 0xEBEBEB;
					
					id = 0;
					
					// Grows the box to fit two corner sprites per side, so the corners do not
					// overlap.
					if( w < 2 * getSpriteWidth( id ) )
						w = 2 * getSpriteWidth( id );
					
					if( h < 2 * getSpriteHeight( id ) )
						h = 2 * getSpriteHeight( id );
					break;
				
				case 3:
					fillColor = 0xcc00;
					break;	
				case 4:			
					fillColor = 0xff0000;
					break;
				case 5:
					id = 140;
					break;
				case 6:
				case 7:
					fillColor = 0xf0f0f0;
					edgeColor = 0xf0f0f0;
					penColor = 0xcacaca;
					id = 12;
					break;
				case 8:
					fillColor = 0xa9a9a9;
					edgeColor = 0x00;
					penColor = 0xcacaca;
					
					id = 8;
					
					if( w < 2 * getSpriteWidth( id ) )
						w = 2 * getSpriteWidth( id );
					
					if( h < 2 * getSpriteHeight( id ) )
						h = 2 * getSpriteHeight( id );
					break;
				case 9:
					fillColor = 0xffd79f;
					edgeColor = 0x00;
					penColor = 0xcacaca;
					
					id = 4;
					
					if( w < 2 * getSpriteWidth( id ) )
						w = 2 * getSpriteWidth( id );
					
					if( h < 2 * getSpriteHeight( id ) )
						h = 2 * getSpriteHeight( id );
					break;
				case 10:
					fillColor = 0;
					edgeColor = 0;
					penColor = 0xffffff;
					break;
				default:
					return;
			}
		}
		catch(Exception e){return;}
		try 
		{
			// Inset values; for type 10, an inset of 1 leaves each 1-pixel corner unfilled.
			int xOffs = 1, yOffs = 1;
			if( id >= 0 )
			{
				xOffs = spriteInfo[id][3];
				yOffs = spriteInfo[id][4];
			}

			if( fillColor >= 0 )
			{
				g.setColor(fillColor);

				// Fill is a cross of a full-height centre band and two inset side strips, leaving
				// the corners for the sprites.
				g.fillRect( x + xOffs, y , w - ( xOffs << 1 ), h );
				// When the inset is at least h, the side strips are skipped.
				if( yOffs < h )
				{
					g.fillRect( x, y + yOffs, xOffs, h - ( yOffs << 1 ) );
					g.fillRect( x + w - xOffs, y + yOffs, xOffs, h - ( yOffs << 1 ) );					
				}			
			}
			
			if(edgeColor >= 0)
			{
				g.setColor(edgeColor);
				g.drawLine(x + xOffs,y,x + w - xOffs - 1,y);
				g.drawLine(x + xOffs,y + h - 1,x + w - xOffs - 1,y + h - 1);
				if( yOffs < h )
				{
					g.drawLine(x,y + yOffs,x,y + h - yOffs - 1);
					g.drawLine(x + w - 1,y + yOffs,x + w - 1,y + h - yOffs - 1);
				}
			}
	
			if(penColor >= 0){
				g.setColor(penColor);
				g.drawLine(x + xOffs,y+1,x + w - xOffs - 1,y + 1);
				g.drawLine(x+xOffs,y + h - 2,x + w - xOffs - 1,y + h - 2);
				if( yOffs < h )
				{
					g.drawLine(x + 1,y + yOffs,x + 1,y + h - yOffs - 1);
					g.drawLine(x + w - 2,y + yOffs,x + w - 2,y + h - yOffs - 1);
				}
			}
			
			if( id >= 0 )
			{
				switch( type )
				{
					case 1:
						// Type 1 tiles sprite id+4 along the top edge from right to left, w /
						// xOffs times.
						for( int k = 0; k < w / xOffs; k++ )
						{
							drawSprite( g, id + 4, x + w - xOffs * ( k + 1 ), y  );
						}
					break;
	
					// Type 5 adds bevel lines and an inner black rectangle, draws its own corners,
					// and returns before the shared corner draw.
					case 5:
						g.setColor( 0xf0f0f0 );
						g.drawLine( x, y, x + w, y );
						g.drawLine( x, y, x, y + h );
						
						g.setColor( 0xcacaca );
						g.drawLine( x, y + 1, x + w, y + 1 );
						g.drawLine( x + 1, y, x + 1, y + h );	
						
						g.setColor( 0x4b4b4b );
						g.drawLine( x + w - 1, y, x + w - 1, y + h );	
						g.drawLine( x, y + h, x + w, y + h );
						
						g.setColor( 0x7a7a7a );
						g.drawLine( x + w - 2, y, x + w - 2, y + h );
						g.drawLine( x, y + h - 1, x + w, y + h - 1 );				
		
						g.setColor( 0 );
						g.drawRect( x + 2, y + 2, w - 5, h - 4 );
						
						drawSprite( g, id, x , y );
						drawSprite( g, id + 1, x + w - xOffs , y );	
						drawSprite( g, id + 2, x, y + h - yOffs );	
						drawSprite( g, id + 3, x + w - xOffs, y + h - yOffs );
						return;
				}
		
				drawSprite( g, id, x , y );
				drawSprite( g, id + 1, x + w - xOffs , y );	
				drawSprite( g, id + 2, x, y + h - yOffs );	
				drawSprite( g, id + 3, x + w - xOffs, y + h - yOffs );
			}
			
		} catch( Exception e ){}
	}
	
	/**
	 * Sprite at image rect (16,0) of size 8 by 8, with offsets (-4,-4) and drawn at (50,50): the
	 * clip is (46,46,8,8) and the image is drawn at (30,46).
	 */
	public final static void drawSprite(Graphics g, int id, int x, int y)
	{	
		try
		{
			int xT, yT;
			
			if( id < 0 || id > spriteInfo.length )
				return;
			
			xT = x + spriteInfo[id][5];
			yT = y + spriteInfo[id][6];
			
			g.setClip(xT,yT,spriteInfo[id][3],spriteInfo[id][4]);
			g.drawImage(images[spriteInfo[id][0]], xT - spriteInfo[id][1], yT - spriteInfo[id][2], Graphics.TOP|Graphics.LEFT);
			
			g.setClip( 0, 0, 128, 160 );				
			
		} catch( Exception e ){}
	}
	
	/**
	 * Returns a cache slot of points spaced roughly pointSpacer apart, or -1. A curve already
	 * cached is found even when the cache is full. Slots are matched on curveId and pointSpacer only.
	 */
	public static int createCurve(int curveId, int pointSpacer, int scale)
	{
		int i;
		int ratio;
		int points[][];
		int count = 0;
		int xTemp, yTemp;
		boolean bFirstPoint;
		
		// A cache hit returns the slot even when scale differs, and even when the cache is full.
		for(i=0;i<curveCacheCount;i++)
		{
			if(curveCacheInfo[i][0] == curveId && curveCacheInfo[i][2] == pointSpacer)
				return i;
		}
		
		if(curveCacheCount>=curveCache.length)
		{
			return -1;
		}
	    
		try
		{
			// Samples are gathered here first. More than 500 throws, which returns -1 and leaves
			// the cache unchanged.
			points = new int[500][3];
			
			//set our spacing interval. This is the lower limit of the distance between points by checking the distance squared we can prevent a sqrt
			ratio = (pointSpacer<<8)*100/1000;
			int minLength = (ratio*ratio)>>8;
			
			//Loop through each coordinate
			for( i = 1; i < curvePoints[curveId].length - 2; i++ )
			{
				int x1 = curvePoints[curveId][i-1][0]*scale, y1 = curvePoints[curveId][i-1][1]*scale;
				int x2 = curvePoints[curveId][i][0]*scale, y2 = curvePoints[curveId][i][1]*scale;
				int x3 = curvePoints[curveId][i+1][0]*scale, y3 = curvePoints[curveId][i+1][1]*scale;
				int x4 = curvePoints[curveId][i+2][0]*scale, y4 = curvePoints[curveId][i+2][1]*scale;
				bFirstPoint = true;

				//t is the relative position between x2 and x3... its from 0-100 ex: 80 is an 80% linear interpolation between x2 and x3
				for(int t=0; t<100; t++)
				{
					// tLerp runs 0 to 253 (t*256/100), so a segment stops just short of point i+1.
					int tLerp = (t<<8)/100;

					//Catmull-Rom interpolation in 8.8 fixed point
					xTemp = ((((-x1 + 3*x2 - 3*x3 + x4)*tLerp)>>8)*((tLerp*tLerp)>>8)>>8) + ((((2*x1 - 5*x2 + 4*x3 - x4)*tLerp)>>8)*tLerp>>8) + (((x3 - x1)*tLerp)>>8) + (2*x2);
					yTemp = ((((-y1 + 3*y2 - 3*y3 + y4)*tLerp)>>8)*((tLerp*tLerp)>>8)>>8) + ((((2*y1 - 5*y2 + 4*y3 - y4)*tLerp)>>8)*tLerp>>8) + (((y3 - y1)*tLerp)>>8) + (2*y2);

					//div by 2
					xTemp/=2;
					yTemp/=2;

					//this is just checking the distance without sqrt then storing the point to an array
					if(count == 0)
					{
						points[ count ][ 0 ] = xTemp;
						points[ count ][ 1 ] = yTemp;
						// The first sample gets control point i's type. Later samples get it only
						// as the first kept sample of their segment, and the rest get 0.
						points[ count ][ 2 ] = curvePoints[ curveId ][ i ][ 2 ];
						bFirstPoint = false;
						count++;
					}
					else
					{
						if((((xTemp - points[ count - 1 ][ 0 ])*(xTemp - points[ count - 1 ][ 0 ]))>>8) + (((yTemp - points[ count - 1 ][ 1 ])*(yTemp - points[ count - 1 ][ 1 ]))>>8) >= minLength)
						{
							points[ count ][ 0 ] = xTemp;
							points[ count ][ 1 ] = yTemp;

							if(bFirstPoint)
							{
								points[ count ][ 2 ] = curvePoints[ curveId ][ i ][ 2 ];
								bFirstPoint = false;
							}
							else points[count][ 2 ] = 0;

							count++;
						}
					}
				}
			}

			//now that we have our points lets create our cache
			curveCache[ curveCacheCount ] = new int[ count ][ 3 ];
			for(i=0;i<count;i++){
				System.arraycopy(points[i], 0, curveCache[ curveCacheCount ][i], 0, 3);
			}

			curveCacheInfo[ curveCacheCount ][ 0 ] = curveId;
			curveCacheInfo[ curveCacheCount ][ 1 ] = count;
			curveCacheInfo[ curveCacheCount ][ 2 ] = pointSpacer;
			curveCacheCount++;

			return curveCacheCount-1;
		}catch( Exception e ){ }

		return -1;
	}
	
	/**
	 * id is the slot returned by createCurve, not the curve number; bad indexes give 0, like a
	 * stored 0.
	 */
	public static int getCurvePointType(int id, int point){
		try
		{
			
			return curveCache[id][point][ 2 ];
		}
		catch( Exception e )
		{
		}
		
		return 0;
	}
	
	public static int getCurveX(int id, int point){
		try
		{
			
			return curveCache[id][point][ 0 ];
		}
		catch( Exception e )
		{
		}
		
		return 0;
	}
	
	public static int getCurveY(int id, int point){
		try
		{
			
			return curveCache[id][point][ 1 ];
		}
		catch( Exception e )
		{
		}
		
		return 0;
	}

	public static int getCurvePointCount(int id){
		try
		{
			// Slots at or past curveCacheCount report 0 points, even if the array holds older
			// data.
			if( id >= curveCacheCount )
			{
				return 0;
			}
		
			return curveCacheInfo[id][1];
		}
		catch( Exception e )
		{
		}
		
		return 0;
	}
	
	public static int getCurveSpacing(int id){
		try
		{
			if( id >= curveCacheCount )
			{
				return 0;
			}
		
			return curveCacheInfo[id][2];
		}
		catch( Exception e )
		{
		}
		
		return 0;
	}
	
	/**
	 * Each image tries "/N.png" first, then the language-specific "/N_xx.png". One that fails both
	 * stays null. Loaded slots are skipped, and an unknown group leaves count at -1, so nothing
	 * loads.
	 */
	public static void loadImages( int group)
	{
		int i;
		int start,count;
			
		try
		{
			start = count = -1;
			
			switch(group)
			{
				case 0:
					start = 0;
					count = 3;
				break;				
				
				case 1:
					start = 3;
					count = 5;
				break;				
					
				case 2:
					start = 8;
					count = 11;
				break;				
			}

			for(i=0;i<count;i++)
			{
				if(images[i + start] == null){
					try
					{
						try {
							images[i + start] = Image.createImage("/" + (i + start ) + ".png");
						}catch(Exception ignore){
							images[i + start] = Image.createImage("/" + (i + start ) + "_" + languageCodes[GameState.values[53]] + ".png");
						}
					}
					catch(Exception e){
						System.gc();
					}
				}
			} 
		} catch(Exception e ){}
	}
	
	public static void unloadImages( int group)
	{
		int i;
		int start,count;
			
		try
		{
			start = count = -1;
			
			switch(group)
			{
				case 0:
					start = 0;
					count = 3;
				break;				
				
				case 1:
					start = 3;
					count = 5;
				break;				
					
				case 2:
					start = 8;
					count = 11;
				break;				
			}

			for(i=0;i<count;i++)
			{
				// Nulls the same slot ranges as loadImages, so the next loadImages call reloads
				// them.
				images[i + start] = null;
			} 
			System.gc();
		} catch(Exception e ){}
	}
}
