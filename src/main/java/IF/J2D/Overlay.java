/*
 * Pairs an image with the transform ImagePanel uses to place it. An ImageProducer is turned into
 * an Image by the default toolkit, and the identity transform is used when none is given.
 */
package IF.J2D;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageProducer;

public class Overlay {

private Image m_im;
private AffineTransform m_at;

public Image getImage() {
	return m_im;
}

public AffineTransform getAffineTransform() {
	return m_at;
}

public Overlay(Image im, AffineTransform at) {
	m_im = im;
	m_at = at;
}

public Overlay(Image im) {
	m_im = im;
	m_at = new AffineTransform();		
}

public Overlay(ImageProducer imp, AffineTransform at) {
m_im = Toolkit.getDefaultToolkit().createImage(imp);
m_at = at;
}

public Overlay(ImageProducer imp) {
	m_im = Toolkit.getDefaultToolkit().createImage(imp);
	m_at = new AffineTransform();		
}
	
}
