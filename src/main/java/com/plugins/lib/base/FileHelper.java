/*
 * Reads and writes whole files as UTF-8 text through java.nio, keeping failures from the caller: a
 * failed read returns an empty string and a failed write only prints its stack trace.
 */
package com.plugins.lib.base;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelper {
    /**
     * The whole file as text; a missing or unreadable file reads as "".
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeFile(String path, String text) {
        try {
            // Files.write creates the file or truncates an existing one first.
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
