/*
 * Plays a game to its end with a score above the stored entries, enters a name on the high score
 * form, and checks the result twice: the score page shows the name first, and a new ScoreTable on
 * the same store reads it back.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.MenuScreen;
import app.ui.ScoreTable;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void aHighScoreAtGameOverIsNamedStoredAndShown() throws Exception {
        Phone.start();
        // Key 5 leaves the splash, and play(52) picks a character with key 4 and waits for play.
        Phone.tap(53);
        Phone.play(52);
        // The score is written straight into the canvas, so the run ends above the table's
        // entries.
        Phone.set(Phone.canvas, "score", 5000);
        Phone.runIntoTheRightEdgeUntilGameOver();
        assertEquals(0, Phone.getInt("lives"));

        Phone.waitForScreen(NorvaRenCanvas.leaderForm);
        final NorvaRenCanvas.HighScoreForm form = NorvaRenCanvas.leaderForm;
        // The form takes no raw keys, so the name is typed and OK is sent on the phone's event
        // thread.
        Phone.serially(() -> {
            form.nameField.setString("ACE");
            form.commandAction(form.okCommand, form);
        });

        MenuScreen menu = (MenuScreen) Phone.get("menu");
        Phone.waitForScreen(menu);
        assertEquals("\u041e\u0427\u041a\u0418", Phone.get(menu, "title"));
        String shown = (String) Phone.get(menu, "body");
        // Entries are separated by underscores, so this prefix is the whole first line.
        assertTrue(shown, shown.startsWith("1\uff1a ACE  5000_"));
        ScoreTable stored = new ScoreTable("NorvaRen");
        assertEquals("ACE", stored.getTopName());
        assertEquals(5000, stored.getTopScore());
    }
}
