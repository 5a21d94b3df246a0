/*
 * Handle for a subscription that its holder closes to end it.
 */
package com.torsara.utilities.messaging;

public interface ISubscriber {
    void close();
}
