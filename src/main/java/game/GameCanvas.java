/*
 * Full-screen MIDP canvas that forwards lifecycle, key, pointer, paint, command and resize
 * callbacks to static GameScreen methods. Touches on a drawn keypad become digit, star or pound
 * codes that are passed to keyPressed. keyPressed offers each code to GameScreen.handleKey before
 * turning it into a bit mask with keyToMask.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.Launcher;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    protected static boolean swapSoftKeys;

    public GameCanvas() {
       this.setFullScreenMode(true);
    }
    
    public final void hideNotify() {
        // The suspended check stops platform visibility changes from pausing or resuming a game
        // that GameScreen has marked suspended.
        if(!GameScreen.suspended) {
            GameScreen.pauseGame();
        }
    }

    public final void showNotify() {
        if(!GameScreen.suspended) {
            GameScreen.resumeGame();
        }
    }

    // maps touches on the on-screen keypad to key codes
    protected final void pointerPressed(int x, int y) {
        // Each zone is a box placed relative to a point in GameScreen.locations. A hit is sent as
        // a character code, which equals the MIDP KEY_NUM, KEY_STAR or KEY_POUND value, so
        // keyToMask maps it like a real key.
        int k;
        k = GameScreen.locations[0][0];
        int keyBoxY = GameScreen.locations[0][1];
        if(x >= k-20 && x <= k+20
                && y >= keyBoxY-40 && y <= keyBoxY) {
            keyPressed('1');
            return;
        }
        k = GameScreen.locations[6][0];
        keyBoxY = GameScreen.locations[6][1];
        // Points 6 and 7 both give '3', through one box to the left of point 6 and one to the
        // right of point 7.
        if(x >= k-40 && x <= k
                && y >= keyBoxY-50 && y <= keyBoxY-10) {
            keyPressed('3');
            return;
        }
        k = GameScreen.locations[7][0];
        keyBoxY = GameScreen.locations[7][1];
        if(x >= k && x <= k+40
                && y >= keyBoxY-40 && y <= keyBoxY) {
            keyPressed('3');
            return;
        }
        // keyIndex 1 has no case below, so a miss here sends nothing; the first hit stops the
        // loop, and hits on indices 2 to 4 send nothing either.
        int keyIndex = 1;
        for(int index = 1; index < 14; index++) {
            if(index == 1 || index == 6 || index == 7) {
                continue;
            }

            k = GameScreen.locations[index][0];
            keyBoxY = GameScreen.locations[index][1];
            if(x >= k-20 && x <= k+20
                    && y >= keyBoxY && y <= keyBoxY+40) {
                keyIndex = index;
                break;
            }
        }

        // No case returns, so the touch is still tested against indices 14 to 16 and may send a
        // second key.
        switch(keyIndex) {
            case 5:
                keyPressed('2');
            break;
            case 8:
                keyPressed('4');
            break;
            case 9:
                keyPressed('5');
            break;
            case 10:
                keyPressed('6');
            break;
            case 11:
                keyPressed('7');
            break;
            case 12:
                keyPressed('8');
            break;
            case 13:
                keyPressed('9');
            break;
        }

        k = GameScreen.locations[14][0];
        keyBoxY = GameScreen.locations[14][1];
        if(x >= k-14 && x <= k+14
                && y >= keyBoxY-31 && y <= keyBoxY) {
            keyPressed('0');
            return;
        }

        k = GameScreen.locations[15][0];
        keyBoxY = GameScreen.locations[15][1];
        if(x >= k-17 && x <= k
                && y >= keyBoxY-25 && y <= keyBoxY) {
            keyPressed('*');
            return;
        }
        k = GameScreen.locations[16][0];
        keyBoxY = GameScreen.locations[16][1];
        if(x >= k && x <= k+16
                && y >= keyBoxY-8 && y <= keyBoxY+19) {
            keyPressed('#');
            return;
        }
    }

    public final void keyPressed(int key) {
        // A true result means GameScreen consumed the key, and no mask is recorded.
        if(GameScreen.handleKey(key))
        {
            return;
        }

        int mask = keyToMask(key);
        GameScreen.pressKey(mask);
        GameScreen.holdKey(mask);
    }

    public final void keyReleased(int key) {
        keyToMask(key);
        // releaseKeys takes no mask, so every key release makes the same call.
        GameScreen.releaseKeys();
    }

    // translates a key code into the game's key bit mask
    private int keyToMask(int key) {
        // The back key is checked first, so it wins over any digit or game action on the same
        // code; digits in turn win over getGameAction.
        if(key == GameScreen.backKey)
        {
            return 35651584;
        }

        switch(key) {
                case KEY_POUND:
                    return 1024;
                case KEY_STAR:
                    return 512;
                case KEY_NUM0:
                    return 1048576;
                case KEY_NUM1:
                    return 524288;
                case KEY_NUM2:
                    // 262400 carries the 256 bit that UP returns, and 4224 for NUM8 carries the
                    // 128 bit of DOWN.
                    return 262400;
                case KEY_NUM3:
                    return 131072;
                case KEY_NUM4:
                    return 65536;
                case KEY_NUM5:
                    return 32768;
                case KEY_NUM6:
                    return 16384;
                case KEY_NUM7:
                    return 8192;
                case KEY_NUM8:
                    return 4224;
                case KEY_NUM9:
                    return 2048;
        }

        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for an invalid key code; action then
            // stays 0, which matches no case, so the mask is 0.
            action = this.getGameAction(key);
        } catch(Exception ex) { }

        switch(action) {
        case UP:
            return 256;
        case LEFT:
            return 64;
        case RIGHT:
            return 32;
        case DOWN:
            return 128;
        case FIRE:
            return 16;
        case GAME_A:
            return 8;
        case GAME_B:
            return 4;
        case GAME_C:
            return 2;
        case GAME_D:
            return 1;
        }

        return 0;
    }

    protected static void setSwapSoftKeys(boolean b) {
        swapSoftKeys = b;
    }

    public static void openUrl(AppDescriptor appDescriptor, String url) {
        try
        {
            Launcher.doPlatformRequest(url);
        }
        catch (Exception ex)
        {
        }

        // Reached whether or not the platform request succeeded.
        Launcher.doNotifyDestroyed();
    }

    public final void run() {
        GameScreen.runGameLoop();
    }

    public final void paint(Graphics g) {
        try
        {
            // Rendering exceptions are printed, not propagated out of paint.
            GameScreen.render(g);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void commandAction(final Command c, final Displayable d)
    {
        GameScreen.handleCommand(c);
    }

    public final void sizeChanged(int width, int height) {
        // A size smaller than GameScreen's screen in either direction is not adopted; full-screen
        // mode is requested again instead.
        if (height < GameScreen.screenHeight || width < GameScreen.screenWidth) {
            this.setFullScreenMode(true);
        }
        else {
            GameScreen.setCanvasSize(width, height);
        }
    }
}
