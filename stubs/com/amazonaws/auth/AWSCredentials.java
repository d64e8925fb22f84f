// Stand-in for the AWS SDK's AWSCredentials (Amazon S3, a storage service that can't be reached
// here): the keys the app hands to TransferManager.
package com.amazonaws.auth;

public interface AWSCredentials {

    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
