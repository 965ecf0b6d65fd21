package com.cydalio.cucc.httprequestlib.network.Exception;

/**
 * An error that the server or the network gave a request, with the code and the text the user is
 * shown.
 */
public class ApiException extends Exception {

    /**
     * A String, not a number, so it can carry codes the server gives as text.
     */
    private final String code;
    private final String displayMessage;

    public ApiException(String code, String displayMessage) {
        // The display text is also the exception message, so getMessage() shows the same words.
        super(displayMessage);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
