/*
 * Handed with a description to LoadListener.onAdapterLoadError and
 * EventReporter.reportLineItemError.
 */
package com.unity3d.mediation.errors;

/**
 * Why a single line item failed to load through its adapter.
 */
public enum AdapterLoadError {
    ADAPTER_NOT_FOUND,
    WATERFALL_LOAD_TIMEOUT
}
