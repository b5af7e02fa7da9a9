package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen
{
    private Font font;
    private int charWidth;
    private int advanceWidth;
    private int[] charOffsets;
    private byte[] glyphData;
    private byte[] glyphWidths;
    private static String headerText;
    private static String footerText;
    private static String promptText;
    private static String[] textLines;
    public static int distance = 0;
    private static Sprite[] spriteSet;
    private static String[] menuTexts;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int clipX;
    private static int clipY;
    private static int clipHeight;
    private static char[][] charRows;
    private static boolean busy = false;
    static short[] stringTable;
    private static boolean[] loadedFlags;
    static short[][][] frameData;
    static int[][][] frameOffsets;
    private static int[][][] frameBounds;
    private static String levelTitle;
    private static Thread loaderThread;
    private static Object[] resourceCache = {null, null, new Integer(570360371)};
    public static int[] actionCodes;
    private static int[] actionTargets;
    private static int cursorX2;
    private static int cursorY2;
    private static int commandCount;
    private static int dragY;
    private static int lastCommand;
    private static int currentNode2;
    private static int animFrame;
    private static int animTicks;
    private static int currentNode;
    private static int pathReadIndex;
    private static int pathWriteIndex;
    private static boolean flagQ;
    private static boolean dropPending;
    private static boolean swapPending;
    private static Actor txtA;
    public static final int[] damageValues = {20, 40, 30, 50, 100, 30};
    public static final int[] levelTable;
    private static int[] speedSteps;
    private static int[] bonusTable;
    private static int[][][] countTable;
    private static int[][][] slotCounts;
    public static int activeCount;
    private static int modeFlag;
    public static String titleText;
    private static int hintCount;
    private static int messageIndex;
    private static int activeSlot;
    private static int lastAction;
    public static boolean flagB19;
    public static boolean debugFlag = false;
    public static int[][] getRectTable;
    private static int[] buttonEdges;
    private static int boardSize;
    private static int boardWidth;
    private static int boardHeight;
    private static int gapSmall;
    private static int barOffset;
    private static int barHeight;
    public static int currentLevel;
    public static int healthLeft;
    public static int ammo;
    private static int bonusIndex;
    private static int speedIndex;
    private static int bonusIndex2;
    private static int minBet;
    private static int difficulty;
    private static int scoreGoal;
    private static boolean autoPlay;
    private static int pendingState;
    public static boolean debugMode = false;
    private static int comboCount;
    private static int lastSlot;
    private static int repeatCount;
    private static int money;
    private static int levelBucket;
    private static Cell[] cells;
    private static int pieceTotal;
    private static ActorChecks[] cardViews;
    private static Vector activeWalkers;
    private static int[] cardTimers;
    private static int queueHead;
    private static int armedSlot2;
    private static int activeTimer;
    private static int cursorIndex;
    public static boolean flagE9;
    public static int[] cellCooldowns;
    public static int[] actionRefs;
    public static Vector eventQueue;
    public static int countF9;
    public static int bonusLevel;
    private static int blinkFlag;
    public static int countH;
    public static int countI;
    public static boolean flagF10;
    private static int bonusCount;
    private static int chargeLevel;
    private static int levelUps;
    private static int rowOffset;
    private static int filledSlots;
    private static int bonusCooldown;
    private static int levelIndex;
    private static int actionBudget;
    private static boolean bonusFlag;
    private static boolean[] actionFlags;
    private static int selectedCard;
    private static int selectedCount;
    private static int[] slotTimers;
    private static char[][][] charCubes;
    private static int[] pieceValues;
    private static Sprite barSprite;
    private static Sprite scoreSprite;
    private static Sprite backgroundSprite;
    private static Sprite panelSprite;
    private static Actor engineE;
    private static Actor engineD;
    private static Actor engineG;
    private static Actor engineH;
    private static Actor engineC;
    private static Actor[] slotActors;
    private static Actor engineI;
    private static Actor engineA;
    private static Actor alertSprite;
    private static boolean alertShown;
    private static Actor flash;
    private static Sprite alertIcon;
    private static int bannerX;
    private static Sprite markerSprite;
    private static int bonusIndex1;
    private static int buttonMargin;
    public static char multiplierChar = '*';
    private static String[] messageTexts;
    private static String[] hintTexts;
    public static int height;
    public static int width;

    // Tiles the sprite along one axis; the last tile is pulled back so it ends flush with the length.
    public static void drawForeground(Graphics g, Sprite src, int length, int x, int y, boolean vertical, int transform)
    {
        src.transform = transform;
        int overshoot = 0;
        int stepSize = vertical ? src.height : src.width;
        for (int offset = 0; offset < length; offset += stepSize)
        {
            // The overshoot is negative and pulls the final tile back. Example: length 50, step
            // 16. Tiles go at 0, 16 and 32, and the fourth goes at 48 - 14 = 34, so it ends at 50.
            // A length of 0 or less draws nothing.
            if (offset + stepSize > length)
                overshoot = length - (offset + stepSize);
            if (vertical)
                src.draw(g, x, y + offset + overshoot);
            else
                src.draw(g, x + offset + overshoot, y);
        }
        // The sprite is shared, so its transform is put back to 0 for later draws.
        src.transform = 0;
    }

    // Draws the number right to left; -1 and -2 select the two special glyphs.
    public static void drawDamage(Graphics g, Sprite[] digits, int value, int x, int y, int anchor, boolean withMarker)
    {
        if (withMarker)
        {
            if (value > 10)
                markerSprite.draw(g, x, y, 17);
            else
                markerSprite.draw(g, x, y, anchor);
            // The subtraction binds before the shift, so this adds (marker height - digit height)
            // / 2 and centres the digits on the marker. Example: marker 20, digit 12 gives y + 4.
            y += markerSprite.height - digits[0].height >> 1;
        }
        if (value >= 0)
        {
            // The do-while draws a single 0 glyph for a value of 0. x marks the rightmost digit
            // and moves left by each glyph's width.
            do
            {
                int digit = value % 10;
                value /= 10;
                digits[digit].draw(g, x, y, anchor);
                x -= digits[digit].width;
            }
            while (value > 0);
            return;
        }
        // Negative values other than -1 and -2 draw nothing. These two need digits to hold at
        // least 12 sprites.
        if (value == -1)
        {
            digits[10].draw(g, x, y, anchor);
            return;
        }
        if (value == -2)
        {
            digits[11].draw(g, x, y, anchor);
        }
    }

    public static void drawChonRectangleBorderFilled(Graphics g, int color, int x, int y, int sw, int sh)
    {
        g.setColor(0x000000);
        g.drawRect(x, y, sw, sh);
        g.setColor(color);
        // MIDP drawRect covers sw+1 by sh+1 pixels, so this fill covers exactly the interior
        // inside the black border.
        g.fillRect(x + 1, y + 1, sw - 1, sh - 1);
    }

    private static Sprite[] loadSprites(int firstId, int count)
    {
        Sprite[] sprites = new Sprite[count];
        for (int i = 0; i < count; i++)
            sprites[i] = loadSprite(firstId + i);
        return sprites;
    }

    private static String[] loadStrings(int firstRid, int count)
    {
        String[] outStrings = new String[count];
        for (int i = 0; i < count; i++)
            outStrings[i] = loadString(firstRid + i);
        return outStrings;
    }

    private static void initLevel(int level)
    {
        int tmpLevel;
        pendingState = 1;
        activeWalkers.removeAllElements();
        eventQueue.removeAllElements();
        cellCooldowns = new int[6];
        activeTimer = 0;
        armedSlot2 = -1;
        comboCount = 0;
        queueHead = 0;
        cursorIndex = -1;
        flagE9 = false;
        blinkFlag = 0;
        countH = -1;
        countI = -1;
        selectedCard = -1;
        selectedCount = 0;
        lastSlot = -1;
        repeatCount = 0;
        actionBudget = 0;
        for (int i5 = 0; i5 < 4; i5++)
            actionRefs[i5] = 0;
        dropPending = false;
        swapPending = false;
        money = 0;
        gapSmall = 0;
        alertShown = false;
        for (int i5 = 0; i5 < slotTimers.length; i5++)
            slotTimers[i5] = -1;
        activeCount = 0;
        modeFlag = 0;
        messageIndex = 0;
        activeSlot = 0;
        flagB19 = false;
        hintCount = 0;
        titleText = null;
        debugFlag = false;
        engineD.mode = 1;
        engineE.setFrame(9, 0, false, 0, 16);
        // In this mode each chapter has three stages, otherwise ten levels
        if (debugMode)
        {
            // With debugMode on, level 7 gives chapter 2, stage 1. Otherwise level 23 gives
            // chapter 2.
            tmpLevel = level / 3;
            levelIndex = level % 3;
        }
        else
            tmpLevel = level / 10;
        // Chapter assets and the whole layout below are rebuilt only when the chapter changes.
        if (tmpLevel != levelBucket)
        {
            levelBucket = tmpLevel;
            int j;
            int chapId = tmpLevel;
            backgroundSprite = loadSprite(chapId + 571670842);
            panelSprite = loadSprite(chapId + 571736385);
            bonusIndex1 = (scoreSprite = loadSprite(chapId + 571670837)).height;
            engineA.setFrame(chapId + 18, 0, false, 0, 16);
            int bombFrame = 11;
            // Chapter 3 uses frame 12, chapter 4 uses frame 13, and every other chapter uses frame
            // 11.
            if (5 - levelBucket == 2)
                bombFrame = 12;
            else if (5 - levelBucket == 1)
                bombFrame = 13;
            engineC.setFrame(bombFrame, 0, false, 0, 16);
            Cell.bombIcon.setFrame(bombFrame, 0, false, 0, 0);
            loadLayer(3, chapId);
            flash.setSprite(3, chapId);
            flash.setFrame(0, 0, true, 0, 0);
            flash.x = width >> 1;
            flash.y = bonusIndex1 - barSprite.height;
            // Seven cells split the bar. Example: width 240 and bar 210 give cells 30 wide, with
            // the first centre at 15 + 15 = 30.
            int cellWidth = barSprite.width / 7;
            int nextCellX = (width - barSprite.width >> 1) + (cellWidth >> 1);
            int y1 = bonusIndex1 + panelSprite.height + 4;
            for (j = 0; j < 7; j++)
            {
                getRectTable[j][0] = nextCellX;
                getRectTable[j][1] = y1;
                nextCellX += cellWidth;
                if (getCenterXType(j) == 1 && j != 4)
                    nextCellX -= 3;
            }
            getRectTable[6][0] += 6;
            getRectTable[7][0] = (width >> 1) + (barSprite.width >> 1);
            getRectTable[7][1] = y1;
            getRectTable[14][0] = width / 4;
            getRectTable[14][1] = height - height / 10;
            // Row 15 x is at least twice buttonMargin, or the width of engineH's bounds if that is
            // wider.
            getRectTable[15][0] = Math.max(buttonMargin << 1, engineH.bounds[2] - engineH.bounds[0]);
            getRectTable[15][1] = height - height / 7;
            getRectTable[16][0] = getRectTable[15][0];
            getRectTable[16][1] = getRectTable[15][1];
            int[] rect = getRectTable[0];
            int topAnchor = bonusIndex1 - (barSprite.height >> 1);
            engineE.x = rect[0];
            engineE.y = topAnchor;
            for (j = 0; j < 4; j++)
            {
                slotActors[j].x = getRectTable[j + 1][0];
                slotActors[j].y = topAnchor;
            }
            engineC.x = getRectTable[5][0];
            engineC.y = topAnchor;
            engineA.x = getRectTable[6][0];
            engineA.y = topAnchor;
            engineD.x = getRectTable[7][0];
            engineD.y = getRectTable[7][1];
            // Rows 6 and 7 must be set in this order. engineA was already placed at the nudged row
            // 6 position, and from here on row 6 is a copy of row 7.
            getRectTable[6][0] = getRectTable[7][0];
            getRectTable[6][1] = getRectTable[7][1];
            engineI.x = getRectTable[14][0];
            engineI.y = getRectTable[14][1];
            engineH.x = 0;
            engineH.y = getRectTable[15][1];
            engineG.x = getRectTable[16][0];
            engineG.y = getRectTable[14][1];
        }
        if (debugMode)
        {
            tmpLevel = levelBucket;
            currentLevel = 0;
            levelUps = 0;
            bonusFlag = false;
            rowOffset = 0;
            ammo = 0;
            bonusIndex = 0;
            speedIndex = 0;
            // Speed is a percentage of a twelfth of the width. Example: width 240 and a step of 50
            // give 20 * 50 / 100 = 10.
            dragY = width / 12 * speedSteps[speedIndex] / 100;
            bonusIndex2 = 0;
            healthLeft = 0;
            bonusLevel = 0;
            autoPlay = false;
            layoutButtons(autoPlay);
            minBet = countTable[levelIndex][currentLevel][0];
            difficulty = -1;
            scoreGoal = minBet;
            boardWidth = boardSize;
            boardHeight = -1;
            bonusCooldown = 5 - levelIndex;
            filledSlots = 0;
            actionFlags = new boolean[5];
            flagF10 = true;
            countH = 0;
            countI = 0;
            for (int i5 = 0; i5 < 6; i5++)
            {
                int count = slotCounts[tmpLevel][levelIndex][i5];
                int[] values = new int[count];
                int[] flags = new int[count];
                for (int k1 = 0; k1 < count; k1++)
                {
                    values[k1] = 0;
                    flags[k1] = 0;
                }
                if (count <= 0)
                    cells[i5].clear();
                else
                {
                    cells[i5].setValuesFlags(i5 + 8, values, flags);
                    filledSlots++;
                }
                cellCooldowns[i5] = 0;
            }
            // State 3 marks a card slot as free for the queue scan in addPiece.
            for (int j = 0; j < 35; j++)
                if (cardViews[j] != null)
                    cardViews[j].state = 3;
        }
        else
        {
            int lvl = level;
            // A change of level plays the sound keyed to the previous level.
            if (currentLevel != lvl && currentLevel >= 0)
                playSfx(588382466 + currentLevel);
            currentLevel = lvl;
            levelTitle = loadString(lvl + 570360224);
            // Field order in this stream is fixed: eleven ints, then six cells of count plus six
            // ints, then pieceTotal records of short, three bytes and six bytes. A truncated
            // stream stops the reads and leaves later fields at their earlier values.
            DataInputStream dataInputStream = new DataInputStream(getResourceStream(lvl + 588382466));
            try
            {
                if ((ammo = dataInputStream.readInt()) > 0)
                {
                    // Only a positive ammo value indexes levelTable, at twice its value.
                    blinkFlag = levelTable[ammo << 1];
                }
                bonusIndex = dataInputStream.readInt();
                speedIndex = dataInputStream.readInt();
                dragY = speedSteps[speedIndex] * (width / 12) / 100;
                bonusIndex2 = dataInputStream.readInt();
                healthLeft = dataInputStream.readInt();
                flagF10 = dataInputStream.readInt() == 1;
                bonusLevel = dataInputStream.readInt();
                autoPlay = dataInputStream.readInt() == 1;
                layoutButtons(autoPlay);
                minBet = dataInputStream.readInt();
                difficulty = dataInputStream.readInt();
                // The goal sits 10/9 above difficulty, for example difficulty 900 gives 1000. The
                // board sizes are minBet and difficulty scaled to boardSize against that goal:
                // with boardSize 100 and minBet 450, the results are 45 and 90. A difficulty below
                // 1 gives a goal of 0, and these divisions then throw.
                scoreGoal = difficulty * 10 / 9;
                boardWidth = minBet * boardSize / scoreGoal;
                boardHeight = difficulty * boardSize / scoreGoal;
                bonusCount = 0;
                for (int i5 = 0; i5 < 6; i5++)
                {
                    int count = dataInputStream.readInt();
                    int[] values = new int[count];
                    int[] flags = new int[count];
                    // Six ints are always read per cell, even when count is smaller, so the stream
                    // stays aligned for the next cell. Only the first count entries are kept, and
                    // -1 leaves a slot at zero. A negative count throws
                    // NegativeArraySizeException, which the IOException catch does not handle.
                    for (int k1 = 0; k1 < 6; k1++)
                    {
                        int value = dataInputStream.readInt();
                        if (k1 < count && value != -1)
                        {
                            values[k1] = value;
                            // Values above 5 are replaced with a random value, and any nonzero
                            // value sets its flag.
                            if (values[k1] > 5)
                                values[k1] = randomInt(6);
                            if (values[k1] == 0)
                                flags[k1] = 0;
                            else
                                flags[k1] = 1;
                        }
                    }
                    cells[i5].clear();
                    if (count > 0)
                        cells[i5].setValuesFlags(i5 + 8, values, flags);
                    cellCooldowns[i5] = 0;
                }
                pieceTotal = dataInputStream.readInt();
                for (int i9 = 0; i9 < pieceTotal; i9++)
                {
                    short timer = dataInputStream.readShort();
                    byte b1 = dataInputStream.readByte();
                    byte b2 = dataInputStream.readByte();
                    byte b3 = dataInputStream.readByte();
                    for (int k1 = 0; k1 < 6; k1++)
                    {
                        pieceValues[k1] = dataInputStream.readByte();
                        // Bytes are signed, and values above 5 are brought down by 5.
                        if (pieceValues[k1] > 5)
                            pieceValues[k1] = pieceValues[k1] - 5;
                    }
                    // Records past the 35 card slots are still read in full, which keeps the
                    // stream position right, but they are dropped.
                    if (i9 < 35)
                    {
                        cardTimers[i9] = timer;
                        // The arguments go in the order b1, b3, b2, which differs from the order
                        // they are read.
                        setSlot(i9, b1, b3, b2, pieceValues);
                        if (b1 == 5)
                        {
                            countH = 0;
                            if (flagF10)
                                countI = 0;
                            // debugFlag is set only when the first piece of chapter 0 is kind 5.
                            if (i9 == 0 && levelBucket == 0)
                                debugFlag = true;
                        }
                    }
                }
            }
            catch (IOException ex) {}
            finally
            {
                try
                {
                    dataInputStream.close();
                }
                catch (Exception ex2) {}
            }
        }
        cursorX2 = getRectTable[0][0];
        cursorY2 = getRectTable[0][1];
        txtA.x = cursorX2;
        txtA.y = cursorY2;
        txtA.setFrame(0, 0, true, 0, 16);
        lastCommand = 0;
        commandCount = 0;
        currentNode2 = 0;
        animFrame = 0;
        animTicks = 0;
        pathReadIndex = 0;
        pathWriteIndex = 0;
        currentNode = 0;
        flagQ = false;
        actionCodes[0] = 0;
        actionCodes[1] = 0;
        // loadSave runs after the shared reset, but chargeLevel and countF9 are zeroed after it
        // anyway.
        loadSave();
        ActorChecks.reset();
        chargeLevel = 0;
        countF9 = 0;
    }

    private static void saveGame()
    {
        pendingState = 3;
        busy = false;
        if (debugMode)
        {
            // The stage number is chapter * 3 + stage, matching the split in initLevel.
            recordScore(1, levelBucket * 3 + levelIndex, money);
            finishTurn();
        }
    }

    private static void layoutButtons(boolean b)
    {
        int eb = width / 3;
        int xb;
        if (b)
            xb = width / 3;
        else
            xb = width / 6;
        int yb = height / 3;
        for (int i = 0; i < 3; i++)
        {
            // Rows 8 to 10 are the top row of buttons and rows 11 to 13 the row a quarter of the
            // height lower. Columns are width / 3 apart and start at width / 3 or width / 6.
            // Example: width 240 without b gives x values 40, 120 and 200.
            getRectTable[i + 8][0] = xb;
            getRectTable[(i + 3) + 8][0] = xb;
            getRectTable[i + 8][1] = yb;
            getRectTable[(i + 3) + 8][1] = yb + height / 4;
            xb += eb;
        }
        if (b)
            buttonEdges = new int[]{getRectTable[8][0] - (eb >> 1), getRectTable[8][0] + (eb >> 1), getRectTable[9][0] + (eb >> 1)};
        else
            buttonEdges = new int[]{getRectTable[8][0] + (eb >> 1), getRectTable[9][0] + (eb >> 1)};
    }

    private static void addPiece()
    {
        if (debugMode)
        {
            // At most six pieces can be walking at once.
            if (activeWalkers.size() > 5)
                return;
            int sum = 0;
            int kind = 0;
            for (int i = 0; i < 7; i++)
                sum += countTable[levelIndex][currentLevel][i + 2];
            // Weighted random pick of the piece kind
            int finalLeft = randomInt(sum);
            for (int n = 0; n < 7; n++)
            {
                finalLeft -= countTable[levelIndex][currentLevel][n + 2];
                if (finalLeft < 0)
                {
                    kind = n;
                    break;
                }
            }
            if (finalLeft < 0)
            {
                // Picked kinds are shifted up by 1. Kind 5 always carries 3 values.
                kind++;
                int amount = 3;
                if (kind != 5)
                    amount = randomInt(4) + 1;
                for (int i = 0; i < amount; i++)
                    pieceValues[i] = randomInt(5) + 1;
                setSlot(queueHead, kind, amount, 0, pieceValues);
                cardViews[queueHead].activate(1);
                activeWalkers.addElement(cardViews[queueHead]);
                // The queue head moves round the 35 slots to the next empty or free one. If none
                // is free, it ends where it started.
                for (int i = 0; i < 35; i++)
                {
                    queueHead++;
                    if (queueHead >= 35)
                        queueHead = 0;
                    if (cardViews[queueHead] == null || cardViews[queueHead].state == 3)
                        break;
                }
                if (activeWalkers.size() == 1 && cursorIndex == -1)
                    cursorIndex = 0;
                if (((ActorChecks)activeWalkers.elementAt(activeWalkers.size() - 1)).pending != 0)
                {
                    activeWalkers.size();
                    activeWalkers.elementAt(activeWalkers.size() - 1);
                    sendNotice(0);
                }
            }
        }
        else
        {
            activeWalkers.addElement(cardViews[queueHead]);
            // Every piece joins the list, but only the first five are activated.
            if (activeWalkers.size() <= 5)
                cardViews[queueHead].activate(1);
            queueHead += 1;
            if (cursorIndex == -1)
                cursorIndex = 0;
            if (((ActorChecks)activeWalkers.elementAt(activeWalkers.size() - 1)).pending != 0)
            {
                activeWalkers.size();
                activeWalkers.elementAt(activeWalkers.size() - 1);
                sendNotice(0);
            }
            if (debugFlag && ((ActorChecks)activeWalkers.elementAt(activeWalkers.size() - 1)).kind == 5)
                showMessage(true);
        }
    }

    private static void removePieceAt(int idx)
    {
        activeWalkers.removeElementAt(idx);
        // After a removal the first five pieces are activated again, which brings a waiting sixth
        // piece into view.
        for (int i = 0; i < activeWalkers.size() && i < 5; i++)
            ((ActorChecks)activeWalkers.elementAt(i)).activate(1);
    }

    private static void assignSlot(int slot)
    {
        int cellIndex = findMenuItem(slot);
        // findMenuItem must map slot to a cell here, because -1 would index out of range.
        cellCooldowns[cellIndex] = bonusTable[bonusIndex2];
        if (cells[cellIndex].view.pending != 0)
            sendNotice(5);
    }

    private static void updateSlots()
    {
        for (int i = 0; i < 2; i++)
        {
            // Codes 0, 1, 6 and 7 are never cleared here. Code 3 is held while debugFlag is set or
            // a tutorial message is counting.
            if (actionCodes[i] == 1 || actionCodes[i] == 6 || actionCodes[i] == 0 || actionCodes[i] == 7)
                continue;
            boolean canAssign = true;
            if (debugFlag && actionCodes[i] == 3)
                canAssign = false;
            if (activeCount != 0 && actionCodes[i] == 3)
                canAssign = false;
            if (canAssign)
            {
                if (actionCodes[i] == 3)
                    assignSlot(actionTargets[i]);
                clearSlot(i);
                engineD.mode = 2;
                if (activeCount != 0)
                    sendNotice(12);
            }
        }
    }

    private static boolean hasPieceAt(int row, int col)
    {
        if (row == -1)
            return false;
        // Ids follow the rows 8 to 13 scheme set in layoutButtons.
        if (findMenuItem(row + 8 + col * 3) != -1)
            return true;
        return false;
    }

    public static void setSlotLabel(int type, int pos, int points, String text)
    {
        int idx;
        if (type == 1)
            idx = findMenuItem(pos);
        else
            idx = pos + 6;
        slotTimers[idx] = 1000;
        StringBuffer buffer = new StringBuffer();
        // Positive points get a leading plus. Zero and negative values print as they are, for
        // example 0 or -5.
        if (points > 0)
            buffer.append('+');
        buffer.append(points);
        charCubes[idx][0] = buffer.toString().toCharArray();
        if (text != null)
            charCubes[idx][1] = text.toCharArray();
        else
            charCubes[idx][1] = null;
    }

    public static void addScore(int delta)
    {
        // Money is clamped to the range 0 to 999999. The crossing checks below compare against
        // money - delta, which uses the clamped value.
        money = Math.max(0, money + delta);
        money = Math.min(money, 999999);
        if (debugMode)
        {
            if (money >= minBet)
            {
                // Only one level is gained per call, even for a large delta. The level is capped
                // at 8, so countTable needs nine rows. Example: minBet 100 plus a next entry of
                // 150 gives a target of 250.
                currentLevel = Math.min(currentLevel + 1, 8);
                levelUps++;
                scoreGoal = minBet += countTable[levelIndex][currentLevel][0];
                if (!bonusFlag)
                    actionBudget++;
            }
        }
        else
        {
            // The minBet alert fires once per level, because alertShown blocks it afterwards. The
            // difficulty alert fires on every upward crossing.
            if ((!alertShown && money >= minBet && money - delta < minBet) || (money >= difficulty && money - delta < difficulty))
            {
                alertShown = true;
                alertSprite.setFrame(24, 0, false, 0, 0);
                alertSprite.x = (bannerX) - (alertIcon.width >> 1) - barOffset;
                alertSprite.y = barHeight >> 1;
            }
        }
        // scoreGoal must be nonzero for this scaling.
        gapSmall = money * boardSize / scoreGoal;
    }

    // Repeating the same kind raises the award and shows a multiplier.
    public static void awardBonus(int kind)
    {
        if (lastSlot == kind)
            repeatCount++;
        else
        {
            lastSlot = kind;
            repeatCount = 0;
        }
        int base = damageValues[kind];
        if (base != 0)
        {
            String text = null;
            if (repeatCount > 0)
                text = String.valueOf(multiplierChar) + String.valueOf(repeatCount + 1);
            // The award is the base times (repeatCount + 1). Example: kind 0 repeated a third time
            // gives 60 with the text *3.
            setSlotLabel(1, currentNode, base + repeatCount * base, text);
            addScore(base + repeatCount * base);
        }
    }

    public static void showMessage(boolean isHint)
    {
        flagB19 = isHint;
        titleText = hintTexts[messageIndex];
        // This shares messageIndex with messageTexts, so showing a hint also skips a tutorial
        // message.
        messageIndex++;
        beginTurn();
    }

    // Advances the tutorial texts depending on the current mode and the notice received.
    public static void sendNotice(int notice)
    {
        // activeCount stays -1 unless a notice sets a 2500 or 3000 countdown. updateSlots treats a
        // nonzero value as blocking.
        activeCount = -1;
        if (modeFlag == 0)
        {
            switch (notice)
            {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    titleText = messageTexts[messageIndex];
                    messageIndex++;
                    break;
                case 1:
                    // lastAction still holds the previous notice at this point, because it is
                    // updated only at the end.
                    if (lastAction != 1 && hintCount == 0 && activeTimer <= 0)
                    {
                        titleText = messageTexts[messageIndex];
                        messageIndex++;
                    }
                    break;
                case 12:
                    titleText = messageTexts[messageIndex];
                    messageIndex++;
                    activeCount = 3000;
                    break;
                case 13:
                    activeSlot = armedSlot2;
                    break;
                default:
                    break;
            }
        }
        else if (modeFlag == 1)
        {
            switch (notice)
            {
                case 0:
                    titleText = messageTexts[messageIndex];
                    messageIndex++;
                    break;
                case 1:
                    if (lastAction != 1 && lastAction != 2 && lastAction != 13)
                    {
                        titleText = messageTexts[messageIndex];
                        messageIndex++;
                    }
                    break;
                case 2:
                    hintCount++;
                    flagB19 = true;
                    titleText = messageTexts[messageIndex];
                    messageIndex++;
                    if (hintCount == 1)
                    {
                        activeCount = 2500;
                        break;
                    }
                    if (hintCount == 3)
                    {
                        // On the third hint, the counter of the active cell is reset and the cell
                        // is activated again.
                        cells[activeSlot].counter = 0;
                        hintCount = 0;
                        cells[activeSlot].activate(1);
                    }
                    break;
                case 5:
                    if (++hintCount == 1)
                    {
                        // activeSlot ^ 1 is the paired cell: 0 with 1, 2 with 3, 4 with 5.
                        cells[activeSlot ^ 1].counter = 0;
                        cells[activeSlot ^ 1].activate(1);
                        titleText = messageTexts[messageIndex];
                        messageIndex++;
                        break;
                    }
                    if (hintCount == 2)
                    {
                        flagB19 = false;
                        titleText = messageTexts[messageIndex];
                        messageIndex++;
                        hintCount = 0;
                    }
                    break;
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                    if (++hintCount == 2)
                    {
                        titleText = messageTexts[messageIndex];
                        messageIndex++;
                        hintCount = 0;
                    }
                    break;
                case 8:
                    if (++hintCount == 1)
                    {
                        flagB19 = true;
                        break;
                    }
                    if (hintCount == 2)
                    {
                        titleText = messageTexts[messageIndex];
                        messageIndex++;
                        hintCount = 0;
                        flagB19 = false;
                    }
                    break;
                case 12:
                    // This case shows a text without advancing the index, and the index is checked
                    // against 28 first.
                    if (messageIndex < 28)
                        titleText = messageTexts[messageIndex];
                    activeCount = 3000;
                    break;
                case 13:
                    if (hintCount >= 1)
                    {
                        titleText = messageTexts[messageIndex];
                        messageIndex++;
                    }
                    if (hintCount == 2)
                        activeTimer = Integer.MAX_VALUE;
                    break;
                default:
                    break;
            }
        }
        else
            activeCount = 3000;
        lastAction = notice;
        beginTurn();
    }
}
