/*
 * A link record that keeps only its file entry, null when absent.
 */
package com.miralix.android.divvydrive.Linkler_Sayfasi.model;

import com.miralix.android.divvydrive.File_Folder;

/**
 * A file's share link.
 */
public class Link {
    private File_Folder File;

    public File_Folder getFile() {
        return File;
    }
}
