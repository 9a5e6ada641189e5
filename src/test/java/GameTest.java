import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Runs GMidlet in MicroEmulator, headless and in-process, with a file record store under
 * user.home (target/test-home). Keys go in through the display; the game's statics are read
 * and set by reflection on the classes of the MIDlet's own class loader.
 */
public abstract class GameTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int STAR = '*';
	static final File STORE = new File(System.getProperty("user.home"), ".microemulator");

	Object midlet;
	ClassLoader loader;
	Thread game;

	interface Body {
		void run() throws Exception;
	}

	@Before
	public void startFresh() throws Exception {
		delete(STORE);
		start();
	}

	@After
	public void stop() throws Exception {
		if (midlet == null) {
			return;
		}
		Object canvas = get("GMidlet", "canvas");
		if (canvas != null) {
			set(canvas, "paused", false);
		}
		set("MainCanvas", "scene", -1);
		if (game != null) {
			game.join(5000);
		}
		if (get("GMidlet", "instance") != null) {
			MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).destroyApp(true);
		}
		midlet = null;
	}

	/** Starts the MIDlet (again, on the same record store) and waits for its title scene. */
	void start() throws Exception {
		start("target/game.jad");
	}

	void start(String jad) throws Exception {
		Headless.main(new String[] { "--rms", "file", "--propertiesjad", jad, "GMidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
		waitFor("title", () -> get("GMidlet", "canvas") != null && i("MainCanvas", "sceneStep") > 0);
		game = gameThread();
		waitFor("title shown", this::idle);
	}

	/** A value of the JAD the MIDlet runs with. */
	static String jad(String key) throws Exception {
		for (String line : java.nio.file.Files.readAllLines(new File("target/game.jad").toPath())) {
			if (line.startsWith(key + ":")) {
				return line.substring(key.length() + 1).trim();
			}
		}
		return null;
	}

	/** The game's record in its record store "tim", as the phone keeps it. */
	byte[] record() throws Exception {
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("tim", false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Title (sound off) and loading splash, its 3 s skipped, to the main menu. */
	void toMenu() throws Exception {
		press(SOFT_RIGHT);
		waitFor("loading", () -> scene() == 1 && i("MainCanvas", "sceneStep") == 2);
		set("MainCanvas", "timerCount", 0);
		press(FIRE);
		waitScene(2);
	}

	/** Waits for a scene to be entered (its first frame done). */
	void waitScene(int s) throws Exception {
		waitFor("scene " + s, () -> scene() == s && i("MainCanvas", "sceneStep") > 0);
	}

	/** From the title to a level (1..13, reached for the test if need be), its opening text on show. */
	void enterLevel(int level) throws Exception {
		if (scene() == 0) {
			toMenu();
		}
		set("MainCanvas", "unlockedLevel", Math.max(level - 1, i("MainCanvas", "unlockedLevel")));
		choose(0);
		waitScene(4);
		set("MainCanvas", "selectedItem", level - 1);
		press('5');
		waitFor("level " + level, () -> screen() != null && i(screen(), "state") == 1);
	}

	/** A level in play, its opening text dismissed. */
	void play(int level) throws Exception {
		enterLevel(level);
		press('5');
		waitFor("opening text dismissed", () -> get("MainCanvas", "textLines") == null);
	}

	/** From the main menu: level select, its first entry "continue". */
	void continueGame() throws Exception {
		choose(0);
		waitScene(4);
		assertEquals(text(11), ((Object[]) get("MainCanvas", "items"))[0].toString());
		press(FIRE);
		waitFor("the saved game", () -> screen() != null && i(screen(), "state") == 1 && player() != null);
	}

	/** Moves the menu selector to an item and chooses it. */
	void choose(int item) throws Exception {
		while (i("MainCanvas", "selectedItem") < item) {
			press(DOWN);
		}
		while (i("MainCanvas", "selectedItem") > item) {
			press(UP);
		}
		press(FIRE);
	}

	/** One press, seen by the game loop (it takes a frame to note a key down and one to note it up). */
	void press(int key) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
		int mask = (Integer) call("MainCanvas", "keyMask", key);
		display.keyPressed(key);
		waitFor("key down " + key, () -> (i("MainCanvas", "prevHeldKeys") & mask) != 0);
		display.keyReleased(key);
		waitFor("key up " + key, () -> (i("MainCanvas", "prevHeldKeys") & mask) == 0);
	}

	/** Holds a key down for a while. */
	void hold(int key, long millis) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
		display.keyPressed(key);
		Thread.sleep(millis);
		display.keyReleased(key);
	}

	int scene() throws Exception {
		return i("MainCanvas", "scene");
	}

	Object screen() throws Exception {
		return get("MainCanvas", "gameScreen");
	}

	Object player() throws Exception {
		return get("World", "player");
	}

	Object[] monsters() throws Exception {
		return (Object[]) get("GameScreen", "monsters");
	}

	/** Puts an enemy beside the player, dx pixels to the right, turned towards him. */
	void face(Object enemy, Object p, int dx) throws Exception {
		set(enemy, "posX", i(p, "posX") + (dx << 16));
		set(enemy, "posY", i(p, "posY"));
		set(enemy, "state", 0);
		set(enemy, "direction", dx > 0 ? 2 : 3);
		set(enemy, "stateTimer", 0);
		call(enemy, "updateAngle");
	}

	/** The menu items on show. */
	String items() throws Exception {
		return java.util.Arrays.toString((Object[]) get("MainCanvas", "items"));
	}

	/** Whether a text of the string table is on show, wrapped into lines. */
	boolean shows(int index) throws Exception {
		return shows(text(index));
	}

	boolean shows(String text) throws Exception {
		return shown().replaceAll("\\s", "").contains(text.replaceAll("\\s", ""));
	}

	/** Records the URLs the MIDlet asks the phone to open; with refuse, the phone refuses them. */
	List<String> platformRequests(boolean refuse) {
		MicroEmulator phone = MIDletBridge.getMicroEmulator();
		List<String> urls = new ArrayList<>();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MicroEmulator.class }, (proxy, m, args) -> {
			if (m.getName().equals("platformRequest")) {
				urls.add((String) args[0]);
				if (refuse) {
					throw new SecurityException("refused");
				}
			}
			try {
				return m.invoke(phone, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
		return urls;
	}

	/** The texts on show: the wrapped message lines, as one string. */
	String shown() throws Exception {
		Object[] lines = (Object[]) get("MainCanvas", "textLines");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; lines != null && i < lines.length; i++) {
			sb.append(lines[i]).append(' ');
		}
		return sb.toString();
	}

	String text(int index) throws Exception {
		return ((String[]) get("StringTable", "texts"))[index];
	}

	/** Runs a body with the game loop held still, so game methods can be called without a race. */
	void halted(Body body) throws Exception {
		set(get("GMidlet", "canvas"), "paused", true);
		waitFor("game loop idle", this::idle);
		try {
			body.run();
		} finally {
			set(get("GMidlet", "canvas"), "paused", false);
		}
	}

	/** Whether the game loop is between frames (sleeping or yielding in MainCanvas.run). */
	boolean idle() {
		StackTraceElement[] st = game.getStackTrace();
		int k = 0;
		while (k < st.length && st[k].getClassName().startsWith("java.lang.Thread")) {
			k++;
		}
		return k > 0 && k < st.length && st[k].getMethodName().equals("run") && st[k].getClassName().equals("MainCanvas");
	}

	static Thread gameThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals("MainCanvas") && e.getMethodName().equals("run")) {
					return t;
				}
			}
		}
		return null;
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		f.delete();
	}

	// Reflection on the game's classes: a String target names a class (statics), else an instance.

	Class<?> type(Object target) throws Exception {
		return target instanceof String ? Class.forName((String) target, true, loader) : target.getClass();
	}

	Field field(Object target, String name) throws Exception {
		for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof String ? null : target);
	}

	int i(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	void set(Object target, String name, Object value) throws Exception {
		Field f = field(target, name);
		if (f.getType() == byte.class) {
			value = ((Number) value).byteValue();
		}
		f.set(target instanceof String ? null : target, value);
	}

	Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
			next: for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
					continue;
				}
				Class<?>[] p = m.getParameterTypes();
				Object[] a = args.clone();
				for (int k = 0; k < a.length; k++) {
					if (p[k].isPrimitive() ? a[k] == null : a[k] != null && !p[k].isInstance(a[k])) {
						continue next;
					}
					if (p[k] == byte.class) {
						a[k] = ((Number) a[k]).byteValue();
					}
				}
				// a method handle, as Method.invoke would soon define an accessor class in the MIDlet's loader
				MethodHandle h = MethodHandles.privateLookupIn(c, MethodHandles.lookup()).unreflect(m);
				if (!(target instanceof String)) {
					h = h.bindTo(target);
				}
				try {
					return h.invokeWithArguments(a);
				} catch (Exception | Error e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
