/*
 * Serves asset values by name, converting each asset's stored text into a typed value on every
 * lookup. The constructor splits the input once into single assets and named lists. getSingle and
 * getList then read those maps and pass each Asset through getValue, which picks a conversion from
 * the asset type string.
 */
package com.torsara.player.hosting;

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

public class AssetProvider implements IAssetProvider {

    private final Map<String, Asset> _assets;
    private final Map<String, List<Asset>> _assetLists;

    public AssetProvider(List<Asset> assets) {
        _assets = new HashMap<String, Asset>();
        _assetLists = new HashMap<String, List<Asset>>();

        for(Asset asset : assets) {
            String assetName = asset.getName();
            // List assets that share a name are gathered in input order.
            if(asset.isList()) {
                List<Asset> assetList = _assetLists.get(assetName);
                if(assetList == null) {
                    assetList = new ArrayList<Asset>();
                    _assetLists.put(assetName, assetList);
                }
                assetList.add(asset);
            }
            else {
                // A later single asset with the same name replaces an earlier one.
                _assets.put(assetName, asset);
            }
        }
    }

    @Override
    public <T> T getSingle(String assetName) {
        T value = null;
        Asset asset = _assets.get(assetName);
        if(asset != null) {
            value = getValue(asset);
        }
        return value;
    }

    private static <T> T getValue(Asset asset) {
        Object value = null;
        // The type string must match a constant name exactly, as Asset.create stores it; any other
        // text makes valueOf throw IllegalArgumentException.
        switch (Enum.valueOf(AssetType.class, asset.getAssetType())) {
            case File:
            case String:
                value = asset.getValue();
                break;
            case Int:
                // Non-numeric text throws NumberFormatException to the caller.
                value = Integer.parseInt(asset.getValue());
                break;
            case Object:
                try {
                    JsonFactory factory = new JsonFactory();
                    ObjectMapper mapper = new ObjectMapper(factory);
                    TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() { };
                    // Object values are parsed as a JSON object into a map; on a parse error the
                    // trace is printed and null is returned.
                    value = mapper.readValue(asset.getValue(), typeRef);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Unchecked cast: if T does not match the converted type, a ClassCastException occurs
        // where the caller uses the result.
        return (T) value;
    }

    @Override
    public <T> List<T> getList(String assetName) {
        // An unknown name yields null rather than an empty list; elements that convert to null are
        // left out.
        List<T> list = null;
        List<Asset> assets = _assetLists.get(assetName);

        if(assets != null) {
            list = new ArrayList<T>(assets.size());
            for(Asset asset : assets) {
                T value = getValue(asset);
                if(value != null) {
                    list.add(value);
                }
            }
        }

        return list;
    }
}
