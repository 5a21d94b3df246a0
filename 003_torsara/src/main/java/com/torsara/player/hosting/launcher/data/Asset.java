/*
 * Jackson-bound record for one named asset: its type name, whether it belongs to a list, and its
 * raw text value. The type is kept as a string so it can be read straight from JSON.
 */
package com.torsara.player.hosting.launcher.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Asset {


    private String _name;
    private String _assetType;
    private boolean _isList;
    private String _value;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getAssetType() {
        return _assetType;
    }

    public void setAssetType(String assetType) {
        _assetType = assetType;
    }

    /**
     * Getter and setter share the JSON key IsList; without these annotations Jackson would derive
     * different property names from isList and setIsList.
     */
    @JsonProperty("IsList")
    public boolean isList() {
        return _isList;
    }

    @JsonProperty("IsList")
    public void setIsList(boolean isList) {
        _isList = isList;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public static Asset create(String name, AssetType assetType, boolean isList, String value) {
        Asset asset = new Asset();
        asset._name = name;
        asset._assetType = assetType.toString();
        asset._isList = isList;
        asset._value = value;

        return asset;
    }
}
