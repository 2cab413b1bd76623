/*
 * Holds an image pixel position and a marker colour. sameLocation compares position only, while
 * equals also compares colours, treating two null colours as equal.
 */
package IF.J2D;

import java.awt.Color;

public class ImagePoint {
	public int m_x;
	public int m_y;
	public java.awt.Color m_color;
	
	public boolean sameLocation(ImagePoint ip) {		
		return (m_x == ip.m_x && 
				m_y == ip.m_y);
	}
	
	public boolean equals(ImagePoint ip) {
		return (m_x == ip.m_x && 
				m_y == ip.m_y &&
				java.util.Objects.equals(m_color, ip.m_color));	
	}
	
	public ImagePoint(int x, int y, Color color) {
		m_x = x;
		m_y = y;
		m_color = color;
	}
}
