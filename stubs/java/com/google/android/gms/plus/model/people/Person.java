package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+'s Person: a profile's display name.
 */
public interface Person {

    String getDisplayName();
}
