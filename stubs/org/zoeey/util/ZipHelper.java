/*
 * Stand-in for the org.zoeey library's ZipHelper, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * Writes each entry of zip under dir at its path.
     */
    public static void unzip(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    FileHelper.tryMakeDirs(file);
                } else {
                    FileHelper.tryMakeDirs(file.getParentFile());
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Packs what dir holds, with paths relative to dir, leaving out zipFile itself.
     */
    public static void zip(final File dir, final File zipFile) throws IOException {
        final File target = zipFile.getCanonicalFile();
        final String base = dir.getCanonicalPath() + File.separator;
        final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            FileHelper.listFiles(dir, true, new FileFilter() {

                @Override
                public boolean accept(File file) {
                    try {
                        File canonical = file.getCanonicalFile();
                        if (!canonical.equals(target)) {
                            String name = canonical.getPath().substring(base.length());
                            out.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
                            Files.copy(canonical.toPath(), out);
                            out.closeEntry();
                        }
                    } catch (IOException ex) {
                        throw new IllegalStateException(ex);
                    }
                    return false;
                }
            });
        } finally {
            out.close();
        }
    }
}
