/*
 * Stand-in for the phone maker's UI extension (com.nokia.mid.ui), which no package registry serves.
 * Only the member game/Sprite.java calls; DirectUtils maps it onto MIDP Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
   // manipulation: FLIP_HORIZONTAL 8192, FLIP_VERTICAL 16384, rotations 90/180/270 counter-clockwise, or sums of them
   void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
