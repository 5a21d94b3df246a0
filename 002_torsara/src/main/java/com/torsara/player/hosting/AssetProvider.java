/*
 * Groups named assets by name and converts each one to a string-keyed map when asked. The
 * constructor puts assets into lists in a case-insensitive map. getSingle and getList look up a
 * name's list and pass each entry through getValue, which picks a conversion from the asset's type
 * string. Object assets are parsed as JSON objects, and String and File assets are wrapped as the
 * single entry "Value".
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.ILog;
import com.torsara.player.hosting.launcher.data.Asset;
import com.torsara.player.hosting.launcher.data.AssetType;
import com.torsara.sdk.interfaces.IAssetProvider;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AssetProvider implements IAssetProvider {
    /**
     * Keys compare without case, so "Logo" and "logo" share one list, and assets within a list
     * keep their input order.
     */
    private final Map<String, List<Asset>> _assets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ObjectMapper _mapper;
    private final ILog _log;

    public AssetProvider(List<Asset> assets, ILog log) {
        _log = log.getSubLog(this);
        _mapper = new ObjectMapper(new JsonFactory());
        for (Asset asset : assets) {
            String assetName = asset.getName();
            List<Asset> assetList = _assets.get(assetName);
            if (assetList == null) {
                assetList = new ArrayList<>();
                _assets.put(assetName, assetList);
            }
            assetList.add(asset);
        }
    }

    @Override
    public Map<String, Object> getSingle(String assetName) {
        Map<String, Object> value = null;

        List<Asset> assetList = _assets.get(assetName);
        // Returns null both when the name is unknown and when it maps to two or more assets; use
        // getList for repeated names.
        if (assetList != null && assetList.size() == 1) {
            value = getValue(assetList.get(0));
        }
        return value;
    }

    private Map<String, Object> getValue(Asset asset) {
        Map<String, Object> value = null;
        // Enum.valueOf throws for a null type string or one that matches no constant, and nothing
        // here catches it.
        switch (Enum.valueOf(AssetType.class, asset.getAssetType())) {
            case Object:
                try {
                    TypeReference<HashMap<String, Object>> typeRef
                            = new TypeReference<HashMap<String, Object>>() {
                    };

                    value = _mapper.readValue(asset.getValue(), typeRef);

                    break;
                } catch (Exception e) {
                    // A JSON parse failure is logged and gives null, so callers see the same
                    // result as for a missing asset.
                    _log.exception(e, "getValue");
                    break;
                }
            case String:
            case File:
                value = new HashMap<>();
                value.put("Value", asset.getValue());
                break;
            case Int:
                value = new HashMap<>();
                value.put("Value", Integer.parseInt(asset.getValue()));
                break;
        }

        return value;
    }

    @Override
    public List<Map<String, Object>> getList(String assetName) {
        List<Map<String, Object>> list = null;

        List<Asset> assets = _assets.get(assetName);
        if (assets != null) {
            list = new ArrayList<>(assets.size());

            for (Asset asset : assets) {
                Map<String, Object> value = getValue(asset);
                // Assets whose conversion gave null are dropped, so the list can be shorter than
                // its bucket; an unknown name returns null rather than an empty list.
                if (value != null) {
                    list.add(value);
                }
            }
        }
        return list;
    }
}
