/*
 * Drives a MenuScreen with the up and down keys and checks two things: the highlighted row and
 * window of visible rows in a list, and the scroll offset of a text page.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;

import app.ui.MenuScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreenTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    static MenuScreen show(int itemCount) throws Exception {
        String[] items = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = "item " + i;
        }
        // No title is given, and -6 and -7 are the soft key codes the menu listens to.
        MenuScreen menu = new MenuScreen(Phone.midlet, Phone.canvas, null, items, -6, -7);
        menu.show();
        Phone.waitForScreen(menu);
        return menu;
    }

    static void assertWindow(MenuScreen menu, int selected, int firstRow, int lastRow) throws Exception {
        assertEquals(selected, Phone.get(menu, "selected"));
        assertEquals(firstRow, Phone.get(menu, "firstRow"));
        assertEquals(lastRow, Phone.get(menu, "lastRow"));
    }

    @Test
    public void theHighlightWrapsAroundAndTheWindowFollowsIt() throws Exception {
        MenuScreen menu = show(30);
        // The window size is read from the screen, so the checks hold for any display that shows
        // fewer than 30 rows.
        int rows = (Integer) Phone.get(menu, "visibleRows");
        int up = menu.getKeyCode(Canvas.UP), down = menu.getKeyCode(Canvas.DOWN);
        // Up from the first item wraps to the last and shows the last rows; with 8 rows that is 22
        // to 29.
        Phone.tap(up);
        assertWindow(menu, 29, 30 - rows, 29);
        Phone.tap(down);
        assertWindow(menu, 0, 0, rows - 1);
        for (int i = 0; i < rows; i++) {
            Phone.tap(down);
        }
        // The window moves only when the highlight leaves it; rows downs put the highlight one
        // past the first window, which slides by one.
        assertWindow(menu, rows, 1, rows);
        for (int i = 0; i < rows; i++) {
            // Going back up, the highlight stays inside 1..rows until it reaches 0 and pulls the
            // window back.
            Phone.tap(up);
        }
        assertWindow(menu, 0, 0, rows - 1);

        MenuScreen shortMenu = show(3);
        Phone.tap(up);
        // A list shorter than the window ends its window at its last item, not at rows - 1.
        assertWindow(shortMenu, 2, 0, 2);
    }

    @Test
    public void theTextPageScrollsOnlyWithinItsLines() throws Exception {
        MenuScreen menu = show(1);
        StringBuilder text = new StringBuilder("line 0");
        for (int i = 1; i < 30; i++) {
            // Each underscore starts a new line, giving 30 lines.
            text.append("_line ").append(i);
        }
        menu.showText("T", text.toString());
        Phone.waitFor(() -> (Integer) Phone.get(menu, "lineCount") == 30, 3000);
        // The deepest offset is lineCount minus maxScroll; a maxScroll of 10 would stop at 20.
        int last = 30 - (Integer) Phone.get(menu, "maxScroll");
        int up = menu.getKeyCode(Canvas.UP), down = menu.getKeyCode(Canvas.DOWN);
        // Unlike the list, the text page does not wrap, so up at the top stays at 0.
        Phone.tap(up);
        assertEquals(0, Phone.get(menu, "scrollOffset"));
        for (int i = 0; i < 40; i++) {
            Phone.tap(down);
        }
        assertEquals(last, Phone.get(menu, "scrollOffset"));
        Phone.tap(up);
        assertEquals(last - 1, Phone.get(menu, "scrollOffset"));
    }
}
