/*
 * Polled during a stream copy; returning true abandons the rest of it.
 */
package com.lb.library;

/**
 * Asked by IoUtils.copyStream after each chunk whether the copy should stop.
 */
public interface CancelChecker {
    public boolean isCancelled();
}
