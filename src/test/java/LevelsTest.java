/*
 * Drives the game by key presses and direct field writes to check three things about levels. The
 * level-select list offers only rows up to unlockedLevel. finishLevel raises that value and never
 * lowers it. Losing the last life on the final level shows the final results, records the combined
 * score and leaves no game to continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Which levels can be chosen, and how the last one ends the game. */
public class LevelsTest extends GameTest {

	@Test
	public void levelSelectOffersTheReachedLevelsOnly() throws Exception {
		toMenu();
		set("MainCanvas", "unlockedLevel", 2);
		for (boolean saved : new boolean[] { true, false }) {
			set("MainCanvas", "hasSavedGame", saved);
			choose(0);
			waitScene(4);
			set("MainCanvas", "selectedItem", saved ? 2 : 1);
			press(DOWN);
			assertEquals("level 3 is reached", text(41), get("MainCanvas", "leftSoftLabel"));
			press(DOWN);
			assertNull("level 4 is not", get("MainCanvas", "leftSoftLabel"));
			// FIRE on the row without a label keeps the level-select scene 4.
			press(FIRE);
			assertEquals(4, scene());
			press(UP);
			press(FIRE);
			// With a saved game, starting goes through scene 0x16 first, and two SOFT_RIGHT
			// presses back out to scene 2 so the next pass starts from the menu.
			if (saved) {
				waitScene(0x16);
				press(SOFT_RIGHT);
				waitScene(4);
				press(SOFT_RIGHT);
				waitScene(2);
			}
		}
		waitFor("level 3", () -> screen() != null && i(screen(), "state") == 1);
		assertEquals(2, i("GameScreen", "levelIndex"));
	}

	@Test
	public void clearingALevelReachesTheNextAndNeverLess() throws Exception {
		play(3);
		halted(() -> {
			call(screen(), "finishLevel");
			assertEquals(3, i("MainCanvas", "unlockedLevel"));
			set("GameScreen", "levelIndex", 0);
			call(screen(), "finishLevel");
			assertEquals(3, i("MainCanvas", "unlockedLevel"));
		});
	}

	@Test
	public void killedOnTheLastLevelEndsTheGame() throws Exception {
		play(13);
		Object p = player();
		halted(() -> {
			set("GameScreen", "totalScore", 200);
			set("GameScreen", "levelScore", 300);
			set(p, "healthPercent", 1);
			call(p, "hitBy", monsters()[0]);
			set(p, "stateTimer", 1);
		});
		waitFor("final results", () -> i(screen(), "state") == 4);
		assertEquals(text(88), get(screen(), "message").toString());
		assertEquals(500, ((int[]) get("MainCanvas", "recordScores"))[0]);
		press(SOFT_RIGHT);
		waitScene(2);
		assertFalse("a game over leaves nothing to continue", (Boolean) get("MainCanvas", "hasSavedGame"));
	}
}
