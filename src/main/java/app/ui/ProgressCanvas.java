/*
 * Loading screen whose worker thread first shows a splash image for a second, then widens a fill
 * bar by steps pixels every 10 ms until it reaches barWidth, repainting each tick. The owner calls
 * startWorker to begin and release to wait for the full bar and stop the worker. The worker loop
 * runs only while its thread is the one stored in worker.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressCanvas extends FullCanvas implements Runnable {

  /**
   * Volatile so that release's spin loop sees the worker's writes.
   */
  private volatile int progress = 0;
  public int barWidth,barHeight,steps,barColor,fillColor;
  private int stepPx,barX,barY;
  private Image logoImage,firstImage;
  private boolean firstShown=true;
  private boolean needsClear=true;
  volatile Thread worker = new Thread(this);



  public ProgressCanvas( int width, int height, int steps,int color, int fillColor, String message )
  {
    super();

    this.barWidth = width;
    this.barHeight = height;
    this.steps = steps;
    // A zero colour argument selects a built-in default.
    barColor =color==0?0x626466:color;
    this.fillColor =fillColor==0?0xab9d:fillColor;
    layout();
    loadImages();
  }

  public void setMessage( String str) {
  }

  private void layout() {

    stepPx = barWidth/steps;

    // Bar is centred horizontally, 20 px above the bottom edge.
    barX = (getWidth() - barWidth) / 2;
    barY = getHeight() - 20;
  }

  private void loadImages() {
    try {
      logoImage = Image.createImage("/res/logo.png");
      firstImage = Image.createImage("/res/first.png");
    }
    catch (Exception ioe) {
      // A missing image only leaves its field null, and paint skips null images.
      ioe.printStackTrace();
    }
  }

  protected void paint( Graphics g)
  {
      // The first paint shows the splash and drops it, so it is drawn once; the worker clears the
      // flag after its one-second sleep.
      if(firstShown) {
        if( firstImage != null )
          g.drawImage(firstImage,this.getWidth()/2,this.getHeight()/2,Graphics.VCENTER|Graphics.HCENTER);
        firstImage = null;
        return;
      }
      // The first paint after the splash whitens the screen once and restarts progress at 0.
      if( needsClear ) {
      g.setColor( 0xffffff );
      g.fillRect( 0,0,getWidth(), getHeight());
      needsClear = false;
      progress=0;
      }

        // The logo is drawn once; later paints redraw only the frame and fill over it.
        if( logoImage != null ) {
          g.drawImage(logoImage,this.getWidth()/2,this.getHeight()/2,Graphics.VCENTER|Graphics.HCENTER);
          logoImage = null;
        }

        // Фрейм
            g.setColor(barColor);
        g.drawRect(barX-1, barY-1, barWidth+1, barHeight+1);
        // Заполнение
            g.setColor(fillColor);
        // The fill is progress plus one step wide, at most barWidth. At progress 0 and steps 1 it
        // is already 1 px.
        g.fillRect(barX, barY, Math.min(progress+steps, barWidth), barHeight);

  }


  public void startWorker()
  {
      worker.start();
  }

  public void release()
  {
      // Busy-waits on the worker. The worker's last step is cut short at barWidth, so this
      // returns whatever steps is.
      while(progress<barWidth)
      {

      }
      logoImage = null;
      firstImage = null;
      worker = null;
      System.gc();
  }

  public void run()
  {
      while(Thread.currentThread() == worker)
      {
          try
          {
              if(firstShown==true)
              {
                  Thread.sleep(1000);
                  firstShown = false;
              }
              else
              {
	         // After release sets worker to null this test fails, so progress stops advancing
	         // and the loop ends.
	         if (Thread.currentThread() == worker)
	         {
			progress = Math.min(progress+steps, barWidth);
                 }
	      }
              // With steps 1 and barWidth 100 the bar fills after about 100 ticks of at least 10
              // ms each.
              Thread.sleep(10);
	      this.repaint();
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
      }
  }
}
