package harness;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: a headless phone (MicroEmulator without a window) that runs the suite's MIDlet from
 * target/classes through the emulator's MIDlet class loader, with the suite's attributes, an in-memory
 * record store, and the phone's keys. It records the URLs the MIDlet asks the phone to open and whether
 * the MIDlet ended itself.
 */
public final class Phone implements org.microemu.EmulatorContext {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public final List<String> requests = new Vector<String>();
	public volatile boolean destroyed;
	public MIDlet midlet;
	private final DisplayComponent displayComponent = new NoUiDisplayComponent();
	private final InputMethod inputMethod = new J2SEInputMethod();
	private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	private final FontManager fontManager = new J2SEFontManager();

	public DisplayComponent getDisplayComponent() { return displayComponent; }
	public InputMethod getDeviceInputMethod() { return inputMethod; }
	public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
	public FontManager getDeviceFontManager() { return fontManager; }
	public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
	public boolean platformRequest(String url) { requests.add(url); return false; }

	/** Starts the suite's MIDlet class on a 240x320 phone. */
	public static Phone start(String midletClass) {
		final Phone phone = new Phone();
		Common emulator = new Common(phone) {
			public void notifyDestroyed(MIDletContext context) { phone.destroyed = true; }
		};
		List<String> args = new ArrayList<String>();
		String[] a = { "--rms", "memory", "--appclasspath", "target/classes", "--resizableDevice", "240", "320",
				midletClass, "--propertiesjad", "src/main/suite/MANIFEST.MF" };
		for (int i = 0; i < a.length; i++) args.add(a[i]);
		emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		phone.midlet = MIDletBridge.getCurrentMIDlet();
		return phone;
	}

	/**
	 * Presses and releases a key. After each, waits until the phone has painted three more frames: key events and
	 * paints share the phone's one event queue, and the game loop paints after each tick, so by then a tick has run
	 * after the key reached the game.
	 */
	public void press(int keyCode) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		pause(120);
		afterFrames(3, null, 2000);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
		pause(120);
		afterFrames(3, null, 2000);
	}

	/** Runs the task on the painting thread, right after the phone has painted its next whole frame. */
	public void afterFrame(Runnable task) {
		if (!afterFrames(1, task, 10000)) throw new IllegalStateException("no frame painted");
	}

	/** Waits until the phone has painted n more whole frames, then runs the task (if any) on the painting thread. */
	private boolean afterFrames(final int n, final Runnable task, long timeoutMillis) {
		if (destroyed) return false;
		final CountDownLatch painted = new CountDownLatch(n);
		DisplayRepaintListener listener = new DisplayRepaintListener() {
			public void repaintInvoked(MutableImage image) {
				if (painted.getCount() == 1 && task != null) task.run();
				painted.countDown();
			}
		};
		displayComponent.addDisplayRepaintListener(listener);
		try {
			return painted.await(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			displayComponent.removeDisplayRepaintListener(listener);
		}
	}

	public Displayable current() { return Display.getDisplay(midlet).getCurrent(); }

	/** Hides the shown screen behind another one, as the phone does for a call, then shows it again. */
	public void hideAndShow(Runnable whileHidden) {
		Display display = Display.getDisplay(midlet);
		Displayable shown = display.getCurrent();
		display.setCurrent(new Form(""));
		pause(300);
		whileHidden.run();
		display.setCurrent(shown);
		pause(300);
	}

	/** A static field of a class of the suite (loaded by the MIDlet class loader). */
	public Object get(String className, String field) {
		try {
			Field f = suiteClass(className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void set(String className, String field, Object value) {
		try {
			Field f = suiteClass(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a static method of a class of the suite by name and argument count. */
	public Object call(String className, String method, Object... args) {
		try {
			for (Method m : suiteClass(className).getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(null, args);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(method);
	}

	public Class<?> suiteClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	/** Waits up to ten seconds for a static int field to reach a value. */
	public boolean waitFor(String className, String field, int value) {
		for (int i = 0; i < 200; i++) {
			if (((Number) get(className, field)).intValue() == value) return true;
			pause(50);
		}
		return false;
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
