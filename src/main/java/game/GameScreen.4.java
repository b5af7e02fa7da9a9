package game;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Game screen: play and menu input, level dialogs and the item info panel.
public final class GameScreen {

    private Font font;

    private int lineHeight;

    private int textOffset;

    private int glyphCount;

    private int[] charCodes;

    private byte[] glyphWidths;
    private byte[] bufferBytes;

    private byte[] flagMap;

    private static String baseText;

    private static String hintText;

    private static String captionText;

    private static String noteText;

    private static String extraText;

    private static String[] labels;

    private static int currentState;

    private static int frameTick;

    private static String[] messages;
    private static int lastEvent;

    private static int cursorRow2;

    private static boolean redrawFlag;

    private static int cursorCol;

    private static int areaWidth;

    private static int hoverIndex;

    public static boolean demoMode;

    private static int currentIndex;

    private static int cursorRow;

    private static Sprite activeLayer;

    private static Sprite cursorSprite;

    private static int bandTop;

    static short[] cellWidths;

    private static int commandCounter = 0;

    private static int maxScore;
    private static String flagHint;

    private static int promptCount;
    private static int lastPromptCount;

    private static int livesTimer;
    private static String exitQuestion;

    // Mode to return to on the back key; 2000000000 means none.
    private static int infinity = 2000000000;

    private static String[] optionList;

    private static String menuTitle;
    private static String playItem;

    private static String restartItem;
    private static String infoItem;

    private static String guideItem;
    private static String exitItem;

    private static boolean loaded;

    private static String levelMessage;
    private static String levelTitleFormat;

    private static String targetFormat;

    private static String debugStartTitle;
    private static String debugEndTitle;

    private static String debugStartCaption;

    private static String debugEndCaption;

    private static String passedCaption;

    private static String failedCaption;

    private static String passedTitle;

    private static String failedTitle;

    private static String finalTitle;
    private static String scoreFormat;

    private static String bonusNote;

    private static int cursorX;

    private static int cursorY;

    private static int cellSize;

    private static int cellPad;

    private static int itemCount;

    private static int itemIndex;
    private static String plainItemText;

    private static String[] ammoTexts;
    private static String[] secondBonusTexts;
    private static String[] speedTexts;

    private static String[] healthTexts;

    private static String[] bonusTexts;

    private static int menuOffset = 0;

    private static int currentScore;

    private static int resultCode;

    private static int elapsedTime;

    public static int[] actionCodes;

    private static int[] actionTargets;

    private static int commandCount;
    private static boolean bonusUsed;
    private static Actor board;

    public static int[] difficultyLevels;

    private static int difficultyMax;
    private static int[][][] levelTable;

    private static int[][][] countTable;

    public static int activeCount;

    private static int modeFlag;

    private static int hintCount;

    private static int activeSlot;

    private static int lastAction;

    public static int[][] coordTable;

    public static int healthLeft;

    public static int ammo;

    private static int bonusIndex;

    private static int speedIndex;

    private static int bonusIndex2;

    private static int minBet;

    private static int difficulty;

    private static int pendingState;

    public static boolean debugMode = false;

    private static int comboCount;

    private static int money;

    private static Cell[] cells;

    private static Vector activeWalkers;

    private static int activeCell;

    private static int activeTimer;

    private static int cursorIndex;
    public static boolean placing;

    public static int specialCount;

    public static int extraCount;

    private static int actionBudget;

    private static byte[] actionQueue;
    private static int armedSlot;
    private static int armedCount;

    private static Actor markerActor;

    private static Actor focusActor;

    private static int menuState;

    private static int currentCommand;

    public static int screenHeight;

    public static int screenWidth;

    private static GameScreen backup;

    private static int activeMode;

    private static String continueLabel;
    private static int demoDuration;
    private static int demoFlags;

    private static int currentMenu;

    private static boolean demoActive;

    private static boolean guideHidden;

    private static int frameCounter;

    private static int pressCount;
    private static int lives;

    private static boolean outOfPlay;
    private static int demoLevels;

