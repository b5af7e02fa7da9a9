/*
 * Drives the launcher MIDlet on an emulated phone, pressing keys through the harness Phone and
 * checking the static fields of GameEngine and GameController, which it reads by name. Each test
 * starts the MIDlet afresh. The helpers then walk it forward in order: the language menu (gameMode
 * 5), the sound question (8) and the main menu (102), where the grid cursor opens an item. The
 * game loop runs on its own thread, so most checks poll through until rather than read once. After
 * each test the screen is hidden so that the next start runs alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** What the launcher offers, each from a fresh start of the suite's MIDlet, driven by the phone's keys. */
public class LauncherJobsTest {
	/**
	 * Class names passed to phone.get, which reads a static field of that class.
	 */
	static final String GE = "unnamed.GameEngine", GC = "unnamed.GameController";
	/**
	 * Key code pressed as Back; the main menu, with nothing to return to, ignores it.
	 */
	static final int BACK = -8;
	private Phone phone;

	/** Hides the screen of the phone left behind, so that its threads go quiet before the next start. */
	@After
	public void stop() {
		// A destroyed MIDlet has no screen left to hide; otherwise a blank Form replaces the game
		// canvas.
		if (phone != null && !phone.destroyed) Display.getDisplay(phone.midlet).setCurrent(new Form(""));
		Phone.pause(300);
	}

	private Object get(String field) {
		return phone.get(GE, field);
	}

	/** Polls (up to ten seconds) until a static field of GameEngine or GameController equals a value. */
	private boolean until(String cls, String field, Object value) {
		// 200 tries of 50 ms give the ten seconds. value.equals is called on the expected value,
		// so it must not be null; a boxed int or boolean matches the field's boxed value.
		for (int i = 0; i < 200; i++) {
			if (value.equals(phone.get(cls, field))) return true;
			Phone.pause(50);
		}
		return false;
	}

