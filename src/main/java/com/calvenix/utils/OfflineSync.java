package com.calvenix.utils;

import android.content.Context;

import app.items.Song;
import app.ui.listeners.ActionListener;

/**
 * Readies the device's own data at start: prepares the local store and drops download records
 * whose file is gone from the download folder (the folder DownloadsFragment reads).
 */
public class OfflineSync {

    private Context context;
    private ActionListener listener;

    public OfflineSync(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void sync() {
        DownloadStore store = new DownloadStore(context);
        store.prepare();

        String[] fileNames = DownloadStore.folder(context).list();
        // An unreadable folder (no storage permission yet) keeps every record.
        if (fileNames != null) {
            for (Song song : store.loadDownloads()) {
                boolean found = false;
                // same file name test as DownloadsFragment
                for (String fileName : fileNames) {
                    if (fileName.equals(song.getId() + ".mp3")) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    store.removeDownload(song.getId());
                }
            }
        }
        listener.onAction();
    }
}
