/*
 * Swing panel that paints its public BufferedImage unscaled at the top-left corner, once one is
 * set.
 */
package IF;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImgPanel extends JPanel {
	public BufferedImage _img;
	public void paint(Graphics g){
		if(g != null && _img != null)
			g.drawImage(_img, 0, 0, _img.getWidth() , _img.getHeight(), this);
	}
}
