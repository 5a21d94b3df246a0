/*
 * Kinds of asset value, which Asset.create records by constant name.
 */
package com.torsara.player.hosting.launcher.data;

public enum AssetType {
    Object,
    String,
    File
}
