/*
 * Each law's status goes into its own consent field of the waterfall request.
 */
package com.unity3d.mediation;

/**
 * Data privacy laws under which a user's consent is recorded.
 */
public enum DataPrivacyLaw {
    GDPR,
    CCPA
}
