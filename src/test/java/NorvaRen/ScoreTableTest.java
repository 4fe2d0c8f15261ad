/*
 * Checks the persistent five-entry score table: that an insert survives into a new table on the
 * same store, and where ties and higher scores land.
 */
package NorvaRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.ui.ScoreTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreTableTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // The record store needs the emulator running.
        Phone.start();
    }

    @Test
    public void scoresSurviveANewTableOnTheSameStore() {
        new ScoreTable("kept").insert("BOB", 90);
        ScoreTable again = new ScoreTable("kept");
        again.formatLines();
        // Default entries are named by their rank. BOB's 90 goes between 100 and 80, and each line
        // is name, three spaces, score.
        assertArrayEquals(new String[] {"1.   100", "BOB   90", "2.   80", "3.   60", "4.   40"}, again.lines);
    }

    @Test
    public void insertKeepsTheOrderAndTheFiveBest() {
        ScoreTable table = new ScoreTable("order");
        table.insert("EQ", 60);
        table.insert("LOW", 40);
        table.insert("TOP", 500);
        // EQ ties the stored 60 and goes below it, and TOP's 500 goes first, pushing the 40s out.
        assertArrayEquals(new String[] {"TOP", "1.", "2.", "3.", "EQ"}, table.names);
        assertArrayEquals(new int[] {500, 100, 80, 60, 60}, table.scores);
        assertEquals(60, new ScoreTable("order").getLowestScore());
    }
}
