/*
 * Compares text snapshots of a game in play. Each snapshot joins GameScreen scores and counts,
 * World stock, the fields of every unit and a hash of the tile map. One is taken after pausing
 * saves the game, the other after a full restart and a continue.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A paused game is saved whole, and "continue" brings it back as it was, also after a restart. */
public class SaveGameTest extends GameTest {

	String describe() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String f : new String[] { "difficulty", "levelIndex", "levelScore", "totalScore", "levelCounts", "totalCounts" }) {
			Object v = get("GameScreen", f);
			// int[] fields go through Arrays.toString, since their own toString shows no contents.
			sb.append(f).append('=').append(v instanceof int[] ? Arrays.toString((int[]) v) : v).append(' ');
		}
		for (String f : new String[] { "lives", "shield", "weapon1Rounds", "weapon2Rounds", "bombs" }) {
			sb.append(f).append('=').append(get("World", f)).append(' ');
		}
		List<String> units = new ArrayList<>();
		for (Object u : (Object[]) get("GameScreen", "objects")) {
			String s = "";
			for (String f : new String[] { "team", "posX", "posY", "state", "direction", "angle", "healthPercent", "weapon" }) {
				s += f + "=" + get(u, f) + " ";
			}
			units.add(s);
		}
		// Sorting makes the snapshot independent of the order of units in objects.
		units.sort(null);
		return sb.append(units).append(" map=").append(Arrays.hashCode((byte[]) get("Camera", "tileData"))).toString();
	}

	@Test
	public void pauseSavesTheGameAndContinueRestoresIt() throws Exception {
		toMenu();
		set("GameScreen", "difficulty", 1);
		play(2);
		Object p = player();
		Object[] m = monsters();
		halted(() -> {
			// Set distinct values so that each field's restoration shows in the snapshot.
			Object[][] statics = { { "lives", 2 }, { "shield", 55 }, { "weapon1Rounds", 7 }, { "weapon2Rounds", 3 }, { "bombs", 4 } };
			for (Object[] s : statics) {
				set("World", (String) s[0], s[1]);
			}
			set(p, "healthPercent", 66);
			set(p, "weapon", 1);
			set("GameScreen", "totalScore", 1000);
			set(m[0], "state", 4);
			set(m[0], "stateTimer", 1 << 30);
			for (int k = 1; k < m.length; k++) {
				call(m[k], "setDying", 1);
			}
			// Tile edits in both layers make the map hash depend on restored tiles.
			call("Camera", "setTile", 19, 3, 1, -1);
			call("Camera", "setTile", 5, 5, 0, 1);
		});
		waitFor("the dead", () -> i(m[m.length - 1], "state") == 5);
		// SOFT_RIGHT pauses, and scene 0x0A follows once the game is saved.
		press(SOFT_RIGHT);
		waitScene(0x0A);
		String saved = describe();
		// A full stop and start, so the save must come back from storage.
		stop();
		start();
		toMenu();
		set("GameScreen", "difficulty", 0);
		continueGame();
		halted(() -> assertEquals(saved, describe()));
	}
}
