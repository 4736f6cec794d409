package com.google.android.gms.plus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Stand-in for Google+'s People API: the result type of loading people.
 */
public interface People {

    /** The people loaded, with the status of the call. */
    interface LoadPeopleResult {
        Status getStatus();

        PersonBuffer getPersonBuffer();
    }
}
