package unnamed;

// The lifecycle of a demo that runs inside the launcher MIDlet (see Launcher).
public interface MIDletInterface {
   void initApp();

   void startApp();

   void pauseApp();

   void destroyApp();
}
