package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Launcher;
import unnamed.MIDletInterface;

/**
 * Forwards lifecycle calls to GameScreen and runs the background job chosen by threadTask.
 */
public final class AppDescriptor implements MIDletInterface, Runnable {
    private static GameCanvas canvas;
    private static Displayable lastShown;

    public final void oldInit() {
        GameScreen.appDescriptor = this;
        canvas = GameScreen.createCanvas();
    }

    public final void destroyApp$1385ff() {
        GameScreen.stopMusic();
    }

    public final void pauseApp() {
        GameScreen.pauseGame();
    }

    /**
     * The first start fetches the display and shows the saved canvas. If that lookup returns null,
     * display stays null and the next start repeats this branch. Later starts put lastShown back
     * if it was replaced.
     */
    public final void startApp() {
        if (GameScreen.display == null) {
            GameScreen.display = Launcher.getDisplay$365a8de4();
            GameCanvas cachedCanvas = canvas;
            if (GameScreen.display == null && cachedCanvas != null) {
                Display again = Launcher.getDisplay$365a8de4();
                if (again != null) {
                    again.setCurrent(cachedCanvas);
                }
            } else if (cachedCanvas != null) {
                lastShown = cachedCanvas;
                GameScreen.display.setCurrent(cachedCanvas);
            }
        } else if (lastShown != null
                && GameScreen.display.getCurrent() != lastShown) {
            GameScreen.display.setCurrent(lastShown);
        }
        GameScreen.resumeGame();
    }

    public final void run() {
        // fastMode counts jobs in progress.
        GameScreen.fastMode = GameScreen.fastMode + 1;
        switch (GameScreen.threadTask) {
            case 0:
                GameScreen.releaseImages();
                GameScreen.flushHistory();
                // keyRepeat goes 10, 20, 30, 40 as the load steps finish.
                GameScreen.keyRepeat = 10;
                GameScreen.sleepMillis(300L);
                GameScreen.loadStrings();
                GameScreen.keyRepeat = GameScreen.keyRepeat + 10;
                GameScreen.loadData();
                GameScreen.keyRepeat = GameScreen.keyRepeat + 10;
                GameScreen.initState();
                GameScreen.keyRepeat = GameScreen.keyRepeat + 10;
                GameScreen.loadResources();
                break;
            case 2:
                GameScreen.resetState(false);
                break;
            case 3:
                GameScreen.loadAssets();
                break;
            default:
                break;
        }
        GameScreen.fastMode = GameScreen.fastMode - 1;
    }
}
