import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility class for managing resources and basic drawing functions.
 */
public final class Resources
{

    /** Localization language codes (using 2 letters abbreviated language names). */
    private static String[] languageCodes = new String[]
    {
        "en",
        "en",
        "fr",
        "de",
        "it",
        "es"
    };
    /** Image indices whose files carry a language suffix. */
    private static int[] localizedImages = new int[]
    {
        8,
        20
    };
    /** Loaded images, indexed by image file number. */
    public static Image[] images = new Image[24];

    /** Sprite table, read from /sprite.bin. Each entry holds:
     *  [0] image index, [1] x and [2] y in the image, [3] width, [4] height,
     *  [5] x and [6] y drawing offset.
     */
    public static int[][] spriteTable;
    /** Frame table. Each frame is a list of chunks holding four values
     *  followed by the frame's loop flag.
     */
    public static short[][][] frameRects;
    /** Path table: for each path a list of points holding x, y and a tag.
     *  Used internally by buildCurve().
     */
    private static int[][][] pathPoints;
    public static int[] colors;
    /** 37 strings loaded from text_<language>.bin. */
    public static String[] text;
    /** 197 strings loaded from othertext_<language>.bin. */
    public static String[] strings;
    /** Blocks of help strings loaded from helptext_<language>.bin (8 blocks). */
    public static String[][] helpText;
    /** Sprite index of each font's image. */
    private static short[] fontSprites;
    /** Raw glyph data of each font. */
    private static byte[][] glyphData;
    // Cache variables for buildCurve()
    private static int[][][] curveCache;
    private static int[][] curveInfo;
    public static int curveCount;
    public static String emptyString = "";
    // Offsets into a glyph record.
    private static int heightIndex = 1;
    private static int originXIndex = 2;
    private static int originYIndex = 3;
    private static int baselineIndex = 5;

