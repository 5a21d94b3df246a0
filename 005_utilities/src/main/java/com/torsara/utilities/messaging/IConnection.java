/*
 * Contract for a connection that can be opened, checked, report status lines and be released.
 */
package com.torsara.utilities.messaging;

import java.util.Collection;

public interface IConnection {
    void connect();
    boolean isConnected();

    Collection<String> getReport();

    void dispose();
}
