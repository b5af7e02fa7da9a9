package game;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen {

   private Font font;
   private int color;
   private Sprite glyphSprite;
   private int lineHeight;
   private int scrollPixels;
   private int spacing;
   private int glyphCount;
   private int[] glyphCodes;
   private int[] glyphLookup;
   private short[] anchorX;
   private short[] anchorY;
   private byte[] widths;
   private byte[] heights;
   private byte[] offsetX;
   private byte[] offsetY;
   private byte[] advances;
   private byte[] extraCells;
   private byte[] extraWidths;
   private static String onText;
   private static String offText;
   private static String optionText;
   private static String extraOptionText;
   private static String titleText;
   private static String subtitleText;
   private static String loadingText;
   private static String continueText;
   private static String newGameText;
   private static String optionsText;
   private static String helpText;
   private static String aboutText;
   private static String exitText;
   private static String backText;
   private static String selectText;
   private static String[] menuItems;
   private static String[] confirmItems;
   private static Vector optionItems = new Vector(3);
   private static int currentState;
   private static boolean confirmItemsBuilt;
   private static String messageText;
   private static int savedSelection;
   public static int keyRepeat = 0;
   private static Sprite[] dialogSprites;
   private static GameScreen dialogFont;
   private static String[] dialogLines;
   private static int[] lineOffsets;
   private static int dialogMode;
   private static char[] inputChars;
   private static char[] inputBuffer;
   private static int inputLength;
   private static boolean menuShown;
   private static int panelX;
   private static int panelY;
   private static int panelWidth;
   private static int panelHeight;
   private static int textY;
   public static boolean layoutDirty;
   private static int[] scrollRange = new int[2];
   private static int scrollOffset;
   private static int selectedIndex;
   private static char[][] wrappedText;
   private static int lineCount;
   private static int visibleLines;
   private static int firstLine;
   private static boolean arrowsVisible = true;
   private static Sprite borderSprite;
   private static Sprite cornerSprite;
   private static Sprite arrowUpSprite;
   private static Sprite arrowDownSprite;
   private static Sprite cursorSprite;
   private static int borderSize;
   private static int bottomBarHeight;
   private static boolean paused = false;
   private static boolean vibrationOn = false;
   private static int frameCounter = 0;
   private static String statusText;
   private static int mapWidth;
   private static int mapHeight;
   private static int[] mapData;
   private static byte[][] layerData;
   private static byte[] tileFlags;
   static int[] tilePalette;
   static short[] objectX;
   static short[] objectY;
   private static byte[] objectTypes;
   static byte[] objectStates;
   private static byte[] objectFrames;
   static Sprite[] objectSprites;
   private static short[] animationIds;
   static short[][] animationFrames;
   static short[][] animationDelays;
   private static boolean[] animationLoops;
   private static short[] frameOffsets;
   static byte[][] frameFlags;
   static short[][][] frameModules;
   static short[][][] frameModuleX;
   static short[][][] frameModuleY;
   private static short[] moduleIds;
   private static short[][] moduleRects;
   static short[][][] collisionBoxes;
   static int[][][] attackBoxes;
   private static byte[] soundIds;
   private static boolean[][] tileSolid;
   private static int[][][] spawnPoints;
   static byte[][] levelTriggers;
   private static String levelText;
   private static String winText;
   private static String loseText;
   private static String pauseText;
   private static String resumeText;
   private static String scoreText;
   private static String livesText;
   private static String timeText;
   private static int gameState = 0;
   private static boolean gameStarted = false;
   private static Stack stateStack;
   private static Stack selectionStack;
   private static Integer[] cachedIntegers;
   private static String[] helpPages;
   private static String helpTitle;
   private static String aboutTitle;
   private static int helpPage;
   private static String[] aboutLines;
   private static String[] creditLines;
   private static String[] tipLines;
   private static String versionText;
   private static String vendorText;
   private static String copyrightText;
   private static final char[] emptyChars = "".toCharArray();
   private static Sprite[] iconSprites;
   private static Sprite logoSprite;
   private static Sprite titleSprite;
   private static Sprite backgroundSprite;
   private static Sprite hudSprite;
   private static Sprite buttonSprite;
   private static Sprite numberSprite;
   private static char[][] softKeyLabels;
   private static int leftSoftKey;
   private static int rightSoftKey;
   private static int softKeyFlags;
   private static char[][] scoreLabels;
   private static int scoreX;
   private static int scoreY;
   private static String highScoreText;
   private static int bestTime = 2000000000;
   private static String[] highScoreNames;
   private static String enterNameText;
   private static String nameText;
   private static String newRecordText;
   private static String rankText;
   private static String pointsText;
   private static String bonusText;
   private static boolean newRecord;
   private static String levelCompleteText;
   private static String gameOverText;
   private static String tryAgainText;
   private static String nextLevelText;
   private static String mainMenuText;
   private static String quitText;
   private static String confirmQuitText;
   private static String restartText;
   private static String loadingLevelText;
   private static String readyText;
   private static String goText;
   private static String timeUpText;
   private static String perfectText;
   private static String congratsText;
   private static Sprite playerSprite;
   private static Sprite enemySprite;
   private static Sprite itemSprite;
   private static int cameraX;
   private static int cameraY;
   private static int cameraTargetX;
   private static int cameraTargetY;
   private static int[] cameraBounds;
   private static int viewWidth;
   private static int viewHeight;
   private static char[] scoreChars;
   private static String inputTitle;
   private static String[] levelNames;
   private static String[] levelDescriptions;
   private static String[] itemNames;
   private static String[] itemDescriptions;
   private static String[] enemyNames;
   private static int menuDepth = 0;
   private static int menuCursor;
   private static int menuTop;
   private static String[] shopItems;
   private static String[] shopPrices;
   private static String shopTitle;
   private static Sprite shopSprite;
   private static int shopCursor;
   private static int shopScroll;
   private static int money;
   private static int shopItemCount;
   private static int shopX;
   private static int shopY;
   private static int shopWidth;
   private static Sprite[] effectSprites;
   private static Sprite effectSprite;
   private static Thread loaderThread;
   private static String loaderText;
   private static int loadProgress;
   private static int[] loadSteps;
   private static Sprite[] loadedSprites;
   private static int[] guardValues = {2, -2000000000};
   private static Object[] guardObjects = {null, null, new Integer(570360371)};
   private static int[] guardAlias = GameScreen.guardValues;
   private static Object[] resourceCache;
   private static int cacheSize;
   private static int cacheIndex;
   private static int[] cacheKeys = new int[8];
   private static Object[] cacheValues = new Object[8];
   private static int cacheCount = 0;
   private static int[] comboCounts = new int[3];
   private static int[] comboTimers = new int[3];
   private static int[] comboBonus = {20, 10, 70};
   private static int[] touchPoint = new int[2];
   private static int[] pathX;
   private static int[] pathY;
   private static int pathLength = 0;
   private static boolean pathActive = false;
   private static boolean pathDone;
   private static int bonusCount = 0;
   private static boolean[] bonusActive = new boolean[5];
   private static int[] bonusX = new int[5];
   private static int[] bonusY = new int[5];
   private static int bonusTimer;
   private static int[] enemyIds;
   private static boolean[] enemyAlive;
   private static int[] enemyHealth;
   private static Random random = new Random(System.currentTimeMillis());
   public static int[] stats;
   private static int[] statMax;
   private static int playerX;
   private static int playerY;
   private static int playerSpeedX;
   private static int playerSpeedY;
   private static int playerDirection;
   private static int playerFrame;
   private static int[] playerBounds;
   private static int playerState;
   private static int playerTimer;
   private static int playerHealth;
   private static int[] weaponAmmo;
   private static int weaponIndex;
   private static int weaponTimer;
   private static int[] targetX;
   private static int[] targetY;
   private static boolean jumping;
   private static boolean falling;
   private static boolean attacking;
   private static byte keyUp;
   private static byte keyDown;
   private static byte keyLeft;
   private static byte keyRight;
   private static int keyFire;
   private static Animation playerAnimation;
   public static final int[] itemValues = {20, 40, 30, 50, 100, 30};
   private static int[] levelBonuses = {500, 500, 750, 1000, 1000};
   public static int[] levelScores;
   private static int levelIndex;
   public static final int[] speedTable;
   private static int speedTableLast = (speedTable = new int[]{0, 0, 10000, 3, 5000, 3, 5000, 5}).length / 2 - 1;
   private static int[] zoomTable;
   private static int zoomTableLast = (GameScreen.zoomTable = new int[]{100, 111, 133, 167}).length - 1;
   private static int[] delayTable;
   private static int delayTableLast = (GameScreen.delayTable = new int[]{5000, 4000, 3000, 2000}).length - 1;
   private static int[] spawnTable;
   private static int spawnTableLast = (GameScreen.spawnTable = new int[]{0, 0, 0, 7000, 8000, 2, 7000, 5500, 3, 7000, 4000, 3, 7000, 4000, 4,
         8000, 8000, 3}).length / 3 - 2;
   private static int[][][] spawnWaves;
   private static int[][][] spawnOffsets;
   public static int score;
   private static int displayedScore;
   public static String playerName;
   private static int lives;
   private static int level;
   private static int stage;
   private static int kills;
   public static boolean gameOver;
   public static boolean levelComplete = false;
   public static int[][] highScores;
   private static int[] rankOrder;
   private static int[][] levelRecords;
   private static int timeLeft;
   private static int timeBonus;
   private static int hitCount;
   private static int missCount;
   private static int accuracy;
   private static int streak;
   public static int totalScore;
   public static int totalKills;
   public static int totalTime;
   private static int tickCount;
   private static int lastTick;
   private static int frameTime;
   private static int fps;
   private static int sleepTime;
   private static int idleTime;
   private static boolean idle;
   private static int idleCounter;
   public static boolean demoMode = false;
   private static int demoStep;
   private static int demoTimer;
   private static int demoKey;
   private static boolean tutorial;
   private static int tutorialStep;
   private static int tutorialTimer;
   private static Actor[] actors;
   private static int actorCount;
   private static Particle[] particles;
   private static Vector pendingEvents;
   private static int[] eventData;
   private static int shakeX;
   private static int shakeY;
   private static int shakeTime;
   private static int flashTime;
   public static boolean showFps;
   public static int[] settings;
   public static int[] defaultSettings;
   public static Vector messages;
   public static int messageTimer;
   public static int messageY;
   private static int messageColor;
   public static int canvasOffsetX;
   public static int canvasOffsetY;
   public static boolean fullRedraw;
   private static int dirtyX;
   private static int dirtyY;
   private static int dirtyWidth;
   private static int dirtyHeight;
   private static int backgroundColor;
   private static int foregroundColor;
   private static int highlightColor;
   private static int shadowColor;
   private static boolean nightMode;
   private static boolean[] unlockedLevels;
   private static byte[] saveData;
   private static int saveVersion;
   private static int saveSize;
   private static int[] achievementValues;
   private static char[][][] achievementTexts;
   private static int[] achievementFlags;
   private static Sprite starSprite;
   private static Sprite medalSprite;
   private static Sprite lockSprite;
   private static Sprite checkSprite;
   private static Sprite pointerSprite;
   private static Sprite[] medalSprites;
   private static Animation explosionAnimation;
   private static Animation smokeAnimation;
   private static Animation sparkAnimation;
   private static Animation coinAnimation;
   private static Animation bonusAnimation;
   private static Animation[] enemyAnimations;
   private static Animation bossAnimation;
   private static Animation shieldAnimation;
   private static Animation portalAnimation;
   private static boolean bossActive;
   private static Animation warningAnimation;
   private static Sprite skySprite;
   private static Sprite groundSprite;
   private static Sprite treeSprite;
   private static Sprite rockSprite;
   private static Sprite cloudSprite;
   private static Sprite waterSprite;
   private static int waterLevel;
   private static Sprite bulletSprite;
   private static Sprite rocketSprite;
   private static Sprite laserSprite;
   private static Sprite bombSprite;
   private static Sprite[] weaponSprites;
   private static int weaponCount;
   public static Sprite[] sprites;
   private static Sprite fontSprite;
   private static int fontSpriteId;
   private static int fontDataId;
   private static int smallFontId;
   private static GameScreen smallFont;
   public static char maskChar = '*';
   private static String[] languageCodes;
   private static String[] languageNames;
   private static boolean soundEnabled;
   private static Player player;
   private static Hashtable soundCache;
   private static int volume;
   private static GameController controller;
   private static int menuVariant;
   public static GameMidlet midlet;
   private static int pauseTime;
   private static int nextEventTime;
   public static int frameDelay;
   private static boolean running;
   private static boolean painting;
   public static Display display;
   public static int screenHeight;
   public static int screenWidth;
   private static Image offscreenImage;
   private static String resourcePrefix;
   private static GameScreen systemFont;
   private static long lastFrameTime;
   private static boolean suspended;
   private static int suspendCount;
   public static int keyState;
   private static Thread gameThread;
   private static Thread soundThread;
   private static int speedLevel;
   private static int difficulty;
   private static String errorText;
   private static String retryText;
   private static String waitText;
   private static String warningText;
   private static String infoText;
   private static String doneText;
   private static String failText;
   private static int retryCount;
   private static int waitTimer;
   private static int requestState;
   private static boolean requestPending;
   private static String statusMessage;
   private static String detailMessage;
   private static int detailScroll;
   private static boolean showDetail;
   private static boolean detailReady;
   private static boolean detailError;
   private static int detailLines;
   private static String inputText;
   private static int inputCursor;
   private static int inputMax;
   private static int inputMode;
   private static Command okCommand;
   private static Command backCommand;
   private static char[] editChars;
   private static char[] editBuffer;
   private static int editCursor;
   private static int editLength;
   private static Sprite keyboardSprite;
   private static Sprite keySprite;
   private static Sprite caretSprite;
   private static final char[] spaceChars;
   private static String noText;
   private static String yesText;
   private static char[] leftKeyChars;
   private static char[] rightKeyChars;
   private static char[] selectChars;
   private static char[] clearChars;
   private static char[] okChars;
   private static int[] keyCodes;
   private static char[] deleteChars;
   private static int keyIndex;
   private static boolean repaintNeeded;
   public static boolean exitRequested;
   private static int lastKey;
   private static int keyHoldTime;
   public static int gameAction;
   private static boolean keyReleased;
   private static int pointerX;
   private static int pointerY;

   static {
      (new char[1])[0] = '*';
      (new char[1])[0] = '#';
      soundEnabled = true;
      player = null;
      soundCache = null;
      volume = 50;
      Font.getFont(0, 0, 8);
      menuVariant = -1;
      pauseTime = 0;
      nextEventTime = 2000000000;
      running = false;
      offscreenImage = null;
      resourcePrefix = null;
      systemFont = new GameScreen(Font.getDefaultFont(), 16777215);
      keyState = 0;
      speedLevel = 2;
      difficulty = 1;
      requestPending = false;
      showDetail = false;
      detailReady = false;
      detailError = false;
      spaceChars = " ".toCharArray();
      okChars = "OK".toCharArray();
      deleteChars = "DELETE".toCharArray();
      keyIndex = 0;
      repaintNeeded = true;
      exitRequested = false;
      keyReleased = false;
      pointerX = 0;
   }

   private GameScreen(Font font, int color) {
      this.font = font;
      this.color = color;
      this.scrollPixels = 0;
      this.lineHeight = font.getHeight();
      font.getBaselinePosition();
   }

   private GameScreen(int spriteId, int dataId) {
      try {
         this.glyphSprite = loadSprite(spriteId);
         DataInputStream stream;
         (stream = new DataInputStream(getResourceStream(dataId))).readUnsignedByte();
         stream.readUnsignedByte();
         stream.readUnsignedByte();
         stream.readUnsignedByte();
         stream.readUnsignedByte();
         this.lineHeight = stream.readUnsignedByte();
         this.spacing = stream.readByte();
         stream.readByte();
         int glyphTotal = stream.readUnsignedShort();
         int extraTotal = stream.readUnsignedShort();
         this.glyphCount = glyphTotal + extraTotal;
         this.glyphCodes = new int[this.glyphCount];
         this.glyphLookup = new int[this.glyphCount];
         char[] codes = new char[glyphTotal];
         this.anchorX = new short[glyphTotal];
         this.anchorY = new short[glyphTotal];
         this.widths = new byte[glyphTotal];
         this.heights = new byte[glyphTotal];
         this.offsetX = new byte[glyphTotal];
         this.offsetY = new byte[glyphTotal];
         this.advances = new byte[glyphTotal];
         char[] extraCodes = new char[extraTotal];
         this.extraCells = new byte[extraTotal];
         this.extraWidths = new byte[extraTotal];

         for(int index = 0; index < glyphTotal; ++index) {
            codes[index] = stream.readChar();
            this.anchorX[index] = stream.readShort();
            this.anchorY[index] = stream.readShort();
            this.widths[index] = stream.readByte();
            this.heights[index] = stream.readByte();
            this.offsetX[index] = stream.readByte();
            this.offsetY[index] = stream.readByte();
            this.advances[index] = stream.readByte();
            stream.readByte();
         }

         for(int index = 0; index < extraTotal; ++index) {
            extraCodes[index] = stream.readChar();
            this.extraCells[index] = stream.readByte();
            this.extraWidths[index] = stream.readByte();
         }

         // merge both sorted code tables; lookup holds glyph index + 1, or -(extra index) - 1
         int merged = 0;
         int glyphIndex = 0;
         int extraIndex = 0;

         while(merged < this.glyphCount) {
            if(extraIndex != extraTotal && (glyphIndex >= glyphTotal || codes[glyphIndex] >= extraCodes[extraIndex])) {
               this.glyphLookup[merged] = -extraIndex - 1;
               this.glyphCodes[merged++] = extraCodes[extraIndex++];
               continue;
            }

            this.glyphLookup[merged] = glyphIndex + 1;
            this.glyphCodes[merged++] = codes[glyphIndex++];
         }

      } catch (Exception e) {
      }
   }

   private int lookupIndex(char c) {
      int index;
      return (index = binarySearchMasked(this.glyphCodes, c, -1, this.glyphCount - 1)) >= 0?this.glyphLookup[index]:0;
   }

   private int charWidth(char c) {
      if(this.font != null) {
         return this.font.charWidth(c);
      } else if(c == 1) {
         return 0;
      } else if(c == 2) {
         return 1;
      } else {
         int width = 0;
         int index;
         if((index = this.lookupIndex(c)) > 0) {
            width = this.advances[index - 1] + this.spacing;
         } else if(index < 0) {
            width = this.extraWidths[-1 - index];
         }

         return width;
      }
   }

   private int measureChars(char[] chars, int start, int length) {
      int width = 0;

      for(int end = start + length; start < end; ++start) {
         width += this.charWidth(chars[start]);
      }

      return width;
   }

   private int measure(char[] chars) {
      return this.measureChars(chars, 0, chars.length);
   }

   private void drawTextCentered(Graphics g, String text, int x, int y) {
      this.drawCharsAligned(g, text.toCharArray(), x, y, 17);
   }

   private void drawCharsAligned(Graphics g, char[] chars, int x, int y, int anchor) {
      this.drawClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
   }

   private void drawClipped(Graphics g, char[] chars, int start, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
      int drawY = y;
      if(this.font != null) {
         g.setFont(this.font);
         g.setColor(this.color);
         g.drawChars(chars, start, length, x, drawY, anchor);
      } else {
         if((anchor & 1) != 0) {
            x -= this.measureChars(chars, start, length) / 2;
         }

         if((anchor & 8) != 0) {
            x -= this.measureChars(chars, start, length);
         }

         if((anchor & 32) != 0) {
            drawY -= this.lineHeight;
         }

         for(int end = start + length; start < end; ++start) {
            if(chars[start] != 1) {
               if(chars[start] == 2) {
                  ++x;
               } else {
                  int glyph;
                  if((glyph = this.lookupIndex(chars[start])) > 0) {
                     --glyph;
                     byte glyphWidth = this.widths[glyph];
                     byte glyphHeight = this.heights[glyph];
                     byte glyphOffsetX = this.offsetX[glyph];
                     byte glyphOffsetY = this.offsetY[glyph];
                     byte advance = this.advances[glyph];
                     int left = x + glyphOffsetX;
                     int top = drawY + glyphOffsetY;
                     int visibleLeft = Math.max(left, clipX);
                     int visibleTop = Math.max(top, clipY);
                     int visibleWidth = (clipWidth < 0?left + glyphWidth:Math.min(left + glyphWidth, clipX + clipWidth)) - visibleLeft;
                     int visibleHeight = (clipHeight < 0?top + glyphHeight:Math.min(top + glyphHeight, clipY + clipHeight)) - visibleTop;
                     if(visibleWidth > 0 && visibleHeight > 0) {
                        g.setClip(visibleLeft, visibleTop, visibleWidth, visibleHeight);
                        this.glyphSprite.drawAnchored(g, x + glyphOffsetX - this.anchorX[glyph], drawY + glyphOffsetY - this.anchorY[glyph], 20);
                     }

                     x += advance + this.spacing;
                  } else if(glyph < 0) {
                     x += this.extraWidths[-1 - glyph];
                  }
               }
            }
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   // returns {chars, line starts, line lengths, line widths}
   private char[][] wrapText(String text, int maxWidth) {
      int position = 0;
      int lineWidth = 0;
      int lineStart = 0;
      int breakAt = 0;
      int length = text.length();
      StringBuffer starts = new StringBuffer(200);
      StringBuffer lengths = new StringBuffer(200);
      StringBuffer lineWidths = new StringBuffer(200);
      char[] chars = text.toCharArray();

      while(position < length) {
         char c;
         switch(c = chars[position]) {
         case '\n':
            starts.append((char)lineStart);
            lengths.append((char)(position - lineStart));
            lineWidths.append((char)lineWidth);
            lineWidth = 0;
            ++position;
            breakAt = position;
            lineStart = position;
            continue;
         case '\u000b':
         case '\f':
            if(lineWidth == 0) {
               ++position;
               continue;
            }
         case ' ':
            breakAt = position;
            break;
         default:
            break;
         }

         int previousWidth = lineWidth;
         if((lineWidth += this.charWidth(c)) >= maxWidth) {
            starts.append((char)lineStart);
            lineWidths.append((char)previousWidth);
            if(lineStart == breakAt) {
               lengths.append((char)(position - lineStart));
               breakAt = position;
               lineWidth = this.charWidth(c);
            } else {
               lengths.append((char)(breakAt - lineStart));
               if(chars[breakAt] == ' ') {
                  ++breakAt;
               }

               lineWidth = this.measureChars(chars, breakAt, position + 1 - breakAt);
            }

            lineStart = breakAt;
         }

         ++position;
      }

      if(length - lineStart > 0) {
         starts.append((char)lineStart);
         lengths.append((char)(length - lineStart));
         lineWidths.append((char)this.measureChars(chars, lineStart, length - lineStart));
      }

      return new char[][]{chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), lineWidths.toString().toCharArray()};
   }

   // backslash escapes: \. narrow space, \0 zero-width mark, \c and \r soft breaks, \n, \t, \\
   private static String unescape(String text) {
      StringBuffer buffer = new StringBuffer(text.length());

      for(int index = 0; index < text.length(); ++index) {
         if(text.charAt(index) == 92) {
            switch(text.charAt(++index)) {
            case 46:
               buffer.append('\u0002');
               break;
            case 48:
               buffer.append('\u0001');
               break;
            case 92:
               buffer.append('\\');
               break;
            case 99:
               buffer.append('\u000b');
               break;
            case 110:
               buffer.append('\n');
               break;
            case 114:
               buffer.append('\f');
               break;
            case 116:
               buffer.append('\t');
               break;
            default:
               break;
            }
         } else {
            buffer.append(text.charAt(index));
         }
      }

      return buffer.toString();
   }

   private static void drawState(int state, String title) {
      if(!confirmItemsBuilt) {
         confirmItems = new String[]{yesText, noText};
         confirmItemsBuilt = true;
      }

      switch(state) {
      case 0:
         showDialog(menuItems, systemFont, title, (String)null);
         layoutPanel(screenWidth / 2, screenHeight / 2, 0, 0, 432);
         menuShown = true;
         selectLine(savedSelection);
         updateSoftKeys(3);
         break;
      case 1:
         optionItems.removeAllElements();
         optionItems.addElement(optionText);
         if(menuVariant == 1) {
            optionItems.addElement(extraOptionText);
         }

         showDialog(toStringArray(optionItems), systemFont, title, (String)null);
         layoutPanel(screenWidth / 2, screenWidth / 2, screenWidth * 3 / 4, 0, 176);
         break;
      case 2:
         showDialog(confirmItems, systemFont, title, (String)null);
         layoutPanel(screenWidth / 2, screenHeight / 2, screenWidth / 3, 0, 176);
         break;
      case 3:
         showDialog(new String[]{new StringBuffer().append(optionText).append(" ").append(soundEnabled?onText:offText).toString()}, systemFont, title, (String)null);
         layoutPanel(screenWidth / 2, screenWidth / 2, screenWidth * 3 / 4, 0, 176);
         break;
      case 4:
         showMessage(messageText, systemFont, title, (String)null);
         updateSoftKeys(2);
         break;
      default:
         break;
      }

      repaintNeeded = true;
      currentState = state;
   }

   private static void updateBorderSize() {
      borderSize = borderSprite.height;
   }

   private static void resetLayout(int mode) {
      dialogMode = mode;
      panelX = borderSize;
      panelY = borderSize;
      panelWidth = screenWidth - (borderSize << 1);
      panelHeight = screenHeight - (borderSize << 1) - bottomBarHeight;
      textY = borderSize;
      layoutDirty = true;
      dialogSprites = null;
      dialogLines = null;
      wrappedText = null;
      setTexts((String)null, (String)null);
   }

   private static void showDialog(String[] lines, GameScreen font, String title, String footer) {
      resetLayout(0);
      dialogLines = lines;
      scrollOffset = 0;
      selectedIndex = 0;
      dialogFont = font;
      setTexts(title, (String)null);
      refreshLayout();
   }
}
