package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import unnamed.Launcher;

public final class GameScreen
{
	private Font font;

	private int color;

	private int lineHeight;

	private int scrollY;

	private int charSpacing;

	private int glyphCount;

	private int[] charCodes;

	private byte[] glyphWidths;

	private byte[] glyphData;

	private byte[] glyphOffsets;

	private byte[] bufferBytes;

	private static String statusText;

	private static String[] textLines;

	private static Vector itemList = new Vector(3);

	private static int dialogResult;

	private static int dialogSelection;

	private static GameScreen dialogFont;

	private static int[] dialogChoices;

	private static int actionResult;

	private static char[] textChars;

	private static char[] lineChars;

	public static boolean inputReceived;

	private static int languageIndex;

	private static int scrollOffset;

	private static char[][] wrappedLines;

	private static boolean repaintNeeded = true;

	private static Sprite backgroundSprite;

	private static Sprite frameSprite;

	private static Sprite packedSprite;

	private static Sprite extraSprite;

	private static int softkeyHeight;

	private static boolean splashFlag = false;

	static int[] cellValues;

	static short[] cellWidths;

	static short[][][] animTable;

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

	private static int defaultPack;

	/**
	 * The first cacheCount keys are the low 15 bits of ids, kept sorted for findKey.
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

	private static int[] timerValues = new int[5];

	private static byte soundMode;

	private static boolean soundOn;

	private static Hashtable players;

	private static int state;

	public static int screenHeight;

	public static int screenWidth;

	private static GameScreen menuFont;

	private static boolean settingsLoaded;

	private static int startMode;

	private static int keyEvents;

	private static Sprite leftSoftkeySprite;

	private static Sprite rightSoftkeySprite;

	private static String leftLabel;

	private static String rightLabel;

	private static char[] wordBreakChars;

	private static char[] leadingChars;

	private static char[] hyphenChars;

	private static char[] trailingChars;

	private static char[] lineBreakChars;

	private static int[] glyphTable;

	private static boolean fullRepaint;

	private static boolean useBitmapFont;

	// event handler of the intro and loading screens
	private static boolean handleIntro(int event, int delta, Object arg) {
		boolean handled = false;
		switch (event) {
			case -2000000010:
			{
				Graphics graphics = (Graphics) arg;
				switch (state) {
					case 0:
						fullRepaint = true;
						break;
					case 3:
						fullRepaint = true;
						break;
					case 4:
					case 5:
					case 6:
						fullRepaint = true;
						if (settingsLoaded) {
							paintBackground(graphics, true);
							fullRepaint = false;
						}
						if (currentFrame != null) {
							currentFrame.draw(graphics, drawX, drawY);
							paintOverlay(graphics);
						}
						break;
					case 7:
						fullRepaint = true;
						logoSprite.drawAnchored(graphics, logoX, logoY, 0);
						break;
					case 8:
					{
						fullRepaint = true;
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
				int elapsedTime = delta;
				boolean skipRequested = keyEvents != 0;
				int language = languageIndex;
				int result = actionResult;
				drawX = logoX;
				drawY = logoY;
				switch (state) {
					case 0:
					{
						boolean firePressed = isKeyPressed(16);
						if (!isKeyPressed(4194304) && !firePressed) {
							break;
						}
						setLanguage(languageCodes[language]);
						setIntroState(1);
						break;
					}
					case 1:
					{
						requestResource(623051008);
						requestResource(623051628);
						requestResource(0);
						requestResource(0);
						requestResource(0);
						loadRequested();
						leftLabel = getString(570360348);
						rightLabel = getString(570360350);
						lineBreakChars = getString(570360349).toCharArray();
						wordBreakChars = getString(570360282).toCharArray();
						leadingChars = getString(570360351).toCharArray();
						trailingChars = getString(570360281).toCharArray();
						hyphenChars = getString(570360352).toCharArray();
						useBitmapFont = getString(570360353).equals("1");
						glyphTable = loadIntArray(0);
						popupText = getString(570360346);
						loadingText = getString(570360347);
						if (leftSoftkeySprite == null) {
							leftSoftkeySprite = getSprite(572130193);
						}
						if (rightSoftkeySprite == null) {
							rightSoftkeySprite = getSprite(572130194);
						}
						softkeyHeight = Math.max(leftSoftkeySprite.height, rightSoftkeySprite.height);
						backgroundSprite = getSprite(572130190);
						layoutMenu();
						frameSprite = getSprite(572130191);
						byte[] spriteData = getResource(572130192);
						packedSprite = createSprite(spriteData);
						if (useBitmapFont) {
							menuFont = new GameScreen(572261270, 589038485);
						} else {
							menuFont = new GameScreen(Font.getFont(0, 0, 8), 9843250);
						}
						initMenu();
						if (!settingsLoaded) {
							setIntroState(3);
							break;
						}
						setIntroState(4);
						break;
					}
					case 2:
						if (settingsLoaded) {
							soundOn = false;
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
						if ((answer = dialogResult) < 0) {
							soundOn = answer == -1;
							setIntroState(4);
						}
						break;
					}
					case 4:
					{
						// Each tick adds at most 200 ms, so one long frame does not jump the
						// slide.
						elapsed += Math.min(elapsedTime, 200);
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
						if (isTimerDone(1, elapsedTime)) {
							elapsed++;
						}
						if (elapsed < logoFrames.length) {
							currentFrame = logoFrames[elapsed];
							break;
						}
						setIntroState(6);
						break;
					case 6:
						if (!skipRequested && !isTimerDone(1, elapsedTime)) {
							break;
						}
						setIntroState(7);
						break;
					case 7:
						// Stays in this state until the loader thread has been started and has
						// ended.
						if (loaderThread != null && !loaderThread.isAlive()) {
							requestResource(623051627);
							loadRequested();
							splashSprites = new Sprite[(splashIds = loadIntArray(623051627)).length];
							for (int index = 0; index < splashIds.length; index++) {
								splashSprites[index] = getSprite(splashIds[index]);
							}
							setIntroState(8);
						}
						break;
					case 8:
						if (!skipRequested && !isTimerDone(1, elapsedTime)) {
							elapsed += elapsedTime;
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
									splashFlag = true;
								}
							} else {
								setIntroState(-2000000000);
							}
						}
						break;
					case 2000000001:
						// Start mode 7 opens the language menu first. Otherwise loading starts at
						// once.
						if (startMode == 7) {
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
				logoSprite = getSprite(33555315);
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
		repaintNeeded = true;
		int softkeys = 0;
		switch (next) {
			case 0:
				if (leftSoftkeySprite == null) {
					leftSoftkeySprite = getSprite(572130193);
				}
				if (rightSoftkeySprite == null) {
					rightSoftkeySprite = getSprite(572130194);
				}
				softkeyHeight = Math.max(leftSoftkeySprite.height, rightSoftkeySprite.height);
				showMenu(languageNames, menuFont, null, null);
				placeMenu(screenWidth / 2, screenHeight / 2, 0, 0, 240);
				softkeys = 1;
				break;
			case 3:
				showPopup(2, popupText);
				splashFlag = true;
				softkeys = 1;
				break;
			case 4:
			{
				inputReceived = false;
				splashFlag = false;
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
							players.put(key, player);
							releaseResource(soundId);
						}
					}
				}
				playSound(184550260);
				break;
			}
			case 5:
				// Elapsed is reused from here as the logo frame index. State 5 advances it once
				// per 250 ms timer.
				elapsed = 0;
				drawX = logoX;
				drawY = logoY;
				startTimer(1, 250);
				timerValues[1] = 250;
				break;
			case 6:
				startTimer(1, 800);
				currentFrame = logoSprite;
				break;
			case 7:
			{
				String text = loadingText;
				GameScreen textFont = new GameScreen(Font.getDefaultFont(), 16777215);
				setDialogStyle(2);
				dialogFont = textFont;
				dialogChoices = new int[]{0, 1};
				setDialogText(text, (String) null);
				layoutDialog();
				placeMenu(screenWidth / 2, logoY + logoSprite.height + menuFont.lineHeight + 10 + 8, logoSprite.width, 10, 16);
				loaderThread = startLoader(0);
				break;
			}
			case 8:
				elapsed = 0;
				inputReceived = false;
				startTimer(1, 1000);
				break;
			case 9:
				fullRepaint = true;
				showSplash(splashSprites[splashIndex], 3000);
				placeMenu(screenWidth / 2, screenHeight / 2, 0, 0, 240);
				break;
			default:
				break;
		}
		// The start state leaves the softkeys as they are.
		if (next != 2000000001) {
			setSoftkeys(softkeys);
		}
		state = next;
		// Keys pressed before the change do not count as a skip in the new state.
		keyEvents = 0;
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
				paintBackground((Graphics) arg, true);
				break;
			case -2000000009:
				switch (state) {
					case 0:
					case 1:
						if (!isKeyPressed(4194304) && !isKeyPressed(16)) {
							break;
						}
						setSequenceState(sequence[sequenceIndex++]);
						break;
					case 2:
						switch (dialogResult) {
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
				if (isKeyPressed(2097152)) {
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
						Object[] args = sequenceArgs;
						int slot = index;
						int id;
						Object value;
						// Bits 24 to 28 give the kind of a resource: strings, sprites, or else raw
						// bytes.
						switch ((id = ((Integer) sequenceArgs[index]).intValue()) & 0x1f000000) {
							case 16777216:
								value = getString(id);
								break;
							case 33554432:
							case 100663296:
								value = getSprite(id);
								break;
							default:
								value = getResource(id);
								break;
						}
						args[slot] = value;
					}
				}
				break;
			case -2000000005:
				for (int index = 0; index < sequenceArgs.length; index++) {
					if (sequenceArgs[index] instanceof Integer) {
						requestResource(((Integer) sequenceArgs[index]).intValue());
					}
				}
				requestResource(623051631);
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
		repaintNeeded = true;
		int softkeys = 2;
		// A third softkey is shown unless the next listed state is -1.
		if (sequence[sequenceIndex] != -1) {
			softkeys = 3;
		}
		switch (next) {
			case 0:
				showSplash((Sprite) sequenceArgs[0], -1);
				break;
			case 1:
				showMessage((String) sequenceArgs[1], menuFont, null, null);
				placeMenu(screenWidth / 2, screenHeight / 2, 0, 0, 432);
				break;
			case 2:
				showPopup(2, (String) sequenceArgs[2]);
				break;
			default:
				break;
		}
		if (next != 2000000001) {
			setSoftkeys(softkeys);
		}
		state = next;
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
		if ((slot = findKey(cacheKeys, id, 32767, cacheCount)) >= 0) {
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
		if ((slot = findKey(cacheKeys, id, 32767, cacheCount)) < 0) {
			return null;
		}
		return cacheValues[slot];
	}

	private static void putCached(int id, Object value) {
		int slot;
		if ((slot = findKey(cacheKeys, id, 32767, cacheCount)) < 0) {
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
		new StringBuffer().append("getResource: ").append(String.valueOf(id)).toString();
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
				pollEvents();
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
		new StringBuffer().append("streamResource: ").append(String.valueOf(id)).toString();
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
		pollEvents();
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
				return (int[]) cached;
			}
			int count;
			int[] values;
			try {
				DataInputStream in;
				count = (in = new DataInputStream(streamResource(id))).readUnsignedShort();
				values = readInts(in, count);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException();
			}
			// The cache holds the list as read from the resource. A cache hit above returns that
			// stored list, not the expanded one returned here.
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
			pack = defaultPack;
		}
		DataInputStream in = new DataInputStream(openResource(pack));
		try {
			int header = in.readUnsignedShort();
			// With the high header bit set, the keys are consecutive from one stored first key.
			// Otherwise each entry stores its own key.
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
				pollEvents();
				int size = offsets[entry + 1] - offsets[entry];
				if (keys[entry] == (ids[start] & 0x7fff)) {
					if (toSkip > 0) {
						in.skip(toSkip);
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
}
