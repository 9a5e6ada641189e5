/*
 * Drives the running MIDlet through its keys, one test per job, and checks the result in the
 * game's static and instance fields. Tests cover the opening screens, menus, play, pausing,
 * saving, settings, records and suspension. Where waiting would be slow, a test sets timers or
 * health directly, inside halted when the game loop must not run meanwhile. Several tests stop and
 * restart the MIDlet on the same record store to check what persists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** One test a job of shared/JOBS.md, driving the MIDlet with its keys. */
public class JobsTest extends GameTest {

	@Test
	public void job01StartAsksForSoundThenSplashThenMenu() throws Exception {
		// The title screen asks about sound first, with the two soft keys as the answer.
		assertEquals(text(61), get("MainCanvas", "titleLabel").toString());
		assertEquals(text(44), get("MainCanvas", "leftSoftLabel"));
		assertEquals(text(45), get("MainCanvas", "rightSoftLabel"));
		// The left soft key turns sound on before the splash.
		press(SOFT_LEFT);
		long splash = System.currentTimeMillis();
		waitFor("splash", () -> scene() == 1 && i("MainCanvas", "sceneStep") == 2);
		assertTrue((Boolean) get("MainCanvas", "soundEnabled"));
		assertEquals(text(0), get("MainCanvas", "titleLabel").toString());
		press('7');
		// The early-key check holds only if the press really came within 2.5 s, so a slow machine
		// skips it rather than fail.
		if (System.currentTimeMillis() - splash < 2500) {
			assertEquals("a key before 3 s is not taken", 1, scene());
		}
		// A negative timerCount marks the end of the 3 s splash, after which a key leads to the
		// menu.
		waitFor("3 s", () -> i("MainCanvas", "timerCount") < 0);
		assertTrue("3 s", System.currentTimeMillis() - splash >= 2900);
		press('7');
		waitScene(2);
	}

	@Test
	public void job02MainMenu() throws Exception {
		toMenu();
		String[] menu = { text(1), text(2), text(3), text(4), text(7), text(13), text(5) };
		assertEquals(Arrays.toString(menu), items());
		// DOWN or 8 moves the selector down, UP or 2 moves it up, and the expected index is
		// checked after each press.
		int[] keys = { DOWN, '8', '8', UP, '2', UP };
		int[] selected = { 1, 2, 3, 2, 1, 0 };
		for (int k = 0; k < keys.length; k++) {
			press(keys[k]);
			assertEquals(selected[k], i("MainCanvas", "selectedItem"));
		}
		// without SiteURL in the JAD there is no site item
		stop();
		File jad = new File("target/nosite.jad");
		// Writes a copy of the JAD without the SiteURL line and restarts with it.
		Files.write(jad.toPath(), Files.readAllLines(new File("target/game.jad").toPath()).stream().filter(l -> !l.startsWith("SiteURL")).collect(Collectors.toList()));
		start(jad.getPath());
		toMenu();
		assertEquals(Arrays.toString(new String[] { text(1), text(2), text(3), text(4), text(7), text(5) }), items());
		// With the site item gone, the exit entry moves to index 5 and leads to the exit scene
		// 0x0E.
		choose(5);
		waitScene(0x0E);
	}

	@Test
	public void job03LevelSelect() throws Exception {
		toMenu();
		choose(0);
		waitScene(4);
		String[] levels = new String[13];
		for (int k = 0; k < 13; k++) {
			levels[k] = text(14 + k);
		}
		assertEquals(Arrays.toString(levels), items());
		press(DOWN);
		// A locked level gets no left soft label, and FIRE leaves the player on level select.
		assertNull("level 2 is not reached", get("MainCanvas", "leftSoftLabel"));
		press(FIRE);
		assertEquals(4, scene());
		press(SOFT_RIGHT);
		waitScene(2);
		set("MainCanvas", "hasSavedGame", true);
		set("World", "bombs", 1);
		choose(0);
		waitScene(4);
		// With a saved game, the list gains a first entry, text 11, before the levels.
		assertTrue(items().startsWith("[" + text(11) + ", " + text(14) + ","));
		choose(1);
		// Picking a level over a saved game asks first, in scene 0x16.
		waitScene(0x16);
		assertTrue(shows(60));
		press(FIRE);
		// Starting anew drops the saved game along with its static carry-over, here the bomb set
		// before.
		waitFor("level 1", () -> screen() != null && i(screen(), "state") == 1 && i("GameScreen", "levelIndex") == 0);
		assertFalse((Boolean) get("MainCanvas", "hasSavedGame"));
		assertEquals("the abandoned game's bomb is gone", 0, i("World", "bombs"));
	}

