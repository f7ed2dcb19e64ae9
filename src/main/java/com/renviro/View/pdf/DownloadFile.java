/*
 * Downloads a file from a URL into a folder under external storage on a background thread, and
 * reports the file's absolute path or an error through the Callback. A file that already exists by
 * that name is not downloaded again. Both callback methods are called from doInBackground, so they
 * run on the worker thread, not the UI thread.
 */
package com.renviro.View.pdf;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadFile extends AsyncTask<Void, Void, Void> {

    public static final String TAG = DownloadFile.class.getSimpleName();
    private final String fileUrl, fileName, downloadFolder;
    private final Callback callback;

    public DownloadFile(Callback callback, String fileUrl, String fileName, String downloadFolder){
        this.callback = callback;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.downloadFolder = downloadFolder;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root , downloadFolder) ;
        // The result is ignored; if the folder cannot be made, createNewFile throws and the error
        // path runs.
        myDir.mkdirs();

        File file = new File(myDir,fileName);
        // An existing file is reported as complete without checking its contents.
        if(!file.exists()){
            try {
                file.createNewFile();
                FileDownloader.downloadFile(fileUrl,file);
            } catch (Exception e) {
                Log.d(TAG, "Error Downloading file",e);
                // Remove the incomplete file so a later attempt downloads it again
                file.delete();
                callback.downloadError();
                return null;
            }
        }

        Log.i("download", "file: "+file.getAbsolutePath());
        callback.downloadComplete(file.getAbsolutePath());

        return null;
    }

    /**
     * Each run calls exactly one of these methods, once.
     */
    public interface Callback{
        void downloadComplete(String pdfPath);
        void downloadError();
    }
}
