package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    /**
     * Returns null when every slot in the named pool is idle.
     */
    static ListState firstActive(String slots) throws Exception {
        for (ListState slot : (ListState[]) Phone.get(slots)) {
            if (slot.active) {
                return slot;
            }
        }
        return null;
    }

    @Test
    public void fireMoveAndBossKillBringTheNextStageCard() throws Exception {
        Phone.start();
        Phone.tap(53);
        Phone.play(54);
        assertEquals(0, Phone.getInt("characterIndex"));
        // The top-left pixel taking the number image's colour shows that play is drawing.
        int digits = Phone.imageColour("number");
        Phone.waitFor(() -> Phone.screenPixel(4, 4) == digits, 3000);

        // Half a second without fire must spawn no shots.
        Thread.sleep(500);
        assertEquals("no shots before fire is on", null, firstActive("playerShots"));
        ListState player = (ListState) Phone.get("player");
        // In the player's state, startIndex holds x.
        int startX = player.startIndex;
        Phone.press(54);
        Phone.waitFor(() -> player.startIndex >= startX + 8, 3000);
        Phone.release(54);
        assertEquals("moving right aims the side missiles left", -1, Phone.getInt("aimDir"));

        // This turns fire on; shots then spawn without further keys.
        Phone.tap(53);
        Phone.waitFor(() -> firstActive("playerShots") != null, 3000);
        Phone.waitFor(() -> firstActive("upperMissiles") != null && firstActive("lowerMissiles") != null, 3000);
        ListState upper = firstActive("upperMissiles");
        ListState lower = firstActive("lowerMissiles");
        // A count of -1 is the left aim that moving right set.
        assertEquals(-1, upper.count);
        assertEquals(-1, lower.count);
        int upperX = upper.startIndex, upperY = upper.endIndex, lowerX = lower.startIndex, lowerY = lower.endIndex;
        // The test waits for both missiles to move before checking their directions.
        Phone.waitFor(() -> upper.startIndex != upperX && lower.startIndex != lowerX, 3000);
        assertTrue("the upper missile drifts up and left", upper.startIndex < upperX && upper.endIndex < upperY);
        assertTrue("the lower missile drifts down and left", lower.startIndex < lowerX && lower.endIndex > lowerY);

        Phone.skipToTheBoss();
        ((ListState) Phone.get("bossSprite")).x = 1;
        // A return to the stage card means the boss died and the next stage began.
        Phone.waitForState(0, 15000);
        assertEquals(2, Phone.getInt("stage"));
        assertFalse((Boolean) Phone.get("paused"));
    }
}
