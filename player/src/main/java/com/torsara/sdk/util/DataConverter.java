package com.torsara.sdk.util;

import java.util.UUID;

public final class DataConverter {
    private DataConverter() {
    }

    /**
     * @return a new id, unique in time and space
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
