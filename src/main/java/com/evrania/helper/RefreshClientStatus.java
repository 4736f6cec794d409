package com.evrania.helper;

import com.evrania.vo.SynchData;

/**
 * Told by MainActivity when a client has been added, edited or deleted, so a list can reload.
 */
public interface RefreshClientStatus {
    void onAddClient();

    /**
     * Gets the edited row; onDeleteClient gets the removed one.
     */
    void onEditClient(SynchData.clientsData clientsData);

    void onDeleteClient(SynchData.clientsData clientsData);
}
