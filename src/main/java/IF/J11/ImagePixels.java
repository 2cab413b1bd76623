/*
 * Copies an image's pixels into an int array in row-major order and answers per-pixel color
 * queries through the ColorModel the grab reports. The constructor blocks until the image reports
 * its size and the grab finishes.
 */
package IF.J11;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;

/**
 * Grab the pixels of an image.
 */
public class ImagePixels {

    private Image m_im;
    private int m_width; // Number of pixels x
    private int m_height; // " " " " y
    private int[] m_pix; // Pixels of image
    private ColorModel m_cm;

    int[] getPixels() {
        return m_pix;
    }

    int[] getRGB(int x, int y) {
        int[] result = new int[3];
        result[0] = getRed(x, y);
        result[1] = getGreen(x, y);
        result[2] = getBlue(x, y);
        return result;
    }

    int getRed(int x, int y) {
        // The index is y * width + x with y counted from the top: with width 640, (3, 2) reads
        // element 1283.
        return m_cm.getRed(m_pix[y * m_width + x]);
    }

    int getGreen(int x, int y) {
        return m_cm.getGreen(m_pix[y * m_width + x]);
    }

    int getBlue(int x, int y) {
        return m_cm.getBlue(m_pix[y * m_width + x]);
    }

    int getAlpha(int x, int y) {
        return m_cm.getAlpha(m_pix[y * m_width + x]);
    }

    double getGray(int x, int y) {
        // Sums the three channels and divides by 255, so the result runs from 0.0 for black to 3.0
        // for white.
        return (getRed(x, y) + getGreen(x, y) + getBlue(x, y)) / 255.0;
    }

    int getWidth() {
        return m_width;
    }

    int getHeight() {
        return m_height;
    }

    ImagePixels(Image im) {
        m_im = im;
        // Repeat the following until it works...
        try {
            // getHeight returns -1 until the size is known, so this polls every 100 ms.
            while ( (m_height = m_im.getHeight(null)) == -1) {
                Thread.sleep(100);
            }
            while ( (m_width = m_im.getWidth(null)) == -1) {
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e) {};
        // First we grab (int) pixels.
        m_pix = new int[m_height * m_width];
        // The scan size equals the width, so rows are packed back to back.
        PixelGrabber pg = new PixelGrabber(m_im, 0, 0, m_width, m_height,
                                           m_pix, 0, m_width);
        try {
            pg.grabPixels();
        }
        catch (InterruptedException e) {
            System.err.println("Pixel grabbing interrupted.");
            // An interrupted grab ends the whole program rather than leaving the array partly
            // filled.
            System.exit(1);
        }
        m_cm = pg.getColorModel();
    }

}
