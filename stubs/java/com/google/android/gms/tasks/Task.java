package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task: the result of a finished operation.
 */
public abstract class Task<TResult> {

    /** The result; throws a RuntimeException when the operation failed. */
    public abstract TResult getResult();
}
