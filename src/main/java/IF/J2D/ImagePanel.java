/*
 * Shows a BufferedImage enlarged by an integer scale, then paints overlay images, IDrawable
 * objects, coloured point markers and a red selected-pixel square over it. Mouse positions become
 * image pixels by dividing by the scale. Clicks toggle or move the selection and notify selection
 * listeners. A press and release on different pixels notifies drag listeners, and movement inside
 * the image goes to the parent frame. getRendered repeats the image, overlay and drawable painting
 * into an offscreen RGB image but leaves out the point and selection markers.
 */
package IF.J2D;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;

public class ImagePanel extends JPanel implements MouseListener, MouseMotionListener {
	// Panel that displays image etc.
	public static final int BORDER = 0;
	private BufferedImage m_bimage;	// Image to display
	private ImageFrame m_parent;
	/**
	 * Integer magnification: each image pixel covers m_scale by m_scale panel pixels; it must stay
	 * non-zero because every mouse handler divides by it.
	 */
	private int m_scale;		// Scale applied when displaying image
	/**
	 * Width and height are read once in the constructor; setImage does not update them, so bounds
	 * checks and sizes keep the original dimensions.
	 */
	private int m_width;
	private int m_height;
	private Dimension m_size; 	// Preferred size	
	private boolean pixelSelected = false;
	/**
	 * sx and sy keep the last selected pixel even after deselection, so a DESELECTED event reports
	 * the pixel that was released.
	 */
	private int sx;
	private int sy;
	/**
	 * Image pixel under the last mouse press, compared against the release position in
	 * mouseReleased.
	 */
	private int mpx;
	private int mpy;
	/**
	 * sels holds selection listeners and dels holds drag listeners; both are notified in insertion
	 * order.
	 */
	private Vector sels = new Vector();
	private Vector dels = new Vector();
	private Vector showPoints = new Vector();
	private Vector drawables = new Vector();
	
	private AffineTransform m_at = new AffineTransform(); // Affine Transform Image
	
	/**
	 * Overlays are drawn after the main image in list order, each with its own transform instead
	 * of m_at.
	 */
	public Vector overlays = new Vector();
	
	public void setImage(BufferedImage im) {
		m_bimage = im;
	}
	
	/**
	 * A null transform becomes the identity, so paint and getRendered can always clone m_at.
	 */
	public void setImageTransform(AffineTransform at) {
		if (at != null) {
			m_at = at;
		}
		else {
			m_at = new AffineTransform();
		}
	} 
	
	public AffineTransform getImageTransform() {
		return m_at;
	}
	
	BufferedImage getRendered() {
			// The buffer matches the scaled size: a 100x80 image at scale 3 gives 300x240.
			BufferedImage bi = new BufferedImage(m_scale*m_width,m_scale*m_height,BufferedImage.TYPE_INT_RGB);
			Graphics g = bi.getGraphics();			

			Graphics2D g2d = (Graphics2D) g;
			
			AffineTransform finalAt = (AffineTransform) m_at.clone();					
			finalAt.translate(0,0);
			// scale is concatenated after m_at, so points are scaled first and m_at then acts in
			// panel pixels: with m_at translating by 10 in x and scale 2, image x 5 lands at 20.
			finalAt.scale(m_scale,m_scale);
					
			g2d.setComposite(AlphaComposite.SrcOver);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);							
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2d.drawImage(m_bimage,finalAt,null);
	
			
			for (int i = 0; i < overlays.size(); i++) {
				Overlay ol = (Overlay)	overlays.elementAt(i);
				finalAt = (AffineTransform) ol.getAffineTransform().clone();
				finalAt.translate(0,0);					
				finalAt.scale(m_scale,m_scale);					
				g2d.drawImage(ol.getImage(),finalAt,null);
			}

			for (int i = 0; i < drawables.size(); i++) {
				((IDrawable)drawables.elementAt(i)).paint(g2d);
			}

