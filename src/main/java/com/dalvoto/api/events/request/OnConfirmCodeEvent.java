package com.dalvoto.api.events.request;

import com.dalvoto.model.UserRegistration;

/**
 * Event that asks to confirm SMS code sent to application user.
 */
public class OnConfirmCodeEvent extends RequestEvent {

    /**
     * Phone for login.
     */
    private String login;

    /**
     * Confirmation code.
     */
    private UserRegistration confirmationCode;

    /**
     * The login is the phone; the registration object holds the confirmation code.
     */
    public OnConfirmCodeEvent(long requestCode, String login, UserRegistration confirmationCode) {
        super(requestCode);
        this.login = login;
        this.confirmationCode = confirmationCode;
    }

    public UserRegistration getConfirmationCode() {
        return confirmationCode;
    }

    public String getLogin() {
        return login;
    }
}
