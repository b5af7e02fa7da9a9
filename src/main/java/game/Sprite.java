/*
 * Draws an LCDUI Image, optionally flipped or rotated by the public transform field, where 0 means
 * none and 1 to 7 map to DirectGraphics flip and rotation codes. A sprite either owns a whole
 * decoded image or shares another sprite's image and shows only its top-left width-by-height
 * region. That region is drawn by clipping to the target rectangle and shifting the full image so
 * the region lands inside it.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
  private Image image;
  private boolean isSubImage = false;
  private int sourceX;
  private int sourceY;
  public int width;
  public int height;
  public int transform;
  
  protected Sprite(byte[] bData)
  {
    image = Image.createImage(bData, 0, bData.length);
    width = image.getWidth();
    height = image.getHeight();
    isSubImage = false;
  }
  
  /**
   * Shares the source's Image without copying pixels; transform is not copied and starts at 0.
   */
  protected Sprite (Sprite sprite, int width, int height)
  {
      this.width = width;
      this.height = height;
      this.image = sprite.image;
      this.sourceX = 0;
      this.sourceY = 0;
      this.isSubImage = true;
  }
  
  public final void drawAt(Graphics g, int x, int y)
  {
    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
    drawAnchored(g, x, y, 20);
  }
  
  public final void drawAnchored(Graphics g, int x, int y, int anchor)
  {
      if (!isSubImage)
      {
          if (transform == 0)
          {
            g.drawImage(image, x, y, anchor);
            return;
          }
          // 8192 and 16384 are the DirectGraphics horizontal and vertical flips, 90, 180 and 270
          // are rotations, and 8462 and 8282 are a horizontal flip plus a 270 or 90 rotation.
          int rotation = 0;
          switch (transform)
          {
            case 1:
            rotation = 16384;
            break;
            case 2:
            rotation = 8192;
            break;
            case 3:
            rotation = 180;
            break;
            case 4:
            rotation = 8462;
            break;
            case 5:
            rotation = 270;
            break;
            case 6:
            rotation = 90;
            break;
            case 7:
            rotation = 8282;
            break;
          }
          DirectGraphics dg = DirectUtils.getDirectGraphics(g);
          dg.drawImage(image, x, y, anchor, rotation);
      }
      else
      {
        int rotation = transform;
  
        int drawWidth = width;
        int drawHeight = height;
  
        // The offsets move the transformed image so the region lands at x,y. Example: an image 64
        // tall, height 16, transform 1 gives offsetY 48, so the flipped top 16 rows fill the clip.
        int offsetX = 0;
        int offsetY = 0;
        int drawTransform = rotation;
        switch (rotation)
        {
          case 0:
          break;
          case 1:
          drawTransform = 16384;
          offsetY = image.getHeight() - drawHeight;
          break;
          case 2:
          drawTransform = 8192;
          offsetX = image.getWidth() - drawWidth;
          break;
          case 3:
          drawTransform = 180;
          offsetX = image.getWidth() - drawWidth;
          offsetY = image.getHeight() - drawHeight;
          break;
          case 4:
          drawTransform = 8462;
          offsetY = offsetX = 0;
          break;
          case 5:
          drawTransform = 270;
          offsetY = 0;
          offsetX = image.getHeight() - drawHeight;
          break;
          case 6:
          drawTransform = 90;
          offsetX = 0;
          offsetY = image.getWidth() - drawWidth;
          break;
          case 7:
          drawTransform = 8282;
          offsetX = image.getHeight() - drawHeight;
          offsetY = image.getWidth() - drawWidth;
        }
  
        // transforms above 3 swap the drawn width and height
        if (rotation > 3)
        {
          // Example: a 20 by 10 region with transform 5 covers 10 wide and 20 tall.
          int swap = drawWidth;
          drawWidth = drawHeight;
          drawHeight = swap;
        }
  
        // Unlisted anchors, such as 20, leave x,y as the top-left. Anchor 33, BOTTOM | HCENTER,
        // moves x left by half the width and y up by the full height.
        switch (anchor)
        {
          case 33:
          x -= drawWidth >> 1;
          y -= drawHeight;
          break;
          case 3:
          x -= drawWidth >> 1;
          y -= drawHeight >> 1;
          break;
          case 40:
          x -= drawWidth;
          y -= drawHeight;
          break;
          case 6:
          y -= drawHeight >> 1;
          break;
          case 24:
          x -= drawWidth;
          break;
          case 10:
          x -= drawWidth;
          y -= drawHeight >> 1;
          break;
          case 17:
          x -= drawWidth >> 1;
          break;
          case 36:
          y -= drawHeight;
        }
  
        g.setClip(x, y, drawWidth, drawHeight);
        g.clipRect(x, y, drawWidth, drawHeight);
  
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(image, x - offsetX, y - offsetY, 20, drawTransform);
        // The clip is reset to GameScreen's full screen, not to the clip in force before the call.
        g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
      }
  }
}
