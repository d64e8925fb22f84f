// Stand-in for the AWS SDK's Transfer (Amazon S3, a storage service that can't be reached here):
// a transfer that runs in the background.
package com.amazonaws.mobileconnectors.s3.transfermanager;

public interface Transfer {

    /** Where a transfer stands; an ended one is Completed or Failed (or Canceled). */
    enum TransferState { Waiting, InProgress, Completed, Canceled, Failed }

    /** True once the transfer has ended, whether it stored the object or failed. */
    boolean isDone();

    TransferState getState();

    TransferProgress getProgress();
}
