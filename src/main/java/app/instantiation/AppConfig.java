/*
 * Carries the game id that initialize requests and tracking events send as their gameId field.
 */
package app.instantiation;

/**
 * Properties of the SDK instance.
 */
public class AppConfig {
    public final String gameId;

    public AppConfig(String gameId) {
        this.gameId = gameId;
    }
}
