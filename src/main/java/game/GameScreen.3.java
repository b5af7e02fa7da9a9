package game;
import java.io.DataInputStream;
import java.util.Stack;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen and menu controller that keeps nearly all of its state in static fields. Its work is
 * reached through command ids in handleCommand and through the per-group sprite loading in
 * loadGroup.
 */
public final class GameScreen {
    private Font font;
    private int fontHeight;
    private int lineSpacing;
    private int spaceWidth;
    private int baseline;
    private byte[] glyphWidths;
    private byte[] glyphMap;
    private static String baseText;
    private static String cacheName;
    private static String hintText;
    private static String extraName;
    private static String mainMenuKey;
    private static String gameOverKey;
    private static String menuSave;
    private static String menuExit;
    private static String titleText;
    private static String menuScore;
    private static String textL;
    private static String textM;
    private static String textN;
    private static String helpBody;
    private static String helpName;
    private static String[] labels;
    private static int currentState;
    public static int keyRepeat = 0;
    private static GameScreen instance;
    public static boolean demoMode;
    private static int currentIndex;
    private static int cursorRow;
    private static char[][] charTable;
    private static Sprite flagTester;
    private static Sprite cursorSprite;
    private static Sprite frameCenter;
    private static int bandTop;
    private static int bottomMargin;
    private static boolean busy = false;
    private static byte[][] frameData;
    static int[] cellValues;
    static short[] cellWidths;
    static short[] cellHeights;
    private static byte[] bitmapBytes;
    static byte[] paletteBytes;
    private static byte[] groupIndexes;
    static Sprite[] descriptors;
    private static boolean[] blockedFlags;
    private static short[] groupCounts;
    static byte[][] byteGridA;
    static short[][][] animTable;
    static short[][][] layerFlagsA;
    static short[][][] layerFlagsB;
    private static short[] animCounts;
    private static short[][] animIds;
    static short[][][] animFrames;
    static int[][][] animDelays;
    private static byte[] byteArrayL;
    private static boolean[][] boolGrid;
    private static int[][][] collisionMasks;
    static byte[][] byteGridB;
    private static String cmdBack;
    private static String cmdStart;
    private static String cmdPause;
    private static String cmdResume;
    private static String cmdQuit;
    private static String cmdRestart;
    private static String cmdOptions;
    private static String cmdContinue;
    private static int commandCounter = 0;
    private static boolean initialized = false;
    private static Stack stateStack;
    private static Stack backStack;
    private static Integer[] integerCache;
    private static String labelA2;
    private static String labelB2;
    private static int maxScore;
    private static String[] buttonLabels;
    private static String[] optionLabels;
    private static String[] columnNames;
    private static String hintFormat;
    private static String labelD2;
    private static String flagHint;
    private static Sprite[] buttonFrames;
    private static Sprite gameSprite;
    private static Sprite gridSprite;
    private static Sprite emptySprite;
    private static Sprite cursorFrame;
    private static Sprite arrowFrame;
    private static Sprite bulletFrame;
    private static char[][] boardLines;
    private static int targetPage;
    private static int shownPage;
    private static int pageScroll;
    private static char[][] charRowsC;
    private static int currentScore;
    private static Thread animThread;
    private static Object[] argsCache = {null, null, new Integer(570360371)};
    private static int elapsedTime;
    public static boolean debugMode = false;
    public static AppDescriptor appDescriptor;
    private static int currentCommand;
    public static int screenWidth;
    private static GameScreen backup;
    private static int activeMode;
    private static String cmdSound;
    private static String labelAf2;
    private static String continueLabel;
    private static String buyUrl;
    private static String failText;
    private static String labelAj2;
    private static String failButtonLabel;
    private static int demoDuration;
    private static int demoFlags;
    private static int currentMenu;
    private static boolean demoActive;
    private static String labelAl2;
    private static String labelAm2;
    private static int canvasVariance;
    private static boolean outsideLevelSelect;
    private static int demoLevels;

