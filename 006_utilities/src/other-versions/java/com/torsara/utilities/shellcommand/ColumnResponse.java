/*
 * Lays out rows of cells as left-aligned text columns. Callers add rows and may set a header and
 * footer, then call getResponse. That call sizes each column to its widest cell across rows,
 * header and footer, and pads every cell to that width plus minPadding. Below the header it adds a
 * dash separator line, and above the footer another one. Rows may hold different numbers of cells,
 * and shorter rows just end early.
 */
package com.torsara.utilities.shellcommand;

import java.util.ArrayList;
import java.util.List;

public class ColumnResponse {
    private final List<List<String>> table;
    private int minPadding;
    private List<String> header;
    private boolean hasHeader;
    private List<String> footer;
    private boolean hasFooter;
    private List<Integer> paddings;
    private List<String> rows;

    public ColumnResponse() {
        // Default gap of two spaces between columns.
        minPadding = 2;
        table = new ArrayList<List<String>>(5);
    }

    public ColumnResponse(int minPadding) {
        this();
        this.minPadding = minPadding;
    }

    /**
     * Everything is recomputed on each call, so rows added later show up on the next call.
     */
    public List<String> getResponse() {
        computePaddings();

        padRows();

        if (hasHeader) {
            headerToRows();
        }
        if (hasFooter) {
            footerToRows();
        }

        return rows;
    }

    private void computePaddings() {
        // The column count is the largest of the rows, header and footer, so every index read
        // below exists in paddings.
        int maxColumns = 0;
        for (List<String> row : table) {
            if (row.size() > maxColumns) {
                maxColumns = row.size();
            }
        }
        if (hasHeader && header.size() > maxColumns) {
            maxColumns = header.size();
        }
        if (hasFooter && footer.size() > maxColumns) {
            maxColumns = footer.size();
        }
        paddings = new ArrayList<Integer>(maxColumns);
        for (int i = 0; i < maxColumns; i++) {
            paddings.add(0);
        }

        // Get max paddings
        for (List<String> row : table) {
            for (int i = 0; i < row.size(); i++) {
                if (row.get(i).length() > paddings.get(i)) {
                    paddings.set(i, row.get(i).length());
                }
            }
        }
        if (hasHeader) {
            for (int i = 0; i < header.size(); i++) {
                if (header.get(i).length() > paddings.get(i)) {
                    paddings.set(i, header.get(i).length());
                }
            }
        }
        if (hasFooter) {
            for (int i = 0; i < footer.size(); i++) {
                if (footer.get(i).length() > paddings.get(i)) {
                    paddings.set(i, footer.get(i).length());
                }
            }
        }
    }

    private String rowToString(List<String> cells) {
        String rowString = "";

        for (int i = 0; i < cells.size(); i++) {
            // For example, if a column's widest cell is 5 and minPadding is 2, the format is
            // "%-7s" and "ab" becomes "ab" plus 5 spaces; the last cell is padded too.
            int padding = paddings.get(i) + minPadding;
            rowString += String.format("%-" + padding + 's', cells.get(i));
        }

        return rowString;
    }

    private void padRows() {
        rows = new ArrayList<String>(table.size());

        for (List<String> row : table) {
            String rowString = rowToString(row);
            rows.add(rowString);
        }
    }

    private void headerToRows() {
        String headerString = rowToString(header);
        // The header goes above all padded rows, and its separator matches the header string's
        // length, trailing padding included.
        rows.add(0, headerString);
        rows.add(1, rowSeparator(headerString.length()));
    }

    private void footerToRows() {
        String footerString = rowToString(footer);
        // The footer separator is sized to the footer string, which may differ from the header
        // separator's length.
        rows.add(rows.size(), rowSeparator(footerString.length()));
        rows.add(rows.size(), footerString);
    }

    private String rowSeparator(int length) {
        String separator = "";
        for (int i = 0; i < length; i++) {
            separator += "-";
        }
        return separator;
    }

    private void addRow(List<String> row) {
        table.add(row);
    }

    /**
     * Each value becomes cell text through toString, so numbers and strings can be mixed.
     */
    public void addRow(Comparable<?>... strings) {
        List<String> cells = new ArrayList<String>(strings.length);
        for (Comparable<?> string : strings) {
            cells.add(string.toString());
        }
        addRow(cells);
    }

    /**
     * Calling this again replaces the header rather than adding a second one.
     */
    public void setHeader(Comparable<?>... strings) {
        header = new ArrayList<String>(strings.length);
        for (Comparable<?> string : strings) {
            header.add(string.toString());
        }
        hasHeader = true;
    }

    public void setFooter(Comparable<?>... strings) {
        footer = new ArrayList<String>(strings.length);
        for (Comparable<?> string : strings) {
            footer.add(string.toString());
        }
        hasFooter = true;
    }
}
