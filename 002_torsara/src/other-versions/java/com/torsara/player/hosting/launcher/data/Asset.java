/*
 * Plain holder for a named asset. Its type is kept as the enum constant's name string and its
 * value as raw text for AssetProvider to convert. create fills all three fields from an AssetType.
 */
package com.torsara.player.hosting.launcher.data;

public class Asset {
    private String _name;
    private String _assetType;
    private String _value;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getAssetType() {
        return _assetType;
    }

    public void setAssetType(String assetType) {
        this._assetType = assetType;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public static Asset create(String name, AssetType assetType, String value) {
        Asset asset = new Asset();
        asset._name = name;
        asset._assetType = assetType.toString();
        asset._value = value;

        return asset;
    }
}
