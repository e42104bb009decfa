package com.belvovo.one;

/**
 * Configuration constants for the activity.
 */
public final class ConfigUtilities {
    /**
     * Google Project Number (also called Sender ID). This is used to
     * authenticate your sender application when sending a message to an Android
     * device.
     */
    static final String SENDER_ID = "YOUR_SENDER_ID";

}
