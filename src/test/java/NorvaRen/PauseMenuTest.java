/*
 * Pauses play with the left soft key and walks every pause-menu item in one run: resume, Back, the
 * score page, two text pages, restart and exit. Each choose moves the highlight relative to where
 * the previous one left it, so the step counts depend on the item order. The run ends by closing
 * the MIDlet, so that step must stay last.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.ui.MenuScreen;

public class PauseMenuTest {

    static MenuScreen menu;

    /** Opens the pause menu from play with the left soft key. */
    static void open() throws Exception {
        Phone.tap(-6);
        Phone.waitForScreen(menu);
        assertTrue((Boolean) Phone.get("paused"));
    }

    /** Moves the highlight by steps (down if positive, up if negative) and chooses that item. */
    static void choose(int steps) throws Exception {
        for (int i = 0; i < Math.abs(steps); i++) {
            Phone.tap(menu.getKeyCode(steps > 0 ? Canvas.DOWN : Canvas.UP));
        }
        Phone.tap(menu.getKeyCode(Canvas.FIRE));
    }

    static void assertPlaying() throws Exception {
        Phone.waitForScreen(Phone.canvas);
        assertFalse((Boolean) Phone.get("paused"));
        // State 1 is play, the state that play() waits for.
        assertEquals(1, Phone.getInt("gameState"));
    }

    @Test
    public void everyMenuItemDoesItsJob() throws Exception {
        Phone.start();
        menu = (MenuScreen) Phone.get("menu");
        Phone.tap(53);
        Phone.play(52);

        open();
        int tick = Phone.getInt("tick");
        // The tick counter must not move while the menu is shown.
        Thread.sleep(300);
        assertEquals("the game stands still while paused", tick, Phone.getInt("tick"));
        choose(0);
        assertPlaying();

        open();
        // The right soft key on the menu list resumes play.
        Phone.tap(-7);
        assertPlaying();

        open();
        choose(2);
        assertEquals("\u041e\u0427\u041a\u0418", Phone.get(menu, "title"));
        String scores = (String) Phone.get(menu, "body");
        assertTrue(scores, scores.contains("100") && scores.contains("20"));
        // On the score page the right soft key returns to the list rather than to play.
        Phone.tap(-7);
        assertEquals("Back returns to the list", 0, Phone.get(menu, "state"));

        // One step down opens a text page, and its lines are waited for before scrolling.
        choose(1);
        assertEquals("\u0421\u041f\u0420\u0410\u0412\u041a\u0410", Phone.get(menu, "title"));
        Phone.waitFor(() -> (Integer) Phone.get(menu, "lineCount") > 0, 3000);
        Phone.tap(menu.getKeyCode(Canvas.DOWN));
        assertEquals(1, Phone.get(menu, "scrollOffset"));
        // Back from a text page returns to the menu list.
        Phone.tap(-7);
        Phone.waitForScreen(menu);

        choose(1);
        assertEquals("\u0418\u041d\u0424\u041e", Phone.get(menu, "title"));
        // The left soft key on a text page resumes play.
        Phone.tap(-6);
        assertPlaying();

        // A changed score and a single life let the test see restart reset both.
        Phone.set(Phone.canvas, "score", 700);
        Phone.set(Phone.canvas, "lives", 1);
        open();
        choose(-3);
        Phone.waitForScreen(Phone.canvas);
        assertEquals("restart goes to the character select", -1, Phone.getInt("gameState"));
        assertEquals(3, Phone.getInt("lives"));
        assertEquals(0, Phone.getInt("score"));

        // This starts again with the other character, and one life means the game ends with the
        // first loss.
        Phone.play(54);
        Phone.set(Phone.canvas, "lives", 1);
        Phone.runIntoTheRightEdgeUntilGameOver();
        int gameOver = Phone.imageColour("gameover");
        // The game over image is a one-colour placeholder, so the centre pixel shows when it is
        // drawn.
        Phone.waitFor(() -> Phone.screenPixel(Phone.canvas.getWidth() / 2, Phone.canvas.getHeight() / 2) == gameOver, 3000);
        // Key 5 on the game over screen opens the menu.
        Phone.tap(53);
        Phone.waitForScreen(menu);
        choose(-2);
        // The MIDlet's context is gone once exit has destroyed it.
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null, 3000);
    }
}
