/*
 * Creates uniquely named JPEG files under a "/51jiuji" folder and saves bitmaps into them. The
 * folder is on external storage when possible, with the folder from AppContext.getFilesDir() as
 * the fallback. saveBitmap compresses into memory first, then asks createImageFile for a target
 * file and writes the bytes. Both methods return null on failure. clearAppDirectory removes only
 * the external-storage folder and everything below it, not the fallback folder.
 */
package com.oblanor.android.microloan.Util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 处理图片文件的工具
 */
public class ImageFileHelper {

    /**
     * Shared by createImageFile and clearAppDirectory, so both work on the same external folder.
     */
    private static String appDirName = "/51jiuji";

    /**
     * 创建照片文件
     *
     * @return File对象，如果已存在则返回null
     */
    public static File createImageFile() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + appDirName);

        // If the external folder neither exists nor can be made, the same name is tried under
        // AppContext.getFilesDir(), and null is returned if that also fails.
        if (!ensureDirectory(file)) {
            file = new File(AppContext.getFilesDir(), appDirName);
            if (!ensureDirectory(file)) {
                return null;
            }
        }
        File imageFile = new File(file, "img_" + UUID.randomUUID().toString() + ".jpg");
        // A random UUID name makes a clash unlikely; createNewFile returns false if the file
        // appeared meanwhile, and the method then returns null.
        if (!imageFile.exists()) {
            try {
                if (imageFile.createNewFile()) {
                    return imageFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 保存bitmap对象到文件
     */
    public static File saveBitmap(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 of 100; compressing before the file is created means a null or failed target
        // simply discards the bytes.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        File imgFile = ImageFileHelper.createImageFile();
        if (imgFile != null && imgFile.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(imgFile);
                try {
                    fos.write(baos.toByteArray());
                } finally {
                    // The stream is closed even when write throws; the IOException then reaches
                    // the outer catch and null is returned.
                    fos.close();
                }
                return imgFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean ensureDirectory(File dir) {
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 清空图片文件夹的所有文件
     */
    public static void clearAppDirectory() {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + appDirName;
        File directory = new File(dirPath);
        if (directory.exists() && directory.isDirectory()) {
            deleteDirectory(directory);
        }
    }

    private static void deleteDirectory(File directory) {
        final File[] files = directory.listFiles();
        // listFiles returns null on an I/O error or for a non-directory, so an empty array keeps
        // the loop safe from a NullPointerException.
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                // Subfolders are emptied first by recursion, because File.delete only removes
                // empty directories.
                deleteDirectory(f);
            }
        }
        // The folder itself goes last, so clearAppDirectory removes the whole folder and
        // createImageFile has to recreate it on its next call.
        directory.delete();
    }
}
