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

    public final void initApp() {
        GameScreen.appDescriptor = this;
        canvas = GameScreen.createCanvas();
    }

    public final void destroyApp() {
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
            GameScreen.display = Launcher.getDisplay();
            GameCanvas cachedCanvas = canvas;
            if (GameScreen.display == null && cachedCanvas != null) {
                Display again = Launcher.getDisplay();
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
        // runningTasks counts jobs in progress.
        GameScreen.runningTasks = GameScreen.runningTasks + 1;
        switch (GameScreen.threadTask) {
            case 0:
                GameScreen.releaseImages();
                GameScreen.loadQueued();
                // loadProgress goes 10, 20, 30, 40 as the load steps finish.
                GameScreen.loadProgress = 10;
                GameScreen.sleepMillis(300L);
                GameScreen.loadStrings();
                GameScreen.loadProgress = GameScreen.loadProgress + 10;
                GameScreen.loadData();
                GameScreen.loadProgress = GameScreen.loadProgress + 10;
                GameScreen.initState();
                GameScreen.loadProgress = GameScreen.loadProgress + 10;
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
        GameScreen.runningTasks = GameScreen.runningTasks - 1;
    }
}
