/*
 * Checks the game's menu rules on the running game that GameMenuJobsTest started, reached through
 * its shared phone and reflective helpers. Before each test the game goes back to its main menu
 * and its loop is held through the paused field. The tests then run single ticks themselves by
 * setting the key bits and calling the dispatcher, or call the game's static methods directly.
 * Tests run in name order, so the exit test, which ends the application for good, comes last.
 */
package game;

import static game.GameMenuJobsTest.G;
import static game.GameMenuJobsTest.call;
import static game.GameMenuJobsTest.num;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules the menus rest on, checked on the running game behind its language menu. While a rule is checked
 * the game loop is held (paused), so the test's own events are the only ones dispatched.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {
	/**
	 * All state lives in GameMenuJobsTest's phone, so that phone must be running before any test
	 * here.
	 */
	private static Phone phone() {
		return GameMenuJobsTest.phone;
	}

	@Before
	public void holdTheLoop() throws Exception {
		GameMenuJobsTest.mainMenu();
		phone().set(G, "paused", true);
		// A short wait so that the held flag is in place before the test dispatches its own ticks.
		Phone.pause(200);
	}

	@After
	public void releaseTheLoop() {
		// After the exit test the application has ended, and setting a field on it serves no
		// purpose.
		if (!phone().destroyed) phone().set(G, "paused", false);
	}

	/**
	 * Runs one tick on the test thread with exactly these key bits, so nothing else in the game
	 * loop takes part.
	 */
	private static void tick(int keys) throws Throwable {
		phone().set(G, "keyPresses", keys);
		call("dispatchEvent", -2000000009, 50, null);
	}

	@Test
	public void dispatchGivesTheMenuTickToTheDialogLayerWhichWrapsTheList() throws Throwable {
		int items = ((String[]) phone().get(G, "mainMenuItems")).length;
		// Each later step is traced from index 0. DOWN gives 1 and clears keyPresses. UP twice
		// gives 0 and then wraps to items - 1. DOWN then wraps back to 0.
		assertEquals(1, num("state"));
		tick(128); // DOWN
		assertEquals(1, num("currentIndex"));
		assertEquals(0, num("keyPresses"));
		tick(256); // UP
		tick(256);
		assertEquals(items - 1, num("currentIndex"));
		tick(128);
		assertEquals(0, num("currentIndex"));
	}

	@Test
	public void screenStackRestoresScreenAndSelectionAndSoftKeysFollowIt() throws Throwable {
		// Saves screen 0 with selection 4, then shows screen 2, which has a back label and no
		// positive label.
		call("pushState", 0, 4);
		call("setMenuState", 2);
		Object noLabel = phone().get(G, "noLabel");
		assertSame(phone().get(G, "backLabel"), phone().get(G, "negativeLabel"));
		assertSame(noLabel, phone().get(G, "positiveLabel"));
		phone().set(G, "keyPresses", 0);
		assertEquals(Boolean.TRUE, call("handleKey", -6)); // a soft key without a label does nothing
		assertEquals(0, num("keyPresses"));
		// The right soft key is turned into the key bit 2097152, the same bit the demo-over test
		// dispatches as Back.
		call("handleKey", -7);
		assertEquals(2097152, num("keyPresses"));
		// Screen 8 pops the stack, and this gives back the saved screen 0, selection 4 and the
		// select label.
		call("setMenuState", 8);
		assertEquals(0, num("currentCommand"));
		assertEquals(4, num("currentIndex"));
		assertTrue(((java.util.Vector<?>) phone().get(G, "stateStack")).isEmpty());
		assertSame(phone().get(G, "selectLabel"), phone().get(G, "positiveLabel"));
		assertNotNull(phone().get(G, "selectLabel"));
	}

	@Test
	public void resourcesComeFromPacksAndLooseFilesAndEveryMenuIdExists() throws Throwable {
		assertEquals("Exit", call("decodeString", 570360281));
		// Both 0 and 32767 give null, not an empty string.
		assertNull(call("decodeString", 0));
		assertNull(call("decodeString", 32767));
		assertArrayEquals(new int[] { 33555313, 33555314 }, (int[]) call("loadIntArray", 623051627));
		// a cached list that names another list comes back expanded, as on a first load
		call("putCached", 83886080 | 32766, new int[] { 623051627, 33555315 });
		// The entry 623051627 is replaced by its two ids, which gives three ids in all.
		assertArrayEquals(new int[] { 33555313, 33555314, 33555315 }, (int[]) call("loadIntArray", 83886080 | 32766));
		assertEquals(240, spriteWidth(33555313)); // loose file /371
		assertEquals(160, spriteWidth(572064116)); // pack /19
		int[][] ranges = { { 570360274, 570360275 }, { 570360277, 570360284 }, { 570360288, 570360302 },
				{ 570360308, 570360310 }, { 570360329, 570360343 }, { 570360346, 570360353 }, { 570360367, 570360378 },
				{ 570360380, 570360380 }, { 570360386, 570360386 } };
		// Each range is inclusive, so both of its ends are checked.
		for (int[] range : ranges)
			for (int id = range[0]; id <= range[1]; id++) {
				String text = (String) call("decodeString", id);
				assertNotNull("string " + id, text);
				assertFalse("string " + id, text.length() == 0);
			}
	}

	/**
	 * Reads the private width field on the sprite's own class, so the test needs no accessor.
	 */
	private static int spriteWidth(int id) throws Throwable {
		Object sprite = call("loadSprite", id);
		java.lang.reflect.Field width = sprite.getClass().getDeclaredField("width");
		width.setAccessible(true);
		return width.getInt(sprite);
	}

	@Test
	public void recordLayoutRoundTrips() throws Throwable {
		// Setting the last slot of each array means a layout that is one record short fails the
		// round trip.
		phone().set(G, "elapsedTime", 9);
		((int[]) phone().get(G, "levelScores"))[49] = 777;
		((boolean[]) phone().get(G, "levelPassed"))[49] = true;
		((int[]) phone().get(G, "bonusScores"))[14] = 55;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		call("writeState", new DataOutputStream(bytes));
		// 4 + 250 + 60 = 314 bytes. That is one int, then five bytes for each of 50 levels, then
		// four bytes for each of 15 bonus scores.
		assertEquals(4 + 50 * 5 + 15 * 4, bytes.size());
		call("clearState");
		assertEquals(0, ((int[]) phone().get(G, "levelScores"))[49]);
		call("readState", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(9, num("elapsedTime"));
		assertEquals(777, ((int[]) phone().get(G, "levelScores"))[49]);
		assertTrue(((boolean[]) phone().get(G, "levelPassed"))[49]);
		assertEquals(55, ((int[]) phone().get(G, "bonusScores"))[14]);
		// Clears again so that later tests start from empty records.
		call("clearState");
	}

	@Test
	public void formatWithArgsFillsNumberedPlaceholders() throws Throwable {
		// A digit picks the argument, so %0s is filled twice.
		assertEquals("Day 2 of 5, 2", call("formatWithArgs", "Day %0s of %1s, %0s", new String[] { "2", "5" }));
		// With no digit, only the % is dropped and the s stays.
		assertEquals("s left", call("formatWithArgs", "%s left", new String[0]));
	}

	@Test
	public void aRightAlignedPanelFittedToItsContentKeepsItsRightEdge() throws Throwable {
		call("computeAlignedBox", 10, 100, 40, false, true, true); // x 10..110 becomes 70..110
		// The result holds the new x and the width: 110 - 40 = 70.
		assertArrayEquals(new int[] { 70, 40 }, (int[]) phone().get(G, "layoutResult"));
	}

	@Test
	public void levelSelectStepsStayWithinZeroAndTheMaximum() throws Throwable {
		call("setMenuState", 13);
		phone().set(G, "endlessMode", false);
		phone().set(G, "maxScore", 2);
		phone().set(G, "currentScore", 0);
		// Traced from 0 with maximum 2. UP gives 10, which is clamped to 2. DOWN would give -8 and
		// is ignored. LEFT gives 1.
		tick(256); // UP: +10, clamped to the maximum (the demo cap)
		assertEquals(2, num("currentScore"));
		tick(128); // DOWN: -10 would go below 0, dropped whole
		assertEquals(2, num("currentScore"));
		tick(64); // LEFT
		assertEquals(1, num("currentScore"));
		phone().set(G, "endlessMode", true); // endless: three a chapter
		phone().set(G, "maxScore", 5);
		// In endless mode with maximum 5, UP from 1 gives 4, on page 1. RIGHT twice gives 5 and
		// then stays clamped at 5.
		tick(256);
		assertEquals(4, num("currentScore"));
		assertEquals(1, num("targetPage"));
		tick(32); // RIGHT
		tick(32);
		assertEquals(5, num("currentScore"));
		phone().set(G, "endlessMode", false);
		// Leaves the game on screen 0 for the next test.
		call("setMenuState", 0);
	}

	@Test
	public void demoOverScreenOffersTheLinkAndBackLeadsToTheMainMenu() throws Throwable {
		// The saved screen 0 is where Back on the demo-over screen returns to.
		call("pushState", 0, 1);
		call("setMenuState", 22); // as the game sets it at the demo limit
		assertTrue(((String[]) phone().get(G, "messages"))[0].contains("browser"));
		assertSame(phone().get(G, "selectLabel"), phone().get(G, "positiveLabel"));
		assertSame(phone().get(G, "backLabel"), phone().get(G, "negativeLabel"));
		tick(2097152);
		assertEquals(0, num("currentCommand"));
		// Going Back must not open the link; opening it would record a request.
		assertTrue(phone().requests.isEmpty());
	}

	/** The exit prompt (here, because the ended application cannot be started again in one test JVM). */
	@Test
	public void zz_exitPromptNoReturnsYesEndsTheApplication() throws Exception {
		// This test goes through the real loop and keys, so the loop is released.
		phone().set(G, "paused", false);
		GameMenuJobsTest.choose("Exit");
		assertTrue(phone().waitFor(G, "state", 3));
		phone().press(Phone.DOWN);
		phone().press(Phone.FIRE); // No
		assertTrue(phone().waitFor(G, "state", 1));
		assertTrue(phone().waitFor(G, "currentCommand", 0));
		assertFalse(phone().destroyed);
		phone().press(Phone.RIGHT_SOFT); // Back on the main menu asks too
		assertTrue(phone().waitFor(G, "state", 3));
		try {
			phone().press(Phone.FIRE); // Yes
		} catch (RuntimeException endedDuringTheKey) {
			assertTrue(phone().destroyed);
		}
		// Waits up to two seconds for the end to be recorded.
		for (int i = 0; i < 40 && !phone().destroyed; i++) Phone.pause(50);
		assertTrue(phone().destroyed);
		assertTrue(phone().requests.isEmpty());
	}
}
