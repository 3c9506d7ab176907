// Part of the host stand-in.
package io.jmix.ui.download;

import org.springframework.stereotype.Component;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands files to the user; keeps each downloaded file's content by name for the user to read. */
@Component("ui_Downloader")
public class Downloader {
    private final Map<String, byte[]> downloaded = new LinkedHashMap<>();

    /**
     * This stub only keeps the bytes; Jmix sends the file to the user's browser.
     */
    public void download(ByteArrayDataProvider dataProvider, String fileName) {
        downloaded.put(fileName, dataProvider.data);
    }

    public Map<String, byte[]> getDownloaded() {
        return downloaded;
    }
}
