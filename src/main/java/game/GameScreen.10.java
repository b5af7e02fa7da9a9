package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStoreException;

import unnamed.Launcher;

public final class GameScreen {
    // Bitmap font support
    private Font font;
    private int lineHeight;
    private int cursorY;
    private int cursorY2;
    private int cursorX;
    private int[] charOffsets;
    private int[] charWidths;
    private byte[] fontBitmap;
    private byte[] charMap;
    private byte[] charKerning;
    private byte[] charFlags;

    // Localisation test menu
    private static String soundOption;
    private static String resetOption;
    private static String secondOption;
    private static String thirdOption;
    private static String joinedOption;
    private static String fifthOption;
    private static String fourthOption;
    private static String secondText;
    private static String thirdText;
    private static String joinedTextHead;
    private static String joinedTextTail;
    private static String fifthText;
    private static String fourthText;
    private static int debugMenu;
    private static String debugText;
    private static int debugScroll;
    private static int debugLine;
    private static char[] debugChars;
    private static int debugCount;
    public static boolean debugEnabled;
    private static int defaultDebugScroll;
    private static int debugCursor;
    private static char[][] debugLines;
    private static boolean resumed = true;
    private static Sprite titleSprite;
    private static Sprite textSprite;
    private static Sprite highlightSprite;
    private static int softKeyInset;
    static short[] cellWidths;
    static short[] cellHeights;
    static byte[] paletteBytes;
    static Sprite[] descriptors;
    static short[][] matrix;
    private static String debugSettingsTitle;
    private static String debugRootTitle;
    private static int[] defaultPromptLayout = {2, -2000000000};
    private static Object[] defaultPromptArgs = {null, null, new Integer(570360371)};
    private static int languageId;
    private static boolean suspended = false;
    private static boolean testLocalisation;
    private static int[] statValues;
    private static boolean[] statFlags;
    private static int[] settingValues;
    private static byte statusByte;
    private static GameData gameData;
    public static String statusMessage;
    public static int[][] tables;

    // Sound
    private static boolean soundEnabled;
    private static Player currentPlayer;
    private static Hashtable players;
    private static int volume;

    // State machine
    private static GameCanvas canvas;
    private static int state;
    public static AppDescriptor midlet;
    private static int idleThreshold;
    private static int subState;
    public static int threadTask;
    private static boolean repaintPending;
    private static boolean paused;
    public static int screenHeight;
    public static int screenWidth;
    private static Image backBuffer;
    private static String exitUrl;
    private static GameScreen softKeyFont;
    private static long lastFrameTime;
    private static boolean transitionPending;
    private static int transitionTimer;
    public static int frameMode;
    private static Thread gameThread;
    private static Thread runningThread;

    // Demo and upsell settings
    private static int upsellTrigger;
    private static String demoUrl;
    private static String upsellTitle;
    private static int demoDuration;
    private static int demoFlags;
    private static int demoMode;
    private static boolean demoEnabled;
    private static String upsellUrl;
    private static String upsellMessage;
    private static int upsellType;
    private static boolean noSettings;
    private static boolean useDoubleBuffer;
    private static boolean doubleBuffered;
    private static int canvasVariance;
    private static String appVersion;
    private static int languageFlags;

    // Input and soft keys
    private static int keyPresses;
    private static int keysHeld;
    private static Command positiveCommand;
    private static Command negativeCommand;
    private static char[] positiveLabel;
    private static char[] negativeLabel;
    private static int positivePriority;
    private static int negativePriority;
    private static Sprite positiveLabelSprite;
    private static Sprite negativeLabelSprite;
    private static final char[] noLabel;
    private static String confirmOption;
    private static char[] continueLabel;
    private static char[] backLabel;
    private static char[] cancelLabel;
    private static char[] pauseLabel;
    private static char[] selectLabel;
    private static int[] loadedResources;
    private static char[] exitLabel;
    private static int softKeyBarHeight;
    private static boolean fullRedraw;
    public static boolean ignoreNotify;
    private static int leftSoftKey;
    private static int rightSoftKey;
    public static int backKey;
    private static int demoLevels;

