/*
 * Holds no state of its own: each callback passes straight to a static GameEngine method, so the
 * engine keeps all game state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// The launcher's full-screen canvas: its thread, paint, keys and notifications go to GameEngine.
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
   public GameCanvas() {
      setFullScreenMode(true);
      setCommandListener(this);
   }

   public void run() {
      GameEngine.runGameLoop();
   }

   protected void paint(Graphics g) {
      GameEngine.drawGame(g);
   }

   protected void keyPressed(int keyCode) {
      // Presses and releases share one handler; the boolean tells them apart.
      GameEngine.handleKey(keyCode, true);
   }

   protected void keyReleased(int keyCode) {
      GameEngine.handleKey(keyCode, false);
   }

   public void commandAction(Command command, Displayable displayable) {
      GameEngine.handleCommand(command);
   }

   protected void hideNotify() {
      // When GameEngine.ignoreNotify is set, hiding or showing the canvas leaves the game thread
      // as it is; otherwise hiding stops it and showing starts it again.
      if(!GameEngine.ignoreNotify) {
         GameEngine.stopGameThread(true);
      }
   }

   protected void showNotify() {
      if(!GameEngine.ignoreNotify) {
         GameEngine.startGameThread();
      }
   }

   protected void sizeChanged(int width, int height) {
      GameEngine.setScreenSize(width, height);
   }
}
