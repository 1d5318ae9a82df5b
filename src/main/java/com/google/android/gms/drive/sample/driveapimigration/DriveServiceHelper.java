/*
 * Every Drive request runs inside Tasks.call on one single-thread executor, so the caller never
 * blocks and requests from one helper run in the order they were submitted. Lookups share query,
 * and creations share create, which hands back only the new file's ID. Uploads all pass through
 * updateAppContents, and downloads stream media into a local file or into a stream the caller
 * owns.
 */
package com.google.android.gms.drive.sample.driveapimigration;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Makes the Drive v3 calls for MyDriverHelper, each as a Task on this helper's own executor. The app
 * folder is a Drive folder named after the Drive client's application name; files are looked up by
 * name inside their parent folder, and trashed ones are left out.
 */
public class DriveServiceHelper {
    /**
     * Drive's MIME type for folders. The root-dir lookup and creation both use it, so a non-folder
     * file with the app's name is never taken for the app folder.
     */
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /**
     * A single thread, so each request starts only after the one submitted before it has finished.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    private Task<FileList> query(String q) {
        // q must be a complete condition, because " and trashed = false" is joined onto its end.
        return Tasks.call(mExecutor, () -> mDriveService.files().list().setQ(q + " and trashed = false").execute());
    }

    private Task<String> create(File metadata) {
        // Only the created file's ID is returned, and the rest of the server's metadata is
        // dropped.
        return Tasks.call(mExecutor, () -> mDriveService.files().create(metadata).execute().getId());
    }

    public Task<FileList> queryRootDir() {
        // Folders are matched by the application name alone, wherever they sit, so several such
        // folders would all be listed.
        return query("mimeType = '" + FOLDER_MIME_TYPE + "' and name = '" + mDriveService.getApplicationName() + "'");
    }

    public Task<String> createRootDir() {
        return create(new File().setName(mDriveService.getApplicationName()).setMimeType(FOLDER_MIME_TYPE));
    }

    public Task<FileList> queryAppFile(String fileName, String parentId) {
        // "in parents" limits matches to direct children of parentId. Giving the ID of a plain
        // file matches nothing.
        return query("name = '" + fileName + "' and '" + parentId + "' in parents");
    }

    public Task<String> createAppFile(String fileName, String parentId) {
        // No content or MIME type is set, so the file starts empty until updateAppFile fills it.
        return create(new File().setName(fileName).setParents(Collections.singletonList(parentId)));
    }

    public Task<File> updateAppFile(String fileId, String fileName, String filePath) {
        // FileContent sends the file's bytes as generic binary. It reads the file only when the
        // request runs on the executor.
        return updateAppContents(fileId, fileName,
                new FileContent("application/octet-stream", new java.io.File(filePath)));
    }

    public Task<File> updateAppContents(String fileId, String fileName, AbstractInputStreamContent content) {
        // Only the name is sent as metadata, so an update also renames the file. The returned File
        // is the server's metadata after the change.
        File metadata = new File().setName(fileName);
        return Tasks.call(mExecutor, () -> mDriveService.files().update(fileId, metadata, content).execute());
    }

    public Task<Void> downloadAppFile(String fileId, String filePath) {
        return Tasks.call(mExecutor, () -> {
            // try-with-resources closes the local file even when the download throws. Any existing
            // file at filePath is overwritten.
            try (OutputStream out = new FileOutputStream(filePath)) {
                mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            return null;
        });
    }

    /**
     * Leaves the stream open: the caller closes it.
     */
    public Task<Void> downloadAppCrypted(String fileId, OutputStream out) {
        return Tasks.call(mExecutor, () -> {
            // Tasks.call turns whatever this throws into the task's exception, so failures reach
            // the caller through the task.
            mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
            return null;
        });
    }
}
