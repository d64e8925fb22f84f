// Stand-in for the AWS SDK's ObjectMetadata (Amazon S3, a storage service that can't be reached
// here): the length and content type of an object to upload.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {

    private long contentLength = -1;
    private String contentType;

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * Never read here; the SDK sends it as Content-Type.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }
}
