/*
 * Drawing hook that ImagePanel calls on every repaint, after its marked points.
 */
package IF.J11;

import java.awt.Graphics;

/**
 * An overlay we draw on the image.
 */
public interface ImageOverlay {

    public void draw(Graphics g);

}