			g.dispose();
			return bi;
	}
	
	public void paint(Graphics g) {
		// super.paint clears the background before the layers are drawn, from bottom to top.
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		
		AffineTransform finalAt = (AffineTransform) m_at.clone();					
		finalAt.translate(0,0);
		finalAt.scale(m_scale,m_scale);
				
		g2d.setComposite(AlphaComposite.SrcOver);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);							
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.drawImage(m_bimage,finalAt,null);

		
		for (int i = 0; i < overlays.size(); i++) {
			Overlay ol = (Overlay)	overlays.elementAt(i);
			finalAt = (AffineTransform) ol.getAffineTransform().clone();
			finalAt.translate(0,0);					
			finalAt.scale(m_scale,m_scale);					
			g2d.drawImage(ol.getImage(),finalAt,null);
		}

		for (int i = 0; i < drawables.size(); i++) {
			((IDrawable)drawables.elementAt(i)).paint(g);
		}
		
		for (int i = 0; i < showPoints.size(); i++) {
			ImagePoint ip = (ImagePoint)showPoints.elementAt(i);
			g.setColor(ip.m_color);
			// Each marker fills one whole scaled pixel: point (2,3) at scale 4 fills a 4x4 square
			// at (8,12).
			g.fillRect(ip.m_x*m_scale,ip.m_y*m_scale,m_scale,m_scale);
		}
		
		// The selection square is drawn last, so it covers the markers and overlays.
		if (pixelSelected) {		
			g.setColor(Color.red);
			g.fillRect(m_scale*sx,m_scale*sy,m_scale,m_scale);
		}
	}
	
	public void setImageScale(int scale) {
		m_scale = scale;
		m_size = new Dimension(m_scale*m_width,m_scale*m_height);
		// invalidate only marks the layout as stale; no repaint is requested here.
		this.invalidate();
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

	public void addDrawable(IDrawable d) {
		// Duplicates, judged by equals, are ignored, so a drawable is never painted twice.
		if (!this.drawables.contains(d)) {
			this.drawables.addElement(d);	
		}
	}
	
	public boolean removeDrawable(IDrawable d) {
		return this.drawables.removeElement(d);
	}
	

	public boolean isPixelSelected() {
		return pixelSelected;
	}

	public int[] getSelectedPixel() {
		if (!pixelSelected) return null;
		int[] result = new int[2];		
		result[0] = sx;
		result[1] = sy;
		return result;
	}
	
	/**
	 * Coordinates outside the image are ignored. Unlike a click, this path never notifies
	 * selection listeners.
	 */
	public void selectPixel(int x, int y) {
		if (x >= 0 && x < m_width &&
			y >= 0 && y < m_height ) {
				pixelSelected = true;
				sx = x;
				sy  = y;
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
		// Duplicate points are allowed; removeImagePoint deletes only the first one at a matching
		// location, whatever its colour.
		showPoints.addElement(ip);
		repaint();	
	}
	
	public void removeImagePoint(ImagePoint ip) {
		for (int i = 0; i < showPoints.size(); i++) {
			if (ip.sameLocation((ImagePoint)showPoints.elementAt(i)) ) {
				showPoints.removeElementAt(i);
				repaint();
				break;
			}
		}		
	}
	
	public void removeImagePoints() {
		showPoints.removeAllElements();
		repaint();
	}
	
	/**
	 * Clicking the selected pixel deselects it, clicking another pixel moves the selection, and
	 * clicking outside the image deselects. Clicking outside when nothing is selected does
	 * nothing; every change fires a selection event and repaints.
	 */
	public void mouseClicked(MouseEvent me) {		
		int mx = me.getX();
		int my = me.getY();		
		int x = mx / m_scale;
		int y = my / m_scale;	
		
		
		if (pixelSelected) {
			if (x >= 0 && x < m_width &&
				y >= 0 && y < m_height ) {
				
					if (x == sx && y == sy) {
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
				pixelSelected = false;
				sendSelectionEvent();
				repaint();
			}
		}
		else {
			if (x >= 0 && x < m_width &&
				y >= 0 && y < m_height ) {
					pixelSelected = true;
					sx = x;
					sy  = y;
					sendSelectionEvent();
					repaint();
			}				
		}		
	}

	public void mousePressed(MouseEvent me) 
    {
		int mx = me.getX();
		int my = me.getY();					    	
		mpx = mx / m_scale;
		mpy = my / m_scale;		
    }

	public void mouseReleased(MouseEvent me) 
    {
		int mx = me.getX();
		int my = me.getY();					    	
		int mrx = mx / m_scale;
		int mry = my / m_scale;	
    	
    	// A release on the same image pixel as the press is not a drag, even if the mouse moved
    	// within that pixel.
    	if (mrx == mpx && mry == mpy) return;
    	
    	// No DragEvent is built when there are no drag listeners.
    	if (dels.size() == 0) return;
    	
    	DragEvent mde = new DragEvent(mpx,mpy,mrx,mry,this);
			    	
		for (int i = 0; i < dels.size(); i++) {
			((DragEventListener)dels.elementAt(i)).mouseDragged(mde);
		}
	}
	
	public void mouseEntered(MouseEvent me) {}
	
	public void mouseExited(MouseEvent me) {	
	}
	
	private void sendSelectionEvent() {
			SelectionEvent se = new SelectionEvent((pixelSelected) ? 
			SelectionEvent.SELECTED : SelectionEvent.DESELECTED,sx,sy,this);
			for (int i = 0; i < sels.size(); i++) {
				((SelectionEventListener)sels.elementAt(i)).selectionEvent(se);
			}
	}
	
	public void addSelectionEventListener(SelectionEventListener sel) {
		if (!sels.contains(sel)) {
			sels.addElement(sel);	
		}
	}
	
	public void removeSelectionEventListener(SelectionEventListener sel) {
		sels.removeElement(sel);
	}
	
	// Somthing like a drag event, need improvement
	public void addDragEventListener(DragEventListener del) {
		if (!dels.contains(del)) {
			dels.addElement(del);		
		}
	}
	
	public void removeDragEventListener(DragEventListener del) {
		dels.removeElement(del);
	}
	
	/**
	 * Dragging goes through the move handler, so the position keeps being reported while a button
	 * is held.
	 */
	public void mouseDragged(MouseEvent me) {
		mouseMoved(me);
	}
	
	public void mouseMoved(MouseEvent me) {
		int mx = me.getX();
		int my = me.getY();
		int x = mx / m_scale;
		int y = my / m_scale;
		
		if (x >= 0 && x < m_width &&
			y >= 0 && y < m_height ) {
				// Only positions inside the image are forwarded; m_parent must be non-null here.
				m_parent.mouseMoved(x,y);		
		}
	}
	
	/**
	 * No range check is made: panel (7,9) at scale 3 gives image (2,3).
	 */
	public int[] toImageCoords(int x, int y) {
		int[] result = new int[2];
		result[0] = x/m_scale;
		result[1] = y/m_scale;
		return result;	
	}
	
	public int[] toImageCoords(MouseEvent me) {
		return toImageCoords(me.getX(),me.getY());
	}
	
	/**
	 * Returns the top-left panel corner of an image pixel: (2,3) at scale 3 gives (6,9).
	 */
	public int[] fromImageCoords(int x, int y) {
		int[] result = new int[2];
		result[0] = m_scale*x;
		result[1] = m_scale*y;
		return result;
	}
	
	/**
	 * The image must be non-null because its size is read immediately. The panel starts at scale 1
	 * and registers itself as its own mouse and motion listener.
	 */
	public ImagePanel(BufferedImage image, ImageFrame parent) {
		m_bimage = image;
		m_parent = parent;
		m_width = m_bimage.getWidth(null);		
		m_height = m_bimage.getHeight(null);		
		setImageScale(1);
		this.addMouseListener(this);				
		this.addMouseMotionListener(this);		
	}
}
