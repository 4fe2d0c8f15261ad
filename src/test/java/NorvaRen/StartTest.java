package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingBarFillsThenTheSplashShows() throws Exception {
        Phone.start();
        assertNull("the loading screen is let go", Phone.midlet.loadingCanvas);
        assertEquals(-2, Phone.getInt("gameState"));
        int splash = Phone.imageColour("splash");
        Phone.waitFor(() -> Phone.screenPixel(5, 5) == splash, 3000);
    }
}
