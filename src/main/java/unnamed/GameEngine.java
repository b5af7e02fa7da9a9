package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameEngine {
   public Image image;
   // width in bits 0-11, height in bits 12-23, bit 24 marks a loaded image
   private int sizePacked;
   private static boolean[] optionFlags = new boolean[3];
   public static GameCanvas gameCanvas;
   public static Game_TST_2P midlet;
   private static int idleThreshold = 0;
   public static Thread[] workerThreads = new Thread[4];
   private static boolean needsRepaint = true;
   public static boolean threadIdle = true;
   private static boolean repaintRequested = false;
   public static Display display;
   private static int bufferHeight;
   private static int screenWidth;
   public static int centerY;
   public static int centerX;
   private static boolean useDoubleBuffer;
   private static Image backBuffer = null;
   private static String platformUrl = null;
   private static long lastFrameTime;
   private static long frameDelta;
   private static long totalTime;
   public static int frameLimit = 0;
   private static Thread gameThread;
   private static Thread runningThread;
   private static String versionCode;
   public static boolean ignoreNotify = true;
   private static int variance;
   private static String appVersion;
   private static boolean redrawNeeded = true;
   private static boolean musicOn;
   private static Player currentPlayer;
   private static int volume;
   private static boolean[] timerActive;
   private static int[] timerRemaining;
   private static int[] timerReload;
   private static Stack clipStack;
   private static int keyState;
   private static int pressedKeys;
   private static int pendingKeys;
   private static int leftKeyCode;
   private static int rightKeyCode;
   private static int backKeyCode;
   private static boolean softkeyReversed;
   private static Command leftCommand;
   private static Command rightCommand;
   private static char[] leftLabel;
   private static char[] rightLabel;
   private static char[] menuLabel;
   private static char[] backLabel;
   private static char[] okLabel;
   private static GameEngine softkeyIcons;
   private static int leftSoftkeyIndex;
   private static int rightSoftkeyIndex;
   private static int leftPriority;
   private static int rightPriority;
   private static final char[] emptyChars;
   private static int softkeyHeight;
   public static boolean hideSoftkeys;
   private static int demoIndex;
   private static GameEngine menuBackground;
   private static GameEngine[] menuIcons;
   private static GameEngine[] slotImages;
   private static GameEngine[][] tileImages;
   protected static GameEngine[] buttonImages;
   private static int[] backgroundPixels;
   private static byte[] alphaMask;
   private static byte[][] alphaLut;
   private static int bgWidth;
   private static int bgHeight;
   private static int cellWidth;
   private static int cellHeight;
   private static int slotWidth;
   private static int slotHeight;
   private static int lastCursor;
   private static int cursorIndex;
   private static int cursorAnim;
   private static int tileAnim;
   private static boolean cursorMoved;
   private static boolean slotAnimating;
   private static int slotFrame;
   private static boolean slotGrowing;
   private static int panelFade;
   private static boolean leaving;
   private static String aboutText;
   private static int panelX;
   private static int panelY;
   private static int panelW;
   private static int panelH;
   private static String[] menuItems;
   private static String[] moreGamesLines;
   private static int menuState;
   private static int selectedItem;
   private static int previousItem;
   private static int selectAnim;
   private static boolean selectionChanged;
   private static String moreGamesUrl;
   private static GameEngine titleBackground;
   private static int[][][] slideFrames;
   private static int sideArrowHeight;
   private static boolean hoverLeft;
   private static boolean hoverRight;
   private static int slideWidth;
   private static int slideHeight;
   private static int[] slideBuffer;
   private static int[] slideFrom;
   private static int[] slideTo;
   private static int[] slideCurrent;
   private static int[] slideNext;
   private static int slideFrame;
   private static int slideIndex;
   private static boolean wiping;
   private static boolean fading;
   private static boolean pendingRight;
   private static boolean pendingLeft;
   private static int fadeLevel;
   private static int wipeLevel;
   private static int captionX;
   private static int captionY;
   private static int captionW;
   private static int captionH;
   private static String[] slideTitles;
   private static String[] showcaseUrls;
   private static int[] bitMasks;
   private static int[] layoutParams;
   private static int lastResourceLength;
   private static boolean testLocalisation;
   private static boolean cacheDisabled;
   private static int loadIndex;
   private static boolean loadPaused;
   private static int currentPack;
   private static int packPosition;
   private static int[] resourceIds;
   private static int[] resourceOffsets;
   private static DataInputStream packStream;
   private static byte[] lastRead;
   private static byte[] copyBuffer;
   private static Hashtable resourceCache;
   private static String[] localeNames;
   private static String[] localeValues;
   private static int[] localeIds;
   private static int[] resourceTable;
   private static int localeIndex;
   public static Launcher launcher;
   private static Object[] gameState;
   private static String[] fallbackStrings;
   public static int gameMode;
   private static TextRenderer textRenderer;
   private static int[] modeStack;
   private static int modeStackSize;
   private static int loadTotal;
   private static GameEngine overlayImage;
   private static boolean launchDemo;
   private static TextRenderer messageRenderer;
   private static Object[] menuLines;
   private static int[] menuIndexes;
   private static int menuMode;
   private static int progressPercent;
   private static int animTicks;
   private static char[] titleChars;
   private static char[] subtitleChars;
   private static int boxX;
   private static int boxY;
   private static int boxW;
   private static int boxH;
   private static int boxFlags;
   public static boolean menuVisible;
   private static boolean firstFrame;
   private static int[] alignResult;
   private static int menuSelection;
   private static char[][] menuText;
   private static int visibleLines;
   private static int scrollMax;
   private static int scrollOffset;
   private static boolean needsDraw;
   private static boolean clipOverride;
   private static int clipX;
   private static int clipY;
   private static int clipW;
   private static int clipH;
   private static boolean arrowLeftVisible;
   private static boolean arrowRightVisible;
   private static boolean arrowLeftHeld;
   private static boolean arrowRightHeld;

   public final int getWidth() {
      return this.sizePacked & 0xfff;
   }

   public final int getHeight() {
      return (this.sizePacked & 0xfff000) >>> 12;
   }

   private void setSize(int width, int height) {
      this.sizePacked = width | height << 12;
   }

   private void markLoaded() {
      this.sizePacked |= 1 << 24;
   }

   protected GameEngine() {
   }

   protected GameEngine(byte[] data) {
      if(this.image == null) {
         this.image = Image.createImage(data, 0, data.length);
         this.setSize(this.image.getWidth(), this.image.getHeight());
      }

      this.markLoaded();
   }

   protected GameEngine(GameEngine source, int x, int y, int width, int height) {
      this.setSize(width, height);
      this.markLoaded();
      int[] pixels = new int[width * height];
      source.image.getRGB(pixels, 0, this.getWidth(), x, y, width, height);
      this.image = Image.createRGBImage(pixels, width, height, true);
   }

   public final void drawSprite(Graphics g, int x, int y) {
      this.drawSpriteWithTransform(g, x, y, 20, 0);
   }

   public final void drawSpriteAnchored(Graphics g, int x, int y, int anchor) {
      this.drawSpriteWithTransform(g, x, y, anchor, 0);
   }

   private void drawSpriteWithTransform(Graphics g, int x, int y, int anchor, int transform) {
      if(transform != 0) {
         g.drawRegion(this.image, 0, 0, this.getWidth(), this.getHeight(), transform, x, y, anchor);
         return;
      }

      g.drawImage(this.image, x, y, anchor);
   }

   private void drawSpritePart(Graphics g, int srcX, int width, int height, int destX, int destY) {
      g.drawRegion(this.image, srcX, 0, width, height, 0, destX, destY, 20);
   }

   public static GameCanvas createCanvas() {
      gameCanvas = new GameCanvas();
      display = Display.getDisplay(midlet);
      variance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
      setScreenSize(gameCanvas.getWidth(), gameCanvas.getHeight());
      return gameCanvas;
   }

   public static void runGc() {
      System.gc();
   }

   public static void setScreenSize(int width, int height) {
      int fullHeight = height + variance;
      if(useDoubleBuffer && (backBuffer == null || fullHeight > bufferHeight || width > screenWidth)) {
         backBuffer = null;
         backBuffer = Image.createImage(width, fullHeight);
      }

      screenWidth = width;
      centerX = width >>> 1;
      bufferHeight = fullHeight;
      centerY = fullHeight >>> 1;
   }

   public static void runGameLoop() {
      Thread current = Thread.currentThread();
      synchronized(gameCanvas) {
         while(runningThread != null) {
            if(gameThread != current) {
               return;
            }

            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
               ;
            }
         }

         runningThread = current;
      }

      do {
         repaintRequested = false;

         long now;
         long elapsed;
         while((elapsed = (now = System.currentTimeMillis()) - lastFrameTime) < 10L) {
            ;
         }

         lastFrameTime = now;
         if(idleThreshold > 0 && elapsed > (long)idleThreshold) {
            stopGameThread(false);
         }

         if(elapsed > 1000L) {
            elapsed = frameDelta;
         }

         frameDelta = elapsed;
         if(threadIdle) {
            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
               ;
            }
         } else {
            synchronized(midlet) {
               keyState = pressedKeys;
               pressedKeys = 0;
               int frameTime = (int)elapsed;
               boolean backPressed = isKeyDown(8388608);
               boolean selectPressed = isKeyDown(16777216);
               int nextMode = 0;
               if(gameMode >= 100) {
                  nextMode = GameController.updateFrame(frameTime);
               } else {
                  if(backPressed) {
                     if(modeStackSize > 0) {
                        nextMode = 1;
                     } else if(gameMode == 8) {
                        musicOn = false;
                        overlayImage = null;
                        nextMode = 7;
                     }
                  }

                  if(selectPressed) {
                     if(nextMode != 0) {
                        pushMode();
                     }

                     switch(gameMode) {
                     case 5:
                        setLocale(localeNames[((int[])gameState[1])[3]]);
                        nextMode = 6;
                        menuVisible = false;
                        break;
                     default:
                        break;
                     }
                  }

                  switch(gameMode) {
                  case 2:
                     gameMode = 3;
                     break;
                  case 3:
                     try {
                        DataInputStream stream;
                        resourceTable = new int[(stream = openResource(537592092)).readInt()];

                        for(int i = 0; i < resourceTable.length; ++i) {
                           resourceTable[i] = stream.readInt();
                        }

                        int localeCount;
                        localeNames = new String[localeCount = stream.readUnsignedByte()];
                        localeValues = new String[localeCount];
                        localeIds = new int[localeCount];

                        for(int i = 0; i < localeCount; ++i) {
                           localeNames[i] = stream.readUTF();
                           localeValues[i] = stream.readUTF();
                           localeIds[i] = stream.readInt();
                        }

                        stream.close();
                     } catch (IOException e) {
                        ;
                     }

                     appVersion = midlet.getProperty("MIDlet-Version", "0.0.0");
                     leftKeyCode = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
                     rightKeyCode = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
                     backKeyCode = Integer.parseInt(midlet.getProperty("Glu-Back-Key-Code", String.valueOf(-8)));
                     if(softkeyReversed = parseBoolean(midlet.getProperty("Glu-Softkey-Reverse", null))) {
                        leftPriority = 2;
                        rightPriority = 1;
                     } else {
                        leftPriority = 1;
                        rightPriority = 2;
                     }

                     softkeyIcons = new GameEngine(loadResource(33554730));
                     okLabel = "OK".toCharArray();
                     leftCommand = new Command("+", 1, leftPriority);
                     rightCommand = new Command("-", 1, rightPriority);
                     ignoreNotify = parseBoolean(midlet.getProperty("Glu-Ignore-Notify", null));
                     versionCode = "2";
                     midlet.getProperty("Glu-Upsell-URL", (String)null);
                     optionFlags[0] = !"0".equals(versionCode);
                     parseBoolean(midlet.getProperty("Glu-No-Vibration", null));
                     useDoubleBuffer = parseBoolean(midlet.getProperty("Glu-Use-Double-Buffer", null));
                     parseBoolean(midlet.getProperty("Glu-Cheats-Enable", null));
                     testLocalisation = parseBoolean(midlet.getProperty("Glu-Test-Localisation", null));
                     idleThreshold = Integer.parseInt(midlet.getProperty("Glu-Idle-Threshold", "0"));
                     setLocale(midlet.getProperty("Glu-Locale", null));
                     moreGamesUrl = midlet.getProperty("Glu-GMG-URL", null);
                     setScreenSize(gameCanvas.getWidth(), gameCanvas.getHeight());
                     if(hasSavedRecord(0)) {
                        try {
                           byte[] record = readSavedRecord(0, 1);
                           (new DataInputStream(new ByteArrayInputStream(record))).readBoolean();
                        } catch (IOException e) {
                           try {
                              RecordStore.deleteRecordStore(getRecordStoreName());
                           } catch (Exception e1) {
                              ;
                           }
                        }
                     }

                     resetMenu(0);
                     messageRenderer = textRenderer = new TextRenderer(144116669889904946L);
                     nextMode = 5;
                     break;
                  case 6:
                     loadBytesBatch(loadIntArray(621478167));
                     okLabel = getString(570360104).toCharArray();
                     backLabel = getString(570360175).toCharArray();
                     menuLabel = getString(570360160).toCharArray();
                     nextMode = 8;
                     break;
                  case 7:
                     if(workerThreads[0] == null) {
                        nextMode = 9;
                        break;
                     }

                     progressPercent = (0 + loadIndex) * 100 / (loadTotal + 1);
                     break;
                  case 8:
                     if(isKeyDown(4194304)) {
                        musicOn = true;
                        overlayImage = null;
                        nextMode = 7;
                     }
                     break;
                  case 9:
                     nextMode = 10;
                     break;
                  case 10:
                     nextMode = 100;
                     break;
                  case 11:
                     nextMode = 13;
                     break;
                  default:
                     break;
                  }
               }

               if(nextMode != 0) {
                  setGameMode(nextMode);
               }

               // from mode 100 on GameController updates the menu itself (as drawGame draws it only below 100)
               if(gameState != null && gameMode < 100) {
                  runMenuCommand(0, 3, new Object[]{new int[]{frameTime}}, gameState);
               }
            }

            if(gameMode == 13) {
               gameThread = null;
               if(platformUrl != null) {
                  System.out.println("111111111111111111111 pr");
                  MIDlet app = midlet;
                  String url = platformUrl;

                  try {
                     stopMusic();
                     app.platformRequest(url);
                     app.notifyDestroyed();
                  } catch (Exception e) {
                     app.notifyDestroyed();
                  }
               } else {
                  System.out.println("3333333333333333333 pr");
                  if(launchDemo) {
                     int demo = demoIndex;
                     System.out.println(new StringBuffer().append("***** Constructing launcher demo number=").append(demo).append(" *****").toString());
                     launcher = new Launcher(midlet, demo);
                     System.out.println("***** Launching launcher.startApp()");
                     launcher.startApp();
                  } else {
                     ((MIDlet)midlet).notifyDestroyed();
                  }
               }
            }
         }

         if(!threadIdle) {
            needsRepaint = true;
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
         }

         long sleepTime = 100L;
         if(frameLimit == 0) {
            sleepTime = Math.max(0L - elapsed, 20L);
         }

         totalTime += elapsed;
         if(sleepTime > 0L) {
            try {
               Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
               ;
            }
         }
      } while(gameThread == runningThread);

      runningThread = null;
   }

   public static void drawGame(Graphics g) {
      if (!needsRepaint)
         return;
      try {
         Graphics gb;
         if (useDoubleBuffer && backBuffer != null)
            gb = backBuffer.getGraphics();
         else
            gb = g;

         if (redrawNeeded) {
            resetClip(gb);
            fillBackground(gb);
            redrawNeeded = false;
         }
         synchronized (midlet) {
            if (gameMode >= 100) {
               GameController.paintFrame(gb);
            } else {
               switch (gameMode) {
                  case 2:
                  case 3:
                  case 6:
                  case 11:
                     resetClip(gb);
                     fillBackground(gb);
                     gb.setColor(0xffffff);
                     gb.drawString("...", centerX, bufferHeight / 2, 17);
                     break;

                  case 7:
                     redrawNeeded = true;
                     break;

                  case 8:
                     resetClip(gb);
                     fillBackground(gb);
                     if (overlayImage != null)
                        overlayImage.drawSpriteAnchored(gb, centerX, centerY, 3);
                     gb.setColor(0xffffff);
                     break;

                  default:
                     break;
               }

               if (gameState != null)
                  runMenuCommand(0, 2, new Object[] { gb }, gameState);
            }

            if (!hideSoftkeys && softkeyHeight > 0) {
               resetClip(gb);
               // the icon strip holds three glyphs side by side
               int glyphWidth = softkeyIcons.getWidth() / 3;
               int index;
               if ((index = softkeyReversed ? rightSoftkeyIndex : leftSoftkeyIndex) != -1)
                  softkeyIcons.drawSpritePart(gb, glyphWidth * index, glyphWidth, softkeyHeight, 0, bufferHeight - softkeyHeight);

               if ((index = softkeyReversed ? leftSoftkeyIndex : rightSoftkeyIndex) != -1) {
                  softkeyIcons.drawSpritePart(gb, glyphWidth * index, glyphWidth, softkeyHeight, screenWidth - glyphWidth - 2, bufferHeight - softkeyHeight);
               }
            }
         }

         if (repaintRequested) {
            resetClip(gb);
            fillBackground(gb);
         } else if (useDoubleBuffer && backBuffer != null) {
            g.drawImage(backBuffer, 0, 0, 0);
         }

         needsRepaint = false;
      } catch (Exception e) {
         gameThread = null;
      }

   }

   protected static void stopGameThread(boolean stopThread) {
      if(!threadIdle) {
         stopMusic();
         if(stopThread) {
            gameThread = null;
            threadIdle = true;
            loadPaused = true;
         }

         pendingKeys = 0;
         redrawNeeded = true;
         needsDraw = true;
      }

      repaintRequested = true;
   }

   protected static void startGameThread() {
      needsDraw = true;
      if(threadIdle) {
         playMusic(184549662, true);
         threadIdle = false;
         loadPaused = false;
         lastFrameTime = System.currentTimeMillis();
         frameDelta = 1000L;
         (gameThread = new Thread(gameCanvas)).start();
      }
   }

   private static Player createPlayer(int resourceId) {
      Player player = null;
      int type;
      String mimeType;
      if((type = resourceId & 0x1f000000) == 184549376) {
         mimeType = "audio/midi";
      } else if(type == 167772160) {
         mimeType = "audio/mpeg";
      } else {
         mimeType = "audio/x-wav";
      }

      try {
         DataInputStream stream = openResource(resourceId);
         (player = Manager.createPlayer(stream, mimeType)).realize();
         VolumeControl control;
         if((control = (VolumeControl)player.getControl("VolumeControl")) != null) {
            control.setLevel(volume);
         }
      } catch (Exception e) {
         ;
      }

      return player;
   }

   public static void playMusic(int resourceId, boolean loop) {
      if(!musicOn) {
         return;
      }

      stopMusic();
      Player player;
      currentPlayer = player = createPlayer(resourceId);

      try {
         player.setLoopCount(-1);
         player.start();
      } catch (Exception e) {
         ;
      }
   }

   private static void adjustVolume(boolean louder) {
      if(louder) {
         if((volume += 10) > 100) {
            volume = 100;
         }
      } else if((volume -= 10) < 0) {
         volume = 0;
      }

      try {
         Controllable player;
         VolumeControl control;
         if((player = currentPlayer) != null && (control = (VolumeControl)player.getControl("VolumeControl")) != null) {
            control.setLevel(volume);
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void stopMusic() {
      Player player;
      if((player = currentPlayer) == null) {
         return;
      }

      try {
         player.stop();
         player.deallocate();
      } catch (Exception e) {
         ;
      }

      player.close();
      currentPlayer = null;
   }

   private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
      byte[] data = new byte[length];
      stream.readFully(data);
      return data;
   }

   public static byte[] loadBytes(int resourceId) {
      if((resourceId & 0x1f000000) == 100663296) {
         int index = resourceId & 0x7fff;
         if((resourceId & 0xff0000) == 0) {
            int baseId = resourceTable[index];
            int patchId = resourceTable[index + 2];
            byte[] base = loadBytes(baseId);
            byte[] patch = loadResource(patchId);
            if(patch == null) {
               return base;
            }

            byte[] merged = new byte[base.length];
            System.arraycopy(base, 0, merged, 0, base.length);
            System.arraycopy(patch, 0, merged, 41, patch.length);
            return merged;
         }
      }

      return loadResource(resourceId);
   }

   public static int binarySearch(int[] values, int key, int unused, int high) {
      if(high < 0) {
         high = values.length - 1;
      }

      int low = 0;

      while(low <= high) {
         int middle = low + high >> 1;
         int value;
         if((value = values[middle]) == key) {
            return middle;
         }

         if(key < value) {
            high = middle - 1;
         } else if(key > value) {
            low = middle + 1;
         }
      }

      return -1;
   }

   private static String getRecordStoreName() {
      return (new StringBuffer()).append(String.valueOf("template.1p")).append("_").append(String.valueOf(0)).toString();
   }

   private static boolean hasSavedRecord(int slot) {
      RecordStore store = null;
      int count = 0;

      try {
         count = (store = RecordStore.openRecordStore(getRecordStoreName(), false)).getNumRecords();
      } catch (Exception e) {
         ;
      }

      closeStore(store);
      return count != 0;
   }

   private static byte[] readSavedRecord(int slot, int record) {
      RecordStore store = null;
      byte[] data = null;

      try {
         data = (store = RecordStore.openRecordStore(getRecordStoreName(), false)).getRecord(1);
      } catch (Exception e) {
         ;
      }

      closeStore(store);
      return data;
   }

   private static void closeStore(RecordStore store) {
      if(store != null) {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
            ;
         }

      }
   }

   private static String replaceAll(String text, String pattern, String replacement) {
      if(replacement == null) {
         replacement = "";
      }

      int index;
      while((index = text.indexOf(pattern)) != -1) {
         text = (new StringBuffer()).append(text.substring(0, index)).append(replacement).append(text.substring(index + pattern.length())).toString();
      }

      return text;
   }

   private static boolean parseBoolean(String value) {
      return "true".equals(value) || "1".equals(value);
   }

   private static String[] splitLines(String text, int unused) {
      Vector lines = new Vector();

      int start;
      int end;
      for(start = 0; (end = text.indexOf(10, start)) != -1; start = end + 1) {
         lines.addElement(text.substring(start, end));
      }

      lines.addElement(text.substring(start));

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   private static void setTimer(int timer, int duration) {
      timerReload[timer] = 0;
      timerRemaining[timer] = duration;
      timerActive[timer] = true;
   }

   private static void startTimer(int timer, int period) {
      setTimer(timer, period);
      timerReload[timer] = period;
   }

   private static boolean tickTimer(int timer, int elapsed) {
      boolean fired = false;
      if(timerActive[timer]) {
         timerRemaining[timer] -= elapsed;
         if(timerRemaining[timer] <= 0) {
            if(timerReload[timer] > 0) {
               timerRemaining[timer] += timerReload[timer];
            } else {
               timerActive[timer] = false;
            }

            fired = true;
         }
      }

      return fired;
   }

   public static void fillBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, bufferHeight);
   }

   public static void pushClip(Graphics g) {
      clipStack.push(new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
   }

   public static void popClip(Graphics g) {
      int[] clip = (int[])clipStack.pop();
      g.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   private static void resetClip(Graphics g) {
      g.setClip(0, 0, screenWidth, bufferHeight);
   }

   public static void handleKey(int keyCode, boolean pressed) {
      if(GameController.transitioning) {
         return;
      }

      int mask = keyToMask(keyCode);
      if(pressed) {
         int direction = 1;
         int reversedDirection = -1;
         if(softkeyReversed) {
            direction = -1;
            reversedDirection = 1;
         }

         boolean handled = true;
         if(keyCode == leftKeyCode || keyCode == -leftKeyCode || keyCode == rightKeyCode || keyCode == -rightKeyCode) {
            if(keyCode != leftKeyCode && keyCode != -leftKeyCode) {
               direction = reversedDirection;
            }

            Command command = leftCommand;
            char[] label = leftLabel;
            if(direction == -1) {
               command = rightCommand;
               label = rightLabel;
            }

            if(label != emptyChars) {
               handleCommand(command);
            }
         } else if(keyCode == Integer.MIN_VALUE) {
            adjustVolume(true);
         } else if(keyCode == Integer.MIN_VALUE) {
            adjustVolume(false);
         } else {
            handled = false;
         }

         if(handled) {
            return;
         }

         if(keyCode == backKeyCode) {
            addPressedKeys(10485760);
            return;
         }

         if(mask != 4194304 && mask != 2097152) {
            pendingKeys |= mask;
         }

         addPressedKeys(mask);
         return;
      }

      pendingKeys = 0;
   }

   private static int keyToMask(int keyCode) {
      switch(keyCode) {
      case 35:
         return 1024;
      case 42:
         return 512;
      case 48:
         return 1048576;
      case 49:
         return 524288;
      case 50:
         return 262400;
      case 51:
         return 131072;
      case 52:
         return 65600;
      case 53:
         return 16810000;
      case 54:
         return 16416;
      case 55:
         return 8192;
      case 56:
         return 4224;
      case 57:
         return 2048;
      default:
         int action = 0;
         try {
            action = gameCanvas.getGameAction(keyCode);
         } catch (Exception e) {
            ;
         }

         switch(action) {
         case 1:
            return 256;
         case 2:
            return 64;
         case 5:
            return 32;
         case 6:
            return 128;
         case 8:
            return 16777232;
         case 9:
            return 8;
         case 10:
            return 4;
         case 11:
            return 2;
         case 12:
            return 1;
         default:
            return 33554432;
         }
      }
   }

   private static boolean isKeyDown(int mask) {
      return (keyState & mask) == mask;
   }

   private static void addPressedKeys(int mask) {
      pressedKeys |= mask;
   }

   public static void handleCommand(Command command) {
      if(command != null) {
         int priority;
         if((priority = command.getPriority()) == leftPriority) {
            addPressedKeys(20971520);
         } else if(priority == rightPriority) {
            addPressedKeys(10485760);
         }

      }
   }

   public static void setSoftkeys(int flags) {
      switch(flags & 0xb) {
      case 1:
         leftLabel = okLabel;
         leftSoftkeyIndex = 0;
         break;
      case 2:
         leftLabel = null;
         leftSoftkeyIndex = -1;
         break;
      case 8:
         leftLabel = menuLabel;
         leftSoftkeyIndex = 0;
         break;
      default:
         leftLabel = emptyChars;
         leftSoftkeyIndex = -1;
         break;
      }

      switch(flags & 0x14) {
      case 4:
         rightLabel = backLabel;
         rightSoftkeyIndex = 1;
         break;
      case 16:
         rightLabel = backLabel;
         rightSoftkeyIndex = 2;
         break;
      default:
         rightLabel = emptyChars;
         rightSoftkeyIndex = -1;
         break;
      }

      softkeyHeight = softkeyIcons.getHeight();
   }

   protected static void initMenu() {
      loadSlides(621478160, 2, 621478170);
   }

   protected static void releaseResources() {
      clearSlides();
   }

   protected static int updateDemos(int frameTime) {
      int nextMode = 0;
      updateSlides(frameTime);
      if(isKeyDown(8388608)) {
         nextMode = 102;
      } else if(isKeyDown(16777216)) {
         setSoftkeys(0);
         demoIndex = slideIndex;
         menuVisible = false;
         nextMode = 11;
      }

      return nextMode;
   }

   protected static void drawDemos(Graphics g, int width, int height) {
      drawSlides(g, width, height);
   }

   protected static void loadAssets() {
      if(buttonImages == null) {
         int[] buttonIds = loadIntArray(621478159);
         int buttonCount = buttonIds.length;
         buttonImages = new GameEngine[buttonCount];

         for(int i = 0; i < buttonCount; ++i) {
            buttonImages[i] = new GameEngine(loadResource(buttonIds[i]));
         }
      }

      int[] iconIds = loadIntArray(621478148);
      int iconCount = iconIds.length;
      menuIcons = new GameEngine[iconCount];

      for(int i = 0; i < iconCount; ++i) {
         menuIcons[i] = new GameEngine(loadResource(iconIds[i]));
      }

      cellWidth = menuIcons[0].getWidth();
      cellHeight = menuIcons[0].getHeight();
      menuBackground = new GameEngine(loadResource(571015544));
      alphaLut = new byte[16][256];
      int levels = alphaLut.length;
      int values = alphaLut[0].length;
      int scale = 0;

      // one table per 16th of the fade, scaling each original alpha value
      for(int level = 0; level < levels; ++level) {
         scale += 16;

         for(int value = 0; value < values; ++value) {
            alphaLut[level][value] = (byte)(value * scale / values);
         }
      }

      GameEngine background = new GameEngine(loadResource(571015470));
      bgWidth = background.getWidth();
      bgHeight = background.getHeight();
      backgroundPixels = new int[bgWidth * bgHeight];
      alphaMask = new byte[bgWidth * bgHeight];
      background.image.getRGB(backgroundPixels, 0, bgWidth, 0, 0, bgWidth, bgHeight);
      int pixelCount = bgWidth * bgHeight;

      for(int i = 0; i < pixelCount; ++i) {
         alphaMask[i] = (byte)(backgroundPixels[i] >> 24);
      }

      applyAlpha(backgroundPixels, alphaMask, alphaLut, 0, bgWidth, bgHeight);
      int[] slotIds = loadIntArray(621478156);
      int slotCount = slotIds.length;
      slotImages = new GameEngine[slotCount];

      for(int i = 0; i < slotCount; ++i) {
         slotImages[i] = new GameEngine(loadResource(slotIds[i]));
      }

      slotWidth = slotImages[slotCount - 1].getWidth();
      slotHeight = slotImages[slotCount - 1].getHeight();
      int[] tileIds = loadIntArray(621478149);
      int framesPerTile = tileIds.length / (slotCount + 1);
      int tileCount = slotCount + 1;
      tileImages = new GameEngine[tileCount][];
      int next = 0;

      for(int tile = 0; tile < tileCount; ++tile) {
         tileImages[tile] = new GameEngine[framesPerTile];

         for(int frame = 0; frame < framesPerTile; ++frame) {
            tileImages[tile][frame] = new GameEngine(loadResource(tileIds[next++]));
         }
      }

      String template = getString(loadIntArray(621478169)[0]);
      String[] arguments = new String[]{appVersion};
      String text = template;

      for(int i = 0; i < arguments.length; ++i) {
         text = replaceAll(text, (new StringBuffer()).append("%").append(i).append("s").toString(), arguments[i]);
      }

      showMessage(aboutText = replaceAll(text, "%s", "s"));
      int left = gameCanvas.getWidth() - bgWidth >> 1;
      int top = gameCanvas.getHeight() - bgHeight >> 1;
      panelX = left + 12;
      panelY = top + 12;
      panelW = bgWidth - 24;
      panelH = bgHeight - 24;
      layoutBox(panelX, panelY, panelW, panelH, 0);
      menuVisible = false;
      firstFrame = true;
      menuItems = splitLines(getString(570360119), 10);
      moreGamesLines = splitLines(getString(570360187), 10);
      cursorIndex = 0;
      cursorAnim = 0;
      tileAnim = 0;
      cursorMoved = false;
      selectionChanged = false;
      menuState = 0;
      panelFade = 0;
      leaving = false;
      startTimer(4, 3000);
   }

   protected static void unloadAssets() {
      System.out.println("freee main menu .... ");
      menuItems = null;
      moreGamesLines = null;
      aboutText = null;
      slotImages = null;
      menuIcons = null;
      tileImages = null;
      menuBackground = null;
      backgroundPixels = null;
      alphaMask = null;
      alphaLut = null;
   }

   protected static int updateMainMenu(int frameTime) {
      int nextMode = 0;
      int row = cursorIndex / 3;
      int column = cursorIndex % 3;
      cursorMoved = false;
      selectionChanged = false;
      switch(menuState) {
      case 0:
         if(isKeyDown(16777216)) {
            switch(cursorIndex) {
            case 0:
               nextMode = 103;
               break;
            case 1:
               nextMode = 104;
               break;
            case 2:
               menuState = 3;
               panelFade = 0;
               leaving = false;
               selectedItem = 0;
               setSoftkeys(5);
               break;
            case 3:
               if(musicOn = !musicOn) {
                  playMusic(184549662, true);
               } else {
                  stopMusic();
               }
               break;
            case 4:
               showMessage(aboutText);
               layoutBox(panelX, panelY, panelW, panelH, 0);
               menuVisible = true;
               menuState = 1;
               panelFade = 0;
               leaving = false;
               selectedItem = 0;
               previousItem = 0;
               setSoftkeys(4);
               break;
            case 5:
               menuState = 2;
               panelFade = 0;
               leaving = false;
               selectedItem = 0;
               previousItem = 0;
               setSoftkeys(5);
               break;
            default:
               break;
            }
         } else if(isKeyDown(64)) {
            cursorMoved = true;
            if(--column < 0) {
               column = 2;
            }
         } else if(isKeyDown(32)) {
            cursorMoved = true;
            if(++column > 2) {
               column = 0;
            }
         } else if(isKeyDown(256)) {
            cursorMoved = true;
            if(--row < 0) {
               row = 1;
            }
         } else if(isKeyDown(128)) {
            cursorMoved = true;
            if(++row > 1) {
               row = 0;
            }
         }
         break;
      case 1:
         fadeOut();
         break;
      case 2:
         if(panelFade == 255) {
            if(isKeyDown(16777216)) {
               switch(selectedItem) {
               case 0:
                  nextMode = 13;
                  break;
               case 1:
                  selectionChanged = true;
                  leaving = true;
                  break;
               default:
                  break;
               }
            } else if(isKeyDown(64)) {
               selectionChanged = true;
               previousItem = selectedItem;
               if(--selectedItem < 0) {
                  selectedItem = 1;
               }
            } else if(isKeyDown(32)) {
               selectionChanged = true;
               previousItem = selectedItem;
               if(++selectedItem > 1) {
                  selectedItem = 0;
               }
            }
         }

         fadeOut();
         break;
      case 3:
         if(panelFade == 255) {
            if(isKeyDown(16777216)) {
               switch(selectedItem) {
               case 0:
                  platformUrl = moreGamesUrl;
                  nextMode = 13;
                  break;
               case 1:
                  selectionChanged = true;
                  leaving = true;
                  break;
               default:
                  break;
               }
            } else if(isKeyDown(64)) {
               selectionChanged = true;
               previousItem = selectedItem;
               if(--selectedItem < 0) {
                  selectedItem = 1;
               }
            } else if(isKeyDown(32)) {
               selectionChanged = true;
               previousItem = selectedItem;
               if(++selectedItem > 1) {
                  selectedItem = 0;
               }
            }
         }

         fadeOut();
         break;
      default:
         break;
      }

      if(cursorMoved || selectionChanged) {
         startTimer(4, 3000);
      }

      if(slotAnimating) {
         if(slotGrowing) {
            if(++slotFrame > slotImages.length - 1) {
               slotFrame = slotImages.length - 1;
               slotAnimating = false;
            }
         } else if(--slotFrame < 0) {
            slotFrame = 0;
            slotGrowing = true;
         }
      }

      if(menuState == 3 || menuState == 2) {
         if(++selectAnim > slotImages.length) {
            selectAnim = slotImages.length;
         }

         if(selectionChanged) {
            selectAnim = 0;
         }
      }

      if(++cursorAnim > slotImages.length) {
         cursorAnim = slotImages.length;
      }

      if(cursorMoved) {
         lastCursor = cursorIndex;
         cursorAnim = 0;
      }

      cursorIndex = row * 3 + column;
      if(++tileAnim > tileImages[0].length) {
         tileAnim = tileImages[0].length;
      }

      if(cursorMoved) {
         tileAnim = 0;
      }

      if(menuState != 1 && tickTimer(4, frameTime)) {
         slotAnimating = true;
         slotGrowing = false;
         slotFrame = slotImages.length - 1;
      }

      return nextMode;
   }

   private static void fadeOut() {
      if(panelFade == 255 && isKeyDown(8388608)) {
         cursorMoved = true;
         selectionChanged = true;
         leaving = true;
      }

      applyAlpha(backgroundPixels, alphaMask, alphaLut, panelFade, bgWidth, bgHeight);
      if(leaving) {
         if((panelFade -= 15) < 0) {
            panelFade = 0;
            menuState = 0;
            menuVisible = false;
            setSoftkeys(1);
         }
      } else if((panelFade += 15) > 255) {
         panelFade = 255;
      }

   }

   protected static void drawMainMenu(Graphics g, int width, int height) {
      g.setClip(0, 0, width, height);
      menuBackground.drawSpriteAnchored(g, width >> 1, height >> 1, 3);
      int x = width - (cellWidth * 3 + 32) >> 1;
      int y = height - ((cellHeight << 1) + 16) >> 1;
      int rowStart = x;
      int index = 0;
      int cursorX = 0;
      int cursorY = 0;
      int lastX = 0;
      int lastY = 0;

      for(int row = 0; row < 2; ++row) {
         x = rowStart;

         for(int column = 0; column < 3; ++column) {
            if(index == cursorIndex) {
               cursorX = x;
               cursorY = y;
            }

            if(index == lastCursor) {
               lastX = x;
               lastY = y;
            }

            if(index == 3) {
               // the music entry shows its on or off icon
               if(!musicOn) {
                  menuIcons[6].drawSprite(g, x, y);
               } else {
                  menuIcons[3].drawSprite(g, x, y);
               }
               ++index;
            } else {
               menuIcons[index].drawSprite(g, x, y);
               ++index;
            }

            x += 16 + cellWidth;
         }

         y += 16 + cellHeight;
      }

      if(panelFade != 255) {
         drawCursor(g, cursorX, cursorY, lastX, lastY, cursorAnim);
      }

      if(tileAnim != 0) {
         tileImages[cursorIndex][tileAnim - 1].drawSpriteAnchored(g, width >> 1, y + 28, 17);
      }

      int fadingFrame;
      if((fadingFrame = tileImages[0].length - tileAnim) != 0) {
         tileImages[lastCursor][fadingFrame - 1].drawSpriteAnchored(g, width >> 1, y + 28, 17);
      }

      int areaWidth = 0;
      int areaHeight = 0;
      if(menuState == 1 || menuState == 3 || menuState == 2) {
         x = width - bgWidth >> 1;
         int panelTop = height - bgHeight >> 1;
         g.drawRGB(backgroundPixels, 0, bgWidth, x, panelTop, bgWidth, bgHeight, true);
         if(panelFade != 255) {
            x = lerp(width >> 1, panelX, panelFade);
            y = lerp(height >> 1, panelY, panelFade);
            areaWidth = lerp(0, panelW, panelFade);
            areaHeight = lerp(0, panelH, panelFade);
            setClipRect(x, y, areaWidth, areaHeight);
         } else {
            setClipRect(panelX, panelY, panelW, panelH);
            if(arrowLeftVisible) {
               if(arrowLeftHeld) {
                  buttonImages[4].drawSpriteAnchored(g, centerX, panelTop, 17);
               } else {
                  buttonImages[3].drawSpriteAnchored(g, centerX, panelTop, 17);
               }
            }

            y = panelTop + (bgHeight - buttonImages[3].getHeight());
            if(arrowRightVisible) {
               if(arrowRightHeld) {
                  buttonImages[4].drawSpriteWithTransform(g, centerX, y, 17, 3);
               } else {
                  buttonImages[3].drawSpriteWithTransform(g, centerX, y, 17, 3);
               }
            }
         }
      }

      switch(menuState) {
      case 1:
         return;
      case 2:
         drawQuestion(g, menuItems, width, height, x, y, areaWidth, areaHeight);
         break;
      case 3:
         drawQuestion(g, moreGamesLines, width, height, x, y, areaWidth, areaHeight);
         return;
      default:
         break;
      }

   }

   private static void drawCursor(Graphics g, int x, int y, int previousX, int previousY, int frame) {
      if(frame != 0) {
         int offsetX = slotImages[frame - 1].getWidth() - slotWidth >> 1;
         int offsetY = slotImages[frame - 1].getHeight() - slotHeight >> 1;
         slotImages[frame - 1].drawSprite(g, x + 6 - offsetX, y + 1 - offsetY);
      }

      if(slotAnimating) {
         int offsetX = slotImages[slotFrame].getWidth() - slotWidth >> 1;
         int offsetY = slotImages[slotFrame].getHeight() - slotHeight >> 1;
         slotImages[slotFrame].drawSprite(g, x + 6 - offsetX, y + 1 - offsetY);
      }

      int previousFrame;
      if((previousFrame = slotImages.length - frame) != 0) {
         int offsetX = slotImages[previousFrame - 1].getWidth() - slotWidth >> 1;
         int offsetY = slotImages[previousFrame - 1].getHeight() - slotHeight >> 1;
         slotImages[previousFrame - 1].drawSprite(g, previousX + 6 - offsetX, previousY + 1 - offsetY);
      }

   }

   private static void drawQuestion(Graphics g, String[] lines, int width, int height, int areaX, int areaY, int areaWidth, int areaHeight) {
      if(panelFade != 255) {
         g.setClip(areaX, areaY, areaWidth, areaHeight);
      } else {
         g.setClip(panelX, panelY, panelW, panelH);
      }

      int iconWidth = menuIcons[0].getWidth();
      int iconHeight = menuIcons[0].getHeight();
      int textX = width >> 1;
      int textY = height - iconHeight >> 1;

      for(int i = 0; i < lines.length; ++i) {
         textRenderer.drawString(g, lines[i], textX, textY);
         textY += textRenderer.getLineHeight();
      }

      int buttonX = width - (iconWidth + iconWidth + 16) >> 1;
      int buttonY = textY + (iconHeight >> 2);
      int selectedX = 0;
      int selectedY = buttonY;
      int previousX = 0;
      int previousY = buttonY;

      for(int i = 0; i < 2; ++i) {
         if(i == selectedItem) {
            selectedX = buttonX;
         }

         if(i == previousItem) {
            previousX = buttonX;
         }

         menuIcons[i + 7].drawSprite(g, buttonX, buttonY);
         buttonX += iconWidth + 16;
      }

      drawCursor(g, selectedX, selectedY, previousX, previousY, selectAnim);
   }

   // fixed-point interpolation, amount runs from 0 to 256
   private static int lerp(int from, int to, int amount) {
      return (int)((long)(to - from) * (long)amount >> 8) + from;
   }

   private static void applyAlpha(int[] pixels, byte[] mask, byte[][] lut, int level, int width, int height) {
      int blocks = width * height >> 2;
      int index = 0;
      if(level > 255) {
         level = 255;
      }

      int table = level >> 4;

      for(int block = 0; block < blocks; ++block) {
         int pixel = lut[table][mask[index] & 0xff] << 24 & ~0xffffff | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = lut[table][mask[index] & 0xff] << 24 & ~0xffffff | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = lut[table][mask[index] & 0xff] << 24 & ~0xffffff | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = lut[table][mask[index] & 0xff] << 24 & ~0xffffff | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
      }

   }

   private static void loadSlides(int framesId, int slideCount, int titlesId) {
      titleBackground = new GameEngine(loadResource(571081013));
      sideArrowHeight = buttonImages[1].getHeight();
      int[] frameIds = loadIntArray(framesId);
      int framesPerSlide = frameIds.length / slideCount;
      slideFrames = new int[slideCount][][];
      int next = 0;
      int frameWidth = 0;
      int frameHeight = 0;

      for(int slide = 0; slide < slideCount; ++slide) {
         slideFrames[slide] = new int[framesPerSlide][];

         for(int frame = 0; frame < framesPerSlide; ++frame) {
            GameEngine sprite;
            frameWidth = (sprite = new GameEngine(loadResource(frameIds[next++]))).getWidth();
            frameHeight = sprite.getHeight();
            slideFrames[slide][frame] = new int[frameWidth * frameHeight];
            sprite.image.getRGB(slideFrames[slide][frame], 0, frameWidth, 0, 0, frameWidth, frameHeight);
         }
      }

      slideWidth = frameWidth;
      slideHeight = frameHeight;
      slideBuffer = new int[frameWidth * frameHeight];
      hoverLeft = false;
      hoverRight = false;
      pendingLeft = false;
      pendingRight = false;
      slideFrame = 0;
      slideIndex = 0;
      int[] titleIds = loadIntArray(titlesId);
      slideTitles = new String[titleIds.length];

      for(int i = 0; i < slideTitles.length; ++i) {
         slideTitles[i] = getString(titleIds[i]);
      }

      gameCanvas.getWidth();
      int slideTop = gameCanvas.getHeight() - slideHeight >> 1;
      int slideBottom = slideTop + (slideHeight - 3);
      captionW = gameCanvas.getWidth() - 64;
      captionH = (gameCanvas.getHeight() - slideHeight >> 1) - 10;
      captionX = gameCanvas.getWidth() - captionW >> 1;
      captionY = gameCanvas.getHeight() - captionH >> 1;
      captionY = slideBottom + 10;
      showMessage(slideTitles[slideIndex]);
      layoutBox(captionX, captionY, captionW, captionH, 0);
      menuVisible = true;
      firstFrame = true;
      fadeLevel = 0;
      wipeLevel = 0;
      slideFrom = slideFrames[0][0];
      slideTo = slideFrames[0][0];
      slideCurrent = slideFrames[0][0];
      slideNext = slideFrames[0][0];
      System.arraycopy(slideFrom, 0, slideBuffer, 0, slideBuffer.length);
      wiping = false;
      fading = false;
      startTimer(3, 2000);
   }

   private static void clearSlides() {
      slideFrom = null;
      slideTo = null;
      slideCurrent = null;
      slideNext = null;
      slideTitles = null;
      slideFrames = null;
      slideBuffer = null;
      titleBackground = null;
   }

   private static void updateSlides(int frameTime) {
      hoverLeft = false;
      hoverRight = false;
      if(!wiping && !GameController.transitioning) {
         if(isKeyDown(64)) {
            hoverLeft = true;
            pendingLeft = true;
         } else if(isKeyDown(32)) {
            hoverRight = true;
            pendingRight = true;
         }
      }

      if(!wiping && !fading) {
         if(pendingLeft) {
            wiping = true;
            wipeLevel = 0;
            slideCurrent = slideFrames[slideIndex][slideFrame];
            if(--slideIndex < 0) {
               slideIndex = slideFrames.length - 1;
            }

            slideNext = slideFrames[slideIndex][0];
            slideFrame = 0;
            fadeLevel = 255;
            pendingLeft = false;
         } else if(pendingRight) {
            wiping = true;
            wipeLevel = 0;
            slideCurrent = slideFrames[slideIndex][slideFrame];
            if(++slideIndex > slideFrames.length - 1) {
               slideIndex = 0;
            }

            slideNext = slideFrames[slideIndex][0];
            slideFrame = 0;
            fadeLevel = 255;
            pendingRight = false;
         }
      }

      if(wiping) {
         fillAlpha(slideNext, wipeLevel << 4, slideWidth, slideHeight);
         // swap the caption halfway through the wipe
         if(++wipeLevel == 7) {
            showMessage(slideTitles[slideIndex]);
            layoutBox(captionX, captionY, captionW, captionH, 0);
         }

         if(wipeLevel > 15) {
            wipeLevel = 15;
            wiping = false;
         }
      }

      if(!wiping) {
         if(!fading) {
            if(fadeLevel < 255) {
               boolean advance = true;
               if(slideFrame == 0) {
                  if(!tickTimer(3, frameTime)) {
                     advance = false;
                  }
               } else {
                  startTimer(3, 2000);
               }

               if(advance) {
                  fading = true;
                  slideFrom = slideFrames[slideIndex][slideFrame];
                  ++slideFrame;
                  int lastFrame = slideFrames[slideIndex].length - 1;
                  if(slideFrame > lastFrame) {
                     slideFrame = 0;
                  }

                  slideTo = slideFrames[slideIndex][slideFrame];
               }
            } else if((fadeLevel += 15) > 511) {
               fadeLevel = 0;
               fading = false;
            }
         }

         if(fading) {
            fillAlpha(slideTo, fadeLevel, slideWidth, slideHeight);
            if((fadeLevel += 15) > 511) {
               fadeLevel = 0;
               fading = false;
            }
         }

      }
   }

   private static void drawSlides(Graphics g, int width, int height) {
      int backgroundWidth = titleBackground.getWidth();
      int backgroundHeight = titleBackground.getHeight();
      titleBackground.drawSprite(g, width - backgroundWidth >> 1, height - backgroundHeight >> 1);
      int arrowY = height - sideArrowHeight >> 1;
      arrowY -= 3;
      int arrowWidth = buttonImages[2].getWidth();
      int arrowX = (width - slideWidth >> 1) - arrowWidth >> 1;
      if(hoverLeft) {
         buttonImages[2].drawSprite(g, arrowX, arrowY);
      } else {
         buttonImages[1].drawSprite(g, arrowX, arrowY);
      }

      int slideX = width - slideWidth >> 1;
      if(hoverRight) {
         buttonImages[2].drawSpriteWithTransform(g, slideX + slideWidth + arrowX, arrowY, 0, 2);
      } else {
         buttonImages[1].drawSpriteWithTransform(g, slideX + slideWidth + arrowX, arrowY, 0, 2);
      }

      int slideY = height - slideHeight >> 1;
      slideY -= 3;
      if(wiping) {
         g.drawRGB(slideCurrent, 0, slideWidth, slideX, slideY, slideWidth, slideHeight, true);
         g.drawRGB(slideNext, 0, slideWidth, slideX, slideY, slideWidth, slideHeight, true);
      }

      if(fading) {
         if(slideFrom == slideTo) {
            g.drawRGB(slideFrom, 0, slideWidth, slideX, slideY, slideWidth, slideHeight, false);
         } else {
            g.drawRGB(slideFrom, 0, slideWidth, slideX, slideY, slideWidth, slideHeight, true);
            g.drawRGB(slideTo, 0, slideWidth, slideX, slideY, slideWidth, slideHeight, true);
         }
      }

      if(!fading && !wiping) {
         g.drawRGB(slideFrames[slideIndex][slideFrame], 0, slideWidth, slideX, slideY, slideWidth, slideHeight, true);
      }

      if(pendingLeft || pendingRight) {
         int iconX = width - buttonImages[0].getWidth() >> 1;
         int iconY = height - buttonImages[0].getHeight() >> 1;
         iconY -= 3;
         buttonImages[0].drawSprite(g, iconX, iconY);
      }

      if(wiping) {
         int step;
         if(wipeLevel > 7) {
            step = 15 - wipeLevel;
         } else {
            step = wipeLevel;
         }

         int amount = 7 - step << 5;
         setClipRect(lerp(width >> 1, captionX, amount), lerp(height >> 1, captionY, amount), lerp(0, captionW, amount), lerp(0, captionH, amount));
         return;
      }

      setClipRect(captionX, captionY, captionW, captionH);
      int arrowHeight = buttonImages[3].getHeight();
      int upArrowY = captionY - arrowHeight + 2;
      if(arrowLeftVisible) {
         if(arrowLeftHeld) {
            buttonImages[4].drawSpriteAnchored(g, centerX, upArrowY, 17);
         } else {
            buttonImages[3].drawSpriteAnchored(g, centerX, upArrowY, 17);
         }
      }

      int downArrowY = upArrowY + (captionH - 4);
      if(arrowRightVisible) {
         if(arrowRightHeld) {
            buttonImages[4].drawSpriteWithTransform(g, centerX, downArrowY, 17, 3);
            return;
         }

         buttonImages[3].drawSpriteWithTransform(g, centerX, downArrowY, 17, 3);
      }
   }

   public static void fillAlpha(int[] pixels, int alpha, int width, int height) {
      int blocks = width * height >> 4;
      int index = 0;
      if(alpha > 255) {
         alpha = 255;
      }

      int alphaBits = alpha << 24 & ~0xffffff;

      for(int block = 0; block < blocks; ++block) {
         int pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
         pixel = alphaBits | pixels[index] & 0xffffff;
         pixels[index++] = pixel;
      }

   }

   protected static void showcaseLoad() {
      loadSlides(621478163, 3, 621478171);

      for(int i = 0; i < showcaseUrls.length; ++i) {
         showcaseUrls[i] = midlet.getProperty((new StringBuffer()).append("Glu-Showcase").append(i).append("-URL").toString(), (String)null);
         System.out.println((new StringBuffer()).append(i).append(" gameX_URL[j] ").append(showcaseUrls[i]).toString());
      }

   }

   protected static void showcaseUnload() {
      clearSlides();
   }

   protected static int updateShowcase(int frameTime) {
      int nextMode = 0;
      updateSlides(frameTime);
      if(isKeyDown(8388608)) {
         nextMode = 102;
      } else if(isKeyDown(16777216)) {
         setSoftkeys(0);
         platformUrl = showcaseUrls[slideIndex];
         menuVisible = false;
         nextMode = 13;
      }

      return nextMode;
   }

   protected static void drawShowcase(Graphics g, int width, int height) {
      drawSlides(g, width, height);
   }

   private static int maskFor(int bits) {
      int value = 1;

      for(int i = 0; i < bits; ++i) {
         value <<= 1;
      }

      return value - 1;
   }

   private static Object[] runMenuCommand(int unused, int command, Object[] args, Object[] state) {
      switch(command) {
      case 0: {
         int size = 2 + layoutParams[0];
         Object[] newState = new Object[size];
         System.arraycopy(args, 0, newState, 0, 2);
         newState[5] = args[2];
         int[] params = (int[])newState[1];
         int source = params[2];
         String[] items;
         String[] labels;
         if(source < 0) {
            items = (String[])getMenuStrings(0, 0, newState);
            labels = (String[])getMenuStrings(0, 1, newState);
         } else {
            items = null;
            labels = null;
         }

         newState[3] = items;
         newState[4] = labels;
         int enabledMask = params[1];
         String title = labels == null ? null : labels[0];
         String subtitle = labels == null ? null : labels[1];
         resetMenu(1);
         int limit = Math.min(items.length, 32);
         int count = 0;

         for(int i = 0; i < limit; ++i) {
            int bit = bitMasks[i];
            if((enabledMask & bit) == bit) {
               ++count;
            }
         }

         Object[] entries = new Object[count];
         int[] indexes = new int[count];
         int next = 0;

         for(int i = 0; i < limit; ++i) {
            int bit = bitMasks[i];
            if((enabledMask & bit) == bit) {
               entries[next] = items[i];
               indexes[next++] = i;
            }
         }

         Object[] menu;
         menuLines = (Object[])(menu = new Object[]{entries, indexes})[0];
         menuIndexes = (int[])menu[1];
         menuSelection = 0;
         setLabels(title, subtitle);
         buildMenuText();

         int selection;
         for(selection = 0; selection < menuIndexes.length && params[3] != menuIndexes[selection]; ++selection) {
            ;
         }

         selectMenuItem(selection);
         state = newState;
         break;
      }
      case 1: {
         state[2] = args[0];
         int[] box = (int[])state[2];
         layoutBox(box[0], box[1], box[2], box[3], box[4]);
         break;
      }
      case 2:
         drawMenu((Graphics)args[0]);
         break;
      case 3:
         updateMenu(((int[])args[0])[0]);
         ((int[])state[1])[3] = menuIndexes[menuSelection];
         break;
      default:
         break;
      }

      return state;
   }

   private static void setLocale(String locale) {
      localeIndex = 0;
      if(!"multi".equals(locale)) {
         for(int i = 0; i < localeNames.length; ++i) {
            if(localeNames[i].equals(locale)) {
               localeIndex = i;
               break;
            }
         }
      } else {
         localeIndex = -1;
      }

      resourceCache.clear();
   }

   public static byte[] loadResource(int resourceId) {
      if((resourceId & 0x1f000000) == 100663296) {
         resourceId = resourceTable[resourceId & 0x7fff];
      }

      byte[] data = null;
      Integer key = new Integer(resourceId);
      Object cached;
      if((cached = resourceCache.get(key)) instanceof byte[]) {
         data = (byte[])cached;
      }

      DataInputStream stream;
      if(data == null && (stream = openResource(resourceId)) != null) {
         try {
            if(lastRead != null) {
               data = lastRead;
               stream.close();
            } else if(lastResourceLength >= 0) {
               data = readBytes(stream, lastResourceLength);
            } else {
               ByteArrayOutputStream out = new ByteArrayOutputStream();

               int read;
               while((read = stream.read(copyBuffer)) != -1) {
                  out.write(copyBuffer, 0, read);
               }

               data = out.toByteArray();
               out.close();
               stream.close();
            }

            if(data != null) {
               resourceCache.put(key, data);
            }
         } catch (IOException e) {
            ;
         }
      }

      if(cacheDisabled) {
         resourceCache.remove(key);
      }

      return data;
   }

   // ids tagged 0x06000000 go through resourceTable; ids with bit 29 set live inside a pack file
   public static DataInputStream openResource(int resourceId) {
      if((resourceId & 0x1f000000) == 100663296) {
         resourceId = resourceTable[resourceId & 0x7fff];
      }

      lastResourceLength = -1;
      lastRead = null;

      try {
         Integer key = new Integer(resourceId);
         byte[] cached = null;
         if((resourceId & 0x1f000000) != 16777216) {
            cached = (byte[])resourceCache.get(key);
         }

         if(cacheDisabled) {
            resourceCache.remove(key);
         }

         if(cached != null) {
            lastResourceLength = cached.length;
            return new DataInputStream(new ByteArrayInputStream(cached));
         }

         if((resourceId & 0x20000000) != 0) {
            int pack = resourceId >>> 16 & 0xff;
            int entry = resourceId & 0x7fff;
            if(pack == 255) {
               pack = localeIds[localeIndex] & 0x7fff;
            }

            if(pack != currentPack) {
               openPack(pack);
            }

            int index;
            for(index = 0; index < resourceIds.length && (resourceIds[index] & 0x7fff) != entry; ++index) {
               ;
            }

            int offset = resourceOffsets[index];
            int length = resourceOffsets[index + 1] - offset;
            // the pack stream only moves forward, so reopen it to go back
            if(offset < packPosition) {
               openPack(pack);
            }

            int skip;
            if((skip = offset - packPosition) > 0) {
               packStream.skip((long)skip);
            }

            lastRead = readBytes(packStream, length);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(lastRead));
            packPosition += skip + length;
            return stream;
         }

         String path;
         InputStream in;
         if((in = (path = (new StringBuffer()).append("/").append(Integer.toHexString(resourceId & 0x7fff)).toString()).getClass().getResourceAsStream(path)) == null) {
            return null;
         }

         return new DataInputStream(in);
      } catch (IOException e) {
         return null;
      }
   }

   private static void openPack(int packId) {
      try {
         if(packStream != null) {
            packStream.close();
         }

         int header = (packStream = openResource(currentPack = packId & 0x7fff)).readUnsignedShort();
         boolean sequentialIds = (header & 0x8000) != 0;
         boolean wideOffsets = (header & 0x4000) != 0;
         int count;
         resourceIds = new int[count = packStream.readUnsignedShort()];
         resourceOffsets = new int[count + 1];
         packPosition = 4 + (count << 1) + 4;
         if(wideOffsets) {
            packPosition += count << 1;
         }

         int firstId = 0;
         if(sequentialIds) {
            firstId = packStream.readUnsignedShort();
            packPosition += 2;
         }

         for(int i = 0; i < count; ++i) {
            if(sequentialIds) {
               resourceIds[i] = firstId + i;
            } else {
               resourceIds[i] = packStream.readUnsignedShort();
               packPosition += 2;
            }

            resourceIds[i] |= currentPack << 16 | 0x20000000;
            resourceOffsets[i] = wideOffsets ? packStream.readInt() : packStream.readUnsignedShort();
         }

         resourceOffsets[count] = packStream.readInt();
      } catch (IOException e) {
         ;
      }

   }

   public static String getString(int resourceId) {
      if(testLocalisation && (resourceId & 0x20000000) != 0 && (resourceId >> 16 & 0xff) == 255) {
         return String.valueOf(resourceId);
      }

      if(resourceId != 0 && resourceId != 32767) {
         try {
            Integer key = new Integer(resourceId);
            Object cached;
            if((cached = resourceCache.get(key)) instanceof String) {
               return (String)cached;
            }

            byte[] data;
            if((data = (byte[])cached) == null) {
               data = loadResource(resourceId);
            }

            String text = new String(data, "UTF-8");
            if(cacheDisabled) {
               resourceCache.remove(key);
            } else {
               resourceCache.put(key, text);
            }

            return text;
         } catch (Exception e) {
            return null;
         }
      }

      return null;
   }

   private static int[] loadIntArray(int resourceId) {
      if((resourceId & 0x1f000000) == 83886080) {
         try {
            DataInputStream stream;
            int[] values = new int[(stream = openResource(resourceId)).readUnsignedShort()];

            for(int i = 0; i < values.length; ++i) {
               values[i] = stream.readInt();
            }

            stream.close();
            return values;
         } catch (IOException e) {
            ;
         }
      }

      if((resourceId & 0x1f000000) == 134217728) {
         openPack(resourceId);
         return resourceIds;
      }

      return new int[]{resourceId};
   }

   private static byte[][] loadBytesBatch(int[] resourceIdList) {
      byte[][] data = new byte[resourceIdList.length][];

      for(loadIndex = 0; loadIndex < resourceIdList.length; ++loadIndex) {
         while(loadPaused) {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               ;
            }
         }

         data[loadIndex] = loadResource(resourceIdList[loadIndex]);
         if(loadIndex % 5 == 0) {
            Thread.yield();
         }
      }

      return data;
   }

   private static void setGameMode(int mode) {
      int savedSelection = 0;
      int softkeys = 0;
      switch(mode) {
      case 1: {
         // mode 1 returns to the mode on top of the stack, with its menu selection in the high half
         int entry;
         mode = (entry = modeStack[--modeStackSize]) & 0xffff;
         savedSelection = entry >>> 16;
         break;
      }
      default:
         break;
      }

      if(mode >= 100) {
         modeStackSize = 0;
         GameController.handleCommand(mode);
      } else {
         switch(mode) {
         case 5:
            gameState = runMenuCommand(0, 0, new Object[]{localeIds, new int[]{maskFor(localeIds.length), maskFor(localeIds.length), -1, savedSelection}, null}, (Object[])null);
            runMenuCommand(0, 1, new Object[]{new int[]{centerX, centerY, 0, 0, 240}}, gameState);
            softkeys = 1;
            break;
         case 7:
            workerThreads[0] = new Thread(midlet);
            workerThreads[0].start();
            break;
         case 8:
            softkeys = 17;
            overlayImage = new GameEngine(loadResource(571015545));
            break;
         case 10:
            modeStackSize = 0;
            pendingKeys = 0;
            break;
         case 11:
            clearSlides();
            unloadAssets();
            GameController.reset();
            System.gc();
            launchDemo = true;
            break;
         case 13:
            menuVisible = false;
            modeStackSize = 0;
            break;
         default:
            break;
         }

         if(modeStackSize > 0) {
            softkeys |= 4;
         }

         setSoftkeys(softkeys);
         needsDraw = true;
         redrawNeeded = true;
      }

      if(mode == 1) {
         setGameMode(mode);
         return;
      }

      gameMode = mode;
   }

   public static void pushMode() {
      modeStack[modeStackSize++] = gameMode | ((int[])gameState[1])[3] << 16;
   }

   public static void loadStartup() {
      try {
         Thread.sleep(20L);
      } catch (InterruptedException e) {
         ;
      }

      int[] startupIds = loadIntArray(621478168);
      loadIntArray(621478144);
      loadTotal = 8;
      loadBytesBatch(startupIds);
      cacheDisabled = true;
      cacheDisabled = false;
   }

   private static Object[] getMenuStrings(int unused, int kind, Object[] state) {
      if(kind == 0) {
         int source = ((int[])state[1])[2];
         int[] ids = (int[])state[0];
         String[] strings = new String[ids.length];

         for(int i = 0; i < ids.length; ++i) {
            String text = null;
            if(source == -1) {
               text = localeValues[i];
            }

            if(text == null) {
               int id;
               text = (id = ids[i]) >= 0 ? getString(id) : fallbackStrings[-id];
            }

            strings[i] = text;
         }

         return strings;
      }

      if(kind == 1) {
         Object pair;
         if((pair = state[5]) == null) {
            return null;
         }

         int[] ids = (int[])pair;
         int firstId = ids[0];
         int secondId = ids[1];
         String first = firstId >= 0 ? getString(firstId) : fallbackStrings[-firstId];
         String second = secondId >= 0 ? getString(secondId) : fallbackStrings[-secondId];
         return new String[]{first, second};
      }

      return null;
   }

   private static void resetMenu(int mode) {
      menuMode = mode;
      menuVisible = false;
      boxX = 0;
      boxY = 0;
      boxW = screenWidth;
      boxH = bufferHeight;
      boxFlags = 0;
      menuLines = null;
      menuText = null;
      setLabels(null, null);
      clipOverride = false;
   }

   private static void setLabels(String title, String subtitle) {
      titleChars = null;
      subtitleChars = null;
      if(title != null) {
         titleChars = title.toCharArray();
      }

      if(subtitle != null) {
         subtitleChars = subtitle.toCharArray();
      }

   }

   private static void showMessage(String text) {
      resetMenu(2);
      menuLines = new String[]{text};
      setLabels(null, null);
      buildMenuText();
   }

   private static void buildMenuText() {
      String text = null;
      switch(menuMode) {
      case 1: {
         StringBuffer buffer = new StringBuffer(500);

         for(int i = 0; i < menuLines.length; ++i) {
            buffer.append('\u000b').append(menuLines[i]).append('\n');
         }

         text = buffer.toString();
         break;
      }
      case 2:
         text = (String)menuLines[0];
         break;
      case 3:
         layoutBoxSize(boxW, boxH);
         break;
      case 4:
         layoutBoxSize(((GameEngine)null).getWidth(), ((GameEngine)null).getHeight());
         break;
      case 5:
         text = formatMenu();
         break;
      default:
         break;
      }

      if(text != null) {
         wrapMenuText(text);
      }

      menuVisible = true;
   }

   private static String formatMenu() {
      int spaceWidth = messageRenderer.charWidth(' ');
      StringBuffer buffer = new StringBuffer(500);
      String[] numbers = new String[((Object[])null).length];
      int numberWidth = 0;

      for(int i = 0; i < ((Object[])null).length; ++i) {
         numbers[i] = String.valueOf(i + 1);
         numberWidth = Math.max(numberWidth, messageRenderer.stringWidth(numbers[i]));
      }

      int prefixWidth = numberWidth + messageRenderer.stringWidth(". ");

      for(int i = 0; i < ((Object[])null).length; ++i) {
         String value = String.valueOf(((int[])null)[i]);
         int gap = boxW - 4 - 4 - 1 - prefixWidth - messageRenderer.stringWidth((String)menuLines[i]) - messageRenderer.stringWidth(value);
         int padding = numberWidth - messageRenderer.stringWidth(numbers[i]);

         while(--padding >= 0) {
            buffer.append('\u0002');
         }

         buffer.append(numbers[i]).append(". ").append(menuLines[i]);
         int spaces = gap / spaceWidth;
         int remainder = gap - spaces * spaceWidth;

         while(--spaces >= 0) {
            buffer.append(' ');
         }

         while(--remainder >= 0) {
            buffer.append('\u0002');
         }

         buffer.append(value).append('\n');
      }

      return buffer.toString();
   }

   private static void wrapMenuText(String text) {
      if(text != null) {
         int lineCount = (menuText = messageRenderer.wrapText(text, boxW - 4 - 4))[1].length;
         int available = boxH - 4;
         int rowHeight = messageRenderer.getLineHeight() + 2;
         if(titleChars != null) {
            available -= rowHeight;
         }

         if(subtitleChars != null) {
            available -= rowHeight;
         }

         visibleLines = Math.min(lineCount, available / messageRenderer.getLineHeight());
         scrollMax = lineCount - visibleLines + 1;
         scrollOffset = 0;
         int width = 0;
         if((boxFlags & 0x40) != 0) {
            for(int i = 0; i < menuText[3].length; ++i) {
               width = Math.max(menuText[3][i], width);
            }
         } else {
            width = boxW;
         }

         layoutBoxSize(width + 4 + 4, visibleLines * messageRenderer.getLineHeight() + 4);
      }
   }

   private static void selectMenuItem(int index) {
      if(menuMode == 1) {
         if((menuSelection = (index + menuLines.length) % menuLines.length) < scrollOffset) {
            scrollOffset = menuSelection;
         } else if(menuSelection >= scrollOffset + visibleLines) {
            scrollOffset = menuSelection - visibleLines + 1;
         }
      }

   }

   public static void updateMenu(int frameTime) {
      if(!menuVisible) {
         arrowLeftVisible = false;
         arrowRightVisible = false;
         return;
      }

      boolean anyKey = keyState != 0;
      boolean up = isKeyDown(256);
      boolean down = isKeyDown(128);
      animTicks += frameTime;
      switch(menuMode) {
      case 1:
         if(up) {
            selectMenuItem(menuSelection - 1);
         } else if(down) {
            selectMenuItem(menuSelection + 1);
         }
         break;
      case 2:
      case 5:
         if(up) {
            scrollOffset = Math.max(0, scrollOffset - 1);
         } else if(down) {
            scrollOffset = Math.min(scrollOffset + 1, scrollMax - 1);
         }

         arrowLeftVisible = true;
         arrowRightVisible = true;
         arrowLeftHeld = up;
         arrowRightHeld = down;
         if(scrollOffset == 0) {
            arrowLeftVisible = false;
         }

         if(scrollOffset >= scrollMax - 1) {
            arrowRightVisible = false;
         }
         break;
      case 4:
         if(!timerActive[0]) {
            setTimer(0, 0);
         } else if(tickTimer(0, frameTime) || anyKey) {
            menuMode = 6;
         }
         break;
      default:
         break;
      }
   }

   public static void drawMenu(Graphics g) {
      if(!menuVisible) {
         return;
      }

      if(!needsDraw) {
         try {
            Thread.sleep(85L);
         } catch (InterruptedException e) {
            ;
         }
         return;
      }

      int x = boxX;
      int y = boxY;
      int width = boxW;
      int height = boxH;
      int titleY = y;
      int subtitleY = y;
      int rowHeight = messageRenderer.getLineHeight() + 2;
      int maxWidth = width;
      int extraHeight = 0;
      if(subtitleChars != null) {
         subtitleY -= rowHeight;
         maxWidth = Math.max(maxWidth, messageRenderer.charsWidth(subtitleChars));
         extraHeight = rowHeight;
      }

      if(titleChars != null) {
         titleY = subtitleY - rowHeight;
         maxWidth = Math.max(maxWidth, messageRenderer.charsWidth(titleChars));
         extraHeight += rowHeight;
      }

      int overflow = maxWidth - width;
      g.setClip(x - overflow / 2, titleY, width + overflow, height + extraHeight);
      if(menuMode != 3 && !firstFrame) {
         fillBackground(g);
      }

      if(titleChars != null) {
         messageRenderer.drawChars(g, titleChars, centerX, titleY);
      }

      if(subtitleChars != null) {
         messageRenderer.drawChars(g, subtitleChars, centerX, subtitleY);
      }

      switch(menuMode) {
      case 1: {
         int highlightX = x;
         g.setColor(8355711);
         if(scrollMax <= 1) {
            highlightX += 2;
         }

         highlightX -= 2;
         g.drawRoundRect(highlightX + 2, y + 2 + (menuSelection - scrollOffset) * messageRenderer.getLineHeight(), boxW - 4 - 4 + 2 + 2, messageRenderer.getLineHeight(), 10, 10);
         break;
      }
      case 2:
      case 5:
         break;
      case 3:
         g.setColor(15906560);
         g.drawRect(x, y, width - 1, height - 1);
         g.fillRect(x + 2, y + 2, (width - 4) * progressPercent / 100, height - 4);
         needsDraw = true;
         return;
      case 4:
         ((GameEngine)null).drawSprite(g, x, y);
      default:
         return;
      }

      int textLeft = x;
      if(menuText != null) {
         if(scrollMax <= 1) {
            textLeft += 2;
         }

         int lineY = y + 2;

         for(int line = scrollOffset; line < scrollOffset + visibleLines; ++line) {
            boolean visible = true;
            int anchor = 20;
            int skip = 0;
            int lineX = textLeft + 2;
            char[] chars = menuText[0];
            char[] starts = menuText[1];
            char[] lengths = menuText[2];

            // leading control characters set blinking, centring or right alignment
            while(true) {
               boolean done = false;
               switch(chars[starts[line] + skip]) {
               case '\u0003':
                  visible = animTicks % 500 < 250;
                  break;
               case '\u000b':
                  anchor = 17;
                  lineX = textLeft + width / 2 - 2 * (width % 2);
                  break;
               case '\f':
                  anchor = 24;
                  lineX += boxW - 4 - 4;
                  break;
               default:
                  done = true;
                  break;
               }

               if(done) {
                  break;
               }

               ++skip;
            }

            if(visible) {
               if(clipOverride) {
                  messageRenderer.drawCharsClipped(g, chars, starts[line] + skip, lengths[line] - skip, lineX, lineY, clipX, clipY, clipW, clipH, anchor);
               } else {
                  messageRenderer.drawCharsClipped(g, chars, starts[line] + skip, lengths[line] - skip, lineX, lineY, textLeft, y, width, height, anchor);
               }
            }

            lineY += messageRenderer.getLineHeight();
         }
      }
   }

   private static void layoutBox(int x, int y, int width, int height, int flags) {
      boxX = x;
      boxY = y;
      boxW = width;
      boxH = height;
      boxFlags = flags;
      alignAxis(boxX, boxW, screenWidth, (boxFlags & 0x10) != 0, (boxFlags & 2) != 0, (boxFlags & 0x100) != 0, (boxFlags & 0x40) != 0);
      boxX = alignResult[0];
      boxW = alignResult[1];
      alignAxis(boxY, boxH, bufferHeight, (boxFlags & 0x20) != 0, (boxFlags & 8) != 0, (boxFlags & 0x200) != 0, (boxFlags & 0x80) != 0);
      boxY = alignResult[0];
      boxH = alignResult[1];
      buildMenuText();
   }

   private static void layoutBoxSize(int width, int height) {
      alignAxisSimple(boxX, boxW, width, (boxFlags & 0x10) != 0, (boxFlags & 2) != 0, (boxFlags & 0x40) != 0);
      boxX = alignResult[0];
      boxW = alignResult[1];
      alignAxisSimple(boxY, boxH, height, (boxFlags & 0x20) != 0, (boxFlags & 8) != 0, (boxFlags & 0x80) != 0);
      boxY = alignResult[0];
      boxH = alignResult[1];
      boxFlags = 0;
   }

   private static void alignAxis(int position, int size, int limit, boolean center, boolean end, boolean fill, boolean fit) {
      if(fill || fit) {
         if(center) {
            size = limit;
         } else if(end) {
            size = position;
         } else {
            size = limit - position;
         }
      }

      if(center) {
         position -= size / 2;
      } else if(end) {
         position -= size;
      }

      alignResult[0] = position;
      alignResult[1] = size;
   }

   private static void alignAxisSimple(int position, int size, int target, boolean center, boolean end, boolean fit) {
      if(fit) {
         if(center) {
            position += (size - target) / 2;
         } else if(end) {
            position = size - target;
         }

         size = target;
      }

      alignResult[0] = position;
      alignResult[1] = size;
   }

   private static void setClipRect(int x, int y, int width, int height) {
      clipOverride = true;
      clipX = x;
      clipY = y;
      clipW = width;
      clipH = height;
   }

   static {
      Font.getFont(0, 0, 8);
      new StringBuffer();
      new Hashtable();
      System.currentTimeMillis();
      musicOn = false;
      currentPlayer = null;
      volume = 50;
      new Random(System.currentTimeMillis());
      timerActive = new boolean[5];
      timerRemaining = new int[5];
      timerReload = new int[5];
      clipStack = new Stack();
      emptyChars = new char[0];
      softkeyHeight = 0;
      hideSoftkeys = false;
      moreGamesUrl = null;
      showcaseUrls = new String[3];
      bitMasks = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456, 536870912, 1073741824, Integer.MIN_VALUE};
      layoutParams = new int[]{4, 0};
      copyBuffer = new byte[128];
      resourceCache = new Hashtable();
      fallbackStrings = new String[4];
      gameMode = 2;
      modeStack = new int[10];
      modeStackSize = 0;
      overlayImage = null;
      launchDemo = false;
      alignResult = new int[2];
      needsDraw = true;
   }
}
