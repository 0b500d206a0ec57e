package com.calvenix.utils;

import android.content.Context;
import android.os.Environment;

import app.items.Song;
import app.ui.listeners.ActionListener;

import com.calvenix.country.R;

import java.io.File;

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

        File tmpDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + context.getString(R.string.app_name) + File.separator + "temp");
        String[] fileNames = tmpDir.list();
        // An unreadable folder (no storage permission yet) keeps every record.
        if (fileNames != null) {
            for (Song song : store.loadDownloads()) {
                boolean found = false;
                // same file name test as DownloadsFragment
                for (String fileName : fileNames) {
                    if (fileName.contains(song.getId())) {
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
