package com.evrania.vo;

/**
 * The web API's answer to the version check: whether an update is out and whether it is forced.
 */
public class ForceUpdate {

    /**
     * Both start as "", so a reply missing either key reads as empty.
     */
    private String update = "";
    private String flag = "";

    public String getUpdate() {
        return update;
    }

    public String getFlag() {
        return flag;
    }
}
