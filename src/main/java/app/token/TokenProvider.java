/*
 * Immutable holder: the field and its getter give the same value, and a null token reaches the
 * waterfall request as an unset field.
 */
package app.token;

/**
 * Holds the registration token sent with waterfall requests; null when there is none.
 */
public class TokenProvider {
    public final String registrationToken;

    public TokenProvider(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }
}
