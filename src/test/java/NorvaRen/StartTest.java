/*
 * Checks start-up in two tests. The first checks that the loading canvas is dropped and the splash
 * shows in state -2. The second checks that a progress bar whose width is no multiple of its step
 * still lets release and its worker finish.
 */
package NorvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.ui.ProgressCanvas;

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

    @Test
    public void aBarWhoseWidthIsNoMultipleOfItsStepStillEndsLoadingAndItsWorker() throws Exception {
        Phone.start();
        ProgressCanvas bar = new ProgressCanvas(100, 1, 3, 0, 0, "");
        // The worker is read before startWorker so it can be joined afterwards.
        Thread worker = (Thread) Phone.get(bar, "worker");
        bar.startWorker();
        // release runs on its own daemon thread with a time-limited join, so a hang fails the test
        // instead of stalling the run.
        Thread releasing = new Thread(bar::release);
        releasing.setDaemon(true);
        releasing.start();
        releasing.join(5000);
        assertFalse("release returns", releasing.isAlive());
        worker.join(1000);
        assertFalse("the worker ends", worker.isAlive());
    }
}
