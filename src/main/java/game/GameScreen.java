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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import unnamed.Launcher;
import java.io.DataInput;
import java.io.DataOutputStream;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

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
   private static String[] menuItems;
   private static String[] confirmItems;
   private static Vector optionItems = new Vector(3);
   private static int currentState;
   private static boolean confirmItemsBuilt;
   private static String messageText;
   private static int savedSelection;
   public static int loadProgress = 0;
   private static String[] mainMenuItems;
   private static final char[] emptyChars = "".toCharArray();
   public static Display display;
   public static int screenHeight;
   public static int screenWidth;
   private static int difficulty;
   private static String noText;
   private static String yesText;
   private static boolean keyReleased;
   private static int pointerX;

   // Fields that nothing reads, among them other names for values that the fields above and below
   // hold under one name.
   private static String subtitleText;
   private static String continueText;
   private static String newGameText;
   private static String optionsText;
   private static String helpText;
   private static String exitText;
   private static String backText;
   private static String selectText;
   private static Sprite[] dialogSprites;
   private static String[] dialogLines;
   private static int[] lineOffsets;
   private static char[] inputChars;
   private static char[] inputBuffer;
   private static int inputLength;
   private static boolean menuShown;
   private static int panelWidth;
   private static int panelHeight;
   private static int textY;
   public static boolean layoutDirty;
   private static int[] scrollRange = new int[2];
   private static int selectedIndex;
   private static char[][] wrappedText;
   private static int lineCount;
   private static int firstLine;
   private static boolean arrowsVisible = true;
   private static int bottomBarHeight;
   private static boolean vibrationOn = false;
   private static int frameCounter;
   private static String statusText;
   private static int mapWidth;
   private static int mapHeight;
   private static int[] mapData;
   private static byte[][] layerData;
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
   private static Sprite[] iconSprites;
   private static Sprite titleSprite;
   private static Sprite hudSprite;
   private static Sprite buttonSprite;
   private static Sprite numberSprite;
   private static char[][] softKeyLabels;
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
   private static int shopItemCount;
   private static int shopX;
   private static int shopY;
   private static int shopWidth;
   private static Sprite[] effectSprites;
   private static Sprite effectSprite;
   private static String loaderText;
   private static int[] loadSteps;
   private static Sprite[] loadedSprites;
   private static int[] guardValues = {2, -2000000000};
   private static Object[] guardObjects = {null, null, new Integer(570360371)};
   private static int[] guardAlias = GameScreen.guardValues;
   private static Object[] resourceCache;
   private static int cacheSize;
   private static int cacheIndex;
   private static int[] comboCounts = new int[3];
   private static int[] comboTimers = new int[3];
   private static int[] comboBonus = {20, 10, 70};
   private static int[] touchPoint = new int[2];
   private static int[] pathX;
   private static int[] pathY;
   private static int pathLength = 0;
   private static boolean pathActive = false;
   private static boolean pathDone;
   private static boolean[] bonusActive = new boolean[5];
   private static int[] bonusX = new int[5];
   private static int[] bonusY = new int[5];
   private static int bonusTimer;
   private static int[] enemyIds;
   private static boolean[] enemyAlive;
   private static int[] enemyHealth;
   public static int[] stats;
   private static int[] statMax;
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
   public static final int[] itemValues = {20, 40, 30, 50, 100, 30};
   private static int[] levelBonuses = {500, 500, 750, 1000, 1000};
   public static final int[] speedTable;
   private static int speedTableLast = (speedTable = new int[]{0, 0, 10000, 3, 5000, 3, 5000, 5}).length / 2 - 1;
   private static int[] zoomTable;
   private static int zoomTableLast = (GameScreen.zoomTable = new int[]{100, 111, 133, 167}).length - 1;
   private static int[] delayTable;
   private static int delayTableLast = (GameScreen.delayTable = new int[]{5000, 4000, 3000, 2000}).length - 1;
   private static int[] spawnTable;
   private static int[][][] spawnWaves;
   private static int[][][] spawnOffsets;
   public static int score;
   private static int displayedScore;
   public static String playerName;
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
   private static int demoStep;
   private static int demoTimer;
   private static int demoKey;
   private static boolean tutorial;
   private static int tutorialStep;
   private static int tutorialTimer;
   private static Actor[] actors;
   private static int actorCount;
   private static Vector pendingEvents;
   private static int[] eventData;
   private static int shakeX;
   private static int shakeY;
   private static int shakeTime;
   private static int flashTime;
   public static boolean showFps;
   public static int[] settings;
   public static int[] defaultSettings;
   public static int messageTimer;
   public static int messageY;
   private static int messageColor;
   public static int canvasOffsetX;
   public static int canvasOffsetY;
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
   private static boolean bossActive;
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
   private static Player player;
   private static Hashtable soundCache;
   private static int menuVariant;
   private static int pauseTime;
   private static int nextEventTime;
   public static int frameDelay;
   private static boolean running;
   private static boolean painting;
   private static Image offscreenImage;
   private static String resourcePrefix;
   private static GameScreen systemFont;
   private static int suspendCount;
   public static int keyState;
   private static Thread soundThread;
   private static int speedLevel;
   private static String errorText;
   private static String retryText;
   private static String waitText;
   private static String warningText;
   private static String infoText;
   private static String doneText;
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
   private static int pointerY;
   private int fontColor;
   private Sprite glyphSheet;
   private int[] charIndexes;
   private byte[] glyphWidths;
   private byte[] glyphOffsets;
   private byte[] bufferBytes;
   private byte[] flagMap;
   private static String[] labels;
   private static int activeCell;
   private static int actionSlot;
   private static char[][] extraRows;
   private static int activeIndex;
   private static int[] actionIds;
   private static byte blockTypeA;
   private static byte altCursorState;
   private static byte blockTypeC;
   private static byte altCursorFlags;
   public static int shapeCount;
   private static boolean showPrompt;
   private static int pressCount;
   private int fontHeight;
   private int lineSpacing;
   private int spaceWidth;
   private int baseline;
   private byte[] glyphMap;
   private static String baseText;
   private static String cacheName;
   private static String extraName;
   private static String mainMenuKey;
   private static String gameOverKey;
   private static String menuSave;
   private static String menuExit;
   private static String menuScore;
   private static String textL;
   private static String textM;
   private static String textN;
   private static String helpBody;
   private static String helpName;
   private static byte[] byteArrayL;
   private static Thread animThread;
   private static Object[] argsCache = {null, null, new Integer(570360371)};
   private static GameScreen backup;
   private static int activeMode;
   private static boolean demoActive;
   private static String labelAl2;
   private static String labelAm2;
   private static boolean outsideLevelSelect;
   private int textOffset;
   private int[] charCodes;
   private static String captionText;
   private static String noteText;
   private static String extraText;
   private static int frameTick;
   private static int promptCount;
   private static int lastPromptCount;
   private static boolean loaded;
   private static String levelMessage;
   private static String plainItemText;
   private static String[] ammoTexts;
   private static String[] secondBonusTexts;
   private static String[] speedTexts;
   private static String[] healthTexts;
   private static String[] bonusTexts;
   private static boolean bonusUsed;
   public static boolean placing;
   public static int specialCount;
   public static int extraCount;
   private static Actor markerActor;
   private static Actor focusActor;
   private static boolean guideHidden;
   private static boolean outOfPlay;
   private int scrollY;
   private byte[] glyphData;
   private static String[] labelsB;
   private static String labelD;
   private static int cacheNext = 0;
   private static boolean anyActive;
   public static int pendingCount;
   public static int bonusLevel;
   private static int[] cellMarks;
   private static Sprite sprTopIcon;
   private static Sprite hudLayer;
   private static Sprite levelSprite;
   private static Actor engineF;
   private static Actor[] enginesA;
   private static Actor dialogSprite;
   private static int bannerY;
   private int charSpacing;
   private static String[] textLines;
   private static Vector itemList = new Vector(3);
   private static int dialogResult;
   private static int dialogSelection;
   private static int[] dialogChoices;
   private static int actionResult;
   private static char[] textChars;
   private static char[] lineChars;
   public static boolean inputReceived;
   private static int languageIndex;
   private static char[][] wrappedLines;
   private static Sprite frameSprite;
   private static Sprite packedSprite;
   private static Sprite extraSprite;
   private static boolean splashFlag = false;
   private static int defaultPack;
   private static int[] timerValues = new int[5];
   private static byte soundMode;
   private static boolean soundOn;
   private static boolean settingsLoaded;
   private static int startMode;
   private static int keyEvents;
   private static String leftLabel;
   private static String rightLabel;
   private static char[] wordBreakChars;
   private static char[] leadingChars;
   private static char[] hyphenChars;
   private static char[] trailingChars;
   private static char[] lineBreakChars;
   private static boolean fullRepaint;
   private Sprite layer;
   private int cursorY3;
   private byte[] cellData;
   private static int progressTotal;
   private static int progressTag;
   private static int progressValue;
   static byte[][] rawData;
   static int[][][] frameTables;
   private static boolean[][] loadedFlags;
   private static int[] pendingKeys = new int[3];
   private static int[] pendingSlots = new int[3];
   private static boolean pausedFlag = false;
   private static boolean showStringIds;
   private static boolean arrived;
   private static int[] columnBounds;
   private static int passScore;
   private int charWidth;
   private int advanceWidth;
   private int[] charOffsets;
   private static String headerText;
   private static String promptText;
   public static int distance = 0;
   private static Sprite[] spriteSet;
   private static String[] menuTexts;
   private static int viewX;
   private static int viewY;
   private static int clipHeight;
   private static char[][] charRows;
   static short[] stringTable;
   private static int[][][] frameBounds;
   private static int animFrame;
   private static int pathReadIndex;
   private static int pathWriteIndex;
   private static boolean flagQ;
   private static Actor txtA;
   public static int[][] getRectTable;
   private static Sprite alertIcon;
   private static Sprite markerSprite;
   private static int buttonMargin;
   private Sprite sprite;
   private int[] charX;
   private int[] charWidths;
   private byte[] glyphHeights;
   private static String[] lines;
   private static Vector messageQueue = new Vector(3);
   private static String[] texts;
   private static int dialogPage;
   private static boolean dialogModal = false;
   private static boolean[] layerVisible;
   static int[][][] animData;
   private static int[][][] frameRects;
   private static int customerCount;
   private static int[] tutorialSeats;
   private static Actor sparkleAnim;
   private static Actor walkAnim;
   private static Actor steamAnim;
   private static Actor glowAnim;
   private static Actor pulseAnim;
   private static Actor highlightAnim;
   private static Actor effectAnim;
   private static Actor popAnim;
   private static boolean popActive;
   private static GameScreen dialogOwner;
   private byte[] fontBitmap;
   private byte[] charMap;
   private byte[] charKerning;
   private byte[] charFlags;
   private static String soundOption;
   private static String resetOption;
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
   private static Sprite textSprite;
   private static String debugSettingsTitle;
   private static String debugRootTitle;
   private static int[] defaultPromptLayout = {2, -2000000000};
   private static Object[] defaultPromptArgs = {null, null, new Integer(570360371)};
   private static int[] statValues;
   private static boolean[] statFlags;
   private static int[] settingValues;
   private static byte statusByte;
   public static AppDescriptor midlet;
   private static int subState;
   private static GameScreen softKeyFont;
   private static Sprite positiveLabelSprite;
   private static Sprite negativeLabelSprite;
   private static String confirmOption;
   private static int[] loadedResources;
   private int letterSpacing;
   private static int dialogState;
   public static boolean playing;
   private static Sprite arrowSprite;
   private static int margin;
   private static boolean confirmPending = false;
   private static String totalLabel;
   private static String bestLabel;
   private static String scoresTitle;
   private static String infoTitle;
   private static String moreLabel;
   private static int maxLevel;
   private static String[] modeNames;
   private static String[] categoryNames;
   private static String completedText;
   private static Sprite[] worldSprites;
   private static Sprite stripSprite;
   private static Sprite slotSprite;
   private static Sprite playedSlotSprite;
   private static Sprite selectedSlotSprite;
   private static Sprite starSlotSprite;
   private static char[][] infoLines;
   private static int worldIndex;
   private static int currentWorld;
   private static int worldScroll;
   private static char[][] pageText;
   private static int moreIndex;
   private static int selectedLevel;
   private static int playedCount;
   private static boolean[] levelFlags;
   private static int[] modeScores;
   public static boolean challengeMode = false;
   private static int primaryChoice;
   private static int secondaryChoice;
   private static String resumeLabel;
   private static String confirmText;
   private static String questionText;
   private static String questionTitle;
   private static String doneTitle;
   private static int confirmChoice;
   private static boolean inGame;
   private static String moreTarget;
   private static String moreText;
   private static int moreChoice;
   private static boolean helpHidden;
   private static String version;
   private static int stateTicks;
   private static boolean stateChanged;

   static {
      (new char[1])[0] = '*';
      (new char[1])[0] = '#';
      soundEnabled = true;
      currentPlayer = null;
      player = null;
      players = null;
      soundCache = null;
      volume = 50;
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      state = -1;
      menuVariant = -1;
      idleThreshold = 0;
      pauseTime = 0;
      currentCommand = 2000000000;
      nextEventTime = 2000000000;
      repaintPending = false;
      running = false;
      backBuffer = null;
      offscreenImage = null;
      exitUrl = null;
      resourcePrefix = null;
      menuFont = new GameScreen(Font.getDefaultFont(), 16777215);
      systemFont = new GameScreen(Font.getDefaultFont(), 16777215);
      frameMode = 0;
      keyState = 0;
      upsellTrigger = 2;
      speedLevel = 2;
      difficulty = 1;
      demoEnabled = false;
      requestPending = false;
      noSettings = false;
      showDetail = false;
      useDoubleBuffer = false;
      detailReady = false;
      doubleBuffered = false;
      detailError = false;
      noLabel = " ".toCharArray();
      spaceChars = " ".toCharArray();
      selectLabel = "OK".toCharArray();
      okChars = "OK".toCharArray();
      exitLabel = "DELETE".toCharArray();
      deleteChars = "DELETE".toCharArray();
      softKeyBarHeight = 0;
      keyIndex = 0;
      fullRedraw = true;
      repaintNeeded = true;
      ignoreNotify = false;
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
         (stream = new DataInputStream(streamResource(dataId))).readUnsignedByte();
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
         stream.close();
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
         if((anchor & Graphics.HCENTER) != 0) {
            x -= this.measureChars(chars, start, length) / 2;
         }

         if((anchor & Graphics.RIGHT) != 0) {
            x -= this.measureChars(chars, start, length);
         }

         if((anchor & Graphics.BOTTOM) != 0) {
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

   private static void openDialog(int state, String title) {
      if(!confirmItemsBuilt) {
         confirmItems = new String[]{yesText, noText};
         confirmItemsBuilt = true;
      }

      switch(state) {
      case 0:
         showDialog(menuItems, menuFont, title, null);
         layoutPanel(screenWidth / 2, screenHeight / 2, 0, 0, 432);
         underlineHeader = true;
         selectLine(savedSelection);
         updateSoftKeys(3);
         break;
      case 1:
         optionItems.removeAllElements();
         optionItems.addElement(optionText);
         if(GameScreen.state == 1) {
            optionItems.addElement(extraOptionText);
         }

         showDialog(toStringArray(optionItems), menuFont, title, null);
         layoutPanel(screenWidth / 2, screenWidth / 2, screenWidth * 3 / 4, 0, 176);
         break;
      case 2:
         showDialog(confirmItems, menuFont, title, null);
         layoutPanel(screenWidth / 2, screenHeight / 2, screenWidth / 3, 0, 176);
         break;
      case 3:
         showDialog(new String[]{new StringBuffer().append(optionText).append(" ").append(soundEnabled?onText:offText).toString()}, menuFont, title, null);
         layoutPanel(screenWidth / 2, screenWidth / 2, screenWidth * 3 / 4, 0, 176);
         break;
      case 4:
         showMessage(messageText, menuFont, title, null);
         updateSoftKeys(2);
         break;
      default:
         break;
      }

      fullRedraw = true;
      currentState = state;
   }

   private static void updateBorderSize() {
      borderSize = borderSprite.height;
   }

   private static void resetLayout(int mode) {
      dialogMode = mode;
      panelX = borderSize;
      panelY = borderSize;
      areaWidth = screenWidth - (borderSize << 1);
      areaHeight = screenHeight - (borderSize << 1) - bottomMargin;
      layoutFlags = borderSize;
      dialogVisible = true;
      panelSprites = null;
      messages = null;
      charTable = null;
      setTexts(null, null);
   }

   private static void showDialog(String[] lines, GameScreen font, String title, String footer) {
      resetLayout(0);
      messages = lines;
      currentIndex = 0;
      cursorRow = 0;
      dialogFont = font;
      setTexts(title, null);
      refreshLayout();
   }

	/** Switches the menu to the given state; state 8 goes back to the previous one. */
	private static void setMenuState(int state)
	{
		int selection = 0;
		int softKeys = 0;
		animating = true;
		if (state != -1 && state != 0)
		{
			if (state == 8)
			{
				state = ((Integer) stateStack.pop()).intValue();
				selection = ((Integer) backStack.pop()).intValue();
			}
		}
		else
		{
			stateStack.removeAllElements();
			backStack.removeAllElements();
		}
		switch (state)
		{
			case 0:
				{
					currentState = -3;
					panelFilled = false;
					showDialog(mainMenuItems, menuFont, null, null);
					int centerX = screenWidth >> 1;
					int top = borderSize + gameSprite.height;
					layoutPanel(centerX, top + menuFont.lineHeight, screenWidth, screenHeight, 404);
					softKeys = 17;
					playMusic(184550261);
					break;
				}
			case 2:
				{
					// total of all level scores, then the best score of each category
					int[] totals = new int[4];
					for (int level = 0; level < 50; level++)
					{
						totals[0] += levelScores[level];
					}
					for (int category = 0; category < 3; category++)
					{
						for (int row = 0; row < 5; row++)
						{
							totals[category + 1] = Math.max(bonusScores[row * 3 + category], totals[category + 1]);
						}
					}
					StringBuffer buffer;
					(buffer = new StringBuffer(100)).append('\u000b').append(storyLabel).append('\n');
					buffer.append('\u000b').append(totals[0]);
					buffer.append("\n\n").append('\u000b').append(endlessLabel).append('\n');
					for (int category = 1; category < totals.length; category++)
					{
						buffer.append('\u000b').append(columnNames[category - 1]).append('\n');
						buffer.append('\u000b').append(totals[category]).append('\n');
						buffer.append('\n');
					}
					showMessage(buffer.toString(), menuFont, scoresLabel, null);
					break;
				}
			case 5:
				openDialog(1, optionsLabel);
				softKeys = 4;
				break;
			case 6:
				openDialog(0, helpLabel);
				softKeys = 1;
				break;
			case 7:
				showMessage(new StringBuffer().append(aboutText).append("\nv").append(appVersion).append(aboutFooter).toString(), menuFont, aboutLabel, null);
				break;
			case 13:
			case 14:
				updateLevelInfo();
				dialogVisible = false;
				pageScroll = screenWidth * shownPage;
				softKeys = 1;
				break;
			case 16:
				showMessage((String) null, menuFont, "ENDLESS SHIFT", "DEMO");
				layoutPanel(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 0;
				break;
			case 17:
				showMessage(new StringBuffer().append("\n").append(buyUrl).toString(), menuFont, labelAj2, null);
				layoutPanel(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				if (currentMenu == upsellTrigger && demoUrl != null)
				{
					softKeys = 3;
					break;
				}
				softKeys = 2;
				break;
			case 19:
				showMessage(new StringBuffer().append("\n").append(failText).toString(), menuFont, failButtonLabel, null);
				layoutPanel(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 3;
				break;
			case 20:
				showMessage(new StringBuffer().append("\n").append(labelAf2).toString(), menuFont, decodeString(570360386), null);
				layoutPanel(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				break;
			case 21:
				showMessage(new StringBuffer().append("\n").append(buyUrl).toString(), menuFont, labelAj2, null);
				layoutPanel(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 2;
				break;
			case 22:
				showMessage(new StringBuffer().append("\n").append(buyUrl).toString(), menuFont, labelAj2, null);
				layoutPanel(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				if (currentMenu == upsellTrigger && demoUrl != null)
				{
					softKeys = 3;
					break;
				}
				softKeys = 2;
				break;
			case 23:
				if (upsellType != difficulty && (upsellType != upsellTrigger || upsellUrl != null))
				{
					break;
				}
				showMessage(unescape(upsellMessage), menuFont, cmdContinue, null);
				layoutPanel(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 2;
				break;
			default:
				break;
		}
		selectLine(selection);
		if (!stateStack.empty() && state != 0)
		{
			softKeys |= 2;
		}
		if (state != 2000000001)
		{
			updateSoftKeys(softKeys);
		}
		currentCommand = state;
		keyPresses = 0;
		fullRedraw = true;
	}

	private static void paintMenu(Graphics g)
	{
		if (currentCommand == 0)
		{
			gameSprite.drawAnchored(g, screenWidth >> 1, borderSize + 2, 17);
		}
		if (currentCommand == 13 || currentCommand == 14)
		{
			int infoHeight = menuFont.lineHeight * 3 + 1;
			int bottom = screenHeight - borderSize;
			int width = screenWidth - (borderSize << 1);
			g.setColor(16770766);
			g.fillRect(borderSize, bottom - infoHeight - 2, width, infoHeight + 2);
			for (int line = 0; line < boardLines.length; line++)
			{
				menuFont.drawCharsAligned(g, boardLines[line], screenWidth >> 1, bottom - infoHeight + line * menuFont.lineHeight + 2 - 2, 17);
			}
			int barY = bottom - (emptySprite.height << 1) - infoHeight;
			g.setColor(6605055);
			g.fillRect(borderSize, borderSize, width, gridSprite.height << 1);
			int skyLeft = borderSize;
			int skyTop = borderSize + (gridSprite.height << 1);
			int skyHeight = barY - (gridSprite.height << 1);
			// vertical colour gradient behind the world pictures
			for (int row = 0; row < skyHeight; row++)
			{
				int red = 0;
				int green = 59;
				int blue = 20;
				if (skyHeight != 1)
				{
					red = 0 + row / (skyHeight - 1);
					green = 59 + row * 93 / (skyHeight - 1);
					blue = 20 + row * 17 / (skyHeight - 1);
				}
				g.setColor(red << 16 | green << 8 | blue);
				g.fillRect(skyLeft, skyTop + row, width, 1);
			}
			g.setColor(2634098);
			g.fillRect(borderSize, barY, width, emptySprite.height << 1);
			if (currentCommand == 13)
			{
				int first = currentScore / 10 * 10;
				int x = 3 + borderSize + (width >> 1) / 10;
				for (int slot = 0; slot < 10; slot++)
				{
					if (slot + first == currentScore)
					{
						arrowFrame.drawAnchored(g, x, barY + emptySprite.height, 3);
					}
					else if (levelScores[slot + first] == 0)
					{
						emptySprite.drawAnchored(g, x, barY + emptySprite.height, 3);
					}
					else if (levelPassed[slot + first])
					{
						bulletFrame.drawAnchored(g, x, barY + emptySprite.height, 3);
					}
					else
					{
						cursorFrame.drawAnchored(g, x, barY + emptySprite.height, 3);
					}
					x += width / 10;
				}
			}
			else if (currentCommand == 14)
			{
				int first = currentScore / 3 * 3;
				int x = borderSize + (width >> 1) / 3;
				for (int slot = 0; slot < 3; slot++)
				{
					if (slot + first == currentScore)
					{
						g.setColor(16770766);
						g.fillRect(borderSize + 3 + slot * width / 3, barY + emptySprite.height - (menuFont.lineHeight >> 1) - 1, width / 3 - 6, menuFont.lineHeight + 2);
					}
					menuFont.drawTextCentered(g, columnNames[slot], x, barY + emptySprite.height - (menuFont.lineHeight >> 1));
					x += width / 3;
				}
			}
			for (int x = -(pageScroll >> 2) % gridSprite.width; x < screenWidth; x += gridSprite.width)
			{
				gridSprite.drawAt(g, x, gridSprite.height + borderSize);
			}
			int worldX = 0;
			for (int world = 0; world < 5; world++)
			{
				// only the worlds overlapping the visible area are drawn
				if (worldX <= pageScroll && worldX + screenWidth > pageScroll || worldX >= pageScroll && worldX < pageScroll + screenWidth)
				{
					buttonFrames[world].drawAnchored(g, worldX - pageScroll + (screenWidth >> 1), 0 + (borderSize + barY >> 1), 3);
				}
				worldX += screenWidth;
			}
			paintFrame(g, false);
			if (currentScore < maxScore)
			{
				arrowUpSprite.transform = 5;
				arrowUpSprite.drawAnchored(g, screenWidth - borderSize, barY + emptySprite.height, 6);
				arrowUpSprite.transform = 0;
			}
			if (currentScore > 0)
			{
				arrowUpSprite.transform = 6;
				arrowUpSprite.drawAnchored(g, borderSize, barY + emptySprite.height, 10);
				arrowUpSprite.transform = 0;
			}
		}
		if (currentState == 2 && currentCommand == 5)
		{
			int y = panelY - menuFont.lineHeight * charRowsC[1].length;
			for (int line = 0; line < charRowsC[1].length; line++)
			{
				menuFont.drawClipped(g, charRowsC[0], charRowsC[1][line], charRowsC[2][line], screenWidth >> 1, y, borderSize, y, screenWidth, screenHeight, 17);
				y += menuFont.lineHeight;
			}
		}
	}

	private static void pushState(int state, int selection)
	{
		stateStack.push(integerCache[state]);
		backStack.push(integerCache[selection]);
	}

	private static void buildMenu()
	{
		Vector items = new Vector(10);
		if (demoEnabled)
		{
			items.addElement(cmdSound);
			if (cmdContinue != null)
			{
				items.addElement(cmdContinue);
			}
		}
		items.addElement(storyLabel);
		if (elapsedTime > 0 && !demoEnabled)
		{
			items.addElement(endlessLabel);
		}
		items.addElement(scoresLabel);
		if (!noSettings)
		{
			items.addElement(optionsLabel);
		}
		items.addElement(helpLabel);
		items.addElement(aboutLabel);
		if (!demoEnabled && cmdContinue != null)
		{
			items.addElement(cmdContinue);
		}
		items.addElement(cmdOptions);
		mainMenuItems = toStringArray(items);
		if (cmdContinue != null)
		{
			for (int index = 0; index < items.size(); index++)
			{
				if (((String) items.elementAt(index)).equals(cmdContinue))
				{
					blinkRow = index;
					return;
				}
			}
		}
	}

	/** Fills the three info lines shown under the selected level. */
	private static void updateLevelInfo()
	{
		String name;
		int score;
		if (endlessMode)
		{
			name = optionLabels[targetPage];
			score = bonusScores[currentScore];
		}
		else
		{
			name = formatWithArgs(buttonLabels[targetPage], new String[]{String.valueOf(currentScore % 10 + 1)});
			score = levelScores[currentScore];
		}
		boardLines[0] = name.toCharArray();
		boardLines[1] = score == 0 ? noScoreText.toCharArray() : formatWithArgs(hintFormat, new String[]{String.valueOf(score)}).toCharArray();
		if (!endlessMode && levelPassed[currentScore])
		{
			boardLines[2] = flagHint.toCharArray();
			return;
		}
		boardLines[2] = emptyChars;
	}
// Text dialogs, the selection list, progress and sprite panels, panel layout
// and the movement checks for the restaurant's tiles.
    private static Sprite[] panelSprites;
    private static GameScreen dialogFont;
    private static String[] messages;
    private static int[] choices;
    private static int dialogMode;
    private static char[] headerChars;
    private static char[] footerChars;
    private static int headerWidth;
    private static boolean underlineHeader;
    private static int panelX;
    private static int panelY;
    private static int areaWidth;
    private static int areaHeight;
    private static int layoutFlags;
    public static boolean dialogVisible;
    private static int[] layoutResult = new int[2];
    private static int currentIndex;
    private static int cursorRow;
    private static char[][] charTable;
    private static int visibleRows;
    private static int maxScroll;
    private static int firstVisibleRow;
    private static boolean animating = true;
    private static Sprite borderSprite;
    private static Sprite cornerSprite;
    private static Sprite highlightSprite;
    private static Sprite arrowDownSprite;
    private static Sprite arrowUpSprite;
    private static int borderSize;
    private static int bottomMargin;
    private static boolean panelFilled = false;
    private static boolean frameShown = false;
    private static int blinkCounter = 0;
    private static String hintText;
    private static int[] baseValues;
    private static byte[][] frameData;
    private static byte[] cellTypes;
    static int[] cellValues;
    static short[] cellWidths;
    static short[] cellHeights;
    private static byte[] bitmapBytes;
    static byte[] tileFlags;
    private static byte[] groupIndexes;
    static Sprite[] tileSprites;
    private static short[] rowCounts;
    static short[][] swapKeys;
    static short[][] swapValues;
    private static boolean[] groupLoaded;
    private static short[] groupCounts;
    static byte[][] layerCounts;
    static short[][][] animTable;
    static short[][][] layerX;
    static short[][][] layerY;
    private static short[] animCounts;
    private static short[][] animFrameCounts;
    static short[][][] animFrames;
    static int[][][] animDelays;
    private static byte[] stateBytes;
    private static boolean[][] frameSetLoaded;
    private static int[][][] frameMasks;
    static byte[][] swapRows;
    private static int blinkRow;
    private static Cell[] tables;
    public static int eggCount;
    public static int followerCount;
    private static int currentCommand;
    private static Sprite defaultIcon;

    private static final int STATE_COUNT = 15;
    private static final int MAX_SKIN_COUNT = 16;
    private static final int TILE_COUNT = 833;
    private static final int SPRITE_COUNT = 37;
    private static final int ROW_TYPES = 8;

    private static void setTexts(final String title, final String footer) {
        headerChars = footerChars = null;
        underlineHeader = false;
        if (title != null) {
            headerChars = title.toCharArray();
            GameScreen screen = dialogFont;
            String text = title;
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
            headerWidth = w;
        }
        if (footer != null) footerChars = footer.toCharArray();
    }

    private static void showMessage(final String txt, final GameScreen font, final String title, final String footer) {
        resetLayout(1);
        messages = new String[]{txt};
        dialogFont = font;
        setTexts(title, footer);
        refreshLayout();
        panelY += areaHeight - getContentAvailableHeight();
        areaHeight = getContentAvailableHeight();
    }

    private static void showPaddedMessage(final String txt1, final String txt2,
            final GameScreen font, final String title, final String footer) {
        resetLayout(1);
        dialogFont = font;
        setTexts(title, footer);
        int ourTxtHeight
                = (dialogFont.wrapText(txt1, areaWidth - 4)[1].length
                + dialogFont.wrapText(txt2, areaWidth - 4)[1].length)
                * getLineHeight();
        int padding = Math.max(2, (getContentAvailableHeight() - ourTxtHeight) / getLineHeight());
        StringBuffer sb = new StringBuffer(txt1);
        for (int i = 0; i < padding; i++) {
            sb.append('\n');
        }
        sb.append(txt2);
        messages = new String[]{sb.toString()};
        refreshLayout();
        panelY += areaHeight - getContentAvailableHeight();
        areaHeight = getContentAvailableHeight();
    }

    private static void showSprite(final Sprite sprite, final int timeOut) {
        resetLayout(3);
        panelSprites = new Sprite[]{sprite};
        choices = new int[]{timeOut < 0 ? Integer.MAX_VALUE : timeOut};
        keyPresses = keysHeld = 0;
        refreshLayout();
    }

    private static void refreshLayout() {
        String newStr = null;
        switch (dialogMode) {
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
                layoutPanelFixed(panelSprites[0].width, panelSprites[0].height);
                break;
            default:
                break;
        }
        if (newStr != null) layoutText(newStr);
    }

    private static void layoutText(String newStr) {
        if (newStr != null) {
            charTable = dialogFont.wrapText(newStr, areaWidth - 4);
            int maxLen;
            visibleRows
                    = Math.min(maxLen = charTable[1].length, getContentAvailableHeight() / getLineHeight());
            maxScroll = maxLen - visibleRows + 1;
            firstVisibleRow = 0;
            int preferredWidth = 0;
            if ((layoutFlags & 0x40) != 0) {
                for (int i = 0; i < charTable[3].length; i++) {
                    preferredWidth = Math.max(charTable[3][i], preferredWidth);
                }
            } else {
                preferredWidth = areaWidth;
            }
            layoutPanelFixed(preferredWidth + 4,
                    visibleRows * getLineHeight() + 4);
        }
    }

    private static String getSelectedLine() {
        String result = null;
        switch (dialogMode) {
            case 0:
                result = messages[currentIndex];
                break;
        }
        return result;
    }

    private static void selectLine(final int row) {
        switch (dialogMode) {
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

    private static void moveSelection(final int amount) {
        selectLine(currentIndex + amount);
    }

    private static boolean handleCommonEvent(int code, int param, Object data) {
        if (!dialogVisible) {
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
                        Thread.sleep(85L);
                    } catch (InterruptedException ie) {
                    }
                    break;
                }

                int xPos = panelX;
                int yPos = panelY;
                int xLen = areaWidth;
                int yLen = areaHeight;
                int headerY = yPos;
                int footerY = yPos;
                int step = getLineHeight() + 2;
                int maxLen = xLen;
                if (footerChars != null) {
                    footerY -= step;
                    maxLen = Math.max(maxLen, dialogFont.measure(footerChars));
                }
                if (headerChars != null) {
                    headerY = footerY - step;
                    maxLen = Math.max(maxLen, dialogFont.measure(headerChars));
                }

                int dx = maxLen - xLen;
                if (panelFilled) {
                    g.setColor(0xFFE6CE);
                    g.fillRect(xPos - dx / 2, headerY, xLen + dx, yLen + (yPos - headerY));
                }
                if (headerChars != null) {
                    dialogFont.drawCharsAligned(g, headerChars, screenWidth / 2, headerY,
                            Graphics.TOP | Graphics.HCENTER);
                    if (underlineHeader) {
                        g.setColor(0x963232);
                        int underlineX = (screenWidth - headerWidth) >> 1;
                        g.fillRect(underlineX, headerY + dialogFont.lineHeight, headerWidth, 2);
                    }
                }
                if (footerChars != null) {
                    dialogFont.drawCharsAligned(g, footerChars, screenWidth / 2, footerY,
                            Graphics.TOP | Graphics.HCENTER);
                }
                if (currentState == 2 && currentCommand == 5) {
                    for (int i = 0; i < charRowsC[1].length; i++) {
                        yPos += dialogFont.lineHeight;
                    }
                }

                switch (dialogMode) {
                    case 0: {
                        int xItem = xPos + 2;
                        int yItem = yPos + cursorRow * getLineHeight();
                        int rowWidth = areaWidth - 4;
                        int rowHeight = getLineHeight();
                        if (highlightSprite != null) {
                            int yTop = yItem - ((highlightSprite.height - dialogFont.lineHeight) >> 1);
                            int yIcon = yTop + (rowHeight >> 1) - (highlightSprite.height >> 1);
                            drawSprite(g, highlightSprite, xItem, yIcon, 2);
                            highlightSprite.drawAnchored(g, xItem + rowWidth, yIcon, Graphics.TOP | Graphics.RIGHT);
                            g.setColor(0x0076A3);
                            g.drawLine(xItem + highlightSprite.width, yTop, xItem + rowWidth - highlightSprite.width, yTop);
                            int yBottom = yTop + rowHeight;
                            g.drawLine(xItem + highlightSprite.width, yBottom, xItem + rowWidth - highlightSprite.width, yBottom);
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
                        g.fillRect(xItem - 2, yItem - 2, rowWidth, rowHeight);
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
                        panelSprites[0].drawAnchored(g, xPos, yPos, Graphics.TOP | Graphics.LEFT);
                        resetClip(g);
                        if (demoEnabled) {
                            if (hintText == null) {
                                hintText = decodeString(570360378);
                                hintText = hintText.toUpperCase();
                            }
                            if (splashIds[splashIndex] == 33555314) {
                                String s = hintText;
                                int x = screenWidth / 2;
                                int y = (screenHeight << 1) / 3;
                                int anchor = Graphics.TOP | Graphics.HCENTER;
                                int off = 1;
                                // outlined text: dark copies around a white one
                                g.setColor(0);
                                g.drawString(s, x, y - off, anchor);
                                g.drawString(s, x - off, y, anchor);
                                g.drawString(s, x + off, y, anchor);
                                g.drawString(s, x, y + off, anchor);
                                g.setColor(0xFFFFFF);
                                g.drawString(s, x, y, anchor);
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
                        if (cmdContinue != null && state == 1 && currentCommand == 0
                                && i == blinkRow && blinkCounter < 7) {
                            skip = true;
                        }
                        if (!skip) {
                            dialogFont.drawClipped(g, charTable[0],
                                    charTable[1][i] + alignOffset,
                                    charTable[2][i] - alignOffset,
                                    xDraw, yDraw, xPos, yPos, xLen, yLen, align);
                        }
                        yDraw += getLineHeight();
                    }
                    resetClip(g);
                    if (firstVisibleRow > 0
                            || dialogMode == 0 && visibleRows < charTable[1].length) {
                        arrowUpSprite.drawAnchored(g, screenWidth >> 1, screenHeight - borderSize - 1,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    if (firstVisibleRow + visibleRows >= charTable[1].length
                            && (dialogMode != 0 || visibleRows >= charTable[1].length)) {
                        break;
                    }
                    arrowDownSprite.drawAnchored(g, screenWidth >> 1, screenHeight - borderSize - 1,
                            Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            }

            // key handling
            case -2000000009: {
                int pressedKeys = keyPresses;
                boolean up = consumeKey(256);
                boolean down = consumeKey(128);
                switch (dialogMode) {
                    case 0:
                        if (up) {
                            moveSelection(-1);
                        } else if (down) {
                            moveSelection(1);
                        }
                        if (state == 1 && currentCommand == 0 && ++blinkCounter > 30) {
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
                            startTimer(0, choices[0]);
                            break;
                        }
                        if (!tickTimer(0, param) && pressedKeys == 0) {
                            break;
                        }
                        dialogMode = -2000000000;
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
                if (dialogMode == 2) {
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
        if (frameShown) {
            drawTiled(g, borderSprite, screenWidth, 0, 0, false, 0);
            drawTiled(g, borderSprite, screenWidth, 0, screenHeight - borderSize, false, 1);
            drawTiled(g, borderSprite, screenHeight, 0, borderSize, true, 6);
            drawTiled(g, borderSprite, screenHeight, screenWidth - borderSize, borderSize, true, 5);

            if (refreshBackground) {
                g.setColor(0xFFE6CE);
                g.fillRect(borderSize, borderSize, screenWidth - (borderSize << 1), screenHeight - (borderSize << 1));
            }
            cornerSprite.transform = 0;
            cornerSprite.drawAt(g, 0, 0);
            cornerSprite.transform = 2;
            cornerSprite.drawAnchored(g, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
            cornerSprite.transform = 3;
            cornerSprite.drawAnchored(g, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            cornerSprite.transform = 1;
            cornerSprite.drawAnchored(g, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        resetClip(g);
        clearScreen(g);
    }

    private static int getContentAvailableHeight() {
        int result = areaHeight - 4;
        if (headerChars != null) {
            result -= dialogFont.lineHeight + 2;
        }
        if (footerChars != null) {
            result -= dialogFont.lineHeight + 2;
        }
        return result;
    }

    private static int getLineHeight() {
        return highlightSprite != null && dialogMode == 0 ? Math.max(highlightSprite.height, dialogFont.lineHeight) : dialogFont.lineHeight;
    }

    private static void layoutPanel(
            int xPos, int yPos, int xLen, int yLen, int mFlags) {
        panelX = Math.max(panelX, xPos);
        panelY = Math.max(panelY, yPos);
        areaWidth = xLen;
        areaHeight = yLen;
        layoutFlags = mFlags;
        computeBox(panelX, areaWidth, screenWidth - (borderSize << 1),
                (layoutFlags & 0x10) != 0,
                (layoutFlags & 2) != 0,
                (layoutFlags & 0x100) != 0, (layoutFlags & 0x40) != 0);
        panelX = layoutResult[0];
        areaWidth = layoutResult[1];
        computeBox(panelY, areaHeight, screenHeight - (borderSize << 1) - bottomMargin,
                (layoutFlags & 0x20) != 0,
                (layoutFlags & 8) != 0,
                (layoutFlags & 0x200) != 0, (layoutFlags & 0x80) != 0);
        panelY = layoutResult[0];
        areaHeight = layoutResult[1];
        handleCommonEvent(-2000000013, 0, null);
    }

    private static void layoutPanelFixed(int xLen, int yLen) {
        computeAlignedBox(panelX, areaWidth, xLen,
                (layoutFlags & 0x10) != 0,
                (layoutFlags & 2) != 0, (layoutFlags & 0x40) != 0);
        panelX = layoutResult[0];
        areaWidth = layoutResult[1];
        computeAlignedBox(panelY, areaHeight, yLen,
                (layoutFlags & 0x20) != 0,
                (layoutFlags & 8) != 0, (layoutFlags & 0x80) != 0);
        panelY = layoutResult[0];
        areaHeight = layoutResult[1];
        layoutFlags = 0;
    }

    private static void computeBox(int resultX, int resultLen, int screenDim,
                                   boolean centered, boolean align, boolean fit, boolean full) {
        if (fit || full) {
            resultLen = centered ? screenDim : (align ? resultX : screenDim - resultX);
        }
        resultX -= centered ? resultLen / 2 : (align ? resultLen : 0);
        layoutResult[0] = resultX;
        layoutResult[1] = resultLen;
    }

    private static void computeAlignedBox(int resultX, int resultLen, int newLen,
                                          boolean centered, boolean right, boolean full) {
        if (full) {
            if (centered) {
                resultX += (resultLen - newLen) / 2;
            } else if (right) {
                resultX += resultLen - newLen;
            }
            resultLen = newLen;
        }
        layoutResult[0] = resultX;
        layoutResult[1] = resultLen;
    }

    public static boolean drawsOwnTile(
            Actor actor, int cellIndex, int col, int row) {
        boolean result = false;
        byte type = cellTypes[cellIndex];
        if (actor.bank == 0) {
            if (type == -127) {
                if (hands[0] == 3) {
                    sprIcons[handItems[0] - 4].drawAnchored(actor.graphics, col, row + 1, 3);
                }
                result = true;
            } else if (type == -125) {
                if (hands[1] == 3) {
                    sprIcons[handItems[1] - 4].drawAnchored(actor.graphics, col, row + 1, 3);
                }
                result = true;
            } else if ((type & 1) != 0) {
                result = type != firstSlotType && type != secondSlotType && type != firstSlotFlags && type != secondSlotFlags;
            }
        } else if (actor.bank == 1) {
            result = tables[activeLane].drawSeat(actor.graphics, cellIndex, col, row, type);
        } else if (ActorChecks.isListedKind(actor)) {
            if (tables[activeLane].active) {
                if (!(result = type == 1)) {
                    if (type == 2) {
                        if (ActorChecks.isSpecial(actor) && !tables[activeLane].locked) {
                            tables[activeLane].bubble.x = actor.x;
                            tables[activeLane].bubble.y = actor.y;
                            tables[activeLane].bubble.phase = 0;
                            tables[activeLane].bubble.row = row;
                            tables[activeLane].bubble.draw(actor.graphics);
                            result = true;
                        }
                    } else if (!result && type == 3 && !ActorChecks.isMarker(actor)) {
                        result = true;
                    }
                }
            } else {
                result = type != 1;
            }
        } else if (actor.bank == 2) {
            if (type == 1) {
                switch (actor.slot) {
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
                        result = fireCount <= 0;
                        break;
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        result = boostTimer != 0;
                        break;
                    default:
                        break;
                }
            } else if (type == -127) {
                sprIcons[counterOrders[currentRef] - 4].drawAnchored(actor.graphics, col, row + 1, 3);
                result = true;
            }
        }
        return result;
    }

    public static void loadData() {
        try {
            DataInputStream stream
                    = new DataInputStream(streamResource(50332229));
            baseValues = new int[MAX_SKIN_COUNT + 1];
            for (int i = 0; i < MAX_SKIN_COUNT + 1; i++) {
                int[] ints = loadIntArray(i + 623051609);
                baseValues[i] = ints[0];
            }
            groupLoaded = new boolean[STATE_COUNT];
            groupCounts = new short[STATE_COUNT];
            layerCounts = new byte[STATE_COUNT][];
            animTable = new short[STATE_COUNT][][];
            layerX = new short[STATE_COUNT][][];
            layerY = new short[STATE_COUNT][][];
            animCounts = new short[STATE_COUNT];
            animFrameCounts = new short[STATE_COUNT][];
            animFrames = new short[STATE_COUNT][][];
            animDelays = new int[STATE_COUNT][][];
            stateBytes = new byte[STATE_COUNT];
            frameSetLoaded = new boolean[STATE_COUNT][];
            frameMasks = new int[STATE_COUNT][][];
            swapRows = new byte[STATE_COUNT][];
            frameData = new byte[4][];
            for (int i = 0; i < 4; i++) {
                frameData[i] = new byte[stream.readShort()];
                stream.readFully(frameData[i]);
            }
            cellTypes = new byte[TILE_COUNT + SPRITE_COUNT];
            cellValues = new int[TILE_COUNT + SPRITE_COUNT];
            cellWidths = new short[TILE_COUNT + SPRITE_COUNT];
            cellHeights = new short[TILE_COUNT + SPRITE_COUNT];

            bitmapBytes = new byte[TILE_COUNT];
            tileFlags = new byte[TILE_COUNT];
            groupIndexes = new byte[TILE_COUNT];
            tileSprites = new Sprite[TILE_COUNT];
            for (short i = 0; i < TILE_COUNT; i++) {
                cellTypes[i] = stream.readByte();
                cellValues[i] = baseValues[stream.readByte()]
                        + stream.readByte();
                bitmapBytes[i] = stream.readByte();
                tileFlags[i] = stream.readByte();
                groupIndexes[i] = stream.readByte();
            }
            for (short i = TILE_COUNT; i < TILE_COUNT + SPRITE_COUNT; i++) {
                cellTypes[i] = stream.readByte();
                cellValues[i] = stream.readInt();
                cellWidths[i] = stream.readShort();
                cellHeights[i] = stream.readShort();
            }

            rowCounts = new short[ROW_TYPES];

            swapKeys = new short[ROW_TYPES][];
            swapValues = new short[ROW_TYPES][];
            for (short i = 0; i < ROW_TYPES; i++) {
                short count = stream.readShort();
                rowCounts[i] = count;
                swapKeys[i] = new short[count];
                swapValues[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    swapKeys[i][j] = stream.readShort();
                    swapValues[i][j] = stream.readShort();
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
/**
 * Screen and menu controller that keeps nearly all of its state in static fields. Its work is
 * reached through command ids in handleCommand and through the per-group sprite loading in
 * loadGroup.
 */
    private static String storyLabel;
    private static String endlessLabel;
    private static String scoresLabel;
    private static String optionsLabel;
    private static String helpLabel;
    private static String aboutLabel;
    private static String cmdOptions;
    private static String cmdContinue;
    private static int menuReturnCode = 0;
    private static boolean initialized = false;
    private static Stack stateStack;
    private static Stack backStack;
    private static Integer[] integerCache;
    private static String aboutFooter;
    private static String aboutText;
    private static int maxScore;
    private static String[] buttonLabels;
    private static String[] optionLabels;
    private static String[] columnNames;
    private static String hintFormat;
    private static String noScoreText;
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
    private static int elapsedTime;
    public static boolean endlessMode = false;
    public static AppDescriptor appDescriptor;
    private static String cmdSound;
    private static String labelAf2;
    private static String buyUrl;
    private static String failText;
    private static String labelAj2;
    private static String failButtonLabel;
    private static int currentMenu;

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
            if (!groupLoaded[groupId]) {
                groupLoaded[groupId] = true;
                DataInputStream reader = new DataInputStream(streamResource(descriptorResource));
                short totalCells = reader.readShort();
                groupCounts[groupId] = totalCells;
                layerCounts[groupId] = new byte[totalCells];
                animTable[groupId] = new short[totalCells][];
                layerX[groupId] = new short[totalCells][];
                layerY[groupId] = new short[totalCells][];
                // Each cell holds a signed-byte row count followed by that many triples of shorts,
                // in the order anim, layer A, layer B.
                for (int i = 0; i < totalCells; i++) {
                    byte cellRows = reader.readByte();
                    layerCounts[groupId][i] = cellRows;
                    animTable[groupId][i] = new short[cellRows];
                    layerX[groupId][i] = new short[cellRows];
                    layerY[groupId][i] = new short[cellRows];
                    for (int r = 0; r < cellRows; r++) {
                        animTable[groupId][i][r] = reader.readShort();
                        layerX[groupId][i][r] = reader.readShort();
                        layerY[groupId][i][r] = reader.readShort();
                    }
                }
                short totalAnimations = reader.readShort();
                animCounts[groupId] = totalAnimations;
                animFrameCounts[groupId] = new short[totalAnimations];
                animFrames[groupId] = new short[totalAnimations][];
                animDelays[groupId] = new int[totalAnimations][];
                for (int i = 0; i < totalAnimations; i++) {
                    byte animFrameCount = reader.readByte();
                    animFrameCounts[groupId][i] = animFrameCount;
                    animFrames[groupId][i] = new short[animFrameCount];
                    animDelays[groupId][i] = new int[animFrameCount];
                    for (int f = 0; f < animFrameCount; f++) {
                        animFrames[groupId][i][f] = reader.readShort();
                        // Stored delays are ten times the raw value, so a raw 5 becomes 50.
                        animDelays[groupId][i][f] = 10 * reader.readShort();
                    }
                }
                byte entries = reader.readByte();
                stateBytes[groupId] = entries;
                frameSetLoaded[groupId] = new boolean[entries];
                frameMasks[groupId] = new int[entries][];
                swapRows[groupId] = new byte[entries];
                for (int i = 0; i < entries; i++) {
                    // 27 words give 864 bits, enough for one bit per frame across the 833 frames
                    // scanned below. A 27-word mask is followed by one extra byte.
                    int[] maskData = new int[27];
                    for (int j = 0; j < maskData.length; j++) {
                        maskData[j] = reader.readInt();
                    }
                    frameMasks[groupId][i] = maskData;
                    swapRows[groupId][i] = reader.readByte();
                }
                reader.close();
            }
            // A frame set is marked loaded before its sprites are built, so a set whose loading
            // throws is not tried again.
            if (frameSetLoaded[groupId][frameIndex]) {
                return;
            }
            frameSetLoaded[groupId][frameIndex] = true;
            // first pass requests the resources, second pass builds the sprites
            for (int pass = 0; pass < 2; pass++) {
                // Frame n is wanted when bit n%32 of word n/32 is set. Frame 40, for example, is
                // bit 8 of word 1.
                for (int frame = 0; frame < TILE_COUNT; frame++) {
                    int[] maskRow = frameMasks[groupId][frameIndex];
                    int maskIndex = frame;
                    int extra = 0;
                    int requiredFlag = 1 << (maskIndex % 32);
                    extra = maskRow[maskIndex / 32] & requiredFlag;
                    if (extra != 0 && tileSprites[frame] == null) {
                        // A sprite already loaded for another frame of the same group is reused
                        // instead of being read again.
                        Sprite loaded = findFrame(frame, -1);
                        if (loaded == null) {
                            int resourceId = cellValues[frame];
                            if (pass == 0) {
                                // The first pass only queues the resource id. Nothing is built, so
                                // the size update below is skipped on this pass.
                                queueResource(resourceId);
                                loaded = null;
                            } else {
                                byte[] blob = getResource(resourceId);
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
                            tileSprites[frame] = loaded;
                            // Bit 4 of tileFlags swaps width and height for this frame.
                            cellWidths[frame] = (short) ((tileFlags[frame] & 4) == 0
                                    ? loaded.width : loaded.height);
                            cellHeights[frame] = (short) ((tileFlags[frame] & 4) == 0
                                    ? loaded.height : loaded.width);
                        }
                    }
                }
                // All requests gathered in pass 0 are flushed together before pass 1 reads them.
                // Pass 1 then releases them.
                if (pass == 0) {
                    loadQueued();
                } else {
                    releaseLoaded();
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
            Sprite found = tileSprites[i];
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
        restartInDirection(state, 1);
        return state;
    }

    /**
     * Puts the cursor at the start for the given direction and places the position on the segment
     * start.
     */
    private static int[][] restartInDirection(int[][] state, int direction) {
        int[] info = state[0];
        resetCursor(state, direction);
        info[4] = info[5];
        info[3] = direction;
        updateSegmentInfo(state);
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
        int savedSpeed = info[2];
        info[2] = 0;
        restartInDirection(state, direction);
        int totalMove = 0;
        int startIndex = (direction > 0) ? 0 : (info[7] - 1);
        for (int i = 0; i < direction * (0 - startIndex); i++) {
            totalMove += state[1][direction * (i - startIndex)];
        }
        moveState(state, totalMove);
        info[2] = savedSpeed;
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
        updateSegmentInfo(state);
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

    private static void updateSegmentInfo(int[][] state) {
        int[] info = state[0];
        // Offset measured from the lower bound of the current segment in either direction.
        info[9] = (info[3] > 0) ? (info[4] - info[5]) : (info[4] - info[6]);
        info[10] = state[1][info[8]];
    }

    /**
     * Only id -2000000004 returns true. Every other id returns false.
     */
    private static boolean handleMenuEvent(int id, int code, Object params) {
        boolean coreReady = false;
        switch (id) {
            case -2000000010:
                paintMenu((Graphics) params);
                break;
            case -2000000009:
                {
                    int elapsed = code;
                    int screen = currentCommand;
                    // 2000000000 keeps the current screen
                    int nextScreen = 2000000000;
                    // Every menu screen but the level select, which paints the whole panel itself,
                    // has the framed panel redrawn under it on each frame.
                    fullRedraw = true;
                    boolean backPressed;
                    // On screen 2000000001 the back key is eaten and ignored.
                    if ((backPressed = hasKey(2097152)) && currentCommand == 2000000001) {
                        consumeKey(2097152);
                        backPressed = false;
                    }
                    if (backPressed) {
                        // Back is acted on only in states -3, 1 and 0. Screens 21 and 22 still go
                        // to 0 in any state.
                        if (currentState == -3 || currentState == 1 || currentState == 0) {
                            if (screen == 5) {
                                saveSettings();
                            }
                            if (screen == -2000000003) {
                                nextScreen = 0;
                            } else if (screen == 0) {
                                // -2000000000 also sets panelFilled after the change, below.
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
                                        pushState(screen, currentIndex);
                                        String label = getSelectedLine();
                                        // A plain break reaches GameCanvas.openUrl below. A break out of
                                        // menuSwitch skips it. Case 0 never opens a link.
                                        switch (screen) {
                                            case 0:
                                                if (label.equals(endlessLabel)) {
                                                    endlessMode = true;
                                                    // elapsedTime 25 gives maxScore (2+1)*3-1=8, a score
                                                    // of 6 and page 2, with three entries per page.
                                                    maxScore = (elapsedTime / 10 + 1) * 3 - 1;
                                                    currentScore = elapsedTime / 10 * 3;
                                                    targetPage = currentScore / 3;
                                                    nextScreen = 14;
                                                    shownPage = targetPage;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(storyLabel)) {
                                                    endlessMode = false;
                                                    currentScore = maxScore = elapsedTime;
                                                    // With demo flag 1, the score is capped below
                                                    // demoLevels.
                                                    if (demoEnabled && (demoFlags & 1) != 0 && currentScore >= demoLevels) {
                                                        currentScore = maxScore = demoLevels - 1;
                                                    }
                                                    targetPage = currentScore / 10;
                                                    nextScreen = 13;
                                                    shownPage = targetPage;
                                                    if (demoEnabled) {
                                                        if ((demoFlags & 4) != 0) {
                                                            nextScreen = 17;
                                                        } else {
                                                            nextScreen = 19;
                                                        }
                                                    }
                                                    break menuSwitch;
                                                }
                                                if (label.equals(scoresLabel)) {
                                                    nextScreen = 2;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(optionsLabel)) {
                                                    nextScreen = 5;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(helpLabel)) {
                                                    nextScreen = 6;
                                                    break menuSwitch;
                                                }
                                                if (label.equals(aboutLabel)) {
                                                    nextScreen = 7;
                                                    break menuSwitch;
                                                }
                                                // cmdContinue is only set when upsellType is
                                                // nonzero, so it can be null here.
                                                if (cmdContinue != null && label.equals(cmdContinue)) {
                                                    panelFilled = true;
                                                    nextScreen = 23;
                                                    break menuSwitch;
                                                }
                                                if (demoEnabled && label.equals(cmdSound)) {
                                                    if (currentMenu == upsellTrigger && demoUrl != null) {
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
                                                // matches upsellTrigger and a link label exists.
                                                if (currentMenu == upsellTrigger && demoUrl != null) {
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
                                        GameCanvas.openUrl(appDescriptor, demoUrl);
                                    }
                                    break;
                                }
                            case 13:
                            case 14:
                                {
                                    fullRedraw = false;
                                    int step = 0;
                                    if (consumeKey(16) || consumeKey(4194304)) {
                                        nextScreen = -1;
                                        if (demoEnabled && (demoFlags & 4) != 0) {
                                        }
                                    } else if (consumeKey(32)) {
                                        step = 1;
                                    } else if (consumeKey(64)) {
                                        step = -1;
                                    }
                                    // The page keys override any single step chosen above.
                                    if (consumeKey(256)) {
                                        step = endlessMode ? 3 : 10;
                                    } else if (consumeKey(128)) {
                                        step = endlessMode ? -3 : -10;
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
                                        if (endlessMode) {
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
                                        updateLevelInfo();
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
                                if (upsellType == upsellTrigger && upsellUrl != null) {
                                    GameCanvas.openUrl(appDescriptor, upsellUrl);
                                }
                                break;
                            case 2000000001:
                                // Code 1 leads to screen 2, code 2 to screen 13, anything
                                // else to 0. The code is then reset.
                                switch (menuReturnCode) {
                                    case 1:
                                        pushState(0, 0);
                                        nextScreen = 2;
                                        break;
                                    case 2:
                                        pushState(0, 0);
                                        nextScreen = 13;
                                        break;
                                    default:
                                        nextScreen = 0;
                                        break;
                                }
                                menuReturnCode = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    if (nextScreen != 2000000000) {
                        setMenuState(nextScreen);
                    }
                    if (nextScreen == -2000000000) {
                        panelFilled = true;
                    }
                    break;
                }
            case -2000000007:
                // Both stacks are emptied before returning to screen 2000000001.
                stateStack.removeAllElements();
                backStack.removeAllElements();
                setMenuState(2000000001);
                break;
            case -2000000006:
                // One-time loading. initialized is set only at the end, so if anything throws
                // earlier the whole block runs again on the next call.
                if (!initialized) {
                    endlessLabel = decodeString(570360275);
                    storyLabel = decodeString(570360274);
                    // In demo mode the back label is replaced.
                    if (demoEnabled) {
                        storyLabel = decodeString(570360378);
                    }
                    scoresLabel = decodeString(570360277);
                    optionsLabel = decodeString(570360279);
                    helpLabel = decodeString(570360278);
                    aboutLabel = decodeString(570360280);
                    if (upsellType != 0) {
                        cmdContinue = decodeString(570360387);
                        upsellMessage = decodeString(570360388);
                    }
                    if (demoEnabled) {
                        cmdSound = decodeString(570360376);
                        if (currentMenu == upsellTrigger && demoUrl != null) {
                            labelAf2 = decodeString(570360372);
                        } else {
                            labelAf2 = decodeString(570360373);
                        }
                        if (currentMenu == upsellTrigger && demoUrl != null) {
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
                    aboutText = decodeString(570360283);
                    aboutFooter = decodeString(570360284);
                    decodeString(0);
                    arrowDownSprite = loadSprite(572064114);
                    arrowUpSprite = loadSprite(572064115);
                    // arrowDownSprite must be loaded before its height can raise bottomMargin.
                    bottomMargin = Math.max(bottomMargin, arrowDownSprite.height);
                    buttonLabels = loadStrings(570360290, 5);
                    optionLabels = loadStrings(570360295, 5);
                    columnNames = loadStrings(570360308, 3);
                    boardLines = new char[3][];
                    hintFormat = decodeString(570360300);
                    noScoreText = decodeString(570360302);
                    flagHint = decodeString(570360301);
                    decodeString(570360359);
                    onText = decodeString(570360369);
                    offText = decodeString(570360370);
                    optionText = decodeString(570360367);
                    extraOptionText = decodeString(570360368);
                    secondOption = decodeString(570360329);
                    thirdOption = decodeString(570360330);
                    joinedOption = decodeString(570360331);
                    fifthOption = decodeString(570360332);
                    fourthOption = decodeString(570360333);
                    secondText = decodeString(570360334);
                    thirdText = decodeString(570360335);
                    joinedTextHead = decodeString(570360336);
                    fourthText = decodeString(570360338);
                    // The wrap width excludes both bands and 4 more pixels. A width of 240 with
                    // borderSize 10 gives 216.
                    charRowsC = menuFont.wrapText(decodeString(570360289), screenWidth - (borderSize << 1) - 4);
                    int[] helpKeys = loadIntArray(623051673);
                    fifthText = new String();
                    for (int i = 0; i < helpKeys.length; i++) {
                        // Every help entry, the last one included, is followed by a blank line.
                        fifthText = fifthText + decodeString(helpKeys[i]) + "\n\n";
                    }
                    joinedTextTail = decodeString(570360337);
                    menuItems = new String[]{secondOption, thirdOption, joinedOption, fifthOption, fourthOption};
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
                    queueResource(623051629);
                    queueResource(623051632);
                    queueResource(0);
                    queueResource(623051673);
                    queueResource(0);
                    queueResource(0);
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

// Game screen: play and menu input, level dialogs and the item info panel.

    private static int livesTimer;
    private static String exitQuestion;

    // Mode to return to on the back key; 2000000000 means none.
    private static int backMode = 2000000000;

    private static String[] optionList;

    private static String menuTitle;
    private static String playItem;

    private static String restartItem;
    private static String helpItem;

    private static String optionsItem;
    private static String exitItem;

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
    private static int menuOffset = 0;

    private static int resultCode;

    private static int commandCount;
    private static Actor playerAnim;

    public static int[] difficultyLevels;

    private static int maxCapacityLevel;
    public static int activeCount;

    private static int tutorialMode;

    private static int hintCount;

    private static int focusTable;

    private static int lastAction;

    public static int[][] locations;

    public static int capacityLevel;

    public static int boostLevel;

    private static int deviceLevel;

    private static int speedIndex;

    private static int cookLevel;

    private static int levelGoal;

    private static int gamePhase;

    private static int comboCount;

    private static int money;

    private static Vector customers;

    private static int resetDelay;

    private static int selectedCustomer;
    private static int upgradesLeft;

    private static byte[] upgradeChoices;
    private static int lastClickId;
    private static int lastClickTime;

    private static int lives;

    private static boolean handleGameEvent(int event, int param, Object arg) {
        switch (event) {
            case -2000000010:
                drawFrame((Graphics) arg);
                break;
            case -2000000009:
                {
                    int delta = param;
                    int confirmed = 0;
                    // Cleared only at the end of a play frame that keeps mode 0, which paints the
                    // whole screen itself. Every other mode, and every early break out of play, has
                    // the framed panel redrawn under it.
                    fullRedraw = true;
                    // Runs before the command switch. setMode changes currentCommand, so the
                    // switch below already acts on the new mode in this same frame. It is skipped
                    // while currentState is 3 or 4. Leaving guide mode 5 this way calls saveSettings
                    // first.
                    if (backMode != 2000000000 && currentState != 3 && currentState != 4 && consumeKey(2097152)) {
                        if (currentCommand == 5) {
                            saveSettings();
                        }
                        setMode(backMode);
                    }
                    // Uses backMode after any back key above. Screens that set backMode to 3
                    // (modes 4, 5 and 6) never get a confirm here, so they are left only by the
                    // back key or by currentState.
                    if (backMode != 3 && currentCommand != 0) {
                        confirmed = !consumeKey(4194304) && !consumeKey(16) ? 0 : 1;
                    }
                    switch (currentCommand) {
                        case 0:
                            {
                                if (demoEnabled && (demoFlags & 2) != 0 && (menuOffset += delta) >= demoDuration * 1000) {
                                    menuOffset = 0;
                                    if (currentMenu == upsellTrigger && demoUrl != null) {
                                        setMenuState(22);
                                    } else {
                                        setMenuState(21);
                                    }
                                    state = 1;
                                }
                                if (consumeKey(2097152)) {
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
                                lastClickTime += delta;
                                boolean held = false;
                                int keyHandled = 1;
                                int keyMask = -1;
                                int action = -1;
                                // Only the first pressed key in this order is handled in a frame.
                                // Keys that set keyMask also take part in hold and arming tracking
                                // below.
                                if (consumeKey(1048576)) {
                                    if (deviceLevel != 0 && !deviceActive) {
                                        action = 14;
                                    }
                                } else if (consumeKey(524288)) {
                                    action = 0;
                                } else if (consumeKey(262144)) {
                                    action = 5;
                                } else if (consumeKey(131072)) {
                                    // held is already set here, so the isRecentClick call after the
                                    // chain is skipped for this key.
                                    if (held = isRecentClick(131072)) {
                                        action = 6;
                                    } else {
                                        action = 7;
                                    }
                                    keyMask = 131072;
                                } else if (consumeKey(65536)) {
                                    action = 8;
                                    keyMask = 65536;
                                } else if (consumeKey(32768)) {
                                    action = 9;
                                    keyMask = 32768;
                                } else if (consumeKey(16384)) {
                                    action = 10;
                                    keyMask = 16384;
                                } else if (consumeKey(8192)) {
                                    action = 11;
                                    keyMask = 8192;
                                } else if (consumeKey(4096)) {
                                    action = 12;
                                    keyMask = 4096;
                                } else if (consumeKey(2048)) {
                                    action = 13;
                                    keyMask = 2048;
                                } else if (consumeKey(64)) {
                                    selectedCustomer = Math.max(0, selectedCustomer - 1);
                                } else if (consumeKey(32)) {
                                    // Keeps the cursor within the customer list and never past the
                                    // fifth entry.
                                    selectedCustomer = Math.min(selectedCustomer + 1, Math.min(customers.size() - 1, 4));
                                } else if (consumeKey(16)) {
                                    if (endlessMode && upgradesLeft > 0) {
                                        gamePhase = 4;
                                    } else if (activeCount <= 0) {
                                        if (customers.size() > 0) {
                                            customerSelected = !customerSelected;
                                        }
                                        // Inside this branch activeCount is at most 0, so the
                                        // notice is sent only when it is negative and customerSelected was
                                        // just turned on.
                                        if (customerSelected && activeCount != 0) {
                                            sendNotice(1);
                                        }
                                    }
                                } else if (consumeKey(512)) {
                                    if (bonusItems != -1) {
                                        action = 15;
                                    }
                                    // The mask is recorded even when the count is -1 and no action
                                    // is chosen.
                                    keyMask = 512;
                                } else if (consumeKey(1024)) {
                                    if (specialItems != -1) {
                                        action = 16;
                                    }
                                    keyMask = 1024;
                                } else {
                                    keyHandled = 0;
                                    keyPresses = 0;
                                }
                                // While resetDelay is above 1000, every handled key counts as
                                // held, and only the action that maps to resetTable survives.
                                if (keyHandled != 0) {
                                    if (!held) {
                                        held = isRecentClick(keyMask);
                                    }
                                    comboCount = 0;
                                    if (resetDelay > 1000) {
                                        held = true;
                                        if (tableIndex(action) != resetTable) {
                                            action = -1;
                                        }
                                    }
                                }
                                // A fresh press while the timer runs cancels it and releases the
                                // active cell. This relies on resetTable being a valid index
                                // whenever resetDelay is above 0.
                                if (!held && keyHandled != 0 && resetDelay > 0) {
                                    resetDelay = 0;
                                    tables[resetTable].startReading();
                                    resetTable = -1;
                                }
                                // The filters below only cancel the action. They must run after
                                // the key chain and before the dispatch.
                                if (activeCount > 0) {
                                    action = -1;
                                }
                                // With tutorialMode 1, lastAction 1 and hintCount 0, slot 0 accepts
                                // only key 65536 and slot 1 accepts only key 32768.
                                if (tutorialMode == 1 && lastAction == 1 && hintCount == 0 && (focusTable == 0 && keyMask != 65536 || focusTable == 1 && keyMask != 32768)) {
                                    action = -1;
                                }
                                if (activeCount != 0 && keyMask == 131072 && findSlotType(3) != -1) {
                                    action = -1;
                                }
                                // An action whose cell has slot -1 does nothing. An action with no
                                // cell is queued only when not customerSelected.
                                if (action != -1) {
                                    int cellIndex;
                                    if ((cellIndex = tableIndex(action)) != -1) {
                                        if (tables[cellIndex].location != -1) {
                                            if (!customerSelected && resetDelay <= 0) {
                                                if (tutorialMode == 1 && hintCount == 1) {
                                                    if (lastAction == 7 && action == handItems[0]) {
                                                        cellIndex = -1;
                                                    } else if (lastAction == 10 && tables[cellIndex].tableState != 6) {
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
                                                // customer at selectedCustomer is removed, and the cursor
                                                // is pulled back onto the last remaining customer.
                                                if (tables[target].guest == null) {
                                                    if (tables[target].place((ActorChecks) customers.elementAt(selectedCustomer))) {
                                                        if (tables[target].guest.kind == 5) {
                                                            bonusItems++;
                                                        }
                                                        removeCustomerAt(selectedCustomer);
                                                        if (selectedCustomer >= customers.size()) {
                                                            selectedCustomer = customers.size() - 1;
                                                        }
                                                        customerSelected = false;
                                                        resetDelay = 1000;
                                                        resetTable = target;
                                                        if (activeCount != 0) {
                                                            sendNotice(13);
                                                        }
                                                    }
                                                } else if (resetDelay > 0 && wasHeld) {
                                                    tables[target].refresh();
                                                    resetDelay = 1000;
                                                }
                                            }
                                        }
                                    } else if (!customerSelected) {
                                        queueMove(action);
                                    }
                                }
                                // lastClickTime grows by delta every play frame. A new masked key, or
                                // the same key after more than 1000, restarts it before lastClickId
                                // records the key.
                                if (held) {
                                    lastClickTime = 0;
                                    if (lastClickId == 131072) {
                                        lastClickId = -1;
                                    }
                                } else if (keyMask != -1) {
                                    if (lastClickId != keyMask || lastClickTime > 1000) {
                                        lastClickTime = 0;
                                    }
                                    lastClickId = keyMask;
                                } else if (keyHandled != 0) {
                                    lastClickTime = 0;
                                    lastClickId = -1;
                                }
                                // Checked after tick, so a gamePhase of 4 from this
                                // frame's FIRE key (upgrades in endless mode) switches to mode 7 in the same frame.
                                if (gamePhase != 3) {
                                    tick(delta);
                                }
                                if (gamePhase == 3) {
                                    setMode(2);
                                    break;
                                }
                                if (gamePhase == 4) {
                                    setMode(7);
                                    break;
                                }
                                fullRedraw = false;
                                break;
                            }
                        case 1:
                            if (confirmed != 0) {
                                levelTitle = null;
                                setMode(0);
                            }
                            break;
                        case 2:
                            if (confirmed != 0) {
                                // setMode(2) has already advanced currentScore on a pass, so these
                                // checks see the next level index. For example, finishing index 9
                                // gives 10, and 10 % 10 == 0 takes the every-tenth branch.
                                if (demoEnabled && (demoFlags & 1) != 0 && currentScore >= demoLevels) {
                                    if (currentMenu == upsellTrigger) {
                                        setMenuState(22);
                                    } else {
                                        setMenuState(21);
                                    }
                                    state = 1;
                                } else if (currentScore == 50) {
                                    currentScore = 0;
                                    setMode(-2000000000);
                                } else if (!endlessMode && money >= levelGoal && currentScore % 10 == 0) {
                                    menuReturnCode = 2;
                                    maxScore = Math.max(maxScore, currentScore);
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
                                } else if (selected.equals(helpItem)) {
                                    next = 4;
                                } else if (selected.equals(optionsItem)) {
                                    next = 5;
                                } else if (selected.equals(exitItem)) {
                                    if (demoEnabled) {
                                        if (currentMenu == upsellTrigger) {
                                            setMenuState(22);
                                        } else {
                                            setMenuState(21);
                                        }
                                        state = 1;
                                        break;
                                    }
                                    next = 6;
                                    resultCode = -2000000000;
                                }
                                setMode(next);
                                keysHeld = 0;
                            }
                            break;
                        case 6:
                            // State -2 returns to the stored back mode. State -1 switches to the
                            // mode chosen in the menu.
                            switch (currentState) {
                                case -2:
                                    setMode(backMode);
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
                                applyUpgrade(itemIndex);
                                // Moves the marker to locations[14] and puts engineA back
                                // where it stood when mode 7 opened.
                                engineI.x = locations[14][0];
                                engineI.y = locations[14][1];
                                engineA.x = cursorX;
                                engineA.y = cursorY;
                                setMode(0);
                                break;
                            }
                            if (consumeKey(64)) {
                                // Wraps to the last item when stepping left from the first. For
                                // example, itemCount 3 and itemIndex 0 give (0 - 1 + 3) % 3 = 2.
                                // The modulo needs itemCount above zero.
                                itemIndex = (itemIndex - 1 + itemCount) % itemCount;
                                showUpgradeText();
                                break;
                            }
                            if (consumeKey(32)) {
                                itemIndex = (itemIndex + 1) % itemCount;
                                showUpgradeText();
                            }
                            break;
                        case 8:
                            if (assetsLoaded) {
                                setMode(1);
                                break;
                            }
                            // Advances playerAnim by 100 each frame until assetsLoaded becomes true, then
                            // opens level mode 1.
                            playerAnim.advance(100);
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
                if (!assetsLoaded) {
                    // maxCapacityLevel is the last index, 3 for four levels.
                    maxCapacityLevel = (difficultyLevels = new int[]{100, 91, 83, 77}).length - 1;
                    // Three groups of nine rows with nine values each.
                    spawnIntervals = new int[][][]{{{1000, 15000, 70, 0, 30, 0, 0, 0, 0}, {1500, 13000, 50, 0, 20, 0, 30, 20, 0},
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
                    levelLayouts = new int[][][]{{{0, 4, 0, 4, 0, 4, 3, 0, 2, 4, -1, -1, 4, 4, 4, -1, -1},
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
                    helpItem = decodeString(570360278);
                    optionsItem = decodeString(570360279);
                    if (!demoEnabled) {
                        exitItem = decodeString(570360356);
                    } else {
                        exitItem = decodeString(570360385);
                    }
                    // Order is play, restart (left out in demo), guide (unless hidden), info,
                    // exit. There are at most five entries.
                    Vector list = new Vector(5);
                    list.addElement(playItem);
                    if (!demoEnabled) {
                        list.addElement(restartItem);
                    }
                    if (!noSettings) {
                        list.addElement(optionsItem);
                    }
                    list.addElement(helpItem);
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
                    // Three cells fit across the screen inside borderSize margins, and each pad is a
                    // tenth of a cell. For example, width 240 with borderSize 0 gives cellSize 80 and
                    // cellPad 8.
                    cellPad = (cellSize = (screenWidth - (borderSize << 1)) / 3) / 10;
                    startBackgroundTask(3);
                }
                break;
            case -2000000005:
                queueResource(623051630);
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
     * Applies the given mode. currentCommand is assigned only at the end, so calls made here still see
     * the previous mode. Every mode except 0 puts the border back and redraws the framed panel first,
     * so its dialog does not stand on what play or the previous dialog left on the screen.
     */
    private static void setMode(int mode) {
        int item = 0;
        if (mode != 0) {
            updateBorderSize();
            fullRedraw = true;
        }

        switch (mode) {
        case 0: {
            // backMode is the mode the back key returns to. 2000000000 disables it, 0 returns to
            // play, and 3 returns to the menu.
            backMode = 2000000000;
            dialogVisible = false;
            borderSize = 0;
            showPendingText();
            item = 8;
            break;
        }
        case 1: {
            backMode = 2000000000;
            initLevel(currentScore);
            showLevelDialog(true);
            stopMusic();
            item = 1;
            break;
        }

        case 2: {
            showLevelDialog(false);
            // A level counts as passed when money reaches levelGoal. Only a pass advances
            // currentScore, and index 49 gets its own music.
            if (!endlessMode && money >= levelGoal) {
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
                saveSettings();
            }
            item = 1;
            break;
        }
        case 3: {
            backMode = 0;
            showDialog(optionList, menuFont, menuTitle, null);
            layoutPanel(screenWidth / 2, screenHeight / 2, 0, 0, 0x1b0);
            underlineHeader = true;
            item = 1;
            break;
        }
        case 4: {
            backMode = 3;
            openDialog(0, helpItem);
            item = 1;
            break;
        }
        case 5: {
            backMode = 3;
            openDialog(1, optionsItem);
            item = 4;
            break;
        }
        case 6: {
            backMode = 3;
            if (resultCode == 1) {
                openDialog(2, restartItem + '?');
            } else {
                openDialog(2, exitQuestion);
            }
            item = 1;
            break;
        }
        case 7: {
            backMode = 2000000000;
            prepareUpgrades();
            itemCount = 0;
            itemIndex = 0;
            // Counts every queue entry that is not 6, and that count bounds itemIndex in the
            // picker.
            for (int i = 0; i < upgradeChoices.length; i++) {
                if (upgradeChoices[i] != 6) {
                    itemCount++;
                }
            }
            showUpgradeText();
            cursorX = engineA.x;
            cursorY = engineA.y;
            item = 1;
            break;
        }
        case 8: {
            backMode = 2000000000;
            dialogVisible = false;
            playerAnim.setFrame(3, 0, true, 0, 16);
            playerAnim.x = screenWidth >> 1;
            playerAnim.y = screenHeight >> 1;
            commandCount = 2;
            hands[0] = 0;
            hands[1] = 0;
            updateHandLayers();
            break;
        }
        default:
            break;
        }
        // Bit 2 is added to the soft key set whenever a back target exists.
        if (backMode != 2000000000) {
            item |= 2;
        }
        if (mode != 2000000001) {
            updateSoftKeys(item);
        }
        currentCommand = mode;
        keyPresses = 0;
    }

    /**
     * True is passed before a level starts (mode 1) and false after it ends (mode 2). Endless mode
     * shows its own title and caption instead.
     */
    private static void showLevelDialog(boolean levelStart) {
        if (endlessMode) {
            if (levelStart) {
                showMessage(debugStartTitle, menuFont, debugStartCaption, null);
                layoutPanel(screenWidth >> 1, screenHeight >> 1, 0, 0, 0x1b0);
                return;
            }
            String moneyText = formatWithArgs(scoreFormat, (new String[] { String.valueOf(money) }));
            showPaddedMessage(debugEndTitle, moneyText, menuFont, debugEndCaption, null);
            return;
        }

        // Levels are numbered 1 to 10 within each group of ten. For example, currentScore 23 shows
        // 4.
        final String levelHeading = formatWithArgs(levelTitleFormat, (new String[] { String.valueOf(currentScore % 10 + 1) }));
        String title = null;
        final String headline;
        String details;
        if (levelStart) {
            headline = levelTitle;
            details = formatWithArgs(targetFormat, (new String[] {
                                           String.valueOf(levelGoal), String.valueOf(expertGoal) }));
        } else {
            if (money >= levelGoal) {
                title = passedCaption;
                if (currentScore == 49) {
                    headline = finalTitle;
                } else {
                    headline = passedTitle;
                }
            } else {
                title = failedCaption;
                headline = failedTitle;
            }
            details = formatWithArgs(scoreFormat, (new String[] { String.valueOf(money) }));
            // The bonus note is added only when money also reaches expertGoal.
            if (money >= expertGoal) {
                details += '\n' + bonusNote;
            }
        }
        showPaddedMessage(headline, details, menuFont, levelHeading, title);
    }

    // Shows the text for the selected item below the item row.
    private static void showUpgradeText() {
        String s = null;

        // itemIndex indexes upgradeChoices directly, while itemCount counts only the entries other
        // than 6. So the picker reaches every such entry only when they come before any 6 in the
        // queue.
        switch (upgradeChoices[itemIndex]) {
        case 0:
            // Each text array is indexed by the current value of its stat, so those values must
            // stay within array bounds. An unknown queue entry leaves s null.
            s = cookNames[cookLevel];
            break;
        case 1:
            s = speedNames[speedIndex];
            break;
        case 2:
            s = difficultyNames[capacityLevel];
            break;
        case 3:
            s = deviceNames[deviceLevel];
            break;
        case 4:
            s = boostNames[boostLevel];
            break;
        case 5:
            s = newTableText;
            break;
        default:
            break;
        }

        showMessage(s, menuFont, null, null);

        // Places the panel below the header line and the cell row. For example, borderSize 0,
        // lineHeight 16 and cellSize 80 put it at 96, spanning the width inside both margins.
        final int top = borderSize + menuFont.lineHeight + cellSize;
        final int x = borderSize;
        final int width = screenWidth - (x << 1);
        layoutPanel(x, top, width, screenHeight, 0x185);
    }

	private static int activeLane;
	private static int currentRef;
	private static boolean assetsLoaded;
	private static String labelA;
	private static String labelB;
	private static String labelC;
	private static Sprite sprCook;
	private static Sprite sprSpeed;
	private static Sprite sprNewTable;
	private static int[] columnX;
	private static char[] titleChars;
	private static String newTableText;
	private static String[] boostNames;
	private static String[] cookNames;
	private static String[] speedNames;
	private static String[] difficultyNames;
	private static String[] deviceNames;
	private static String footerText;
	private static int playerY;
	/**
	 * Entries are pairs, so 8 / 2 - 1 gives a top tier of 3. This count also sizes boostNames.
	 */
	private static int maxBoostLevel = (boostTimings = new int[]{0, 0, 10000, 3, 5000, 3, 5000, 5}).length / 2 - 1;
	/**
	 * The top index is 3, one less than the four steps. The same rule applies to delayMax below.
	 */
	private static int maxSpeedLevel = (speedPercents = new int[]{100, 111, 133, 167}).length - 1;
	private static int delayMax = (bonusTable = new int[]{5000, 4000, 3000, 2000}).length - 1;
	private static int[] deviceTimings;
	/**
	 * Entries are triples, and the second of each is the full charge read in drawFrame at
	 * deviceLevel*3+1. 18 entries / 3 - 2 gives 4.
	 */
	private static int maxSpawn = (deviceTimings = new int[]{0, 0, 0, 7000, 8000, 2, 7000, 5500, 3, 7000, 4000, 3, 7000,
			4000, 4, 8000, 8000, 3}).length / 3 - 2;
	private static int[][] cardPositions;
	private static int barLength;
	private static int goalMarkerOffset;
	private static int expertMarkerOffset;
	private static int barFill;
	private static int barOffset;
	private static int barHeight;
	public static int currentLevel;
	private static int chapter;
	private static ActorChecks[] customerPool;
	private static int[] arrivalTimes;
	public static Vector readyOrders;
	private static int boostTimer;
	public static int bonusItems;
	public static int specialItems;
	private static int customersLeft;
	private static int[] effectTimers;
	private static char[][][] pointTexts;
	private static Sprite scoreSprite;
	private static Sprite[] sprChargeFrames;
	private static boolean alertShown;
	private static Sprite sprCoin;
	private static Sprite sprGoalMarker;
	private static Sprite sprExpertMarker;
	private static Sprite sprBarCap;
	private static Sprite sprBarEmpty;
	private static Sprite sprBarFill;
	private static int bannerX;
	private static Sprite sprBoxCap;
	private static Sprite sprBoxMiddle;
	private static Sprite sprBanner;
	private static Sprite sprSegment;
	private static Sprite[] sprTowers;
	private static int segmentStep;
	public static Sprite[] sprIcons;
	private static Sprite digitSprite;
	private static int iconOffset;
	private static int buttonSize;
	private static GameScreen popupFont;
	private static String[] hintTexts;
	private static String[] messageTexts;

	public static void loadAssets() {

		// An interrupt only cuts the pause short; loading carries on.
		try {
			Thread.sleep(100L);
		} catch (InterruptedException ignored) {
		}

		sprCoin = loadSprite(571998562);
		sprGoalMarker = loadSprite(571868028);
		sprExpertMarker = loadSprite(571868029);
		sprBarCap = loadSprite(571868031);
		sprBarEmpty = loadSprite(571868032);
		sprBarFill = loadSprite(571868033);
		bannerX = screenWidth - 2 - (sprBarCap.width >> 1);
		int maxIconWidth = 0;

		try {
			Thread.sleep(100L);
		} catch (InterruptedException ignored) {
		}

		sprIcons = new Sprite[12];

		for (int icon = 0; icon < 12; ++icon) {
			sprIcons[icon] = loadSprite(icon + 571801926);
			maxIconWidth = Math.max(maxIconWidth, sprIcons[icon].width);
		}

		// This leaves room for eight of the widest icons in the money box.
		barOffset = maxIconWidth << 3;
		barHeight = sprIcons[0].height;
		digitSprite = loadSprite(571998566);
		iconOffset = digitSprite.height >> 1;
		buttonSize = digitSprite.width >> 1;
		sprSegment = loadSprite(571868039);
		segmentStep = sprSegment.width * 5;
		barHeight = Math.max(sprSegment.height, barHeight);
		// One tower frame per difficulty level except the last. Frames are indexed by capacityLevel -
		// 1 in play and by capacityLevel in the menu.
		sprTowers = loadSprites(572195190, difficultyLevels.length - 1);
		sprBanner = loadSprite(572195189);
		barHeight += 4;
		sprBoxCap = loadSprite(571868034);
		sprBoxMiddle = loadSprite(571868035);
		barHeight = sprBoxCap.height;
		ActorChecks.barBase = loadSprite(571868036);
		ActorChecks.barLeft = loadSprite(571868037);
		ActorChecks.barRight = loadSprite(571868038);
		ActorChecks.barBoost = loadSprite(571868045);
		ActorChecks.icons = loadSprites(571868040, 5);
		sprChargeFrames = loadSprites(571998558, 4);
		Cell.moodFrames = loadSprites(571998552, 5);
		Cell.bubbleSprite = loadSprite(571998557);
		Cell.dishesSprite = loadSprite(571998567);
		popupFont = new GameScreen(572261272, 589038487);
		Cell.wishIcons = loadSprites(571998563, 3);
		Cell.cellWidth = Cell.wishIcons[0].width + 2;
		Cell.cellHeight = Cell.wishIcons[0].height + 2;

		try {
			Thread.sleep(100L);
		} catch (InterruptedException ignored) {
		}

		messageTexts = loadStrings(570360188, 28);
		hintTexts = loadStrings(570360216, 8);
		new Actor();
		Actor measureActor;
		// The measuring actor below uses bank 10 (typeIds[7]); load it first.
		loadGroup(10, 0);
		// a throwaway actor measures the size of a card's content box
		ActorChecks.spawnSprite(measureActor = new Actor(), 7);
		measureActor.setFrame(10, 0, false, 0, 0);
		measureActor.computeBounds();
		// The box adds one frame width on each side of the measured content. Each row is the box
		// plus three digit heights and 8 pixels.
		ActorChecks.width = measureActor.bounds[2] - measureActor.bounds[0] + (ActorChecks.barBase.width << 1);
		ActorChecks.height = (ActorChecks.labelHeight = measureActor.bounds[3] - measureActor.bounds[1])
				+ ActorChecks.icons[0].height * 3 + 8;
		currentLevel = -1;
		chapter = -1;
		customers = new Vector();
		customerPool = new ActorChecks[35];
		arrivalTimes = new int[35];
		tables = new Cell[6];

		for (int cell = 0; cell < 6; ++cell) {
			tables[cell] = new Cell();
		}

		readyOrders = new Vector();
		counterOrders = new int[4];
		locations = new int[17][2];
		effectTimers = new int[11];
		pointTexts = new char[11][2][];
		cardPositions = new int[5][2];

		// cards are laid out right-aligned along the bottom edge
		for (int card = 0; card < 5; ++card) {
			// Card 4 sits at screenWidth - boxWidth - 2, and each earlier card is one boxWidth
			// plus one frame width further left. With screen 240, box 30 and frame 4 this gives
			// 208, 174, 140 and so on.
			cardPositions[card][0] = screenWidth
					- (1 + ActorChecks.width * (5 - card) + (ActorChecks.barBase.width * (5 - card - 1) + 1));
			cardPositions[card][1] = screenHeight - 3 - ActorChecks.barBase.height - ActorChecks.height;
		}

		upgradeChoices = new byte[3];
		barLength = screenHeight / 5;
		ActorChecks.initPools();
		labelA = decodeString(570360304);
		labelB = decodeString(570360305);
		labelC = decodeString(570360306);
		footerText = decodeString(570360307);
		titleChars = decodeString(570360311).toCharArray();
		sprCook = loadSprite(572195193);
		sprNewTable = loadSprite(572195195);
		sprSpeed = loadSprite(572195194);
		columnX = new int[3];
		// The width between the two borderSize margins is split into three columns, each holding its
		// centre x. With screen 240 and borderSize 10, width 73 gives 46, 119 and 192.
		int columnWidth = (screenWidth - (borderSize << 1)) / columnX.length;
		for (int column = 0; column < columnX.length; ++column) {
			columnX[column] = borderSize + (columnWidth >> 1) + column * columnWidth;
		}
		newTableText = decodeString(570360328);
		boostNames = loadStrings(570360312, maxBoostLevel);
		cookNames = loadStrings(570360322, delayMax);
		speedNames = loadStrings(570360319, maxSpeedLevel);
		difficultyNames = loadStrings(570360325, maxCapacityLevel);
		deviceNames = loadStrings(570360315, maxSpawn);
		releaseResource(0);
		cacheKeys = new int[8];
		cacheValues = new Object[8];
		cacheCount = 0;

		// This is set last so it reads true only after every field above is assigned.
		assetsLoaded = true;
	}

	private static void drawFrame(Graphics graphics) {
		// Command 0 draws the full play screen, 8 draws the restaurant with a footer, and 7 draws the
		// item menu.
		if (currentCommand == 0) {
			Graphics g = graphics;
			Graphics hudG = graphics;
			int tileTop = topAreaHeight;
			int tileWidth = screenWidth;
			int tileHeight = screenHeight - topAreaHeight;
			int areaWidth = tileWidth;
			int areaTop = tileTop;
			Sprite tileSource = backgroundSprite;
			int areaHeight = tileHeight;
			int right = areaWidth;
			int top = areaTop;
			Sprite tile = tileSource;
			Graphics target = hudG;
			int startX = 0;

			int value;
			int index;
			// tile the play area below the banner
			for (value = 0; value < right + startX; value += tile.width) {
				for (index = top; index < top + areaHeight; index += tile.height) {
					tile.drawAt(target, value, index);
				}
			}

			int coord = screenWidth - barSprite.width >> 1;
			drawTiled(hudG, scoreSprite, screenWidth, 0, 0, false, 0);
			if (chapter == 0) {
				overlaySprite.transform = 0;
				overlaySprite.drawAt(hudG, 0, 0);
				overlaySprite.transform = 2;
				overlaySprite.drawAnchored(hudG, screenWidth, 0, 24);
			}

			drawTiled(hudG, panelSprite, barSprite.width, coord, topAreaHeight, false, 0);
			barSprite.drawAnchored(hudG, screenWidth >> 1, topAreaHeight, 33);
			if (capacityLevel > 0) {
				sprTowers[capacityLevel - 1].drawAnchored(g, screenWidth - barSprite.width >> 2, locations[0][1], 33);
			}

			Graphics statusG = g;
			// The money box is built right to left: a mirrored end cap, a tiled middle of
			// barOffset width holding the number, then the plain left cap.
			int x = bannerX - (sprGoalMarker.width >> 1);
			// transform is state held on the shared sprite. Each mirrored draw is followed by
			// setting it back to 0 so later draws are unmirrored.
			sprBoxCap.transform = 2;
			sprBoxCap.drawAnchored(statusG, x - 1, 0, 24);
			x -= sprBoxCap.width;
			drawTiled(statusG, sprBoxMiddle, barOffset, x - barOffset, 0, false, 0);
			drawNumber(statusG, sprIcons, money, x, sprBoxCap.height >> 1, 10, false);
			x -= barOffset;
			sprBoxCap.transform = 0;
			sprBoxCap.drawAnchored(statusG, x, 0, 24);
			x = bannerX - (sprBarCap.width >> 1);
			coord = sprBarCap.height + barLength - barFill;
			drawTiled(statusG, sprBarFill, barFill, x, coord, true, 0);
			coord = sprBarCap.height;
			drawTiled(statusG, sprBarEmpty, barLength - barFill, x, coord, true, 0);
			coord = sprBarCap.height + barLength;
			sprBarCap.drawAnchored(statusG, bannerX, 0, 17);
			sprBarCap.transform = 1;
			sprBarCap.drawAnchored(statusG, bannerX, coord, 17);
			sprBarCap.transform = 0;
			sprGoalMarker.drawAnchored(statusG, bannerX, coord - goalMarkerOffset, 3);
			sprExpertMarker.drawAnchored(statusG, bannerX, coord - expertMarkerOffset, 3);
			if (alertShown) {
				alertSprite.paint(statusG);
			}

			if (endlessMode) {
				sprBoxCap.drawAt(statusG, 0, 0);
				x = sprBoxCap.width;
				coord = sprBoxMiddle.height >> 1;
				drawTiled(statusG, sprBoxMiddle, segmentStep, x, 0, false, 0);
				sprBoxCap.transform = 2;
				sprBoxCap.drawAt(statusG, x + segmentStep, 0);

				// segmentStep frames five segment widths, so a cooldown above five runs past the
				// right cap.
				for (int segment = 0; segment < customersLeft; ++segment) {
					sprSegment.drawAnchored(statusG, x, coord, 6);
					x += sprSegment.width;
				}
			}

			if (ordersCooking) {
				cookingAnim.paint(g);
			}

			engineE.paint(g);
			if (canMoveDown) {
				drawNumber(g, sprIcons, 1, engineE.x, topAreaHeight - iconOffset, 17, true);
			}

			engineD.paint(g);
			if (canMoveUp) {
				drawNumber(g, sprIcons, 3, engineD.x + sprIcons[0].height, topAreaHeight - iconOffset, 17, true);
			}

			if (fireCount > 0) {
				engineC.paint(g);
				if (deviceDuration > 0) {
					value = 0;
					if (hands[0] == 2) {
						++value;
					}

					if (hands[1] == 2) {
						++value;
					}

					// Entries of hands equal to 2 are taken off the pending count. The hint
					// shows only if some are still left.
					if (deviceDuration - value > 0) {
						drawNumber(g, sprIcons, 2, engineC.x, topAreaHeight - iconOffset, 17, true);
					}
				}
			}

			if (boostLevel > 0) {
				engineA.paint(g);
				if (boostTimer == 0) {
					drawNumber(g, sprIcons, 33, engineA.x, topAreaHeight - iconOffset, 20, true);
				}
			}

			for (index = 0; index < counterOrders.length; ++index) {
				if (counterOrders[index] != 0) {
					currentRef = index;
					counterAnims[index].paint(g);
				}
			}

			// the waitress is drawn between the table rows depending on her vertical position
			if (playerY <= locations[0][1] || playerY <= locations[8][1]) {
				playerAnim.paint(g);
			}

			for (index = 0; index < 3; ++index) {
				// A slot of -1 marks an empty cell, which is skipped.
				if (tables[index].location != -1) {
					activeLane = index;
					tables[index].draw(g);
				}
			}

			if (playerY > locations[0][1] && playerY > locations[8][1] && playerY <= locations[11][1]) {
				playerAnim.paint(g);
			}

			for (index = 3; index < 6; ++index) {
				if (tables[index].location != -1) {
					activeLane = index;
					tables[index].draw(g);
				}
			}

			if (playerY > locations[11][1]) {
				playerAnim.paint(g);
			}

			if (deviceLevel > 0) {
				engineI.paint(g);
				if (deviceCooldown > 0) {
					// sprChargeFrames holds four frames, so the index must stay in 0..3. Charge scales
					// as deviceCooldown*4/max, for example 3500 of 7000 gives 2. A full charge would
					// give 4, so it is pinned to 3.
					if (deviceCooldown == deviceTimings[deviceLevel * 3 + 1]) {
						value = 3;
					} else {
						value = (deviceCooldown << 2) / deviceTimings[deviceLevel * 3 + 1];
					}

					sprChargeFrames[value].drawAnchored(g, engineI.x, engineI.y, 33);
				}

				drawNumber(g, sprIcons, 0, engineI.x, engineI.y, 17, true);
			}

			if (bonusItems >= 0) {
				engineH.paint(g);
				if (bonusItems > 0) {
					drawNumber(g, sprIcons, -1, engineH.x + buttonSize, engineH.y, 17, true);
				}
			}

			if (specialItems >= 0) {
				engineG.paint(g);
				if (specialItems > 0) {
					drawNumber(g, sprIcons, -2, engineG.x + buttonSize, engineG.y, 17, true);
				}
			}

			// Only five card slots have positions, so customers past the fifth are not drawn.
			for (index = 0; index < customers.size() && index < 5; ++index) {
				((ActorChecks) customers.elementAt(index)).drawBar(g, cardPositions[index][0],
						cardPositions[index][1], selectedCustomer == index);
			}

			// floating texts rise by up to 20 pixels while their timer runs down
			for (index = 0; index < effectTimers.length; ++index) {
				if (effectTimers[index] != -1) {
					// The rise grows as the timer falls: 1000 gives 0 px, 500 gives 10 px, 0 gives
					// 20 px. Timers above 1000 would push the text downward.
					value = (1000 - effectTimers[index]) * 20 / 1000;
					// Slots 0–5 follow tables by their slot coordinate, and slots 6–10 follow cards
					// 0–4. effectTimers therefore needs exactly 6 + 5 entries. A value of -1 marks
					// an idle slot.
					if (index < 6) {
						popupFont.drawCharsAligned(g, pointTexts[index][0], locations[tables[index].location][0],
								locations[tables[index].location][1] - value, 17);
						if (pointTexts[index][1] != null) {
							popupFont.drawCharsAligned(g, pointTexts[index][1], locations[tables[index].location][0],
									locations[tables[index].location][1] - value + popupFont.lineHeight, 17);
						}
					} else {
						popupFont.drawCharsAligned(g, pointTexts[index][0],
								cardPositions[index - 6][0], cardPositions[index - 6][1] - value, 17);
					}
				}
			}

			if (endlessMode && upgradesLeft > 0) {
				sprBanner.drawAnchored(g, screenWidth >> 1, screenHeight, 33);
				menuFont.drawCharsAligned(g, titleChars, screenWidth >> 1,
						screenHeight - (sprBanner.height + menuFont.lineHeight >> 1), 17);
			}

			if (gamePhase == 5) {
				sprCoin.drawAt(g, 1, 1);
			}
		} else {
			if (currentCommand == 8) {
				playerAnim.paint(graphics);
				menuFont.drawTextCentered(graphics, footerText, screenWidth >> 1, screenHeight - screenHeight / 3);
			} else if (currentCommand == 7) {
				int rowY = borderSize;
				menuFont.drawCharsAligned(graphics, titleChars, screenWidth >> 1, rowY, 17);
				rowY += menuFont.lineHeight + cellSize - (cellPad << 1);

				// itemCount may not exceed 3, because upgradeChoices and columnX each hold three
				// entries.
				for (int item = 0; item < itemCount; ++item) {
					if (item == itemIndex) {
						graphics.setColor(15906560);
						graphics.drawRect(columnX[item] - (cellSize - cellPad >> 1), rowY + cellPad * 3 - cellSize + 3,
								cellSize - (cellPad << 1), cellSize - (cellPad << 1));
					}

					switch (upgradeChoices[item]) {
						case 0:
							sprCook.drawAnchored(graphics, columnX[item], rowY, 33);
							break;
						case 1:
							sprSpeed.drawAnchored(graphics, columnX[item], rowY, 33);
							break;
						case 2:
							sprTowers[capacityLevel].drawAnchored(graphics, columnX[item], rowY, 33);
							break;
						// This moves engineI and engineA themselves. The play screen draws them at
						// whatever position is left here unless they are placed again.
						case 3:
							engineI.x = columnX[item];
							engineI.y = rowY;
							engineI.paint(graphics);
							break;
						case 4:
							engineA.x = columnX[item];
							engineA.y = rowY;
							engineA.paint(graphics);
							break;
						case 5:
							sprNewTable.drawAnchored(graphics, columnX[item], rowY, 33);
					}
				}
			}

		}
	}
	private static String[] languageNames;

	private static String[] languageCodes;

	private static String popupText;

	private static Sprite logoSprite;

	private static int drawX;

	private static int drawY;

	private static int slideDistance;

	private static int bounceHeight;

	private static int elapsed;

	private static int logoX;

	private static int logoY;

	private static Sprite[] logoFrames;

	private static Sprite currentFrame;

	private static Thread loaderThread;

	private static String loadingText;

	private static int splashIndex;

	private static int[] splashIds;

	private static Sprite[] splashSprites;

	private static int[] defaultSequence = {2, -2000000000};

	private static Object[] defaultArgs = {null, null, new Integer(570360371)};

	private static int[] sequence = defaultSequence;

	private static Object[] sequenceArgs;

	private static int sequenceIndex;

	/**
	 * The first cacheCount keys are the low 15 bits of ids, kept sorted for binarySearchMasked.
	 */
	private static int[] cacheKeys = new int[8];

	private static Object[] cacheValues = new Object[8];

	private static int cacheCount = 0;

	private static int[] progressTotals = new int[3];

	private static int[] progressDone = new int[3];

	/**
	 * The three weights sum to 100, so the reported progress is a percentage.
	 */
	private static int[] progressWeights = {20, 10, 70};

	private static int[] progressPair = new int[2];

	private static int decodeDepth = 0;

	private static GameScreen menuFont;

	private static Sprite leftSoftkeySprite;

	private static Sprite rightSoftkeySprite;

	private static int[] glyphTable;

	private static boolean useBitmapFont;

	// event handler of the intro and loading screens
	private static boolean handleIntro(int event, int delta, Object arg) {
		boolean handled = false;
		switch (event) {
			case -2000000010:
			{
				Graphics graphics = (Graphics) arg;
				switch (currentCommand) {
					case 0:
						fullRedraw = true;
						break;
					case 3:
						fullRedraw = true;
						break;
					case 4:
					case 5:
					case 6:
						fullRedraw = true;
						if (noSettings) {
							paintFrame(graphics, true);
							fullRedraw = false;
						}
						if (currentFrame != null) {
							currentFrame.drawAt(graphics, drawX, drawY);
							resetClip(graphics);
						}
						break;
					case 7:
						fullRedraw = true;
						logoSprite.drawAnchored(graphics, logoX, logoY, 0);
						break;
					case 8:
					{
						fullRedraw = true;
						graphics.setColor(0);
						logoSprite.drawAnchored(graphics, logoX, logoY, 0);
						// black stripes grow over the logo as time passes
						int stripeHeight = (logoSprite.height * elapsed << 2) / 1000 / 10 / 3 + 1;
						// The stripe height is height * elapsed * 4 / 30000 + 1, and the stripes
						// are height / 10 apart. With a logo 60 high, after 750 ms the stripes are
						// 7 high and 6 apart, so the logo is covered.
						for (int row = 0; row < 10; row++) {
							int width = logoSprite.width;
							int y = drawY + logoSprite.height * row / 10;
							for (int line = 0; line < stripeHeight; line++) {
								graphics.drawLine(drawX, y + line, drawX + width, y + line);
							}
						}
						break;
					}
					default:
						break;
				}
				break;
			}
			case -2000000009:
			{
				boolean skipRequested = keyPresses != 0;
				int language = currentIndex;
				int result = dialogMode;
				drawX = logoX;
				drawY = logoY;
				switch (currentCommand) {
					case 0:
					{
						boolean firePressed = consumeKey(16);
						if (!consumeKey(4194304) && !firePressed) {
							break;
						}
						selectLanguage(languageCodes[language]);
						setIntroState(1);
						break;
					}
					case 1:
					{
						queueResource(623051008);
						queueResource(623051628);
						queueResource(0);
						queueResource(0);
						queueResource(0);
						loadQueued();
						noText = decodeString(570360348);
						yesText = decodeString(570360350);
						selectLabel = decodeString(570360349).toCharArray();
						backLabel = decodeString(570360282).toCharArray();
						continueLabel = decodeString(570360351).toCharArray();
						exitLabel = decodeString(570360281).toCharArray();
						pauseLabel = decodeString(570360352).toCharArray();
						useBitmapFont = decodeString(570360353).equals("1");
						glyphTable = loadIntArray(0);
						popupText = decodeString(570360346);
						loadingText = decodeString(570360347);
						if (leftSoftkeySprite == null) {
							leftSoftkeySprite = loadSprite(572130193);
						}
						if (rightSoftkeySprite == null) {
							rightSoftkeySprite = loadSprite(572130194);
						}
						bottomMargin = Math.max(leftSoftkeySprite.height, rightSoftkeySprite.height);
						borderSprite = loadSprite(572130190);
						updateBorderSize();
						cornerSprite = loadSprite(572130191);
						byte[] spriteData = getResource(572130192);
						highlightSprite = createSprite(spriteData);
						if (useBitmapFont) {
							menuFont = new GameScreen(572261270, 589038485);
						} else {
							menuFont = new GameScreen(Font.getFont(0, 0, 8), 9843250);
						}
						initMenu();
						if (!noSettings) {
							setIntroState(3);
							break;
						}
						setIntroState(4);
						break;
					}
					case 2:
						if (noSettings) {
							soundEnabled = false;
							setIntroState(4);
							break;
						}
						setIntroState(3);
						break;
					case 3:
					{
						int answer;
						// A negative result means the dialog was answered, and -1 turns the sound
						// on.
						if ((answer = currentState) < 0) {
							soundEnabled = answer == -1;
							setIntroState(4);
						}
						break;
					}
					case 4:
					{
						// Each tick adds at most 200 ms, so one long frame does not jump the
						// slide.
						elapsed += Math.min(delta, 200);
						if (skipRequested) {
							setIntroState(7);
							break;
						}
						if (elapsed > 1500) {
							setIntroState(5);
							break;
						}
						// logo slides in while bouncing
						int phase = elapsed % 500 - 250;
						// Phase runs from -250 to 249, and 62500 is 250 squared, so the logo is at
						// bounceHeight at each 500 ms edge and at 0 mid-cycle. X runs from
						// screenWidth at 0 ms to screenWidth - slideDistance at 1500 ms. With a
						// screen 240 wide and a logo 100 wide, slideDistance is 170 and the logo
						// ends at 70, which equals logoX.
						drawY = bounceHeight * (phase * phase) / 62500;
						drawX = screenWidth - slideDistance + slideDistance * (1500 - elapsed) / 1500;
						currentFrame = logoFrames[0];
						break;
					}
					case 5:
						if (skipRequested) {
							setIntroState(7);
							break;
						}
						if (tickTimer(1, delta)) {
							elapsed++;
						}
						if (elapsed < logoFrames.length) {
							currentFrame = logoFrames[elapsed];
							break;
						}
						setIntroState(6);
						break;
					case 6:
						if (!skipRequested && !tickTimer(1, delta)) {
							break;
						}
						setIntroState(7);
						break;
					case 7:
						// Stays in this state until the loader thread has been started and has
						// ended.
						if (loaderThread != null && !loaderThread.isAlive()) {
							queueResource(623051627);
							loadQueued();
							splashSprites = new Sprite[(splashIds = loadIntArray(623051627)).length];
							for (int index = 0; index < splashIds.length; index++) {
								splashSprites[index] = loadSprite(splashIds[index]);
							}
							setIntroState(8);
						}
						break;
					case 8:
						if (!skipRequested && !tickTimer(1, delta)) {
							elapsed += delta;
							break;
						}
						onLoadingDone();
						setIntroState(9);
						break;
					case 9:
						// This result ends the shown splash. The next splash is shown, and after
						// the last one the intro finishes.
						if (result == -2000000000) {
							if (++splashIndex < splashIds.length) {
								setIntroState(9);
								if (splashIds[splashIndex] == 33555314) {
									frameShown = true;
								}
							} else {
								setIntroState(-2000000000);
							}
						}
						break;
					case 2000000001:
						// Start mode 7 opens the language menu first. Otherwise loading starts at
						// once.
						if (languageFlags == 7) {
							setIntroState(0);
							break;
						}
						setIntroState(1);
						break;
					default:
						break;
				}
				break;
			}
			case -2000000008:
				logoSprite = null;
				for (int index = 0; index < splashSprites.length; index++) {
					releaseResource(splashIds[index]);
				}
				splashSprites = null;
				currentFrame = null;
				logoFrames = null;
				break;
			case -2000000007:
				splashIndex = 0;
				setIntroState(2000000001);
				break;
			case -2000000006:
				logoSprite = loadSprite(33555315);
				languageNames = new String[]{"", "", "", "", "", ""};
				languageCodes = new String[]{"en", "fr", "de", "it", "es", "pt"};
				break;
			case -2000000004:
				handled = true;
				break;
			default:
				break;
		}
		return handled;
	}

	private static void setIntroState(int next) {
		animating = true;
		int softkeys = 0;
		switch (next) {
			case 0:
				if (leftSoftkeySprite == null) {
					leftSoftkeySprite = loadSprite(572130193);
				}
				if (rightSoftkeySprite == null) {
					rightSoftkeySprite = loadSprite(572130194);
				}
				bottomMargin = Math.max(leftSoftkeySprite.height, rightSoftkeySprite.height);
				showDialog(languageNames, menuFont, null, null);
				layoutPanel(screenWidth / 2, screenHeight / 2, 0, 0, 240);
				softkeys = 1;
				break;
			case 3:
				openDialog(2, popupText);
				frameShown = true;
				softkeys = 1;
				break;
			case 4:
			{
				dialogVisible = false;
				frameShown = false;
				int height = logoSprite.height;
				(logoFrames = new Sprite[3])[0] = new Sprite(logoSprite, 60, height);
				logoFrames[1] = new Sprite(logoSprite, 79, height);
				logoFrames[2] = logoSprite;
				elapsed = 0;
				slideDistance = screenWidth + logoSprite.width >> 1;
				bounceHeight = (screenHeight - height) / 2;
				logoX = (screenWidth - logoSprite.width) / 2;
				logoY = bounceHeight;
				int[] soundIds;
				int length = (soundIds = loadIntArray(623051643)).length;
				for (int index = 0; index < length; index++) {
					int soundId;
					if ((soundId = soundIds[index]) != 0) {
						if (players == null) {
							players = new Hashtable();
						}
						Integer key = new Integer(soundId);
						// One player is made per sound id. Its data resource is released once the
						// player holds it.
						if (players.get(key) == null) {
							Player player = createPlayer(soundId);
							try {
								player.realize();
								player.prefetch();
							} catch (Exception e) {
								// a sound that cannot be prepared is still kept
							}
							if (player != null) players.put(key, player);
							releaseResource(soundId);
						}
					}
				}
				playMusic(184550260);
				break;
			}
			case 5:
				// Elapsed is reused from here as the logo frame index. State 5 advances it once
				// per 250 ms timer.
				elapsed = 0;
				drawX = logoX;
				drawY = logoY;
				startTimer(1, 250);
				timerPeriod[1] = 250;
				break;
			case 6:
				startTimer(1, 800);
				currentFrame = logoSprite;
				break;
			case 7:
			{
				String text = loadingText;
				GameScreen textFont = new GameScreen(Font.getDefaultFont(), 16777215);
				resetLayout(2);
				dialogFont = textFont;
				choices = new int[]{0, 1};
				setTexts(text, null);
				refreshLayout();
				layoutPanel(screenWidth / 2, logoY + logoSprite.height + menuFont.lineHeight + 10 + 8, logoSprite.width, 10, 16);
				loaderThread = startBackgroundTask(0);
				break;
			}
			case 8:
				elapsed = 0;
				dialogVisible = false;
				startTimer(1, 1000);
				break;
			case 9:
				fullRedraw = true;
				showSprite(splashSprites[splashIndex], 3000);
				layoutPanel(screenWidth / 2, screenHeight / 2, 0, 0, 240);
				break;
			default:
				break;
		}
		// The start state leaves the softkeys as they are.
		if (next != 2000000001) {
			updateSoftKeys(softkeys);
		}
		currentCommand = next;
		// Keys pressed before the change do not count as a skip in the new state.
		keyPresses = 0;
	}

	// The Yes/No texts, softkey icons and menu font it needs are set in state 1 before the call.
	private static void initMenu() {
	}

	// Nothing more to do after the wipe; state 9 only needs splashSprites.
	private static void onLoadingDone() {
	}

	private static void setSequence(int[] states, Object[] args) {
		sequence = states;
		sequenceArgs = args;
	}

	private static Object[] copyDefaultArgs() {
		Object[] args = new Object[defaultArgs.length];
		System.arraycopy(defaultArgs, 0, args, 0, args.length);
		return args;
	}

	// event handler that steps through the states listed in sequence
	private static boolean handleSequence(int event, int delta, Object arg) {
		boolean handled = false;
		switch (event) {
			case -2000000010:
				paintFrame((Graphics) arg, true);
				break;
			case -2000000009:
				switch (currentCommand) {
					case 0:
					case 1:
						if (!consumeKey(4194304) && !consumeKey(16)) {
							break;
						}
						setSequenceState(sequence[sequenceIndex++]);
						break;
					case 2:
						switch (currentState) {
							case -2:
								setSequenceState(-1);
								break;
							case -1:
								setSequenceState(-2000000000);
								break;
							default:
								break;
						}
						break;
					case 2000000001:
						setSequenceState(sequence[sequenceIndex++]);
						break;
					default:
						break;
				}
				// This key leaves the sequence from any state.
				if (consumeKey(2097152)) {
					setSequenceState(-1);
				}
				break;
			case -2000000008:
				// A copy, so the in-place replacement of ids on load leaves defaultArgs holding
				// ids.
				setSequence(defaultSequence, copyDefaultArgs());
				break;
			case -2000000007:
				sequenceIndex = 0;
				setSequenceState(2000000001);
				break;
			case -2000000006:
				// replace resource ids by the loaded resources
				for (int index = 0; index < sequenceArgs.length; index++) {
					if (sequenceArgs[index] instanceof Integer) {
						int id;
						Object value;
						// Bits 24 to 28 give the kind of a resource: strings, sprites, or else raw
						// bytes.
						switch ((id = ((Integer) sequenceArgs[index]).intValue()) & 0x1f000000) {
							case 16777216:
								value = decodeString(id);
								break;
							case 33554432:
							case 100663296:
								value = loadSprite(id);
								break;
							default:
								value = getResource(id);
								break;
						}
						sequenceArgs[index] = value;
					}
				}
				break;
			case -2000000005:
				for (int index = 0; index < sequenceArgs.length; index++) {
					if (sequenceArgs[index] instanceof Integer) {
						queueResource(((Integer) sequenceArgs[index]).intValue());
					}
				}
				queueResource(623051631);
				break;
			case -2000000004:
				setSequence(defaultSequence, defaultArgs);
				handled = true;
				break;
			default:
				break;
		}
		return handled;
	}

	private static void setSequenceState(int next) {
		animating = true;
		int softkeys = 2;
		// A third softkey is shown unless the next listed state is -1.
		if (sequence[sequenceIndex] != -1) {
			softkeys = 3;
		}
		switch (next) {
			case 0:
				showSprite((Sprite) sequenceArgs[0], -1);
				break;
			case 1:
				showMessage((String) sequenceArgs[1], menuFont, null, null);
				layoutPanel(screenWidth / 2, screenHeight / 2, 0, 0, 432);
				break;
			case 2:
				openDialog(2, (String) sequenceArgs[2]);
				break;
			default:
				break;
		}
		if (next != 2000000001) {
			updateSoftKeys(softkeys);
		}
		currentCommand = next;
	}

	private static void setProgressTotal(int part, int total) {
		progressTotals[part] = total;
		progressDone[part] = 0;
	}

	// adds to one part of the loading progress and reports the weighted sum
	private static void addProgress(int part, int amount) {
		progressDone[part] += amount;
		int done = 0;
		int total = 0;
		for (int index = 0; index < 3; index++) {
			if (progressTotals[index] > 0) {
				done += progressDone[index] * progressWeights[index] / progressTotals[index];
			}
			total += progressWeights[index];
		}
		progressPair[0] = done;
		progressPair[1] = total;
		dispatchEvent(-2000000003, -1, progressPair);
	}

	private static void completeProgress(int part) {
		// Whatever is left of the part is added, so the part ends exactly at its total.
		addProgress(part, progressTotals[part] - progressDone[part]);
	}

	private static void releaseResource(int id) {
		// Ensures the list is cached, so its child ids can be released below.
		if ((id & 0x1f000000) == 83886080) {
			loadIntArray(id);
		}
		int slot;
		if ((slot = (cacheCount <= 0 ? -1 : binarySearchMasked(cacheKeys, id, 32767, cacheCount - 1))) >= 0) {
			Object value = cacheValues[slot];
			cacheValues[slot] = null;
			// The largest key never moves left in the sort below, and later keys pass it. The
			// freed slot therefore ends at position cacheCount - 1, and the decrement drops it.
			cacheKeys[slot] = Integer.MAX_VALUE;
			sortCache(cacheKeys, cacheValues, 32767, slot, cacheCount);
			cacheCount--;
			resizeCache();
			switch (id & 0x1f000000) {
				case 83886080:
				{
					// a list also releases the resources it names
					int[] children = (int[]) value;
					for (int index = 0; index < children.length; index++) {
						releaseResource(children[index]);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	private static Object getCached(int id) {
		int slot;
		if ((slot = (cacheCount <= 0 ? -1 : binarySearchMasked(cacheKeys, id, 32767, cacheCount - 1))) < 0) {
			return null;
		}
		return cacheValues[slot];
	}

	private static void putCached(int id, Object value) {
		int slot;
		if ((slot = (cacheCount <= 0 ? -1 : binarySearchMasked(cacheKeys, id, 32767, cacheCount - 1))) < 0) {
			cacheValues[cacheCount] = value;
			// The cache is keyed only by the low 15 bits of an id. The new entry is appended and
			// then sorted into place.
			cacheKeys[cacheCount] = (short) (id & 0x7fff);
			sortCache(cacheKeys, cacheValues, 32767, cacheCount, ++cacheCount);
			resizeCache();
			return;
		}
		cacheValues[slot] = value;
	}

	// doubles or halves the cache arrays, never below 8 entries
	private static void resizeCache() {
		int length;
		int size = length = cacheValues.length;
		int half = length >> 1;
		if (cacheCount >= length) {
			size <<= 1;
		} else if (cacheCount < half) {
			size = half;
		}
		if (size != length && size >= 8) {
			int[] keys = new int[size];
			System.arraycopy(cacheKeys, 0, keys, 0, cacheCount);
			cacheKeys = keys;
			Object[] values = new Object[size];
			System.arraycopy(cacheValues, 0, values, 0, cacheCount);
			cacheValues = values;
		}
	}

	// insertion sort of the entries from start to end by their masked key
	private static void sortCache(int[] keys, Object[] values, int mask, int start, int end) {
		for (int index = start; index < end; index++) {
			int key = keys[index];
			Object value = values[index];
			int sortKey = key & 0x7fff;
			int pos;
			for (pos = index; pos > 0 && (keys[pos - 1] & 0x7fff) > sortKey; pos--) {
				keys[pos] = keys[pos - 1];
				values[pos] = values[pos - 1];
			}
			keys[pos] = key;
			values[pos] = value;
		}
	}

	private static byte[] getResource(int id) {
		return loadBytes(id, true);
	}

	private static byte[] loadBytes(int id, boolean useCache) {
		// Ids 0 and 32767 mean no resource, and null is returned. Otherwise the cache is tried
		// first, then the pack, then a file of its own.
		if (id != 32767 && id != 0) {
			Object cached;
			byte[] data;
			if ((cached = useCache ? getCached(id) : null) != null) {
				data = (byte[]) cached;
			} else if ((data = loadPacked(id)) == null) {
				waitWhileSuspended();
				byte[] buffer = new byte[512];
				InputStream in = openResource(id);
				ByteArrayOutputStream out = new ByteArrayOutputStream(256);
				try {
					int read;
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
					in.close();
					out.close();
					data = out.toByteArray();
				} catch (IOException e) {
					throw new RuntimeException();
				}
			}
			return data;
		}
		return null;
	}

	private static InputStream streamResource(int id) {
		if (id != 32767 && id != 0) {
			Object cached;
			byte[] data;
			if ((cached = getCached(id)) != null) {
				data = (byte[]) cached;
			} else {
				data = loadPacked(id);
			}
			InputStream in;
			// Packed or cached data is served from memory. Anything else streams from its own
			// file.
			if (data == null) {
				in = openResource(id);
			} else {
				in = new ByteArrayInputStream(data);
			}
			return in;
		}
		return null;
	}

	private static InputStream openResource(int id) {
		waitWhileSuspended();
		// The file name is the low 15 bits of the id in hex, so low bits 0x1a give "/1a".
		String path = new StringBuffer().append("/").append(Integer.toHexString(id & 0x7fff)).toString();
		return Launcher.getResourceAsStream(path);
	}

	// resources flagged as packed are read from their pack file into the cache
	private static byte[] loadPacked(int id) {
		byte[] data = null;
		if ((id & 0x20000000) != 0) {
			loadPack(new int[]{id}, 0);
			data = (byte[]) getCached(id);
		}
		return data;
	}

	private static int[] loadIntArray(int id) {
		if (id != 32767 && id != 0) {
			Object cached;
			if ((cached = getCached(id)) != null) {
				return decodeIntArray((int[]) cached, 0, ((int[]) cached).length);
			}
			int count;
			int[] values;
			try {
				DataInputStream in;
				count = (in = new DataInputStream(streamResource(id))).readUnsignedShort();
				values = readIntArray(in, count);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException();
			}
			// The cache holds the list as read from the resource; a hit above expands it as here.
			putCached(id, values);
			return decodeIntArray(values, 0, count);
		}
		return null;
	}

	// expands nested lists in place and drops the zero entries
	private static int[] decodeIntArray(int[] ids, int start, int end) {
		int depth = decodeDepth++;
		int size = end;
		int index = 0;
		int[] result = new int[size];
		Vector vec = new Vector(size);
		while (start < end) {
			int id;
			int type = id = ids[start];
			switch (type & 0x1f000000) {
				case 83886080:
				{
					int[] subItems = loadIntArray(id);
					vec.addElement(subItems);
					// The sub-list takes the place of its one entry in the list, so the size grows
					// by its length less one.
					size += subItems.length - 1;
				}
				// the list itself is replaced by its items
				case 100663296:
					id = 0;
					break;
				default:
					break;
			}
			result[index] = id;
			if (depth == 0) {
				addProgress(0, 1);
			}
			start++;
			index++;
		}
		vec.addElement(result);
		int count = 0;
		int[] merged = new int[size];
		for (int i = 0; i < vec.size(); i++) {
			int[] entry = (int[]) vec.elementAt(i);
			for (int j = 0; j < entry.length; j++) {
				if (entry[j] != 0) {
					merged[count++] = entry[j];
				}
			}
		}
		decodeDepth--;
		return merged;
	}

	// reads the given ids, sorted by key, from their pack file into the cache
	private static int loadPack(int[] ids, int start) {
		int first = start;
		int length = ids.length;
		int pack;
		// Bits 16 to 23 of an id name the pack file. 255 means the default pack.
		if ((pack = ids[start] >> 16 & 0xff) == 255) {
			pack = languageId;
		}
		DataInputStream in = new DataInputStream(openResource(pack));
		try {
			int header = in.readUnsignedShort();
			// With the high header bit set, the keys are consecutive from one stored first key.
			// Otherwise each entry stores its own key.
			// Offsets are always 32-bit: packs are written with header flag 0x4000, which is not tested here.
			boolean sequential = (header & 0x8000) != 0;
			int count;
			int[] keys = new int[count = in.readUnsignedShort()];
			int[] offsets = new int[count + 1];
			int firstKey = 0;
			if (sequential) {
				firstKey = in.readUnsignedShort();
			}
			for (int entry = 0; entry < count; entry++) {
				if (sequential) {
					keys[entry] = firstKey + entry;
				} else {
					keys[entry] = in.readUnsignedShort();
				}
				offsets[entry] = in.readInt();
			}
			// One more offset than entries, so each entry's size is the next offset minus its own.
			offsets[count] = in.readInt();
			int toSkip = 0;
			for (int entry = 0; entry < count && start < length; entry++) {
				waitWhileSuspended();
				int size = offsets[entry + 1] - offsets[entry];
				if (keys[entry] == (ids[start] & 0x7fff)) {
					if (toSkip > 0) {
						in.readFully(new byte[toSkip]);
						toSkip = 0;
					}
					Object value;
					// Strings are read as one UTF value, not as a byte array of the entry's size.
					if ((ids[start] & 0x1f000000) == 16777216) {
						value = in.readUTF();
					} else {
						value = new byte[size];
						in.readFully((byte[]) value);
					}
					putCached(ids[start], value);
					start++;
					// Progress counts only batch loads. A single packed read from loadPacked does
					// not move the bar.
					if (length > 1) {
						addProgress(2, 1);
					}
				} else {
					// Bytes of unwanted entries are added up and skipped all at once before the
					// next wanted entry.
					toSkip += size;
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException();
		}
		if (start == first) {
			throw new RuntimeException();
		}
		return start;
	}
	private static int[] queuedIds;
	private static int[] loadedIds;
	private static int queuedCount = 0;
	private static boolean[] timerActive = new boolean[5];
	private static int[] timerRemaining = new int[5];
	private static Random random = new Random(System.currentTimeMillis());
	private static int[] timerPeriod = new int[5];
	private static int[] levelScores;
	private static boolean[] levelPassed;
	private static int[] bonusScores;
	public static int[] hands;
	private static int[] handItems;
	private static int[] pathQueue;
	private static int pathHead;
	private static int pathTail;
	private static int[] clickQueue;
	private static int clickTail;
	private static int clickHead;
	private static int[] directRoute;
	private static int[] detourRoute;
	private static boolean canMoveUp;
	private static boolean canMoveDown;
	private static byte firstSlotType;
	private static byte secondSlotType;
	private static byte firstSlotFlags;
	private static byte secondSlotFlags;
	private static int clickDelay;
	private static int[] costTable = new int[] { 500, 500, 750, 1000,
			1000 };
	public static int[] counterOrders;
	public static int fireCount;

	// Sorts and deduplicates the ids, drops those already cached and loads the rest.
	private static int[] loadUncached(int[] values) {
		if (values.length > 0) {
			setProgressTotal(1, 2);
			int mask = 16744447;
			int[] sorted = values;
			// This sorts the caller's array in place. Order follows only the masked bits, while
			// the duplicate check below compares whole values.
			quickSortMasked(values, 0, sorted.length - 1, mask);
			int len = sorted.length;
			int j = 0;
			for (int i = 1; i < len; i++) {
				if (sorted[i] != sorted[j]) {
					j++;
					sorted[j] = sorted[i];
				}
			}
			j++;
			int[] unique = new int[j];
			System.arraycopy(sorted, 0, unique, 0, j);
			addProgress(1, 1);

			int total = unique.length;
			int remaining = total;
			for (int i = 0; i < total; i++) {
				if (getCached(unique[i]) != null) {
					// Zero marks a cached id. Since zero is never a real id here, the copy below
					// can skip it.
					unique[i] = 0;
					remaining--;
				}
			}
			int[] result;
			if (remaining == total)
				result = unique;
			else if (remaining == 0)
				result = null;
			else {
				int[] missing = new int[remaining];
				int k = -1;
				for (int i = 0; i < total; i++) {
					if (unique[i] != 0) {
						k++;
						missing[k] = unique[i];
					}
				}
				result = missing;
			}
			values = result;
			completeProgress(1);
			if (values != null) {
				setProgressTotal(2, values.length);
				int i = 0;
				while (i < values.length) {
					int value;
					// Entries with this bit are handled as a group. loadPack returns the index
					// to continue from.
					if (((value = values[i]) & 0x20000000) != 0) {
						i = loadPack(values, i);
						continue;
					}
					putCached(value, loadBytes(value, false));
					i++;
					addProgress(2, 1);
				}
				completeProgress(2);
			}
		}
		return values;
	}

	private static String decodeString(int code) {
		if (testLocalisation && ((code & 0x20000000) != 0)
				&& ((code & 0xFF0000) == 0xFF0000))
			return String.valueOf(code);
		// 0 and 32767 mean "no string" and give null.
		if ((code == 32767) || (code == 0))
			return null;
		Object value;
		if ((value = getCached(code)) == null) {
			// On a miss the id is loaded, then looked up again.
			loadUncached(new int[] { code });
			value = getCached(code);
		}
		return (String) value;
	}

	private static void queueResource(int value) {
		// 0 and 32767 are not recorded.
		if ((value != 32767) && (value != 0)) {
			if (queuedIds == null) {
				queuedIds = new int[Math.max(8, (queuedCount >> 1))];
				queuedCount = 0;
			}
			queuedIds[queuedCount] = value;
			queuedCount++;
			int length = queuedIds.length;
			// The array doubles as soon as it is full, so the next write always has a free slot.
			// Example: the 8th value grows 8 to 16.
			if (queuedCount >= length) {
				int[] newValues = new int[length << 1];
				System.arraycopy(queuedIds, 0, newValues, 0, length);
				queuedIds = newValues;
			}
		}
	}

	public static void loadQueued() {
		for (int i = 0; i < 3; i++) {
			progressTotals[i] = 0;
			progressDone[i] = 0;
		}
		addProgress(0, 0);
		if (queuedIds == null)
			return;

		setProgressTotal(0, queuedCount);
		// Only the first queuedCount values are decoded. The array is kept for reuse.
		int[] newValues = decodeIntArray(queuedIds, 0, queuedCount);
		completeProgress(0);

		queuedCount = 0;
		// This is null when every id was already cached.
		loadedIds = loadUncached(newValues);
	}

	private static void releaseLoaded() {
		if (loadedIds != null) {
			for (int i = loadedIds.length - 1; i >= 0; i--) {
				int value;
				// Ids with this bit set are skipped.
				if (((value = loadedIds[i]) & 0x40000000) == 0)
					releaseResource(value);
			}
			loadedIds = null;
		}
	}

	private static void waitWhileSuspended() {
		// This polls every 500 ms until another thread clears suspended.
		while (suspended)
			sleepMillis(500L);
	}

	private static void clearScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private static void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private static void startTimer(int index, int value) {
		// A period of 0 makes this a one-shot timer.
		timerPeriod[index] = 0;
		timerRemaining[index] = value;
		timerActive[index] = true;
	}

	// Counts the timer down; returns true when it expires, restarting it if it has a period.
	private static boolean tickTimer(int index, int amount) {
		boolean expired = false;
		if (timerActive[index]) {
			timerRemaining[index] -= amount;
			if (timerRemaining[index] <= 0) {
				if (timerPeriod[index] <= 0)
					timerActive[index] = false;
				else
					timerRemaining[index] += timerPeriod[index];
				expired = true;
			}
		}
		return expired;
	}

	private static String formatWithArgs(String text, String[] args) {
		for (int i = 0; i < args.length; i++)
			text = replaceAll(text, "%" + i + "s", args[i]);
		// Placeholders are numbered from %0s. Any "%s" left after that becomes "s".
		return replaceAll(text, "%s", "s");
	}

	private static String replaceAll(String text, String target,
			String replacement) {
		int index;
		// The search restarts at the start each time, so a replacement that contains the target
		// would never finish.
		while ((index = text.indexOf(target)) != -1)
			text = text.substring(0, index) + replacement
					+ text.substring(index + target.length());
		return text;
	}

	// Reads the int stored as two chars at the given position.
	private static int indexOfFrom(String text, int pos) {
		// The high half comes first. Example: pos 3 reads chars 6 and 7.
		return (text.charAt(pos << 1) << 16) | text.charAt((pos << 1) + 1);
	}

	private static String[] toStringArray(Vector vector) {
		String[] result = new String[vector.size()];
		vector.copyInto(result);
		return result;
	}

	private static boolean isTrue(String s) {
		// The match ignores case. Null gives false.
		return s != null && s.toLowerCase().equals("true");
	}

	/**
	 * The layout must match writeState exactly: one int, 50 pairs of (int, boolean), then 15 ints.
	 * That is 314 bytes.
	 */
	private static void readState(DataInputStream stream) throws IOException {
		elapsedTime = stream.readInt();
		for (int i = 0; i < 50; i++) {
			levelScores[i] = stream.readInt();
			levelPassed[i] = stream.readBoolean();
		}
		for (int i = 0; i < 15; i++)
			bonusScores[i] = stream.readInt();
	}

	private static void writeState(DataOutputStream stream) throws IOException {
		stream.writeInt(elapsedTime);
		for (int i = 0; i < 50; i++) {
			stream.writeInt(levelScores[i]);
			stream.writeBoolean(levelPassed[i]);
		}
		for (int i = 0; i < 15; i++)
			stream.writeInt(bonusScores[i]);
	}

	private static void clearState() {
		elapsedTime = 0;
		for (int i = 0; i < 50; i++) {
			levelScores[i] = 0;
			levelPassed[i] = false;
		}
		for (int i = 0; i < 15; i++)
			bonusScores[i] = 0;
	}

	private static void recordScore(int type, int index, int value) {
		if (type == 1)
			bonusScores[index] = Math.max(value, bonusScores[index]);
		else {
			// elapsedTime tracks the highest level reached plus one, capped at 49. Example: index
			// 5 makes it at least 6.
			elapsedTime = Math.max(index + 1, elapsedTime);
			elapsedTime = Math.min(elapsedTime, 49);
			levelScores[index] = Math.max(value, levelScores[index]);
			// Passed is recomputed from the best score, not from the score just given.
			levelPassed[index] = levelScores[index] >= expertGoal;
		}
	}

	private static void openStores(int unused) {
		// The parameter is not used. Both stores are opened, and created if missing.
		for (int slot = 1; slot >= 0; slot--)
			openRecordStore(recordName(slot), false);
	}

	// Opens the store and closes it again, creating it when it does not exist yet.
	private static void openRecordStore(String name, boolean create) {
		RecordStore store = null;
		try {
			store = Launcher.openRecordStore(name, create);
			closeStore(store);
		} catch (RecordStoreException ex) {
			closeStore(store);
			// This retries once with create set. A failure after that is dropped.
			if (!create)
				openRecordStore(name, true);
		}
	}

	private static String recordName(int slot) {
		return String.valueOf("diner2.1p") + "_" + String.valueOf(slot);
	}

	private static boolean hasSavedGame(int slot) {
		RecordStore store = null;
		int recordCount = 0;
		try {
			store = Launcher.openRecordStore(recordName(0), false);
			// A missing or unreadable store counts as no saved game.
			recordCount = store.getNumRecords();
		} catch (RecordStoreException ex) {
		}
		closeStore(store);
		return recordCount != 0;
	}

	private static byte[] readRecord(int slot, int index) {
		RecordStore store = null;
		byte[] data = null;
		try {
			store = Launcher.openRecordStore(recordName(0), false);
			data = store.getRecord(1);
		} catch (RecordStoreException ex) {
		}
		closeStore(store);
		return data;
	}

	private static boolean writeSaveRecord(int slot, int index, byte[] data) {
		boolean ok = false;
		RecordStore store = null;
		try {
			store = Launcher.openRecordStore(recordName(0), false);
			store.setRecord(1, data, 0, data.length);
			ok = true;
		} catch (InvalidRecordIDException ex) {
			try {
				store.addRecord(data, 0, data.length);
				ok = true;
			} catch (RecordStoreException recordEx) {
			}
		} catch (RecordStoreException ex) {
		}
		closeStore(store);
		return ok;
	}

	private static void closeStore(RecordStore store) {
		if (store != null)
			try {
				store.closeRecordStore();
			} catch (RecordStoreException ex) {
			}
	}

	public static int randomInt(int bound) {
		// bound must be nonzero, because % by zero throws.
		return Math.abs(random.nextInt() % bound);
	}

	// Binary search on the masked values; a negative mask or high bound means none.
	private static int binarySearchMasked(int[] values, int key, int mask,
			int high) {
		// A negative mask compares all bits. values must be sorted by the same mask.
		mask = mask < 0 ? -1 : mask;
		high = high < 0 ? values.length - 1 : high;
		int low = 0;
		int target = key & mask;
		while (low <= high) {
			int mid = (low + high) >> 1;
			int value;
			if ((value = values[mid] & mask) == target)
				return mid;
			if (target < value)
				high = mid - 1;
			else if (target > value)
				low = mid + 1;
		}
		return -1;
	}

	private static String getAppProperty(AppDescriptor descriptor, String key) {
		String value;
		// The descriptor is not used. Null passes through untrimmed.
		if ((value = Launcher.getAppProperty(key)) != null)
			value = value.trim();
		return value;
	}

	public static void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
		}
	}

	// Quicksort that orders the values by their masked bits only.
	private static void quickSortMasked(int[] values, int low, int high,
			int mask) {
		int i = low;
		int j = high;
		if (high - low >= 1) {
			// The first element is the pivot, so already sorted input recurses once per element.
			int pivot = values[low] & mask;
			while (j > i) {
				for (; ((values[i] & mask) <= pivot) && (i <= high) && (j > i); i += 1)
					;
				for (; ((values[j] & mask) > pivot) && (j >= low) && (j >= i); j -= 1)
					;
				if (j > i) {
					int temp = values[i];
					values[i] = values[j];
					values[j] = temp;
				}
			}
			int temp = values[low];
			values[low] = values[j];
			values[j] = temp;
			quickSortMasked(values, low, j - 1, mask);
			quickSortMasked(values, j + 1, high, mask);
		}
	}

	private static int[] readIntArray(DataInput input, int count)
			throws IOException {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = input.readInt();
		return values;
	}

	private static Sprite createSprite(byte[] data) {
		return new Sprite(data);
	}

	// Builds a sprite with the overlay bytes patched in at offset 41, then restores the data.
	private static Sprite createOverlaySprite(byte[] data, byte[] overlay) {
		byte[] saved = new byte[overlay.length];
		// data must hold at least 41 + overlay.length bytes. It is restored after the sprite is
		// built.
		System.arraycopy(data, 41, saved, 0, saved.length);
		System.arraycopy(overlay, 0, data, 41, saved.length);
		Sprite sprite = createSprite(data);
		System.arraycopy(saved, 0, data, 41, saved.length);
		return sprite;
	}

	private static Sprite loadSprite(int index) {
		// Ids with these bits build a sprite from two resources: a base with an overlay patched
		// in.
		if ((index & 0x1F000000) == 0x6000000) {
			int baseIndex = index & 0x7FFF;
			int base = indexOfFrom("\0\0", baseIndex);
			int overlay = indexOfFrom("\0\0", baseIndex + 1);
			return createOverlaySprite(getResource(base),
					getResource(overlay));
		}
		return createSprite(getResource(index));
	}

	// Draws the sprite with the given flags combined into its own transform.
	public static void drawSprite(Graphics graphics, Sprite sprite, int x,
			int y, int flags) {
		int savedTransform = sprite.transform;
		// With no transform of its own the flags apply as given. Otherwise bit 0x4 of the flags
		// passes through, and when the sprite's transform has bit 0x4 set its 0x1 and 0x2 bits
		// swap before the XOR. Example: transform 4, flags 1 gives 4 ^ 2 = 6.
		int transform = savedTransform == 0 ? flags : savedTransform
				^ (((flags & 0x4)
						| (flags << (savedTransform >> 2) & 0x2) | (flags >> (savedTransform >> 2) & 0x1)));
		sprite.transform = transform;
		sprite.drawAt(graphics, x, y);
		// The transform is restored after drawing, so the same sprite can be drawn again with
		// other flags.
		sprite.transform = savedTransform;
	}

	public static void initState() {
		hands = new int[2];
		handItems = new int[2];
		pathQueue = new int[50];
		clickQueue = new int[20];
		directRoute = new int[2];
		detourRoute = new int[3];
		loadGroup(0, 0);
		playerAnim = new Actor();
		playerAnim.setSource(0, 0);
	}

	public static boolean addSlot(byte type, int target) {
		int slot;
		// The first slot with code 0 is free. Returns false when both slots are taken.
		if ((slot = findSlotType(0)) != -1) {
			switch (type) {
			case 1:
				canMoveDown = true;
				break;
			case 4:
				canMoveUp = true;
			}
			hands[slot] = type;
			handItems[slot] = target;
			updateHandLayers();
			return true;
		}
		return false;
	}

	public static void clearSlot(int slot) {
		switch (hands[slot]) {
		case 1:
			canMoveDown = false;
			break;
		case 4:
			canMoveUp = false;
		}
		hands[slot] = 0;
		// A target of -1 marks an empty slot.
		handItems[slot] = -1;
		updateHandLayers();
	}

	private static int findSlotType(int code) {
		int index = -1;
		for (int i = 0; i < 2; i++) {
			if (hands[i] == code) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int findSlot(int code, int target) {
		int index = -1;
		for (int i = 0; i < 2; i++) {
			if (hands[i] == code && handItems[i] == target) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static boolean removeSlot(int code, int target) {
		int slot;
		if ((slot = findSlot(code, target)) != -1)
			clearSlot(slot);
		return slot != -1;
	}

	// Appends a move for the command to the ring buffer of pending moves.
	private static void queueMove(int command) {
		int next;
		// One slot is always left empty, so next == clickHead means the buffer is full and the move
		// is dropped.
		if ((next = clickTail + 1) >= clickQueue.length)
			next = 0;
		int key = -2;
		if (next != clickHead) {
			// While a hold is pending, any command other than 6 or 7 first queues a -2 marker,
			// which advanceQueue turns into the route 7, -2.
			if ((clickDelay != 0) && (command != 7) && (command != 6)) {
				clickQueue[clickTail] = -2;
				clickTail = next;
				next++;
				if (next >= clickQueue.length)
					next = 0;
			}
			clickDelay = 0;
			// The marker may have used the last free slot, in which case the command itself is
			// dropped.
			if (next == clickHead)
				return;
			int menuIndex = tableIndex(command);
			switch (command) {
			case 0:
				key = 0;
				break;
			case 5:
				// Fire is queued only while fireCount is positive, and command 6 only while boostLevel
				// is positive.
				if (fireCount > 0)
					key = 5;
				break;
			case 6:
				if (boostLevel > 0)
					key = 6;
				break;
			case 7:
				key = 7;
				if (boostLevel != 0)
					clickDelay = 1000;
				break;
			case 14:
				key = 14;
				break;
			case 15:
				key = 15;
				break;
			case 16:
				key = 16;
				break;
			}
			if (menuIndex != -1) {
				int cellIndex = menuIndex;
				int value;
				pick: {
					// An unused type-3 item whose target matches counterOrders[k] queues k + 1 and is
					// marked used. Any other item queues its own location.
					if ((tables[cellIndex].tableState == 3)
							&& !tables[cellIndex].ordered
							&& (tables[cellIndex].available || (findSlotType(6) == -1))) {
						for (int k = 0; k < 4; k++)
							if (tables[cellIndex].location == counterOrders[k]) {
								tables[cellIndex].ordered = true;
								value = k + 1;
								break pick;
							}
					}
					value = tables[cellIndex].location;
				}
				key = value;
			}
			// An unknown command with no menu item leaves key at -2 and queues nothing.
			if (key != -2) {
				clickQueue[clickTail] = key;
				clickTail = next;
			}
		}
	}

	// Takes the next pending move and queues its route, with a detour when needed.
	private static void advanceQueue() {
		if (clickHead == clickTail) {
			commandCount = 0;
			walkDistance = 0;
		} else {
			deviceActive = false;
			deviceCooldown = 0;
			int type;
			if ((type = clickQueue[clickHead]) == -2) {
				directRoute[0] = 7;
				directRoute[1] = -2;
				enqueueRoute(directRoute);
			} else {
				detourRoute[1] = type;
				directRoute[0] = type;
				directRoute[1] = -1;
				detourRoute[2] = -1;
				int fromGroup = locationGroup(routeEndNode);
				int toGroup = locationGroup(type);
				// Nodes of kind 0 and 1 reach each other directly, as do nodes of the same kind.
				// Any other pair may need a detour.
				if (((fromGroup <= 1) && (toGroup <= 1)) || (fromGroup == toGroup))
					enqueueRoute(directRoute);
				else {
					// Starting at screenWidth means that when no boundary gives a shorter path,
					// boundary 0 is used.
					int bestDistance = screenWidth;
					int bestIndex = 0;
					for (int i = 0; i < extraPositions.length; i++) {
						int dist;
						if ((dist = Math.abs(locations[routeEndNode][0]
								- extraPositions[i])
								+ Math.abs(extraPositions[i]
										- locations[type][0])) < bestDistance) {
							bestDistance = dist;
							bestIndex = i;
						}
					}
					// Detour nodes are numbered after the entries of locations.
					int best = bestIndex + locations.length;
					int col = routeEndNode;
					int direction;
					if (autoPlay) {
						direction = -1;
						if ((locations[col][0] > extraPositions[0])
								&& (locations[col][0] < extraPositions[1]))
							direction = 0;
						else if (locations[col][0] < extraPositions[2])
							direction = 1;
					} else {
						direction = 2;
						if (locations[col][0] < extraPositions[0])
							direction = 0;
						else if (locations[col][0] < extraPositions[1])
							direction = 1;
					}
					detourRoute[0] = best;
					if (fromGroup == 3) {
						if (!autoPlay) {
							if (locationGroup(type) <= 2)
								if ((hasTableAt(0, 0)) || (hasTableAt(0, 1)))
									enqueueRoute(detourRoute);
								else
									enqueueRoute(directRoute);
							else if (hasTableAt(0, 1))
								enqueueRoute(detourRoute);
							else
								enqueueRoute(directRoute);
						} else
							enqueueRoute(directRoute);
					} else if (toGroup == 3) {
						if ((hasTableAt(direction, 0))
								|| (hasTableAt(direction, 1)))
							enqueueRoute(detourRoute);
						else
							enqueueRoute(directRoute);
					} else if (hasTableAt(direction, 0))
						enqueueRoute(detourRoute);
					else
						enqueueRoute(directRoute);
				}
			}
			// The move is consumed even when enqueueRoute had no room for its route.
			if (++clickHead >= clickQueue.length)
				clickHead = 0;
		}
	}

	// Adds the whole route to the command ring buffer, or nothing if it does not fit.
	private static void enqueueRoute(int[] route) {
		// Room for the whole route is checked first, so a route is never half queued.
		int tail = pathTail;
		for (int i = 0; i < route.length; i++) {
			tail++;
			if (tail >= pathQueue.length)
				tail = 0;
			if (tail == pathHead)
				return;
		}
		// The last entry of every route is a terminator (-1 or -2), so the one before it is where
		// the route ends.
		routeEndNode = route[route.length - 2];
		for (int i = 0; i < route.length; i++) {
			int command = route[i];
			int next;
			if ((next = pathTail + 1) == pathQueue.length)
				next = 0;
			if (next != pathHead) {
				pathQueue[pathTail] = (byte) command;
				pathTail = (byte) next;
			}
		}
	}

	private static int dequeuePath() {
		int command = pathQueue[pathHead];
		if (++pathHead == pathQueue.length)
			pathHead = 0;
		return command;
	}

	// Recomputes the type and flags of both slots from the current actions.
	private static void updateHandLayers() {
		firstSlotFlags = 1;
		firstSlotType = 1;
		secondSlotFlags = 3;
		secondSlotType = 3;
		firstSlotFlags = (byte) (firstSlotFlags | 0x10);
		secondSlotFlags = (byte) (secondSlotFlags | 0x10);
		int other = 0;
		for (int player = 0; player < 2; player++) {
			other ^= 1;
			byte type = player == 0 ? firstSlotType : secondSlotType;
			byte flags = player == 0 ? firstSlotFlags : secondSlotFlags;
			if (hands[player] == 0) {
				// An empty slot gets type 9 only when both slots are empty and commandCount is 1
				// or 2.
				if ((hands[other] == 0)
						&& ((commandCount == 1) || (commandCount == 2)))
					type = 9;
				else {
					type = (byte) (type | 0x4);
					if ((hands[other] != 0) || (playerAnim.frameIndex == 0))
						type = (byte) (type | 0x8);
				}
			} else
				flags = (byte) (flags | hands[player] << 5);
			if (player == 0) {
				firstSlotType = type;
				firstSlotFlags = flags;
			} else {
				secondSlotType = type;
				secondSlotFlags = flags;
			}
		}
	}

	public static int leavePenalty(int index) {
		// Each ten indexes share a cost. Example: index 23 gives -750. Indexes of 50 and above are
		// outside the table.
		return -costTable[(index / 10)];
	}

	public static int getStartIndex(int count, int mode) {
		int start = 0;
		// For modes 1 to 6 the switch below replaces this -1. Other modes give 0 or -1.
		if (count < mode)
			start = -1;
		switch (mode) {
		case 1:
			start = 0;
			break;
		case 2:
		case 3:
			start = count - 1;
			break;
		case 4:
		case 5:
			start = count - 2;
			break;
		case 6:
			start = count - 3;
		}
		return start;
	}

	public static int applyLevelOffset(int level, int value) {
		// Only the low four bits count. Example: value 0x13 at level 2 gives 3 - 8 = -5.
		int result = value & 0xF;
		switch (level) {
		case 2:
			result -= 8;
			break;
		case 4:
			result -= 7;
			break;
		case 6:
			result -= 6;
		}
		return result;
	}

	public static int getHealthLevel(int value, int max) {
		// A negative value gives 4. Otherwise the result is 4 - value * 5 / max. Example: 3 of 10
		// gives 3, and value == max gives -1. max must be nonzero.
		return value < 0 ? 4 : 5 - value * 5 / max - 1;
	}

	public static boolean isBlocked(Actor actor) {
		// This is isTerminal, plus animFrameCounts of the actor's type and state must exceed 1.
		return (actor.frames[0][8] == actor.frames[0][7] - 1)
				&& (actor.frames[0][10] == actor.frames[0][9])
				&& (animFrameCounts[actor.bank][actor.frameIndex] > 1);
	}

	public static boolean isTerminal(Actor actor) {
		return (actor.frames[0][8] == actor.frames[0][7] - 1)
				&& (actor.frames[0][10] == actor.frames[0][9]);
	}
    private static String levelTitle;
    private static int playerX;
    private static int playerSpeed;
    private static int walkDistance;
    private static int routeEndNode;
    private static int playerLocation;
    private static boolean dropPending;
    private static boolean swapPending;
    public static final int[] damageValues = {20, 40, 30, 50, 100, 30};
    public static final int[] boostTimings;
    private static int[] speedPercents;
    private static int[] bonusTable;
    private static int[][][] spawnIntervals;
    private static int[][][] levelLayouts;
    public static String pendingText;
    private static int messageIndex;
    public static boolean tutorialPause;
    public static boolean debugFlag = false;
    private static int[] extraPositions;
    private static int expertGoal;
    private static int scoreGoal;
    private static boolean autoPlay;
    private static int lastSlot;
    private static int repeatCount;
    private static int customerTotal;
    private static int nextArrival;
    private static int resetTable;
    public static boolean customerSelected;
    public static int[] cookTimers;
    public static int deviceDuration;
    public static boolean flagF10;
    private static int bonusCount;
    private static int deviceCooldown;
    private static int levelUps;
    private static int spawnTimer;
    private static int tablesAdded;
    private static int levelIndex;
    private static boolean lastUpgrade;
    private static boolean[] upgradeAvailable;
    private static int selectedCard;
    private static int selectedCount;
    private static int[] customerValues = new int[6];
    private static Sprite barSprite;
    private static Sprite backgroundSprite;
    private static Sprite panelSprite;
    private static Actor engineE;
    private static Actor engineD;
    private static Actor engineG;
    private static Actor engineH;
    private static Actor engineC;
    private static Actor[] counterAnims;
    private static Actor engineI;
    private static Actor engineA;
    private static Actor alertSprite;
    private static Actor cookingAnim;
    private static int topAreaHeight;
    public static char multiplierChar = '*';

    // Tiles the sprite along one axis; the last tile is pulled back so it ends flush with the length.
    public static void drawTiled(Graphics g, Sprite src, int length, int x, int y, boolean vertical, int transform)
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
                src.drawAt(g, x, y + offset + overshoot);
            else
                src.drawAt(g, x + offset + overshoot, y);
        }
        // The sprite is shared, so its transform is put back to 0 for later draws.
        src.transform = 0;
    }

    // Draws the number right to left; -1 and -2 select the two special glyphs.
    public static void drawNumber(Graphics g, Sprite[] digits, int value, int x, int y, int anchor, boolean withMarker)
    {
        if (withMarker)
        {
            if (value > 10)
                digitSprite.drawAnchored(g, x, y, 17);
            else
                digitSprite.drawAnchored(g, x, y, anchor);
            // The subtraction binds before the shift, so this adds (marker height - digit height)
            // / 2 and centres the digits on the marker. Example: marker 20, digit 12 gives y + 4.
            y += digitSprite.height - digits[0].height >> 1;
        }
        if (value >= 0)
        {
            // The do-while draws a single 0 glyph for a value of 0. x marks the rightmost digit
            // and moves left by each glyph's width.
            do
            {
                int digit = value % 10;
                value /= 10;
                digits[digit].drawAnchored(g, x, y, anchor);
                x -= digits[digit].width;
            }
            while (value > 0);
            return;
        }
        // Negative values other than -1 and -2 draw nothing. These two need digits to hold at
        // least 12 sprites.
        if (value == -1)
        {
            digits[10].drawAnchored(g, x, y, anchor);
            return;
        }
        if (value == -2)
        {
            digits[11].drawAnchored(g, x, y, anchor);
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
            outStrings[i] = decodeString(firstRid + i);
        return outStrings;
    }

    private static void initLevel(int level)
    {
        int chapterIndex;
        gamePhase = 1;
        customers.removeAllElements();
        readyOrders.removeAllElements();
        cookTimers = new int[6];
        resetDelay = 0;
        resetTable = -1;
        comboCount = 0;
        nextArrival = 0;
        selectedCustomer = -1;
        customerSelected = false;
        boostTimer = 0;
        bonusItems = -1;
        specialItems = -1;
        selectedCard = -1;
        selectedCount = 0;
        lastSlot = -1;
        repeatCount = 0;
        upgradesLeft = 0;
        for (int i = 0; i < 4; i++)
            counterOrders[i] = 0;
        dropPending = false;
        swapPending = false;
        money = 0;
        barFill = 0;
        alertShown = false;
        for (int i = 0; i < effectTimers.length; i++)
            effectTimers[i] = -1;
        activeCount = 0;
        tutorialMode = 0;
        messageIndex = 0;
        focusTable = 0;
        tutorialPause = false;
        hintCount = 0;
        pendingText = null;
        debugFlag = false;
        engineD.slot = 1;
        engineE.setFrame(9, 0, false, 0, 16);
        // In this mode each chapter has three stages, otherwise ten levels
        if (endlessMode)
        {
            // With endlessMode on, level 7 gives chapter 2, stage 1. Otherwise level 23 gives
            // chapter 2.
            chapterIndex = level / 3;
            levelIndex = level % 3;
        }
        else
            chapterIndex = level / 10;
        // Chapter assets and the whole layout below are rebuilt only when the chapter changes.
        if (chapterIndex != chapter)
        {
            chapter = chapterIndex;
            int j;
            int chapId = chapterIndex;
            backgroundSprite = loadSprite(chapId + 571670842);
            panelSprite = loadSprite(chapId + 571736385);
            topAreaHeight = (scoreSprite = loadSprite(chapId + 571670837)).height;
            engineA.setFrame(chapId + 18, 0, false, 0, 16);
            int bombFrame = 11;
            // Chapter 3 uses frame 12, chapter 4 uses frame 13, and every other chapter uses frame
            // 11.
            if (5 - chapter == 2)
                bombFrame = 12;
            else if (5 - chapter == 1)
                bombFrame = 13;
            engineC.setFrame(bombFrame, 0, false, 0, 16);
            Cell.waitAnim.setFrame(bombFrame, 0, false, 0, 0);
            loadGroup(3, chapId);
            cookingAnim.setSource(3, chapId);
            cookingAnim.setFrame(0, 0, true, 0, 0);
            cookingAnim.x = screenWidth >> 1;
            cookingAnim.y = topAreaHeight - barSprite.height;
            // Seven cells split the bar. Example: width 240 and bar 210 give cells 30 wide, with
            // the first centre at 15 + 15 = 30.
            int cellWidth = barSprite.width / 7;
            int nextCellX = (screenWidth - barSprite.width >> 1) + (cellWidth >> 1);
            int cellY = topAreaHeight + panelSprite.height + 4;
            for (j = 0; j < 7; j++)
            {
                locations[j][0] = nextCellX;
                locations[j][1] = cellY;
                nextCellX += cellWidth;
                if (locationType(j) == 1 && j != 4)
                    nextCellX -= 3;
            }
            locations[6][0] += 6;
            locations[7][0] = (screenWidth >> 1) + (barSprite.width >> 1);
            locations[7][1] = cellY;
            locations[14][0] = screenWidth / 4;
            locations[14][1] = screenHeight - screenHeight / 10;
            // Row 15 x is at least twice buttonSize, or the width of engineH's bounds if that is
            // wider.
            locations[15][0] = Math.max(buttonSize << 1, engineH.bounds[2] - engineH.bounds[0]);
            locations[15][1] = screenHeight - screenHeight / 7;
            locations[16][0] = locations[15][0];
            locations[16][1] = locations[15][1];
            int[] rect = locations[0];
            int topAnchor = topAreaHeight - (barSprite.height >> 1);
            engineE.x = rect[0];
            engineE.y = topAnchor;
            for (j = 0; j < 4; j++)
            {
                counterAnims[j].x = locations[j + 1][0];
                counterAnims[j].y = topAnchor;
            }
            engineC.x = locations[5][0];
            engineC.y = topAnchor;
            engineA.x = locations[6][0];
            engineA.y = topAnchor;
            engineD.x = locations[7][0];
            engineD.y = locations[7][1];
            // Rows 6 and 7 must be set in this order. engineA was already placed at the nudged row
            // 6 position, and from here on row 6 is a copy of row 7.
            locations[6][0] = locations[7][0];
            locations[6][1] = locations[7][1];
            engineI.x = locations[14][0];
            engineI.y = locations[14][1];
            engineH.x = 0;
            engineH.y = locations[15][1];
            engineG.x = locations[16][0];
            engineG.y = locations[14][1];
        }
        if (endlessMode)
        {
            chapterIndex = chapter;
            currentLevel = 0;
            levelUps = 0;
            lastUpgrade = false;
            spawnTimer = 0;
            boostLevel = 0;
            deviceLevel = 0;
            speedIndex = 0;
            // Speed is a percentage of a twelfth of the width. Example: width 240 and a step of 50
            // give 20 * 50 / 100 = 10.
            playerSpeed = screenWidth / 12 * speedPercents[speedIndex] / 100;
            cookLevel = 0;
            capacityLevel = 0;
            fireCount = 0;
            autoPlay = false;
            layoutTables(autoPlay);
            levelGoal = spawnIntervals[levelIndex][currentLevel][0];
            expertGoal = -1;
            scoreGoal = levelGoal;
            goalMarkerOffset = barLength;
            expertMarkerOffset = -1;
            customersLeft = 5 - levelIndex;
            tablesAdded = 0;
            upgradeAvailable = new boolean[5];
            flagF10 = true;
            bonusItems = 0;
            specialItems = 0;
            for (int i = 0; i < 6; i++)
            {
                int count = levelLayouts[chapterIndex][levelIndex][i];
                int[] values = new int[count];
                int[] flags = new int[count];
                for (int k = 0; k < count; k++)
                {
                    values[k] = 0;
                    flags[k] = 0;
                }
                if (count <= 0)
                    tables[i].clear();
                else
                {
                    tables[i].setup(i + 8, values, flags);
                    tablesAdded++;
                }
                cookTimers[i] = 0;
            }
            // State 3 marks a card slot as free for the queue scan in addCustomer.
            for (int j = 0; j < 35; j++)
                if (customerPool[j] != null)
                    customerPool[j].state = 3;
        }
        else
        {
            int lvl = level;
            // A change of level releases the data of the previous level.
            if (currentLevel != lvl && currentLevel >= 0)
                releaseResource(588382466 + currentLevel);
            currentLevel = lvl;
            levelTitle = decodeString(lvl + 570360224);
            // Field order in this stream is fixed: eleven ints, then six cells of count plus six
            // ints, then customerTotal records of short, three bytes and six bytes. A truncated
            // stream stops the reads and leaves later fields at their earlier values.
            DataInputStream dataInputStream = new DataInputStream(streamResource(lvl + 588382466));
            try
            {
                if ((boostLevel = dataInputStream.readInt()) > 0)
                {
                    // Only a positive boostLevel indexes boostTimings, at twice its value.
                    boostTimer = boostTimings[boostLevel << 1];
                }
                deviceLevel = dataInputStream.readInt();
                speedIndex = dataInputStream.readInt();
                playerSpeed = speedPercents[speedIndex] * (screenWidth / 12) / 100;
                cookLevel = dataInputStream.readInt();
                capacityLevel = dataInputStream.readInt();
                flagF10 = dataInputStream.readInt() == 1;
                fireCount = dataInputStream.readInt();
                autoPlay = dataInputStream.readInt() == 1;
                layoutTables(autoPlay);
                levelGoal = dataInputStream.readInt();
                expertGoal = dataInputStream.readInt();
                // The bar's full scale sits 10/9 above expertGoal, for example expertGoal 900 gives
                // 1000. The marker offsets are levelGoal and expertGoal scaled to barLength against
                // it: with barLength 100 and levelGoal 450, the results are 45 and 90. An expertGoal
                // below 1 gives a scale of 0, and these divisions then throw.
                scoreGoal = expertGoal * 10 / 9;
                goalMarkerOffset = levelGoal * barLength / scoreGoal;
                expertMarkerOffset = expertGoal * barLength / scoreGoal;
                bonusCount = 0;
                for (int i = 0; i < 6; i++)
                {
                    int count = dataInputStream.readInt();
                    int[] values = new int[count];
                    int[] flags = new int[count];
                    // Six ints are always read per cell, even when count is smaller, so the stream
                    // stays aligned for the next cell. Only the first count entries are kept, and
                    // -1 leaves a slot at zero. A negative count throws
                    // NegativeArraySizeException, which the IOException catch does not handle.
                    for (int k = 0; k < 6; k++)
                    {
                        int value = dataInputStream.readInt();
                        if (k < count && value != -1)
                        {
                            values[k] = value;
                            // Values above 5 are replaced with a random value, and any nonzero
                            // value sets its flag.
                            if (values[k] > 5)
                                values[k] = randomInt(6);
                            if (values[k] == 0)
                                flags[k] = 0;
                            else
                                flags[k] = 1;
                        }
                    }
                    tables[i].clear();
                    if (count > 0)
                        tables[i].setup(i + 8, values, flags);
                    cookTimers[i] = 0;
                }
                customerTotal = dataInputStream.readInt();
                for (int i9 = 0; i9 < customerTotal; i9++)
                {
                    short timer = dataInputStream.readShort();
                    byte kind = dataInputStream.readByte();
                    byte mode = dataInputStream.readByte();
                    byte guestCount = dataInputStream.readByte();
                    for (int k = 0; k < 6; k++)
                    {
                        customerValues[k] = dataInputStream.readByte();
                        // Bytes are signed, and values above 5 are brought down by 5.
                        if (customerValues[k] > 5)
                            customerValues[k] = customerValues[k] - 5;
                    }
                    // Records past the 35 card slots are still read in full, which keeps the
                    // stream position right, but they are dropped.
                    if (i9 < 35)
                    {
                        arrivalTimes[i9] = timer;
                        // The arguments go in the order kind, guestCount, mode, which differs from the order
                        // they are read.
                        initCustomer(i9, kind, guestCount, mode, customerValues);
                        if (kind == 5)
                        {
                            bonusItems = 0;
                            if (flagF10)
                                specialItems = 0;
                            // debugFlag is set only when the first customer of chapter 0 is kind 5.
                            if (i9 == 0 && chapter == 0)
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
        playerX = locations[0][0];
        playerY = locations[0][1];
        playerAnim.x = playerX;
        playerAnim.y = playerY;
        playerAnim.setFrame(0, 0, true, 0, 16);
        walkDistance = 0;
        commandCount = 0;
        routeEndNode = 0;
        clickTail = 0;
        clickHead = 0;
        pathHead = 0;
        pathTail = 0;
        playerLocation = 0;
        deviceActive = false;
        hands[0] = 0;
        hands[1] = 0;
        // updateHandLayers runs after the shared reset, but deviceCooldown and deviceDuration are zeroed after it
        // anyway.
        updateHandLayers();
        ActorChecks.resetPools();
        deviceCooldown = 0;
        deviceDuration = 0;
    }

    private static void endLevel()
    {
        gamePhase = 3;
        panelFilled = false;
        if (endlessMode)
        {
            // The stage number is chapter * 3 + stage, matching the split in initLevel.
            recordScore(1, chapter * 3 + levelIndex, money);
            saveSettings();
        }
    }

    private static void layoutTables(boolean b)
    {
        int columnWidth = screenWidth / 3;
        int tableX;
        if (b)
            tableX = screenWidth / 3;
        else
            tableX = screenWidth / 6;
        int tableY = screenHeight / 3;
        for (int i = 0; i < 3; i++)
        {
            // Rows 8 to 10 are the top row of tables and rows 11 to 13 the row a quarter of the
            // height lower. Columns are width / 3 apart and start at width / 3 or width / 6.
            // Example: width 240 without b gives x values 40, 120 and 200.
            locations[i + 8][0] = tableX;
            locations[(i + 3) + 8][0] = tableX;
            locations[i + 8][1] = tableY;
            locations[(i + 3) + 8][1] = tableY + screenHeight / 4;
            tableX += columnWidth;
        }
        if (b)
            extraPositions = new int[]{locations[8][0] - (columnWidth >> 1), locations[8][0] + (columnWidth >> 1), locations[9][0] + (columnWidth >> 1)};
        else
            extraPositions = new int[]{locations[8][0] + (columnWidth >> 1), locations[9][0] + (columnWidth >> 1)};
    }

    private static void addCustomer()
    {
        if (endlessMode)
        {
            // At most six customers can be walking at once.
            if (customers.size() > 5)
                return;
            int sum = 0;
            int kind = 0;
            for (int i = 0; i < 7; i++)
                sum += spawnIntervals[levelIndex][currentLevel][i + 2];
            // Weighted random pick of the customer kind
            int roll = randomInt(sum);
            for (int n = 0; n < 7; n++)
            {
                roll -= spawnIntervals[levelIndex][currentLevel][n + 2];
                if (roll < 0)
                {
                    kind = n;
                    break;
                }
            }
            if (roll < 0)
            {
                // Picked kinds are shifted up by 1. Kind 5 always carries 3 values.
                kind++;
                int amount = 3;
                if (kind != 5)
                    amount = randomInt(4) + 1;
                for (int i = 0; i < amount; i++)
                    customerValues[i] = randomInt(5) + 1;
                initCustomer(nextArrival, kind, amount, 0, customerValues);
                customerPool[nextArrival].setState(1);
                customers.addElement(customerPool[nextArrival]);
                // The queue head moves round the 35 slots to the next empty or free one. If none
                // is free, it ends where it started.
                for (int i = 0; i < 35; i++)
                {
                    nextArrival++;
                    if (nextArrival >= 35)
                        nextArrival = 0;
                    if (customerPool[nextArrival] == null || customerPool[nextArrival].state == 3)
                        break;
                }
                if (customers.size() == 1 && selectedCustomer == -1)
                    selectedCustomer = 0;
                if (((ActorChecks)customers.elementAt(customers.size() - 1)).mode != 0)
                {
                    sendNotice(0);
                }
            }
        }
        else
        {
            customers.addElement(customerPool[nextArrival]);
            // Every customer joins the list, but only the first five are activated.
            if (customers.size() <= 5)
                customerPool[nextArrival].setState(1);
            nextArrival += 1;
            if (selectedCustomer == -1)
                selectedCustomer = 0;
            if (((ActorChecks)customers.elementAt(customers.size() - 1)).mode != 0)
            {
                sendNotice(0);
            }
            if (debugFlag && ((ActorChecks)customers.elementAt(customers.size() - 1)).kind == 5)
                showMessage(true);
        }
    }

    private static void removeCustomerAt(int idx)
    {
        customers.removeElementAt(idx);
        // After a removal the first five customers are activated again, which brings a waiting sixth
        // customer into view.
        for (int i = 0; i < customers.size() && i < 5; i++)
            ((ActorChecks)customers.elementAt(i)).setState(1);
    }

    private static void startCooking(int slot)
    {
        int cellIndex = tableIndex(slot);
        // tableIndex must map slot to a table here, because -1 would index out of range.
        cookTimers[cellIndex] = bonusTable[cookLevel];
        if (tables[cellIndex].guest.mode != 0)
            sendNotice(5);
    }

    private static void dropHeldItems()
    {
        for (int i = 0; i < 2; i++)
        {
            // Codes 0, 1, 6 and 7 are never cleared here. Code 3 is held while debugFlag is set or
            // a tutorial message is counting.
            if (hands[i] == 1 || hands[i] == 6 || hands[i] == 0 || hands[i] == 7)
                continue;
            boolean canDrop = true;
            if (debugFlag && hands[i] == 3)
                canDrop = false;
            if (activeCount != 0 && hands[i] == 3)
                canDrop = false;
            if (canDrop)
            {
                if (hands[i] == 3)
                    startCooking(handItems[i]);
                clearSlot(i);
                engineD.slot = 2;
                if (activeCount != 0)
                    sendNotice(12);
            }
        }
    }

    private static boolean hasTableAt(int row, int col)
    {
        if (row == -1)
            return false;
        // Ids follow the rows 8 to 13 scheme set in layoutTables.
        if (tableIndex(row + 8 + col * 3) != -1)
            return true;
        return false;
    }

    public static void showPoints(int type, int pos, int points, String text)
    {
        int idx;
        if (type == 1)
            idx = tableIndex(pos);
        else
            idx = pos + 6;
        effectTimers[idx] = 1000;
        StringBuffer buffer = new StringBuffer();
        // Positive points get a leading plus. Zero and negative values print as they are, for
        // example 0 or -5.
        if (points > 0)
            buffer.append('+');
        buffer.append(points);
        pointTexts[idx][0] = buffer.toString().toCharArray();
        if (text != null)
            pointTexts[idx][1] = text.toCharArray();
        else
            pointTexts[idx][1] = null;
    }

    public static void addScore(int delta)
    {
        // Money is clamped to the range 0 to 999999. The crossing checks below compare against
        // money - delta, which uses the clamped value.
        money = Math.max(0, money + delta);
        money = Math.min(money, 999999);
        if (endlessMode)
        {
            if (money >= levelGoal)
            {
                // Only one level is gained per call, even for a large delta. The level is capped
                // at 8, so spawnIntervals needs nine rows. Example: levelGoal 100 plus a next entry of
                // 150 gives a target of 250.
                currentLevel = Math.min(currentLevel + 1, 8);
                levelUps++;
                scoreGoal = levelGoal += spawnIntervals[levelIndex][currentLevel][0];
                if (!lastUpgrade)
                    upgradesLeft++;
            }
        }
        else
        {
            // The levelGoal alert fires once per level, because alertShown blocks it afterwards. The
            // difficulty alert fires on every upward crossing.
            if ((!alertShown && money >= levelGoal && money - delta < levelGoal) || (money >= expertGoal && money - delta < expertGoal))
            {
                alertShown = true;
                alertSprite.setFrame(24, 0, false, 0, 0);
                alertSprite.x = (bannerX) - (sprGoalMarker.width >> 1) - barOffset;
                alertSprite.y = barHeight >> 1;
            }
        }
        // scoreGoal must be nonzero for this scaling.
        barFill = money * barLength / scoreGoal;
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
            showPoints(1, playerLocation, base + repeatCount * base, text);
            addScore(base + repeatCount * base);
        }
    }

    public static void showMessage(boolean isHint)
    {
        tutorialPause = isHint;
        pendingText = hintTexts[messageIndex];
        // This shares messageIndex with messageTexts, so showing a hint also skips a tutorial
        // message.
        messageIndex++;
        showPendingText();
    }

    // Advances the tutorial texts depending on the current mode and the notice received.
    public static void sendNotice(int notice)
    {
        // activeCount stays -1 unless a notice sets a 2500 or 3000 countdown. dropHeldItems treats a
        // nonzero value as blocking.
        activeCount = -1;
        if (tutorialMode == 0)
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
                    pendingText = messageTexts[messageIndex];
                    messageIndex++;
                    break;
                case 1:
                    // lastAction still holds the previous notice at this point, because it is
                    // updated only at the end.
                    if (lastAction != 1 && hintCount == 0 && resetDelay <= 0)
                    {
                        pendingText = messageTexts[messageIndex];
                        messageIndex++;
                    }
                    break;
                case 12:
                    pendingText = messageTexts[messageIndex];
                    messageIndex++;
                    activeCount = 3000;
                    break;
                case 13:
                    focusTable = resetTable;
                    break;
                default:
                    break;
            }
        }
        else if (tutorialMode == 1)
        {
            switch (notice)
            {
                case 0:
                    pendingText = messageTexts[messageIndex];
                    messageIndex++;
                    break;
                case 1:
                    if (lastAction != 1 && lastAction != 2 && lastAction != 13)
                    {
                        pendingText = messageTexts[messageIndex];
                        messageIndex++;
                    }
                    break;
                case 2:
                    hintCount++;
                    tutorialPause = true;
                    pendingText = messageTexts[messageIndex];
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
                        tables[focusTable].timer = 0;
                        hintCount = 0;
                        tables[focusTable].activate(1);
                    }
                    break;
                case 5:
                    if (++hintCount == 1)
                    {
                        // focusTable ^ 1 is the paired cell: 0 with 1, 2 with 3, 4 with 5.
                        tables[focusTable ^ 1].timer = 0;
                        tables[focusTable ^ 1].activate(1);
                        pendingText = messageTexts[messageIndex];
                        messageIndex++;
                        break;
                    }
                    if (hintCount == 2)
                    {
                        tutorialPause = false;
                        pendingText = messageTexts[messageIndex];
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
                        pendingText = messageTexts[messageIndex];
                        messageIndex++;
                        hintCount = 0;
                    }
                    break;
                case 8:
                    if (++hintCount == 1)
                    {
                        tutorialPause = true;
                        break;
                    }
                    if (hintCount == 2)
                    {
                        pendingText = messageTexts[messageIndex];
                        messageIndex++;
                        hintCount = 0;
                        tutorialPause = false;
                    }
                    break;
                case 12:
                    // This case shows a text without advancing the index, and the index is checked
                    // against 28 first.
                    if (messageIndex < 28)
                        pendingText = messageTexts[messageIndex];
                    activeCount = 3000;
                    break;
                case 13:
                    if (hintCount >= 1)
                    {
                        pendingText = messageTexts[messageIndex];
                        messageIndex++;
                    }
                    if (hintCount == 2)
                        resetDelay = Integer.MAX_VALUE;
                    break;
                default:
                    break;
            }
        }
        else
            activeCount = 3000;
        lastAction = notice;
        showPendingText();
    }
    private static boolean deviceActive;
    private static boolean ordersCooking;
    private static Sprite overlaySprite;

    /**
     * Does nothing without pending text; otherwise it shows it as a modal dialog centred
     * horizontally at the height of location 11.
     */
    private static void showPendingText() {
        if (pendingText != null) {
            dialogVisible = true;
            panelFilled = true;
            showMessage(pendingText, menuFont, null, null);
            layoutPanel(screenWidth >> 1, locations[11][1], 0, 0, 432);
        }
    }

    // Marks the tables on both sides of a location as linked when they share its group.
    public static void linkNeighbours(int location) {
        int group = locationGroup(location);
        int leftTable = tableIndex(location - 1);
        int leftGroup = locationGroup(location - 1);
        if (leftTable != -1 && leftGroup == group) {
            tables[leftTable].linked = true;
        }
        int rightTable = tableIndex(location + 1);
        int rightGroup = locationGroup(location + 1);
        if (rightTable != -1 && rightGroup == group) {
            tables[rightTable].linked = true;
        }
    }

    /**
     * Locations 8 to 13 are the six tables 0 to 5; any other location gives -1.
     */
    public static int tableIndex(int location) {
        int index = -1;
        if (location >= 8 && location < 14) {
            index = location - 8;
        }
        return index;
    }

    /**
     * Counters 1 to 4 collapse to 1 and tables to 8; other locations keep their own number as
     * their type.
     */
    private static int locationType(int location) {
        int type = location;
        if (location >= 8 && location < 14) {
            type = 8;
        } else if (location >= 1 && location < 5) {
            type = 1;
        }
        return type;
    }

    /**
     * Locations 0 to 7 are group 0, 8 to 10 group 1, 11 to 13 group 2, and 14 and up group 3.
     */
    private static int locationGroup(int location) {
        int group;
        if (location < 8) {
            group = 0;
        } else if (location < 11) {
            group = 1;
        } else if (location < 14) {
            group = 2;
        } else {
            group = 3;
        }
        return group;
    }

    /**
     * Needs a selected customer: selectedCustomer is -1 once the queue empties, and elementAt then
     * throws.
     */
    public static int currentCustomerKind() {
        return ((ActorChecks) customers.elementAt(selectedCustomer)).kind;
    }

    // Fills the upgrade choices: a missing table first, then random available upgrades, the rest with 6.
    private static void prepareUpgrades() {
        for (int i = 0; i < 5; i++) {
            upgradeAvailable[i] = false;
        }
        int count = 0;
        int missingTables = 0;
        int table;
        // Layout entries 7 to 11 list the table slots, ended by -1. The first table with location
        // -1 takes choice slot 0, and entry 6 minus the slots scanned gives the tables still
        // missing after it.
        for (int slot = 0; slot < 5 && (table = levelLayouts[chapter][levelIndex][slot + 7]) != -1; slot++) {
            if (tables[table].location == -1) {
                upgradeChoices[0] = 5;
                count = 1;
                missingTables = levelLayouts[chapter][levelIndex][6] - (slot + 1);
                break;
            }
        }
        int available = 0;
        int remaining = 0;
        if (cookLevel < delayMax) {
            upgradeAvailable[0] = true;
            available++;
            remaining = delayMax - cookLevel;
        }
        if (speedIndex < maxSpeedLevel) {
            upgradeAvailable[1] = true;
            available++;
            remaining += maxSpeedLevel - speedIndex;
        }
        if (capacityLevel < maxCapacityLevel) {
            upgradeAvailable[2] = true;
            available++;
            remaining += maxCapacityLevel - capacityLevel;
        }
        if (deviceLevel < maxSpawn) {
            upgradeAvailable[3] = true;
            available++;
            remaining += maxSpawn - deviceLevel;
        }
        if (boostLevel < maxBoostLevel) {
            upgradeAvailable[4] = true;
            available++;
            remaining += maxBoostLevel - boostLevel;
        }
        // Ends only because available counts the flags still set; each hit clears one, and
        // repeated random misses just draw again.
        while (available > 0 && count < upgradeChoices.length) {
            int choice = randomInt(5);
            if (upgradeAvailable[choice]) {
                upgradeChoices[count] = (byte) choice;
                upgradeAvailable[choice] = false;
                count++;
                available--;
            }
        }
        // When exactly one upgrade step is left in total, it is flagged as the last one and at
        // most one more upgrade is offered.
        if (remaining + missingTables == 1) {
            lastUpgrade = true;
            if (upgradesLeft > 1) {
                upgradesLeft = 1;
            }
        }
        // Unused slots get 6, which applyUpgrade handles through its default branch.
        for (; count < upgradeChoices.length; count++) {
            upgradeChoices[count] = 6;
        }
    }

    private static void applyUpgrade(int index) {
        switch (upgradeChoices[index]) {
            case 0:
                cookLevel++;
                break;
            case 1:
                speedIndex++;
                // Speed is recomputed from the base, so levels never compound.
                playerSpeed = screenWidth / 12 * speedPercents[speedIndex] / 100;
                break;
            case 2:
                capacityLevel++;
                break;
            case 3:
                if (deviceLevel < deviceTimings.length / 3 - 2) {
                    deviceLevel++;
                    // The cooldown is restarted from the new level's value.
                    deviceCooldown = deviceTimings[deviceLevel * 3 + 1];
                }
                break;
            case 4:
                if (boostLevel < boostTimings.length / 2 - 1) {
                    boostLevel++;
                }
                break;
            case 5:
                {
                    int slot = -1;
                    for (int s = 0; s < 5; s++) {
                        int table;
                        if ((table = levelLayouts[chapter][levelIndex][s + 7]) != -1 && tables[table].location == -1) {
                            slot = s;
                            break;
                        }
                    }
                    if (slot != -1) {
                        int seatCount;
                        // Seat counts come from layout entries 12 to 16, one per slot. The table
                        // gets location table + 8, the inverse of tableIndex.
                        int[] seatsX = new int[seatCount = levelLayouts[chapter][levelIndex][slot + 12]];
                        int[] seatsY = new int[seatCount];
                        for (int s = 0; s < 6; s++) {
                            if (s < seatCount) {
                                seatsX[s] = 0;
                                seatsY[s] = 0;
                            }
                        }
                        int table = levelLayouts[chapter][levelIndex][slot + 7];
                        tables[table].setup(table + 8, seatsX, seatsY);
                        tablesAdded++;
                    }
                    break;
                }
            default:
                break;
        }
        // Every applied choice, a filler 6 included, uses up one upgrade and returns to phase 1.
        upgradesLeft--;
        gamePhase = 1;
    }

    public static void customerGone() {
        // Clamped so that repeated departures never push the count below 0.
        customersLeft = Math.max(0, customersLeft - 1);
    }

    private static void initCustomer(int slot, int kind, int seat, int size, int[] seats) {
        // Slots 35 and above are ignored. Existing pool entries are reinitialised instead of
        // reallocated, and every customer starts in state 0.
        if (slot < 35) {
            if (customerPool[slot] == null) {
                customerPool[slot] = new ActorChecks(kind, seat, size, seats);
            } else {
                customerPool[slot].init(kind, seat, size, seats);
            }
            customerPool[slot].loadTimers((byte) 0);
        }
    }

    private static boolean isRecentClick(int id) {
        if (lastClickId == id && lastClickTime <= 1000) {
            return true;
        }
        return false;
    }

    private static void tick(int elapsed) {
        if (endlessMode) {
            if (customersLeft == 0) {
                endLevel();
                return;
            }
        } else if (gamePhase == 5) {
            // allClear needs empty hands and no seated guest with pending items. noCustomers only
            // needs no queued or seated guests, and ends the level after 10000 ms of idle time.
            int allClear = hands[0] == 0 && hands[1] == 0 && customers.size() == 0 ? 1 : 0;
            int noCustomers = customers.size() == 0 ? 1 : 0;
            if (allClear != 0 || noCustomers != 0) {
                for (int t = 0; t < 6; t++) {
                    if (tables[t].guest != null) {
                        noCustomers = 0;
                        allClear = 0;
                        break;
                    }
                    if (tables[t].dishCount != 0) {
                        allClear = 0;
                    }
                }
            }
            if (noCustomers != 0) {
                comboCount += elapsed;
            }
            // Neither way of ending the level fires while the tutorial timer is still running or
            // parked at -1.
            if (allClear != 0 && activeCount == 0 || noCustomers != 0 && comboCount >= 10000 && activeCount == 0) {
                endLevel();
                return;
            }
        }
        // Only a positive timer counts down; -1 parks the tutorial until something else sets it.
        if (activeCount > 0 && (activeCount -= elapsed) <= 0) {
            if (tutorialMode == 0) {
                tutorialMode = 1;
                // Two tutorial customers go into pool slots 0 and 1 with seats 1 and 2 and group
                // sizes 1 and 2.
                for (int seat = 0; seat < 2; seat++) {
                    customerValues[seat] = seat + 1;
                    initCustomer(seat, 0, seat + 1, seat + 1, customerValues);
                    customerPool[seat].setState(1);
                    customers.addElement(customerPool[seat]);
                }
                selectedCustomer = 0;
                sendNotice(0);
                activeCount = -1;
            } else if (tutorialMode == 1) {
                if (hintCount == 1) {
                    sendNotice(2);
                    activeCount = -1;
                } else {
                    tutorialMode = 2;
                    sendNotice(0);
                }
            } else {
                activeCount = 0;
            }
        }
        int step = elapsed;
        int oldDirection = commandCount;
        // Walk the player along the queued path; -1 acts at the current location, -2 stops.
        walk: {
            if (pathHead != pathTail) {
                // Integer division: with playerSpeed 26 and a 50 ms step the player moves 13
                // units, and a very short step can round down to 0.
                int distance = playerSpeed * step / 100;
                while (true) {
                    int target;
                    if ((target = pathQueue[pathHead]) == -2) {
                        commandCount = 0;
                        walkDistance = 0;
                        dropHeldItems();
                        dequeuePath();
                        advanceQueue();
                    } else if (target == -1) {
                        commandCount = 0;
                        walkDistance = 0;
                        int acted = 0;
                        int loc = 0;
                        // Only the entry equal to playerLocation is handled; the loop always
                        // breaks after that one.
                        while (loc < locations.length) {
                            if (loc != playerLocation) {
                                loc++;
                                continue;
                            }
                            int location = loc;
                            boolean done = false;
                            int type = locationType(location);
                            switch (type) {
                                case 0:
                                    for (int hand = 0; hand < 2; hand++) {
                                        if (hands[hand] == 1) {
                                            startCooking(handItems[hand]);
                                            clearSlot(hand);
                                            done = true;
                                        }
                                    }
                                    // In the tutorial, a successful serve also dismisses the
                                    // pending hint and lifts the pause.
                                    if (done && debugFlag) {
                                        dialogVisible = false;
                                        pendingText = null;
                                        tutorialPause = false;
                                    }
                                    break;
                                case 1:
                                    {
                                        int order;
                                        if ((order = counterOrders[location - 1]) != 0 && addSlot((byte) 3, order)) {
                                            counterOrders[location - 1] = 0;
                                            tables[tableIndex(order)].ordered = false;
                                            if (tables[tableIndex(order)].guest.mode != 0) {
                                                sendNotice(7);
                                            }
                                            done = true;
                                        }
                                        break;
                                    }
                                case 5:
                                    done = addSlot((byte) 2, -1);
                                    break;
                                case 6:
                                    // A boost cannot start while one is running or while either
                                    // hand holds item 5.
                                    if (boostTimer == 0 && hands[0] != 5 && hands[1] != 5 && addSlot((byte) 5, -1)) {
                                        boostTimer = boostTimings[boostLevel << 1];
                                        done = true;
                                    }
                                    break;
                                case 7:
                                    if (boostLevel == 0) {
                                        dropHeldItems();
                                    }
                                    done = true;
                                    break;
                                case 8:
                                    done = tables[tableIndex(location)].interact();
                                    break;
                                case 14:
                                    deviceActive = true;
                                    // Resets the cooldown only when the device is not already in
                                    // its active phase.
                                    if (deviceDuration == 0) {
                                        deviceCooldown = deviceTimings[deviceLevel * 3 + 1];
                                    }
                                    done = true;
                                    break;
                                case 15:
                                    if (bonusItems > 0 && addSlot((byte) 6, -1)) {
                                        bonusItems--;
                                    }
                                    done = true;
                                    break;
                                case 16:
                                    if (specialItems > 0 && addSlot((byte) 7, -1)) {
                                        specialItems--;
                                        done = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // A failed action drops both the rest of the path and the queued
                            // clicks, so later moves never run from the wrong spot.
                            if (!done) {
                                clickDelay = 0;
                                distance = 0;
                                pathHead = pathTail;
                                clickTail = clickHead;
                            } else {
                                acted = 1;
                            }
                            break;
                        }
                        if (acted != 0) {
                            dequeuePath();
                            break;
                        }
                    } else {
                        int dy;
                        int dx;
                        // Targets at or past locations.length index extraPositions and move
                        // horizontally only.
                        if (target >= locations.length) {
                            dy = 0;
                            dx = extraPositions[target - locations.length] - playerX;
                        } else {
                            dx = locations[target][0] - playerX;
                            dy = locations[target][1] - playerY;
                            // When both offsets are non-zero the horizontal part is dropped, so
                            // the player always takes the vertical leg first and the horizontal
                            // leg on a later pass.
                            if (dx != 0 && dy != 0) {
                                dx = 0;
                            }
                        }
                        if (dx > 0) {
                            commandCount = 2;
                            walkDistance += distance;
                        } else if (dx < 0) {
                            commandCount = 1;
                            walkDistance += distance;
                        } else if (dy > 0) {
                            commandCount = 4;
                            walkDistance += distance;
                        } else if (dy < 0) {
                            commandCount = 3;
                            walkDistance += distance;
                        }
                        // Distance left after reaching a point carries over to the next queued
                        // target within the same tick, so a long step can pass several corners.
                        if (distance >= Math.abs(dx) + Math.abs(dy)) {
                            playerX += dx;
                            playerY += dy;
                            playerLocation = pathQueue[pathHead];
                            distance -= Math.abs(dx) + Math.abs(dy);
                            // The target is popped only once the player is also horizontally
                            // aligned; otherwise it stays at the head and the next pass walks the
                            // horizontal leg.
                            if (target >= locations.length || locations[target][0] - playerX == 0) {
                                dequeuePath();
                            }
                        } else {
                            if (dx < 0) {
                                playerX -= distance;
                            } else if (dx > 0) {
                                playerX += distance;
                            }
                            if (dy < 0) {
                                playerY -= distance;
                            } else if (dy > 0) {
                                playerY += distance;
                            }
                            distance = 0;
                        }
                    }
                    if (distance <= 0 || pathHead == pathTail) {
                        break walk;
                    }
                }
            }
            advanceQueue();
        }
        if (walkDistance == 0) {
            commandCount = 0;
        }
        // When the delay runs out the click ring buffer advances by one slot. If that would catch
        // up with the tail, it retries 5 ms later.
        if (clickDelay != 0) {
            if (step >= clickDelay) {
                clickDelay = 0;
                int next;
                if ((next = clickTail + 1) >= clickQueue.length) {
                    next = 0;
                }
                if (next == clickHead) {
                    clickDelay = 5;
                } else {
                    clickQueue[clickTail] = -2;
                    clickTail = next;
                }
            } else {
                clickDelay -= step;
            }
        }
        // A new direction restarts the walk animation; left reuses the right-facing animation 3
        // with flip 2.
        int turned = oldDirection != commandCount ? 1 : 0;
        if (turned != 0) {
            int anim = 0;
            int flip = 0;
            switch (commandCount) {
                case 1:
                    anim = 3;
                    flip = 2;
                    break;
                case 2:
                    anim = 3;
                    break;
                case 3:
                    anim = 2;
                    break;
                case 4:
                    anim = 1;
                    break;
                default:
                    break;
            }
            playerAnim.setFrame(anim, flip, true, 0, 16);
            updateHandLayers();
        }
        playerAnim.x = playerX;
        playerAnim.y = playerY;
        playerAnim.advance(step);
        if (!tutorialPause) {
            for (int loc = 0; loc < locations.length; loc++) {
                int location = loc;
                int delta = elapsed;
                switch (locationType(location)) {
                    case 1:
                        {
                            int order = counterOrders[location - 1];
                            if (order == 0) {
                                // An empty counter takes the oldest ready order, but not while the
                                // player stands on it.
                                if (playerLocation != location && readyOrders.size() > 0) {
                                    counterOrders[location - 1] = ((Integer) readyOrders.firstElement()).intValue();
                                    int placed = counterOrders[location - 1];
                                    readyOrders.removeElementAt(0);
                                    counterAnims[location - 1].setFrame(14, 0, false, 0, 16);
                                    if (tables[tableIndex(placed)].guest.mode != 0) {
                                        sendNotice(6);
                                    }
                                    if (debugFlag) {
                                        showMessage(false);
                                    }
                                }
                                break;
                            }
                            counterAnims[location - 1].advance(delta);
                            break;
                        }
                    case 6:
                        {
                            boostTimer = Math.max(boostTimer - delta, 0);
                            break;
                        }
                    case 8:
                        {
                            int table;
                            if ((table = tableIndex(location)) != -1 && tables[table].location != -1) {
                                tables[table].update(delta);
                            }
                            break;
                        }
                    case 14:
                        // The cooldown runs only while the device is active and idle. When it
                        // expires, the active phase starts and its strength is applied to at most
                        // 5 customers.
                        if (deviceActive && deviceDuration == 0 && (deviceCooldown -= delta) <= 0) {
                            deviceCooldown = 0;
                            deviceDuration = deviceTimings[deviceLevel * 3];
                            int strength = deviceTimings[deviceLevel * 3 + 2];
                            int affected = 0;
                            for (int c = 0; c < customers.size() && c < 5; c++) {
                                if (((ActorChecks) customers.elementAt(c)).heal(strength)) {
                                    affected = 1;
                                }
                            }
                            if (affected != 0) {
                                playMusic(184550263);
                            }
                        }
                        // The end of the active phase restarts the cooldown for the current level,
                        // so the device cycles for as long as it stays active.
                        if (deviceDuration != 0 && (deviceDuration -= delta) <= 0) {
                            deviceDuration = 0;
                            deviceCooldown = deviceTimings[deviceLevel * 3 + 1];
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            tables[focusTable ^ 1].animation.advance(elapsed);
            if (tables[focusTable ^ 1].guest == null) {
                tables[focusTable ^ 1].update(elapsed);
            }
        }
        ordersCooking = false;
        for (int t = 0; t < 6; t++) {
            if (cookTimers[t] > 0) {
                // Completion is checked even during tutorialPause; only the countdown itself is
                // frozen. A finished order is queued by its table's location.
                if (elapsed >= cookTimers[t]) {
                    cookTimers[t] = 0;
                    readyOrders.addElement(new Integer(tables[t].location));
                } else {
                    ordersCooking = true;
                    if (!tutorialPause) {
                        cookTimers[t] -= elapsed;
                    }
                }
            }
            tables[t].refresh();
        }
        if (ordersCooking) {
            cookingAnim.advance(elapsed);
        }
        if (alertShown) {
            alertSprite.advance(elapsed);
            if (isTerminal(alertSprite)) {
                alertShown = false;
            }
        }
        for (int k = 0; k < effectTimers.length; k++) {
            if (effectTimers[k] > 0) {
                if (elapsed >= effectTimers[k]) {
                    // An expired effect is marked -1, which keeps it apart from 0, an idle slot.
                    effectTimers[k] = -1;
                } else {
                    effectTimers[k] -= elapsed;
                }
            }
        }
        if (endlessMode) {
            if (spawnTimer <= 0) {
                spawnTimer = spawnIntervals[levelIndex][currentLevel][1];
                addCustomer();
            } else {
                spawnTimer -= elapsed;
            }
        } else if (nextArrival < customerTotal) {
            // In the tutorial only the first arrival counts down; otherwise arrivals are taken in
            // order.
            if (debugFlag && nextArrival == 0 || !debugFlag) {
                arrivalTimes[nextArrival] -= elapsed;
                if (arrivalTimes[nextArrival] <= 0) {
                    addCustomer();
                }
            }
        } else if (activeCount == 0 && customers.size() <= 5) {
            gamePhase = 5;
        }
        if (resetDelay > 0) {
            if (elapsed >= resetDelay) {
                resetDelay = 0;
                tables[resetTable].startReading();
                resetTable = -1;
            } else {
                resetDelay -= elapsed;
            }
        }
        // At least 1 ms is taken off, so customer timers still advance on a zero-length tick.
        int timerStep = elapsed;
        if (elapsed == 0) {
            timerStep = 1;
        }
        // Only the first 5 customers in the queue are timed, updated or can leave.
        for (int c = 0; c < customers.size() && c < 5; c++) {
            ActorChecks customer;
            if ((customer = (ActorChecks) customers.elementAt(c)).patience != 0) {
                customer.patience -= timerStep;
                // A timer landing exactly on 0 becomes -1, because 0 means no timer; one that
                // overshoots below 0 is caught by the next check just the same.
                if (customer.patience == 0) {
                    customer.patience = -1;
                }
            }
            if (customer.patience < 0) {
                customer.takeDamage(1);
                customer.patience = customer.statAt(8);
                customer.setSpriteFrame(13, false, 0);
            }
            if (customer.health <= 0) {
                int index = c;
                int points;
                addScore(points = leavePenalty(currentLevel));
                if (endlessMode) {
                    customerGone();
                }
                // The selection index is shifted before removal, so it keeps pointing at the same
                // customer.
                if (selectedCustomer > index) {
                    selectedCustomer--;
                }
                ((ActorChecks) customers.elementAt(index)).release();
                removeCustomerAt(index);
                if (customers.size() == 0) {
                    customerSelected = false;
                    selectedCustomer = -1;
                } else if (selectedCustomer >= customers.size()) {
                    selectedCustomer = 0;
                }
                showPoints(0, index, points, null);
            }
            customer.advanceAnimation(elapsed);
        }
    }

    public static void loadResources() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ignored) {}
        loadGroup(2, 0);
        loadProgress += 10;
        engineE = new Actor();
        engineD = new Actor();
        engineI = new Actor();
        engineG = new Actor();
        engineH = new Actor();
        engineA = new Actor();
        engineC = new Actor();
        counterAnims = new Actor[4];
        engineE.setSource(2, 0);
        engineD.setSource(2, 0);
        engineI.setSource(2, 0);
        engineG.setSource(2, 0);
        engineH.setSource(2, 0);
        engineA.setSource(2, 0);
        engineC.setSource(2, 0);
        engineE.setFrame(9, 0, false, 0, 16);
        engineD.setFrame(1, 0, false, 0, 16);
        engineI.setFrame(3, 0, false, 0, 0);
        engineG.setFrame(4, 0, false, 0, 16);
        engineH.setFrame(10, 0, false, 0, 16);
        engineC.setFrame(11, 0, false, 0, 16);
        (alertSprite = new Actor()).setSource(2, 0);
        for (int i = 0; i < 4; i++) {
            counterAnims[i] = new Actor();
            counterAnims[i].setSource(2, 0);
        }
        engineH.computeBounds();
        (Cell.waitAnim = new Actor()).setSource(2, 0);
        Cell.waitAnim.setFrame(11, 0, false, 0, 0);
        (Cell.alertAnim = new Actor()).setSource(2, 0);
        Cell.alertAnim.setFrame(23, 0, false, 0, 0);
        (Cell.readyAnim = new Actor()).setSource(2, 0);
        Cell.readyAnim.setFrame(16, 0, false, 0, 0);
        (Cell.eatAnim = new Actor()).setSource(2, 0);
        Cell.eatAnim.setFrame(8, 0, false, 0, 0);
        for (int i = 0; i < ActorChecks.typeIds.length; i++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {}
            // Integer division can leave progress short of 60 here; it is forced to 100 below.
            loadProgress += 50 / ActorChecks.typeIds.length;
            int type = ActorChecks.typeIds[i];
            for (int frame = 0; frame < 5; frame++) {
                loadGroup(type, frame);
            }
        }
        barSprite = loadSprite(571736383);
        overlaySprite = loadSprite(571670836);
        cookingAnim = new Actor();
        loadProgress = 100;
        loadGroup(1, 0);
        (Cell.tableSprites = new Sprite[6])[0] = loadSprite(571933010);
        byte[] baseData = getResource(571933010);
        for (int i = 0; i < 5; i++) {
            byte[] variantData = getResource(i + 605487443);
            Cell.tableSprites[i + 1] = createOverlaySprite(baseData, variantData);
        }
    }

    // Localisation test menu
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
    private static int softKeyInset;
    private static int languageId;
    static boolean suspended = false;
    private static boolean testLocalisation;

    // Sound
    private static boolean soundEnabled;
    private static Player currentPlayer;
    private static Hashtable players;
    private static int volume;

    // State machine
    private static GameCanvas canvas;
    private static int state;
    private static int idleThreshold;
    public static int threadTask;
    public static int runningTasks;
    private static boolean repaintPending;
    private static boolean paused;
    private static Image backBuffer;
    private static String exitUrl;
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
    private static final char[] noLabel;
    private static char[] continueLabel;
    private static char[] backLabel;
    private static char[] cancelLabel;
    private static char[] pauseLabel;
    private static char[] selectLabel;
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
                players = new Hashtable();
            }
            if (players != null) {
                players.put(key, player);
                releaseResource(i);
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
        if ((appVersion = getAppProperty(appDescriptor, "MIDlet-Version")) == null) {
            appVersion = "0.0.0";
        }
        String modeValue;
        if ((modeValue = getAppProperty(appDescriptor, "")) != null) {
            GameCanvas.setSwapSoftKeys(isTrue(modeValue));
        }
        String demoModeValue;
        if ((demoModeValue = getAppProperty(appDescriptor, "ms-demoMode")) != null) {
            currentMenu = Integer.parseInt(demoModeValue);
        }
        if (currentMenu != 0) {
            demoEnabled = true;
        } else {
            demoEnabled = false;
        }
        if (demoEnabled) {
            demoUrl = getAppProperty(appDescriptor, "ms-demoUrl");
            String durationValue;
            if ((durationValue = getAppProperty(appDescriptor, "ms-demoDuration")) != null) {
                demoFlags |= 2;
                if ((demoDuration = Integer.parseInt(durationValue)) <= 0) {
                    demoDuration = 60;
                }
            } else {
                String levelsValue = getAppProperty(appDescriptor, "ms-demoLevels");
                demoFlags |= 1;
                if ((demoLevels = levelsValue == null ? 3 : Integer.parseInt(levelsValue)) <= 0) {
                    demoLevels = 3;
                }
            }
        }
        String varianceValue;
        canvasVariance = (varianceValue = getAppProperty(appDescriptor, "Glu-Canvas-Variance")) == null ? 0 : Integer.parseInt(varianceValue);
        ignoreNotify = isTrue(getAppProperty(appDescriptor, "Glu-Ignore-Notify"));
        String upsellTypeValue;
        if ((upsellTypeValue = getAppProperty(appDescriptor, "")) != null) {
            upsellType = Integer.parseInt(upsellTypeValue);
        }
        upsellUrl = getAppProperty(appDescriptor, "ms-upSellUrl");
        noSettings = isTrue(getAppProperty(appDescriptor, "Glu-No-Settings"));
        useDoubleBuffer = isTrue(getAppProperty(appDescriptor, "Glu-Use-Double-Buffer"));
        testLocalisation = isTrue(getAppProperty(appDescriptor, "Glu-Test-Localisation"));
        String idleValue;
        if ((idleValue = getAppProperty(appDescriptor, "Glu-Idle-Threshold")) != null) {
            idleThreshold = Integer.parseInt(idleValue);
        }
        getAppProperty(appDescriptor, "Glu-Sound-Type");
        selectLanguage(getAppProperty(appDescriptor, "ms-multiLang"));
        String leftValue;
        leftSoftKey = (leftValue = getAppProperty(appDescriptor, "Glu-Left-Key-Code")) == null ? -6 : Integer.parseInt(leftValue);
        String rightValue;
        rightSoftKey = (rightValue = getAppProperty(appDescriptor, "Glu-Right-Key-Code")) == null ? -7 : Integer.parseInt(rightValue);
        String backValue;
        backKey = (backValue = getAppProperty(appDescriptor, "Glu-Back-Key-Code")) == null ? -8 : Integer.parseInt(backValue);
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
        handleIntro(-2000000004, 0, null);
        handleMenuEvent(-2000000004, 0, null);
        handleGameEvent(-2000000004, 0, null);
        handleSequence(-2000000004, 0, null);
        openStores(2);
        levelScores = new int[50];
        levelPassed = new boolean[50];
        bonusScores = new int[15];
        int loaded = 0;
        if (hasSavedGame(0)) {
            try {
                byte[] data = readRecord(0, 1);
                DataInputStream stream;
                readState(stream = new DataInputStream(new ByteArrayInputStream(data)));
                stream.close();
                loaded = 1;
            } catch (IOException e) {
                // Corrupt save: recreate the record store and start from the defaults
                String storeName = recordName(0);
                try {
                    Launcher.deleteRecordStore(storeName);
                } catch (RecordStoreException ignored) {}
                openRecordStore(storeName, true);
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
            writeState(out);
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
            writeSaveRecord(0, 1, bytes.toByteArray());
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
            languageId = indexOfFrom("", index);
            languageFlags = indexOfFrom("", index);
            return;
        }
        languageFlags = 7;
    }

    public static void runGameLoop() {
        Thread thread = Thread.currentThread();
        while (runningThread != null) {
            try {
                Thread.sleep(50L);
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
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ignored) {}
                } else {
                    dispatchEvent(-2000000009, (int) elapsed, null);
                    if (currentCommand < 0) {
                        changeState(currentCommand);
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
                    try {
                        Thread.sleep(delay);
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
                    handled = handleIntro(event, param, data);
                    break;
                case 1:
                    handled = handleMenuEvent(event, param, data);
                    break;
                case 2:
                    handled = handleGameEvent(event, param, data);
                    break;
                case 3:
                    handled = handleSequence(event, param, data);
                    break;
                default:
                    break;
            }
            if (!handled) {
                if (dialogVisible && currentState >= 0) {
                    switch (event) {
                        case -2000000009:
                            if ((!consumeKey(4194304) && !consumeKey(16) ? 0 : 1) != 0) {
                                String item;
                                if ((item = getSelectedLine()) != null) {
                                    switch (currentState) {
                                        case 0:
                                            savedSelection = currentIndex;
                                            if (item.equals(joinedOption)) {
                                                messageText = joinedTextHead;
                                                messageText = new StringBuffer().append(messageText).append(joinedTextTail).toString();
                                            } else if (item.equals(secondOption)) {
                                                messageText = secondText;
                                            } else if (item.equals(thirdOption)) {
                                                messageText = thirdText;
                                            } else if (item.equals(fourthOption)) {
                                                messageText = fourthText;
                                            } else {
                                                if (!item.equals(fifthOption)) {
                                                    break;
                                                }
                                                messageText = fifthText;
                                            }
                                            openDialog(4, item);
                                            break;
                                        case 1:
                                            if (item.startsWith(optionText)) {
                                                openDialog(3, optionText);
                                                break;
                                            }
                                            if (item.startsWith(extraOptionText)) {
                                                openDialog(2, null);
                                            }
                                            break;
                                        case 2:
                                            currentState = noText.equals(item) ? -2 : -1;
                                            if (state == 1 && currentCommand == 5) {
                                                if (currentState == -1) {
                                                    clearState();
                                                }
                                                openDialog(1, optionsLabel);
                                            }
                                            break;
                                        case 3:
                                            {
                                                if (soundEnabled = !soundEnabled) {
                                                    playMusic(184550263);
                                                } else if (!soundEnabled) {
                                                    stopMusic();
                                                }
                                                openDialog(3, optionText);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            if (consumeKey(2097152)) {
                                if (currentState == 2 && state != 0 && currentCommand != 2000000001 || currentState == 3) {
                                    openDialog(1, optionsLabel);
                                    break;
                                }
                                if (currentState == 4) {
                                    savedSelection = 0;
                                    openDialog(0, helpLabel);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                handled = handleCommonEvent(event, param, data);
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
                    Object[] args = copyDefaultArgs();
                    if (exitUrl != null) {
                        layout[1] = 2;
                        layout[2] = -2000000000;
                    } else {
                        layout[1] = -1;
                    }
                    if (message != null) {
                        layout[0] = 1;
                        args[1] = replaceAll(unescape(message), "", link == null ? "" : link);
                    } else {
                        layout = defaultSequence;
                    }
                    setSequence(layout, args);
                } else {
                    setSequence(defaultSequence, defaultArgs);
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
                GameCanvas.openUrl(appDescriptor, exitUrl);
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
        loadQueued();
        dispatchEvent(-2000000006, 0, null);
        releaseLoaded();
        dispatchEvent(-2000000007, 0, null);
        transitionPending = false;
        transitionTimer = 0;
    }

    public static void releaseImages() {
        handleMenuEvent(-2000000005, 0, null);
        if (loadedIds != null) {
            for (int i = 0; i < loadedIds.length; i++) {
                releaseResource(loadedIds[i]);
            }
        }
        releaseResource(0);
        releaseResource(0);
        loadedIds = null;
    }

    public static void loadStrings() {
        handleMenuEvent(-2000000006, 0, null);
        if (upsellTitle == null) {
            upsellTitle = decodeString(0);
        }
        if (upsellMessage == null) {
            upsellMessage = decodeString(0);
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
                clearScreen(target);
                target.setColor(16777215);
                target.drawString("PAUSED", screenWidth / 2, 0, 17);
            } else {
                if (fullRedraw) {
                    paintFrame(target, true);
                    fullRedraw = false;
                }
                dispatchEvent(-2000000010, 0, target);
                if (softKeyBarHeight > 0) {
                    resetClip(target);
                    int offset = menuFont.lineHeight - softKeyBarHeight;
                    Graphics soft = target;
                    int inset = state == 2 && currentCommand == 0 ? 0 : softKeyInset;
                    char[] leftLabel = GameCanvas.swapSoftKeys ? negativeLabel : positiveLabel;
                    Sprite leftSprite = GameCanvas.swapSoftKeys ? rightSoftkeySprite : leftSoftkeySprite;
                    if (leftLabel != noLabel) {
                        leftSprite.drawAnchored(soft, inset, screenHeight + offset - inset, 36);
                    }
                    char[] rightLabel = GameCanvas.swapSoftKeys ? positiveLabel : negativeLabel;
                    Sprite rightSprite = GameCanvas.swapSoftKeys ? leftSoftkeySprite : rightSoftkeySprite;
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
        animating = true;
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

    public static synchronized void pressKey(int key) {
        if (state != 2 || currentCommand != 0) {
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
        softKeyBarHeight = menuFont.lineHeight;
    }

    private static Thread startBackgroundTask(int task) {
        threadTask = task;
        Thread thread;
        (thread = new Thread(appDescriptor)).start();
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