	@Test
	public void job04PlayALevel() throws Exception {
		enterLevel(1);
		assertTrue(shows(27));
		Object p = player();
		int x = i(p, "posX");
		// Holding a key while the opening text shows must not move the player.
		hold(RIGHT, 300);
		assertEquals("the opening text holds the play", x, i(p, "posX"));
		press('5');
		waitFor("opening text dismissed", () -> get("MainCanvas", "textLines") == null);
		hold(RIGHT, 400);
		assertTrue("moved right", i(p, "posX") > x);
		// Fixed-point angles: a right angle is 102943, with 16.16 scaling.
		assertEquals("acos 0 is a right angle", 102943, ((Number) call("FixedMath", "acos", 0)).intValue(), 8);
		assertEquals("asin 0", 0, ((Number) call("FixedMath", "asin", 0)).intValue(), 8);
		assertEquals("an enemy's aim at a player right and a little below", 6532, ((Number) call("Unit", "angleBetween", 10 << 16, 1 << 16)).intValue(), 64);
		Object[] m = monsters();
		halted(() -> {
			// m[0] stands 20 px right with 10 health, so one melee blow kills it; m[1] stands on
			// the left to strike back.
			face(m[0], p, 20);
			set(m[0], "healthPercent", 10);
			face(m[1], p, -20);
		});
		press('5');
		waitFor("the melee blow", () -> i(m[0], "state") >= 4);
		// One kill scores 40.
		assertEquals("00000/0040", get("GameScreen", "scoreText").toString());
		assertEquals("[1]", get("GameScreen", "levelText").toString());
		waitFor("an enemy's blow", () -> i(p, "healthPercent") < 100);
	}

	@Test
	public void job05LevelCleared() throws Exception {
		play(1);
		Object[] m = monsters();
		halted(() -> {
			for (Object e : m) {
				// Sets every enemy dying at once to clear the level without fighting.
				call(e, "setDying", 1);
			}
		});
		waitFor("results", () -> i(screen(), "state") == 2);
		assertEquals(text(89), get(screen(), "message").toString());
		int n = m.length, score = 40 * n;
		// The results show the score and the counts as got/possible, at 40 points per enemy.
		assertTrue(shows(text(90) + score + "/" + score));
		assertTrue(shows(text(91) + n + "/" + n));
		assertTrue(shows(text(92) + n + "/" + n));
		assertEquals(1, i("MainCanvas", "unlockedLevel"));
		press('5');
		waitFor("level 2", () -> i(screen(), "state") == 1 && i("GameScreen", "levelIndex") == 1);
		assertTrue(shows(28));
	}

	@Test
	public void job06PlayerKilled() throws Exception {
		play(1);
		Object p = player();
		halted(() -> {
			set(p, "healthPercent", 1);
			call(p, "hitBy", monsters()[0]);
			assertEquals(4, i(p, "state"));
			set(p, "stateTimer", 1);
		});
		waitFor("level failed", () -> i(screen(), "state") == 3);
		assertEquals(text(87), get(screen(), "message").toString());
		// A key is pressed only once the result panel has slid to 220 px.
		waitFor("slide", () -> i(screen(), "slideOffset") == 220);
		press('5');
		// A fresh player object shows that the level was rebuilt.
		waitFor("the level again", () -> i(screen(), "state") == 1 && player() != p);
		assertEquals(0, i("GameScreen", "levelIndex"));
		assertTrue(shows(27));
		assertEquals(100, i(player(), "healthPercent"));
	}

