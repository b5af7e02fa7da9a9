/*
 * Stand-in for demo 1 of the launcher: that demo's game code is not in this project.
 * It shows the demo's name (its MyDlet-Name attribute) and ends the application on any key.
 */
package demo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Launcher;
import unnamed.MIDletInterface;

public final class OtherDemo extends Canvas implements MIDletInterface {
   private String name;

   public void initApp() {
      setFullScreenMode(true);
      name = Launcher.getAppProperty("MIDlet-Name");
   }

   public void startApp() {
      Launcher.getDisplay().setCurrent(this);
   }

   public void pauseApp() {
   }

   public void destroyApp() {
   }

   protected void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xffffff);
      g.drawString(String.valueOf(name), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
   }

   protected void keyPressed(int keyCode) {
      Launcher.doNotifyDestroyed();
   }
}
