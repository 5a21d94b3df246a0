/*
 * Reads theme values and files for the current skin from a theme folder, through the given
 * resolver. Each string lookup goes through getNode, which re-reads and re-parses
 * theme/values.json on every call. It returns the first field with the given name found anywhere
 * in the tree.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.ISkinInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class SkinInfo implements ISkinInfo {
    private final FileHandleResolver _assetResolver;
    private final ILog _log;
    private final ObjectMapper _mapper;

    public SkinInfo(FileHandleResolver assetResolver, ILog log, ObjectMapper mapper) {
        this._assetResolver = assetResolver;
        this._log = log;
        this._mapper = mapper;
    }

    private static final String THEME_DIRECTORY = "theme/";


    private static final String VALUE_FILE = "values.json";


    @Override
    public String getString(String keyword) {
        String value = null;
        JsonNode valueNode = getNode(keyword);
        if(valueNode != null) {
            // asText gives the node's text form, so numbers and booleans come back as strings.
            value = valueNode.asText();
        }
        return value;
    }

    @Override
    public List<String> getStringList(String keyword) {
        List<String> values = new ArrayList<String>();
        JsonNode node = getNode(keyword);
        if(node != null) {
            // Arrays and objects with children yield one string per child; a scalar yields a
            // single-element list. A missing key or unreadable file gives an empty list, never
            // null.
            if(node.size() > 0) {
                for(JsonNode childNode : node) {
                    values.add(childNode.asText());
                }
            }
            else {
                values.add(node.asText());
            }
        }
        return values;
    }

    private JsonNode getNode(String keyword) {
        JsonNode node = null;

        String valuesFile = THEME_DIRECTORY + VALUE_FILE;
        FileHandle file = _assetResolver.resolve(valuesFile);
        if(file != null) {
            String fileContent = file.readString();
            if(fileContent != null) {
                try {
                    JsonNode root = _mapper.readTree(fileContent);
                    // findValue also searches nested nodes and returns the first match it meets.
                    node = root.findValue(keyword);
                }
                catch(Exception e) {
                    // Parse errors are logged with the keyword, and the method returns null.
                    _log.exception(e, String.format("getNode(%s)", keyword));
                }
            }
        }

        return node;
    }

    @Override
    public FileHandle getFile(String fileName) {
        String currentTheme = THEME_DIRECTORY + fileName;
        return _assetResolver.resolve(currentTheme);
    }
}
