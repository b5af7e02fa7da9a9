package unnamed;

import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Hosts a demo inside the launcher MIDlet; its statics stand in for the demo's MIDlet services.
// Demo 0 is game.AppDescriptor; demo 1's code is not in this project, demo.OtherDemo stands in for it.
public final class Launcher {
   private static MIDlet host;
   private static int demo;
   private static MIDletInterface app;

   public Launcher(MIDlet midlet, int demoIndex) {
      host = midlet;
      demo = demoIndex;
      app = demoIndex == 0 ? (MIDletInterface)new game.AppDescriptor() : new demo.OtherDemo();
      app.initApp();
   }

   public void startApp() {
      app.startApp();
   }

   public void pauseApp() {
      app.pauseApp();
   }

   public void destroyApp(boolean unconditional) {
      app.destroyApp();
   }

   public static Display getDisplay() {
      return Display.getDisplay(host);
   }

   public static void doPlatformRequest(String url) throws ConnectionNotFoundException {
      host.platformRequest(url);
   }

   public static void doNotifyDestroyed() {
      app.destroyApp();
      host.notifyDestroyed();
   }

   public static InputStream getResourceAsStream(String path) {
      return Launcher.class.getResourceAsStream(path);
   }

   public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
      return RecordStore.openRecordStore(name, create);
   }

   public static void deleteRecordStore(String name) throws RecordStoreException {
      RecordStore.deleteRecordStore(name);
   }

   // the demo's JAD attribute: x-KEY (demo 0) / y-KEY (demo 1), MxDlet-/MyDlet- for MIDlet- keys,
   // the plain key in JADAttributeConstants, then the suite's own JAD
   public static String getAppProperty(String key) {
      if(key.length() == 0) {
         return null;
      }

      char prefix = (char)('x' + demo);
      String value = findAttribute(prefix + "-" + key);
      if(value == null && key.startsWith("MIDlet-")) {
         value = findAttribute("M" + prefix + key.substring(2));
      }

      if(value == null) {
         value = findAttribute(key);
      }

      return value != null ? value : host.getAppProperty(key);
   }

   private static String findAttribute(String name) {
      for(int i = 0; i < JADAttributeConstants.JAD_ATTRIBUTE_NAMES.length; ++i) {
         if(JADAttributeConstants.JAD_ATTRIBUTE_NAMES[i].equals(name)) {
            return JADAttributeConstants.JAD_ATTRIBUTE_VALUES[i];
         }
      }

      return null;
   }
}
