package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class LauncherJobsTest {
	private static Phone phone;

	@BeforeClass
	public static void start() {
		phone = Phone.start("unnamed.Game_TST_2P");
	}

	@Test
	public void startShowsTheLanguageMenu() {
		assertTrue(phone.waitFor("unnamed.GameEngine", "gameMode", 5));
	}
}
