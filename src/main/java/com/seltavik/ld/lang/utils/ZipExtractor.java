/*
 * Writes every entry of a zip stream under a destination folder, creating the folders the entries
 * need, and closes the stream whether extraction ends or fails. Each entry's path is resolved to
 * canonical form and checked against the destination's canonical path before anything is written.
 */
package com.seltavik.ld.lang.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip stream into a folder, keeping the folders of its entries. The stream is closed
 * at the end.
 */
public class ZipExtractor {

    private final InputStream in;
    private final String destDir;
    private final String fileName;

    public ZipExtractor(InputStream in, String destDir, String fileName) {
        this.in = in;
        this.destDir = destDir;
        this.fileName = fileName;
    }

    public void extract() throws IOException {
        System.out.println("unzipping " + fileName + " into " + destDir);
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            // Canonical form resolves ".." segments, so the prefix test below compares real
            // locations.
            String destPath = new File(destDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // An entry that resolves to the folder itself or to a path under it passes. One
                // named "../x" resolves to the folder's parent and stops the whole extraction. The
                // appended separator keeps a sibling such as "/data/outX" from passing as under
                // "/data/out".
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    // Reads stop at the end of the current entry, so this copies only that entry's
                    // bytes.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