	@Test
	public void job07LastLevel() throws Exception {
		play(13);
		Object[] m = monsters();
		halted(() -> {
			set("World", "lives", 2);
			call(m[0], "setDying", 1);
		});
		waitFor("a corpse", () -> i(m[0], "state") == 5);
		// On the last level a corpse rises again once its stateTimer runs out.
		halted(() -> set(m[0], "stateTimer", 0));
		waitFor("the corpse rises", () -> i(m[0], "state") < 4 && i(m[0], "healthPercent") > 0);
		int[] score = new int[1];
		halted(() -> {
			for (Object e : m) {
				call(e, "setDying", 1);
			}
			// The score is read inside halted, so it matches the score the final results show.
			score[0] = i("GameScreen", "levelScore");
		});
		waitFor("final results", () -> i(screen(), "state") == 4);
		assertEquals(text(88), get(screen(), "message").toString());
		assertTrue(shows(text(90) + score[0]));
		// The final score becomes the first record.
		assertEquals(score[0], ((int[]) get("MainCanvas", "recordScores"))[0]);
	}

	@Test
	public void job08Pause() throws Exception {
		play(1);
		press(SOFT_RIGHT);
		waitScene(0x0A);
		assertTrue((Boolean) get("MainCanvas", "hasSavedGame"));
		// Pausing saves the game to the record store.
		assertTrue("the game is in the record store", record().length > 1536);
		assertEquals(Arrays.toString(new String[] { text(11), text(3), text(4), text(6) }), items());
		choose(1);
		waitScene(5);
		// Options reached from pause lack the difficulty line.
		assertEquals(Arrays.toString(new String[] { text(8) + text(10), text(84) + text(9) }), items());
		choose(1);
		assertFalse((Boolean) get("MainCanvas", "vibrationEnabled"));
		press(SOFT_RIGHT);
		waitScene(0x0A);
		choose(2);
		waitScene(7);
		assertTrue(shows(66));
		press(SOFT_RIGHT);
		waitScene(0x0A);
		choose(0);
		waitScene(3);
		int x = i(player(), "posX");
		hold(RIGHT, 300);
		assertTrue("play goes on", i(player(), "posX") > x);
		press(SOFT_RIGHT);
		waitScene(0x0A);
		// Leaving from pause returns to the menu with no game screen.
		choose(3);
		waitScene(2);
		assertNull(screen());
	}

	@Test
	public void job09ContinueSavedGame() throws Exception {
		play(1);
		hold(DOWN, 400);
		press(SOFT_RIGHT);
		waitScene(0x0A);
		// A changed position, after moving down, must survive both continuing in the same session
		// and a restart.
		int y = i(player(), "posY");
		choose(3);
		waitScene(2);
		continueGame();
		assertEquals(y, i(player(), "posY"));
		press(SOFT_RIGHT);
		waitScene(0x0A);
		stop();
		start();
		toMenu();
		continueGame();
		assertEquals(y, i(player(), "posY"));
	}

	@Test
	public void job10Options() throws Exception {
		toMenu();
		choose(2);
		waitScene(5);
		assertEquals(Arrays.toString(new String[] { text(8) + text(10), text(84) + text(9), text(85) + text(81) }), items());
		// Each choose toggles one option, and the labels change to match.
		choose(0);
		choose(1);
		choose(2);
		assertEquals(Arrays.toString(new String[] { text(8) + text(9), text(84) + text(10), text(85) + text(82) }), items());
		assertTrue((Boolean) get("MainCanvas", "soundEnabled"));
		assertFalse((Boolean) get("MainCanvas", "vibrationEnabled"));
		press(SOFT_RIGHT);
		waitScene(2);
		play(1);
		Object e = monsters()[0];
		byte[][] speeds = (byte[][]) get("Constants", "enemySpeeds"), damages = (byte[][]) get("Constants", "enemyDamages");
		// Difficulty 1 picks column 1 of the speed and damage tables, by the enemy's team.
		assertEquals(speeds[i(e, "team")][1], i(e, "speed"));
		assertEquals(damages[i(e, "team")][1], i(e, "damage"));
	}

