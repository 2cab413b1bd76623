/*
 * Shows an image in a scrollable window with a text field that reports the RGB value of the pixel
 * under the mouse. A Scale menu zooms the image by whole multiples. The constructor loads the
 * image, builds an ImagePixels copy for color lookups and an ImagePanel for drawing, then sets up
 * the menu. The panel forwards in-image mouse positions to mouseMoved here, which reads colors
 * from the ImagePixels. Menu choices arrive in actionPerformed, which pushes the new scale to the
 * panel. The frame is also the ImageObserver the panel passes when drawing.
 */
package IF.J11;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * ImageFrame displays an image in a scrollable window.  It shows the
 * value of pixels as the mouse moves over the image.
 */
public class ImageFrame
    extends JFrame
    implements java.awt.image.ImageObserver, ActionListener {

    private String m_imageFile;
    private Image m_image;
    private boolean m_imageLoaded = false;

    // Visible area of image
    private int m_scale;
    /**
     * Image size in pixels.
     */
    private int m_width, m_height; // Image size
    /**
     * Width and height of the shown part of the image, in image pixels; set to the whole image at
     * construction and by setImage.
     */
    private int m_xsize, m_ysize;
    private int m_x0, m_y0; // Top-left corner

    private ImagePanel m_ip;
    private JPanel m_cp;
    private JMenuBar m_mb;
    private JTextField m_valueField;

    private ImagePixels m_ipix;

    private JMenuItem increase;
    private JMenuItem decrease;

    public JMenuBar getJMenuBar() {
        return m_mb;
    }

    /**
     * Unlike the path overload, reads the size once without waiting, so a size not yet known is
     * stored as -1.
     */
    public void loadImage(Image img) {
        m_imageFile = null;
        m_image = img;
        m_width = m_image.getWidth(null);
        m_height = m_image.getHeight(null);
        m_ipix = new ImagePixels(m_image);

    }

    public void loadImage(String path) {
        m_imageFile = path;
        m_image = Toolkit.getDefaultToolkit().getImage(m_imageFile);
        // Repeat the following until it works...
        try {
            // Image.getWidth returns -1 until the size is known, so this polls every 100 ms; an
            // interrupt ends the wait early, and a file that cannot be loaded throws.
            while ( (m_width = m_image.getWidth(null)) == -1) {
                if ( (checkImage(m_image, null) & (ERROR | ABORT)) != 0) {
                    throw new IllegalArgumentException("cannot load image " + path);
                }
                Thread.sleep(100);
            }
            while ( (m_height = m_image.getHeight(null)) == -1) {
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e) {};
        m_ipix = new ImagePixels(m_image);
    }

    public void setImage(Image img) {
        m_imageFile = null;
        m_image = img;
        m_ipix = new ImagePixels(m_image);
        m_ip.setImage(img);
        // the panel now shows the whole new image at scale 1
        m_xsize = m_width = m_image.getWidth(null);
        m_ysize = m_height = m_image.getHeight(null);
        m_scale = 1;
        checkEnablement();
        repaint();
        validate();
    }

    public Image getImage() {
        return m_image;
    }

    public int[] getPixels() {
        return m_ipix.getPixels();
    }

    public void mouseMoved(int x, int y) {
        int red = m_ipix.getRed(x, y);
        int green = m_ipix.getGreen(x, y);
        int blue = m_ipix.getBlue(x, y);
        // Flips y so row 0 is the bottom: with a 100-pixel-high image the top row (y = 0) shows as
        // 99.
        m_valueField.setText("(" + x + "," + (m_height - 1 - y) + "): " +
                             red + " " + green + " " + blue);
    }

    public ImagePanel getImagePanel() {
        return m_ip;
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();

        if ("Increase scale".equals(cmd)) {
            // No upper limit here; the panel's size grows as scale times the visible size.
            m_scale++;
            checkEnablement();
            setImageSize();
            repaint();
            // validate lets the scroll pane pick up the panel's new preferred size after
            // setImageWindow invalidated it.
            validate();
            return;
        }

        if ("Decrease scale".equals(cmd)) {
            // The menu cannot take the scale below 1, since checkEnablement disables this item
            // once the scale reaches 1.
            m_scale--;
            checkEnablement();
            setImageSize();
            repaint();
            validate();
            return;
        }

    }

    private void checkEnablement() {
        if (m_scale == 1) {
            decrease.setEnabled(false);
        }
        else {
            decrease.setEnabled(true);
        }
    }


    private void setImageSize() {
        m_ip.setImageWindow(m_x0, m_y0, m_xsize, m_ysize, m_scale);
    }

    /**
     * The panel passes this frame as observer when drawing; returning false once the full image
     * has arrived stops further calls.
     */
    public boolean imageUpdate(Image img, int infoflags,
                               int x, int y,
                               int width, int height) {
        // Called while the image loads; ALLBITS means it is complete.
        if ( (infoflags & java.awt.image.ImageObserver.ALLBITS) != 0) {
            m_imageLoaded = true;
            repaint();
            // Don't need to be notified anymore!
            return false;
        }
        return true;
    }

    public ImageFrame(Object image) {

        if (image instanceof String) {
            // An argument that is neither a String nor an Image fails here with a
            // ClassCastException.
            loadImage( (String) image);
        }
        else {
            loadImage( (Image) image);
        }

        setContentPane(m_cp = new JPanel(new BorderLayout()));
        // The panel is built after loading because its constructor reads the image's size.
        m_cp.add(new JScrollPane(m_ip = new ImagePanel(m_image, this)),
                 BorderLayout.CENTER);
        m_cp.add(m_valueField = new JTextField(20),
                 BorderLayout.NORTH);

        m_y0 = 0;
        m_x0 = 0;
        m_xsize = m_width;
        m_ysize = m_height;
        m_scale = 1;
        // Shows the whole image at scale 1; needs m_ip, so it comes after the panel is created.
        setImageSize();

        m_mb = new JMenuBar();
        JMenu sc = new JMenu("Scale");
        m_mb.add(sc);
        increase = new JMenuItem("Increase scale");
        decrease = new JMenuItem("Decrease scale");
        increase.addActionListener(this);
        decrease.addActionListener(this);
        sc.add(increase);
        sc.add(decrease);
        setJMenuBar(m_mb);
        // Runs after the items exist; at scale 1 it starts with Decrease disabled.
        checkEnablement();

        pack();
    }

}
