// Part of the host stand-in.
package io.jmix.ui.download;

/** The bytes of a download. */
public class ByteArrayDataProvider {
    final byte[] data;

    public ByteArrayDataProvider(byte[] data, int size, String directory) {
        this.data = data;
    }
}
