/*
 * Shows a set of equally sized images in a Swing window, one at a time, with switching, zoom, copy
 * and paste between images, and JPEG saving. Every constructor fills m_bimages and then calls
 * startup, which checks the sizes and builds, for each image, an ImagePanel inside a JScrollPane,
 * along with two text fields and the menus. The arrays m_bimages, m_ips, m_sps and MIimgs are
 * parallel and indexed by image number. m_displayed selects the image whose scroll pane sits in
 * the content pane. Menu commands reach actionPerformed and keys reach keyPressed, and both end in
 * showImage, setImageSize or the save methods.
 */
package IF.J2D;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ImageFrame extends JFrame implements ImageObserver, ActionListener, KeyListener
{
    /**
     * Source captured by Copy. It stays null until the first Copy, which is also the only thing
     * that enables Paste, so Paste never reads it as null.
     */
    private ImageProducer copiedImageProducer = null;

    /**
     * Each argument is an image file path. With no arguments the process exits with status 1
     * before any window is built.
     */
    public static void main(String args[])
    {
        if(args.length == 0)
        {
            System.err.println("usage: IF.J2D.ImageFrame image...");
            System.exit(1);
        }
        new ImageFrame(args).setVisible(true);
    }


/**
 *************************************************
 *  Waits until every image reports its size, requires all
 *  images to share one size, then builds the panels and menus.
 *************************************************
 */
    private void startup()
    {
        // Every image must report the same width and height as the first, and a mismatch prints an
        // error and ends the process. After the loop, m_width and m_height hold that common size.
        m_numImages = m_bimages.length;
        int h = 0;
        int w = 0;
        for(int i=0 ; i<m_numImages ; i++)
        {
            try
            {
                // getWidth and getHeight return -1 while the size is still unknown, so each is
                // polled every 100 ms. An interrupt skips the rest of the checks for that image
                // and moves on to the next one.
                while((m_width = m_bimages[i].getWidth(null)) == -1)
                    Thread.sleep(100);
                while((m_height = m_bimages[i].getHeight(null)) == -1)
                    Thread.sleep(100);
                // The first image with a nonzero width fixes the reference size w by h that later
                // images are compared with.
                if(w == 0)
                {
                    w = m_width;
                    h = m_height;
                }
                if(m_width != w || m_height != h)
                {
                    System.err.println("Widths and heights must all be the same.");
                    System.exit(1);
                }
            }
            catch(InterruptedException e) {}
        }

        // Image 0 is shown first, which is why its scroll pane is the one added to the centre
        // below.
        m_displayed = 0;
        m_ips = new ImagePanel[m_bimages.length];
        m_sps = new JScrollPane[m_bimages.length];
        for(int i=0 ; i<m_bimages.length ; i++)
        {
            m_ips[i] = new ImagePanel(m_bimages[i], this);
            m_sps[i] = new JScrollPane(m_ips[i]);
        }

        // The content pane keeps the displayed scroll pane in CENTER and a strip in NORTH, with
        // the pixel readout on the west and the image counter on the east.
        setContentPane(m_cp = new JPanel(new BorderLayout()));
        m_cp.add(m_sps[0], BorderLayout.CENTER);
        JPanel p = new JPanel(new BorderLayout());
        p.add(m_valueField = new JTextField(15), BorderLayout.WEST);

        p.add(m_imageNumberField = new JTextField(8), BorderLayout.EAST);
        m_imageNumberField.setHorizontalAlignment(JTextField.RIGHT);
        // the fields only show values: keep the keyboard focus for the frame's keys
        m_valueField.setFocusable(false);
        m_imageNumberField.setFocusable(false);

        m_cp.add(p, BorderLayout.NORTH);

        // Scale starts at 1 and is pushed to every panel before pack sizes the frame.
        m_scale = 1;
        setImageSize();
        setImageNumberText();

        JMenuBar mb = new JMenuBar();
        JMenu sc = new JMenu("Scale");
        mb.add(sc);
        JMenu sa = new JMenu("Save");
        mb.add(sa);
        JMenu ed = new JMenu("Edit");
        mb.add(ed);
        JMenu im = new JMenu("Image");
        mb.add(im);
/**
 *********************************************************
 *  Add listeners to scale menu items.
 *********************************************************
 */
        increase = new JMenuItem("Increase scale");
        decrease = new JMenuItem("Decrease scale");
        increase.addActionListener(this);
        decrease.addActionListener(this);
        sc.add(increase);
        sc.add(decrease);

/**
 *********************************************************
 *  Add listeners to image menu items.
 *********************************************************
 */
        MIprev = new JMenuItem("Previous");
        MIprev.addActionListener(this);
        MInext = new JMenuItem("Next");
        MInext.addActionListener(this);
        im.add(MIprev);
        im.add(MInext);

        // Item labels run from Image 1 to Image N. actionPerformed rebuilds the same strings to
        // find which image was chosen, so the two must stay in step.
        MIimgs = new JMenuItem[m_numImages];
        for(int i=0 ; i<m_numImages ; i++)
        {
            MIimgs[i] = new JMenuItem("Image " + (i+1));
            MIimgs[i].addActionListener(this);
            im.add(MIimgs[i]);
        }

/**
 *********************************************************
 *  Add listeners to Save menu items.
 *********************************************************
 */
        JMenuItem MIsaveCurrent = new JMenuItem("Save current");
        sa.add(MIsaveCurrent);
        MIsaveCurrent.addActionListener(this);

        JMenuItem MIsaveAll = new JMenuItem("Save all");
        sa.add(MIsaveAll);
        MIsaveAll.addActionListener(this);

/**
 *********************************************************
 *  `Copy' remembers the current image so that a later
 *     `Paste' can put it onto the displayed image.
 *********************************************************
 */

        JMenuItem MIcopy = new JMenuItem("Copy");
        MIcopy.addActionListener(this);
        ed.add(MIcopy);
        MIpaste = new JMenuItem("Paste");
        // Paste stays disabled until a Copy has stored a producer.
        MIpaste.setEnabled(false);
        ed.add(MIpaste);
        MIpaste.addActionListener(this);

        setJMenuBar(mb);
        // Disables Decrease scale because the scale is now 1. This needs the decrease item created
        // above.
        checkEnablement();

        // Arrow and digit keys are handled in keyPressed.
        addKeyListener(this);
        pack();
    }


/**
 *************************************************
 *  setImage sets the current image to the supplied
 *  Image value.
 *************************************************
 */
    public void setImage(Image im)
    {
        setCurrentImage(im);
    }


/**
 *************************************************
 *  setCurrentImage sets the current image to the supplied
 *  Image value.
 *************************************************
 */
    public void setCurrentImage(Image im)
    {
        // Stores an ARGB copy of im in the displayed slot and hands that same BufferedImage to
        // that slot's panel.
        m_bimages[m_displayed] = convertToARGBBufferedImage(im);
        m_ips[m_displayed].setImage(m_bimages[m_displayed]);
        repaint();
    }



/**
 *************************************************
 *  setCurrentImage sets the current image to the supplied
 *  bufferedImage value.
 *************************************************
 */
    public void setCurrentImage(BufferedImage im)
    {
        // m_bimages keeps the caller's object itself rather than a converted copy, so its image
        // type is left as given.
        m_bimages[m_displayed] = im;
        m_ips[m_displayed].setImage(m_bimages[m_displayed]);
        repaint();
    }



    public void setIP(ImageProducer ip)
    {
        setImage(createImage(ip));
    }


    /**
     * Replaces image n with an ARGB copy of im and then switches the display to it. An n outside 0
     * to m_numImages-1 ends the process.
     */
    public void setImage(Image im, int n)
    {
        exitIfBadImageNumber(n);
        m_bimages[n] = convertToARGBBufferedImage(im);
        m_ips[n].setImage(m_bimages[n]);
        showImage(n);
    }

    public void setIP(ImageProducer ip, int n)
    {
        setImage(createImage(ip), n);
    }

    /**
     * Fills slots from 0 upward. Because each setImage call also shows its slot, the last one set
     * ends up displayed, and an array longer than the image count ends the process at the first
     * extra entry.
     */
    public void setImages(BufferedImage[] ims)
    {
        for(int i=0 ; i<ims.length ; i++)
            setImage(ims[i], i);
    }


    public void setIPs(ImageProducer[] ips)
    {
        for(int i=0 ; i<ips.length ; i++)
            setIP(ips[i], i);
    }



    private void exitIfBadImageNumber(int n)
    {
        if(!imageNumberOK(n))
        {
            System.err.println("Bad image number: " + n);
            System.exit(1);
        }
    }



    private boolean imageNumberOK(int n)
    {
        // Numbers are 0-based: with 3 images, 0, 1 and 2 pass, while 3 and -1 fail.
        return n >= 0 && n < m_numImages;
    }



    private void setImageNumberText()
    {
        // Counts from 1 for the user, e.g. m_displayed 0 with 3 images reads Image 1 of 3.
        m_imageNumberField.setText("Image " + (m_displayed+1) + " of " + m_numImages);
    }



    public void showImage(int n)
    {
        exitIfBadImageNumber(n);
        // Swaps only the centre scroll pane, leaving the NORTH strip in place.
        m_cp.remove(m_sps[m_displayed]);
        // The old pane's scrollbar values are read and then applied to the new pane, so the same
        // region of the equally sized image stays in view after switching.
        int hpos = m_sps[m_displayed].getHorizontalScrollBar().getValue();
        int vpos = m_sps[m_displayed].getVerticalScrollBar().getValue();
        m_displayed = n;
        m_cp.add(m_sps[m_displayed], BorderLayout.CENTER);
        m_sps[m_displayed].getHorizontalScrollBar().setValue(hpos);
        m_sps[m_displayed].getVerticalScrollBar().setValue(vpos);
        // validate lays out the content pane again after the remove and add, so the newly added
        // pane is sized and placed.
        validate();

        setImageNumberText();
        repaint();
    }


    public void showNextImage()
    {
        // Wraps around: with 3 images, Next from 2 gives 3, which equals m_numImages, so the
        // display returns to 0.
        int n = m_displayed+1;
        if(n == m_numImages)
            n = 0;
        showImage(n);
    }



    public void showPreviousImage()
    {
        // Wraps the other way: Previous from 0 gives -1 and jumps to the last image.
        int n = m_displayed-1;
        if(n < 0)
            n = m_numImages-1;
        showImage(n);
    }


    public void mouseMoved(int x, int y)
    {
        // x and y must lie inside the displayed image, because getRGB throws for coordinates
        // outside it. The value comes back in default ARGB form.
        int val = m_bimages[m_displayed].getRGB(x, y);
        // The unsigned shift keeps alpha positive when its top bit is set, e.g. 0x80FF4020 gives
        // alpha 128, red 255, green 64 and blue 32. The other channels are masked below the sign
        // bit, so a signed shift suffices for them.
        int alpha  = (val & 0xFF000000) >>> 24;
        int red    = (val & 0x00FF0000) >> 16;
        int green  = (val & 0x0000FF00) >> 8;
        int blue   = val & 0x000000FF;


        m_valueField.setText("(" + x + "," + y + "): " + red + " " + green + " " + blue + " (" + alpha + ")");
    }


    public ImagePanel getImagePanel()
    {
        return m_ips[m_displayed];
    }



    public ImagePanel getImagePanel(int imgNo)
    {
        return m_ips[imgNo];
    }

    public ImagePanel[] getImagePanels() { return m_ips.clone(); }


    /**
     * Dispatches on the action command, which for these menu items is their label text. A renamed
     * label must therefore be renamed here too.
     */
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        if("Increase scale".equals(cmd))
        {
            // Scale has no upper limit. Each step re-enables Decrease scale, and setImageSize
            // applies the new value to all panels, not only the displayed one.
            m_scale += 1;
            checkEnablement();
            setImageSize();
            repaint();
            validate();
        }
        else if("Decrease scale".equals(cmd))
        {
            // Decrease can only be chosen while the scale is above 1, since checkEnablement
            // disables it at 1, so the scale never drops below 1.
            m_scale -= 1;
            checkEnablement();
            setImageSize();
            repaint();
            validate();
        }
        else if("Previous".equals(cmd))
        {
            showPreviousImage();
        }
        else if("Next".equals(cmd))
        {
            showNextImage();
        }
        else if("Copy".equals(cmd))
        {
            // Keeps only the producer of the displayed image; no pixels are copied at this point.
            copiedImageProducer = m_bimages[m_displayed].getSource();
            MIpaste.setEnabled(true);
        }
        else if("Paste".equals(cmd))
        {
            // Builds a new image from the stored producer into the displayed slot. setImage with a
            // number then shows that slot again.
            setIP(copiedImageProducer, m_displayed);
        }
        else
        {
            // Checked after the fixed commands. Image N items match here and return at once, so
            // the Save commands are reached only when no image label matched.
            for(int i=0 ; i<m_numImages ; i++)
            {
                if(("Image " + (i+1)).equals(cmd))
                {
                    showImage(i);
                    return;
                }
            }
            if("Save current".equals(cmd))
            {
                String name = getChosenFilename();
                if(name == null)
                    return;
                // Save current always writes JPEG, appending .jpg when the chosen name lacks it. A
                // cancelled dialog saves nothing.
                name = ensureExtension(name, "jpg");
                if(saveImageAsJPG(m_displayed, name))
                    System.out.println("Saved " + name);
            }
            else if("Save all".equals(cmd))
            {
                String name = getChosenFilename();
                if(name == null)
                    return;
                // Save all numbers its files from 1: choosing out.jpg gives out1.jpg, out2.jpg and
                // so on, one file per image.
                name = removeExtension(name, ".jpg");
                for(int i=0 ; i<m_numImages ; i++)
                {
                    String file = name + (i+1) + ".jpg";
                    if(saveImageAsJPG(i, file))
                        System.out.println("Saved " + file);
                }
            }
        }
    }



    private String ensureExtension(String name, String ext)
    {
        if(!name.endsWith(".jpg"))
            name += ".jpg";
        return name;
    }



    private String removeExtension(String name, String ext)
    {
        if(name.endsWith(".jpg"))
            name = name.substring(0, name.length()-4);
        return name;
    }


    /**
     * Encodes the result of panel num's getRendered rather than the raw m_bimages entry. Returns
     * false when the file cannot be opened or written, and the streams are closed either way.
     */
    public boolean saveImageAsJPG(int num, String file)
    {
        try(FileOutputStream    fos     = new FileOutputStream(file);
            BufferedOutputStream bos    = new BufferedOutputStream(fos))
        {

            JPEGImageEncoder     ie  = JPEGCodec.createJPEGEncoder(bos);
            // The image is drawn into a TYPE_INT_RGB image, so any alpha channel is dropped before
            // encoding.
            BufferedImage     bi  = convertToRGBBufferedImage(m_ips[num].getRendered());
            JPEGEncodeParam      ep  = JPEGCodec.getDefaultJPEGEncodeParam( bi );

            // Quality 1.0 is the highest setting, and false leaves the baseline-only flag off.
            ep.setQuality(1.0f,false);

            ie.encode(bi, ep);
            return true;
        }
        catch(IOException e)
        {
            System.err.println("Exception saving image: " + e);
            return false;
        }
    }

    /**
     * Static variant for any BufferedImage. It reports a failed write only on standard error and
     * returns nothing.
     */
    public static void saveImageAsJPG(BufferedImage src, String file)
    {
        try(FileOutputStream    fos     = new FileOutputStream(file);
            BufferedOutputStream bos    = new BufferedOutputStream(fos))
        {

            JPEGImageEncoder     ie  = JPEGCodec.createJPEGEncoder(bos);
            BufferedImage     bi  = convertToRGBBufferedImage(src);
            JPEGEncodeParam      ep  = JPEGCodec.getDefaultJPEGEncodeParam( bi );

            ep.setQuality(1.0f,false);

            ie.encode(bi, ep);
        }
        catch(IOException e)
        {
            System.err.println("Exception saving image: " + e);
        }
    }





