package NorvaRen;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless phone, delivers
 * keys on the phone's event thread, and reads the canvas's private state and the screen.
 */
final class Phone {

    interface Condition {
        boolean holds() throws Exception;
    }

    static NorvaRenMidlet midlet;
    static NorvaRenCanvas canvas;

    static NorvaRenCanvas start() throws Exception {
        // The MIDlet starts once per JVM. Later calls return the same canvas, so tests share game
        // state.
        if (canvas == null) {
            // The system class loader makes the MIDlet's classes the ones the tests load, so their
            // statics are visible here.
            Headless.main(new String[] {"--usesystemclassloader", "NorvaRen.NorvaRenMidlet"});
            // Waits until the loading screen has given way to the game canvas.
            waitFor(() -> NorvaRenMidlet.instance != null && NorvaRenMidlet.instance.display.getCurrent() instanceof NorvaRenCanvas, 10000);
            midlet = NorvaRenMidlet.instance;
            canvas = (NorvaRenCanvas) midlet.display.getCurrent();
        }
        return canvas;
    }

    /** From the character select: picks with the key, passes the stage card and waits for play. */
    static void play(int pickKey) throws Exception {
        tap(pickKey);
        tap(53);
        // State 0 is the stage card; the next tap starts play.
        waitForState(0, 3000);
        tap(53);
        // Play counts only once the intro is done, so keys do not land during it.
        waitFor(() -> getInt("gameState") == 1 && (Boolean) get("introDone"), 5000);
    }

    /** Skips the stage timer and the boss's entrance, and waits for the boss to fight. */
    static void skipToTheBoss() throws Exception {
        set(canvas, "elapsedTime", 896);
        // Jumping the stage timer brings on the boss stage.
        waitFor(() -> (Boolean) get("bossStage"), 3000);
        set(canvas, "introTimer", 109);
        waitFor(() -> (Boolean) get("bossActive"), 3000);
    }

    /** Meets the boss, then holds right into the edge that hurts while it is on screen. */
    static void runIntoTheRightEdgeUntilGameOver() throws Exception {
        skipToTheBoss();
        // The key stays down until the last life is lost, which may take several hits.
        press(54);
        // State 2 is game over.
        waitForState(2, 30000);
        release(54);
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    /** Runs the task on the phone's event thread and waits for it. */
    static void serially(final Runnable task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The task runs on the event thread in turn with queued events, so the key order is kept.
        midlet.display.callSerially(() -> {
            try {
                task.run();
            } finally {
                // The count drops even if the task throws, so the wait cannot hang on a failure.
                done.countDown();
            }
        });
        // A MIDlet that the task ended takes its event thread with it.
        waitFor(() -> done.await(20, TimeUnit.MILLISECONDS) || MIDletBridge.getMIDletContext(midlet) == null, 5000);
    }

    /** Presses a key on the current screen; it stays down until release. */
    static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
    }

    static void release(int keyCode) throws Exception {
        key("keyReleased", keyCode);
    }

    static void tap(int keyCode) throws Exception {
        press(keyCode);
        release(keyCode);
    }

    private static void key(String event, final int keyCode) throws Exception {
        final Displayable screen = current();
        if (!(screen instanceof Canvas)) {
            return; // a form takes no raw keys
        }
        // keyPressed and keyReleased are protected in Canvas, hence reflection.
        final Method m = Canvas.class.getDeclaredMethod(event, int.class);
        m.setAccessible(true);
        serially(() -> {
            try {
                m.invoke(screen, keyCode);
            } catch (Exception e) {
                // The exception ends only the task; serially still returns.
                throw new RuntimeException(e);
            }
        });
    }

    static void waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            // The condition is checked before the deadline, so a condition that holds late but in
            // time still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void waitForScreen(Displayable screen) throws Exception {
        waitFor(() -> current() == screen, 3000);
    }

    static void waitForState(int gameState, long millis) throws Exception {
        waitFor(() -> getInt("gameState") == gameState, millis);
    }

    /** The phone screen's colour at x, y. */
    static int screenPixel(int x, int y) throws Exception {
        EmulatorContext context = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        // The mask drops alpha so that values compare equal to imageColour.
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    /** The colour of a placeholder image from the jar's /res folder. */
    static int imageColour(String name) throws Exception {
        // Only pixel 0,0 is read, so this relies on the image being one colour.
        return ImageIO.read(Phone.class.getResource("/res/" + name + ".png")).getRGB(0, 0) & 0xffffff;
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static Object get(String name) throws Exception {
        return get(canvas, name);
    }

    static int getInt(String name) throws Exception {
        return ((Integer) get(canvas, name)).intValue();
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // The search walks up the class chain so that inherited private fields are found.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
