// Stand-in for the AWS SDK's TransferProgress (Amazon S3, a storage service that can't be reached
// here): how many of a transfer's bytes have been written.
package com.amazonaws.mobileconnectors.s3.transfermanager;

public class TransferProgress {

    private final long totalBytesToTransfer;
    private volatile long bytesTransferred;

    TransferProgress(long totalBytesToTransfer) {
        this.totalBytesToTransfer = totalBytesToTransfer;
    }

    void addBytesTransferred(long bytes) {
        bytesTransferred += bytes;
    }

    /** Percent of the bytes written, 0 while the total is unknown. */
    public double getPercentTransferred() {
        if (totalBytesToTransfer <= 0) {
            return 0;
        }
        return Math.min(100.0, bytesTransferred * 100.0 / totalBytesToTransfer);
    }
}