	/** Start → language menu (first entry) → sound question answered with the given soft key. */
	private void startToSoundQuestion() {
		phone = Phone.start("unnamed.Game_TST_2P");
		assertTrue(until(GE, "gameMode", 5));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "gameMode", 8));
	}

	/** The main menu at rest (curtain open), music off. */
	private void mainMenu() {
		startToSoundQuestion();
		// The right soft key answers "No", so music stays off; job03 shows the left soft key
		// turning it on.
		phone.press(Phone.RIGHT_SOFT);
		assertTrue(until(GE, "gameMode", 102));
		// Waiting for the curtain to finish opening before the tests press the grid keys.
		assertTrue(until(GC, "transitioning", false));
	}

	/** Moves the grid cursor to an item (0..5, row by row) and presses OK. */
	private void open(int item) {
		// The grid has three columns and the cursor must start at 0. For item 4, 4 % 3 gives one
		// RIGHT, then DOWN moves it to the second row, so the cursor reaches 4.
		for (int i = 0; i < item % 3; i++) phone.press(Phone.RIGHT);
		if (item >= 3) phone.press(Phone.DOWN);
		// Confirms the cursor landed on the item before OK is pressed.
		assertEquals(item, get("cursorIndex"));
		phone.press(Phone.FIRE);
	}

	/** Opens a Yes/No question of the main menu and waits until it has faded in. */
	private void openQuestion(int item, int menuState) {
		open(item);
		assertEquals(menuState, get("menuState"));
		// The tests press their answer keys only once panelFade has reached 255.
		assertTrue(until(GE, "panelFade", 255));
	}

	@Test
	public void job01StartShowsTheLanguageMenuFromTheLocaleTable() {
		phone = Phone.start("unnamed.Game_TST_2P");
		assertTrue(until(GE, "gameMode", 5));
		String[] names = (String[]) get("localeValues");
		assertEquals("English", names[0]);
		assertEquals("Deutsch", names[1]);
		assertTrue(phone.current() instanceof javax.microedition.lcdui.Canvas);
	}

	@Test
	public void job02ChosenLanguageGivesThatPacksStrings() {
		phone = Phone.start("unnamed.Game_TST_2P");
		assertTrue(until(GE, "gameMode", 5));
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "gameMode", 8));
		assertEquals(1, get("localeIndex"));
		// The label is held as a char array, so it is turned into a String to compare.
		assertEquals("Zurück", new String((char[]) get("backLabel")));
		phone.press(Phone.RIGHT_SOFT);
		assertTrue(until(GE, "gameMode", 102));
		assertTrue(((String) get("aboutText")).startsWith("Demo-Starter"));
	}

	@Test
	public void job03SoundYesTurnsMusicOnThenSplashFadesToTheMainMenu() {
		startToSoundQuestion();
		phone.press(Phone.FIRE); // FIRE is no answer here
		assertEquals(8, get("gameMode"));
		phone.press(Phone.LEFT_SOFT);
		assertTrue(until(GE, "gameMode", 101)); // splash fade
		assertEquals(true, get("musicOn"));
		assertTrue(until(GE, "gameMode", 102));
		assertTrue(until(GC, "transitioning", false));
	}

	@Test
	public void job04ArrowsMoveTheGridCursorAndWrap() {
		mainMenu();
		// Arrows wrap: LEFT from 0 goes to 2 within the row, and UP from 2 goes to 5. DOWN then
		// returns to 2, and RIGHT wraps to 0.
		phone.press(Phone.LEFT);
		assertEquals(2, get("cursorIndex"));
		phone.press(Phone.UP);
		assertEquals(5, get("cursorIndex"));
		phone.press(Phone.DOWN);
		phone.press(Phone.RIGHT);
		assertEquals(0, get("cursorIndex"));
		// left idle, the cursor starts breathing (timer 4, 3 s)
		assertTrue(until(GE, "slotAnimating", true));
	}

	@Test
	public void job05DemoSlideOneStartsTheHostedGameAndBackReturns() {
		mainMenu();
		open(0);
		assertTrue(until(GE, "gameMode", 103));
		assertTrue(until(GC, "transitioning", false));
		// Back leaves the demo slides for the main menu. The cursor stays on item 0, so FIRE
		// reopens the slides.
		phone.press(BACK);
		assertTrue(until(GE, "gameMode", 102));
		assertTrue(until(GC, "transitioning", false));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "gameMode", 103));
		assertTrue(until(GC, "transitioning", false));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "gameMode", 13));
		// The hosted canvas can appear later than mode 13, so the test polls for up to five
		// seconds.
		for (int i = 0; i < 100 && !(phone.current() instanceof game.GameCanvas); i++) Phone.pause(50);
		assertEquals("game.GameCanvas", phone.current().getClass().getName());
		assertEquals(0, get("demoIndex"));
		assertFalse(phone.destroyed);
	}

	@Test
	public void job05DemoSlideTwoStartsTheStandInWhichEndsOnAKey() throws Exception {
		mainMenu();
		open(0);
		assertTrue(until(GE, "gameMode", 103));
		assertTrue(until(GC, "transitioning", false));
		phone.press(Phone.RIGHT);
		assertTrue(until(GE, "slideIndex", 1));
		assertTrue(until(GE, "wiping", false));
		phone.press(Phone.FIRE);
		for (int i = 0; i < 100 && !phone.current().getClass().getName().equals("demo.OtherDemo"); i++) Phone.pause(50);
		assertEquals("demo.OtherDemo", phone.current().getClass().getName());
		java.lang.reflect.Field name = phone.current().getClass().getDeclaredField("name");
		name.setAccessible(true);
		// The expected name is the value at the index of "MyDlet-Name" in the attribute-name
		// table.
		assertEquals(JADAttributeConstants.JAD_ATTRIBUTE_VALUES[java.util.Arrays.asList(JADAttributeConstants.JAD_ATTRIBUTE_NAMES).indexOf("MyDlet-Name")], name.get(phone.current())); // its MyDlet-Name
		MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.FIRE); // ends the application
		for (int i = 0; i < 100 && !phone.destroyed; i++) Phone.pause(50);
		assertTrue(phone.destroyed);
	}

	@Test
	public void job06ShowcaseOkRequestsThatSlidesUrlAndEnds() {
		mainMenu();
		open(1);
		assertTrue(until(GE, "gameMode", 104));
		assertTrue(until(GC, "transitioning", false));
		// LEFT from slide 0 wraps to slide 2.
		phone.press(Phone.LEFT);
		assertTrue(until(GE, "slideIndex", 2));
		assertTrue(until(GE, "wiping", false));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "gameMode", 13));
		for (int i = 0; i < 100 && !phone.destroyed; i++) Phone.pause(50);
		// The harness records each platform request; the one URL is slide 2's.
		assertEquals("[http://localhost/showcase/2]", phone.requests.toString());
		assertTrue(phone.destroyed);
	}

	@Test
	public void job07MoreGamesNoAndBackCloseYesRequestsTheUrl() {
		mainMenu();
		// Item 2 opens the question with menuState 3.
		openQuestion(2, 3);
		phone.press(Phone.RIGHT); // "No"
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "menuState", 0));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "panelFade", 255));
		// The right soft key closes the question like "No".
		phone.press(Phone.RIGHT_SOFT);
		assertTrue(until(GE, "menuState", 0));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "panelFade", 255));
		// The question opens with "Yes" chosen, so FIRE at once answers "Yes".
		phone.press(Phone.FIRE); // "Yes"
		for (int i = 0; i < 100 && !phone.destroyed; i++) Phone.pause(50);
		assertEquals("[http://localhost/more-games]", phone.requests.toString());
		assertTrue(phone.destroyed);
	}

	@Test
	public void job08MusicItemTurnsMusicOnAndOff() {
		mainMenu();
		open(3);
		assertEquals(true, get("musicOn"));
		assertTrue(get("currentPlayer") != null);
		phone.press(Phone.FIRE);
		assertEquals(false, get("musicOn"));
		assertEquals(null, get("currentPlayer"));
	}

	@Test
	public void job09AboutShowsTheSuiteVersionScrollsAndBackCloses() {
		mainMenu();
		openQuestion(4, 1);
		assertTrue(((String) get("aboutText")).contains("Version 1.0.3"));
		phone.press(Phone.DOWN);
		// Each press scrolls by one line.
		assertEquals(1, get("scrollOffset")); // one line a press
		phone.press(BACK);
		assertTrue(until(GE, "menuState", 0));
		assertEquals(false, get("menuVisible"));
	}

	@Test
	public void job10ExitNoAndBackCloseYesEnds() {
		mainMenu();
		openQuestion(5, 2);
		// LEFT wraps from "Yes" to "No".
		phone.press(Phone.LEFT); // "No" (wraps)
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "menuState", 0));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "panelFade", 255));
		phone.press(BACK);
		assertTrue(until(GE, "menuState", 0));
		phone.press(Phone.FIRE);
		assertTrue(until(GE, "panelFade", 255));
		phone.press(Phone.FIRE);
		for (int i = 0; i < 100 && !phone.destroyed; i++) Phone.pause(50);
		assertTrue(phone.destroyed);
		// Exit ends the application without a platform request.
		assertTrue(phone.requests.isEmpty());
	}

	@Test
	public void job11HiddenCanvasPausesTheLoopAndShowingResumesIt() {
		mainMenu();
		// The Runnable runs while the canvas is hidden. The RIGHT pressed there is not taken, so
		// the cursor is still 0 after the canvas is shown again.
		phone.hideAndShow(new Runnable() {
			public void run() {
				assertEquals(true, get("threadIdle"));
				phone.press(Phone.RIGHT); // not taken while paused
			}
		});
		assertEquals(false, get("threadIdle"));
		assertEquals(0, get("cursorIndex"));
		phone.press(Phone.RIGHT);
		assertEquals(1, get("cursorIndex"));
	}
}
