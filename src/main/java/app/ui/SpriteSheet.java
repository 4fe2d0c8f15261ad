package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation frames cut from one image. Frames are numbered from 0, left to right, from the
 * sheet's origin. The sheet holds the source image itself.
 */
public class SpriteSheet {

    private Image image;
    private int originX, originY;
    private int frameWidth, frameHeight;

    private SpriteSheet() {
    }

    public static SpriteSheet create(Image image, int x, int y, int width, int height, int frameWidth, int frameHeight) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.image = image;
        sheet.originX = x;
        sheet.originY = y;
        sheet.frameWidth = frameWidth;
        sheet.frameHeight = frameHeight;
        return sheet;
    }

    /**
     * The clip is set to the frame's rectangle and left so; callers reset it after.
     */
    public void draw(Graphics g, int frame, int x, int y, int anchor) {
        // These shifts turn x, y into the frame's top-left corner. HCENTER and VCENTER move by
        // half a frame, RIGHT and BOTTOM by a whole frame.
        if ((anchor & Graphics.HCENTER) != 0) x -= frameWidth / 2;
        if ((anchor & Graphics.RIGHT) != 0) x -= frameWidth;
        if ((anchor & Graphics.VCENTER) != 0) y -= frameHeight / 2;
        if ((anchor & Graphics.BOTTOM) != 0) y -= frameHeight;
        g.setClip(x, y, frameWidth, frameHeight);
        // The whole sheet is drawn shifted left so that only the chosen frame falls inside the
        // clip. Frame 2 with width 16 draws the image 32 pixels further left.
        g.drawImage(image, x - originX - frame * frameWidth, y - originY, Graphics.TOP | Graphics.LEFT);
    }
}