	@Test
	public void job11Records() throws Exception {
		toMenu();
		call("MainCanvas", "recordScore", 1234);
		choose(1);
		waitScene(6);
		Calendar now = Calendar.getInstance();
		Object[] days = (Object[]) get("MainCanvas", "textLines");
		Object[] months = (Object[]) get("MainCanvas", "recordMonthLabels");
		Object[] scores = (Object[]) get("MainCanvas", "recordScoreLabels");
		assertEquals(10, scores.length);
		assertEquals("" + now.get(Calendar.DAY_OF_MONTH), days[0].toString());
		assertEquals(((String[]) get("MainCanvas", "monthNames"))[now.get(Calendar.MONTH)], months[0].toString().trim());
		// Scores are shown with five digits; empty slots show "---".
		assertEquals("01234", scores[0].toString());
		assertEquals("---", scores[1].toString());
		// FIRE asks (text 63) and a second FIRE clears every record.
		press(FIRE);
		assertTrue(shows(63));
		press(FIRE);
		waitScene(6);
		assertEquals("---", ((Object[]) get("MainCanvas", "recordScoreLabels"))[0].toString());
		assertEquals(0, ((int[]) get("MainCanvas", "recordScores"))[0]);
	}

	@Test
	public void job12Help() throws Exception {
		toMenu();
		choose(3);
		waitScene(7);
		assertTrue(shows(66));
		waitFor("a page laid out", () -> i("MainCanvas", "linesPerPage") > 0);
		int page = i("MainCanvas", "linesPerPage");
		assertTrue("longer than a page", ((Object[]) get("MainCanvas", "textLines")).length > page);
		press(DOWN);
		// DOWN and UP scroll by a whole page of lines.
		assertEquals(page, i("MainCanvas", "textScroll"));
		press(UP);
		assertEquals(0, i("MainCanvas", "textScroll"));
		press(SOFT_RIGHT);
		waitScene(2);
	}

	@Test
	public void job13About() throws Exception {
		toMenu();
		choose(4);
		waitScene(8);
		assertTrue(shows(67));
		assertTrue(shows(text(68) + jad("MIDlet-Version")));
		assertTrue(shows(70));
		// Input mode turns on only after the last character of text 72 is typed.
		for (char c : text(72).toCharArray()) {
			assertFalse((Boolean) get("MainCanvas", "inputMode"));
			press(c);
		}
		assertTrue((Boolean) get("MainCanvas", "inputMode"));
	}

	@Test
	public void job14Site() throws Exception {
		toMenu();
		List<String> urls = platformRequests(false);
		choose(5);
		waitFor("a request", () -> urls.size() == 1);
		assertEquals(jad("SiteURL"), urls.get(0));
		waitScene(2);
		// The phone now refuses the request, so the game shows text 58 and can then show the
		// address.
		platformRequests(true);
		choose(5);
		waitFor("the link could not be opened", () -> shows(58));
		press(SOFT_RIGHT);
		waitFor("the address", () -> shows(text(59) + jad("SiteURL")));
		press(SOFT_RIGHT);
		waitScene(2);
	}

