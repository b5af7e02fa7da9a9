package unnamed;

// The lifecycle of a demo that runs inside the launcher MIDlet (see Launcher).
public interface MIDletInterface {
   void oldInit();

   void startApp();

   void pauseApp();

   void destroyApp$1385ff();
}
