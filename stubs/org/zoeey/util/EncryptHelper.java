/*
 * Stand-in for the org.zoeey library's EncryptHelper, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lowercase hex digests of a file's bytes.
 */
public class EncryptHelper {

    public static String md5(File file) throws IOException {
        return digest("MD5", file);
    }

    public static String sha1(File file) throws IOException {
        return digest("SHA-1", file);
    }

    private static String digest(String algorithm, File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
    }
}
