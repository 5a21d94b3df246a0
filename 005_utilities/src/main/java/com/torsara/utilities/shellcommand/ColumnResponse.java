package com.torsara.utilities.shellcommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes an arbitrary number of columns and rows and produces an easy to read output,
 * with each column left aligned and padded to its widest cell. An optional header and
 * footer are set off from the rows by a line of dashes.
 */
public class ColumnResponse {
    /**
     * Extra spaces added after every cell, the last one included, on top of the column's widest
     * cell.
     */
    private int minPadding = 2;
    private final List<List<String>> table = new ArrayList<>(5);

    private List<Integer> paddings;
    private List<String> header;
    private List<String> footer;
    private List<String> rows;
    private boolean hasHeader;
    private boolean hasFooter;

    private static final String TAG = "ColumnResponse";

    /**
     * Initiate the class with the default column padding of 2
     */
    public ColumnResponse() {}

    /**
     * Initiate the class with a set column padding
     *
     * @param minPadding The number of padded whitespace to leave between columns
     */
    public ColumnResponse(int minPadding) {
        this.minPadding = minPadding;
    }

    /**
     * @return The padded rows, with the header first and the footer last if they are set
     */
    public List<String> getResponse() {
        // Everything is rebuilt from the stored cells on each call, so rows added after an earlier
        // call appear in the next response.
        computePaddings();
        padRows();
        if (hasHeader) {
            // The header must go in after padRows, because padRows creates a fresh list. The
            // header takes index 0 and its dashes take index 1.
            headerToRows();
        }
        if (hasFooter) {
            footerToRows();
        }
        return rows;
    }

    /**
     * Sets each column width to the longest cell in that column across the rows, header and
     * footer. Rows may hold different numbers of cells, so the list is sized to the widest of
     * them. Shorter rows leave the later columns untouched.
     */
    private void computePaddings() {
        //Initiate the arrays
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

        paddings = new ArrayList<>(maxColumns);
        for (int i = 0; i < maxColumns ; ++i) {
            paddings.add(0);
        }

        //Compute paddings based off length
        for (List<String> row : table) {
            for (int i = 0; i < row.size(); ++i) {
                if (row.get(i).length() > paddings.get(i)) {
                    paddings.set(i, row.get(i).length());
                }
            }
        }

        //Take the header and footer paddings into account
        if (hasHeader) {
            for (int i = 0; i < header.size(); ++i) {
                if (header.get(i).length() > paddings.get(i)) {
                    paddings.set(i, header.get(i).length());
                }
            }
        }

        if (hasFooter) {
            for (int i = 0; i < footer.size(); ++i) {
                if (footer.get(i).length() > paddings.get(i)) {
                    paddings.set(i, footer.get(i).length());
                }
            }
        }
    }

    private String rowToString(List<String> cells) {
        String rowString = "";
        for (int i = 0; i < cells.size(); i++) {
            // For example, a widest cell of 5 with the default padding of 2 gives "%-7s", so "ab"
            // is followed by five spaces.
            int padding = paddings.get(i) + minPadding;

            rowString += String.format("%-" + padding + 's', cells.get(i));
        }
        return rowString;
    }

    private void padRows() {
        this.rows = new ArrayList<>(table.size());

        for (List<String> row : table) {
            String rowString = rowToString(row);

            rows.add(rowString);
        }
    }

    private void headerToRows() {
        String headerString = rowToString(header);

        rows.add(0, headerString);
        // The dashes span the whole padded header, trailing padding included.
        rows.add(1, rowSeparator(headerString.length()));
    }

    private void footerToRows() {
        String footerString = rowToString(footer);

        rows.add(rows.size(), rowSeparator(footerString.length()));
        rows.add(rows.size(), footerString);
    }

    private String rowSeparator(int length) {
        String separator = "";
        for (int i = 0; i < length; ++i) {
            separator += "-";
        }
        return separator;
    }

    private void addRow(List<String> row) {
        table.add(row);
    }

    /**
     * Adds an arbitrary number of strings to a row.
     *
     * @param strings The strings to add to the row
     */
    public void addRow(Comparable<?>... strings) {
        List<String> cells = new ArrayList<>(strings.length);
        for (Comparable<?> string : strings) {
            // Each value is stored as its toString text, so a null value throws
            // NullPointerException.
            cells.add(string.toString());
        }

        addRow(cells);
    }

    /**
     * @param strings The strings to be put into the header
     */
    public void setHeader(Comparable<?>... strings) {
        // A later call replaces the previous header.
        this.header = new ArrayList<>(strings.length);
        for (Comparable<?> string : strings) {
            header.add(string.toString());
        }
        this.hasHeader = true;
    }

    /**
     * @param strings The strings to be put into the footer
     */
    public void setFooter(Comparable<?>... strings) {
        this.footer = new ArrayList<>(strings.length);
        for (Comparable<?> string : strings) {
            footer.add(string.toString());
        }
        this.hasFooter = true;
    }
}
