// Part of the host stand-in.
package io.jmix.ui.download;

import java.util.Arrays;

/** The bytes of a download. */
public class ByteArrayDataProvider {
    final byte[] data;

    public ByteArrayDataProvider(byte[] data, int length, String tempDir) {
        this.data = Arrays.copyOf(data, length);
    }
}
