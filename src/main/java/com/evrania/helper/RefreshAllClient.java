package com.evrania.helper;

/**
 * Told by MainActivity when a sync of all clients has finished: a status or the last backup time,
 * and two counts (clients and notes received).
 */
public interface RefreshAllClient {
    /**
     * status may be a status text or a time; callers tell them apart.
     */
    void onRefreshAllClient(String status, int totalClients, int totalNotes);
}
