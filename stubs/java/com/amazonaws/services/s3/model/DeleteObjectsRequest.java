package com.amazonaws.services.s3.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AWS SDK's DeleteObjectsRequest: the bucket and the keys of the objects to
 * delete.
 */
public class DeleteObjectsRequest {

    private final String bucketName;
    private List<KeyVersion> keys = new ArrayList<>();

    public DeleteObjectsRequest(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setKeys(List<KeyVersion> keys) {
        this.keys = keys == null ? new ArrayList<KeyVersion>() : new ArrayList<>(keys);
    }

    public List<KeyVersion> getKeys() {
        return keys;
    }

    /** The key of one object to delete. */
    public static class KeyVersion {
        private final String key;

        public KeyVersion(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
