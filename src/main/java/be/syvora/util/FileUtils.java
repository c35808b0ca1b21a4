package be.syvora.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * File helpers of the eID programs.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the bytes to the named file, replacing what it held.
     */
    public static void writeFile(String fileName, byte[] data) throws IOException {
        Files.write(Paths.get(fileName), data);
    }
}
