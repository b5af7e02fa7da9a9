package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play, level results and upgrades, the pause menu and the demo's level cap: the game started through the launcher (demo 0), set past its
 * language menu (the only step the test takes by reflection), then played with the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
	static final String G = "game.GameScreen";
	static final int BACK = -8;
	static Phone phone;

	/**
	 * Launcher demo 0, past the language menu, sound on, main menu Story, level select, level 0 intro. The suite
	 * runs demo 0 as a demo (ms-demoMode); fullGame turns that off before the game starts, to reach the full
	 * game's pause menu (Restart, Exit with confirm); the demo tests turn it on again.
	 */
	static Phone boot(boolean fullGame) throws Exception {
		Phone p = Phone.start("unnamed.Game_TST_2P");
		assertTrue(p.waitFor("unnamed.GameEngine", "gameMode", 5));
		p.set("unnamed.GameEngine", "gameThread", null);
		Phone.pause(300);
		Class<?> lc = p.suiteClass("unnamed.Launcher");
		Object launcher = lc.getConstructor(MIDlet.class, int.class).newInstance(p.midlet, 0);
		p.set("unnamed.GameEngine", "launcher", launcher);
		lc.getMethod("startApp").invoke(launcher);
		assertTrue(p.waitFor(G, "currentCommand", 0));
		synchronized (p.suiteClass(G)) {
			p.call(G, "setIntroState", 1);
		}
		assertTrue(p.waitFor(G, "currentCommand", 3));
		p.press(Phone.LEFT_SOFT);
		for (int i = 0; i < 60 && !p.get(G, "state").equals(1); i++) {
			if (i % 3 == 0) p.press(Phone.FIRE);
			Phone.pause(150);
		}
		for (int i = 0; i < 8 && !p.get(G, "storyLabel").equals(p.call(G, "getSelectedLine")); i++) p.press(Phone.DOWN);
		if (fullGame) p.set(G, "demoEnabled", false);
		for (int i = 0; i < 40 && !p.get(G, "state").equals(2); i++) {
			if (i % 3 == 0) p.press(Phone.FIRE);
			Phone.pause(150);
		}
		assertTrue(p.waitFor(G, "currentCommand", 1));
		return p;
	}

	@BeforeClass
	public static void start() throws Exception {
		phone = boot(true);
	}

	static int field(Object o, String name) {
		try {
			return o.getClass().getField(name).getInt(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object cell(int i) {
		return ((Object[]) phone.get(G, "tables"))[i];
	}

	static int hand(int i) {
		return ((int[]) phone.get(G, "hands"))[i];
	}

	static int num(String name) {
		return ((Number) phone.get(G, name)).intValue();
	}

	interface Cond {
		boolean ok();
	}

	static boolean await(Cond c, int ms) {
		for (int t = 0; t < ms; t += 50) {
			if (c.ok()) return true;
			Phone.pause(50);
		}
		return c.ok();
	}

	static boolean idle() {
		return phone.get(G, "pathHead").equals(phone.get(G, "pathTail"))
				&& phone.get(G, "clickHead").equals(phone.get(G, "clickTail"));
	}

	/** Saves the phone's screen after its next whole frame outside the repository and returns its pixels. */
	static int[] shot(Phone phone, String name) throws Exception {
		Phone.pause(300);
		final int[] px = new int[240 * 320];
		phone.afterFrame(() -> screen(phone).getRGB(0, 0, 240, 320, px, 0, 240));
		return save(px, name);
	}

	static java.awt.image.BufferedImage screen(Phone phone) {
		return (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) phone.getDisplayComponent()
				.getDisplayImage()).getImage();
	}

	static int[] save(int[] px, String name) throws Exception {
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, 240, 320, px, 0, 240);
		java.io.File dir = new java.io.File(System.getProperty("java.io.tmpdir"), "play-screens");
		dir.mkdirs();
		javax.imageio.ImageIO.write(b, "png", new java.io.File(dir, name + ".png"));
		return b.getRGB(0, 0, 240, 320, null, 0, 240);
	}

	/**
	 * The shown dialog stands on a clean panel: right after a whole frame, the phone's screen is that frame drawn
	 * after a full redraw.
	 */
	static void assertOnCleanPanel(Phone phone, String name) throws Exception {
		Phone.pause(300);
		final int[] shown = new int[240 * 320], redrawn = new int[240 * 320];
		phone.afterFrame(() -> {
			screen(phone).getRGB(0, 0, 240, 320, shown, 0, 240);
			Image im = Image.createImage(240, 320);
			phone.set(G, "repaintPending", true);
			phone.set(G, "fullRedraw", true);
			phone.call(G, "render", im.getGraphics());
			im.getRGB(redrawn, 0, 240, 0, 0, 240, 320);
		});
		assertArrayEquals(name + " is drawn over what was there before", save(redrawn, name + "-redrawn"), save(shown, name));
	}

	@Test
	public void job17_aGroupIsSeatedServedAndPaysThroughTheKeys() throws Exception {
		assertNotNull(phone.get(G, "levelTitle"));
		assertTrue(num("expertGoal") > num("levelGoal"));
		assertEquals(-1, field(cell(1), "location"));
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "currentCommand", 0));
		final Vector<?> queue = (Vector<?>) phone.get(G, "customers");
		assertTrue(await(() -> queue.size() > 0, 5000));
		assertNotNull("tutorial level shows its message", phone.get(G, "pendingText"));
		phone.press(Phone.FIRE);
		phone.press('4');
		assertTrue(await(() -> field(cell(0), "tableState") == 1 && queue.size() == 0, 2000));
		assertTrue(await(() -> field(cell(0), "tableState") == 2, 15000));
		phone.press('4');
		assertTrue(await(() -> hand(0) == 1 && num("money") > 0, 5000));
		shot(phone, "play");
		int afterOrder = num("money");
		phone.press('1');
		final int[] refs = (int[]) phone.get(G, "counterOrders");
		assertTrue(await(() -> refs[0] + refs[1] + refs[2] + refs[3] == 8, 15000));
		assertTrue(await(PlayJobsTest::idle, 5000));
		phone.press('4');
		assertTrue(await(() -> hand(0) == 3, 5000));
		phone.press('4');
		assertTrue(await(() -> field(cell(0), "tableState") == 4 && num("money") > afterOrder, 5000));
		assertTrue(await(() -> field(cell(0), "tableState") == 5, 15000));
		int beforePay = num("money");
		phone.press('4');
		assertTrue(await(() -> field(cell(0), "tableState") == 6, 5000));
		assertTrue(num("money") > beforePay);
		phone.press('4');
		assertTrue(await(() -> hand(0) == 4 && field(cell(0), "tableState") == 0, 5000));
		phone.press('3');
		assertTrue(await(() -> hand(0) == 0 && hand(1) == 0, 5000));
		// A waiting group out of patience walks out and costs money.
		assertTrue(await(() -> queue.size() > 0, 10000));
		final int waiting = queue.size();
		int before = num("money");
		Object group = queue.elementAt(0);
		group.getClass().getField("health").setInt(group, 0);
		assertTrue(await(() -> queue.size() == waiting - 1, 2000));
		assertTrue(num("money") < before);
	}

	/** Lets the level run out at once: no more arrivals, the queue gone, the tutorial over, the expert goal made. */
	static void runOut() throws Exception {
		synchronized (phone.suiteClass(G)) {
			Vector<?> queue = (Vector<?>) phone.get(G, "customers");
			for (Object c : queue) c.getClass().getMethod("release").invoke(c);
			queue.removeAllElements();
			phone.set(G, "customerTotal", num("nextArrival"));
			phone.set(G, "activeCount", 0);
			phone.set(G, "tutorialMode", 2);
			phone.set(G, "money", Math.max(num("levelGoal"), num("expertGoal")));
		}
		assertTrue(await(() -> idle() && hand(0) == 0 && hand(1) == 0, 5000));
		assertTrue(phone.waitFor(G, "currentCommand", 2));
	}

	@Test
	public void job18_levelResultsNextLevelAndUpgradePicker() throws Exception {
		runOut();
		assertOnCleanPanel(phone, "results");
		assertEquals(1, num("currentScore"));
		assertTrue(((int[]) phone.get(G, "levelScores"))[0] >= num("expertGoal"));
		// The next level is endless play (as its menu item starts it), where an upgrade point opens the picker on FIRE.
		phone.set(G, "endlessMode", true);
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "currentCommand", 1));
		assertOnCleanPanel(phone, "next-intro");
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "currentCommand", 0));
		phone.set(G, "upgradesLeft", 1);
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "currentCommand", 7));
		assertTrue(num("itemCount") > 0);
		shot(phone, "upgrades");
		phone.press(Phone.RIGHT);
		assertOnCleanPanel(phone, "upgrade-moved");
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "currentCommand", 0));
		assertEquals(0, num("upgradesLeft"));
		// With the boost and device upgrades: '3' twice fetches the boost, '0' switches the device on.
		phone.set(G, "boostLevel", 1);
		phone.set(G, "deviceLevel", 1);
		assertTrue(await(PlayJobsTest::idle, 5000));
		phone.press('3');
		phone.press('3');
		assertTrue(await(() -> hand(0) == 5 || hand(1) == 5, 8000));
		phone.press('0');
		assertTrue(await(() -> (Boolean) phone.get(G, "deviceActive"), 8000));
	}

	static int countAbsent() {
		int n = 0;
		for (Object c : (Object[]) phone.get(G, "tables")) if (field(c, "location") == -1) n++;
		return n;
	}

	/** The selected line of the shown list (getSelectedLine, read from its fields). */
	static String selected() {
		return ((String[]) phone.get(G, "messages"))[num("currentIndex")];
	}

	static void choose(String item) {
		for (int i = 0; i < 6 && !item.equals(selected()); i++) phone.press(Phone.DOWN);
		assertEquals(item, selected());
		phone.press(Phone.FIRE);
	}

	@Test
	public void job19_pauseMenuRestartOptionsHelpExitResume() throws Exception {
		phone.press(BACK);
		assertTrue(phone.waitFor(G, "currentCommand", 3));
		shot(phone, "pause");
		choose((String) phone.get(G, "restartItem"));
		assertTrue(phone.waitFor(G, "currentCommand", 6));
		choose((String) phone.get(G, "yesText"));
		assertTrue(phone.waitFor(G, "currentCommand", 1));
		assertEquals(0, num("money"));
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "currentCommand", 0));
		phone.press(BACK);
		assertTrue(phone.waitFor(G, "currentCommand", 3));
		choose((String) phone.get(G, "optionsItem"));
		assertTrue(phone.waitFor(G, "currentCommand", 5));
		phone.press(BACK);
		assertTrue(phone.waitFor(G, "currentCommand", 3));
		choose((String) phone.get(G, "helpItem"));
		assertTrue(phone.waitFor(G, "currentCommand", 4));
		phone.press(BACK);
		assertTrue(phone.waitFor(G, "currentCommand", 3));
		choose((String) phone.get(G, "exitItem"));
		assertTrue(phone.waitFor(G, "currentCommand", 6));
		choose((String) phone.get(G, "noText"));
		assertTrue(phone.waitFor(G, "currentCommand", 3));
		for (int i = 0; i < 5; i++) phone.press(Phone.UP);
		choose((String) phone.get(G, "playItem"));
		assertTrue(phone.waitFor(G, "currentCommand", 0));
		assertEquals(2, num("state"));
	}

	@Test
	public void job21_demoLevelCapEndsOnTheDemoOverScreen() throws Exception {
		phone.set(G, "endlessMode", false);
		phone.set(G, "demoEnabled", true);
		phone.set(G, "demoLevels", 1);
		phone.set(G, "demoFlags", 1);
		runOut();
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "state", 1));
		int screen = num("currentCommand");
		assertTrue(screen == 21 || screen == 22);
	}
}
