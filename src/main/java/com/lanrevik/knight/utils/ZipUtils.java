package com.lanrevik.knight.utils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtils {

    /**
     * Extracts zipPath into destDir, with the password when the archive is encrypted. A wrong
     * password or a broken archive throws ZipException.
     */
    public static void unZip(String zipPath, String destDir, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(zipPath);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password.toCharArray());
        }
        zipFile.extractAll(destDir);
    }
}
