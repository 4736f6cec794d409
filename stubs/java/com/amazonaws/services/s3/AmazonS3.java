package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.DeleteObjectsRequest;

/**
 * Stand-in for the AWS SDK's AmazonS3 client interface: deleting objects.
 */
public interface AmazonS3 {

    void deleteObjects(DeleteObjectsRequest deleteObjectsRequest);
}
