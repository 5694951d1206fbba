/*
 * Stand-in for the esafirm image picker library, which is not served here. Only the members that
 * this app calls; it picks through the system image picker.
 */
package com.esafirm.imagepicker.features;

/**
 * What to pick. The system picker has its own folders, title and camera, so only the limit
 * changes what it does.
 */
public class ImagePickerConfig {

    private int limit = Integer.MAX_VALUE;

    /**
     * Ignored in this stub, whereas the library's own picker groups images by folder when this is
     * set.
     */
    public void setFolderMode(boolean folderMode) {
    }

    public void setFolderTitle(String folderTitle) {
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setShowCamera(boolean showCamera) {
    }

    int getLimit() {
        return limit;
    }
}