/**
 *************************************************
 *  Specifies a file to be opened, using the JFileChooser dialogue box.
 *************************************************
 */
    private String getChosenFilename()
    {
        JFileChooser chooser = new JFileChooser();
        // Any answer other than approval, such as cancel or closing the dialog, yields null, which
        // both Save commands treat as doing nothing.
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            File f = chooser.getSelectedFile();
            return f.getPath();
        }
        return null;
    }



    private void checkEnablement()
    {
        // Decrease is off exactly at scale 1, which keeps the scale from reaching 0.
        if(m_scale == 1)
            decrease.setEnabled(false);
        else
            decrease.setEnabled(true);
    }



    private void setImageSize()
    {
        // Applies the one scale to every panel, so switching images keeps the zoom.
        for(int i=0 ; i<m_ips.length ; i++)
            m_ips[i].setImageScale(m_scale);
    }



    /**
     * ImageObserver callback. Once ALLBITS marks the image complete, it repaints and returns false
     * to stop further updates; until then it returns true to ask for more.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        if((infoflags & ALLBITS) != 0)
        {
            repaint();
            return false;
        }
        return true;
    }

    public BufferedImage getImage()
    {
        return getCurrentImage();
    }


    public BufferedImage getCurrentImage()
    {
        return m_bimages[m_displayed];
    }


    /**
     * Returns a new array holding the same BufferedImage objects. Reordering the returned array
     * leaves the frame alone, but drawing on an element changes the frame's stored image.
     */
    public BufferedImage[] getImages() { return m_bimages.clone(); }


    public void keyPressed(KeyEvent ke)
    {
        switch(ke.getKeyCode())
        {
        case KeyEvent.VK_UP:
            showPreviousImage();
            break;
        case KeyEvent.VK_DOWN:
            showNextImage();
            break;
        default:
            char c = ke.getKeyChar();
            // Digits map to 0-based image numbers: '3' gives 51 - 48 - 1 = 2, the third image. '0'
            // gives -1 and is ignored, so only the first nine images have keys.
            if(c >= '0' && c <= '9')
            {
                int im = c - '0' - 1;
                if(imageNumberOK(im))
                    showImage(im);
            }
        }
    }


    public void keyReleased(KeyEvent ke)
    {
    }


    public void keyTyped(KeyEvent ke)
    {
    }




    private static BufferedImage convertToRGBBufferedImage(Image im)
    {
        return convertToBufferedImage(im, BufferedImage.TYPE_INT_RGB);
    }

    private static BufferedImage convertToARGBBufferedImage(Image im)
    {
        return convertToBufferedImage(im, BufferedImage.TYPE_INT_ARGB);
    }


    /**
     * im must already report its width and height, because a BufferedImage cannot be created with
     * the -1 returned while they are unknown. The result is a new image of the requested type with
     * im drawn into it.
     */
    private static BufferedImage convertToBufferedImage(Image im, int type)
    {
        BufferedImage bi = new BufferedImage(im.getWidth(null), im.getHeight(null), type);
        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(im, null, null);
        return bi;
    }




    public ImageFrame(String imageFile)
    {
        // Single-file form, delegating to the array constructor so that loading and startup follow
        // the same path.
        this(new String[] { imageFile });
    }


    public ImageFrame(ImageProducer imp)
    {
        // createImage is the frame's own Component method, and its result is converted to ARGB
        // before startup.
        BufferedImage im = convertToARGBBufferedImage(createImage(imp));
        m_bimages = new BufferedImage[1];
        m_bimages[0] = im;
        startup();
    }


    public ImageFrame(Image image)
    {
        m_bimages = new BufferedImage[1];
        m_bimages[0] =  convertToARGBBufferedImage(image);
        startup();
    }


    public ImageFrame(String[] imageFiles)
    {
        m_bimages = new BufferedImage[imageFiles.length];
        for(int i=0 ; i<imageFiles.length ; i++)
        {
            Image im = new ImageIcon(imageFiles[i]).getImage();
            // ImageIcon may hand back an image whose size is not yet known, so the loop polls
            // every 100 ms until both sides are known.
            while(im.getWidth(null) == -1 || im.getHeight(null) == -1)
            {
                // checkImage reports ERROR or ABORT when loading failed, which ends the process
                // instead of waiting forever.
                if((checkImage(im, null) & (ERROR | ABORT)) != 0)
                {
                    System.err.println("Cannot load image: " + imageFiles[i]);
                    System.exit(1);
                }
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException e) {}
            }

            m_bimages[i] = convertToARGBBufferedImage(im);
        }
        startup();
    }


    public ImageFrame(ImageProducer[] imps)
    {
        m_bimages = new BufferedImage[imps.length];
        for(int i=0 ; i<imps.length ; i++)
        {
            Image im = createImage(imps[i]);
            m_bimages[i] = convertToARGBBufferedImage(im);
        }
        startup();
    }


    public ImageFrame(Image[] images)
    {
        m_bimages = new BufferedImage[images.length];
        for(int i=0 ; i<images.length ; i++)
        {
            m_bimages[i] = convertToARGBBufferedImage(images[i]);
        }
        startup();
    }

    public ImageFrame(BufferedImage[] images)
    {
        // Only the array is copied. The BufferedImage objects are used as given, without ARGB
        // conversion.
        m_bimages = images.clone();
        startup();
    }

    /**
     * One image per number, parallel with m_ips, m_sps and MIimgs.
     */
    private BufferedImage[] m_bimages;

    /**
     * Zoom factor applied to every panel; menu use keeps it at 1 or above.
     */
    private int m_scale;

    /**
     * Common image width, the same for every image once startup has checked them.
     */
    private int m_width;

    private int m_height;

    /**
     * Panel for each image, at the same index as m_bimages.
     */
    private ImagePanel[] m_ips;

    private JPanel m_cp;

    private JTextField m_valueField;

    private JTextField m_imageNumberField;

    private JMenuItem MIpaste;

    /**
     * 0-based number of the shown image; every lookup of the current image, panel or scroll pane
     * indexes with it.
     */
    private int m_displayed;

    /**
     * Set once in startup from m_bimages.length, and used by every range check.
     */
    private int m_numImages;

    /**
     * Scroll pane wrapping each panel. Only the one at m_displayed is in the content pane.
     */
    private JScrollPane[] m_sps;

    /**
     * Menu items kept as fields for enablement and listener setup; MIimgs holds one Image N item
     * per image.
     */
    private JMenuItem   increase
            ,   decrease
            ,   MIprev
            ,   MInext
            ,   MIimgs[];


}
