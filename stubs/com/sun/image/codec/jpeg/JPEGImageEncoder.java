/*
 * Stand-in for the JPEGImageEncoder of Sun's old com.sun.image.codec.jpeg package: writes the
 * image to its stream with the JDK's javax.imageio JPEG writer at the quality of the param.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

    private OutputStream m_out;

    JPEGImageEncoder(OutputStream out) {
        m_out = out;
    }

    public void encode(BufferedImage bi, JPEGEncodeParam param) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        wp.setCompressionQuality(param.m_quality);
        ImageOutputStream ios = ImageIO.createImageOutputStream(m_out);
        writer.setOutput(ios);
        writer.write(null, new IIOImage(bi, null, null), wp);
        ios.flush();
        writer.dispose();
    }
}
