// Stand-in for the AWS SDK's Upload (Amazon S3, a storage service that can't be reached here):
// the transfer TransferManager.upload answers.
package com.amazonaws.mobileconnectors.s3.transfermanager;

public interface Upload extends Transfer {
}
