/*
 * Stand-in for the JPEGEncodeParam of Sun's old com.sun.image.codec.jpeg package: holds the
 * quality that JPEGImageEncoder hands to the JDK's javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    float m_quality = 0.75f;

    /** quality from 0 (smallest) to 1 (best); the second argument is not used here. */
    public void setQuality(float quality, boolean forceBaseline) {
        m_quality = quality;
    }
}
