/*
 * All layout happens in draw. The area inside the margins is split into equal-width columns and
 * fixed-height rows, as many as fit, and items fill each row left to right. When the items need
 * more rows than fit, or the footer is forced, the bottom row gives way to a footer reading
 * "first-last of count". The shown rows scroll just enough to keep the selected item visible. A
 * lazily made white texture, tinted by the batch colour, fills every box until dispose().
 */
package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.torsara.sdk.model.ObservableCollection;

/**
 * Draws the strings of an {@link ObservableCollection} in rows of items, filled row by row over its
 * columns, within its dimensions. Rows that do not fit are left out, keeping the selected item in
 * view; a footer then tells which items are shown.
 */
public class ListBox implements ObservableCollection.Observer {
    private final IContentRenderer _contentRenderer;
    private final IContentRenderer _footerRenderer;
    /**
     * setDimensions copies into this instance, while getDimensions returns it, so changing the
     * returned rectangle moves the list.
     */
    private final Rectangle _dimensions = new Rectangle();
    private ObservableCollection<String> _items;
    private ItemStyle _itemStyle = new ItemStyle(Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, 0f, 0f);
    private Color _listBackgroundColor = Color.CLEAR;
    private float _itemHeight = 50f;
    private float _margins;
    private int _columnQty = 1;
    /**
     * -1 means no selection; otherwise the value is an index below count().
     */
    private int _selectedItem = -1;
    private boolean _useAlternateColumn;
    private boolean _alwaysUseFooter;
    private Texture _white;

    public ListBox(IContentRenderer contentRenderer, IContentRenderer footerRenderer) {
        _contentRenderer = contentRenderer;
        _footerRenderer = footerRenderer;
    }

    public Rectangle getDimensions() {
        return _dimensions;
    }

    public void setDimensions(Rectangle dimensions) {
        _dimensions.set(dimensions);
    }

    public void setItems(ObservableCollection<String> items) {
        // The old collection stops notifying this list before the new one starts, so only the
        // current collection's changes arrive.
        if (_items != null) {
            _items.removeObserver(this);
        }
        _items = items;
        if (_items != null) {
            _items.addObserver(this);
        }
        // Re-checks the selection against the new size; a null collection counts as 0 items and
        // clears it.
        onCollectionChanged(items);
    }

    /**
     * Keeps the selection on an item of the collection.
     */
    @Override
    public void onCollectionChanged(ObservableCollection<?> collection) {
        // An index past the end after a removal becomes -1; an index still in range stays, even if
        // it now points at another item.
        setSelectedItem(_selectedItem);
    }

    /**
     * @param index the item to select; one that is not in the list clears the selection
     */
    public void setSelectedItem(int index) {
        _selectedItem = index >= 0 && index < count() ? index : -1;
    }

    public void setListBackgroundColor(Color color) {
        // Copied so that later changes to the caller's Color leave the background alone; white()
        // makes the texture, so this needs the GL thread.
        _listBackgroundColor = new Color(color);
        white();
    }

    public void setItemStyle(ItemStyle itemStyle) {
        _itemStyle = itemStyle;
    }

    public void setItemHeight(float itemHeight) {
        _itemHeight = itemHeight;
    }

    /**
     * @param margins the space between the list's edges and its items
     */
    public void setMargins(float margins) {
        _margins = margins;
    }

    public void setColumnQty(int columnQty) {
        _columnQty = columnQty;
    }

    /**
     * @param useAlternateColumn true: every other column takes the alternate colour; false: every other row
     */
    public void setUseAlternateColumn(boolean useAlternateColumn) {
        _useAlternateColumn = useAlternateColumn;
    }

    /**
     * @param alwaysUseFooter true: the footer is drawn even when all items fit
     */
    public void setAlwaysUseFooter(boolean alwaysUseFooter) {
        _alwaysUseFooter = alwaysUseFooter;
    }