    private static boolean handleEvent(int event, int param, Object arg) {
        switch (event) {
            case -2000000010:
                drawFrame((Graphics) arg);
                break;
            case -2000000009:
                {
                    int delta = param;
                    int confirmed = 0;
                    // Cleared only at the end of a play frame that keeps mode 0. Every other mode,
                    // and every early break out of play, leaves outOfPlay true.
                    outOfPlay = true;
                    // Runs before the command switch. setMode changes currentCommand, so the
                    // switch below already acts on the new mode in this same frame. It is skipped
                    // while currentState is 3 or 4. Leaving guide mode 5 this way calls finishTurn
                    // first.
                    if (infinity != 2000000000 && currentState != 3 && currentState != 4 && isKeyPressed(2097152)) {
                        if (currentCommand == 5) {
                            finishTurn();
                        }
                        setMode(infinity);
                    }
                    // Uses infinity after any back key above. Screens that set infinity to 3
                    // (modes 4, 5 and 6) never get a confirm here, so they are left only by the
                    // back key or by currentState.
                    if (infinity != 3 && currentCommand != 0) {
                        confirmed = !isKeyPressed(4194304) && !isKeyPressed(16) ? 0 : 1;
                    }
                    switch (currentCommand) {
                        case 0:
                            {
                                if (demoActive && (demoFlags & 2) != 0 && (menuOffset += delta) >= demoDuration * 1000) {
                                    menuOffset = 0;
                                    if (currentMenu == activeMode && continueLabel != null) {
                                        changeScreen(22);
                                    } else {
                                        changeScreen(21);
                                    }
                                    menuState = 1;
                                }
                                if (isKeyPressed(2097152)) {
                                    setMode(3);
                                    break;
                                }
                                // Removes one life per 500 units of accumulated delta and keeps
                                // the remainder. For example, 480 + 40 = 520 drops one life and
                                // carries 20. Nothing is added once lives reach 0.
                                if (lives > 0 && (livesTimer += delta) > 500) {
                                    livesTimer -= 500;
                                    lives--;
                                }
                                armedCount += delta;
                                boolean held = false;
                                int keyHandled = 1;
                                int keyMask = -1;
                                int action = -1;
                                // Only the first pressed key in this order is handled in a frame.
                                // Keys that set keyMask also take part in hold and arming tracking
                                // below.
                                if (isKeyPressed(1048576)) {
                                    if (bonusIndex != 0 && !bonusUsed) {
                                        action = 14;
                                    }
                                } else if (isKeyPressed(524288)) {
                                    action = 0;
                                } else if (isKeyPressed(262144)) {
                                    action = 5;
                                } else if (isKeyPressed(131072)) {
                                    // held is already set here, so the consumeFlag call after the
                                    // chain is skipped for this key.
                                    if (held = consumeFlag(131072)) {
                                        action = 6;
                                    } else {
                                        action = 7;
                                    }
                                    keyMask = 131072;
                                } else if (isKeyPressed(65536)) {
                                    action = 8;
                                    keyMask = 65536;
                                } else if (isKeyPressed(32768)) {
                                    action = 9;
                                    keyMask = 32768;
                                } else if (isKeyPressed(16384)) {
                                    action = 10;
                                    keyMask = 16384;
                                } else if (isKeyPressed(8192)) {
                                    action = 11;
                                    keyMask = 8192;
                                } else if (isKeyPressed(4096)) {
                                    action = 12;
                                    keyMask = 4096;
                                } else if (isKeyPressed(2048)) {
                                    action = 13;
                                    keyMask = 2048;
                                } else if (isKeyPressed(64)) {
                                    cursorIndex = Math.max(0, cursorIndex - 1);
                                } else if (isKeyPressed(32)) {
                                    // Keeps the cursor within the walker list and never past the
                                    // fifth entry.
                                    cursorIndex = Math.min(cursorIndex + 1, Math.min(activeWalkers.size() - 1, 4));
                                } else if (isKeyPressed(16)) {
                                    if (debugMode && actionBudget > 0) {
                                        int ignored = 0;
                                        pendingState = 4;
                                    } else if (activeCount <= 0) {
                                        if (activeWalkers.size() > 0) {
                                            placing = !placing;
                                        }
                                        // Inside this branch activeCount is at most 0, so the
                                        // notice is sent only when it is negative and placing was
                                        // just turned on.
                                        if (placing && activeCount != 0) {
                                            sendNotice(1);
                                        }
                                    }
                                } else if (isKeyPressed(512)) {
                                    if (specialCount != -1) {
                                        action = 15;
                                    }
                                    // The mask is recorded even when the count is -1 and no action
                                    // is chosen.
                                    keyMask = 512;
                                } else if (isKeyPressed(1024)) {
                                    if (extraCount != -1) {
                                        action = 16;
                                    }
                                    keyMask = 1024;
                                } else {
                                    keyHandled = 0;
                                    frameCounter = 0;
                                }
                                // While activeTimer is above 1000, every handled key counts as
                                // held, and only the action that maps to activeCell survives.
                                if (keyHandled != 0) {
                                    if (!held) {
                                        held = consumeFlag(keyMask);
                                    }
                                    comboCount = 0;
                                    if (activeTimer > 1000) {
                                        held = true;
                                        if (findMenuItem(action) != activeCell) {
                                            action = -1;
                                        }
                                    }
                                }
                                // A fresh press while the timer runs cancels it and releases the
                                // active cell. This relies on activeCell being a valid index
                                // whenever activeTimer is above 0.
                                if (!held && keyHandled != 0 && activeTimer > 0) {
                                    activeTimer = 0;
                                    cells[activeCell].release();
                                    activeCell = -1;
                                }
                                // The filters below only cancel the action. They must run after
                                // the key chain and before the dispatch.
                                if (activeCount > 0) {
                                    action = -1;
                                }
                                // With modeFlag 1, lastAction 1 and hintCount 0, slot 0 accepts
                                // only key 65536 and slot 1 accepts only key 32768.
                                if (modeFlag == 1 && lastAction == 1 && hintCount == 0 && (activeSlot == 0 && keyMask != 65536 || activeSlot == 1 && keyMask != 32768)) {
                                    action = -1;
                                }
                                if (activeCount != 0 && keyMask == 131072 && findSlotType(3) != -1) {
                                    action = -1;
                                }
                                // An action whose cell has slot -1 does nothing. An action with no
                                // cell is queued only when not placing.
                                if (action != -1) {
                                    int cellIndex;
                                    if ((cellIndex = findMenuItem(action)) != -1) {
                                        if (cells[cellIndex].slot != -1) {
                                            if (!placing && activeTimer <= 0) {
                                                if (modeFlag == 1 && hintCount == 1) {
                                                    if (lastAction == 7 && action == actionTargets[0]) {
                                                        cellIndex = -1;
                                                    } else if (lastAction == 10 && cells[cellIndex].kind != 6) {
                                                        cellIndex = -1;
                                                    }
                                                }
                                                if (cellIndex != -1) {
                                                    queueMove(action);
                                                }
                                            } else {
                                                boolean wasHeld = held;
                                                int target = cellIndex;
                                                // Placement needs an empty cell. On success the
                                                // walker at cursorIndex is removed, and the cursor
                                                // is pulled back onto the last remaining walker.
                                                if (cells[target].piece == null) {
                                                    if (cells[target].place((Piece) activeWalkers.elementAt(cursorIndex))) {
                                                        if (cells[target].piece.type == 5) {
                                                            specialCount++;
                                                        }
                                                        removePieceAt(cursorIndex);
                                                        if (cursorIndex >= activeWalkers.size()) {
                                                            cursorIndex = activeWalkers.size() - 1;
                                                        }
                                                        placing = false;
                                                        activeTimer = 1000;
                                                        activeCell = target;
                                                        if (activeCount != 0) {
                                                            sendNotice(13);
                                                        }
                                                    }
                                                } else if (activeTimer > 0 && wasHeld) {
                                                    cells[target].refresh();
                                                    activeTimer = 1000;
                                                }
                                            }
                                        }
                                    } else if (!placing) {
                                        queueMove(action);
                                    }
                                }
                                // armedCount grows by delta every play frame. A new masked key, or
                                // the same key after more than 1000, restarts it before armedSlot
                                // records the key.
                                if (held) {
                                    armedCount = 0;
                                    if (armedSlot == 131072) {
                                        armedSlot = -1;
                                    }
                                } else if (keyMask != -1) {
                                    if (armedSlot != keyMask || armedCount > 1000) {
                                        armedCount = 0;
                                    }
                                    armedSlot = keyMask;
                                } else if (keyHandled != 0) {
                                    armedCount = 0;
                                    armedSlot = -1;
                                }
                                // Checked after updatePhase, so a pendingState of 4 from this
                                // frame's debug key switches to mode 7 in the same frame.
                                if (pendingState != 3) {
                                    updatePhase(delta);
                                }
                                if (pendingState == 3) {
                                    setMode(2);
                                    break;
                                }
                                if (pendingState == 4) {
                                    setMode(7);
                                    break;
                                }
                                outOfPlay = false;
                                break;
                            }
                        case 1:
                            if (confirmed != 0) {
                                levelMessage = null;
                                setMode(0);
                            }
                            break;
                        case 2:
                            if (confirmed != 0) {
                                // setMode(2) has already advanced currentScore on a pass, so these
                                // checks see the next level index. For example, finishing index 9
                                // gives 10, and 10 % 10 == 0 takes the every-tenth branch.
                                if (demoActive && (demoFlags & 1) != 0 && currentScore >= demoLevels) {
                                    if (currentMenu == activeMode) {
                                        changeScreen(22);
                                    } else {
                                        changeScreen(21);
                                    }
                                    menuState = 1;
                                } else if (currentScore == 50) {
                                    currentScore = 0;
                                    setMode(-2000000000);
                                } else if (!debugMode && money >= minBet && currentScore % 10 == 0) {
                                    commandCounter = 2;
                                    maxScore = Math.max(maxScore, currentScore);
                                    lastPromptCount = promptCount;
                                    promptCount++;
                                    setMode(-2000000000);
                                } else {
                                    setMode(1);
                                }
                            }
                            break;
                        case 3:
                            if (confirmed != 0) {
                                // Matches by label text, so the menu labels must all differ.
                                // playItem falls through with next 0 and resumes play.
                                String selected = getSelectedLine();
                                int next = 0;
                                if (selected.equals(restartItem)) {
                                    // resultCode is the mode that confirming the question in mode
                                    // 6 will switch to.
                                    next = 6;
                                    resultCode = 1;
                                } else if (selected.equals(infoItem)) {
                                    next = 4;
                                } else if (selected.equals(guideItem)) {
                                    next = 5;
                                } else if (selected.equals(exitItem)) {
                                    if (demoActive) {
                                        if (currentMenu == activeMode) {
                                            changeScreen(22);
                                        } else {
                                            changeScreen(21);
                                        }
                                        menuState = 1;
                                        break;
                                    }
                                    next = 6;
                                    resultCode = -2000000000;
                                }
                                setMode(next);
                                pressCount = 0;
                            }
                            break;
                        case 6:
                            // State -2 returns to the stored back mode. State -1 switches to the
                            // mode chosen in the menu.
                            switch (currentState) {
                                case -2:
                                    setMode(infinity);
                                    break;
                                case -1:
                                    setMode(resultCode);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 7:
                            if (confirmed != 0) {
                                applyOption(itemIndex);
                                // Moves the marker to coordTable[14] and puts focusActor back
                                // where it stood when mode 7 opened.
                                markerActor.posX = coordTable[14][0];
                                markerActor.posY = coordTable[14][1];
                                focusActor.posX = cursorX;
                                focusActor.posY = cursorY;
                                setMode(0);
                                break;
                            }
                            if (isKeyPressed(64)) {
                                // Wraps to the last item when stepping left from the first. For
                                // example, itemCount 3 and itemIndex 0 give (0 - 1 + 3) % 3 = 2.
                                // The modulo needs itemCount above zero.
                                itemIndex = (itemIndex - 1 + itemCount) % itemCount;
                                clearBuffers();
                                break;
                            }
                            if (isKeyPressed(32)) {
                                itemIndex = (itemIndex + 1) % itemCount;
                                clearBuffers();
                            }
                            break;
                        case 8:
                            if (loaded) {
                                setMode(1);
                                break;
                            }
                            // Advances the board by 100 each frame until loaded becomes true, then
                            // opens level mode 1.
                            board.tick(100);
                            break;
                        case 2000000001:
                            setMode(8);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            // Mode 2000000001 only forwards to mode 8 on the next frame, and setMode skips the
            // soft key update for it.
            case -2000000007:
                setMode(2000000001);
                break;
            case -2000000006:
                if (!loaded) {
                    // difficultyMax is the last index, 3 for four levels.
                    difficultyMax = (difficultyLevels = new int[]{100, 91, 83, 77}).length - 1;
                    // Three groups of nine rows with nine values each.
                    levelTable = new int[][][]{{{1000, 15000, 70, 0, 30, 0, 0, 0, 0}, {1500, 13000, 50, 0, 20, 0, 30, 20, 0},
                            {2500, 12000, 40, 0, 0, 20, 20, 20, 0}, {3500, 11000, 40, 0, 0, 0, 0, 30, 30},
                            {5500, 10000, 30, 0, 30, 30, 10, 0, 0}, {7500, 9500, 30, 0, 30, 20, 0, 0, 20},
                            {10000, 9000, 30, 0, 0, 20, 20, 30, 0}, {12500, 8500, 40, 0, 20, 0, 20, 0, 20},
                            {15000, 7500, 30, 0, 0, 30, 20, 0, 20}},
                            {{2000, 9500, 70, 0, 30, 0, 0, 0, 0}, {3000, 10000, 50, 0, 0, 0, 30, 20, 0},
                            {5000, 10000, 40, 0, 0, 20, 20, 20, 0}, {7500, 9000, 40, 0, 0, 0, 0, 30, 30},
                            {10000, 9000, 30, 0, 30, 30, 10, 0, 0}, {13000, 8500, 30, 0, 30, 20, 0, 0, 20},
                            {16000, 7500, 30, 0, 0, 20, 20, 0, 0}, {19500, 7000, 40, 0, 20, 0, 20, 0, 20},
                            {23000, 6500, 30, 0, 0, 30, 20, 0, 20}},
                            {{3000, 8000, 70, 0, 30, 0, 0, 0, 0}, {5000, 8500, 50, 0, 0, 0, 30, 20, 0},
                            {7000, 8000, 40, 0, 0, 20, 20, 20, 0}, {10000, 7500, 40, 0, 0, 0, 0, 30, 30},
                            {13000, 7000, 30, 0, 30, 30, 10, 0, 0}, {16000, 6000, 30, 0, 30, 20, 0, 0, 20},
                            {19000, 5000, 30, 0, 0, 20, 20, 30, 0}, {23000, 4000, 40, 0, 20, 0, 20, 0, 20},
                            {27000, 4000, 30, 0, 0, 30, 20, 0, 20}}};
                    // Five groups of three rows with seventeen values each.
                    countTable = new int[][][]{{{0, 4, 0, 4, 0, 4, 3, 0, 2, 4, -1, -1, 4, 4, 4, -1, -1},
                            {4, 0, 0, 4, 4, 4, 2, 2, 1, -1, -1, -1, 4, 4, -1, -1, -1},
                            {4, 0, 4, 0, 4, 0, 3, 1, 3, 5, -1, -1, 4, 4, 4, -1, -1}},
                            {{0, 4, 4, 0, 4, 4, 2, 0, 3, -1, -1, -1, 4, 4, -1, -1, -1},
                            {0, 4, 4, 0, 4, 4, 2, 0, 3, -1, -1, -1, 4, 4, -1, -1, -1},
                            {4, 0, 0, 4, 4, 4, 2, 2, 1, -1, -1, -1, 4, 4, -1, -1, -1}},
                            {{4, 0, 4, 4, 0, 4, 2, 1, 4, -1, -1, -1, 4, 4, -1, -1, -1},
                            {4, 0, 4, 4, 0, 4, 2, 4, 1, -1, -1, -1, 4, 4, -1, -1, -1},
                            {4, 0, 4, 0, 4, 0, 3, 1, 3, 5, -1, -1, 4, 4, 4, -1, -1}},
                            {{4, 0, 4, 4, 0, 0, 3, 5, 1, 4, -1, -1, 4, 4, 4, -1, -1},
                            {4, 0, 0, 4, 0, 4, 3, 2, 1, 4, -1, -1, 4, 4, 4, -1, -1},
                            {0, 4, 0, 4, 4, 0, 3, 0, 2, 5, -1, -1, 4, 4, 4, -1, -1}},
                            {{0, 4, 4, 0, 4, 4, 2, 0, 3, -1, -1, -1, 4, 4, -1, -1, -1},
                            {0, 4, 4, 0, 4, 4, 2, 0, 3, -1, -1, -1, 4, 4, -1, -1, -1},
                            {0, 0, 0, 0, 4, 4, 4, 1, 2, 3, 0, -1, 4, 4, 4, 4, -1}}};
                    exitQuestion = decodeString(570360357);
                    menuTitle = decodeString(570360358);
                    playItem = decodeString(570360355);
                    restartItem = decodeString(570360354);
                    infoItem = decodeString(570360278);
                    guideItem = decodeString(570360279);
                    if (!demoActive) {
                        exitItem = decodeString(570360356);
                    } else {
                        exitItem = decodeString(570360385);
                    }
                    // Order is play, restart (left out in demo), guide (unless hidden), info,
                    // exit. There are at most five entries.
                    Vector list = new Vector(5);
                    list.addElement(playItem);
                    if (!demoActive) {
                        list.addElement(restartItem);
                    }
                    if (!guideHidden) {
                        list.addElement(guideItem);
                    }
                    list.addElement(infoItem);
                    list.addElement(exitItem);
                    optionList = toStringArray(list);
                    levelTitleFormat = decodeString(570360359);
                    targetFormat = decodeString(570360360);
                    passedCaption = decodeString(570360362);
                    failedCaption = decodeString(570360363);
                    passedTitle = decodeString(570360364);
                    failedTitle = decodeString(570360365);
                    finalTitle = decodeString(570360366);
                    scoreFormat = decodeString(570360361);
                    // flagHint must already be set before this initialisation runs.
                    bonusNote = flagHint;
                    // Three cells fit across the screen inside bandTop margins, and each pad is a
                    // tenth of a cell. For example, width 240 with bandTop 0 gives cellSize 80 and
                    // cellPad 8.
                    cellPad = (cellSize = (screenWidth - (bandTop << 1)) / 3) / 10;
                    startThread(3);
                }
                break;
            case -2000000005:
                runAction(623051630);
                break;
            case -2000000001:
                if (currentCommand == 0) {
                    setMode(3);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Applies mode p_cmd. currentCommand is assigned only at the end, so calls made here still see
     * the previous mode. Every mode except 0 calls resetGame first.
     */
    private static void setMode(int p_cmd) {
        int item = 0;
        if (p_cmd != 0) {
            resetGame();
        }

        switch (p_cmd) {
        case 0: {
            // infinity is the mode the back key returns to. 2000000000 disables it, 0 returns to
            // play, and 3 returns to the menu.
            infinity = 2000000000;
            demoMode = false;
            bandTop = 0;
            beginTurn();
            item = 8;
            break;
        }
        case 1: {
            infinity = 2000000000;
            initLevel(currentScore);
            setMuted(true);
            stopMusic();
            item = 1;
            break;
        }

        case 2: {
            setMuted(false);
            // A level counts as passed when money reaches minBet. Only a pass advances
            // currentScore, and index 49 gets its own music.
            if (!debugMode && money >= minBet) {
                if (currentScore == 49) {
                    playMusic(184550265);
                } else {
                    playMusic(184550266);
                }
                recordScore(0, currentScore, money);
                // The menu is rebuilt only when elapsedTime is positive.
                if (elapsedTime > 0) {
                    buildMenu();
                }
                currentScore++;
                finishTurn();
            }
            item = 1;
            break;
        }
        case 3: {
            infinity = 0;
            showDialog(optionList, backup, menuTitle, null);
            layoutPanel(screenWidth / 2, screenHeight / 2, 0, 0, 0x1b0);
            redrawFlag = true;
            item = 1;
            break;
        }
        case 4: {
            infinity = 3;
            drawState(0, infoItem);
            item = 1;
            break;
        }
        case 5: {
            infinity = 3;
            drawState(1, guideItem);
            item = 4;
            break;
        }
        case 6: {
            infinity = 3;
            if (resultCode == 1) {
                drawState(2, restartItem + '?');
            } else {
                drawState(2, exitQuestion);
            }
            item = 1;
            break;
        }
        case 7: {
            infinity = 2000000000;
            clearScreen();
            itemCount = 0;
            itemIndex = 0;
            // Counts every queue entry that is not 6, and that count bounds itemIndex in the
            // picker.
            for (int i = 0; i < actionQueue.length; i++) {
                if (actionQueue[i] != 6) {
                    itemCount++;
                }
            }
            clearBuffers();
            cursorX = focusActor.posX;
            cursorY = focusActor.posY;
            item = 1;
            break;
        }
        case 8: {
            infinity = 2000000000;
            demoMode = false;
            board.setFrame(3, 0, true, 0, 16);
            board.posX = screenWidth >> 1;
            board.posY = screenHeight >> 1;
            commandCount = 2;
            actionCodes[0] = 0;
            actionCodes[1] = 0;
            startLoading();
            break;
        }
        default:
            break;
        }
        // Bit 2 is added to the soft key set whenever a back target exists.
        if (infinity != 2000000000) {
            item |= 2;
        }
        if (p_cmd != 2000000001) {
            updateSoftKeys(item);
        }
        currentCommand = p_cmd;
        frameCounter = 0;
    }

    /**
     * True is passed before a level starts (mode 1) and false after it ends (mode 2). Debug mode
     * shows its own title and caption instead.
     */
    private static void setMuted(boolean battleOver) {
        if (debugMode) {
            if (battleOver) {
                showMessage(debugStartTitle, backup, debugStartCaption, null);
                layoutPanel(screenWidth >> 1, screenHeight >> 1, 0, 0, 0x1b0);
                return;
            }
            String gold = formatWithArgs(scoreFormat, (new String[] { String.valueOf(money) }));
            showPaddedMessage(debugEndTitle, gold, backup, debugEndCaption, null);
            return;
        }

        // Levels are numbered 1 to 10 within each group of ten. For example, currentScore 23 shows
        // 4.
        final String message0 = formatWithArgs(levelTitleFormat, (new String[] { String.valueOf(currentScore % 10 + 1) }));
        String title = null;
        final String dessign0;
        String dessign1;
        if (battleOver) {
            dessign0 = levelMessage;
            dessign1 = formatWithArgs(targetFormat, (new String[] {
                                           String.valueOf(minBet), String.valueOf(difficulty) }));
        } else {
            if (money >= minBet) {
                title = passedCaption;
                if (currentScore == 49) {
                    dessign0 = finalTitle;
                } else {
                    dessign0 = passedTitle;
                }
            } else {
                title = failedCaption;
                dessign0 = failedTitle;
            }
            dessign1 = formatWithArgs(scoreFormat, (new String[] { String.valueOf(money) }));
            // The bonus note is added only when money also reaches difficulty.
            if (money >= difficulty) {
                dessign1 += '\n' + bonusNote;
            }
        }
        showPaddedMessage(dessign0, dessign1, backup, message0, title);
    }

    // Shows the text for the selected item below the item row.
    private static void clearBuffers() {
        String s = null;

        // itemIndex indexes actionQueue directly, while itemCount counts only the entries other
        // than 6. So the picker reaches every such entry only when they come before any 6 in the
        // queue.
        switch (actionQueue[itemIndex]) {
        case 0:
            // Each text array is indexed by the current value of its stat, so those values must
            // stay within array bounds. An unknown queue entry leaves s null.
            s = secondBonusTexts[bonusIndex2];
            break;
        case 1:
            s = speedTexts[speedIndex];
            break;
        case 2:
            s = healthTexts[healthLeft];
            break;
        case 3:
            s = bonusTexts[bonusIndex];
            break;
        case 4:
            s = ammoTexts[ammo];
            break;
        case 5:
            s = plainItemText;
            break;
        default:
            break;
        }

        showMessage(s, backup, null, null);

        // Places the panel below the header line and the cell row. For example, bandTop 0,
        // lineHeight 16 and cellSize 80 put it at 96, spanning the width inside both margins.
        final int top = bandTop + backup.lineHeight + cellSize;
        final int x = bandTop;
        final int width = screenWidth - (x << 1);
        layoutPanel(x, top, width, screenHeight, 0x185);
    }
}
