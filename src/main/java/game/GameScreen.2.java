package game;

import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text dialogs, the selection list, progress and sprite panels, panel layout
// and the movement checks for the board cells.
public final class GameScreen {
    private Font font;
    private int fontColor;
    private Sprite glyphSheet;
    private int lineHeight;
    private int glyphCount;
    private int[] charIndexes;
    private byte[] glyphWidths;
    private byte[] glyphOffsets;
    private byte[] bufferBytes;
    private byte[] flagMap;
    private static String titleText;
    private static String subtitleText;
    private static String[] labels;
    private static int currentState;
    public static int loadProgress = 0;
    private static Sprite[] layers;
    private static GameScreen instance;
    private static String[] messages;
    private static int[] choices;
    private static int lastEvent;
    private static char[] charBufferA;
    private static char[] charBuffer;
    private static int cursorRow2;
    private static boolean redrawFlag;
    private static int marginLeft;
    private static int cursorCol;
    private static int areaWidth;
    private static int areaHeight;
    private static int hoverIndex;
    public static boolean demoMode;
    private static int[] layoutResult = new int[2];
    private static int currentIndex;
    private static int cursorRow;
    private static char[][] charTable;
    private static int visibleRows;
    private static int maxScroll;
    private static int firstVisibleRow;
    private static boolean animating = true;
    private static Sprite backgroundSprite2;
    private static Sprite activeLayer;
    private static Sprite flagTester;
    private static Sprite cursorSprite;
    private static Sprite frameCenter;
    private static int bandTop;
    private static int bottomMargin;
    private static boolean busy = false;
    private static boolean trackStarted = false;
    private static int blinkCounter = 0;
    private static String hintText;
    private static int activeCell;
    private static int actionSlot;
    private static int[] baseValues;
    private static byte[][] frameData;
    private static byte[] cellTypes;
    static int[] cellValues;
    static short[] cellWidths;
    static short[] cellHeights;
    private static byte[] bitmapBytes;
    static byte[] paletteBytes;
    private static byte[] groupIndexes;
    static Sprite[] descriptors;
    private static short[] rowCounts;
    static short[][] matrix;
    static short[][] rowSecondValues;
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
    private static byte[] stateBytes;
    private static boolean[][] boolGrid;
    private static int[][][] collisionMasks;
    static byte[][] byteGridB;
    private static String statusText;
    private static char[][] extraRows;
    private static int blinkRow;
    private static int activeIndex;
    private static int[] actionIds;
    private static boolean[] timerActive = new boolean[5];
    public static int[] actionCodes;
    private static int[] actionTargets;
    private static boolean canMoveUp;
    private static boolean canMoveDown;
    private static byte blockTypeA;
    private static byte altCursorState;
    private static byte blockTypeC;
    private static byte altCursorFlags;
    private static Cell[] cells;
    public static int[] actionRefs;
    public static int shapeCount;
    private static int blinkFlag;
    public static int eggCount;
    public static int followerCount;
    public static Sprite[] sprIcons;
    private static int menuState;
    private static int currentCommand;
    public static int screenHeight;
    public static int screenWidth;
    private static boolean showPrompt;
    private static int frameCounter;
    private static int pressCount;
    private static Sprite defaultIcon;

    private static final int STATE_COUNT = 15;
    private static final int MAX_SKIN_COUNT = 16;
    private static final int TILE_COUNT = 833;
    private static final int SPRITE_COUNT = 37;
    private static final int ROW_TYPES = 8;

    private static void setTexts(final String what, final String buts) {
        charBufferA = charBuffer = null;
        redrawFlag = false;
        if (what != null) {
            charBufferA = what.toCharArray();
            GameScreen screen = instance;
            String text = what;
            int length = text.length();
            int w = 0;
            if (screen.font != null) {
                w = screen.font.substringWidth(text, 0, length);
            } else {
                if (text != null) {
                    int i = length;
                    for (int i2 = 0; i2 < i; i2++) {
                        w += screen.charWidth(text.charAt(i2));
                    }
                }
            }
            cursorRow2 = w;
        }
        if (buts != null) charBuffer = buts.toCharArray();
    }

