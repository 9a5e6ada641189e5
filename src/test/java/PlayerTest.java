/*
 * Checks the player's pick-ups, damage, weapon switching and bombs. Each test holds the game loop,
 * writes World, player and monster fields directly, then steps the player or presses keys. It
 * reads the results back from World, the player, the monsters and the Camera's tile layers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player's rules in play (WORLD.md): pick-ups, damage, weapons and bombs. */
public class PlayerTest extends GameTest {

	/** Steps one frame of the player, the game loop held, with a pick-up tile under him. */
	void pickUp(Object p, int tile) throws Exception {
		// Positions are 16.16 fixed point, so >> 16 gives whole pixels.
		int x = i(p, "posX") >> 16, y = i(p, "posY") >> 16;
		call("Camera", "setTileAtPixel", x, y, tile, 1);
		call(p, "update", 0, 0, 0);
		// A taken pick-up leaves -1 in layer 1 of that cell.
		assertEquals("tile " + tile + " taken", -1, ((Number) call("Camera", "getTileAtPixel", x, y, 1)).intValue());
	}

	@Test
	public void pickUps() throws Exception {
		play(1);
		Object p = player();
		halted(() -> {
			pickUp(p, 8);
			// Each tile 8 adds 10 rounds: 0, then 10, then 20, and the label text follows.
			assertEquals(10, i("World", "weapon1Rounds"));
			pickUp(p, 8);
			assertEquals(20, i("World", "weapon1Rounds"));
			assertEquals("20", get("World", "weapon1Label").toString());
			pickUp(p, 9);
			assertEquals(10, i("World", "weapon2Rounds"));
			assertEquals("10", get("World", "weapon2Label").toString());
			pickUp(p, 10);
			assertEquals(1, i("World", "bombs"));
			assertEquals("1", get("World", "bombLabel").toString());
			set(p, "healthPercent", 40);
			// Tile 11 refills health from 40 to 100.
			pickUp(p, 11);
			assertEquals(100, i(p, "healthPercent"));
			pickUp(p, 12);
			assertEquals(100, i("World", "shield"));
			// Lives go 1, 2, 2: a third tile 13 adds nothing once there are 2.
			for (int lives : new int[] { 1, 2, 2 }) {
				pickUp(p, 13);
				assertEquals(lives, i("World", "lives"));
			}
		});
	}

	@Test
	public void damageGoesThroughShieldThenLives() throws Exception {
		play(1);
		Object p = player();
		Object e = monsters()[0];
		Object shot = ((Object[]) get("Effect", "pool"))[0];
		halted(() -> {
			set(e, "damage", 50);
			set("World", "shield", 30);
			// Damage 50 against shield 30 empties the shield, and the remaining 20 takes health
			// from 100 to 80.
			call(p, "hitBy", e);
			assertEquals(0, i("World", "shield"));
			assertEquals(80, i(p, "healthPercent"));
			set("Effect", "damage", 5);
			// A shot's damage comes from the static Effect.damage, so 5 takes 80 to 75.
			call(p, "hitBy", shot);
			assertEquals(75, i(p, "healthPercent"));
			set(p, "healthPercent", 10);
			set("World", "lives", 1);
			// A hit of 50 on 10 health with a life left spends the life (1 to 0) and refills
			// health to 100.
			call(p, "hitBy", e);
			assertEquals(0, i("World", "lives"));
			assertEquals(100, i(p, "healthPercent"));
			set(p, "healthPercent", 10);
			// With no lives left the same hit puts the player in state 4.
			call(p, "hitBy", e);
			assertEquals("dying", 4, i(p, "state"));
			set("World", "shield", 40);
			// While dying he takes no damage, so shield 40 stays.
			call(p, "hitBy", e);
			assertEquals("no harm once dying", 40, i("World", "shield"));
		});
	}

	@Test
	public void weaponsSpendRoundsAndBombsBlowWallsAndUnits() throws Exception {
		play(1);
		Object p = player();
		Object e = monsters()[0];
		set("World", "weapon1Rounds", 1);
		// A single round is enough for STAR to select weapon 1.
		press(STAR);
		assertEquals(1, i(p, "weapon"));
		halted(() -> face(e, p, 60));
		press(FIRE);
		waitFor("the shot", () -> i("World", "weapon1Rounds") == 0);
		// The last round takes the monster from 100 to 80 and drops the player back to melee,
		// weapon 0.
		assertEquals("weapon 1 hits for 20 at 60 px", 80, i(e, "healthPercent"));
		assertEquals("no rounds left: melee", 0, i(p, "weapon"));
		set("World", "weapon2Rounds", 5);
		waitFor("the strike over", () -> i(p, "state") == 0);
		// STAR cycles 0, 1, 2 and skips weapon 1 when it has no rounds.
		press(STAR);
		assertEquals("weapon 1 without rounds is skipped", 2, i(p, "weapon"));
		press(STAR);
		assertEquals(0, i(p, "weapon"));

		set("World", "bombs", 1);
		// Key '0' spends a bomb and activates the first pooled bomb.
		press('0');
		assertEquals(0, i("World", "bombs"));
		Object bomb = ((Object[]) get("Bomb", "pool"))[0];
		assertTrue((Boolean) get(bomb, "active"));
		// Cells are 24 px. Cell 8 spans x 192 to 215, so the bomb sits at x 204, y 180, half a
		// cell above the cell's top edge. The monster is 4 px to its right at x 208, and both
		// positions are shifted into fixed point.
		int wallX = 8, wallY = 8;
		halted(() -> {
			assertEquals("an inner wall", 0, ((Number) call("Camera", "getTile", wallX, wallY, 1)).intValue());
			set(bomb, "posX", (wallX * 24 + 12) << 16);
			set(bomb, "posY", (wallY * 24 - 12) << 16);
			set(bomb, "timer", 4000);
			set(e, "posX", (wallX * 24 + 16) << 16);
			set(e, "posY", (wallY * 24 - 12) << 16);
			set(e, "healthPercent", 100);
		});
		waitFor("the blast, once armed, of a unit on the bomb", () -> !(Boolean) get(bomb, "active"));
		assertTrue("the unit is killed", i(e, "state") >= 4);
		assertFalse("the player, far away, is not", i(p, "state") >= 4);
		assertEquals("the inner wall is blown", -1, ((Number) call("Camera", "getTile", wallX, wallY, 1)).intValue());
		// The blast empties layer 1 of the cell, and layer 0 below still holds 1.
		assertEquals(1, ((Number) call("Camera", "getTile", wallX, wallY, 0)).intValue());
	}
}