	@Test
	public void job15Exit() throws Exception {
		toMenu();
		List<String> urls = platformRequests(false);
		choose(6);
		waitScene(0x0E);
		assertTrue(shows(100));
		// FIRE on the exit scene opens the site and returns to the menu.
		press(FIRE);
		waitFor("the site", () -> urls.size() == 1);
		waitScene(2);
		choose(6);
		waitScene(0x0E);
		press(SOFT_RIGHT);
		waitScene(9);
		assertTrue(shows(62));
		set("MainCanvas", "vibrationEnabled", false);
		press(FIRE);
		waitFor("the MIDlet ends", () -> get("GMidlet", "instance") == null);
		game.join(5000);
		// The game thread ends with the MIDlet.
		assertFalse(game.isAlive());
		start();
		assertFalse("saved on exit", (Boolean) get("MainCanvas", "vibrationEnabled"));
	}

	@Test
	public void job16SuspendAndResume() throws Exception {
		press(SOFT_LEFT);
		waitFor("splash", () -> scene() == 1 && i("MainCanvas", "sceneStep") == 2);
		set("MainCanvas", "timerCount", 0);
		press(FIRE);
		waitScene(2);
		Player music = (Player) ((Object[]) get(get("SoundManager", "instance"), "players"))[0];
		waitFor("music", () -> music.getState() == Player.STARTED);
		DisplayAccess display = MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
		Displayable canvas = display.getCurrent();
		// Showing another screen, like an incoming call, suspends the game and stops the music.
		display.setCurrent(new Form("call"));
		waitFor("suspended", () -> (Boolean) get("MainCanvas", "suspended") && music.getState() != Player.STARTED);
		display.setCurrent(canvas);
		waitFor("shown again", () -> !(Boolean) get(canvas, "paused"));
		Image screen = Image.createImage(176, 220);
		call("MainCanvas", "drawPauseOverlay", screen.getGraphics());
		int[] pixel = new int[1];
		// The pause overlay is checked by one pixel at (88, 95).
		screen.getRGB(pixel, 0, 1, 88, 95, 1, 1);
		assertEquals("the overlay", 0xFFFFFF, pixel[0] & 0xFFFFFF);
		assertFalse(music.getState() == Player.STARTED);
		press(DOWN);
		assertFalse((Boolean) get("MainCanvas", "suspended"));
		// The first key after resuming only clears the suspension and does not move the menu
		// selector.
		assertEquals("the key only resumes", 0, i("MainCanvas", "selectedItem"));
		waitFor("music again", () -> music.getState() == Player.STARTED);
		play(1);
		set("World", "bombs", 1);
		// A dropped bomb takes pool slot 0, and its timer shows whether the level is running.
		press('0');
		Object bomb = ((Object[]) get("Bomb", "pool"))[0];
		display.setCurrent(new Form("call"));
		waitFor("suspended in play", () -> (Boolean) get("MainCanvas", "suspended"));
		display.setCurrent(canvas);
		waitFor("shown again in play", () -> !(Boolean) get(canvas, "paused"));
		int timer = i(bomb, "timer");
		Thread.sleep(500);
		// After the overlay, the bomb timer must not move until a key is pressed.
		assertEquals("the level stands still under the overlay", timer, i(bomb, "timer"));
		press('5');
		waitFor("the level goes on after the key", () -> i(bomb, "timer") < timer);
	}

	@Test
	public void job17SettingsRecordsAndSavedGameLast() throws Exception {
		toMenu();
		choose(2);
		waitScene(5);
		// Turns vibration off and cycles difficulty from 0 to 2.
		choose(1);
		choose(2);
		choose(2);
		press(SOFT_RIGHT);
		waitScene(2);
		call("MainCanvas", "recordScore", 777);
		play(1);
		hold(DOWN, 400);
		press(SOFT_RIGHT);
		waitScene(0x0A);
		int y = i(player(), "posY");
		// Stopping and restarting must keep the settings, the 777 record and the saved game.
		stop();
		start();
		toMenu();
		assertFalse((Boolean) get("MainCanvas", "vibrationEnabled"));
		assertEquals(2, i("GameScreen", "difficulty"));
		assertEquals(777, ((int[]) get("MainCanvas", "recordScores"))[0]);
		continueGame();
		assertEquals(y, i(player(), "posY"));
	}
}
