/*
 * Checks which of ListState's fields each reset, finish and set method writes and which it leaves
 * alone, by comparing all nine numbers and both flags at once.
 */
package NorvaRen;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ListStateTest {

    /**
     * The field order here fixes the order of every expected array below.
     */
    static int[] numbers(ListState s) {
        return new int[] {s.startIndex, s.endIndex, s.x, s.y, s.height, s.pos, s.scrollPos, s.limit, s.count};
    }

    static boolean[] flags(ListState s) {
        return new boolean[] {s.active, s.finished};
    }

    @Test
    public void resetAndFinishClearOnlyTheFlagsAndTheCursor() {
        ListState s = new ListState();
        s.setBoundsWithLimit(1, 2, 3, 4, 5, 6);
        s.pos = 7;
        s.scrollPos = 8;
        s.count = 9;
        // reset clears both flags and pos, but keeps scrollPos 8, count 9 and the bounds.
        s.reset();
        assertArrayEquals(new boolean[] {false, false}, flags(s));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 0, 8, 6, 9}, numbers(s));
        s.active = true;
        s.pos = 7;
        // finish clears pos and active like reset, but sets finished.
        s.finish();
        assertArrayEquals(new boolean[] {false, true}, flags(s));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 0, 8, 6, 9}, numbers(s));
    }

    @Test
    public void theSetVariantsDifferInScrollLimitAndCount() {
        ListState s = new ListState();
        s.limit = 6;
        s.count = 9;
        s.pos = 7;
        s.scrollPos = 8;
        // setBounds writes the five bounds and zeroes scrollPos, while pos 7, limit 6 and count 9
        // stay.
        s.setBounds(1, 2, 3, 4, 5);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 7, 0, 6, 9}, numbers(s));
        // The sixth argument goes into scrollPos, here -5, instead of zeroing it.
        s.setBoundsAndFlag(10, 20, 30, 40, 50, -5, true);
        assertArrayEquals(new int[] {10, 20, 30, 40, 50, 7, -5, 6, 9}, numbers(s));
        // setBoundsWithLimit also writes limit, here 13, and zeroes scrollPos again.
        s.setBoundsWithLimit(1, 2, 3, 4, 5, 13);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 7, 0, 13, 9}, numbers(s));
        s.scrollPos = 8;
        s.active = false;
        // setStartDir writes startIndex, endIndex and count (-1), zeroes scrollPos and sets
        // active.
        s.setStartDir(11, 22, -1);
        assertArrayEquals(new boolean[] {true, false}, flags(s));
        assertArrayEquals(new int[] {11, 22, 3, 4, 5, 7, 0, 13, -1}, numbers(s));
    }
}
