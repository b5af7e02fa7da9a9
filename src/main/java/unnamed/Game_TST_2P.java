package unnamed;

import javax.microedition.midlet.MIDlet;

// The launcher MIDlet (MIDlet-1). Once a demo runs, the lifecycle calls go to its Launcher.
public final class Game_TST_2P extends MIDlet implements Runnable {
   public Game_TST_2P() {
      GameEngine.midlet = this;
   }

   protected void startApp() {
      if(GameEngine.launcher != null) {
         GameEngine.launcher.startApp();
         return;
      }

      if(GameEngine.gameCanvas == null) {
         GameEngine.createCanvas();
      }

      // set it only when it is not shown yet: setting it again hides and shows it, which pauses the loop
      if(GameEngine.display.getCurrent() != GameEngine.gameCanvas) {
         GameEngine.display.setCurrent(GameEngine.gameCanvas);
      }

      GameEngine.startGameThread();
   }

   protected void pauseApp() {
      if(GameEngine.launcher != null) {
         GameEngine.launcher.pauseApp();
      } else {
         GameEngine.stopGameThread(true);
      }
   }

   protected void destroyApp(boolean unconditional) {
      if(GameEngine.launcher != null) {
         GameEngine.launcher.destroyApp(unconditional);
      }

      GameEngine.stopMusic();
   }

   public String getProperty(String key, String defaultValue) {
      String value = getAppProperty(key);
      return value == null ? defaultValue : value.trim();
   }

   // the startup loader (mode 7 waits for workerThreads[0] to clear)
   public void run() {
      try {
         GameEngine.loadStartup();
      } finally {
         GameEngine.workerThreads[0] = null;
      }
   }
}