    private static Player createPlayer(int i) {
        Player player = null;
        int type;
        String mime;
        // The top bits of the resource id select the media type
        if ((type = i & 0x1f000000) == 184549376) {
            mime = "audio/midi";
        } else if (type == 167772160) {
            mime = "audio/mpeg";
        } else {
            mime = "audio/x-wav";
        }
        try {
            InputStream stream = openResource(i);
            Integer key = new Integer(i);
            player = Manager.createPlayer(stream, mime);
            try {
                player.realize();
                player.prefetch();
            } catch (Exception ignored) {}
            if (players == null) {
                players = new Hashtable<>();
            }
            if (players != null) {
                players.put(key, player);
                prepareSound(i);
            }
            player.realize();
            VolumeControl control;
            if ((control = (VolumeControl) player.getControl("VolumeControl")) != null) {
                control.setLevel(volume);
            }
        } catch (Exception ignored) {}
        return player;
    }

    public static void stopMusic() {
        Player player;
        if ((player = currentPlayer) != null) {
            try {
                player.stop();
                player.deallocate();
            } catch (Exception ignored) {}
            currentPlayer = null;
        }
    }

    private static void closePlayer(int i) {
        if (i != 0 && players != null) {
            Integer key = new Integer(i);
            Player player;
            if ((player = (Player) players.remove(key)) != null) {
                player.close();
            }
        }
    }

    public static GameCanvas createCanvas() {
        if ((appVersion = getProperty(midlet, "MIDlet-Version")) == null) {
            appVersion = "0.0.0";
        }
        String modeValue;
        if ((modeValue = getProperty(midlet, "")) != null) {
            GameCanvas.setMode(parseFlag(modeValue));
        }
        String demoModeValue;
        if ((demoModeValue = getProperty(midlet, "ms-demoMode")) != null) {
            demoMode = Integer.parseInt(demoModeValue);
        }
        if (demoMode != 0) {
            demoEnabled = true;
        } else {
            demoEnabled = false;
        }
        if (demoEnabled) {
            demoUrl = getProperty(midlet, "ms-demoUrl");
            String durationValue;
            if ((durationValue = getProperty(midlet, "ms-demoDuration")) != null) {
                demoFlags |= 2;
                if ((demoDuration = Integer.parseInt(durationValue)) <= 0) {
                    demoDuration = 60;
                }
            } else {
                String levelsValue = getProperty(midlet, "ms-demoLevels");
                demoFlags |= 1;
                if ((demoLevels = levelsValue == null ? 3 : Integer.parseInt(levelsValue)) <= 0) {
                    demoLevels = 3;
                }
            }
        }
        String varianceValue;
        canvasVariance = (varianceValue = getProperty(midlet, "Glu-Canvas-Variance")) == null ? 0 : Integer.parseInt(varianceValue);
        ignoreNotify = parseFlag(getProperty(midlet, "Glu-Ignore-Notify"));
        String upsellTypeValue;
        if ((upsellTypeValue = getProperty(midlet, "")) != null) {
            upsellType = Integer.parseInt(upsellTypeValue);
        }
        upsellUrl = getProperty(midlet, "ms-upSellUrl");
        noSettings = parseFlag(getProperty(midlet, "Glu-No-Settings"));
        useDoubleBuffer = parseFlag(getProperty(midlet, "Glu-Use-Double-Buffer"));
        testLocalisation = parseFlag(getProperty(midlet, "Glu-Test-Localisation"));
        String idleValue;
        if ((idleValue = getProperty(midlet, "Glu-Idle-Threshold")) != null) {
            idleThreshold = Integer.parseInt(idleValue);
        }
        getProperty(midlet, "Glu-Sound-Type");
        selectLanguage(getProperty(midlet, "ms-multiLang"));
        String leftValue;
        leftSoftKey = (leftValue = getProperty(midlet, "Glu-Left-Key-Code")) == null ? -6 : Integer.parseInt(leftValue);
        String rightValue;
        rightSoftKey = (rightValue = getProperty(midlet, "Glu-Right-Key-Code")) == null ? -7 : Integer.parseInt(rightValue);
        String backValue;
        backKey = (backValue = getProperty(midlet, "Glu-Back-Key-Code")) == null ? -8 : Integer.parseInt(backValue);
        if (GameCanvas.swapSoftKeys) {
            positivePriority = 2;
            negativePriority = 1;
        } else {
            positivePriority = 1;
            negativePriority = 2;
        }
        positiveCommand = new Command("+", 1, positivePriority);
        negativeCommand = new Command("-", 1, negativePriority);
        canvas = new GameCanvas();
        state = -2;
        paused = true;
        doubleBuffered = useDoubleBuffer;
        setCanvasSize(canvas.getWidth(), canvas.getHeight() + canvasVariance);
        handleIntroEvent(-2000000004, 0, null);
        handleMenuEvent(-2000000004, 0, null);
        handleGameEvent(-2000000004, 0, null);
        handleExitEvent(-2000000004, 0, null);
        prepareResources(2);
        statValues = new int[50];
        statFlags = new boolean[50];
        settingValues = new int[15];
        int loaded = 0;
        if (hasRecord(0)) {
            try {
                byte[] data = readRecord(0, 1);
                DataInputStream stream;
                readSettings(stream = new DataInputStream(new ByteArrayInputStream(data)));
                stream.close();
                loaded = 1;
            } catch (IOException e) {
                // Corrupt save: recreate the record store and fail
                String storeName = recordStoreName(0);
                try {
                    Launcher.deleteRecordStore(storeName);
                } catch (RecordStoreException ignored) {}
                openRecordStore(storeName, true);
                throw new RuntimeException();
            }
        }
        if (loaded == 0) {
            clearState();
        }
        changeState(0);
        return canvas;
    }

