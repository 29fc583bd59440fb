import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in headless MicroEmulator, as its host does, and drives its canvas with
 * key events. The game's state is static, so each test class runs in a JVM of its own.
 */
final class Harness {

	static final int KEY_5 = 53, KEY_2 = 50, KEY_8 = 56, KEY_4 = 52, KEY_6 = 54;
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCanvas game;

	/** What the MIDlet asked its host: the addresses to open, and how often to end it. */
	static final List<String> requested = new ArrayList<String>();
	static int endings;

	static GameCanvas start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--device", "phone/device.xml", "--rms", "memory",
				"--appclassloader", "system", "MyMIDlet"});
		waitFor("the canvas", () -> MyMIDlet.gameCanvas != null);
		game = MyMIDlet.gameCanvas;
		return game;
	}

	/** Starts the game, turns sound on at the prompt and skips the intro into the main menu. */
	static GameCanvas toMainMenu() throws Exception
	{
		start();
		waitFor("the sound prompt", () -> state() == 1);
		press(KEY_5);
		press(LEFT_SOFT);
		waitFor("the main menu", () -> state() == 3 && screen() == 0);
		return game;
	}

	/** Puts a recorder between the MIDlet and its host; every call still reaches the host. */
	static void watchHost()
	{
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
					if (method.getName().equals("notifyDestroyed")) {
						endings++;
					} else if (method.getName().equals("platformRequest")) {
						requested.add((String) args[0]);
					}
					return method.invoke(host, args);
				}));
	}

	/** Waits until the loading screen has entered the level. */
	static void waitForPlay() throws Exception
	{
		waitFor("play", () -> state() == 4 && subState() == 0 && (Integer) get(GameCanvas.class, "loadProgress") == 0);
	}

	static boolean musicPlaying() throws Exception
	{
		Player music = ((Player[]) get(game, "players"))[5];
		return music.getState() == Player.STARTED;
	}

	/** The game's frame count, which GameCanvas advances at the end of every frame and wraps after 10000. */
	static int frames() throws Exception
	{
		return (Integer) get(GameCanvas.class, "frameCount");
	}

	/**
	 * Holds a key until the game loop has ended three frames since it went down, so two whole
	 * frames saw it, as in a player's 0.2 s press (skipping the intro takes two), or until the
	 * press ended the MIDlet, after which no frame follows.
	 */
	static void press(int keyCode) throws Exception
	{
		int down = frames(), ended = endings;
		game.keyPressed(keyCode);
		waitFor("three frames past the key", () -> Math.floorMod(frames() - down, 10001) >= 3 || endings > ended);
		game.keyReleased(keyCode);
	}

	interface Check {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** A class stands for its statics, any other owner for its own fields and methods. */
	private static Class<?> type(Object owner)
	{
		return owner instanceof Class ? (Class<?>) owner : owner.getClass();
	}

	private static Object target(Object owner)
	{
		return owner instanceof Class ? null : owner;
	}

	private static Field field(Object owner, String name) throws Exception
	{
		Field f = type(owner).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object owner, String name) throws Exception
	{
		return field(owner, name).get(target(owner));
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		field(owner, name).set(target(owner), value);
	}

	static int state() throws Exception
	{
		return (Integer) get(GameCanvas.class, "state");
	}

	static int screen() throws Exception
	{
		return (Integer) get(GameCanvas.class, "screen");
	}

	static int subState() throws Exception
	{
		return (Integer) get(GameCanvas.class, "subState");
	}

	/** The pause menu's page: 0 its list, 3 volume, 4 help, 6 the confirm to leave. */
	static int menu() throws Exception
	{
		return (Integer) get(GameCanvas.class, "menuSubState");
	}

	static Object call(Object owner, String name, Class<?>[] types, Object... args) throws Exception
	{
		Method m = type(owner).getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(target(owner), args);
	}
}
