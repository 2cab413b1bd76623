/*
 * Stand-in for the JPEGCodec of Sun's old com.sun.image.codec.jpeg package, which no JDK or
 * registry has now. Only the members this project calls; the encoding is done by the JDK's
 * javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }

    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
        return new JPEGEncodeParam();
    }
}
