// Stand-in for the AWS SDK's TransferManager (Amazon S3, a storage service that can't be reached
// here): upload stores the object as the file <folder>/<bucket>/<key> on a background thread.
// The folder is the system property "s3.standin.dir", or else "s3-standin" under java.io.tmpdir.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferManager {

    /** System property naming the folder the objects are stored in. */
    public static final String STORE_DIR_PROPERTY = "s3.standin.dir";

    private static final String TAG = TransferManager.class.getSimpleName();

    /**
     * Kept but never read in this stub; the SDK's TransferManager signs its S3 requests with these
     * credentials.
     */
    private final AWSCredentials credentials;

    public TransferManager(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public Upload upload(String bucketName, String key, final InputStream input, ObjectMetadata metadata) {
        final File target = new File(new File(storeDir(), bucketName), key);
        // Only the content length is used, to size the progress; the content type on the metadata
        // is dropped, whereas the SDK sends it with the object.
        final StoredUpload upload = new StoredUpload(metadata.getContentLength());
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload.store(input, target);
            }
        }, "s3-upload").start();
        return upload;
    }

    private static File storeDir() {
        String dir = System.getProperty(STORE_DIR_PROPERTY);
        if (dir == null) {
            return new File(System.getProperty("java.io.tmpdir"), "s3-standin");
        }
        return new File(dir);
    }

    private static final class StoredUpload implements Upload {
        private final TransferProgress progress;
        private volatile boolean done;
        private volatile TransferState state = TransferState.InProgress;

        StoredUpload(long contentLength) {
            progress = new TransferProgress(contentLength);
        }

        void store(InputStream input, File target) {
            try {
                File folder = target.getParentFile();
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new IOException("cannot create " + folder);
                }
                OutputStream output = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        progress.addBytesTransferred(read);
                    }
                } finally {
                    output.close();
                    input.close();
                }
                state = TransferState.Completed;
            } catch (IOException e) {
                Log.e(TAG, "upload to " + target + " failed", e);
                state = TransferState.Failed;
            } finally {
                done = true;
            }
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public TransferState getState() {
            return state;
        }

        @Override
        public TransferProgress getProgress() {
            return progress;
        }
    }
}
