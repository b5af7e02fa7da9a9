/*
 * Stand-in for the phone maker's UI extension (com.nokia.mid.ui), which no package registry serves.
 * Only the member game/Sprite.java calls: drawImage with a flip/rotate value, drawn through the
 * matching MIDP Graphics.drawRegion transform.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {
   // MIDP transform for rotation r/90 (counter-clockwise) without and with a horizontal flip:
   // TRANS_NONE, ROT270, ROT180, ROT90; MIRROR, MIRROR_ROT90, MIRROR_ROT180, MIRROR_ROT270
   private static final int[] TRANSFORMS = {0, 6, 3, 5, 2, 7, 1, 4};

   public static DirectGraphics getDirectGraphics(final Graphics g) {
      return new DirectGraphics() {
         public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
            int rotation = (manipulation & 0xfff) / 90;
            boolean mirror = (manipulation & 8192) != 0;
            // a vertical flip is a horizontal flip turned by 180 degrees
            if((manipulation & 16384) != 0) {
               mirror = !mirror;
               rotation += 2;
            }

            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORMS[(mirror ? 4 : 0) + (rotation & 3)], x, y, anchor);
         }
      };
   }
}
