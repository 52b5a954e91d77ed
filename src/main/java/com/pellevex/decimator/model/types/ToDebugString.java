/*
 * Contract for producing a diagnostic string of an object.
 */
package com.pellevex.decimator.model.types;

public interface ToDebugString {
    public abstract String toDebugString();
}
