package game;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {

	private Font font;
	private int lineHeight;
	private int scrollY;
	private int[] charIndexes;
	private byte[] glyphWidths;
	private byte[] glyphData;
	private byte[] bufferBytes;
	private static String baseText;
	private static String[] labels;
	private static String[] labelsB;
	public static int keyRepeat = 0;
	private static GameScreen instance;
	private static String[] messages;
	private static char[] charBuffer;
	public static boolean demoMode;
	private static Sprite backgroundSprite2;
	private static Sprite flagTester;
	private static Sprite cursorSprite;
	private static int bandTop;
	private static int activeLane;
	private static int currentRef;
	static short[] cellWidths;
	static short[][][] animTable;
	private static boolean assetsLoaded;
	private static String labelA;
	private static String labelB;
	private static String labelC;
	private static String labelD;
	private static Sprite sprSoldierA;
	private static Sprite sprSoldierB;
	private static Sprite sprBoss;
	private static int cellSize;
	private static int cellPad;
	private static int[] columnX;
	private static int itemCount;
	private static int itemIndex;
	private static char[] titleChars;
	private static String labelE;
	private static String[] tierNames;
	private static String[] delayNames;
	private static String[] speedNames;
	private static String[] difficultyNames;
	private static String[] spawnNames;
	private static Thread animThread;
	private static String footerText;
	private static Object[] argsCache = new Object[]{null, null,
			new Integer(570360371)};
	private static int[] cacheKeys = new int[8];
	private static Object[] cacheValues = new Object[8];
	private static int cacheNext = 0;
	public static int[] actionCodes;
	private static int cursorY2;
	private static boolean canMoveUp;
	private static boolean canMoveDown;
	private static Actor board;
	public static int[] difficultyLevels;
	private static int difficultyMax;
	/**
	 * Entries are pairs, so 8 / 2 - 1 gives a top tier of 3. This count also sizes tierNames.
	 */
	private static int maxTier = (levelTable = new int[]{0, 0, 10000, 3, 5000, 3, 5000, 5}).length / 2 - 1;
	/**
	 * The top index is 3, one less than the four steps. The same rule applies to delayMax below.
	 */
	private static int maxSpeed = (speedSteps = new int[]{100, 111, 133, 167}).length - 1;
	private static int delayMax = (bonusTable = new int[]{5000, 4000, 3000, 2000}).length - 1;
	private static int[] layoutTable;
	/**
	 * Entries are triples, and the second of each is the full charge read in drawFrame at
	 * bonusIndex*3+1. 18 entries / 3 - 2 gives 4.
	 */
	private static int maxSpawn = (layoutTable = new int[]{0, 0, 0, 7000, 8000, 2, 7000, 5500, 3, 7000, 4000, 3, 7000,
			4000, 4, 8000, 8000, 3}).length / 3 - 2;
	public static int[][] coordTable;
	private static int[][] cardPositions;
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
	private static int pendingState;
	public static boolean debugMode = false;
	private static boolean anyActive;
	private static int money;
	private static int levelBucket;
	private static Cell[] cells;
	private static ActorChecks[] cardViews;
	private static Vector activeWalkers;
	private static int[] cardTimers;
	private static int cursorIndex;
	public static int[] actionRefs;
	public static Vector eventQueue;
	public static int pendingCount;
	public static int bonusLevel;
	private static int blinkFlag;
	public static int countH;
	public static int countI;
	private static int chargeLevel;
	private static int bonusCooldown;
	private static int actionBudget;
	private static byte[] actionQueue;
	private static int[] slotTimers;
	private static char[][][] charCubes;
	private static int[] cellMarks;
	private static Sprite sprTopIcon;
	private static Sprite hudLayer;
	private static Sprite scoreSprite;
	private static Sprite numberSprite;
	private static Sprite levelSprite;
	private static Sprite[] sprNumbers;
	private static Actor backgroundSprite;
	private static Actor engineC;
	private static Actor engineD;
	private static Actor engineE;
	private static Actor engineF;
	private static Actor[] enginesA;
	private static Actor engineG;
	private static Actor engineH;
	private static Actor alertSprite;
	private static boolean alertShown;
	private static Actor dialogSprite;
	private static Sprite sprCoin;
	private static Sprite bannerSprite2;
	private static Sprite sprHeartR;
	private static Sprite sprFrame;
	private static Sprite sprArrowL;
	private static Sprite sprArrowR;
	private static int bannerX;
	private static Sprite sprStatusA;
	private static Sprite sprStatusB;
	private static Sprite sprBanner;
	private static Sprite sprSegment;
	private static Sprite[] sprTowers;
	private static int segmentStep;
	public static Sprite[] sprIcons;
	private static Sprite digitSprite;
	private static int bannerY;
	private static int iconOffset;
	private static int buttonSize;
	private static GameScreen popupFont;
	private static String[] hintTexts;
	private static String[] messageTexts;
	private static int currentCommand;
	public static int screenHeight;
	public static int screenWidth;
	private static GameScreen backup;

	public static void loadAssets() {
		int startDelay = 100;

		// An interrupt only cuts the pause short; loading carries on.
		try {
			Thread.sleep((long) startDelay);
		} catch (InterruptedException ignored) {
		}

		sprCoin = loadSprite(571998562);
		bannerSprite2 = loadSprite(571868028);
		sprHeartR = loadSprite(571868029);
		sprFrame = loadSprite(571868031);
		sprArrowL = loadSprite(571868032);
		sprArrowR = loadSprite(571868033);
		bannerX = screenWidth - 2 - (sprFrame.width >> 1);
		int maxIconWidth = 0;
		int iconDelay = 100;

		try {
			Thread.sleep((long) iconDelay);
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
		// One tower frame per difficulty level except the last. Frames are indexed by healthLeft -
		// 1 in play and by healthLeft in the menu.
		sprTowers = loadSprites(572195190, difficultyLevels.length - 1);
		sprBanner = loadSprite(572195189);
		barHeight += 4;
		sprStatusA = loadSprite(571868034);
		sprStatusB = loadSprite(571868035);
		barHeight = sprStatusA.height;
		ActorChecks.frameSprite = loadSprite(571868036);
		ActorChecks.iconSprite = loadSprite(571868037);
		ActorChecks.barSprite = loadSprite(571868038);
		ActorChecks.markSprite = loadSprite(571868045);
		ActorChecks.digitSprites = loadSprites(571868040, 5);
		sprNumbers = loadSprites(571998558, 4);
		Cell.frames = loadSprites(571998552, 5);
		Cell.bgSprite = loadSprite(571998557);
		Cell.overlay = loadSprite(571998567);
		popupFont = new GameScreen(572261272, 589038487);
		Cell.thumbs = loadSprites(571998563, 3);
		Cell.cellWidth = Cell.thumbs[0].width + 2;
		Cell.cellHeight = Cell.thumbs[0].height + 2;
		int textDelay = 100;

		try {
			Thread.sleep((long) textDelay);
		} catch (InterruptedException ignored) {
		}

		hintTexts = loadStrings(570360188, 28);
		messageTexts = loadStrings(570360216, 8);
		new Actor();
		Object measureOwner = null;
		Actor measureActor;
		// a throwaway actor measures the size of a card's content box
		ActorChecks.setupActor(measureActor = new Actor(), 7);
		measureActor.init(10, 0, false, 0, 0);
		measureActor.layout();
		// The box adds one frame width on each side of the measured content. Each row is the box
		// plus three digit heights and 8 pixels.
		ActorChecks.boxWidth = measureActor.bounds[2] - measureActor.bounds[0] + (ActorChecks.frameSprite.width << 1);
		ActorChecks.rowHeight = (ActorChecks.boxHeight = measureActor.bounds[3] - measureActor.bounds[1])
				+ ActorChecks.digitSprites[0].height * 3 + 8;
		currentLevel = -1;
		levelBucket = -1;
		Vector walkers = new Vector();
		activeWalkers = walkers;
		cardViews = new ActorChecks[35];
		cardTimers = new int[35];
		cellMarks = new int[6];
		cells = new Cell[6];

		for (int cell = 0; cell < 6; ++cell) {
			cells[cell] = new Cell();
		}

		eventQueue = new Vector();
		actionRefs = new int[4];
		coordTable = new int[17][2];
		slotTimers = new int[11];
		charCubes = new char[11][2][];
		cardPositions = new int[5][2];

		// cards are laid out right-aligned along the bottom edge
		for (int card = 0; card < 5; ++card) {
			// Card 4 sits at screenWidth - boxWidth - 2, and each earlier card is one boxWidth
			// plus one frame width further left. With screen 240, box 30 and frame 4 this gives
			// 208, 174, 140 and so on.
			cardPositions[card][0] = screenWidth
					- (1 + ActorChecks.boxWidth * (5 - card) + (ActorChecks.frameSprite.width * (5 - card - 1) + 1));
			cardPositions[card][1] = screenHeight - 3 - ActorChecks.frameSprite.height - ActorChecks.rowHeight;
		}

		actionQueue = new byte[3];
		boardSize = screenHeight / 5;
		ActorChecks.init();
		labelA = decodeString(570360304);
		labelB = decodeString(570360305);
		labelC = decodeString(570360306);
		labelD = decodeString(570360307);
		titleChars = decodeString(570360311).toCharArray();
		sprSoldierA = loadSprite(572195193);
		sprBoss = loadSprite(572195195);
		sprSoldierB = loadSprite(572195194);
		columnX = new int[3];
		// The width between the two bandTop margins is split into three columns, each holding its
		// centre x. With screen 240 and bandTop 10, width 73 gives 46, 119 and 192.
		int columnWidth = (screenWidth - (bandTop << 1)) / columnX.length;
		for (int column = 0; column < columnX.length; ++column) {
			columnX[column] = bandTop + (columnWidth >> 1) + column * columnWidth;
		}
		labelE = decodeString(570360328);
		tierNames = loadStrings(570360312, maxTier);
		delayNames = loadStrings(570360322, delayMax);
		speedNames = loadStrings(570360319, maxSpeed);
		difficultyNames = loadStrings(570360325, difficultyMax);
		spawnNames = loadStrings(570360315, maxSpawn);
		playSfx(0);
		cacheKeys = new int[8];
		cacheValues = new Object[8];
		cacheNext = 0;

		// This is set last so it reads true only after every field above is assigned.
		assetsLoaded = true;
	}

	private static void drawFrame(Graphics graphics) {
		// Command 0 draws the full play screen, 8 draws the board with a footer, and 7 draws the
		// item menu.
		if (currentCommand == 0) {
			Graphics g = graphics;
			Graphics hudG = graphics;
			int originX = 0;
			int tileTop = bannerY;
			int tileWidth = screenWidth;
			int tileHeight = screenHeight - bannerY;
			int areaWidth = tileWidth;
			int areaTop = tileTop;
			int originY = 0;
			Object tileOwner = null;
			Sprite tileSource = numberSprite;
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

			int coord = screenWidth - hudLayer.width >> 1;
			drawTiled(hudG, scoreSprite, screenWidth, 0, 0, false, 0);
			if (levelBucket == 0) {
				Sprite topIcon = sprTopIcon;
				Object topOwner = null;
				topIcon.transform = 0;
				sprTopIcon.drawAt(hudG, 0, 0);
				sprTopIcon.transform = 2;
				sprTopIcon.drawAnchored(hudG, screenWidth, 0, 24);
			}

			drawTiled(hudG, levelSprite, hudLayer.width, coord, bannerY, false, 0);
			hudLayer.drawAnchored(hudG, screenWidth >> 1, bannerY, 33);
			if (healthLeft > 0) {
				sprTowers[healthLeft - 1].drawAnchored(g, screenWidth - hudLayer.width >> 2, coordTable[0][1], 33);
			}

			Graphics statusG = g;
			// The money box is built right to left: a mirrored end cap, a tiled middle of
			// barOffset width holding the number, then the plain left cap.
			int x = bannerX - (bannerSprite2.width >> 1);
			Sprite status = sprStatusA;
			Object statusOwner = null;
			// transform is state held on the shared sprite. Each mirrored draw is followed by
			// setting it back to 0 so later draws are unmirrored.
			status.transform = 2;
			sprStatusA.drawAnchored(statusG, x - 1, 0, 24);
			x -= sprStatusA.width;
			drawTiled(statusG, sprStatusB, barOffset, x - barOffset, 0, false, 0);
			drawNumber(statusG, sprIcons, money, x, sprStatusA.height >> 1, 10, false);
			x -= barOffset;
			sprStatusA.transform = 0;
			sprStatusA.drawAnchored(statusG, x, 0, 24);
			x = bannerX - (sprFrame.width >> 1);
			coord = sprFrame.height + boardSize - gapSmall;
			drawTiled(statusG, sprArrowR, gapSmall, x, coord, true, 0);
			coord = sprFrame.height;
			drawTiled(statusG, sprArrowL, boardSize - gapSmall, x, coord, true, 0);
			coord = sprFrame.height + boardSize;
			sprFrame.drawAnchored(statusG, bannerX, 0, 17);
			sprFrame.transform = 1;
			sprFrame.drawAnchored(statusG, bannerX, coord, 17);
			sprFrame.transform = 0;
			bannerSprite2.drawAnchored(statusG, bannerX, coord - boardWidth, 3);
			sprHeartR.drawAnchored(statusG, bannerX, coord - boardHeight, 3);
			if (alertShown) {
				alertSprite.draw(statusG);
			}

			if (debugMode) {
				sprStatusA.drawAt(statusG, 0, 0);
				x = sprStatusA.width;
				coord = sprStatusB.height >> 1;
				drawTiled(statusG, sprStatusB, segmentStep, x, 0, false, 0);
				sprStatusA.transform = 2;
				sprStatusA.drawAt(statusG, x + segmentStep, 0);

				// segmentStep frames five segment widths, so a cooldown above five runs past the
				// right cap.
				for (int segment = 0; segment < bonusCooldown; ++segment) {
					sprSegment.drawAnchored(statusG, x, coord, 6);
					x += sprSegment.width;
				}
			}

			if (anyActive) {
				dialogSprite.draw(g);
			}

			backgroundSprite.draw(g);
			if (canMoveDown) {
				drawNumber(g, sprIcons, 1, backgroundSprite.posX, bannerY - iconOffset, 17, true);
			}

			engineC.draw(g);
			if (canMoveUp) {
				drawNumber(g, sprIcons, 3, engineC.posX + sprIcons[0].height, bannerY - iconOffset, 17, true);
			}

			if (bonusLevel > 0) {
				engineF.draw(g);
				if (pendingCount > 0) {
					value = 0;
					if (actionCodes[0] == 2) {
						++value;
					}

					if (actionCodes[1] == 2) {
						++value;
					}

					// Entries of actionCodes equal to 2 are taken off the pending count. The hint
					// shows only if some are still left.
					if (pendingCount - value > 0) {
						drawNumber(g, sprIcons, 2, engineF.posX, bannerY - iconOffset, 17, true);
					}
				}
			}

			if (ammo > 0) {
				engineH.draw(g);
				if (blinkFlag == 0) {
					drawNumber(g, sprIcons, 33, engineH.posX, bannerY - iconOffset, 20, true);
				}
			}

			for (index = 0; index < actionRefs.length; ++index) {
				if (actionRefs[index] != 0) {
					currentRef = index;
					enginesA[index].draw(g);
				}
			}

			// the board is drawn between the cell rows depending on its vertical position
			if (cursorY2 <= coordTable[0][1] || cursorY2 <= coordTable[8][1]) {
				board.draw(g);
			}

			for (index = 0; index < 3; ++index) {
				// A slot of -1 marks an empty cell, which is skipped.
				if (cells[index].slot != -1) {
					activeLane = index;
					cells[index].draw(g);
				}
			}

			if (cursorY2 > coordTable[0][1] && cursorY2 > coordTable[8][1] && cursorY2 <= coordTable[11][1]) {
				board.draw(g);
			}

			for (index = 3; index < 6; ++index) {
				if (cells[index].slot != -1) {
					activeLane = index;
					cells[index].draw(g);
				}
			}

			if (cursorY2 > coordTable[11][1]) {
				board.draw(g);
			}

			if (bonusIndex > 0) {
				engineG.draw(g);
				if (chargeLevel > 0) {
					// sprNumbers holds four frames, so the index must stay in 0..3. Charge scales
					// as chargeLevel*4/max, for example 3500 of 7000 gives 2. A full charge would
					// give 4, so it is pinned to 3.
					if (chargeLevel == layoutTable[bonusIndex * 3 + 1]) {
						value = 3;
					} else {
						value = (chargeLevel << 2) / layoutTable[bonusIndex * 3 + 1];
					}

					sprNumbers[value].drawAnchored(g, engineG.posX, engineG.posY, 33);
				}

				drawNumber(g, sprIcons, 0, engineG.posX, engineG.posY, 17, true);
			}

			if (countH >= 0) {
				engineE.draw(g);
				if (countH > 0) {
					drawNumber(g, sprIcons, -1, engineE.posX + buttonSize, engineE.posY, 17, true);
				}
			}

			if (countI >= 0) {
				engineD.draw(g);
				if (countI > 0) {
					drawNumber(g, sprIcons, -2, engineD.posX + buttonSize, engineD.posY, 17, true);
				}
			}

			// Only five card slots have positions, so walkers past the fifth are not drawn.
			for (index = 0; index < activeWalkers.size() && index < 5; ++index) {
				((ActorChecks) activeWalkers.elementAt(index)).draw(g, cardPositions[index][0],
						cardPositions[index][1], cursorIndex == index);
			}

			// floating texts rise by up to 20 pixels while their timer runs down
			for (index = 0; index < slotTimers.length; ++index) {
				if (slotTimers[index] != -1) {
					// The rise grows as the timer falls: 1000 gives 0 px, 500 gives 10 px, 0 gives
					// 20 px. Timers above 1000 would push the text downward.
					value = (1000 - slotTimers[index]) * 20 / 1000;
					// Slots 0–5 follow cells by their slot coordinate, and slots 6–10 follow cards
					// 0–4. slotTimers therefore needs exactly 6 + 5 entries. A value of -1 marks
					// an idle slot.
					if (index < 6) {
						popupFont.drawCharsAligned(g, charCubes[index][0], coordTable[cells[index].slot][0],
								coordTable[cells[index].slot][1] - value, 17);
						if (charCubes[index][1] != null) {
							popupFont.drawCharsAligned(g, charCubes[index][1], coordTable[cells[index].slot][0],
									coordTable[cells[index].slot][1] - value + popupFont.lineHeight, 17);
						}
					} else {
						popupFont.drawCharsAligned(g, charCubes[index][0],
								cardPositions[index - 6][0], cardPositions[index - 6][1] - value, 17);
					}
				}
			}

			if (debugMode && actionBudget > 0) {
				sprBanner.drawAnchored(g, screenWidth >> 1, screenHeight, 33);
				backup.drawCharsAligned(g, titleChars, screenWidth >> 1,
						screenHeight - (sprBanner.height + backup.lineHeight >> 1), 17);
			}

			if (pendingState == 5) {
				sprCoin.drawAt(g, 1, 1);
			}
		} else {
			if (currentCommand == 8) {
				board.draw(graphics);
				backup.drawTextCentered(graphics, footerText, screenWidth >> 1, screenHeight - screenHeight / 3);
			} else if (currentCommand == 7) {
				int rowY = bandTop;
				backup.drawCharsAligned(graphics, titleChars, screenWidth >> 1, rowY, 17);
				rowY += backup.lineHeight + cellSize - (cellPad << 1);

				// itemCount may not exceed 3, because actionQueue and columnX each hold three
				// entries.
				for (int item = 0; item < itemCount; ++item) {
					if (item == itemIndex) {
						graphics.setColor(15906560);
						graphics.drawRect(columnX[item] - (cellSize - cellPad >> 1), rowY + cellPad * 3 - cellSize + 3,
								cellSize - (cellPad << 1), cellSize - (cellPad << 1));
					}

					switch (actionQueue[item]) {
						case 0:
							sprSoldierA.drawAnchored(graphics, columnX[item], rowY, 33);
							break;
						case 1:
							sprSoldierB.drawAnchored(graphics, columnX[item], rowY, 33);
							break;
						case 2:
							sprTowers[healthLeft].drawAnchored(graphics, columnX[item], rowY, 33);
							break;
						// This moves engineG and engineH themselves. The play screen draws them at
						// whatever position is left here unless they are placed again.
						case 3:
							engineG.posX = columnX[item];
							engineG.posY = rowY;
							engineG.draw(graphics);
							break;
						case 4:
							engineH.posX = columnX[item];
							engineH.posY = rowY;
							engineH.draw(graphics);
							break;
						case 5:
							sprBoss.drawAnchored(graphics, columnX[item], rowY, 33);
					}
				}
			}

		}
	}
}
