package game;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Launcher;

public final class GameScreen {
	private Font font;

	private int color;

	private Sprite layer;

	private int lineHeight;

	private int scrollY;

	private int cursorY3;

	private int glyphCount;

	private int[] charIndexes;

	private byte[] glyphWidths;

	private byte[] glyphData;

	private byte[] cellData;

	private byte[] bufferBytes;

	private byte[] flagMap;

	private static String cacheName;
	private static int progressTotal;
	private static int progressDone;
	private static Sprite[] layers;
	private static String[] messages;
	private static int progressTag;
	private static char[] charBuffer;
	private static int progressValue;
	public static boolean demoMode;
	private static Sprite backgroundSprite;
	static short[] cellWidths;
	static short[] cellHeights;
	static byte[] paletteBytes;
	static Sprite[] descriptors;
	static short[][] matrix;
	static short[][] rowSecondValues;
	private static boolean[] blockedFlags;
	static byte[][] rawData;
	static short[][][] animTable;
	static short[][][] animDelays;
	private static short[][] animIds;
	static int[][][] frameTables;
	private static boolean[][] loadedFlags;
	private static Stack stateStack;
	private static Integer[] integerCache;
	private static int[] pendingKeys = new int[3];
	private static int[] pendingSlots = new int[3];
	private static int[] historyValues;
	private static int[] loadedIds;
	private static int historyLength = 0;
	private static boolean pausedFlag = false;
	private static boolean showStringIds;
	private static boolean[] timerActive = new boolean[5];
	private static int[] timerRemaining = new int[5];
	private static int[] timerPeriod = new int[5];
	private static int elapsedTime;
	private static int[] levelScores;
	private static boolean[] levelPassed;
	private static int[] bonusScores;
	private static Random random = new Random(System.currentTimeMillis());
	public static int[] actionCodes;
	private static int[] actionTargets;
	private static int commandCount;
	private static int lastCommand;
	private static int currentNode;
	private static int[] commandQueue;
	private static int commandHead;
	private static int commandTail;
	private static int[] moveQueue;
	private static int moveTail;
	private static int moveHead;
	private static int[] directRoute;
	private static int[] detourRoute;
	private static boolean arrived;
	private static boolean canMoveUp;
	private static boolean canMoveDown;
	private static byte firstSlotType;
	private static byte secondSlotType;
	private static byte firstSlotFlags;
	private static byte secondSlotFlags;
	private static int holdTicks;
	private static Actor board;
	private static int[] costTable = new int[] { 500, 500, 750, 1000,
			1000 };
	public static int[][] coordTable;
	private static int[] columnBounds;
	public static int ammo;
	private static int passScore;
	private static boolean autoPlay;
	private static MenuItem[] menuItems;
	public static int[] actionRefs;
	public static int fireCount;
	private static int chargeLevel;
	public static int screenHeight;
	public static int screenWidth;

