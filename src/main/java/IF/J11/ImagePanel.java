/*
 * Draws a window of an image scaled by a whole factor, then draws marked points, caller-supplied
 * overlays and a red square for the selected pixel on top. Mouse positions are mapped back to
 * image pixels by dividing by the scale and adding the window origin. Moves inside the image go to
 * the owning ImageFrame. Clicks toggle or move the selection and notify registered
 * SelectionEventListeners. ImagePoints, selectPixel and outgoing events count y upward from the
 * bottom row, while the stored selection and the mouse mapping use top-down rows.
 */
package IF.J11;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * ImagePanel displays an image.  It can be part of larger display.
 * It extends JPanel, which can be used in other components.  It notifies
 * both mouse events and specialized selection events.
 */

public class ImagePanel
    extends JPanel
    implements MouseListener, MouseMotionListener {

    public static final int BORDER = 0;

    private Image m_image;
    private ImageFrame m_parent;

    // Visible area of image
    private int m_x0;
    private int m_y0; // Top-left corner of display
    private int m_xsize;
    private int m_ysize; // size of display (pixels)
    /**
     * Each image pixel is drawn as a scale-by-scale block; it is also the divisor in mouse
     * mapping, so it must not be 0.
     */
    private int m_scale; // scale factor
    private int m_width;
    private int m_height; // dimensions of image (pixels)

    /**
     * Used as preferred, minimum and maximum size alike; recomputed only in setImageWindow.
     */
    private Dimension m_size; // Size of panel
    private boolean pixelSelected = false; // There is a selected pixel
    /**
     * Selected pixel in top-down image rows, meaningful only while pixelSelected is true.
     */
    private int sx, sy; // Selected pixel

    /**
     * Selection listeners, visible points and overlays, held as raw Vectors and cast on use.
     */
    private Vector sels = new Vector();
    private Vector showPoints = new Vector();
    private Vector overlays = new Vector();

    public Image getImage() {
        return m_image;
    }

    /**
     * Resets the window to the whole new image at scale 1, discarding any zoom.
     */
    void setImage(Image img) {
        m_image = img;
        m_width = m_image.getWidth(null);
        m_height = m_image.getHeight(null);
        setImageWindow(0, 0, m_width, m_height, 1);
        repaint();
    }

    public Graphics getDrawable() {
        Graphics g = getGraphics();
        g.translate(0, 0);
        return g;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Stretches the source rectangle starting at (m_x0, m_y0) by m_scale onto the panel's
        // top-left corner; the ImageFrame receives load updates as observer.
        g.drawImage(m_image, 0, 0,
                    m_scale * m_xsize, m_scale * m_ysize,
                    m_x0, m_y0, m_x0 + m_xsize, m_y0 + m_ysize,
                    m_parent);
        int np = showPoints.size();
        for (int i = 0; i < np; i++) {
            ImagePoint ip = (ImagePoint) showPoints.elementAt(i);
            g.setColor(ip.m_color);
            // These ImagePoints have y-axes pointing upwards.
            g.fillRect(m_scale * (ip.m_x - m_x0),
                       m_scale * (m_height - 1 - ip.m_y - m_y0),
                       m_scale, m_scale);
        }
        g.translate(0, 0);
        // Draw the overlays
        int no = overlays.size();
        for (int i = 0; i < no; i++) {
            ImageOverlay io = (ImageOverlay) overlays.elementAt(i);
            // Overlays get the panel's Graphics without scaling, so they draw in screen pixels,
            // after the points and before the selection marker.
            io.draw(g);
        }
        if (pixelSelected) {
            g.setColor(Color.red);
            g.fillRect(m_scale * (sx - m_x0), m_scale * (sy - m_y0),
                       m_scale, m_scale);
        }
    }

    /**
     * Only stores the window and recomputes the size; invalidate marks the layout stale, and
     * callers validate and repaint.
     */
    public void setImageWindow(int x0, int y0, int xsize, int ysize, int scale) {
        m_x0 = x0;
        m_y0 = y0;
        m_xsize = xsize;
        m_ysize = ysize;
        m_scale = scale;
        // Example: a 200 by 150 window at scale 3 asks for 600 by 450.
        m_size = new Dimension(m_scale * m_xsize, m_scale * m_ysize);
        invalidate();
    }

    public Dimension getPreferredSize() {
        return m_size;
    }

    public Dimension getMaximumSize() {
        return m_size;
    }

    public Dimension getMinimumSize() {
        return m_size;
    }

    /**
     * Takes y counted upward from the bottom row and stores it top-down; out-of-range points are
     * ignored, and no listener is told either way.
     */
    public void selectPixel(int x, int y) {
        if ( (x >= 0) && (x < m_width) && (y >= 0) && (y < m_height)) {
            pixelSelected = true;
            sx = x;
            sy = m_height - 1 - y;
            repaint();
        }
    }

    public void deselectPixel() {
        if (pixelSelected) {
            pixelSelected = false;
            repaint();
        }
    }

    public void addImagePoint(ImagePoint ip) {
        showPoints.addElement(ip);
        repaint();
    }

    public void removeImagePoints() {
        showPoints.removeAllElements();
        repaint();
    }

    public void addImageOverlay(ImageOverlay ip) {
        overlays.addElement(ip);
        repaint();
    }

    public void removeImageOverlays() {
        overlays.removeAllElements();
        repaint();
    }

    public void mouseClicked(MouseEvent me) {
        int mx = me.getX();
        int my = me.getY();
        // Integer division maps a screen pixel to its image pixel: at scale 3, mx = 7 gives column
        // 2 plus m_x0.
        int x = (mx / m_scale) + m_x0;
        int y = (my / m_scale) + m_y0;
        if (pixelSelected) {
            if ( (x >= 0) && (x < m_width) && (y >= 0) && (y < m_height)) {
                // Clicking the selected pixel again clears the selection; clicking another
                // in-image pixel moves the selection there.
                if ( (x == sx) && (y == sy)) {
                    pixelSelected = false;
                    sendSelectionEvent();
                    repaint();
                }
                else {
                    sx = x;
                    sy = y;
                    pixelSelected = true;
                    sendSelectionEvent();
                    repaint();
                }
            }
            else {
                // A click outside the image clears an existing selection.
                pixelSelected = false;
                sendSelectionEvent();
                repaint();
            }
        }
        else {
            // With nothing selected, a click outside the image does nothing.
            if ( (x >= 0) && (x < m_width) && (y >= 0) && (y < m_height)) {
                pixelSelected = true;
                sx = x;
                sy = y;
                sendSelectionEvent();
                repaint();
            }
        }
    }

    public void mousePressed(MouseEvent me) {}

    public void mouseReleased(MouseEvent me) {}

    public void mouseEntered(MouseEvent me) {}

    public void mouseExited(MouseEvent me) {}

    private void sendSelectionEvent() {
        SelectionEvent se = new SelectionEvent(pixelSelected ? SelectionEvent.SELECTED :
                                               SelectionEvent.DESELECTED,
                                               sx, (m_height - 1 - sy), this);
        // Listeners are called synchronously, in registration order.
        for (int i = 0; i < sels.size(); i++) {
            ( (SelectionEventListener) sels.elementAt(i)).selectionEvent(se);
        }
    }

    public void selectionEvent(SelectionEvent se) {}

    public void addSelectionEventListener(SelectionEventListener sel) {
        // A listener already registered is ignored, so each is notified once per event.
        if (!sels.contains(sel)) {
            sels.addElement(sel);
        }
    }

    public void removeSelectionEventListener(SelectionEventListener sel) {
        sels.removeElement(sel);
    }

    public void mouseDragged(MouseEvent me) {
        // Dragging updates the pixel readout the same way a plain move does.
        mouseMoved(me);
    }

    public void mouseMoved(MouseEvent me) {
        int mx = me.getX();
        int my = me.getY();
        int x = (mx / m_scale) + m_x0;
        int y = (my / m_scale) + m_y0;
        // Only positions inside the image reach the frame, so its pixel lookup stays within the
        // array.
        if ( (x >= 0) && (x < m_width) && (y >= 0) && (y < m_height)) {
            m_parent.mouseMoved(x, y);
        }
    }

    /**
     * Built by ImageFrame, which passes itself as parent for the mouse readout and as image
     * observer.
     */
    ImagePanel(Image image, ImageFrame parent) {
        m_image = image;
        m_parent = parent;
        m_width = m_image.getWidth(null);
        m_height = m_image.getHeight(null);
        setImageWindow(0, 0, m_width, m_height, 1);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

}
