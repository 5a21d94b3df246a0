package com.torsara.sdk.interfaces;

import com.badlogic.gdx.files.FileHandle;

import java.util.List;

/**
 * The values and files of the theme a hosted game is shown with.
 */
public interface ISkinInfo {
    String getString(String keyword);

    /**
     * In SkinInfo, a keyword with no value gives an empty list, not null.
     */
    List<String> getStringList(String keyword);

    FileHandle getFile(String fileName);
}