	// Sorts and deduplicates the ids, drops those already cached and loads the rest.
	private static int[] sortUnique(int[] values) {
		if (values.length > 0) {
			fillRect(1, 2);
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
				fillRect(2, values.length);
				int i = 0;
				while (i < values.length) {
					int value;
					// Entries with this bit are handled as a group. readEntries returns the index
					// to continue from.
					if (((value = values[i]) & 0x20000000) != 0) {
						i = readEntries(values, i);
						continue;
					}
					findFrame(value, loadBytes(value, false));
					i++;
					addProgress(2, 1);
				}
				completeProgress(2);
			}
		}
		return values;
	}

	private static String decodeString(int code) {
		if (showStringIds && ((code & 0x20000000) != 0)
				&& ((code & 0xFF0000) == 0xFF0000))
			return String.valueOf(code);
		// 0 and 32767 mean "no string" and give null.
		if ((code == 32767) || (code == 0))
			return null;
		Object value;
		if ((value = getCached(code)) == null) {
			// On a miss the id is loaded, then looked up again.
			sortUnique(new int[] { code });
			value = getCached(code);
		}
		return (String) value;
	}

	private static void pushHistory(int value) {
		// 0 and 32767 are not recorded.
		if ((value != 32767) && (value != 0)) {
			if (historyValues == null) {
				historyValues = new int[Math.max(8, (historyLength >> 1))];
				historyLength = 0;
			}
			historyValues[historyLength] = value;
			historyLength++;
			int length = historyValues.length;
			// The array doubles as soon as it is full, so the next write always has a free slot.
			// Example: the 8th value grows 8 to 16.
			if (historyLength >= length) {
				int[] newValues = new int[length << 1];
				System.arraycopy(historyValues, 0, newValues, 0, length);
				historyValues = newValues;
			}
		}
	}

	public static void flushHistory() {
		for (int i = 0; i < 3; i++) {
			pendingKeys[i] = 0;
			pendingSlots[i] = 0;
		}
		addProgress(0, 0);
		if (historyValues == null)
			return;

		fillRect(0, historyLength);
		// Only the first historyLength values are decoded. The array is kept for reuse.
		int[] newValues = decodeIntArray(historyValues, 0, historyLength);
		completeProgress(0);

		historyLength = 0;
		// This is null when every id was already cached.
		loadedIds = sortUnique(newValues);
	}

	private static void releaseHistory() {
		if (loadedIds != null) {
			for (int i = loadedIds.length - 1; i >= 0; i--) {
				int value;
				// Ids with this bit set are skipped.
				if (((value = loadedIds[i]) & 0x40000000) == 0)
					playSfx(value);
			}
			loadedIds = null;
		}
	}

	private static void clearLevel() {
		// This polls every 500 ms until another thread clears pausedFlag.
		while (pausedFlag)
			sleepMillis(500L);
	}

	private static void clearScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private static void drawMenu(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private static void scrollTo(int index, int value) {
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
			levelPassed[index] = levelScores[index] >= passScore;
		}
	}

	private static void saveAllSlots(int unused) {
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
		return Math.abs(random.nextInt()) % bound;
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
			return createOverlaySprite(getResourceBytes(base),
					getResourceBytes(overlay));
		}
		return createSprite(getResourceBytes(index));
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
		actionCodes = new int[2];
		actionTargets = new int[2];
		commandQueue = new int[50];
		moveQueue = new int[20];
		directRoute = new int[2];
		detourRoute = new int[3];
		loadGroup(0, 0);
		board = new Actor();
		board.init(0, 0);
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
			actionCodes[slot] = type;
			actionTargets[slot] = target;
			loadSave();
			return true;
		}
		return false;
	}

	public static void clearSlot(int slot) {
		switch (actionCodes[slot]) {
		case 1:
			canMoveDown = false;
			break;
		case 4:
			canMoveUp = false;
		}
		actionCodes[slot] = 0;
		// A target of -1 marks an empty slot.
		actionTargets[slot] = -1;
		loadSave();
	}

	private static int findSlotType(int code) {
		int index = -1;
		for (int i = 0; i < 2; i++) {
			if (actionCodes[i] == code) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int findSlot(int code, int target) {
		int index = -1;
		for (int i = 0; i < 2; i++) {
			if (actionCodes[i] == code && actionTargets[i] == target) {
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
		// One slot is always left empty, so next == moveHead means the buffer is full and the move
		// is dropped.
		if ((next = moveTail + 1) >= moveQueue.length)
			next = 0;
		int key = -2;
		if (next != moveHead) {
			// While a hold is pending, any command other than 6 or 7 first queues a -2 marker,
			// which advanceQueue turns into the route 7, -2.
			if ((holdTicks != 0) && (command != 7) && (command != 6)) {
				moveQueue[moveTail] = -2;
				moveTail = next;
				next++;
				if (next >= moveQueue.length)
					next = 0;
			}
			holdTicks = 0;
			// The marker may have used the last free slot, in which case the command itself is
			// dropped.
			if (next == moveHead)
				return;
			int menuIndex = findMenuItem(command);
			switch (command) {
			case 0:
				key = 0;
				break;
			case 5:
				// Fire is queued only while fireCount is positive, and command 6 only while ammo
				// is positive.
				if (fireCount > 0)
					key = 5;
				break;
			case 6:
				if (ammo > 0)
					key = 6;
				break;
			case 7:
				key = 7;
				if (ammo != 0)
					holdTicks = 1000;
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
					// An unused type-3 item whose target matches actionRefs[k] queues k + 1 and is
					// marked used. Any other item queues its own targetId.
					if ((menuItems[cellIndex].type == 3)
							&& !menuItems[cellIndex].used
							&& (menuItems[cellIndex].available || (findSlotType(6) == -1))) {
						for (int k = 0; k < 4; k++)
							if (menuItems[cellIndex].targetId == actionRefs[k]) {
								menuItems[cellIndex].used = true;
								value = k + 1;
								break pick;
							}
					}
					value = menuItems[cellIndex].targetId;
				}
				key = value;
			}
			// An unknown command with no menu item leaves key at -2 and queues nothing.
			if (key != -2) {
				moveQueue[moveTail] = key;
				moveTail = next;
			}
		}
	}

	// Takes the next pending move and queues its route, with a detour when needed.
	private static void advanceQueue() {
		if (moveHead == moveTail) {
			commandCount = 0;
			lastCommand = 0;
		} else {
			arrived = false;
			chargeLevel = 0;
			int type;
			if ((type = moveQueue[moveHead]) == -2) {
				directRoute[0] = 7;
				directRoute[1] = -2;
				enqueueRoute(directRoute);
			} else {
				detourRoute[1] = type;
				directRoute[0] = type;
				directRoute[1] = -1;
				detourRoute[2] = -1;
				int kind1 = getKeyAction(currentNode);
				int kind2 = getKeyAction(type);
				// Nodes of kind 0 and 1 reach each other directly, as do nodes of the same kind.
				// Any other pair may need a detour.
				if (((kind1 <= 1) && (kind2 <= 1)) || (kind1 == kind2))
					enqueueRoute(directRoute);
				else {
					// Starting at screenWidth means that when no boundary gives a shorter path,
					// boundary 0 is used.
					int bestDistance = screenWidth;
					int bestIndex = 0;
					for (int i = 0; i < columnBounds.length; i++) {
						int dist;
						if ((dist = Math.abs(coordTable[currentNode][0]
								- columnBounds[i])
								+ Math.abs(columnBounds[i]
										- coordTable[type][0])) < bestDistance) {
							bestDistance = dist;
							bestIndex = i;
						}
					}
					// Detour nodes are numbered after the entries of coordTable.
					int best = bestIndex + coordTable.length;
					int col = currentNode;
					int direction;
					if (autoPlay) {
						direction = -1;
						if ((coordTable[col][0] > columnBounds[0])
								&& (coordTable[col][0] < columnBounds[1]))
							direction = 0;
						else if (coordTable[col][0] < columnBounds[2])
							direction = 1;
					} else {
						direction = 2;
						if (coordTable[col][0] < columnBounds[0])
							direction = 0;
						else if (coordTable[col][0] < columnBounds[1])
							direction = 1;
					}
					detourRoute[0] = best;
					if (kind1 == 3) {
						if (!autoPlay) {
							if (getKeyAction(type) <= 2)
								if ((hasPieceAt(0, 0)) || (hasPieceAt(0, 1)))
									enqueueRoute(detourRoute);
								else
									enqueueRoute(directRoute);
							else if (hasPieceAt(0, 1))
								enqueueRoute(detourRoute);
							else
								enqueueRoute(directRoute);
						} else
							enqueueRoute(directRoute);
					} else if (kind2 == 3) {
						if ((hasPieceAt(direction, 0))
								|| (hasPieceAt(direction, 1)))
							enqueueRoute(detourRoute);
						else
							enqueueRoute(directRoute);
					} else if (hasPieceAt(direction, 0))
						enqueueRoute(detourRoute);
					else
						enqueueRoute(directRoute);
				}
			}
			// The move is consumed even when enqueueRoute had no room for its route.
			if (++moveHead >= moveQueue.length)
				moveHead = 0;
		}
	}

	// Adds the whole route to the command ring buffer, or nothing if it does not fit.
	private static void enqueueRoute(int[] route) {
		// Room for the whole route is checked first, so a route is never half queued.
		int tail = commandTail;
		for (int i = 0; i < route.length; i++) {
			tail++;
			if (tail >= commandQueue.length)
				tail = 0;
			if (tail == commandHead)
				return;
		}
		// The last entry of every route is a terminator (-1 or -2), so the one before it is where
		// the route ends.
		currentNode = route[route.length - 2];
		for (int i = 0; i < route.length; i++) {
			int command = route[i];
			int next;
			if ((next = commandTail + 1) == commandQueue.length)
				next = 0;
			if (next != commandHead) {
				commandQueue[commandTail] = (byte) command;
				commandTail = (byte) next;
			}
		}
	}

	private static int dequeueMove() {
		int command = commandQueue[commandHead];
		if (++commandHead == commandQueue.length)
			commandHead = 0;
		return command;
	}

	// Recomputes the type and flags of both slots from the current actions.
	private static void loadSave() {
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
			if (actionCodes[player] == 0) {
				// An empty slot gets type 9 only when both slots are empty and commandCount is 1
				// or 2.
				if ((actionCodes[other] == 0)
						&& ((commandCount == 1) || (commandCount == 2)))
					type = 9;
				else {
					type = (byte) (type | 0x4);
					if ((actionCodes[other] != 0) || (board.state == 0))
						type = (byte) (type | 0x8);
				}
			} else
				flags = (byte) (flags | actionCodes[player] << 5);
			if (player == 0) {
				firstSlotType = type;
				firstSlotFlags = flags;
			} else {
				secondSlotType = type;
				secondSlotFlags = flags;
			}
		}
	}

	public static int getDelay(int index) {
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
		// This is isTerminal, plus animIds of the actor's type and state must exceed 1.
		return (actor.anims[0][8] == actor.anims[0][7] - 1)
				&& (actor.anims[0][10] == actor.anims[0][9])
				&& (animIds[actor.type][actor.state] > 1);
	}

	public static boolean isTerminal(Actor actor) {
		return (actor.anims[0][8] == actor.anims[0][7] - 1)
				&& (actor.anims[0][10] == actor.anims[0][9]);
	}
}
