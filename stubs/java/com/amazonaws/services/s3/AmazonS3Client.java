package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.DeleteObjectsRequest;

import java.io.File;

/**
 * Stand-in for the AWS SDK's AmazonS3Client: works on a local folder instead of Amazon S3. The
 * folder is named by the system property {@code evrania.s3.bucket} (default
 * {@code <java.io.tmpdir>/evrania-s3}); the object {@code key} of bucket {@code b} is the file
 * {@code <folder>/b/key}.
 */
public class AmazonS3Client implements AmazonS3 {

    /** The local file of the object with the given key in the given bucket. */
    public static File objectFile(String bucketName, String key) {
        String root = System.getProperty("evrania.s3.bucket", System.getProperty("java.io.tmpdir") + "/evrania-s3");
        return new File(new File(root, bucketName), key);
    }

    /** Deletes the files of the request's keys; keys without a file are skipped, as on S3. */
    @Override
    public void deleteObjects(DeleteObjectsRequest deleteObjectsRequest) {
        for (DeleteObjectsRequest.KeyVersion key : deleteObjectsRequest.getKeys()) {
            // A failed delete passes unnoticed; the SDK reports failed keys.
            objectFile(deleteObjectsRequest.getBucketName(), key.getKey()).delete();
        }
    }
}
