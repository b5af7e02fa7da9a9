/*
 * Runs a mode machine held in GameEngine.gameMode: 100 loads the splash, 101 fades a splash image
 * in and out, and 102 to 104 run screens whose GameEngine update methods return the next mode.
 * handleCommand prepares a mode's resources, and updateFrame advances one tick and returns the
 * mode to switch to, or 0. paintFrame draws the current mode and a transition in which logo and
 * button sprites slide in from the top and bottom edges and back out. The two methods share the
 * static fade and slide fields, and atRest, set while painting, is acted on by the next update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameController
{
  private static GameEngine logoSprite; // logo sprite
  private static GameEngine buttonSprite; // button sprite
  private static GameEngine iconSprite; // icon sprite
  private static int[] framePixels; // splash frame pixels
  private static int frameWidth; // frame width
  private static int frameHeight; // frame height
  private static boolean fadingOut; // true while the splash fades out again
  private static int splashAlpha; // current splash alpha value
  public static boolean transitioning; // flag indicate whether transition or not
  /**
   * Grows by 15 per tick up to half the combined logo and button heights, then shrinks back until
   * it drops below 0.
   */
  private static int slideOffset; // slide offset of the transition sprites
  private static boolean slidingIn; // flag for sliding in or out
  private static boolean atRest; // set when the sliding sprites reach their resting position
  private static int pendingState; // pending state
  private static int nextState; // next state

  // reset all variables and objects
  public static void reset()
  {
    GameEngine.stopMusic();
    GameEngine.unloadAssets();
    GameEngine.buttonImages = null;
    iconSprite = null;
    logoSprite = null;
    buttonSprite = null;
    GameEngine.runGc();
  }
  
  // handle the state and initialize based on specified command
  // command argument is the command to handle
  public static void handleCommand(int command)
  {
    GameEngine sheet;
    switch (command)
    {
      case 100:
        // load the splash and transition sprites
      GameEngine.buttonImages = null;
      logoSprite = new GameEngine(GameEngine.loadResource(570884468));
      buttonSprite = new GameEngine(GameEngine.loadResource(570884446));
      iconSprite = new GameEngine(GameEngine.loadResource(33554724));
      // The sheet serves only as the pixel source for framePixels.
      sheet = new GameEngine(GameEngine.loadResource(570884461));
      frameWidth = sheet.getWidth();
      frameHeight = sheet.getHeight();
      framePixels = new int[frameWidth * frameHeight];
      // Copies the sheet into an ARGB buffer of frameWidth * frameHeight ints. The buffer is then
      // given alpha 0, the same start value as splashAlpha.
      sheet.image.getRGB(framePixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
      GameEngine.fillAlpha(framePixels, 0, frameWidth, frameHeight);
      fadingOut = false;
      splashAlpha = 0;
      GameEngine.playMusic(184549662, true);
      // Clearing the transition fields and atRest keeps a reloaded splash from inheriting a
      // half-finished slide or a pending switch.
      transitioning = false;
      slideOffset = 0;
      pendingState = 0;
      nextState = 0;
      slidingIn = true;
      atRest = false;
      GameEngine.menuVisible = false;
      break;
      case 101:
      break;
      case 102:
      // Leaving 103 or 104 releases that screen's resources, chosen by the mode that is current
      // when the command arrives.
      switch (GameEngine.gameMode)
      {
        case 103:
        GameEngine.releaseResources();
        break;
        case 104:
        GameEngine.showcaseUnload();
        break;
      }
      GameEngine.loadAssets();
      GameEngine.setSoftkeys(1);
      break;
      case 103:
      GameEngine.unloadAssets();
      GameEngine.initMenu();
      GameEngine.setSoftkeys(5);
      break;
      case 104:
      GameEngine.unloadAssets();
      GameEngine.showcaseLoad();
      GameEngine.setSoftkeys(5);
      break;
    }
  }
  
  // advances the current state by one tick
  // returns the state to switch to, or 0 to stay
  public static int updateFrame(int frameTime)
  {
    int nextMode = 0;
    switch (GameEngine.gameMode)
    {
      case 100:
      nextMode = 101;
      break;
      case 101:
      // Alpha is applied before it is stepped, so it trails splashAlpha by one tick. It climbs by
      // 15 to 255, then falls by 15, and dropping below 0 ends the splash.
      GameEngine.fillAlpha(framePixels, splashAlpha, frameWidth, frameHeight);
      if (fadingOut)
      {
        splashAlpha -= 15;
        if (splashAlpha < 0)
        {
          splashAlpha = 0;
          fadingOut = false;
          transitioning = true;
          slidingIn = false;
          // Starting at half the frame height with slidingIn false means the sprites only slide
          // apart.
          slideOffset = (frameHeight >> 1);
          pendingState = 101;
          nextState = 102;
          framePixels = null;
          // pushMode runs twice while gameMode reads 101, and 102 is returned at once, skipping
          // the transition and atRest code for this tick.
          switchTo(pendingState);
          switchTo(pendingState);
          return nextState;
        }
      }
      else
      {
        splashAlpha += 15;
        if (splashAlpha > 255)
        {
          splashAlpha = 255;
          fadingOut = true;
        }
      }
      break;
      case 102:
      nextMode = GameEngine.updateMainMenu(frameTime);
      // A requested mode starts a transition instead of being returned; nextMode is zeroed below
      // while the transition runs.
      if (nextMode != 0)
      {
          startTransition(102, nextMode);
      }
      break;
      case 103:
      nextMode = GameEngine.updateDemos(frameTime);
      if (nextMode != 0)
      {
          startTransition(103, nextMode);
      }
      break;
      case 104:
      nextMode = GameEngine.updateShowcase(frameTime);
      if (nextMode != 0)
      {
          startTransition(104, nextMode);
      }
      break;
    }
    GameEngine.updateMenu(frameTime);
    if (transitioning)
    {
      // Example: logo 40 and button 60 give 50. Sliding in, slideOffset goes 15, 30, 45, 60 and is
      // clamped to 50, then it drops 15 per tick until below 0.
      int closedOffset = (logoSprite.getHeight() + buttonSprite.getHeight()) >> 1;
      if (slidingIn)
      {
        slideOffset += 15;
        if (slideOffset > closedOffset)
        {
          slideOffset = closedOffset;
          slidingIn = false;
        }
      }
      else
      {
        slideOffset -= 15;
        if (slideOffset < 0)
        {
          transitioning = false;
          slideOffset = 0;
          pendingState = 0;
          nextState = 0;
          slidingIn = true;
        }
      }
      nextMode = 0;
    }
    // paintFrame sets atRest when the sprites reach the closed position; the next update then
    // pushes pendingState and returns nextState. Only command 100 or a paint at another offset
    // clears it.
    if (atRest)
    {
      switchTo(pendingState);
      nextMode = nextState;
    }
    return nextMode;
  }
  
  private static void startTransition(int state, int next)
  {
    pendingState = state;
    nextState = next;
    transitioning = true;
  }
  
  private static void switchTo(int i)
  {
    // gameMode holds i only while pushMode runs and is then restored, so callers still see the old
    // mode.
    int i2 = GameEngine.gameMode;
    GameEngine.gameMode = i;
    GameEngine.pushMode();
    GameEngine.gameMode = i2;
  }
  
  public static void paintFrame(Graphics graphics)
  {
    GameEngine sheet;
    int mode = GameEngine.gameMode;
    int width = GameEngine.gameCanvas.getWidth();
    int height = GameEngine.gameCanvas.getHeight();
    switch (mode)
    {
      case 101:
      // During fade-out the logo and button sprites are drawn under the splash, whose
      // alpha-blended pixels let them show through as alpha falls.
      if (!fadingOut)
      {
        GameEngine.fillBackground(graphics);
      }
      else
      {
        int spriteX = width >> 1;
        int spriteY = (height - frameHeight) >> 1;
        // Anchor 17 is TOP | HCENTER; the button's bottom meets the bottom of the frame area.
        logoSprite.drawSpriteAnchored(graphics, spriteX, spriteY, 17);
        spriteY += frameHeight - buttonSprite.getHeight();
        buttonSprite.drawSpriteAnchored(graphics, spriteX, spriteY, 17);
      }
      int splashX = (width - frameWidth) >> 1;
      int splashY = (height - frameHeight) >> 1;
      graphics.drawRGB(framePixels, 0, frameWidth, splashX, splashY, frameWidth, frameHeight, true);
      break;
      case 102:
      GameEngine.drawMainMenu(graphics, width, height);
      break;
      case 103:
      GameEngine.drawDemos(graphics, width, height);
      break;
      case 104:
      GameEngine.drawShowcase(graphics, width, height);
      break;
      default:
      GameEngine.fillBackground(graphics);
      break;
    }
    GameEngine.drawMenu(graphics);
    graphics.setClip(0, 0, width, height);
    if ((mode == 102) || (mode == 103) || (mode == 104))
    {
      sheet = iconSprite;
      // Top-right corner, 4 pixels from the right edge.
      int iconX = width - sheet.getWidth() - 4;
      sheet.drawSprite(graphics, iconX, 0);
    }
    if (transitioning)
    {
      GameEngine.hideSoftkeys = true;
      int spriteX = width >> 1;
      // The logo's top starts closedOffset above the screen and reaches 0 when slideOffset equals
      // closedOffset; the button's top rises from the bottom edge by slideOffset.
      int upperY = -((logoSprite.getHeight() + buttonSprite.getHeight()) >> 1);
      if (!slidingIn)
      {
        int upperTop = upperY + slideOffset;
        if (upperTop == 0)
          atRest = true;
        else
          atRest = false;
      }
      upperY += slideOffset;
      logoSprite.drawSpriteAnchored(graphics, spriteX, upperY, 17);
      int lowerY = height - slideOffset;
      buttonSprite.drawSpriteAnchored(graphics, spriteX, lowerY, 17);
    }
    else
    {
      GameEngine.hideSoftkeys = false;
    }
  }

}
