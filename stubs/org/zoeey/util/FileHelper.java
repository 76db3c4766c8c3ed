/*
 * Stand-in for the org.zoeey library's FileHelper, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

    /**
     * Makes the folder and its parents.
     */
    public static boolean tryMakeDirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean tryDelete(File file) {
        return file.delete();
    }

    /**
     * Deletes what dir holds, at any depth when recursive; dir itself stays, empty.
     */
    public static boolean tryDelete(File dir, boolean recursive) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        boolean deleted = true;
        for (File file : files) {
            if (recursive && file.isDirectory()) {
                tryDelete(file, true);
            }
            deleted &= file.delete();
        }
        return deleted;
    }

    /**
     * Copies a file, or a folder with what it holds, making the target's missing parents.
     */
    public static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            tryMakeDirs(to);
            for (File file : from.listFiles()) {
                copy(file, new File(to, file.getName()));
            }
        } else {
            tryMakeDirs(to.getAbsoluteFile().getParentFile());
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Hands every file in dir (and in its subfolders when recursive) to the filter and returns
     * those it accepts.
     */
    public static List<File> listFiles(File dir, boolean recursive, FileFilter filter) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Not a directory: " + dir.getAbsolutePath());
        }
        List<File> accepted = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    accepted.addAll(listFiles(file, true, filter));
                }
            } else if (filter.accept(file)) {
                accepted.add(file);
            }
        }
        return accepted;
    }
}
