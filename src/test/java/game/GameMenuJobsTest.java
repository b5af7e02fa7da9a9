package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hosted game's start, intro, menus, saving, demo screens and exit prompt, driven by keys through the
 * game's own code. The game's language menu shows hidden (blank) strings and cannot be passed by keys, so the
 * tests set the intro sub-state past it, to the loading tick that follows it. An ended application cannot be
 * started again in the same test JVM, so the test that ends it (the buy link) runs last; the exit prompt's test
 * is in GameRulesTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuJobsTest {
	static final String G = "game.GameScreen";
	static Phone phone;
	static boolean stale;

	/** Starts the launcher MIDlet, then demo 0 through unnamed.Launcher as its demo slide does. */
	static void startGame() throws Exception {
		phone = Phone.start("unnamed.Game_TST_2P");
		Phone.pause(1500);
		launch();
		stale = false;
		assertTrue(phone.waitFor(G, "currentCommand", 0));
	}

	static void launch() throws Exception {
		Class<?> launcher = phone.suiteClass("unnamed.Launcher");
		Object demo = launcher.getConstructor(MIDlet.class, int.class).newInstance(phone.midlet, 0);
		launcher.getMethod("startApp").invoke(demo);
	}

	/** The test's way past the language menu: the intro's next sub-state, the loading tick. */
	static void pastLanguageMenu() {
		assertEquals(0, num("state"));
		phone.set(G, "currentCommand", 1);
		assertTrue(phone.waitFor(G, "currentCommand", 3));
	}

	/** Shows the game's main menu: starts the game when needed (sound off, the intro skipped by keys). */
	static void mainMenu() throws Exception {
		if (phone == null || phone.destroyed || stale) startGame();
		if (num("state") == 0) {
			pastLanguageMenu();
			phone.press(Phone.DOWN);
			phone.press(Phone.FIRE);
			for (int i = 0; i < 40 && num("state") == 0; i++) phone.press(Phone.LEFT);
		}
		for (int i = 0; i < 6 && num("state") == 1 && num("currentCommand") != 0; i++) phone.press(Phone.RIGHT_SOFT);
		assertTrue(phone.waitFor(G, "state", 1));
		assertTrue(phone.waitFor(G, "currentCommand", 0));
	}

	/** Moves the main-menu list to the item with this label and chooses it. */
	static void choose(String label) {
		int index = Arrays.asList((String[]) phone.get(G, "mainMenuItems")).indexOf(label);
		assertTrue(label, index >= 0);
		for (int i = 0; i < 10 && num("currentIndex") != index; i++) phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
	}

	static int num(String field) {
		return ((Number) phone.get(G, field)).intValue();
	}

	static String shown() {
		return ((String[]) phone.get(G, "messages"))[0];
	}

	/** A static call of the game by method handle (reflective calls fail after a few under the MIDlet loader). */
	static Object call(String name, Object... args) throws Throwable {
		for (Method m : phone.suiteClass(G).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** Rebuilds the main menu as after a played level, and shows it again (via High Scores and Back). */
	static void rebuildMenu(boolean demo, int levelsReached) throws Throwable {
		phone.set(G, "demoEnabled", demo);
		phone.set(G, "elapsedTime", levelsReached);
		call("buildMenu");
		choose("High Scores");
		phone.press(Phone.RIGHT_SOFT);
		assertTrue(phone.waitFor(G, "currentCommand", 0));
	}

	@Test
	public void j12_startThroughLauncherShowsTheGameWithItsDemoProperties() throws Exception {
		startGame();
		assertEquals("game.GameCanvas", phone.current().getClass().getName());
		assertEquals("1.0.3", phone.get(G, "appVersion"));
		// demo 0's x-ms-demoUrl, not demo 1's y-ms-demoUrl; ms-demoMode gives a demo of 3 levels
		assertTrue(((String) phone.get(G, "demoUrl")).endsWith("t=exdd2"));
		assertEquals(Boolean.TRUE, phone.get(G, "demoEnabled"));
		assertEquals(3, num("demoLevels"));
		assertNull(phone.call("unnamed.Launcher", "getAppProperty", ""));
		// no saved record yet: a fresh state
		assertEquals(0, num("elapsedTime"));
		assertEquals(50, ((int[]) phone.get(G, "levelScores")).length);
		// ms-multiLang opens the language menu first
		assertEquals(7, num("languageFlags"));
		assertEquals(0, num("state"));
	}

	@Test
	public void j13_introRunsFromBehindTheLanguageMenuToTheMainMenu() throws Exception {
		if (phone == null || phone.destroyed || num("state") != 0) startGame();
		pastLanguageMenu();
		assertEquals(2, num("currentState")); // the Yes/No sound question
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(Boolean.FALSE, phone.get(G, "soundEnabled"));
		for (int sub = 4; sub <= 9; sub++) assertTrue("intro step " + sub, phone.waitFor(G, "currentCommand", sub));
		assertEquals(100, num("loadProgress")); // the background load ran to its end
		assertTrue(phone.waitFor(G, "splashIndex", 1));
		assertEquals(Boolean.TRUE, phone.get(G, "frameShown")); // the title splash turns the frame on
		assertTrue(phone.waitFor(G, "state", 1));
		assertTrue(phone.waitFor(G, "currentCommand", 0));
	}

	@Test
	public void j14_mainMenuItemsAsBuilt() throws Throwable {
		mainMenu();
		assertArrayEquals(new String[] { "Buy Full Game", "Demo", "High Scores", "Options", "Help", "About", "Exit" },
				(String[]) phone.get(G, "mainMenuItems"));
		phone.press(Phone.DOWN);
		PlayJobsTest.assertOnCleanPanel(phone, "menu-moved");
		// a full game with a played level offers Endless after the story item
		rebuildMenu(false, 3);
		assertEquals("Endless", ((String[]) phone.get(G, "mainMenuItems"))[1]);
		rebuildMenu(true, 0);
		assertEquals("Buy Full Game", ((String[]) phone.get(G, "mainMenuItems"))[0]);
	}

	@Test
	public void j15_levelSelectCappedByTheDemoAndEndlessSelect() throws Throwable {
		mainMenu();
		phone.set(G, "elapsedTime", 10);
		choose("Demo");
		assertEquals(19, num("currentCommand"));
		assertTrue(shown().contains("3 levels"));
		phone.press(Phone.FIRE);
		assertEquals(13, num("currentCommand"));
		assertEquals(2, num("maxScore")); // demo cap: level 3 of chapter 1
		assertEquals("Chapter 1 - Day 3", new String(((char[][]) phone.get(G, "boardLines"))[0]));
		phone.press(Phone.LEFT);
		phone.press(Phone.LEFT);
		phone.press(Phone.LEFT);
		assertEquals(0, num("currentScore"));
		phone.press(Phone.UP);
		assertEquals(2, num("currentScore"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(19, num("currentCommand"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, num("currentCommand"));

		rebuildMenu(false, 12);
		choose("Endless");
		assertEquals(14, num("currentCommand"));
		assertEquals(5, num("maxScore"));
		assertEquals(3, num("currentScore"));
		phone.press(Phone.UP);
		assertEquals(5, num("currentScore"));
		assertEquals(((String[]) phone.get(G, "optionLabels"))[1], new String(((char[][]) phone.get(G, "boardLines"))[0]));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, num("currentCommand"));
		rebuildMenu(true, 0);
	}

	@Test
	public void j16_scoresOptionsHelpAbout() throws Exception {
		mainMenu();
		((int[]) phone.get(G, "levelScores"))[0] = 1234;
		choose("High Scores");
		assertTrue(shown().contains("1234"));
		phone.press(Phone.RIGHT_SOFT);

		choose("Options");
		assertEquals(1, num("currentState"));
		phone.press(Phone.FIRE); // Sound
		assertEquals(3, num("currentState"));
		phone.press(Phone.FIRE);
		assertEquals(Boolean.TRUE, phone.get(G, "soundEnabled"));
		phone.press(Phone.FIRE);
		assertEquals(Boolean.FALSE, phone.get(G, "soundEnabled"));
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE); // Reset progress
		assertEquals(2, num("currentState"));
		phone.press(Phone.FIRE); // Yes
		assertEquals(1, num("currentState"));
		assertEquals(0, ((int[]) phone.get(G, "levelScores"))[0]);
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, num("currentCommand"));

		choose("Help");
		assertEquals(0, num("currentState"));
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(4, num("currentState"));
		assertEquals(phone.get(G, "thirdText"), phone.get(G, "messageText"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, num("currentState"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, num("currentCommand"));

		choose("About");
		assertEquals(7, num("currentCommand"));
		assertTrue(shown().contains("\nv1.0.3"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, num("currentCommand"));
	}

	@Test
	public void j20_recordWrittenOnLeavingOptionsAndReadAtTheNextStart() throws Throwable {
		mainMenu();
		phone.set(G, "elapsedTime", 4);
		((int[]) phone.get(G, "levelScores"))[3] = 500;
		((boolean[]) phone.get(G, "levelPassed"))[3] = true;
		((int[]) phone.get(G, "bonusScores"))[2] = 70;
		choose("Options");
		phone.press(Phone.RIGHT_SOFT);
		byte[] record = (byte[]) call("readRecord", 0, 1);
		assertEquals(512, record.length);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		assertEquals(4, in.readInt());

		launch(); // the next start of the game on this phone reads the record
		stale = true;
		assertEquals(4, num("elapsedTime"));
		assertEquals(500, ((int[]) phone.get(G, "levelScores"))[3]);
		assertTrue(((boolean[]) phone.get(G, "levelPassed"))[3]);
		assertEquals(70, ((int[]) phone.get(G, "bonusScores"))[2]);
	}

	@Test
	public void j21_buyOpensTheDemoLinkAndEnds() throws Exception {
		mainMenu();
		try {
			choose("Buy Full Game");
		} catch (RuntimeException endedDuringTheKey) {
			assertTrue(phone.destroyed);
		}
		for (int i = 0; i < 40 && !phone.destroyed; i++) Phone.pause(50);
		assertTrue(phone.destroyed);
		// screen 18 confirms on every frame until the application has ended: each request is the demo link
		assertFalse(phone.requests.isEmpty());
		for (String url : phone.requests) assertTrue(url, url.endsWith("t=exdd2"));
	}
}
