package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules play rests on, called in the running game while it waits on the level intro (the tick is idle there).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest {
	static final String G = "game.GameScreen";
	static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = PlayJobsTest.boot(false);
	}

	static int call(String name, Object... args) {
		Object r = phone.call(G, name, args);
		return r instanceof Boolean ? ((Boolean) r ? 1 : 0) : ((Number) r).intValue();
	}

	@Test
	public void tablesAndLocationGroups() {
		// Locations 0-7 are the stations, 8-10 and 11-13 the two table rows, 14-16 the bottom stations.
		int[] locs = {0, 7, 8, 10, 11, 13, 14, 16};
		int[] tables = new int[locs.length];
		int[] groups = new int[locs.length];
		for (int i = 0; i < locs.length; i++) {
			tables[i] = call("tableIndex", locs[i]);
			groups[i] = call("locationGroup", locs[i]);
		}
		assertArrayEquals(new int[] {-1, -1, 0, 2, 3, 5, -1, -1}, tables);
		assertArrayEquals(new int[] {0, 0, 1, 1, 2, 2, 3, 3}, groups);
	}

	@Test
	public void twoHandsFillInOrderAndEmptyByItemAndTable() {
		int[] hands = (int[]) phone.get(G, "hands");
		int[] targets = (int[]) phone.get(G, "handItems");
		assertEquals(1, call("addSlot", (byte) 1, 8));
		assertEquals(1, call("addSlot", (byte) 3, 10));
		assertEquals(0, call("addSlot", (byte) 4, 9));
		assertArrayEquals(new int[] {1, 3}, hands);
		assertArrayEquals(new int[] {8, 10}, targets);
		assertEquals(1, call("findSlotType", 3));
		assertEquals(0, call("removeSlot", 3, 8));
		assertEquals(1, call("removeSlot", 3, 10));
		assertEquals(-1, call("findSlotType", 3));
		phone.call(G, "clearSlot", 0);
		assertArrayEquals(new int[] {0, 0}, hands);
	}

	@Test
	public void upgradeChoicesStopAtTheirLimits() {
		phone.set(G, "endlessMode", true);
		phone.call(G, "initLevel", 0);
		phone.call(G, "prepareUpgrades");
		byte[] choices = (byte[]) phone.get(G, "upgradeChoices");
		// Endless chapter 0 stage 0 starts with a table to buy: it is offered first, then three stats.
		assertEquals(5, choices[0]);
		for (byte c : choices) assertTrue(c >= 0 && c < 5 || c == 5 && c == choices[0]);
		// Boost (4) and device (3) rise one step a choice and stop at their top level.
		for (int n = 0; n < 8; n++) {
			choices[0] = (byte) (n % 2 == 0 ? 4 : 3);
			phone.call(G, "applyUpgrade", 0);
		}
		assertEquals(3, ((Number) phone.get(G, "boostLevel")).intValue());
		int device = ((Number) phone.get(G, "deviceLevel")).intValue();
		int[] layout = (int[]) phone.get(G, "deviceTimings");
		assertEquals(Math.min(4, layout.length / 3 - 2), device);
		phone.set(G, "endlessMode", false);
	}

	static int[] route() {
		int[] ring = (int[]) phone.get(G, "pathQueue");
		int head = ((Number) phone.get(G, "pathHead")).intValue();
		int tail = ((Number) phone.get(G, "pathTail")).intValue();
		int[] r = new int[(tail - head + ring.length) % ring.length];
		for (int i = 0; i < r.length; i++) r[i] = ring[(head + i) % ring.length];
		phone.set(G, "pathHead", phone.get(G, "pathTail"));
		return r;
	}

	@Test
	public void endlessRoutesSpawnsAndChainBonus() {
		// Endless chapter 0, stage 0: tables 1, 3 and 5 (locations 9, 11, 13), the waitress at location 0.
		phone.set(G, "endlessMode", true);
		phone.call(G, "initLevel", 0);
		// Crossing the table rows goes through a column gap (node 17 and up), a move within a row goes straight.
		phone.call(G, "queueMove", 11);
		phone.call(G, "advanceQueue");
		int[] across = route();
		assertEquals(3, across.length);
		assertTrue(across[0] >= 17);
		assertArrayEquals(new int[] {11, -1}, new int[] {across[1], across[2]});
		phone.call(G, "queueMove", 13);
		phone.call(G, "advanceQueue");
		assertArrayEquals(new int[] {13, -1}, route());
		// Arrivals: kinds by this stage's weights (kind 1 or 3), 1 to 4 persons, at most six waiting.
		Vector<?> queue = (Vector<?>) phone.get(G, "customers");
		for (int n = 0; n < 8; n++) phone.call(G, "addCustomer");
		assertEquals(6, queue.size());
		for (Object c : queue) {
			int kind = PlayJobsTest.field(c, "kind");
			int persons = PlayJobsTest.field(c, "guestCount");
			assertTrue(kind == 1 || kind == 3);
			assertTrue(persons >= 1 && persons <= 4);
		}
		// The same task again pays its base once more each time (20, 40, 60), another task starts over.
		phone.set(G, "money", 0);
		phone.set(G, "playerLocation", 9); // awarded at the table the waitress stands at
		phone.call(G, "awardBonus", 0);
		phone.call(G, "awardBonus", 0);
		phone.call(G, "awardBonus", 0);
		phone.call(G, "awardBonus", 1);
		assertEquals(20 + 40 + 60 + 40, ((Number) phone.get(G, "money")).intValue());
		phone.set(G, "endlessMode", false);
	}

	@Test
	public void seatingNeedsAFreeTableWithSeatsAndServingTheTablesOwnDish() throws Exception {
		phone.set(G, "endlessMode", true);
		phone.call(G, "initLevel", 0);
		Object table = ((Object[]) phone.get(G, "tables"))[1]; // location 9, four seats
		Class<?> group = phone.suiteClass("game.ActorChecks");
		java.lang.reflect.Constructor<?> make = group.getConstructor(int.class, int.class, int.class, int[].class);
		java.lang.reflect.Method place = table.getClass().getMethod("place", group);
		java.lang.reflect.Method interact = table.getClass().getMethod("interact");
		java.lang.reflect.Method show = group.getMethod("setState", int.class);
		Object five = make.newInstance(1, 5, 0, new int[] {1, 2, 3, 4, 5, 1});
		Object two = make.newInstance(1, 2, 0, new int[] {1, 2, 0, 0, 0, 0});
		Object one = make.newInstance(1, 1, 0, new int[] {3, 0, 0, 0, 0, 0});
		for (Object g : new Object[] {five, two, one}) show.invoke(g, 1); // waiting in the queue
		assertEquals(false, place.invoke(table, five));
		assertEquals(true, place.invoke(table, two));
		assertEquals(false, place.invoke(table, one));
		table.getClass().getMethod("activate", int.class).invoke(table, 3);
		phone.set(G, "playerLocation", 9);
		assertEquals(1, call("addSlot", (byte) 3, 13));
		assertEquals(false, interact.invoke(table));
		assertEquals(3, PlayJobsTest.field(table, "tableState"));
		assertEquals(1, call("addSlot", (byte) 3, 9));
		assertEquals(true, interact.invoke(table));
		assertEquals(4, PlayJobsTest.field(table, "tableState"));
		assertArrayEquals(new int[] {3, 0}, (int[]) phone.get(G, "hands"));
		phone.call(G, "clearSlot", 0);
		phone.set(G, "endlessMode", false);
	}

	@Test
	public void aSharedSpriteDrawsItsOwnRegionFlippedAndAWaitingPairGroupDrawsItsOwnSprite() throws Exception {
		// a 4x2 image, red on its left half and blue on its right; the sprite sharing it is its left 2x2
		java.awt.image.BufferedImage art = new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) art.setRGB(x, y, x < 2 ? 0xff0000 : 0x0000ff);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(art, "png", png);
		Class<?> sprite = phone.suiteClass("game.Sprite");
		java.lang.reflect.Constructor<?> whole = sprite.getDeclaredConstructor(byte[].class);
		java.lang.reflect.Constructor<?> part = sprite.getDeclaredConstructor(sprite, int.class, int.class);
		whole.setAccessible(true);
		part.setAccessible(true);
		Object left = part.newInstance(whole.newInstance((Object) png.toByteArray()), 2, 2);
		Image shown = Image.createImage(2, 2);
		sprite.getField("transform").setInt(left, 2); // mirrored
		sprite.getMethod("drawAnchored", Graphics.class, int.class, int.class, int.class).invoke(left, shown.getGraphics(), 0, 0, 20);
		int[] pixels = new int[4];
		shown.getRGB(pixels, 0, 2, 0, 0, 2, 2);
		for (int p : pixels) assertEquals(0xff0000, p & 0xffffff);
		Class<?> group = phone.suiteClass("game.ActorChecks");
		Object pair = group.getConstructor(int.class, int.class, int.class, int[].class).newInstance(5, 2, 0, new int[] {1, 2, 0, 0, 0, 0});
		group.getMethod("setState", int.class).invoke(pair, 1); // waiting in the queue, no pair sprites yet
		group.getMethod("drawSprite", Graphics.class, int.class, int.class, int.class, int.class, int.class)
				.invoke(pair, shown.getGraphics(), 1, 1, 1, 0, 0);
		group.getMethod("release").invoke(pair);
	}

	/** Runs last: the demo's time limit (ms-demoDuration, here 1 s) ends play on the demo-over screen. */
	@Test
	public void zDemoTimeLimitEndsPlay() {
		assertTrue((Boolean) phone.get(G, "demoEnabled"));
		phone.set(G, "demoDuration", 1);
		phone.set(G, "demoFlags", 2);
		phone.press(Phone.FIRE);
		assertTrue(phone.waitFor(G, "currentCommand", 0));
		assertTrue(phone.waitFor(G, "state", 1));
		int screen = ((Number) phone.get(G, "currentCommand")).intValue();
		assertTrue(screen == 21 || screen == 22);
	}
}
