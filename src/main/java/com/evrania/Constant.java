package com.evrania;

public class Constant {

    /**
     * Differs from the generated flavor value, which has no underscore.
     */
    public static final String FLAVOR = "client_assist";
    // app_code used for checking version api
    public static final String app_code = "salonclientdata";

}