    public void draw(Batch batch) {
        // Saved and restored at the end, since every fill changes the batch colour.
        Color batchColor = new Color(batch.getColor());
        fill(batch, _listBackgroundColor, _dimensions);

        ItemStyle style = _itemStyle;
        int count = count();
        float left = _dimensions.x + _margins;
        float top = _dimensions.y + _dimensions.height - _margins;
        float width = _dimensions.width - 2 * _margins;
        float height = _dimensions.height - 2 * _margins;
        // Spacing lies only between columns: width 300, 3 columns and spacing 15 give (300 - 30) /
        // 3 = 90 per cell.
        float cellWidth = (width - (_columnQty - 1) * style.columnSpacing) / _columnQty;

        // The last row needs no spacing after it: height 170, item height 50 and spacing 10 give
        // 180 / 60 = 3 rows; a negative area gives 0.
        int rows = Math.max(0, (int) ((height + style.rowSpacing) / (_itemHeight + style.rowSpacing)));
        // Ceiling division: 7 items in 3 columns need 3 rows.
        int neededRows = (count + _columnQty - 1) / _columnQty;
        boolean useFooter = _alwaysUseFooter || neededRows > rows;
        if (useFooter && rows > 0) {
            rows--;
        }
        int selectedRow = _selectedItem / _columnQty;
        // The selected row, when below the window, becomes its last row: 4 visible rows and
        // selected row 6 show rows 3 to 6.
        int firstRow = _selectedItem >= 0 && selectedRow >= rows ? selectedRow - rows + 1 : 0;

        Rectangle box = new Rectangle();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < _columnQty; column++) {
                int index = (firstRow + row) * _columnQty + column;
                if (index >= count) {
                    break;
                }
                // With y pointing up, row r's cell sits (r + 1) item heights and r spacings below
                // the top, shrunk by the item margins.
                box.set(left + column * (cellWidth + style.columnSpacing) + style.marginLeft,
                        top - (row + 1) * _itemHeight - row * style.rowSpacing + style.marginBottom,
                        cellWidth - style.marginLeft - style.marginRight,
                        _itemHeight - style.marginTop - style.marginBottom);
                // Counting the absolute row keeps each row's colour fixed as the window scrolls.
                boolean alternate = (_useAlternateColumn ? column : firstRow + row) % 2 == 1;
                fill(batch, index == _selectedItem ? style.selected : alternate ? style.alternate : style.background, box);
                // Padding shrinks only the text box, so the coloured fill keeps the whole cell.
                box.set(box.x + style.padding, box.y + style.padding,
                        box.width - 2 * style.padding, box.height - 2 * style.padding);
                _contentRenderer.draw(batch, _items.get(index), box);
            }
        }
        if (useFooter) {
            // A 1-based range: 10 items, 2 columns, 3 rows and first row 2 give 5-10 of 10; with
            // no items it reads 0-0 of 0.
            int first = Math.min(count, firstRow * _columnQty + 1);
            int last = Math.min(count, (firstRow + rows) * _columnQty);
            box.set(left, _dimensions.y + _margins, width, Math.min(_itemHeight, height));
            _footerRenderer.draw(batch, first + "-" + last + " of " + count, box);
        }
        batch.setColor(batchColor);
    }

    public void dispose() {
        if (_white != null) {
            _white.dispose();
            // Nulling the field lets a later fill make a new texture rather than draw with a
            // disposed one.
            _white = null;
        }
    }

    private int count() {
        return _items == null ? 0 : _items.size();
    }

    private void fill(Batch batch, Color color, Rectangle box) {
        batch.setColor(color);
        batch.draw(white(), box.x, box.y, box.width, box.height);
    }

    private Texture white() {
        if (_white == null) {
            // One opaque white pixel takes the batch colour as its tint when stretched over any
            // box.
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            _white = new Texture(pixmap);
            pixmap.dispose();
        }
        return _white;
    }
}
