package com.torsara.utilities.shellcommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats the lines that a shell command answers with, for a terminal client.
 */
public class ShellResponseFormatter {

    private static final String LINE_END = "\r\n";

    public static List<String> formatResponse(List<String> response) {
        List<String> formatted = new ArrayList<>(response.size());
        for (String line : response) {
            formatted.add(line + LINE_END);
        }
        return formatted;
    }

    public static String formatSectionHeader(String title) {
        return String.format("---------- %s ----------", title);
    }
}
