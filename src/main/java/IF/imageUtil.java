/*
 * Loads images through the AWT toolkit (JPEG or GIF by polling until the size is known, raw NetPBM
 * P5/P6 by parsing the bytes), converts between Image, BufferedImage and packed int arrays, and
 * writes JPEG, SGI and P5 files. Toolkit loading is asynchronous, so most paths first wait by
 * polling, either for the size or through prepareImage, and failIfBroken passes an ERROR or ABORT
 * status to zliberror.error so those loops do not spin on a file that will never load. getPixels
 * is the common bridge: the writers call it to get packed pixels, while ppmld fills an int array
 * and wraps it with create. Pixels are packed as alpha<<24 | red<<16 | green<<8 | blue throughout.
 */
package IF;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import zlib.zlib_2;
import zlib.zliberror;

/** Methods for loading and manipulating images. All methods are static. */
public class imageUtil
{
 
    /**
     * getImage returns at once and getWidth reports -1 until the header is decoded, so this polls
     * every 100 ms, printing a message on each pass after the fifth, then waits for the height the
     * same way; an interrupt stops the wait early.
     */
    public static Image imgld(String infile)
    {
	/* load jpg or gif file, waiting until its size is known */
	Image img = Toolkit.getDefaultToolkit().getImage(infile);
        try {
            int c = 0;
	    while(img.getWidth(null) == -1)    {
                failIfBroken(img, infile);
                Thread.sleep(100);
                if(++c > 5) System.out.println("looping waiting for .jpg");
            }
            while(img.getHeight(null) == -1) Thread.sleep(100);
        } catch (InterruptedException ex) {}
	return img;
    }
 
    /**
     * Delegates to imgld, printing a notice on every call.
     */
    public static Image jpgld(String infile)
    {
	System.out.println("method renamed jpgld->imgld");
	return imgld(infile);
    }
    
    /** compress with given percentage. */
    public static void jpgsv(Image img, int p, String file)
    throws IOException
	 {
		 // first, convert Image to BufferedImage
		 // we can compress the latter
		 prepareImage(img);
		 // The image is redrawn into a TYPE_INT_RGB buffer, which is the form the JPEG encoder
		 // below accepts; any alpha is dropped.
		 BufferedImage bi=toBufferedImage(img);
		 // have to use a Float, not an int
		 // 90% = 0.9f
		 float q=p/100f;
	     // p/100f is float division, so p=75 gives q=0.75, where p/100 would give 0.
	     jpgsv(bi, q, file);
	 }

