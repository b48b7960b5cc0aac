package com.evtania.traveltoolbox.gps_stamp.utils;

import android.os.Environment;

import com.evtania.traveltoolbox.NVApplication;
import com.evtania.traveltoolbox.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos the camera saved under Pictures/<folder_name>, newest first.
 */
public class FileManager {

    private static FileManager instance;

    private final List<File> photos = new ArrayList<File>();

    private FileManager() {
        initPhotosPaths();
    }

    public static synchronized FileManager getInstance() {
        if (instance == null)
            instance = new FileManager();
        return instance;
    }

    public File getPhotosFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
    }

    /**
     * Reads the folder again: its JPEG files, newest first.
     */
    public void initPhotosPaths() {
        photos.clear();
        File[] files = getPhotosFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg"))
                    photos.add(file);
            }
        }
        Collections.sort(photos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    public List<File> getPhotos() {
        return photos;
    }

    /**
     * The newest photo as a file:// URI for Universal Image Loader, or null when there is none.
     */
    public String getLastPhotoUri() {
        if (photos.isEmpty()) return null;
        return getPhotoUri(photos.get(0));
    }

    /**
     * Universal Image Loader reads the path after "file://" as it is, not URI-decoded.
     */
    public static String getPhotoUri(File file) {
        return ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
    }

    public void addPhoto(File file) {
        photos.add(0, file);
    }
}