    /**
     *  Constructor - Loads from the game's data file the sprite table, font data, frame table
     *  and path table, then loads the texts.
     */
    public Resources()
    {
        // Initialize.
        InputStream s = null;
        int pos = 0;

        // Sprite table.
        byte[] spriteData = new byte[13756];
        try
        {
            s = getClass().getResourceAsStream("/sprite.bin");
            new DataInputStream(s).readFully(spriteData);
            s.close();
            s = null;

            // All multi-byte values in sprite.bin are big-endian; the sprite table, fonts, frames
            // and paths follow one another, so the read order must match the file exactly.
            int len = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
            spriteTable = new int[len][7];
            for (int i = 0; i < len; ++i)
            {
                spriteTable[i][0] = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                // Skip two unused bytes.
                pos += 2;
                spriteTable[i][1] = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                spriteTable[i][2] = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                spriteTable[i][3] = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                spriteTable[i][4] = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                // Offsets are cast to short to sign-extend, giving -32768..32767, while the other
                // fields stay 0..65535.
                spriteTable[i][5] = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));
                spriteTable[i][6] = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));
            }
        }
        catch (Exception e)
        {
            // Any failure stops loading here, leaving later tables null and texts unloaded;
            // callers' own catches then return defaults.
            return;
        }

        // Font data.
        try
        {
            // Number of fonts.
            int fontCount = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
            int len = 0;
            glyphData = new byte[fontCount][];
            fontSprites = new short[fontCount];
            for (int i = 0; i < fontCount; ++i)
            {
                fontSprites[i] = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));
                len = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                glyphData[i] = new byte[len];
                System.arraycopy(spriteData, pos, glyphData[i], 0, len);
                pos += len;
            }
        }
        catch (Exception e)
        {
            return;
        }

        // Frame table.
        try
        {
            int len = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
            frameRects = new short[len][][];
            for (int i = 0; i < len; ++i)
            {
                // Skip two unused bytes.
                pos += 2;
                int chunkCount = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                // Every chunk keeps a copy of the frame's loop flag in slot 4.
                frameRects[i] = new short[chunkCount][5];
                short loopFlag = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));

                for (int chunkIndex = 0; chunkIndex < chunkCount; ++chunkIndex)
                {
                    frameRects[i][chunkIndex][0] = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));
                    frameRects[i][chunkIndex][1] = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));
                    frameRects[i][chunkIndex][2] = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));
                    frameRects[i][chunkIndex][3] = (short)(((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff));
                    frameRects[i][chunkIndex][4] = loopFlag;
                }
            }
        }
        catch (Exception e)
        {
            return;
        }

        // Path table.
        try
        {
            int pathCount = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
            pathPoints = new int[pathCount][][];
            curveCache = new int[pathCount][][];
            // One cache slot per path, so at most this many curves can be built.
            curveInfo  = new int[pathCount][4];
            for (int i = 0; i < pathCount; ++i)
            {
                int pointCount = ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                pathPoints[i] = new int[pointCount][3];
                for (int j = 0; j < pointCount; ++j)
                {
                    // Path values are 32-bit big-endian and may be negative.
                    pathPoints[i][j][0] = ((spriteData[pos++] & 0x00ff) << 24) | ((spriteData[pos++] & 0x00ff) << 16) | ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                    pathPoints[i][j][1] = ((spriteData[pos++] & 0x00ff) << 24) | ((spriteData[pos++] & 0x00ff) << 16) | ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                    pathPoints[i][j][2] = ((spriteData[pos++] & 0x00ff) << 24) | ((spriteData[pos++] & 0x00ff) << 16) | ((spriteData[pos++] & 0x00ff) << 8) | (spriteData[pos++] & 0x00ff);
                }
            }
        }
        catch (Exception e)
        {
            return;
        }

        // Texts.
        loadResources(this.getClass());
    }

    /**
     *  Frees the memory allocated for the loaded texts, then calls the garbage collector.
     */
    public static void releaseResources()
    {
        strings = null;
        for (int i = 0; helpText != null && i < helpText.length; ++i)
        {
            helpText[i] = null;
        }
        helpText = null;
        text = null;
        System.gc();
    }

    /**
     *  Loads the other texts, the help texts and the texts of the current language
     *  from binary files, skipping those already loaded.
     *
     *  @param  resourceClass
     *          The class on which getResourceAsStream() is called.
     */
    public static void loadResources(Class resourceClass)
    {
        // Initialize.
        InputStream s = null;
        DataInputStream dis = null;

        // Each set loads only while null; releaseResources() must be called for a language change to
        // take effect.
        if (strings != null)
        {
            // do nothing
        }
        else
        {
            // Load now.
            strings = new String[197];
            try {
                // Entry 53 of GameData.globals selects the language; index 0 and 1 both
                // map to English files.
                s = resourceClass.getResourceAsStream("/othertext_" + languageCodes[GameData.globals[53]] + ".bin");
                dis = new DataInputStream(s);
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = dis.readUTF();
                }
                s.close();
                System.gc();
            }
            catch (Exception e) {
                // On failure strings stays a non-null partial array, so later calls never retry
                // it and the help texts and texts are not loaded in this call.
                try { s.close(); } catch (Exception e2) { }
                return;
            }
        }

        if (helpText != null)
        {
            // do nothing
        }
        else
        {
            // Load now.
            helpText = new String[8][];
            try {
                s = resourceClass.getResourceAsStream("/helptext_" + languageCodes[GameData.globals[53]] + ".bin");
                dis = new DataInputStream(s);
                int[] stringsInBlock = new int[]
                {
                    9,
                    24,
                    15,
                    6,
                    14,
                    3,
                    13,
                    8
                };
                // The block sizes must match the file's string order exactly, since readUTF has no
                // markers; a short file leaves later blocks null.
                for (int i = 0; i < 8; i++) {
                    // Create helpText[i] array.
                    helpText[i] = new String[stringsInBlock[i]];

                    // Read stringsInBlock[i] strings and save them in helpText[i] array.
                    for (int j = 0; j < stringsInBlock[i]; ++j)
                    {
                        helpText[i][j] = dis.readUTF();
                    }
                }
                s.close();
                System.gc();
            }
            catch (Exception e) {
                System.out.println("ERROR: Resources::loadStrings: Could not read from file helptext_" + languageCodes[GameData.globals[53]] + ".bin" + " e=" + e.toString());
                try { s.close(); } catch (Exception e2) { }
                return;
            }
        }

        if (text != null)
        {
            // do nothing
        }
        else
        {
            text = new String[37];

            // Load text.bin.
            try {
                s = resourceClass.getResourceAsStream("/text_" + languageCodes[GameData.globals[53]] + ".bin");
                dis = new DataInputStream(s);
                for (int i = 0; i < text.length; i++) {
                    text[i] = dis.readUTF();
                    // text relies on strings being loaded first, since entries 193 and 194 are
                    // the pattern and replacement. If strings failed, the exception aborts
                    // loading with text partly filled.
                    text[i] = Resources.replace(text[i], strings[193], strings[194]);
                }
                s.close();
            }
            catch (Exception e) {
                try { s.close(); } catch (Exception e2) { }
                return;
            }
        }
    }

    /**
     *  Computes and returns the width of the given string when using the given font.
     *
     *  @param  font
     *          Font identifier (negative for system fonts).
     *  @param  str
     *          String to be checked.
     *  @return Width of the given string.
     */
    public static int stringWidth(int font, String str)
    {
        // Initialize.
        int w = 0;
        int[] unused = new int[1];
        if (str == null) { return 0; }

        // Get the calculated text width.
        try
        {
            // Negative font ids use the platform font and skip glyphData.
            if (font < 0) {
                return getFont(font).stringWidth(str);
            }
            for (int i = 0; i < str.length(); ++i)
            {
                char ch = str.charAt(i);
                // The lookup happens even for a tab, whose result is ignored.
                int off = findGlyphOffset(ch, glyphData[font], unused);

                // Handle the case of a tab.
                if (ch == '\t')
                {
                    // A tab is equivalent to 4 spaces.
                    w += (4 * (glyphData[font][2] & 0x00ff));
                }
                // Is there data describing this character?
                else if (off > 0)
                {
                    // Add the separate character's width.
                    w += glyphData[font][off];
                }
                else
                {
                    // If no data describing this character is found, add a default space.
                    w += (glyphData[font][2] & 0x00ff);
                }

                // Add the spacing between characters only.
                ++w;
            }
        }
        catch (Exception e)
        {
            return w;
        }

        return w;
    }

    /**
     *  Splits a given string into lines each not longer than maxWidth, with whole
     *  words on each line.
     *
     *  @param  font
     *          Font identifier.
     *  @param  str
     *          String to be split.
     *  @param  maxWidth
     *          Maximum width of each line.
     *  @return Array of calculated strings (lines).
     */
    public static final String[] wrapText(int font, String str, int maxWidth)
    {
        if (str == null) { return null; }

        try
        {
            // Initialize.
            int lastSpace = 0;
            int lineIndex = 0;
            // Capacity is length/10 + 16 lines; more lines than that throw, making the method
            // return null.
            String[] lines = new String[str.length() / 10 + 16];
            String drawTxt = new String();

            for (int i = 0; i < str.length(); ++i)
            {
                char ch = str.charAt(i);
                // Tabs become single spaces in the output, so the wrapped text may be narrower
                // than the measured original.
                if ((ch == ' ') || (ch == '\t')) {
                    lastSpace = drawTxt.length();
                    drawTxt = drawTxt + ' ';
                }
                else {
                    drawTxt = drawTxt + ch;
                    int len = stringWidth(font, drawTxt);

                    // Only non-space characters trigger the width check, so trailing spaces never
                    // cause a wrap.
                    if (len > maxWidth)
                    {
                        // If no spaces have appeared yet, just split the string after the last character.
                        if (lastSpace == 0) { lastSpace = drawTxt.length() - 1; }

                        // Add the line (without the space).
                        lines[lineIndex++] = drawTxt.substring(0, lastSpace);

                        // If the char wasn't a space, don't skip it at after the next step (this is an arbitrarily long word).
                        if (drawTxt.charAt(lastSpace) == ' ') {
                            drawTxt = drawTxt.substring(lastSpace + 1);
                        }
                        else {
                            drawTxt = drawTxt.substring(lastSpace);
                        }

                        // Reset the space flag.
                        lastSpace = 0;
                    }
                }
            }

            // Add the last one, if we haven't reached maxWidth.
            if ((drawTxt != null) && (drawTxt.length() > 0))
            {
                lines[lineIndex++] = drawTxt;
            }

            // Resize the lines array to have no null pointer.
            String[] wrappedLines = new String[lineIndex];
            for (int i = 0; i < lineIndex; ++i)
            {
                wrappedLines[i] = lines[i];
            }

            return wrappedLines;
        }
        catch (Exception e) { return null; }
    }

    /**
     *  Wraps a single string, handling the tags "<BR>" (line break) and "<C>"
     *  (center the current line). Returns the lines together with an array of
     *  flags (1 for a centered line, 0 otherwise).
     *
     *  @param  font
     *          Font identifier.
     *  @param  str
     *          String to be split.
     *  @param  maxWidth
     *          Maximum line width.
     *  @return Array with generated strings (wrapped lines) and array of flags (1 for centered text on that line, and 0 for non-centered one).
     */
    public static final Object[] layoutText(int font, String str, int maxWidth)
    {
        return wrapTextArrayWithFlags(font, new String[] { str }, maxWidth);
    }

    /**
     *  Wraps an entire array of text lines.
     *
     *  @param  font
     *          Font identifier.
     *  @param  str
     *          String array to be split.
     *  @param  maxWidth
     *          Maximum line width.
     *  @return Array with generated strings (wrapped lines) and array of flags (1 for centered text on that line, and 0 for non-centered one).
     */
    public static final Object[] wrapTextArrayWithFlags(int font, String[] str, int maxWidth)
    {
        try
        {
            // Initialize.
            int lastSpace = 0;
            int lineIndex = 0;
            int len1 = 0, len2 = 0;
            int i = 0, j = 0;
            // Fixed 2048-line buffers; overflow throws and the method returns null.
            String[] lines = new String[2048];
            int[] centerFlags = new int[2048];
            String drawTxt = new String();

            for (i = 0; i < str.length; ++i)
            {
                // Input strings are joined into one text; lastSpace and len2 carry over from one
                // to the next.
                len1 = str[i].length();
                for (j = 0; j < len1; )
                {
                    char ch = str[i].charAt(j);

                    if (ch == '<')
                    {
                        String tagTxt = null;
                        // A '<' within the last three or four characters makes substring throw, so
                        // it is kept as text.
                        try { tagTxt = str[i].substring(j, j + 4); } catch(Exception e) { tagTxt = null; }
                        if ("<BR>".equals(tagTxt))
                        {
                            // Add the last string formed.
                            lines[lineIndex++] = drawTxt;

                            // Reset and set flags.
                            drawTxt = new String();
                            len2 = 0;
                            j += 4;
                            continue;
                        }

                        tagTxt = null;
                        try { tagTxt = str[i].substring(j, j + 3); } catch(Exception e) { tagTxt = null; }
                        if ("<C>".equals(tagTxt))
                        {
                            // Set flags.
                            centerFlags[lineIndex] = 1;
                            j += 3;
                            continue;
                        }
                    }

                    // Reset the last known space position if this one is a space.
                    if (ch == ' ') { lastSpace = len2; }

                    else
                    {
                        // Only split once at least 10 characters are on the current line.
                        if ((len2 >= 10) && (stringWidth(font, drawTxt + ch) >= maxWidth))
                        {
                            // If no spaces have appeared yet, just split the string after the last character.
                            if ((j == 0) || (lastSpace == 0)) { lastSpace = drawTxt.length() - 1; }

                            // Add the line (without the space).
                            lines[lineIndex++] = drawTxt.substring(0, lastSpace);

                            // If the char wasn't a space, don't skip it at after the next step (this is an arbitrarily long word).
                            if (drawTxt.charAt(lastSpace) == ' ') {
                                drawTxt = drawTxt.substring(lastSpace + 1);
                            }
                            else {
                                drawTxt = drawTxt.substring(lastSpace);
                            }

                            // Reset the space flag.
                            lastSpace = 0;
                            // len2 resets to the carried-over text's length so the 10-character
                            // minimum counts from the new line start.
                            len2 = drawTxt.length();
                        }
                    }

                    drawTxt += ch;
                    ++len2;
                    ++j;
                }
            }

            // Add the last one if we haven't yet reached maxWidth.
            if ((drawTxt != null) && (drawTxt.length() > 0))
            {
                lines[lineIndex++] = drawTxt;
            }

            // Resize the names array to have no null pointer.
            String[] wrappedLines = new String[lineIndex];
            int[] wrappedCenterFlags = new int[lineIndex];
            for (i = 0; i < lineIndex; ++i)
            {
                wrappedLines[i] = lines[i];
                wrappedCenterFlags[i] = centerFlags[i];
            }

            return new Object[] { wrappedLines, wrappedCenterFlags };
        }
        catch (Exception e) { return null; }
    }

    /**
     *  Replaces every occurrence of a pattern within the given string.
     *
     *  @param  str
     *          The original string where the pattern is present.
     *  @param  pattern
     *          The pattern which should be replaced.
     *  @param  repl
     *          What replaces each pattern.
     *  @return A text string where every pattern expression is replaced with the matching new data.
     */
    public static final String replace(String str, String pattern, String repl) {
      try
      {
        int i = str.indexOf(pattern, 0);
        while (i != -1) {
          // The search resumes after the inserted text, so a replacement that contains the pattern
          // does not loop forever.
          str = str.substring(0, i) + repl + str.substring(i + pattern.length());
          i = str.indexOf(pattern, i + repl.length());
        }
      }
      catch(Exception e) { }
      return str;
    }

    /**
     *  Returns the first value of a frame chunk.
     *
     *  @param  frame
     *          Frame index.
     *  @param  chunk
     *          Chunk index.
     *  @return Chunk's sprite index, or -1.
     */
    public static final short frameSprite(int frame, int chunk)
    {
        short out = -1;
        // -1 also comes back for a stored value of -1, so it cannot be told apart from a bad
        // index.
        try { out = frameRects[frame][chunk][0]; } catch(Exception e) { out = -1; }
        return out;
    }

    /**
     *  Returns the second value of a frame chunk.
     *
     *  @param  frame
     *          Frame index.
     *  @param  chunk
     *          Chunk index.
     *  @return Chunk's duration in ms, or -1.
     */
    public static final short frameDuration(int frame, int chunk)
    {
        short out = -1;
        try { out = frameRects[frame][chunk][1]; } catch(Exception e) { out = -1; }
        return out;
    }

    /**
     *  Returns the third value of a frame chunk.
     *
     *  @param  frame
     *          Frame index.
     *  @param  chunk
     *          Chunk index.
     *  @return Chunk's x offset, or -1.
     */
    public static final short frameOffsetX(int frame, int chunk)
    {
        short out = -1;
        try { out = frameRects[frame][chunk][2]; } catch(Exception e) { out = -1; }
        return out;
    }

    /**
     *  Returns the fourth value of a frame chunk.
     *
     *  @param  frame
     *          Frame index.
     *  @param  chunk
     *          Chunk index.
     *  @return Chunk's y offset, or -1.
     */
    public static final short frameOffsetY(int frame, int chunk)
    {
        short out = -1;
        try { out = frameRects[frame][chunk][3]; } catch(Exception e) { out = -1; }
        return out;
    }

    /**
     *  Returns a system font based on the given index.
     *
     *  @param  f
     *          Font index (-2 for medium, otherwise small).
     *  @return Font object.
     */
    private static Font getFont(int f)
    {
        switch (f)
        {
            // -3 and the default both give the small font; only -2 gives medium.
            case -3: return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
            case -2: return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
        }

        return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    }

    /**
     *	Returns a font's cell width.
     *
     *	@param font
     *		Font identifier.
     *	@return The width of a character for the given font.
     */
    private static int getCellWidth(int font)
    {
        try
        {
            if (font<0) {
                return getFont(font).charWidth('w');
            }
            // Bytes 9 and 10 of the font data hold cell width and height, read as unsigned.
            return (glyphData[font][9] & 0x00ff);
        }
        catch(Exception e) {
            return 0;
        }
    }
  
    /**
     *	Returns the width of the given sprite.
     */
    public static final int spriteWidth(int spr)
    {
        try { return spriteTable[spr][3]; } catch (Exception e) { return 0; }
    }
    
    /**
     *	Returns the height of the given sprite.
     */
    public static final int spriteHeight(int spr)
    {
        try { return spriteTable[spr][4]; } catch (Exception e) { return 0; }
    }

    /**
     *  Returns a font's character height.
     */
    public static final int fontHeight(int font)
    {
        try {
            if (font<0) {
                return getFont(font).getHeight();
            }
            return (glyphData[font][10] & 0x00ff);
        }
        catch(Exception e) {
            return 0;
        }
    }

    /**
     * Get the height of new lines.
     */
    public static final int fontHeight()
    {
        try
        {
            // Always uses font 2, whatever font is drawn.
            return (glyphData[2][10] & 0x00ff);
        }
        catch(Exception e) { return 0; }
    }
    
    /**
     *  Returns the offset of the given character's glyph record in the given font
     *  data, or -1 if the character could not be found. The offset of the glyph's
     *  second part is stored in secondPart[0].
     */
    private static int findGlyphOffset(int ch, byte[] data, int[] secondPart)
    {
        int off = -1;

        // Characters outside the printable ASCII range are looked up in the extra character table.
        if ((ch <= 32) || (ch >= 128))
        {
            // The extra character count is little-endian at bytes 4-5, unlike the big-endian
            // values in sprite.bin.
            int charCount = ((data[5] & 0x00ff) << 8) | (data[4] & 0x00ff);
            int cur = 204;
            int id = 0;
            for (int i = 0; i < charCount; ++i)
            {
                id = ((data[cur] & 0x00ff)) | ((data[cur + 1] & 0x00ff) << 8);
                if (id == ch)
                {
                    off = cur + 2;
                    break;
                }

                cur += 4;
            }
        }
        else
        {
            // Jump to the first character's reference.
            int i = 12 + ((ch - 32) << 1);
            int fontgroup = (data[i] & 0x00ff);

            if ((fontgroup == 255) && ((data[i + 1] & 0x00ff) == 255)) {
                off = -1;
            } else {
                off = i;
            }
        }

        if (off > 0)
        {
            int glyphRef = ((data[off] & 0x00ff)) | ((data[off + 1] & 0x00ff) << 8);
            // The top four bits of the glyph reference select a second part: 0 gives -6 (none), n
            // gives (n-1)*6 bytes past the glyph table start. Glyph records are 6 bytes long.
            secondPart[0] = (((glyphRef >> 12) & 0x000f) - 1) * 6;

            // Get the reference.
            int tableStart = ((data[6] & 0x00ff)) | ((data[7] & 0x00ff) << 8);
            int recordIndex = glyphRef & 0x0fff;
            // The low 12 bits are a record number; the record sits at the glyph table start read
            // from bytes 6-7 plus 6 bytes per record.
            off = tableStart + (recordIndex * 6);
        }

        return off;
    }

    /**
     *  Draws the given text string at the given location, using the given font.
     *
     *  @param  g
     *          Graphics object which is used for drawing.
     *  @param  font
     *          Font identifier.
     *  @param  str
     *          Text to be displayed.
     *  @param  x
     *          Screen x coordinate.
     *  @param  y
     *          Screen y coordinate.
     *  @param  align
     *          Alignment: (0 left, 1 horizontal center, 2 vertical center, 8 right, 32 bottom).
     */
    public static final void drawText(Graphics g, int font, String str, int x, int y, int align)
    {
        try
        {
            // Characters 0xC2 and 0xA0 both become plain spaces before measuring and drawing, so
            // those characters are never looked up as glyphs.
            String str2 = str.replace((char)0xC2, ' ').replace((char)0xA0, ' ');

            if (font<0) {
                g.setFont(getFont(font));
                // Strings cannot be centred vertically by the platform, so the text is lifted by
                // half its height and drawn from its top, as for the bitmap fonts below.
                if ((align & Graphics.VCENTER) != 0) { y -= (fontHeight(font) + 1) / 2; align = (align & ~Graphics.VCENTER) | Graphics.TOP; }
                g.drawString(str2, x, y, align);
                return;
            }

            int cellW = getCellWidth(font);
            int cellH = fontHeight(font);
            int[] secondPart = new int[1];
            int tmpX = x;

            // Adjust the position if center alignment is enabled.
            if ((align & Graphics.HCENTER) != 0)
            {
                x -= stringWidth(font, str2) / 2;
            }
            else if ((align & Graphics.RIGHT) != 0)
            {
                x -= stringWidth(font, str2);
            }
            if ((align & Graphics.VCENTER) != 0)
            {
                y -= (cellH + 1) / 2;
            }
            else if ((align & Graphics.BOTTOM) != 0)
            {
                y -= cellH;
            }

            for (int i = 0; i < str2.length(); ++i)
            {
                char ch = str2.charAt(i);
                int ix1, iy1, ix1o, iy1o, ix2, iy2;

                // Check for newlines.
                if (ch == '\n')
                {
                    x = tmpX;
                    y += (cellH + 1);
                }
                // A tab is equivalent to 4 spaces.
                else if (ch == '\t')
                {
                    x += (4 * (glyphData[font][2] & 0x00ff));
                }
                else
                {
                    // Is there data describing this character?
                    int off = findGlyphOffset(ch, glyphData[font], secondPart);
                    if (off > 0)
                    {
                        // Calculate the drawn area's x coordinate.
                        ix1 = x;

                        // Calculate the drawn area's y coordinate.
                        iy1 = (y - glyphData[font][off + baselineIndex] + (glyphData[font][11] & 0x00ff));

                        // The clip shows only this glyph's cell of the shared font image, which is
                        // drawn offset by the glyph's origin in that image.
                        g.setClip(ix1, iy1, glyphData[font][off], glyphData[font][off + heightIndex]);

                        // Draw the glyph from the font image.
                        ix1o = ix1 - (glyphData[font][off + originXIndex] & 0x00ff);
                        iy1o = iy1 - (glyphData[font][off + originYIndex] & 0x00ff);
                        g.drawImage(images[spriteTable[fontSprites[font]][0]], ix1o, iy1o, Graphics.LEFT | Graphics.TOP);

                        // Draw the glyph's optional second part, centered above it.
                        ix1o = x + (((glyphData[font][off] & 0x00ff) + 1) / 2);
                        // This is only used when secondPart[0] is not negative, which
                        // is when findGlyphOffset found a second part for this glyph.
                        int suboff = ((glyphData[font][6] & 0x00ff) | (((glyphData[font][7] & 0x00ff) << 8))) + secondPart[0];
                        if (secondPart[0] >= 0)
                        {
                            iy1o = (iy1 - glyphData[font][suboff + heightIndex]);

                            // The second part is centred on the base glyph: ix1o starts at the
                            // glyph's half width and is moved back by half the part's width.
                            ix1o = ix1o - ((glyphData[font][suboff] + 1) / 2);
                            g.setClip(ix1o, iy1o, glyphData[font][suboff], glyphData[font][suboff + heightIndex]);

                            ix2 = ix1o - (glyphData[font][suboff + originXIndex] & 0x00ff);
                            iy2 = iy1o - (glyphData[font][suboff + originYIndex] & 0x00ff);
                            g.drawImage(images[spriteTable[fontSprites[font]][0]], ix2, iy2, Graphics.LEFT | Graphics.TOP);
                        }

                        // Adjust the horizontal location where the next character should be drawn.
                        x += (glyphData[font][off] & 0x00ff);
                    }
                    else
                    {
                        // If no data describing this character is found, add a default space.
                        x += (glyphData[font][2] & 0x00ff);
                    }
                }

                // Adjust the x location by 1 pixel to leave some space between characters.
                ++x;
            }

            // The clip is reset to the full 240x320 screen, also after an exception.
            g.setClip(0, 0, 240, 320);
        }
        catch (Exception e) { g.setClip(0, 0, 240, 320); }
    }

    /**
     *  Draws a vertical slider at the given position with the given length and current value.
     *
     *  @param  g
     *          Graphics object which is used for drawing.
     *  @param  x
     *          Center screen x coordinate where the slider is visible.
     *  @param  y
     *          Screen y coordinate where the slider is visible.
     *  @param  w
     *          Slider length.
     *  @param  cur
     *          Current value of the slider, expressed as percent between 0 and 100.
     */
    public static final void drawScrollBar(Graphics g, int x, int y, int w, int cur)
    {
        try
        {
            int barX = x - 2;
            // Keeps the 4-pixel bar inside the 240-pixel screen width.
            if (barX > 236) { barX = 234; }
            drawRegion(g, 10, barX, y, 4, w);

            int endX = x - 3;
            if (endX > 240 - spriteWidth(21)) { endX = 240 - spriteWidth(21); }

            drawSprite(g, 21, endX, y);
            drawSprite(g, 22, endX, y + w - 5);

            // 23 pixels are kept for the end caps and knob, so cur 0..100 moves the knob over w -
            // 23 pixels starting 5 below y.
            w -= 23;
            int knobX = x - (spriteWidth(23) / 2);
            if (knobX > 240 - spriteWidth(23)) { knobX = 240 - spriteWidth(23); }

            drawSprite(g, 23, knobX, y + 5 + (w * cur) / 100);
        }
        catch (Exception e) { }
    }

    /**
     *  Draws a panel at the given location with the given dimensions.
     *
     *  @param  g
     *          Graphics object which is used for drawing.
     *  @param  type
     *          Panel type.
     *  @param  x
     *          Screen x coordinate.
     *  @param  y
     *          Screen y coordinate.
     *  @param  w
     *          Panel width.
     *  @param  h
     *          Panel height.
     */
    public static final void drawRegion(Graphics g, int type, int x, int y, int w, int h)
    {
        // Initialize.
        int bgColor = -1, topColor = -1, botColor = -1;
        int spr = -1;

        try
        {
            // Get the base information on the panel type.
            switch (type)
            {
                case 0:
                case 1:
                    bgColor = 0xffffff;
                    topColor = 0x000000;
                    botColor = 0xebebeb;
                    spr = 0;

                    // Optionally enlarge the drawn area.
                    if (w < 2 * spriteWidth(0)) { w = 2 * spriteWidth(0); }
                    if (h < 2 * spriteHeight(0)) { h = 2 * spriteHeight(0); }
                    break;
                case 3:
                    bgColor = 0x00cc00;
                    break;
                case 4:
                    bgColor = 0xff0000;
                    break;
                case 5:
                    spr = 154;
                    break;
                case 6:
                case 7:
                    bgColor = 0xf0f0f0;
                    topColor = 0xf0f0f0;
                    botColor = 0xcacaca;
                    spr = 12;
                    break;
                case 8:
                    bgColor = 0xa9a9a9;
                    topColor = 0x000000;
                    botColor = 0xcacaca;
                    spr = 8;

                    // Optionally enlarge the drawn area.
                    if (w < 2 * spriteWidth(8)) { w = 2 * spriteWidth(8); }
                    if (h < 2 * spriteHeight(8)) { h = 2 * spriteHeight(8); }
                    break;
                case 9:
                    bgColor = 0xffd79f;
                    topColor = 0x000000;
                    botColor = 0xcacaca;
                    spr = 4;

                    // Optionally enlarge the drawn area.
                    if (w < 2 * spriteWidth(4)) { w = 2 * spriteWidth(4); }
                    if (h < 2 * spriteHeight(4)) { h = 2 * spriteHeight(4); }
                    break;
                case 10:
                    bgColor = 0x000000;
                    topColor = 0x000000;
                    botColor = 0xffffff;
                    break;
                default:
                    return;
            }

            // Get the width and height of the sprite, if available.
            int sprW = 1;
            int sprH = 1;
            if (spr >= 0)
            {
                sprW = spriteTable[spr][3];
                sprH = spriteTable[spr][4];
            }

            // Draw the background if required.
            if (bgColor >= 0)
            {
                g.setColor(bgColor);
                // The fill leaves out the corner columns, where the corner sprites go.
                g.fillRect(x + sprW, y, w - (sprW << 1), h);
                if (sprH < h)
                {
                    g.fillRect(x, y + sprH, sprW, h - (sprH << 1));
                    g.fillRect(x + w - sprW, y + sprH, sprW, h - (sprH << 1));
                }
            }

            // Draw the top and bottom 1-px lines if required.
            if (topColor >= 0)
            {
                g.setColor(topColor);
                g.drawLine(x + sprW, y, x + w - sprW - 1, y);
                g.drawLine(x + sprW, y + h - 1, x + w - sprW - 1, y + h - 1);

                if (sprH < h)
                {
                    g.drawLine(x, y + sprH, x, y + h - sprH - 1);
                    g.drawLine(x + w - 1, y + sprH, x + w - 1, y + h - sprH - 1);
                }
            }
            if (botColor >= 0)
            {
                g.setColor(botColor);
                g.drawLine(x + sprW, y + 1, x + w - sprW - 1, y + 1);
                g.drawLine(x + sprW, y + h - 2, x + w - sprW - 1, y + h - 2);

                if (sprH < h)
                {
                    g.drawLine(x + 1, y + sprH, x + 1, y + h - sprH - 1);
                    g.drawLine(x + w - 2, y + sprH, x + w - 2, y + h - sprH - 1);
                }
            }

            if (spr >= 0)
            {
                switch (type)
                {
                    case 1:
                        // Type 1 tiles sprite spr+4 across the top from the right; a zero-width
                        // sprite throws here and nothing more is drawn.
                        for (int i = 0; i < w/sprW; ++i)
                        {
                            drawSprite(g, spr + 4, x + w - (sprW * (i + 1)), y);
                        }
                        break;
                    // Draw this panel in a special way, and return.
                    case 5:
                        g.setColor(0xf0f0f0);
                        g.drawLine(x, y, x + w, y);
                        g.drawLine(x, y, x, y + h);

                        g.setColor(0xcacaca);
                        g.drawLine(x, y + 1, x + w, y + 1);
                        g.drawLine(x + 1, y, x + 1, y + h);

                        g.setColor(0x4b4b4b);
                        g.drawLine(x + w - 1, y, x + w - 1, y + h);
                        g.drawLine(x, y + h, x + w, y + h);

                        g.setColor(0x7a7a7a);
                        g.drawLine(x + w - 2, y, x + w - 2, y + h);
                        g.drawLine(x, y + h - 1, x + w, y + h - 1);

                        g.setColor(0x000000);
                        g.drawRect(x + 2, y + 2, w - 5,h - 4);

                        drawSprite(g, spr, x, y);
                        drawSprite(g, spr + 1, x + w - sprW, y);

                        drawSprite(g, spr + 2, x, y + h - sprH);
                        drawSprite(g, spr + 3, x + w - sprW, y + h - sprH);
                        
                        return;
                    default:
                        break;
                }
                drawSprite(g, spr, x, y);
                drawSprite(g, spr + 1, x + w - sprW, y);

                drawSprite(g, spr + 2, x, y + h - sprH);
                drawSprite(g, spr + 3, x + w - sprW, y + h - sprH);
            }
        }
        catch (Exception e) { }
    }

    /**
     *  Draws a sprite at the given pixel coordinates.
     *
     *  @param  g
     *          Graphics object which is used for drawing.
     *  @param  spriteNum
     *          Sprite index.
     *  @param  x
     *          Destination x coordinate.
     *  @param  y
     *          Destination y coordinate.
     */
    public static final void drawSprite(Graphics g, int spriteNum, int x, int y)
    {
        try
        {
            // The check allows spriteNum == spriteTable.length; that index then throws and the
            // catch skips drawing.
            if ((spriteNum<0)||(spriteNum>spriteTable.length)) {
                return;
            }
            // Calculate the destination's top-left corner.
            x += spriteTable[spriteNum][5];
            y += spriteTable[spriteNum][6];

            g.setClip(x, y, spriteTable[spriteNum][3], spriteTable[spriteNum][4]);
            // Set the x and y to represent the image's destination location.
            x -= spriteTable[spriteNum][1];
            y -= spriteTable[spriteNum][2];
            g.drawImage(images[spriteTable[spriteNum][0]], x, y, Graphics.LEFT | Graphics.TOP);

            // Restores the full-screen clip, which callers rely on after each sprite is drawn.
            g.setClip(0, 0, 240, 320);
        }
        catch (Exception e) { g.setClip(0, 0, 240, 320); }
    }

    /**
     *  Returns an already created curve, or builds a new one and returns its index into curveCache.
     *
     *  @param  crvIdx
     *          Curve index.
     *  @param  factor
     *          Factor for the minimum distance between curve points.
     *  @param  scale
     *          Scale factor applied to the path points.
     *  @return Curve index; -1 if the cache is full or the curve could not be built.
     */
    public static int buildCurve(int crvIdx, int factor, int scale)
    {
        // Return the curve cache's index.
        for (int i = 0; i < curveCount; ++i)
        {
            if ((curveInfo[i][0] == crvIdx) && (curveInfo[i][2] == factor) && (curveInfo[i][3] == scale)) return i;
        }

        // Make sure we have not exceeded the cache limit.
        if (curveCount >= curveCache.length) return -1;

        try
        {
            // A fixed 500-point buffer; a path producing more points throws, and the catch below
            // returns -1 without caching anything.
            int[][] tmpPoints = new int[500][3];

            int tmpCount = 0;
            int i = 1;
            int newX = 0, newY = 0;

            // Compute the step size and the minimum distance between curve points.
            int step = ((factor << 8) * 50) / 1000;
            // Squared minimum distance in 24.8 fixed point; e.g. factor 4 gives step
            // (4*256*50)/1000 = 51 (about 0.2 px), so minDist2 = 51*51>>8 = 10.
            int minDist2 = (step * step) >> 8;

            // Loop through the curve condition points (skip first and last point).
            for (i = 1; i < pathPoints[crvIdx].length - 2; ++i)
            {
                int p0x = (scale * pathPoints[crvIdx][i - 1][0]);
                int p0y = (scale * pathPoints[crvIdx][i - 1][1]);
                int p1x = (scale * pathPoints[crvIdx][i + 0][0]);
                int p1y = (scale * pathPoints[crvIdx][i + 0][1]);
                int p2x = (scale * pathPoints[crvIdx][i + 1][0]);
                int p2y = (scale * pathPoints[crvIdx][i + 1][1]);
                int p3x = (scale * pathPoints[crvIdx][i + 2][0]);
                int p3y = (scale * pathPoints[crvIdx][i + 2][1]);

                boolean firstPoint = true;

                for (int t = 0; t < 100; ++t)
                {
                    // Calculate the current point as fixed point 24.8 (Catmull-Rom spline).
                    int it = (t << 8) / 100;

                    // Catmull-Rom in 24.8 fixed point: it runs 0..253 for t 0..99, so t = 1.0 is
                    // never reached and the segment end comes from the next segment's t = 0. The
                    // sum yields twice the point, hence the final /2.
                    newX = ( (((((-p0x + p1x * 3 - p2x * 3 + p3x) * it) >> 8) * ((it * it) >> 8)) >> 8)
                             + (((((((p0x << 1) - p1x * 5 + (p2x << 2) - p3x) * it) >> 8) * it) >> 8))
                             + (((p2x - p0x) * it) >> 8)
                             + (p1x << 1) ) / 2;
                    newY = ( (((((-p0y + p1y * 3 - p2y * 3 + p3y) * it) >> 8) * ((it * it) >> 8)) >> 8)
                             + (((((((p0y << 1) - p1y * 5 + (p2y << 2) - p3y) * it) >> 8) * it) >> 8))
                             + (((p2y - p0y) * it) >> 8)
                             + (p1y << 1) ) / 2;

                    // This is the first calculated point.
                    if (tmpCount == 0)
                    {
                        tmpPoints[tmpCount][0] = newX;
                        tmpPoints[tmpCount][1] = newY;

                        // Preserve the line's state for the first point on a segment.
                        tmpPoints[tmpCount][2] = pathPoints[crvIdx][i][2];
                    }
                    else
                    {
                        int dx = newX - tmpPoints[tmpCount - 1][0];
                        int dy = newY - tmpPoints[tmpCount - 1][1];
                        // Each squared term is shifted down separately so large scaled coordinates
                        // overflow later; the result is compared against minDist2 on the same
                        // scale.
                        int dist = ((dx * dx) >> 8) + ((dy * dy) >> 8);

                        // Do not add this point if it is closer to the previous point than it should.
                        if (dist < minDist2) { continue; }

                        tmpPoints[tmpCount][0] = newX;
                        tmpPoints[tmpCount][1] = newY;

                        // Preserve the segment first point's state.
                        if (firstPoint)
                        {
                            tmpPoints[tmpCount][2] = pathPoints[crvIdx][i][2];
                        }
                        else
                        {
                            // Intermediary curve point.
                            tmpPoints[tmpCount][2] = 0;
                        }
                    }
                    firstPoint = false;

                    // Go to the next point.
                    ++tmpCount;
                }
            }

            // Save the loaded points to the curve cache.
            curveCache[curveCount] = new int[tmpCount][3];
            for (i = 0; i < tmpCount; ++i)
            {
                System.arraycopy(tmpPoints[i], 0, curveCache[curveCount][i], 0, 3);
            }

            // Update the loaded curve information.
            curveInfo[curveCount][0] = crvIdx;
            curveInfo[curveCount][1] = tmpCount;
            curveInfo[curveCount][2] = factor;
            curveInfo[curveCount][3] = scale;

            // Increase the number of loaded curves.
            ++curveCount;
        }
        catch (Exception e) { return -1; }

        // Index of the entry just added, valid only because curveCount was incremented exactly
        // once above.
        return (curveCount - 1);
    }

    /**
     *  Returns the tag of the given curve point.
     *
     *  @param  crvIdx
     *          Cached curve index.
     *  @param  pntIdx
     *          Curve point index.
     */
    public static int pathTag(int crvIdx, int pntIdx)
    {
        try { return curveCache[crvIdx][pntIdx][2]; } catch (Exception e)
        {
            return 0;
        }
    }

    /**
     *  Returns the X coordinate of the given curve point.
     *
     *  @param  crvIdx
     *          Cached curve index.
     *  @param  pntIdx
     *          Curve point index.
     */
    public static int pathX(int crvIdx, int pntIdx)
    {
        try { return curveCache[crvIdx][pntIdx][0]; } catch (Exception e)
        {
            return 0;
        }
    }

    /**
     *  Returns the Y coordinate of the given curve point.
     *
     *  @param  crvIdx
     *          Cached curve index.
     *  @param  pntIdx
     *          Curve point index.
     */
    public static int pathY(int crvIdx, int pntIdx)
    {
        try { return curveCache[crvIdx][pntIdx][1]; } catch (Exception e)
        {
            return 0;
        }
    }

    /**
     *  Returns the total number of points in the given curve.
     *
     *  @param  crvIdx
     *          Cached curve index.
     */
    public static int pathLength(int crvIdx)
    {
        try { if (crvIdx >= curveCount) return 0; return curveInfo[crvIdx][1]; } catch (Exception e)
        {
            return 0;
        }
    }

    /**
     *  Returns the factor the given curve was built with.
     *
     *  @param  crvIdx
     *          Cached curve index.
     */
    public static int curveFactor(int crvIdx)
    {
        try { if (crvIdx >= curveCount) return 0; return curveInfo[crvIdx][2]; } catch (Exception e)
        {
            return 0;
        }
    }

    /**
     *  Loads into memory the images belonging to the given section of sprites.
     *
     *  @param  section
     *          Section identifier (0 to 3).
     */
    public static void loadGroup(int section)
    {
        try
        {
            // Initialize.
            int start = -1, count = -1;

            // Sections split the 24 images as 0..4, 5..9, 10..20 and 21..23; an unknown section leaves
            // count -1 and loads nothing.
            switch (section)
            {
                case 0:
                    start = 0;
                    count = 5;
                    break;
                case 1:
                    start = 5;
                    count = 5;
                    break;
                case 2:
                    start = 10;
                    count = 11;
                    break;
                case 3:
                    start = 21;
                    count = 3;
                    break;
            }

            for (int i = 0; i < count; ++i)
            {
                // Images already loaded are kept, so loading a section twice costs nothing.
                if (images[start + i] == null)
                {
                    try
                    {
                        // Only images 8 and 20 are loaded with a language suffix, e.g.
                        // "/8_fr.png"; the rest use "/N.png".
                        String lang = "";
                        for (int j = 0; j < localizedImages.length; ++j) {
                            if (localizedImages[j] == start + i) {
                                lang = "_" + languageCodes[GameData.globals[53]];
                            }
                        }
                        images[start + i] = Image.createImage("/" + (start + i) + (lang) + ".png");
                    }
                    catch (Exception e) { System.gc(); }
                }
            }
        }
        catch (Exception e) { }
    }

    /**
     *  Unloads the given section from memory.
     *
     *  @param  section
     *          Section identifier (0 to 3).
     */
    public static void freeGroup(int section)
    {
        try
        {
            // Initialize.
            int start = -1, count = -1;

            switch (section)
            {
                case 0:
                    start = 0;
                    count = 5;
                    break;
                case 1:
                    start = 5;
                    count = 5;
                    break;
                case 2:
                    start = 10;
                    count = 11;
                    break;
                case 3:
                    start = 21;
                    count = 3;
                    break;
            }

            for (int i = 0; i < count; ++i)
            {
                // Clearing the references only frees images that nothing else still holds.
                images[start + i] = null;
            }

            System.gc();
        }
        catch (Exception e) { }
    }
}
