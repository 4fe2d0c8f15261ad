/*
 * From the splash, keys 6 and 4 switch the character select's title image, and key 5 confirms and
 * shows stage 1's card for that character. Each screen is checked by one pixel against a
 * one-colour placeholder image.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectTest {

    @Test
    public void keysLeaveTheSplashPickTheCharacterAndShowItsStageCard() throws Exception {
        Phone.start();
        Phone.tap(53);
        assertEquals(-1, Phone.getInt("gameState"));
        Phone.tap(54);
        int womanTitle = Phone.imageColour("select2");
        Phone.waitFor(() -> Phone.screenPixel(45, 5) == womanTitle, 3000);
        Phone.tap(52);
        int manTitle = Phone.imageColour("select1");
        Phone.waitFor(() -> Phone.screenPixel(45, 5) == manTitle, 3000);

        Phone.tap(53);
        // State 0 is the stage card, and the last pick with key 4 leaves character index 1.
        assertEquals(0, Phone.getInt("gameState"));
        assertEquals(1, Phone.getInt("stage"));
        assertEquals(1, Phone.getInt("characterIndex"));
        int man = Phone.imageColour("man");
        Phone.waitFor(() -> Phone.screenPixel(45, 75) == man, 3000);
    }
}
