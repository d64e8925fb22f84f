// Stand-in for the AWS SDK's Transfer (Amazon S3, a storage service that can't be reached here):
// a transfer that runs in the background.
package com.amazonaws.mobileconnectors.s3.transfermanager;

public interface Transfer {

    /** True once the transfer has ended, whether it stored the object or failed. */
    boolean isDone();

    TransferProgress getProgress();
}