    /**
     * Loads the descriptor of a sprite group once, then builds the sprites of one frame set of
     * that group once. Either argument being -1 makes this a no-op. Every Throwable is swallowed,
     * so a failure leaves whatever was built up to that point in place.
     */
    private static void loadGroup(int groupId, int frameIndex) {
        if (groupId == -1 || frameIndex == -1) {
            return;
        }
        try {
            int descriptorResource = 50332230 + groupId;
            // The flag is set before parsing starts, so a descriptor that fails to read is never
            // read again for this group.
            if (!blockedFlags[groupId]) {
                blockedFlags[groupId] = true;
                DataInputStream reader = new DataInputStream(getResourceStream(descriptorResource));
                short totalCells = reader.readShort();
                groupCounts[groupId] = totalCells;
                byteGridA[groupId] = new byte[totalCells];
                animTable[groupId] = new short[totalCells][];
                layerFlagsA[groupId] = new short[totalCells][];
                layerFlagsB[groupId] = new short[totalCells][];
                // Each cell holds a signed-byte row count followed by that many triples of shorts,
                // in the order anim, layer A, layer B.
                for (int i = 0; i < totalCells; i++) {
                    byte cellRows = reader.readByte();
                    byteGridA[groupId][i] = cellRows;
                    animTable[groupId][i] = new short[cellRows];
                    layerFlagsA[groupId][i] = new short[cellRows];
                    layerFlagsB[groupId][i] = new short[cellRows];
                    for (int r = 0; r < cellRows; r++) {
                        animTable[groupId][i][r] = reader.readShort();
                        layerFlagsA[groupId][i][r] = reader.readShort();
                        layerFlagsB[groupId][i][r] = reader.readShort();
                    }
                }
                short totalAnimations = reader.readShort();
                animCounts[groupId] = totalAnimations;
                animIds[groupId] = new short[totalAnimations];
                animFrames[groupId] = new short[totalAnimations][];
                animDelays[groupId] = new int[totalAnimations][];
                // The slot is named animIds, but it receives the frame count of each animation.
                for (int i = 0; i < totalAnimations; i++) {
                    byte animFrameCount = reader.readByte();
                    animIds[groupId][i] = animFrameCount;
                    animFrames[groupId][i] = new short[animFrameCount];
                    animDelays[groupId][i] = new int[animFrameCount];
                    for (int f = 0; f < animFrameCount; f++) {
                        animFrames[groupId][i][f] = reader.readShort();
                        // Stored delays are ten times the raw value, so a raw 5 becomes 50.
                        animDelays[groupId][i][f] = 10 * reader.readShort();
                    }
                }
                byte entries = reader.readByte();
                byteArrayL[groupId] = entries;
                boolGrid[groupId] = new boolean[entries];
                collisionMasks[groupId] = new int[entries][];
                byteGridB[groupId] = new byte[entries];
                for (int i = 0; i < entries; i++) {
                    int padByte = 0;
                    // 27 words give 864 bits, enough for one bit per frame across the 833 frames
                    // scanned below. A 27-word mask is followed by one extra byte.
                    int[] maskData = new int[27];
                    for (int j = 0; j < maskData.length; j++) {
                        maskData[j] = reader.readInt();
                    }
                    collisionMasks[groupId][i] = maskData;
                    byteGridB[groupId][i] = reader.readByte();
                }
                reader.close();
            }
            // A frame set is marked loaded before its sprites are built, so a set whose loading
            // throws is not tried again.
            if (boolGrid[groupId][frameIndex]) {
                return;
            }
            boolGrid[groupId][frameIndex] = true;
            // first pass requests the resources, second pass builds the sprites
            for (int pass = 0; pass < 2; pass++) {
                // Frame n is wanted when bit n%32 of word n/32 is set. Frame 40, for example, is
                // bit 8 of word 1.
                for (int frame = 0; frame < 833; frame++) {
                    int[] maskRow = collisionMasks[groupId][frameIndex];
                    int maskIndex = frame;
                    int extra = 0;
                    int requiredFlag = 1 << (maskIndex % 32);
                    extra = maskRow[maskIndex / 32] & requiredFlag;
                    if (extra != 0 && descriptors[frame] == null) {
                        // A sprite already loaded for another frame of the same group is reused
                        // instead of being read again.
                        Sprite loaded = findFrame(frame, -1);
                        if (loaded == null) {
                            int resourceId = cellValues[frame];
                            if (pass == 0) {
                                // The first pass only queues the resource id. Nothing is built, so
                                // the size update below is skipped on this pass.
                                pushHistory(resourceId);
                                loaded = null;
                            } else {
                                byte[] blob = getResourceBytes(resourceId);
                                // -1 means no patch. Otherwise the patch bytes overwrite the
                                // resource starting at byte 41 before the Sprite is made from it.
                                if (bitmapBytes[frame] != -1) {
                                    byte[] patch = frameData[bitmapBytes[frame]];
                                    System.arraycopy(patch, 0, blob, 41, patch.length);
                                }
                                loaded = new Sprite(blob);
                            }
                        }
                        if (loaded != null) {
                            descriptors[frame] = loaded;
                            // Bit 4 of paletteBytes swaps width and height for this frame.
                            cellWidths[frame] = (short) ((paletteBytes[frame] & 4) == 0
                                    ? loaded.width : loaded.height);
                            cellHeights[frame] = (short) ((paletteBytes[frame] & 4) == 0
                                    ? loaded.height : loaded.width);
                        }
                    }
                }
                // All requests gathered in pass 0 are flushed together before pass 1 reads them.
                // Pass 1 then releases them.
                if (pass == 0) {
                    flushHistory();
                } else {
                    releaseHistory();
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The packed byte holds the group size in its high nibble and the frame's offset within the
     * group in its low nibble. For frame 10 with 0x32 the size is 3 and the offset 2, so frames 8
     * to 10 are scanned. The first non-null sprite is returned.
     */
    private static Sprite findFrame(int frame, int variant) {
        byte packed = groupIndexes[frame];
        int groupSize = (packed >> 4) & 0xf;
        int offset = packed & 0xf;
        int base = frame - offset;
        for (int i = base; i < base + groupSize; i++) {
            Sprite found = descriptors[i];
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * state[0] holds 12 ints: 0 running, 1 loop, 2 speed, 3 direction, 4 position, 5 and 6 the
     * segment bounds, 7 count, 8 current index, 9 offset in the segment, 10 segment length, 11
     * total. state[1] is set by startAnimation.
     */
    public static int[][] createState() {
        int[][] state = new int[2][];
        state[0] = new int[12];
        return state;
    }

    /**
     * Starts the state running forward from position 0. Durations {100,200,300} give a total of
     * 600.
     */
    public static int[][] startAnimation(int[][] state, int[] keyframes, int from, int to, boolean loop, int speedPercent) {
        int[] info = state[0];
        state[1] = keyframes;
        info[7] = keyframes.length;
        info[11] = 0;
        for (int i = 0; i < info[7]; i++) {
            info[11] += keyframes[i];
        }
        info[1] = loop ? 1 : 0;
        info[0] = 1;
        info[2] = speedPercent;
        copyRows(state, 1);
        return state;
    }

    /**
     * Puts the cursor at the start for the given direction and places the position on the segment
     * start.
     */
    private static int[][] copyRows(int[][] state, int direction) {
        int[] info = state[0];
        resetCursor(state, direction);
        info[4] = info[5];
        info[3] = direction;
        updateSpeed(state);
        return state;
    }

    /**
     * Restarts in the current direction. Going forward, totalMove stays 0 and nothing moves. Going
     * backward with {100,200,300}, it sums 300+200=500, which moves the position from 600 to 100.
     * The speed slot is zeroed for the step and restored afterwards.
     */
    public static int[][] stepState(int[][] state, int size) {
        int[] info = state[0];
        int direction = info[3];
        int snapPadding = info[2];
        info[2] = 0;
        copyRows(state, direction);
        int totalMove = 0;
        int startIndex = (direction > 0) ? 0 : (info[7] - 1);
        for (int i = 0; i < direction * (0 - startIndex); i++) {
            totalMove += state[1][direction * (i - startIndex)];
        }
        moveState(state, totalMove);
        info[2] = snapPadding;
        return state;
    }

    public static void moveState(int[][] state, int delta) {
        int[] info = state[0];
        int direction = info[3];
        // No move happens when the state is stopped, when the direction is 0 or when delta is 0.
        int effectiveDelta = delta * (direction * info[0]);
        if (effectiveDelta == 0) {
            return;
        }
        info[4] += effectiveDelta;
        // Loops as long as the position has passed the segment end, so one large delta can cross
        // several segments or wrap several times.
        while (direction > 0 && info[4] >= info[6] || direction < 0 && info[4] <= info[6]) {
            boolean atEnd = info[8] == ((direction > 0) ? (info[7] - 1) : 0);
            if (!atEnd) {
                info[8] += direction;
                info[5] = info[6];
                info[6] += direction * state[1][info[8]];
            } else if (info[1] == 1) {
                // Looping wraps by the total. With {100,200} and loop set, moving forward from 250
                // by 100 ends at 50.
                info[4] -= direction * info[11];
                resetCursor(state, direction);
            } else {
                // Without looping, the position is clamped to the end and the state stops, so
                // later moves do nothing.
                info[4] = (direction > 0) ? info[11] : 0;
                info[0] = 0;
                break;
            }
        }
        updateSpeed(state);
    }

    /**
     * Backward with {100,200,300}, the cursor is placed on the last segment, running from 600 down
     * to 300.
     */
    private static void resetCursor(int[][] state, int direction) {
        int[] info = state[0];
        if (direction == 1) {
            info[8] = 0;
            info[5] = 0;
            info[6] = state[1][0];
        } else {
            info[8] = info[7] - 1;
            info[5] = info[11];
            info[6] = info[11] - state[1][info[7] - 1];
        }
    }

    private static void updateSpeed(int[][] state) {
        int[] info = state[0];
        // Offset measured from the lower bound of the current segment in either direction.
        info[9] = (info[3] > 0) ? (info[4] - info[5]) : (info[4] - info[6]);
        info[10] = state[1][info[8]];
    }

    /**
     * Only id -2000000004 returns true. Every other id returns false.
     */
    private static boolean handleCommand(int id, int code, Object params) {
        boolean coreReady = false;
        switch (id) {
            case -2000000010:
                paint((Graphics) params);
                break;
            case -2000000009:
                {
                    int elapsed = code;
                    int screen = currentCommand;
                    // 2000000000 keeps the current screen
                    int nextScreen = 2000000000;
                    outsideLevelSelect = true;
                    boolean backPressed;
                    // On screen 2000000001 the back key is eaten and ignored.
                    if ((backPressed = isKeyPressed(2097152)) && currentCommand == 2000000001) {
                        consumeKey(2097152);
                        backPressed = false;
                    }
                    if (backPressed) {
                        // Back is acted on only in states -3, 1 and 0. Screens 21 and 22 still go
                        // to 0 in any state.
                        if (currentState == -3 || currentState == 1 || currentState == 0) {
                            if (screen == 5) {
                                leaveScreen();
                            }
                            if (screen == -2000000003) {
                                nextScreen = 0;
                            } else if (screen == 0) {
                                // -2000000000 also sets busy after the change, below.
                                nextScreen = -2000000000;
                            } else if (!stateStack.empty()) {
                                nextScreen = 8;
                            }
                            consumeKey(2097152);
                        }
                        if (screen == 21 || screen == 22) {
                            nextScreen = 0;
                        }
                    } else {
                        menuSwitch: switch (screen) {
                            case 0:
                            case 15:
                            case 17:
                            case 18:
                            case 19:
                            case 22:
                                {
                                    boolean confirmed = consumeKey(16) || consumeKey(4194304);
                                    if (screen == 18) {
                                        // Screen 18 confirms on every frame without a key.
                                        confirmed = true;
                                    }
                                    if (confirmed) {
                                        prepareMenu(screen, currentIndex);
                                        String label = getSelectedLabel();
                                        // A plain break reaches Links.open below. A break out of
                                        // menuSwitch skips it. Case 0 never opens a link.
                                        switch (screen) {
                                            case 0:
                                                if (label.equals(cmdStart)) {
                                                    debugMode = true;
                                                    // elapsedTime 25 gives maxScore (2+1)*3-1=8, a score
                                                    // of 6 and page 2, with three entries per page.
                                                    maxScore = (elapsedTime / 10 + 1) * 3 - 1;
                                                    currentScore = elapsedTime / 10 * 3;
                                                    targetPage = currentScore / 3;
                                                    nextScreen = 14;
                                                    shownPage = targetPage;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(cmdBack)) {
                                                    debugMode = false;
                                                    currentScore = maxScore = elapsedTime;
                                                    // With demo flag 1, the score is capped below
                                                    // demoLevels.
                                                    if (demoActive && (demoFlags & 1) != 0 && currentScore >= demoLevels) {
                                                        currentScore = maxScore = demoLevels - 1;
                                                    }
                                                    targetPage = currentScore / 10;
                                                    nextScreen = 13;
                                                    shownPage = targetPage;
                                                    if (demoActive) {
                                                        if ((demoFlags & 4) != 0) {
                                                            nextScreen = 17;
                                                        } else {
                                                            nextScreen = 19;
                                                        }
                                                    }
                                                    break menuSwitch;
                                                }
                                                if (label.equals(cmdPause)) {
                                                    nextScreen = 2;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(cmdResume)) {
                                                    nextScreen = 5;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(cmdQuit)) {
                                                    nextScreen = 6;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(cmdRestart)) {
                                                    nextScreen = 7;
                                                    break menuSwitch;
                                                }
                                                // cmdContinue is only set when canvasVariance is
                                                // nonzero, so it can be null here.
                                                if (cmdContinue != null && label.equals(cmdContinue)) {
                                                    busy = true;
                                                    nextScreen = 23;
                                                    break menuSwitch;
                                                }
                                                if (demoActive && label.equals(cmdSound)) {
                                                    if (currentMenu == activeMode && continueLabel != null) {
                                                        nextScreen = 18;
                                                        break menuSwitch;
                                                    }
                                                    nextScreen = 20;
                                                    break menuSwitch;
                                                }
                                                // Any label not matched above leads to -2000000000.
                                                nextScreen = -2000000000;
                                                break menuSwitch;
                                            case 17:
                                                // The continue link is opened only when the menu
                                                // matches activeMode and a link label exists.
                                                if (currentMenu == activeMode && continueLabel != null) {
                                                    break;
                                                }
                                                break menuSwitch;
                                            case 18:
                                            case 22:
                                                break;
                                            case 19:
                                                nextScreen = 13;
                                                break menuSwitch;
                                            default:
                                                break menuSwitch;
                                        }
                                        Links.open(appDescriptor, continueLabel);
                                    }
                                    break;
                                }
                            case 13:
                            case 14:
                                {
                                    outsideLevelSelect = false;
                                    int step = 0;
                                    if (consumeKey(16) || consumeKey(4194304)) {
                                        nextScreen = -1;
                                        if (demoActive && (demoFlags & 4) != 0) {
                                        }
                                    } else if (consumeKey(32)) {
                                        step = 1;
                                    } else if (consumeKey(64)) {
                                        step = -1;
                                    }
                                    // The page keys override any single step chosen above.
                                    if (consumeKey(256)) {
                                        step = debugMode ? 3 : 10;
                                    } else if (consumeKey(128)) {
                                        step = debugMode ? -3 : -10;
                                    }
                                    if (step != 0) {
                                        // Upward steps are clamped to maxScore: from 95 with a max
                                        // of 99, +10 becomes +4. A downward step that would go
                                        // below 0 is dropped whole, so from 5, -10 does nothing.
                                        int min = Math.min(step, maxScore - currentScore);
                                        if (currentScore + min <= maxScore && currentScore + min >= 0) {
                                            currentScore += min;
                                        }
                                        int page;
                                        if (debugMode) {
                                            page = currentScore / 3;
                                        } else {
                                            page = currentScore / 10;
                                        }
                                        if (page != targetPage) {
                                            // shownPage keeps the old page so the view can slide
                                            // from it.
                                            shownPage = targetPage;
                                            targetPage = page;
                                        }
                                        updateSelection();
                                    }
                                    // slide the page view toward the target page
                                    if (shownPage != targetPage) {
                                        // Moves one screen width per second for each page of
                                        // distance. With a width of 240, 50 ms and one page, that
                                        // is 12 pixels.
                                        pageScroll += elapsed * screenWidth * (targetPage - shownPage) / 1000;
                                        // Snaps onto the target once the scroll passes it, in
                                        // either direction.
                                        if (targetPage > shownPage && pageScroll > screenWidth * targetPage
                                                || targetPage < shownPage && pageScroll < screenWidth * targetPage) {
                                            pageScroll = screenWidth * targetPage;
                                            shownPage = targetPage;
                                        }
                                    }
                                    break;
                                }
                            case 23:
                                if (canvasVariance == activeMode && labelAl2 != null) {
                                    Links.open(appDescriptor, labelAl2);
                                }
                                break;
                            case 2000000001:
                                // Counter 1 leads to screen 2, counter 2 to screen 13, anything
                                // else to 0. The counter is then reset.
                                switch (commandCounter) {
                                    case 1:
                                        prepareMenu(0, 0);
                                        nextScreen = 2;
                                        break;
                                    case 2:
                                        prepareMenu(0, 0);
                                        nextScreen = 13;
                                        break;
                                    default:
                                        nextScreen = 0;
                                        break;
                                }
                                commandCounter = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    if (nextScreen != 2000000000) {
                        changeScreen(nextScreen);
                    }
                    if (nextScreen == -2000000000) {
                        busy = true;
                    }
                    break;
                }
            case -2000000007:
                // Both stacks are emptied before returning to screen 2000000001.
                stateStack.removeAllElements();
                backStack.removeAllElements();
                changeScreen(2000000001);
                break;
            case -2000000006:
                // One-time loading. initialized is set only at the end, so if anything throws
                // earlier the whole block runs again on the next call.
                if (!initialized) {
                    cmdStart = decodeString(570360275);
                    cmdBack = decodeString(570360274);
                    // In demo mode the back label is replaced.
                    if (demoActive) {
                        cmdBack = decodeString(570360378);
                    }
                    cmdPause = decodeString(570360277);
                    cmdResume = decodeString(570360279);
                    cmdQuit = decodeString(570360278);
                    cmdRestart = decodeString(570360280);
                    if (canvasVariance != 0) {
                        cmdContinue = decodeString(570360387);
                        labelAm2 = decodeString(570360388);
                    }
                    if (demoActive) {
                        cmdSound = decodeString(570360376);
                        if (currentMenu == activeMode && continueLabel != null) {
                            labelAf2 = decodeString(570360372);
                        } else {
                            labelAf2 = decodeString(570360373);
                        }
                        if (currentMenu == activeMode && continueLabel != null) {
                            buyUrl = decodeString(570360380);
                        } else {
                            buyUrl = decodeString(570360373);
                        }
                        // Flag 2 takes precedence over flag 1 for the fail text.
                        if ((demoFlags & 2) != 0) {
                            failText = formatWithArgs(decodeString(570360375), new String[]{String.valueOf(demoDuration)});
                        } else if ((demoFlags & 1) != 0) {
                            failText = formatWithArgs(decodeString(570360374), new String[]{String.valueOf(demoLevels)});
                        }
                        labelAj2 = decodeString(570360377);
                        failButtonLabel = decodeString(570360378);
                        decodeString(570360380);
                        decodeString(570360381);
                        decodeString(570360382);
                        decodeString(570360383);
                        decodeString(570360384);
                        decodeString(570360385);
                    }
                    cmdOptions = decodeString(570360281);
                    decodeString(0);
                    decodeString(0);
                    buildMenu();
                    decodeString(570360288);
                    labelB2 = decodeString(570360283);
                    labelA2 = decodeString(570360284);
                    decodeString(0);
                    cursorSprite = loadSprite(572064114);
                    frameCenter = loadSprite(572064115);
                    // cursorSprite must be loaded before its height can raise bottomMargin.
                    bottomMargin = Math.max(bottomMargin, cursorSprite.height);
                    buttonLabels = loadStrings(570360290, 5);
                    optionLabels = loadStrings(570360295, 5);
                    columnNames = loadStrings(570360308, 3);
                    boardLines = new char[3][];
                    hintFormat = decodeString(570360300);
                    labelD2 = decodeString(570360302);
                    flagHint = decodeString(570360301);
                    decodeString(570360359);
                    baseText = decodeString(570360369);
                    cacheName = decodeString(570360370);
                    hintText = decodeString(570360367);
                    extraName = decodeString(570360368);
                    mainMenuKey = decodeString(570360329);
                    gameOverKey = decodeString(570360330);
                    menuSave = decodeString(570360331);
                    menuExit = decodeString(570360332);
                    titleText = decodeString(570360333);
                    menuScore = decodeString(570360334);
                    textL = decodeString(570360335);
                    textM = decodeString(570360336);
                    helpName = decodeString(570360338);
                    // The wrap width excludes both bands and 4 more pixels. A width of 240 with
                    // bandTop 10 gives 216.
                    charRowsC = backup.wrapText(decodeString(570360289), screenWidth - (bandTop << 1) - 4);
                    int[] helpKeys = loadIntArray(623051673);
                    helpBody = new String();
                    for (int i = 0; i < helpKeys.length; i++) {
                        // Every help entry, the last one included, is followed by a blank line.
                        helpBody = helpBody + decodeString(helpKeys[i]) + "\n\n";
                    }
                    textN = decodeString(570360337);
                    labels = new String[]{mainMenuKey, gameOverKey, menuSave, menuExit, titleText};
                    buttonFrames = loadSprites(572064104, 5);
                    gridSprite = loadSprite(572064113);
                    emptySprite = loadSprite(572064109);
                    cursorFrame = loadSprite(572064110);
                    arrowFrame = loadSprite(572064111);
                    bulletFrame = loadSprite(572064112);
                    gameSprite = loadSprite(572064116);
                    initialized = true;
                }
                break;
            case -2000000005:
                // Before initialization, these resources are queued for loading.
                if (!initialized) {
                    pushHistory(623051629);
                    pushHistory(623051632);
                    pushHistory(0);
                    pushHistory(623051673);
                    pushHistory(0);
                    pushHistory(0);
                }
                break;
            case -2000000004:
                // The stacks are recreated on every call. The integer cache, holding the values 0
                // to 29, is built only once.
                stateStack = new Stack();
                backStack = new Stack();
                if (integerCache == null) {
                    integerCache = new Integer[30];
                    for (int i = 0; i < integerCache.length; i++) {
                        integerCache[i] = new Integer(i);
                    }
                }
                coreReady = true;
                break;
            default:
                break;
        }
        return coreReady;
    }

}
