package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// The launcher's bitmap font: a glyph sheet image (id in the high int) and its metrics table (low int).
public final class TextRenderer {
   private GameEngine sheet;
   private int lineHeight;
   private int spacing;
   private int count;
   // sorted codes of glyphs and blank-width characters; lookup holds glyph index + 1, or -(extra index) - 1
   private int[] codes;
   private int[] lookup;
   private short[] sheetX;
   private short[] sheetY;
   private byte[] widths;
   private byte[] heights;
   private byte[] offsetX;
   private byte[] offsetY;
   private byte[] advances;
   private byte[] extraWidths;

   public TextRenderer(long ids) {
      try {
         this.sheet = new GameEngine(GameEngine.loadResource((int)(ids >>> 32)));
         DataInputStream stream = GameEngine.openResource((int)ids);
         stream.skipBytes(5);
         this.lineHeight = stream.readUnsignedByte();
         this.spacing = stream.readByte();
         stream.readByte();
         int glyphs = stream.readUnsignedShort();
         int extras = stream.readUnsignedShort();
         this.count = glyphs + extras;
         this.codes = new int[this.count];
         this.lookup = new int[this.count];
         char[] glyphCodes = new char[glyphs];
         char[] extraCodes = new char[extras];
         this.sheetX = new short[glyphs];
         this.sheetY = new short[glyphs];
         this.widths = new byte[glyphs];
         this.heights = new byte[glyphs];
         this.offsetX = new byte[glyphs];
         this.offsetY = new byte[glyphs];
         this.advances = new byte[glyphs];
         this.extraWidths = new byte[extras];

         for(int i = 0; i < glyphs; ++i) {
            glyphCodes[i] = stream.readChar();
            this.sheetX[i] = stream.readShort();
            this.sheetY[i] = stream.readShort();
            this.widths[i] = stream.readByte();
            this.heights[i] = stream.readByte();
            this.offsetX[i] = stream.readByte();
            this.offsetY[i] = stream.readByte();
            this.advances[i] = stream.readByte();
            stream.readByte();
         }

         for(int i = 0; i < extras; ++i) {
            extraCodes[i] = stream.readChar();
            stream.readByte();
            this.extraWidths[i] = stream.readByte();
         }

         for(int merged = 0, g = 0, e = 0; merged < this.count; ++merged) {
            boolean extra = e != extras && (g >= glyphs || glyphCodes[g] >= extraCodes[e]);
            this.lookup[merged] = extra ? -e - 1 : g + 1;
            this.codes[merged] = extra ? extraCodes[e++] : glyphCodes[g++];
         }
      } catch (Exception e) {
      }
   }

   private int find(char c) {
      int index = GameEngine.binarySearch(this.codes, c, -1, this.count - 1);
      return index >= 0 ? this.lookup[index] : 0;
   }

   public int getLineHeight() {
      return this.lineHeight;
   }

   public int charWidth(char c) {
      int index = c == 1 || c == 2 ? 0 : this.find(c);
      return c == 2 ? 1 : index > 0 ? this.advances[index - 1] + this.spacing : index < 0 ? this.extraWidths[-1 - index] : 0;
   }

   private int charsWidth(char[] chars, int start, int length) {
      int width = 0;
      for(int end = start + length; start < end; ++start) {
         width += this.charWidth(chars[start]);
      }

      return width;
   }

   public int charsWidth(char[] chars) {
      return this.charsWidth(chars, 0, chars.length);
   }

   public int stringWidth(String text) {
      return this.charsWidth(text.toCharArray());
   }

   public void drawString(Graphics g, String text, int x, int y) {
      this.drawChars(g, text.toCharArray(), x, y);
   }

   public void drawChars(Graphics g, char[] chars, int x, int y) {
      this.drawCharsClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
   }

   public void drawCharsClipped(Graphics g, char[] chars, int start, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
      if((anchor & 1) != 0) {
         x -= this.charsWidth(chars, start, length) / 2;
      }

      if((anchor & 8) != 0) {
         x -= this.charsWidth(chars, start, length);
      }

      if((anchor & 32) != 0) {
         y -= this.lineHeight;
      }

      for(int end = start + length; start < end; ++start) {
         int glyph = chars[start] == 1 || chars[start] == 2 ? 0 : this.find(chars[start]);
         if(glyph > 0) {
            --glyph;
            int left = x + this.offsetX[glyph];
            int top = y + this.offsetY[glyph];
            int visibleLeft = Math.max(left, clipX);
            int visibleTop = Math.max(top, clipY);
            int visibleWidth = (clipWidth < 0 ? left + this.widths[glyph] : Math.min(left + this.widths[glyph], clipX + clipWidth)) - visibleLeft;
            int visibleHeight = (clipHeight < 0 ? top + this.heights[glyph] : Math.min(top + this.heights[glyph], clipY + clipHeight)) - visibleTop;
            if(visibleWidth > 0 && visibleHeight > 0) {
               g.setClip(visibleLeft, visibleTop, visibleWidth, visibleHeight);
               this.sheet.drawSprite(g, left - this.sheetX[glyph], top - this.sheetY[glyph]);
            }
         }

         x += this.charWidth(chars[start]);
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   // returns {chars, line starts, line lengths, line widths}; lines break at '\n' and before maxWidth
   public char[][] wrapText(String text, int maxWidth) {
      int position = 0;
      int lineWidth = 0;
      int lineStart = 0;
      int breakAt = 0;
      int length = text.length();
      StringBuffer starts = new StringBuffer();
      StringBuffer lengths = new StringBuffer();
      StringBuffer widths = new StringBuffer();
      char[] chars = text.toCharArray();

      while(position < length) {
         char c = chars[position];
         if(c == '\n') {
            starts.append((char)lineStart);
            lengths.append((char)(position - lineStart));
            widths.append((char)lineWidth);
            lineWidth = 0;
            breakAt = lineStart = ++position;
            continue;
         }

         if((c == '\u000b' || c == '\f') && lineWidth == 0) {
            ++position;
            continue;
         }

         if(c == ' ' || c == '\u000b' || c == '\f') {
            breakAt = position;
         }

         int previousWidth = lineWidth;
         if((lineWidth += this.charWidth(c)) >= maxWidth) {
            starts.append((char)lineStart);
            widths.append((char)previousWidth);
            if(lineStart == breakAt) {
               lengths.append((char)(position - lineStart));
               breakAt = position;
               lineWidth = this.charWidth(c);
            } else {
               lengths.append((char)(breakAt - lineStart));
               if(chars[breakAt] == ' ') {
                  ++breakAt;
               }

               lineWidth = this.charsWidth(chars, breakAt, position + 1 - breakAt);
            }

            lineStart = breakAt;
         }

         ++position;
      }

      if(length - lineStart > 0) {
         starts.append((char)lineStart);
         lengths.append((char)(length - lineStart));
         widths.append((char)this.charsWidth(chars, lineStart, length - lineStart));
      }

      return new char[][]{chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray()};
   }
}
