/*
 * NOT_DETERMINED is sent as an unknown permission status, the same as a null status.
 */
package com.unity3d.mediation;

/**
 * A user's consent under a data privacy law. The order is part of the protocol: the instantiation
 * service maps consent by ordinal.
 */
public enum ConsentStatus {
    NOT_DETERMINED,
    GIVEN,
    REFUSED
}
