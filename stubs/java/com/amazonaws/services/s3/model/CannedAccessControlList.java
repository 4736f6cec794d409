package com.amazonaws.services.s3.model;

/**
 * Stand-in for the AWS SDK's CannedAccessControlList: the access given to an uploaded object. The
 * local bucket folder has no access control, so it is only named.
 */
public enum CannedAccessControlList {
    Private,
    PublicRead
}