    private static void showMessage(final String txt, final GameScreen caller, final String what, final String buts) {
        resetLayout(1);
        messages = new String[]{txt};
        instance = caller;
        setTexts(what, buts);
        refreshLayout();
        cursorCol += areaHeight - getContentAvailableHeight();
        areaHeight = getContentAvailableHeight();
    }

    private static void showPaddedMessage(final String txt1, final String txt2,
            final GameScreen caller, final String what, final String buts) {
        resetLayout(1);
        instance = caller;
        setTexts(what, buts);
        int ourTxtHeight
                = (instance.wrapText(txt1, areaWidth - 4)[1].length
                + instance.wrapText(txt2, areaWidth - 4)[1].length)
                * getLineHeight();
        int padding = Math.max(2, (getContentAvailableHeight() - ourTxtHeight) / getLineHeight());
        StringBuffer sb = new StringBuffer(txt1);
        for (int i = 0; i < padding; i++) {
            sb.append('\n');
        }
        sb.append(txt2);
        messages = new String[]{sb.toString()};
        refreshLayout();
        cursorCol += areaHeight - getContentAvailableHeight();
        areaHeight = getContentAvailableHeight();
    }

    private static void showSprite(final Sprite sprite, final int timeOut) {
        resetLayout(3);
        layers = new Sprite[]{sprite};
        choices = new int[]{timeOut < 0 ? Integer.MAX_VALUE : timeOut};
        frameCounter = pressCount = 0;
        refreshLayout();
    }

    private static void refreshLayout() {
        String newStr = null;
        switch (lastEvent) {
            case 0: {
                StringBuffer sb = new StringBuffer(500);
                for (int i = 0; i < messages.length; i++) {
                    sb.append('\u000b').append(messages[i]).append('\n');
                }
                newStr = sb.toString();
                break;
            }
            case 1:
                newStr = messages[0];
                break;
            case 2:
                layoutPanelFixed(areaWidth, areaHeight);
                break;
            case 3:
                layoutPanelFixed(layers[0].width, layers[0].height);
                break;
            default:
                break;
        }
        if (newStr != null) layoutText(newStr);
    }

    private static void layoutText(String newStr) {
        if (newStr != null) {
            charTable = instance.wrapText(newStr, areaWidth - 4);
            int maxLen;
            visibleRows
                    = Math.min(maxLen = charTable[1].length, getContentAvailableHeight() / getLineHeight());
            maxScroll = maxLen - visibleRows + 1;
            firstVisibleRow = 0;
            int preferedWidth = 0;
            if ((hoverIndex & 0x40) != 0) {
                for (int i = 0; i < charTable[3].length; i++) {
                    preferedWidth = Math.max(charTable[3][i], preferedWidth);
                }
            } else {
                preferedWidth = areaWidth;
            }
            layoutPanelFixed(preferedWidth + 4,
                    visibleRows * getLineHeight() + 4);
        }
    }

    private static String getSelectedLine() {
        String result = null;
        switch (lastEvent) {
            case 0:
                result = messages[currentIndex];
                break;
        }
        return result;
    }

    private static void selectLine(final int row) {
        switch (lastEvent) {
            case 0:
                currentIndex = (row + messages.length) % messages.length;
                if (currentIndex >= visibleRows) {
                    firstVisibleRow = currentIndex - visibleRows + 1;
                } else if (currentIndex == 0) {
                    firstVisibleRow = 0;
                }
                cursorRow = currentIndex - firstVisibleRow;
                break;
        }
    }

    private static void loadLevel(final int amount) {
        selectLine(currentIndex + amount);
    }

