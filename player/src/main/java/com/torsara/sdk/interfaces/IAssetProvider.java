package com.torsara.sdk.interfaces;

import java.util.List;
import java.util.Map;

/**
 * The assets configured for a hosted game, by name.
 */
public interface IAssetProvider {
    Map<String, Object> getSingle(String assetName);

    List<Map<String, Object>> getList(String assetName);
}
