package com.evrania.vo;

/**
 * The support contact the web API holds (GET_PETER_DETAILS): whether the call succeeded ("1"),
 * the contact's name, email, welcome message and photo URL.
 */
public class PeterDetails {

    /**
     * All five start as "", so a reply without a key reads as empty. Test success against "1"
     * rather than testing for null.
     */
    private String success = "";
    private String name = "";
    private String email = "";
    private String message = "";
    private String image = "";

    public String getSuccess() {
        return success;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }
}
