/*
 * Starts the application by showing a progress canvas at once and building the game canvas on a
 * second thread, then swapping the game canvas in once it is ready. The static instance lets other
 * code call exit without holding a reference.
 */
package NorvaRen;

import app.ui.ProgressCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NorvaRenMidlet
        extends MIDlet
        implements Runnable {

    private NorvaRenCanvas gameCanvas;
    public Display display;
    private volatile Thread thread = null;
    public static NorvaRenMidlet instance;
    public ProgressCanvas loadingCanvas;

    public NorvaRenMidlet() {
      instance = this;
        this.display = Display.getDisplay(this);
         loadingCanvas = new ProgressCanvas( 100, 1, 1, 0,0, "Загрузка");
        this.thread =(new Thread(this));
         Display.getDisplay(this).setCurrent(loadingCanvas);
         loadingCanvas.startWorker();
         this.thread.start();
    }
   public void run()
   {
          // Built off the constructor's thread so the loading bar keeps moving meanwhile; release
          // then blocks until the bar is full.
          gameCanvas = new NorvaRenCanvas(this) ;
          this.loadingCanvas.release();
          this.thread = null;
          this.loadingCanvas = null;
          // Runs after the loading canvas and its images are dropped, then prints the free heap.
          System.gc();
          System.out.println("free1:"+ Runtime.getRuntime().freeMemory());
          this.gameCanvas.startThreads();
          Display.getDisplay(this).setCurrent(this.gameCanvas);


   }


    public void startApp()
    {
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public static void exit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