    public static void setCanvasSize(int width, int height) {
        if (doubleBuffered && (height != screenHeight || width != screenWidth)) {
            backBuffer = Image.createImage(width, height);
        }
        screenWidth = width;
        screenHeight = height;
    }

    private static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(512);
            DataOutputStream out = new DataOutputStream(bytes);
            writeSettings(out);
            // Pad the record to a fixed size
            int padding = 512 - bytes.size();
            while (true) {
                int remaining = padding;
                padding = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                bytes.write(0);
            }
            writeRecord(0, 1, bytes.toByteArray());
            bytes.close();
            return;
        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    private static void selectLanguage(String language) {
        if (!"1".equals(language) && !"multi".equals(language)) {
            int index = 0;
            int start = 0;
            int end;
            while ((end = "".indexOf(0, start)) != -1
                    && !"".substring(start, end).equals(language)) {
                start = end + 1;
                index++;
            }
            if (end == -1) {
                index = 0;
            }
            languageId = listEntry("", index);
            languageFlags = listEntry("", index);
            return;
        }
        languageFlags = 7;
    }

    public static void runGameLoop() {
        Thread thread = Thread.currentThread();
        while (runningThread != null) {
            long wait = 50L;
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignored) {}
            if (gameThread != thread) {
                return;
            }
        }
        runningThread = thread;
        while (gameThread == runningThread) {
            try {
                long currentTimeMillis;
                long elapsed = (currentTimeMillis = System.currentTimeMillis()) - lastFrameTime + 1L;
                lastFrameTime = currentTimeMillis;
                if (idleThreshold > 0 && elapsed > idleThreshold) {
                    pauseGame();
                    resumeGame();
                }
                if (paused) {
                    long wait = 50L;
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException ignored) {}
                } else {
                    dispatchEvent(-2000000009, (int) elapsed, null);
                    if (subState < 0) {
                        changeState(subState);
                    }
                }
                canvas.repaint();
                repaintPending = true;
                canvas.serviceRepaints();
                long delay = 100L;
                if (frameMode == 0) {
                    delay = Math.max(0L - (System.currentTimeMillis() - currentTimeMillis), 5L);
                }
                if (delay > 0L) {
                    long sleep = delay;
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException ignored) {}
                }
            } catch (Exception ignored) {}
        }
        runningThread = null;
    }

    private static synchronized boolean dispatchEvent(int event, int param, Object data) {
        boolean handled = false;
        try {
            switch (state) {
                case 0:
                    handled = handleIntroEvent(event, param, data);
                    break;
                case 1:
                    handled = handleMenuEvent(event, param, data);
                    break;
                case 2:
                    handled = handleGameEvent(event, param, data);
                    break;
                case 3:
                    handled = handleExitEvent(event, param, data);
                    break;
                default:
                    break;
            }
            if (!handled) {
                int type = event;
                if (debugEnabled && debugMenu >= 0) {
                    switch (type) {
                        case -2000000009:
                            if ((!consumeKey(4194304) && !consumeKey(16) ? 0 : 1) != 0) {
                                String item;
                                if ((item = getSelectedItem()) != null) {
                                    switch (debugMenu) {
                                        case 0:
                                            debugScroll = defaultDebugScroll;
                                            if (item.equals(joinedOption)) {
                                                debugText = joinedTextHead;
                                                debugText = new StringBuffer().append(debugText).append(joinedTextTail).toString();
                                            } else if (item.equals(secondOption)) {
                                                debugText = secondText;
                                            } else if (item.equals(thirdOption)) {
                                                debugText = thirdText;
                                            } else if (item.equals(fourthOption)) {
                                                debugText = fourthText;
                                            } else {
                                                if (!item.equals(fifthOption)) {
                                                    break;
                                                }
                                                debugText = fifthText;
                                            }
                                            showDebugMenu(4, item);
                                            break;
                                        case 1:
                                            if (item.startsWith(soundOption)) {
                                                showDebugMenu(3, soundOption);
                                                break;
                                            }
                                            if (item.startsWith(resetOption)) {
                                                showDebugMenu(2, null);
                                            }
                                            break;
                                        case 2:
                                            debugMenu = confirmOption.equals(item) ? -2 : -1;
                                            if (state == 1 && subState == 5) {
                                                if (debugMenu == -1) {
                                                    clearState();
                                                }
                                                showDebugMenu(1, debugSettingsTitle);
                                            }
                                            break;
                                        case 3:
                                            {
                                                if (soundEnabled = !soundEnabled) {
                                                    playMusic(184550263);
                                                } else if (!soundEnabled) {
                                                    stopMusic();
                                                }
                                                showDebugMenu(3, soundOption);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            if (consumeKey(2097152)) {
                                if (debugMenu == 2 && state != 0 && subState != 2000000001 || debugMenu == 3) {
                                    showDebugMenu(1, debugSettingsTitle);
                                    break;
                                }
                                if (debugMenu == 4) {
                                    debugScroll = 0;
                                    showDebugMenu(0, debugRootTitle);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                handled = false | handleCommonEvent(event, param, data);
            }
        } catch (Exception ignored) {}
        return handled;
    }

    private static void changeState(int param) {
        int next = -1;
        switch (state) {
            case -2:
                next = 0;
                break;
            case 0:
                next = 1;
                break;
            case 1:
                if (param == -1) {
                    keyPresses = 0;
                    keysHeld = 0;
                    stopMusic();
                    closePlayer(184550260);
                    next = 2;
                    break;
                }
                if (param == -2) {
                    int type = upsellType;
                    String url = upsellUrl;
                    String message = upsellMessage;
                    String link = url;
                    if (type == upsellTrigger) {
                        exitUrl = link;
                    }
                    int[] layout = new int[10];
                    Object[] args = createPromptArgs();
                    if (exitUrl != null) {
                        layout[1] = 2;
                        layout[2] = -2000000000;
                    } else {
                        layout[1] = -1;
                    }
                    if (message != null) {
                        layout[0] = 1;
                        args[1] = replaceAll(decodeText(message), "", link == null ? "" : link);
                    } else {
                        layout = defaultPromptLayout;
                    }
                    showPrompt(layout, args);
                } else {
                    showPrompt(defaultPromptLayout, defaultPromptArgs);
                }
                next = 3;
                break;
            case 2:
                switch (param) {
                    case -2000000000:
                        next = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                if (param == -1) {
                    exitUrl = null;
                    next = 1;
                    break;
                }
                next = -3;
                break;
            default:
                break;
        }
        if (next == -3) {
            gameThread = null;
            if (exitUrl != null) {
                GameCanvas.openUrl(midlet, exitUrl);
            }
            Launcher.doNotifyDestroyed();
            return;
        }
        if (next != -1) {
            dispatchEvent(-2000000008, 0, null);
            System.gc();
            state = next;
            keyPresses = 0;
            keysHeld = 0;
            resetState(false);
        }
    }

    public static void resetState(boolean force) {
        dispatchEvent(-2000000005, 0, null);
        unloadResources();
        dispatchEvent(-2000000006, 0, null);
        loadResources();
        dispatchEvent(-2000000007, 0, null);
        transitionPending = false;
        transitionTimer = 0;
    }

    public static void releaseImages() {
        handleMenuEvent(-2000000005, 0, null);
        if (loadedResources != null) {
            for (int i = 0; i < loadedResources.length; i++) {
                releaseResource(loadedResources[i]);
            }
        }
        releaseResource(0);
        releaseResource(0);
        loadedResources = null;
    }

    public static void loadStrings() {
        handleMenuEvent(-2000000006, 0, null);
        if (upsellTitle == null) {
            upsellTitle = loadString(0);
        }
        if (upsellMessage == null) {
            upsellMessage = loadString(0);
        }
    }

    protected static boolean handleKey(int keyCode) {
        Command command;
        if (keyCode != leftSoftKey && keyCode != -leftSoftKey) {
            if (keyCode != rightSoftKey && keyCode != -rightSoftKey) {
                if (keyCode != backKey) {
                    return false;
                }
                command = negativeCommand;
            } else {
                command = GameCanvas.swapSoftKeys ? positiveCommand : negativeCommand;
            }
        } else {
            command = GameCanvas.swapSoftKeys ? negativeCommand : positiveCommand;
        }
        if ((command.equals(positiveCommand) ? positiveLabel : negativeLabel) != noLabel) {
            handleCommand(command);
        }
        return true;
    }

    public static void render(Graphics graphics) {
        if (!repaintPending) {
            return;
        }
        try {
            Graphics target = backBuffer != null ? backBuffer.getGraphics() : graphics;
            if (paused) {
                drawPauseScreen(target);
                target.setColor(16777215);
                target.drawString("PAUSED", screenWidth / 2, 0, 17);
            } else {
                if (fullRedraw) {
                    drawFrame(target, true);
                    fullRedraw = false;
                }
                dispatchEvent(-2000000010, 0, target);
                if (softKeyBarHeight > 0) {
                    drawSoftKeyBar(target);
                    int offset = softKeyFont.lineHeight - softKeyBarHeight;
                    Graphics soft = target;
                    int inset = state == 2 && subState == 0 ? 0 : softKeyInset;
                    char[] leftLabel = GameCanvas.swapSoftKeys ? negativeLabel : positiveLabel;
                    Sprite leftSprite = GameCanvas.swapSoftKeys ? negativeLabelSprite : positiveLabelSprite;
                    if (leftLabel != noLabel) {
                        leftSprite.drawAnchored(soft, inset, screenHeight + offset - inset, 36);
                    }
                    char[] rightLabel = GameCanvas.swapSoftKeys ? positiveLabel : negativeLabel;
                    Sprite rightSprite = GameCanvas.swapSoftKeys ? positiveLabelSprite : negativeLabelSprite;
                    if (rightLabel != noLabel) {
                        rightSprite.drawAnchored(soft, screenWidth - inset, screenHeight + offset - inset, 40);
                    }
                }
            }
            if (backBuffer != null) {
                graphics.drawImage(backBuffer, 0, 0, 0);
            }
            repaintPending = false;
            return;
        } catch (Exception e) {
            return;
        }
    }

    protected static void pauseGame() {
        if (!paused) {
            stopMusic();
            dispatchEvent(-2000000001, 0, null);
            suspended = true;
            keysHeld = 0;
            gameThread = null;
            paused = true;
        }
    }

    protected static void resumeGame() {
        resumed = true;
        fullRedraw = true;
        if (paused) {
            paused = false;
            suspended = false;
            dispatchEvent(-2000000002, 0, null);
            lastFrameTime = System.currentTimeMillis();
            (gameThread = new Thread(canvas)).start();
        }
    }

    private static boolean hasKey(int mask) {
        if ((keyPresses & mask) == mask) {
            return true;
        }
        return false;
    }

    private static boolean consumeKey(int mask) {
        boolean pressed = hasKey(mask);
        keyPresses &= ~mask;
        return pressed;
    }

    public static void pressKey(int key) {
        if (state != 2 || subState != 0) {
            if (key == 32768) {
                key = 16;
            } else if (key == 65536) {
                key = 64;
            } else if (key == 16384) {
                key = 32;
            }
        }
        keyPresses |= key;
    }

    public static void holdKey(int key) {
        if (key != 4194304 && key != 2097152) {
            keysHeld |= key;
        }
    }

    public static void releaseKeys() {
        keysHeld = 0;
    }

    public static void handleCommand(Command command) {
        if (command != null) {
            int priority;
            if ((priority = command.getPriority()) == positivePriority) {
                pressKey(4194304);
                return;
            }
            if (priority == negativePriority) {
                pressKey(2097152);
            }
        }
    }

    private static void updateSoftKeys(int flags) {
        switch (flags & 5) {
            case 1:
                positiveLabel = selectLabel;
                break;
            case 4:
                positiveLabel = continueLabel;
                break;
            default:
                positiveLabel = noLabel;
                break;
        }
        switch (flags & 0x3a) {
            case 2:
                negativeLabel = backLabel;
                break;
            case 8:
                negativeLabel = cancelLabel;
                break;
            case 16:
                negativeLabel = pauseLabel;
                break;
            case 32:
                negativeLabel = exitLabel;
                break;
            default:
                negativeLabel = noLabel;
                break;
        }
        softKeyBarHeight = softKeyFont.lineHeight;
    }

    private static Thread startBackgroundTask(int task) {
        threadTask = task;
        Thread thread;
        (thread = new Thread(midlet)).start();
        return thread;
    }

    public static void playMusic(int i) {
        if (i > 0) {
            stopMusic();
            if (soundEnabled && i != 0) {
                if (soundEnabled && i != 0) {
                    stopMusic();
                    Player player;
                    if (players != null) {
                        Integer key = new Integer(i);
                        if ((player = (Player) players.get(key)) != null && player.getState() != 300) {
                            player = null;
                            closePlayer(i);
                        }
                    } else {
                        player = null;
                    }
                    if (player == null) {
                        player = createPlayer(i);
                    }
                    currentPlayer = player;
                    try {
                        if (player.getState() == 100) {
                            player.realize();
                        }
                        if (player.getState() == 200) {
                            player.prefetch();
                        }
                        player.start();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            return;
        }
    }
}
