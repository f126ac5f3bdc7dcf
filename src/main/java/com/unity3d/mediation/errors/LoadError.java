/*
 * Passed with a description to LineItemCallback.onLoadError.
 */
package com.unity3d.mediation.errors;

/**
 * Why an ad load ended without an ad.
 */
public enum LoadError {
    NO_FILL
}