    private static boolean handleEvent(int code, int key, Object data) {
        if (!demoMode) {
            return false;
        }

        boolean result = false;

        events:
        switch (code) {
            // relayout
            case -2000000013:
                refreshLayout();
                result = true;
                break;

            // paint
            case -2000000010: {
                Graphics g = (Graphics) data;
                if (!animating) {
                    try {
                        long pauseMillis = 85L;
                        Thread.sleep(pauseMillis);
                    } catch (InterruptedException ie) {
                    }
                    break;
                }

                int xPos = marginLeft;
                int yPos = cursorCol;
                int xLen = areaWidth;
                int yLen = areaHeight;
                int yPos1 = yPos;
                int yPos2 = yPos;
                int step = getLineHeight() + 2;
                int maxLen = xLen;
                if (charBuffer != null) {
                    yPos2 -= step;
                    maxLen = Math.max(maxLen, instance.measure(charBuffer));
                }
                if (charBufferA != null) {
                    yPos1 = yPos2 - step;
                    maxLen = Math.max(maxLen, instance.measure(charBufferA));
                }

                int dx = maxLen - xLen;
                if (busy) {
                    g.setColor(0xFFE6CE);
                    g.fillRect(xPos - dx / 2, yPos1, xLen + dx, yLen + (yPos - yPos1));
                }
                if (charBufferA != null) {
                    instance.drawCharsAligned(g, charBufferA, screenWidth / 2, yPos1,
                            Graphics.TOP | Graphics.HCENTER);
                    if (redrawFlag) {
                        g.setColor(0x963232);
                        int cW = (screenWidth - cursorRow2) >> 1;
                        g.fillRect(cW, yPos1 + instance.lineHeight, cursorRow2, 2);
                    }
                }
                if (charBuffer != null) {
                    instance.drawCharsAligned(g, charBuffer, screenWidth / 2, yPos2,
                            Graphics.TOP | Graphics.HCENTER);
                }
                if (currentState == 2 && currentCommand == 5) {
                    for (int i = 0; i < extraRows[1].length; i++) {
                        yPos += instance.lineHeight;
                    }
                }

                switch (lastEvent) {
                    case 0: {
                        int xItem = xPos + 2;
                        int yItem = yPos + cursorRow * getLineHeight();
                        int hgt = areaWidth - 4;
                        int lHgt = getLineHeight();
                        if (flagTester != null) {
                            int yTop = yItem - ((flagTester.height - instance.lineHeight) >> 1);
                            int yIcon = yTop + (lHgt >> 1) - (flagTester.height >> 1);
                            drawSprite(g, flagTester, xItem, yIcon, 2);
                            flagTester.drawAnchored(g, xItem + hgt, yIcon, Graphics.TOP | Graphics.RIGHT);
                            g.setColor(0x0076A3);
                            g.drawLine(xItem + flagTester.width, yTop, xItem + hgt - flagTester.width, yTop);
                            int yBottom = yTop + lHgt;
                            g.drawLine(xItem + flagTester.width, yBottom, xItem + hgt - flagTester.width, yBottom);
                            break;
                        }
                        yItem += 2;
                        g.setColor(0xF2B700);
                        if (defaultIcon == null) {
                            defaultIcon = loadSprite(572130196);
                        }
                        if (defaultIcon != null) {
                            int barWidth = defaultIcon.width + 2;
                            g.fillRect(xItem - (barWidth >> 1), ((screenHeight - defaultIcon.height) >> 1) + (cursorRow << 4) - 3, barWidth, 16);
                            defaultIcon.drawAt(g, (screenWidth - defaultIcon.width) >> 1, (screenHeight - defaultIcon.height) >> 1);
                            break;
                        }
                        g.fillRect(xItem - 2, yItem - 2, hgt, lHgt);
                        break;
                    }
                    case 1:
                    case 4:
                        break;
                    case 2:
                        g.setColor(0xF2B700);
                        g.drawRect(xPos, yPos, xLen - 1, yLen - 1);
                        g.fillRect(xPos + 2, yPos + 2, (xLen - 4) * loadProgress / 100,
                                yLen - 4);
                        animating = true;
                        break events;
                    case 3:
                        layers[0].drawAnchored(g, xPos, yPos, Graphics.TOP | Graphics.LEFT);
                        drawMenu(g);
                        if (showPrompt) {
                            if (hintText == null) {
                                hintText = decodeString(570360378);
                                hintText = hintText.toUpperCase();
                            }
                            if (actionIds[activeIndex] == 33555314) {
                                String s = hintText;
                                int x = screenWidth / 2;
                                int y = (screenHeight << 1) / 3;
                                int anchor = Graphics.TOP | Graphics.HCENTER;
                                int off = 1;
                                Graphics graphics = g;
                                // outlined text: dark copies around a white one
                                graphics.setColor(0);
                                graphics.drawString(s, x, y - off, anchor);
                                graphics.drawString(s, x - off, y, anchor);
                                graphics.drawString(s, x + off, y, anchor);
                                graphics.drawString(s, x, y + off, anchor);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString(s, x, y, anchor);
                            }
                        }
                        break events;
                    default:
                        break events;
                }

                if (charTable != null) {
                    int yDraw = yPos + 2;
                    for (int i = firstVisibleRow; i
                            < firstVisibleRow + visibleRows; i++) {
                        int align = Graphics.TOP | Graphics.LEFT;
                        int alignOffset = 0;
                        int xDraw = xPos + 2;
                        switch (charTable[0][charTable[1][i]]) {
                            case '\u000b':
                                align = Graphics.TOP | Graphics.HCENTER;
                                xDraw = xPos + xLen / 2 - 2 * (xLen % 2);
                                alignOffset = 1;
                                break;
                            case '\f':
                                align = Graphics.TOP | Graphics.RIGHT;
                                xDraw += areaWidth - 4;
                                alignOffset = 1;
                                break;
                            default:
                                break;
                        }
                        boolean skip = false;
                        if (statusText != null && menuState == 1 && currentCommand == 0
                                && i == blinkRow && blinkCounter < 7) {
                            skip = true;
                        }
                        if (!skip) {
                            instance.drawClipped(g, charTable[0],
                                    charTable[1][i] + alignOffset,
                                    charTable[2][i] - alignOffset,
                                    xDraw, yDraw, xPos, yPos, xLen, yLen, align);
                        }
                        yDraw += getLineHeight();
                    }
                    drawMenu(g);
                    if (firstVisibleRow > 0
                            || lastEvent == 0 && visibleRows < charTable[1].length) {
                        frameCenter.drawAnchored(g, screenWidth >> 1, screenHeight - bandTop - 1,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    if (firstVisibleRow + visibleRows >= charTable[1].length
                            && (lastEvent != 0 || visibleRows >= charTable[1].length)) {
                        break;
                    }
                    cursorSprite.drawAnchored(g, screenWidth >> 1, screenHeight - bandTop - 1,
                            Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            }

            // key handling
            case -2000000009: {
                int pressedKey = key;
                int frames = frameCounter;
                boolean up = consumeFlag(256);
                boolean down = consumeFlag(128);
                switch (lastEvent) {
                    case 0:
                        if (up) {
                            loadLevel(-1);
                        } else if (down) {
                            loadLevel(1);
                        }
                        if (menuState == 1 && currentCommand == 0 && ++blinkCounter > 30) {
                            blinkCounter = 0;
                        }
                        break;
                    case 1:
                    case 4:
                        if (up) {
                            firstVisibleRow = Math.max(0, firstVisibleRow - 1);
                            break;
                        }
                        if (down) {
                            firstVisibleRow = Math.min(firstVisibleRow + 1, maxScroll - 1);
                        }
                        break;
                    case 3:
                        if (!timerActive[0]) {
                            scrollTo(0, choices[0]);
                            break;
                        }
                        if (!tickTimer(0, pressedKey) && frames == 0) {
                            break;
                        }
                        lastEvent = -2000000000;
                        break;
                    default:
                        break;
                }
                break;
            }
            case -2000000008:
            case -2000000007:
                resetLayout(2000000000);
                break;
            case -2000000003:
                if (lastEvent == 2) {
                    choices = (int[]) data;
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    private static void paintFrame(Graphics g, boolean refreshBackground) {
        if (trackStarted) {
            drawStrip(g, backgroundSprite2, screenWidth, 0, 0, false, 0);
            drawStrip(g, backgroundSprite2, screenWidth, 0, screenHeight - bandTop, false, 1);
            drawStrip(g, backgroundSprite2, screenHeight, 0, bandTop, true, 6);
            drawStrip(g, backgroundSprite2, screenHeight, screenWidth - bandTop, bandTop, true, 5);

            if (refreshBackground) {
                g.setColor(0xFFE6CE);
                g.fillRect(bandTop, bandTop, screenWidth - (bandTop << 1), screenHeight - (bandTop << 1));
            }
            activeLayer.transform = 0;
            activeLayer.drawAt(g, 0, 0);
            activeLayer.transform = 2;
            activeLayer.drawAnchored(g, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
            activeLayer.transform = 3;
            activeLayer.drawAnchored(g, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            activeLayer.transform = 1;
            activeLayer.drawAnchored(g, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        drawMenu(g);
        clearScreen(g);
    }

    private static int getContentAvailableHeight() {
        int result = areaHeight - 4;
        if (charBufferA != null) {
            result -= instance.lineHeight + 2;
        }
        if (charBuffer != null) {
            result -= instance.lineHeight + 2;
        }
        return result;
    }

    private static int getLineHeight() {
        return flagTester != null && lastEvent == 0 ? Math.max(flagTester.height, instance.lineHeight) : instance.lineHeight;
    }

    private static void layoutPanel(
            int xPos, int yPos, int xLen, int yLen, int mFlags) {
        marginLeft = Math.max(marginLeft, xPos);
        cursorCol = Math.max(cursorCol, yPos);
        areaWidth = xLen;
        areaHeight = yLen;
        hoverIndex = mFlags;
        computeBox(marginLeft, areaWidth, screenWidth - (bandTop << 1),
                (hoverIndex & 0x10) != 0,
                (hoverIndex & 2) != 0,
                (hoverIndex & 0x100) != 0, (hoverIndex & 0x40) != 0);
        marginLeft = layoutResult[0];
        areaWidth = layoutResult[1];
        computeBox(cursorCol, areaHeight, screenHeight - (bandTop << 1) - bottomMargin,
                (hoverIndex & 0x20) != 0,
                (hoverIndex & 8) != 0,
                (hoverIndex & 0x200) != 0, (hoverIndex & 0x80) != 0);
        cursorCol = layoutResult[0];
        areaHeight = layoutResult[1];
        handleEvent(-2000000013, 0, (Object) null);
    }

    private static void layoutPanelFixed(int xLen, int yLen) {
        computeAlignedBox(marginLeft, areaWidth, xLen,
                (hoverIndex & 0x10) != 0,
                (hoverIndex & 2) != 0, (hoverIndex & 0x40) != 0);
        marginLeft = layoutResult[0];
        areaWidth = layoutResult[1];
        computeAlignedBox(cursorCol, areaHeight, yLen,
                (hoverIndex & 0x20) != 0,
                (hoverIndex & 8) != 0, (hoverIndex & 0x80) != 0);
        cursorCol = layoutResult[0];
        areaHeight = layoutResult[1];
        hoverIndex = 0;
    }

    private static void computeBox(int resultX, int resultLen, int screenDim,
                                   boolean stretch, boolean align, boolean fit, boolean full) {
        if (fit || full) {
            resultLen = stretch ? screenDim : (align ? resultX : screenDim - resultX);
        }
        resultX -= stretch ? resultLen / 2 : (align ? resultLen : 0);
        layoutResult[0] = resultX;
        layoutResult[1] = resultLen;
    }

    private static void computeAlignedBox(int resultX, int resultLen, int newLen,
                                          boolean upStream, boolean right, boolean full) {
        if (full) {
            if (upStream) {
                resultX += (resultLen - newLen) / 2;
            } else if (right) {
                resultX = resultLen - newLen;
            }
            resultLen = newLen;
        }
        layoutResult[0] = resultX;
        layoutResult[1] = resultLen;
    }

    public static boolean canMoveTo(
            Actor actor, int cellIndex, int col, int row) {
        boolean result = false;
        byte type = cellTypes[cellIndex];
        if (actor.type == 0) {
            if (type == -127) {
                if (actionCodes[0] == 3) {
                    sprIcons[actionTargets[0] - 4].spawn(actor.index, col, row + 1, 3);
                }
                result = true;
            } else if (type == -125) {
                if (actionCodes[1] == 3) {
                    sprIcons[actionTargets[1] - 4].spawn(actor.index, col, row + 1, 3);
                }
                result = true;
            } else if ((type & 1) != 0) {
                result = type != blockTypeA && type != altCursorState && type != blockTypeC && type != altCursorFlags;
            }
        } else if (actor.type == 1) {
            result = cells[activeCell].tryEnter(actor.index, cellIndex, col, row, type);
        } else if (ActorChecks.isMovable(actor)) {
            if (cells[activeCell].active) {
                if (!(result = type == 1)) {
                    if (type == 2) {
                        if (ActorChecks.canEnter(actor) && !cells[activeCell].locked) {
                            cells[activeCell].probe.x = actor.x;
                            cells[activeCell].probe.y = actor.y;
                            cells[activeCell].probe.phase = 0;
                            cells[activeCell].probe.row = row;
                            cells[activeCell].probe.launch(actor.index);
                            result = true;
                        }
                    } else if (!result && type == 3 && !ActorChecks.isLocked(actor)) {
                        result = true;
                    }
                }
            } else {
                result = type != 1;
            }
        } else if (actor.type == 2) {
            if (type == 1) {
                switch (actor.subtype) {
                    case 1:
                    case 2:
                        result = !canMoveUp;
                        break;
                    case 4:
                        result = followerCount <= 0;
                        break;
                    case 9:
                        result = !canMoveDown;
                        break;
                    case 10:
                        result = eggCount <= 0;
                        break;
                    case 11:
                    case 12:
                    case 13:
                        result = shapeCount <= 0;
                        break;
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        result = blinkFlag != 0;
                        break;
                    default:
                        break;
                }
            } else if (type == -127) {
                sprIcons[actionRefs[actionSlot] - 4].spawn(actor.index, col, row + 1, 3);
                result = true;
            }
        }
        return result;
    }

    public static void loadData() {
        try {
            DataInputStream stream
                    = new DataInputStream(getResourceStream(50332229));
            baseValues = new int[MAX_SKIN_COUNT + 1];
            for (int i = 0; i < MAX_SKIN_COUNT + 1; i++) {
                int[] ints = loadIntArray(i + 623051609);
                baseValues[i] = ints[0];
            }
            blockedFlags = new boolean[STATE_COUNT];
            groupCounts = new short[STATE_COUNT];
            byteGridA = new byte[STATE_COUNT][];
            animTable = new short[STATE_COUNT][][];
            layerFlagsA = new short[STATE_COUNT][][];
            layerFlagsB = new short[STATE_COUNT][][];
            animCounts = new short[STATE_COUNT];
            animIds = new short[STATE_COUNT][];
            animFrames = new short[STATE_COUNT][][];
            animDelays = new int[STATE_COUNT][][];
            stateBytes = new byte[STATE_COUNT];
            boolGrid = new boolean[STATE_COUNT][];
            collisionMasks = new int[STATE_COUNT][][];
            byteGridB = new byte[STATE_COUNT][];
            frameData = new byte[4][];
            for (int i = 0; i < 4; i++) {
                frameData[i] = new byte[stream.readShort()];
                stream.read(frameData[i]);
            }
            cellTypes = new byte[TILE_COUNT + SPRITE_COUNT];
            cellValues = new int[TILE_COUNT + SPRITE_COUNT];
            cellWidths = new short[TILE_COUNT + SPRITE_COUNT];
            cellHeights = new short[TILE_COUNT + SPRITE_COUNT];

            bitmapBytes = new byte[TILE_COUNT];
            paletteBytes = new byte[TILE_COUNT];
            groupIndexes = new byte[TILE_COUNT];
            descriptors = new Sprite[TILE_COUNT];
            for (short i = 0; i < TILE_COUNT; i++) {
                cellTypes[i] = stream.readByte();
                cellValues[i] = baseValues[stream.readByte()]
                        + stream.readByte();
                bitmapBytes[i] = stream.readByte();
                paletteBytes[i] = stream.readByte();
                groupIndexes[i] = stream.readByte();
            }
            for (short i = TILE_COUNT; i < TILE_COUNT + SPRITE_COUNT; i++) {
                cellTypes[i] = stream.readByte();
                cellValues[i] = stream.readInt();
                cellWidths[i] = stream.readShort();
                cellHeights[i] = stream.readShort();
            }

            rowCounts = new short[ROW_TYPES];

            matrix = new short[ROW_TYPES][];
            rowSecondValues = new short[ROW_TYPES][];
            for (short i = 0; i < ROW_TYPES; i++) {
                short count = stream.readShort();
                rowCounts[i] = count;
                matrix[i] = new short[count];
                rowSecondValues[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    matrix[i][j] = stream.readShort();
                    rowSecondValues[i][j] = stream.readShort();
                    // remaining entry fields are skipped
                    stream.readByte();
                    stream.readShort();
                    stream.readShort();
                }
            }

            stream.close();
            return;
        } catch (Throwable t) {
            return;
        }
    }
}