     /** compress a BufferedImage using the given quality.
      * 0 is min quality, 1 is max.
      */
	public static void jpgsv(BufferedImage bi, float q, String outfile)
	throws IOException {
	  // Image writer  
	    try (BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(outfile))) {
	        // The default parameters are derived from bi, so they match its colour layout;
	        // setQuality(q, false) sets the quality without forcing baseline tables.
	        JPEGImageEncoder encoder=JPEGCodec.createJPEGEncoder(out);  
	        JPEGEncodeParam param=JPEGCodec.getDefaultJPEGEncodeParam(bi);  
	        // jpeg compression - 1 for max quality, 0 for min
	        param.setQuality(q,false);  
	        // The try-with-resources block flushes and closes the stream after encoding, and also
	        // when encode throws.
	        encoder.encode(bi, param);  
	    }
	}

    /** Save an SGI file given Image. */
    public static void sgisv(Image imgIn, String outpath, boolean sixteenbit, boolean rle)
    throws IOException
    {
        // getPixels throws an Error if the size is still unknown, so imgIn must already be loaded.
        int[] pixels = getPixels(imgIn);
        /* determine dimensions of image */
        int xres = imgIn.getWidth(null);
        int yres = imgIn.getHeight(null);
        // The flags pick the SGI storage mode and sample size; the file always has three channels.
        int compressMode = rle ? ImageFileSGI.constants.RLE : ImageFileSGI.constants.Verbatim;
        int bitDepth = sixteenbit ? ImageFileSGI.constants.Short : ImageFileSGI.constants.Byte;
        ImageFileSGI fout = new ImageFileSGI(ImageFileSGI.constants.Write, outpath, xres, yres, 3, compressMode, bitDepth);

        System.out.println("writing " + fout);
        // One row buffer is reused for every channel of every row.
        byte buf[] = new byte[xres];
        for (int y = 0; y < yres; y++) {
            for (int c = 0; c < 3; c++) {
                for (int x = 0; x < xres; x++) {
                    // Each image row is written as three scanlines, one each for channel 0 (red),
                    // 1 (green) and 2 (blue), so each pixel is unpacked three times.
                    int pixel = pixels[y * xres + x];
                    int r = (pixel >> 16) & 0xff;
                    int g = (pixel >> 8) & 0xff;
                    int b = pixel & 0xff;
                    if (c == 0)    
                        buf[x] = (byte)r;
                    else if (c == 1)
                        buf[x] = (byte)g;
                    else if (c == 2)
                        buf[x] = (byte)b;
                }
                // SGI stores rows bottom-up, so image row y goes to scanline yres-1-y; with yres=4
                // the top row 0 becomes scanline 3.
                fout.putScanline(c, yres - 1 - y, buf);
            }
        }
        fout.close();
    }

    /** load a raw grayscale (P5) or color (P6) file (NetPBM format); null if it cannot be read */
    public static Image ppmld(String filename)
    {
        Image rimage = null;
        try (BufferedInputStream f = new BufferedInputStream(new FileInputStream(filename), 10000)) {
            // The first line must be exactly P5 or P6. The header parse allows at most one comment
            // line, expects width and height on one line, and reads the maxval line without using
            // it, so 8-bit samples are assumed.
            String line = zlib_2.InputStreamReadLine(f);
            int xres = 0, yres = 0;
            if(line.equals("P5"))    {      // RAW FILE, GRAY, 8 BITS
                line = zlib_2.InputStreamReadLine(f);
                if(line.startsWith("#")) line = zlib_2.InputStreamReadLine(f);
                StringTokenizer st = new StringTokenizer(line);
                xres = Integer.parseInt(st.nextToken());
                yres = Integer.parseInt(st.nextToken());
                line = zlib_2.InputStreamReadLine(f);
                int pixels[] = new int[xres * yres];
                // The image is built over the array before it is filled; MemoryImageSource keeps
                // the array and reads it when the image is produced, which prepareImage at the end
                // triggers after all rows are in.
                rimage = create(pixels, xres, yres);
                byte buf[] = new byte[xres];
                for (int y = 0; y < yres; y++) {
                    int n = 0;
                    for (; n < xres; ) {
                        // read may return fewer bytes than asked, so this loops until the row is
                        // full; -1 means the file is truncated.
                        int got = f.read(buf, n, xres - n);
                        if (got < 0) throw new IOException("unexpected end of file in " + filename);
                        n += got;
                    }
                    int off = y * xres;
                    for (int x = 0; x < xres; x++)  {
                        // Bytes are signed, so 0xC8 reads as -56 and +256 restores 200; the gray
                        // value is copied into red, green and blue with full alpha, giving
                        // 0xffc8c8c8.
                        int pval = buf[x];
                        if (pval < 0) pval += 256;  // 2's complement
                        pixels[off + x] = 0xff000000 | (pval << 16) | (pval << 8) | pval;
                    }
                } // done reading in pixels
            }
            else if(line.equals("P6")) { // RAW FILE, COLOR, 8 BITS
                line = zlib_2.InputStreamReadLine(f);
                if(line.startsWith("#")) line = zlib_2.InputStreamReadLine(f);
                StringTokenizer st = new StringTokenizer(line);
                xres = Integer.parseInt(st.nextToken());
                yres = Integer.parseInt(st.nextToken());
                line = zlib_2.InputStreamReadLine(f);
                int pixels[] = new int[xres * yres];
                rimage = create(pixels, xres, yres);
                // Three bytes per pixel, in red, green, blue order.
                byte buf[] = new byte[xres * 3];
                for(int y = 0; y < yres; y++) {        // cycle through lines
                    int n = 0;
                    for (; n < xres * 3; ) {
                        int got = f.read(buf, n, xres * 3 - n);
                        if (got < 0) throw new IOException("unexpected end of file in " + filename);
                        n += got;
                    }
                    int off = y * xres;
                    for (int x = 0; x < xres; x++)  {
                        // Pixel x starts at byte 3x, e.g. x=2 uses bytes 6, 7 and 8.
                        int ix = 3 * x;
                        int red = buf[ix];
                        int green = buf[ix + 1];
                        int blue = buf[ix + 2];
                        if (red < 0) red += 256; // 2's complement
                        if (green < 0) green += 256;
                        if (blue < 0) blue += 256;
                        pixels[off + x] = 0xff000000 | (red << 16) | (green << 8) | blue;
                    } // done cycling through pixels
                } // done cycling through lines, and reading in file
            }
            else zliberror.error("unrecognized ppm file in " + filename);
        }
        catch (IOException ex) {
            // Any IOException, including the end-of-file one thrown above, is reported and turned
            // into a null result; a NumberFormatException from a bad size is not caught here.
            ex.printStackTrace();
            System.err.println("ppmld could not open " + filename);
            System.err.println(ex.getMessage());
            return null;
        }
        // Blocks until the pixels written above have been fully produced into the image.
        prepareImage(rimage);
        return rimage;
    }

    private static void writeString(BufferedOutputStream f, String s)
    {
        // Writing s.length() bytes matches the encoded length only for single-byte characters,
        // which holds for the ASCII headers written here.
        byte [] buf = s.getBytes();
        try { f.write(buf, 0, s.length()); }
        catch (IOException e) {zliberror.error("writeString failed");}
    }

    public static void ppmsv(Image img, String filename)
    {
        // Only the green channel is kept as the gray value.
        System.out.println("warning: ppmsv writing greyscale pic");
        int xres = img.getWidth(null);
        int yres = img.getHeight(null);
        zliberror.assert_(xres > 0 && yres > 0);
        byte buf[] = new byte[Math.max(xres,64)];
        int[] pix = getPixels(img);
        try (BufferedOutputStream f = new BufferedOutputStream(new FileOutputStream(filename))) {
            writeString(f,"P5\n");
            writeString(f,"# imageUtiljava pgm\n");
            // The header is the magic, a comment, "width height" and maxval 255, followed by raw
            // rows of one byte per pixel.
            String s = new StringBuffer().append(xres).append(" ").append (yres).append("\n").toString();
            writeString(f,s);
            writeString(f, "255\n");
            for (int y = 0; y < yres; y++) {
                int off = y * xres;
                for (int x = 0; x < xres; x++) {
                    int pixel = pix[off++];
                    int v = (pixel >> 8) & 0xff;   // green
                    if (v > 127) v = v - 256; // 2's complement
                    buf[x] = (byte) v;
                }
                // Only the first xres bytes of the buffer belong to this row.
                f.write(buf, 0, xres);
            }
        }
        catch (IOException ex) { 
            ex.printStackTrace();
            zliberror.error("ppmsv - problem writing file: " + ex.getMessage());
        }
    }

    /** wait until the image is completely loaded. */
    public static void prepareImage(Image img) {
        // Passing -1,-1 requests the natural size; the loop polls every 100 ms until ALLBITS is
        // set, and an interrupt only skips a sleep.
        Toolkit toolkit = Toolkit.getDefaultToolkit(); 
        toolkit.prepareImage(img, -1, -1, null); 
        while((toolkit.checkImage(img,-1,-1,null) & ImageObserver.ALLBITS) != ImageObserver.ALLBITS) {
            failIfBroken(img, "image");
            try {
                Thread.sleep(100); 
                System.out.println("prepareImage sleep");
            } catch (InterruptedException e) {}
        }
    }
    /** throw an Error once the image's loading has failed, as for a missing or undecodable file. */
    static void failIfBroken(Image img, String name) {
        // ERROR or ABORT means loading has ended without success, so a caller waiting for ALLBITS
        // or a size would otherwise wait forever.
        if((Toolkit.getDefaultToolkit().checkImage(img,-1,-1,null) & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
            zliberror.error("could not load " + name);
    }
    /** load an image, waiting until its size is known */
    public static Image load(String filename) {
        // Polls every 250 ms with a progress line on each pass; the sleep also runs on the final
        // pass, so a call takes at least 250 ms.
        Image image = Toolkit.getDefaultToolkit().getImage(filename);
        int xres = 0, yres = 0;
        do {
            System.out.println("loading " + filename + "...");
            xres = image.getWidth(null);
            yres = image.getHeight(null);
            failIfBroken(image, filename);
            try { Thread.sleep(250); }  catch (InterruptedException e) {  }
        } while (xres==-1 || yres==-1);
        return image;
    }
    /** make a BufferedImage from an image */
    public static BufferedImage toBufferedImage(Image img) {
        prepareImage(img);
        int xres=img.getWidth(null);
        int yres=img.getHeight(null);
        // TYPE_INT_RGB has no alpha, and the new buffer starts black, so transparent areas come
        // out black.
        BufferedImage image=new BufferedImage(xres,yres,BufferedImage.TYPE_INT_RGB);
        Graphics g=image.getGraphics();
        // drawImage may return before drawing an unloaded image; it draws the whole picture here
        // because prepareImage waited first.
        g.drawImage(img, 0,0, null);
        // this works, top left is draw in 0, 0
        return image;
    }
	
    /** create an image from a data array. 
    1 int represents pixel, 8 bits each rgb channel, 8 bit transparency
    e.g., 0xff0000ff is bright blue
    */
    public static Image create(int pixels[], int xres, int yres)
    {
        // Offset 0 and scan width xres mean pixel (x,y) is read from pixels[y*xres + x].
        MemoryImageSource m = new MemoryImageSource(xres, yres, pixels, 0, xres); 
        Image img=Toolkit.getDefaultToolkit().createImage(m);
        return img;
    }
    public static Image create(int xres, int yres, Component c) {
        zliberror.assert_(c!=null);
        // Component.createImage returns null when the component is not displayable, which the
        // following assertion checks.
        Image img=c.createImage(xres,yres);
        zliberror.assert_(img != null);
        return img;
    }
    /** create an image from a data array. 
    1 int represents pixel, 8 bits each rgb channel, 8 bit transparency
    e.g., 0xff0000ff is bright blue
    */
    public static Image create(Component component, int pixels[], int xres, int yres)
    {
        MemoryImageSource m = new MemoryImageSource(xres, yres, pixels, 0, xres); 
        Image img=Toolkit.getDefaultToolkit().createImage(m);
        component.prepareImage(img, component);
        // Waits in 10 ms steps with the component as observer until the pixels are fully produced.
        while((component.checkImage(img,component) & ImageObserver.ALLBITS) != ImageObserver.ALLBITS) {
            try {
                Thread.sleep(10); 
                System.out.println("checkImage sleep");
            } catch (InterruptedException e) {}
        }
        zliberror.assert_(img != null);
        return img;
    }
 
    /** 
    grab the pixels of an image.
    each int pixel holds 8 bits each of alpha (most significant), red, green and blue. */
    public static int[] getPixels(Image img)
    {
        int xres = img.getWidth(null);
        int yres = img.getHeight(null);
	    // A size of -1 means loading has not finished; callers must wait first.
	    if(xres < 0 || yres < 0) throw new Error("grabPixels - image not finished loading");
        int pixels[] = new int[yres * xres];
        // grabPixels blocks until the whole image is copied row-major into pixels in default ARGB
        // form; an interrupt ends the program.
        PixelGrabber pg = new PixelGrabber(img, 0, 0, xres, yres, pixels, 0, xres);
      	try    {
			pg.grabPixels();
		}
		catch (InterruptedException e)    {
      		System.err.println("Pixel grabbing interrupted.");
      		System.exit(1);
		}
        pg.getColorModel();
        return pixels;
    }

    public static int[] getPixels(Image img, int x, int y, int w, int h)
    {
        int xres = img.getWidth(null);
        int yres = img.getHeight(null);
	    if(xres < 0 || yres < 0) throw new Error("grabPixels - image not finished loading");
        // The array is sized for the whole image with a row stride of xres, but the region is
        // stored from index 0: with x=10, y=5, pixel (12,7) lands at 2*xres + 2.
        int pixels[] = new int[yres * xres];
        PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, xres);
      	try    {
			pg.grabPixels();
		}
		catch (InterruptedException e)    {
      		System.err.println("Pixel grabbing interrupted.");
      		System.exit(1);
		}
        pg.getColorModel();
        return pixels;
    }

    static final int getRed(int pixel)
    {
        // Shifting and masking picks one channel, e.g. 0xff0000ff gives red 0 and blue 255.
        return (pixel >> 16) & 0xff;
    }

    static final int getGreen(int pixel)
    {
        return (pixel >> 8) & 0xff;
    }

    static final int getBlue(int pixel)
    {
        return (pixel & 0xff);
    }

    static final int getAlpha(int pixel)
    {
        // The mask is needed because >> copies the sign bit: 0xff000000 >> 24 is -1, and & 0xff
        // turns it into 255.
        return (pixel >> 24) & 0xff;
    }

}   // end imageUtil
