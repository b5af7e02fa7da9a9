package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/** The rules the launcher's screens rest on: key masks and soft keys, the mode stack, pack reading, the locale choice. */
public class LauncherRulesTest {
	static final String GE = "unnamed.GameEngine", GC = "unnamed.GameController";
	private Phone phone;

	@After
	public void stop() {
		if (phone != null && !phone.destroyed) Display.getDisplay(phone.midlet).setCurrent(new Form(""));
		Phone.pause(300);
	}

	private void languageMenu() {
		phone = Phone.start("unnamed.Game_TST_2P");
		assertTrue(phone.waitFor(GE, "gameMode", 5));
	}

	private int selection() {
		return ((int[]) ((Object[]) phone.get(GE, "gameState"))[1])[3];
	}

	/** The entry of a launcher resource id, as text (raw UTF-8 or a list of ids). */
	private String read(int id) throws Exception {
		DataInputStream in = (DataInputStream) phone.call(GE, "openResource", id);
		byte[] data = new byte[in.available()];
		in.readFully(data);
		return new String(data, "UTF-8");
	}

	@Test
	public void keyMasksAndSoftKeysThatOnlyActWhileTheyHaveALabel() throws Exception {
		languageMenu();
		assertEquals(0x01008010, phone.call(GE, "keyToMask", (int) '5')); // SELECT + FIRE + key 5
		assertEquals(0x00040100, phone.call(GE, "keyToMask", (int) '2')); // UP + key 2
		assertEquals(0x01000010, phone.call(GE, "keyToMask", Phone.FIRE));
		assertEquals(64, phone.call(GE, "keyToMask", Phone.LEFT));
		assertEquals(0x02000000, phone.call(GE, "keyToMask", -20));
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(GE, "gameMode", 8));
		phone.press(Phone.RIGHT_SOFT);
		assertTrue(phone.waitFor(GE, "gameMode", 102));
		for (int i = 0; i < 200 && Boolean.TRUE.equals(phone.get(GC, "transitioning")); i++) Phone.pause(50);
		// the main menu shows no right soft key and has nothing to go back to: Back and right soft do nothing
		phone.press(Phone.RIGHT_SOFT);
		phone.press(-8);
		assertEquals(102, phone.get(GE, "gameMode"));
		assertEquals(0, phone.get(GE, "menuState"));
		assertFalse(phone.destroyed);
		phone.press('5'); // '5' is OK: opens Demos
		assertTrue(phone.waitFor(GE, "gameMode", 103));
	}

	@Test
	public void backPopsTheModeStackWithItsMenuSelectionAndDoesNothingOnAnEmptyStack() {
		languageMenu();
		phone.press(Phone.DOWN);
		assertEquals(1, selection());
		phone.call(GE, "pushMode");
		phone.press(Phone.UP);
		assertEquals(0, selection());
		phone.press(-8);
		assertEquals(0, phone.get(GE, "modeStackSize"));
		assertEquals(5, phone.get(GE, "gameMode"));
		assertEquals(1, selection());
		phone.press(-8); // empty stack, not the sound question: stays
		assertEquals(5, phone.get(GE, "gameMode"));
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(GE, "gameMode", 8));
		assertEquals(1, phone.get(GE, "localeIndex"));
	}

	@Test
	public void packEntriesReadBackwardsAndAcrossPacks() throws Exception {
		languageMenu();
		assertTrue(read(0x21FF0305).startsWith("Showcase 3"));
		assertEquals("OK", read(0x21FF0128)); // earlier entry: the pack is opened again
		assertEquals("Do you want\nto exit?", read(0x21FF0137));
		int[] about = (int[]) phone.call(GE, "loadIntArray", 0x250B0119); // a list in another pack
		assertEquals(1, about.length);
		assertEquals(0x21FF0300, about[0]);
		assertEquals("Back", read(0x21FF016F)); // and back to the locale pack
	}

	@Test
	public void localeChoiceSelectsThePackAndDropsCachedStrings() {
		languageMenu();
		assertEquals("Back", phone.call(GE, "getString", 0x21FF016F));
		phone.call(GE, "setLocale", "de");
		assertEquals(1, phone.get(GE, "localeIndex"));
		assertEquals("Zurück", phone.call(GE, "getString", 0x21FF016F));
		phone.call(GE, "setLocale", "fr"); // not in the table: the first locale
		assertEquals(0, phone.get(GE, "localeIndex"));
		assertEquals("Back", phone.call(GE, "getString", 0x21FF016F));
		phone.call(GE, "setLocale", "multi"); // none until the language menu chooses
		assertEquals(-1, phone.get(GE, "localeIndex"));
	}
}
