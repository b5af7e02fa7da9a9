package game;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextMenu
{
	private Font font;
	private int lineHeight;
	private int letterSpacing;
	private int[] charOffsets;
	private int[] charWidths;
	private byte[] glyphData;
	private static String headerText;
	private static String footerText;
	private static String[] dialogLines;
	private static int dialogState;
	private static int scrollY;
	public static boolean playing;
	private static int menuCursor;
	private static boolean needsRepaint = true;
	private static Sprite arrowSprite;
	private static int margin;
	private static boolean confirmPending = false;
	static short[] charTable;
	private static String totalLabel;
	private static String bestLabel;
	private static String scoresTitle;
	private static String helpTitle;
	private static String infoTitle;
	private static String aboutTitle;
	private static String exitLabel;
	private static String moreLabel;
	private static Stack stateStack;
	private static Stack selectionStack;
	private static Integer[] integerCache;
	private static String[] menuItems;
	private static String aboutFooter;
	private static String aboutText;
	private static int maxLevel;
	private static String[] levelNames;
	private static String[] modeNames;
	private static String[] categoryNames;
	private static String scoreFormat;
	private static String noScoreText;
	private static String completedText;
	private static final char[] emptyChars = "".toCharArray();
	private static Sprite[] worldSprites;
	private static Sprite logoSprite;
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
	private static int[] levelScores;
	private static boolean[] levelFlags;
	private static int[] modeScores;
	public static boolean challengeMode = false;
	private static int menuState;
	public static int screenHeight;
	public static int screenWidth;
	private static TextMenu menuFont;
	private static int primaryChoice;
	private static int secondaryChoice;
	private static String resumeLabel;
	private static String errorText;
	private static String confirmText;
	private static String questionText;
	private static String doneText;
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

	/** Switches the menu to the given state; state 8 goes back to the previous one. */
	private static void setMenuState(int state)
	{
		int selection = 0;
		int softKeys = 0;
		needsRepaint = true;
		if (state != -1 && state != 0)
		{
			if (state == 8)
			{
				state = (Integer) stateStack.pop();
				selection = (Integer) selectionStack.pop();
			}
		}
		else
		{
			stateStack.removeAllElements();
			selectionStack.removeAllElements();
		}
		switch (state)
		{
			case 0:
				{
					dialogState = -3;
					confirmPending = false;
					openMenu(menuItems, menuFont, null, null);
					int centerX = screenWidth >> 1;
					int top = margin + logoSprite.height;
					setDialogBounds(centerX, top + menuFont.lineHeight, screenWidth, screenHeight, 404);
					softKeys = 17;
					sendEvent(184550261);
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
							totals[category + 1] = Math.max(modeScores[row * 3 + category], totals[category + 1]);
						}
					}
					StringBuffer buffer;
					(buffer = new StringBuffer(100)).append('\u000b').append(totalLabel).append('\n');
					buffer.append('\u000b').append(totals[0]);
					buffer.append("\n\n").append('\u000b').append(bestLabel).append('\n');
					for (int category = 1; category < totals.length; category++)
					{
						buffer.append('\u000b').append(categoryNames[category - 1]).append('\n');
						buffer.append('\u000b').append(totals[category]).append('\n');
						buffer.append('\n');
					}
					openDialog(buffer.toString(), menuFont, scoresTitle, null);
					break;
				}
			case 5:
				showPage(1, helpTitle);
				softKeys = 4;
				break;
			case 6:
				showPage(0, infoTitle);
				softKeys = 1;
				break;
			case 7:
				openDialog(new StringBuffer().append(aboutText).append("\nv").append(version).append(aboutFooter).toString(), menuFont, aboutTitle, null);
				break;
			case 13:
			case 14:
				updateLevelInfo();
				playing = false;
				worldScroll = screenWidth * currentWorld;
				softKeys = 1;
				break;
			case 16:
				openDialog((String) null, menuFont, "ENDLESS SHIFT", "DEMO");
				setDialogBounds(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 0;
				break;
			case 17:
				openDialog(new StringBuffer().append("\n").append(questionText).toString(), menuFont, questionTitle, null);
				setDialogBounds(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				if (confirmChoice == primaryChoice && confirmText != null)
				{
					softKeys = 3;
					break;
				}
				softKeys = 2;
				break;
			case 19:
				openDialog(new StringBuffer().append("\n").append(doneText).toString(), menuFont, doneTitle, null);
				setDialogBounds(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 3;
				break;
			case 20:
				openDialog(new StringBuffer().append("\n").append(errorText).toString(), menuFont, decode(570360386), null);
				setDialogBounds(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				break;
			case 21:
				openDialog(new StringBuffer().append("\n").append(questionText).toString(), menuFont, questionTitle, null);
				setDialogBounds(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 2;
				break;
			case 22:
				openDialog(new StringBuffer().append("\n").append(questionText).toString(), menuFont, questionTitle, null);
				setDialogBounds(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				if (confirmChoice == primaryChoice && confirmText != null)
				{
					softKeys = 3;
					break;
				}
				softKeys = 2;
				break;
			case 23:
				if (moreChoice != secondaryChoice && (moreChoice != primaryChoice || moreTarget != null))
				{
					break;
				}
				openDialog(prepareText(moreText), menuFont, moreLabel, null);
				setDialogBounds(screenWidth / 2, screenHeight / 2, (screenWidth << 1) / 3, 0, 176);
				softKeys = 2;
				break;
			default:
				break;
		}
		setSelection(selection);
		if (!stateStack.empty() && state != 0)
		{
			softKeys |= 2;
		}
		if (state != 2000000001)
		{
			setSoftKeys(softKeys);
		}
		menuState = state;
		stateTicks = 0;
		stateChanged = true;
	}

	private static void paintMenu(Graphics g)
	{
		if (menuState == 0)
		{
			logoSprite.draw(g, screenWidth >> 1, margin + 2, 17);
		}
		if (menuState == 13 || menuState == 14)
		{
			int infoHeight = menuFont.lineHeight * 3 + 1;
			int bottom = screenHeight - margin;
			int width = screenWidth - (margin << 1);
			g.setColor(16770766);
			g.fillRect(margin, bottom - infoHeight - 2, width, infoHeight + 2);
			for (int line = 0; line < infoLines.length; line++)
			{
				menuFont.drawChars(g, infoLines[line], screenWidth >> 1, bottom - infoHeight + line * menuFont.lineHeight + 2 - 2, 17);
			}
			int barY = bottom - (slotSprite.height << 1) - infoHeight;
			g.setColor(6605055);
			g.fillRect(margin, margin, width, stripSprite.height << 1);
			int skyLeft = margin;
			int skyTop = margin + (stripSprite.height << 1);
			int skyHeight = barY - (stripSprite.height << 1);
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
			g.fillRect(margin, barY, width, slotSprite.height << 1);
			if (menuState == 13)
			{
				int first = selectedLevel / 10 * 10;
				int x = 3 + margin + (width >> 1) / 10;
				for (int slot = 0; slot < 10; slot++)
				{
					if (slot + first == selectedLevel)
					{
						selectedSlotSprite.draw(g, x, barY + slotSprite.height, 3);
					}
					else if (levelScores[slot + first] == 0)
					{
						slotSprite.draw(g, x, barY + slotSprite.height, 3);
					}
					else if (levelFlags[slot + first])
					{
						starSlotSprite.draw(g, x, barY + slotSprite.height, 3);
					}
					else
					{
						playedSlotSprite.draw(g, x, barY + slotSprite.height, 3);
					}
					x += width / 10;
				}
			}
			else if (menuState == 14)
			{
				int first = selectedLevel / 3 * 3;
				int x = margin + (width >> 1) / 3;
				for (int slot = 0; slot < 3; slot++)
				{
					if (slot + first == selectedLevel)
					{
						g.setColor(16770766);
						g.fillRect(margin + 3 + slot * width / 3, barY + slotSprite.height - (menuFont.lineHeight >> 1) - 1, width / 3 - 6, menuFont.lineHeight + 2);
					}
					menuFont.drawString(g, categoryNames[slot], x, barY + slotSprite.height - (menuFont.lineHeight >> 1));
					x += width / 3;
				}
			}
			for (int x = -(worldScroll >> 2) % stripSprite.width; x < screenWidth; x += stripSprite.width)
			{
				stripSprite.draw(g, x, stripSprite.height + margin);
			}
			int worldX = 0;
			for (int world = 0; world < 5; world++)
			{
				// only the worlds overlapping the visible area are drawn
				if (worldX <= worldScroll && worldX + screenWidth > worldScroll || worldX >= worldScroll && worldX < worldScroll + screenWidth)
				{
					worldSprites[world].draw(g, worldX - worldScroll + (screenWidth >> 1), 0 + (margin + barY >> 1), 3);
				}
				worldX += screenWidth;
			}
			paintDialog(g, false);
			if (selectedLevel < maxLevel)
			{
				arrowSprite.frame = 5;
				arrowSprite.draw(g, screenWidth - margin, barY + slotSprite.height, 6);
				arrowSprite.frame = 0;
			}
			if (selectedLevel > 0)
			{
				arrowSprite.frame = 6;
				arrowSprite.draw(g, margin, barY + slotSprite.height, 10);
				arrowSprite.frame = 0;
			}
		}
		if (dialogState == 2 && menuState == 5)
		{
			int y = scrollY - menuFont.lineHeight * pageText[1].length;
			for (int line = 0; line < pageText[1].length; line++)
			{
				menuFont.drawChars(g, pageText[0], pageText[1][line], pageText[2][line], screenWidth >> 1, y, margin, y, screenWidth, screenHeight, 17);
				y += menuFont.lineHeight;
			}
		}
	}

	private static void pushState(int state, int selection)
	{
		stateStack.push(integerCache[state]);
		selectionStack.push(integerCache[selection]);
	}

	private static void buildMenu()
	{
		Vector items = new Vector(10);
		if (inGame)
		{
			items.addElement(resumeLabel);
			if (moreLabel != null)
			{
				items.addElement(moreLabel);
			}
		}
		items.addElement(totalLabel);
		if (playedCount > 0 && !inGame)
		{
			items.addElement(bestLabel);
		}
		items.addElement(scoresTitle);
		if (!helpHidden)
		{
			items.addElement(helpTitle);
		}
		items.addElement(infoTitle);
		items.addElement(aboutTitle);
		if (!inGame && moreLabel != null)
		{
			items.addElement(moreLabel);
		}
		items.addElement(exitLabel);
		menuItems = toArray(items);
		if (moreLabel != null)
		{
			for (int index = 0; index < items.size(); index++)
			{
				if (((String) items.elementAt(index)).equals(moreLabel))
				{
					moreIndex = index;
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
		if (challengeMode)
		{
			name = modeNames[worldIndex];
			score = modeScores[selectedLevel];
		}
		else
		{
			name = format(levelNames[worldIndex], new String[]{String.valueOf(selectedLevel % 10 + 1)});
			score = levelScores[selectedLevel];
		}
		infoLines[0] = name.toCharArray();
		infoLines[1] = score == 0 ? noScoreText.toCharArray() : format(scoreFormat, new String[]{String.valueOf(score)}).toCharArray();
		if (!challengeMode && levelFlags[selectedLevel])
		{
			infoLines[2] = completedText.toCharArray();
			return;
		}
		infoLines[2] = emptyChars;
	}
}
