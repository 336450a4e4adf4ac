/*
 * Scans a single directory level for image or mp4 files by extension, and can return their paths
 * newest first. It also sums the size of a file or a whole folder tree and formats it as a B, KB,
 * MB or GB label. getAutoFileOrFilesSize calls the recursive getFileSizes or getFileSize, then
 * formatFileSize, and any exception along the way makes it report "0B". The other helpers check
 * existence, delete plain files, read extensions and build paths under Constant.FILE_SAVE_PATH,
 * creating that directory when needed.
 */
package com.dradevo.find.utils;

import android.util.Log;

import com.dradevo.find.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class MyFileUtil {
    private static final String TAG = "MyFileUtil";

    /**
     * 根据目录获取该目录中所有的图片文件
     *
     * @return 所在目录下的所有图片文件列表
     */
    public static ArrayList<File> getImageFilesByDir(String dir) {
        //1.定义一个结果文件列表
        ArrayList<File> filenames = new ArrayList<File>();
        //2.根据指定的目录查找该目录下所有的文件
        File destFiles = new File(dir);
        if (!destFiles.exists()) {
            return filenames;
        }
        // Only direct children are checked, and the order listFiles gives is kept. A null listing,
        // for a plain file or an unreadable folder, yields an empty list. isImageFile sees only
        // the path text, so a subfolder named like "x.png" is included.
        File[] files = destFiles.listFiles();
        if (files != null && files.length > 0) {
            //遍历所有的文件
            for (int i = 0; i < files.length; i++) {
                if (isImageFile(files[i].getPath())) {
                    filenames.add(files[i]);
                }
            }
        }
        return filenames;
    }

    /**
     * Sorts newest first: the comparator returns 1 when f1 is older, which moves it later.
     * Collections.sort is stable, so files with equal times keep their listing order.
     * getImageFilesByDir never returns null, so the check only skips sorting an empty list.
     */
    public static ArrayList<String> getSortedImagePathsByDir(String dir) {
        ArrayList<File> imageFiles = getImageFilesByDir(dir);
        if (imageFiles != null && imageFiles.size() > 0) {
            Collections.sort(imageFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else if (f1.lastModified() == f2.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

            });
        }
        ArrayList<String> imagePaths = new ArrayList<>();
        for (int i = 0; i < imageFiles.size(); i++){
            imagePaths.add(imageFiles.get(i).getPath());
        }
        return imagePaths;
    }

    /**
     * Same newest-first ordering for mp4 files: files modified at 100 ms and 200 ms come back with
     * the 200 ms one first.
     */
    public static ArrayList<String> listMp4FileSortByModifyTime(String dir){
        ArrayList<File> mp4Files = getMp4FilesByDir(dir);
        if (mp4Files != null && mp4Files.size() > 0) {
            Collections.sort(mp4Files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else if (f1.lastModified() == f2.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }

            });
        }
        ArrayList<String> mp4Paths = new ArrayList<>();
        for (int i = 0; i < mp4Files.size(); i++){
            mp4Paths.add(mp4Files.get(i).getPath());
        }
        return mp4Paths;
    }
    /**
     * 根据目录获取该目录中所有的mp4文件
     *
     * @return 所在目录下的所有mp4类型文件列表
     */
    public static ArrayList<File> getMp4FilesByDir(String dir) {
        //1.定义一个结果文件列表
        ArrayList<File> filenames = new ArrayList<File>();
        //2.根据指定的目录查找该目录下所有的文件
        File destFiles = new File(dir);
        if (!destFiles.exists()) {
            return filenames;
        }
        File[] files = destFiles.listFiles();
        // A null listing means the path is not a readable directory, and it yields an empty list.
        if (files == null) {
            return filenames;
        } else {
            //遍历所有的文件
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getPath();
                // The extension is everything after the last dot, lowercased, so "A.MP4" matches.
                // A path with no dot gives -1 + 1 = 0 and compares the whole path.
                String typename = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
                if (typename.equals("mp4")) {
                    filenames.add(files[i]);
                }

            }
            return filenames;
        }
    }


    /**
     * 判断是否是图片文件
     */
    public static boolean isImageFile(String filePath) {
        boolean isImageFile = false;

        String[] imageExtensions = {"jpg", "png", "gif", "jpeg", "webp"};
        // The check is case-insensitive: "photo.JPG" yields "jpg" and matches. With no dot,
        // lastIndexOf gives -1 and the whole lowercased path is compared.
        String typeName = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        for (int i = 0; i < imageExtensions.length; i++) {
            if (typeName.equals(imageExtensions[i])) {
                isImageFile = true;
                break;
            }
        }
        return isImageFile;
    }

    /**
     * 获取文件或文件夹大小
     */
    public static String getAutoFileOrFilesSize(String path) {
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            // blockSize is still 0 when the read threw, so the label is "0B" even if part of a
            // folder had already been summed.
            e.printStackTrace();
            Log.e(TAG, "获取文件大小失败!");
        }
        return formatFileSize(blockSize);
    }

    /**
     * 获取指定文件大小
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            // Opening the stream makes an unreadable file throw before its length is taken.
            // try-with-resources closes the stream again.
            try (FileInputStream fis = new FileInputStream(file)) {
                size = file.length();
            }
        } else {
            file.createNewFile();
            Log.e(TAG, "获取文件大小不存在!");
        }
        return size;
    }

    /**
     * 获取指定文件夹大小
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        // An unreadable folder lists null and counts as empty.
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // Recurses into subfolders with no depth limit. One file that throws aborts the
                // whole sum.
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0B";
        // Zero is answered directly, because the "#.00" pattern would print ".00" for it.
        if (size == 0) {
            return wrongSize;
        }
        // The thresholds are 1024, 1024² and 1024³: 1536 gives 1.5, so "1.50KB", and 512 gives
        // "512.00B". The decimal separator follows the default locale.
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        boolean deleted = false;
        // Both checks must pass, so a missing path or a directory leaves deleted false.
        if (fileIsExists(path)) {
            if (file.isFile()) {
                deleted = file.delete();
            }
        }
        // True only when a file was deleted. Directories are never removed.
        return deleted;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            // A null path throws inside new File and the catch reports false.
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 获取文件扩展名
     */
    public static String getExtensionByPath(String filePath) {
        // With no dot, index is -1 and the whole path comes back lowercased.
        int index = filePath.lastIndexOf(".");
        return filePath.substring(index + 1).toLowerCase();
    }

    /**
     * 文件目录
     */
    public static String getPathDir() {
        String dirPath = Constant.FILE_SAVE_PATH;
        File destDir = new File(dirPath);
        // The result of mkdirs is ignored, so the path is returned whether the folder already
        // existed, was created or could not be made.
        destDir.mkdirs();
        return dirPath;
    }

    public static String getPathDir(String dirPath) {
        File destDir = new File(dirPath);
        destDir.mkdirs();
        return dirPath;
    }

    /**
     * 获取目标文件路径
     */
    public static String getTargetFileName(String mime) {
        // No separator is added, so FILE_SAVE_PATH must end with one for the file to land inside
        // it. mime is used verbatim as the extension: "jpg" gives the directory, a random UUID,
        // then ".jpg".
        return getPathDir() + UUID.randomUUID().toString() + "." + mime;
    }

}
