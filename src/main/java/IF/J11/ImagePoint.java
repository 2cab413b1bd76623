/*
 * Colored pixel position, with y counted up from the bottom row, that ImagePanel marks on the
 * image.
 */
package IF.J11;

import java.awt.Color;

/**
 * A point in the image that we draw.
 */
public class ImagePoint {

    public int m_x;
    public int m_y;
    public Color m_color;

    /**
     * Compares position only; color is ignored.
     */
    public boolean equals(ImagePoint ip) {
        return (m_x == ip.m_x) && (m_y == ip.m_y);
    }

    public ImagePoint(int x, int y, Color color) {
        m_x = x;
        m_y = y;
        m_color = color;
    }

}
