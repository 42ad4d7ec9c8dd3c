/*
 * Reads a whole file into a String and writes a String to a file, both using the platform default
 * charset. readFile copies the stream into memory through a 128-byte buffer. writeFile replaces
 * the file's contents and closes the stream, printing rather than throwing any close error.
 */
package com.solvilix.watch.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    public static String readFile(File file) throws IOException {
        String ret;
        FileInputStream input = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            input = new FileInputStream(file);
            byte[] buffer = new byte[128];
            int len;
            // The loop stops when read returns -1 at end of stream, so an empty file yields an
            // empty string.
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            byte[] data = output.toByteArray();
            output.close();
            ret = new String(data);

        } finally {
            // input is still null if opening the file threw, and then there is nothing to close.
            if (input != null) {
                input.close();
            }
        }
        return ret;
    }

    public static void writeFile(File file, String content) throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(content.getBytes());
            output.flush();
        } finally {
            closeQuietly(output);
        }
    }

    public static void closeQuietly(OutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
