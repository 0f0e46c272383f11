package com.dorderio.app.fragments.moments;

import com.dorderio.app.model.Project;
import com.dorderio.app.network.MomentUploader;

/**
 * What runs on the UI thread when a moment's upload ends: the uploader fills in the moment's
 * [project] and its [pageNumber], or the [message] that tells why it stopped, before it runs.
 */
public abstract class UploadCallback implements Runnable {
    public Project project;
    public int pageNumber;
    public String message;
    public MomentUploader uploader;

    /** Ends the upload that ran this callback: its progress goes away. */
    public void finishUpload() {
        if (uploader != null) uploader.finish();
    }
}
