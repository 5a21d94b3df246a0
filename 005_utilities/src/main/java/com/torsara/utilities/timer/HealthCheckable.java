package com.torsara.utilities.timer;

/**
 * Polled by HealthCheck.run and Timer.checkHealth. A single false marks the whole check unhealthy.
 */
public interface HealthCheckable {

    /**
     * Returns true if the object is healthy, false if not.
     *
     * @return boolean indicating health status
     */
    boolean checkHealth();
}
