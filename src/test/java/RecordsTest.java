/*
 * Calls MainCanvas.recordScore directly and reads its score and time arrays to check that the
 * table keeps the ten best scores in descending order. It then drives the records screen to check
 * that clearing asks first and writes the stored record at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

/** The records: ten best scores in order, cleared only after a confirmation. */
public class RecordsTest extends GameTest {

	void record(int score) throws Exception {
		call("MainCanvas", "recordScore", score);
	}

	@Test
	public void theTenBestAreKeptInOrder() throws Exception {
		int[] values = (int[]) get("MainCanvas", "recordScores");
		long[] times = (long[]) get("MainCanvas", "recordTimes");
		record(300);
		// 300 sits in slot 0 with time 1. The higher 500 then pushes it, time and all, to slot 1.
		times[0] = 1;
		record(500);
		assertEquals("a date goes with its score", 1, times[1]);
		times[0] = 2;
		record(500);
		assertEquals("an equal score goes below", 2, times[0]);
		// Twelve scores in all. The ten highest remain in descending order, and 20 and 0 fall off
		// the end.
		for (int score : new int[] { 100, 400, 50, 60, 70, 80, 90, 20, 0 }) {
			record(score);
		}
		assertEquals("[500, 500, 400, 300, 100, 90, 80, 70, 60, 50]", Arrays.toString(values));
		// Every slot received a time, including those filled in the loop.
		for (long t : times) {
			assertTrue(t > 0);
		}
	}

	/** The best score in the record store. */
	int storedBest() throws Exception {
		DataInputStream stored = new DataInputStream(new ByteArrayInputStream(record()));
		// The stored record holds a boolean and an int, then the best score.
		stored.readBoolean();
		stored.readInt();
		return stored.readInt();
	}

	@Test
	public void clearingAsksFirstAndIsStoredAtOnce() throws Exception {
		toMenu();
		record(100);
		call("MainCanvas", "saveState");
		assertEquals(100, storedBest());
		choose(1);
		waitScene(6);
		press(FIRE);
		assertTrue(shows(63));
		// SOFT_RIGHT declines the question, and the first label keeps 100 padded to five digits.
		press(SOFT_RIGHT);
		waitScene(6);
		assertEquals("declined: kept", "00100", ((Object[]) get("MainCanvas", "recordScoreLabels"))[0].toString());
		// Two FIREs ask again and confirm. The store reads 0 without another saveState.
		press(FIRE);
		press(FIRE);
		waitScene(6);
		assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString((int[]) get("MainCanvas", "recordScores")));
		assertEquals("the store holds no record", 0, storedBest());
	}
}
