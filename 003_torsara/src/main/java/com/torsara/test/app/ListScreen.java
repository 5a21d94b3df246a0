/*
 * A test screen that shows one list box and lets keys change its selection, position, size and
 * contents. The constructor makes the screen the input handler, builds the content and footer
 * renderers, and fills a collection that the list box displays. show() then creates the sprite
 * batch and sets the box's dimensions, colors and item style. The batch exists only after show(),
 * so render(), resize() and dispose() need show() to have run first. Each frame clears the screen
 * and draws the box inside the batch, and keyDown() edits a copy of the box's rectangle and writes
 * it back.
 */
package com.torsara.test.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torsara.common.logging.ILog;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.ObservableCollection;
import com.torsara.sdk.view.list.ContentItemAlignment;
import com.torsara.sdk.view.list.DefaultContentRenderer;
import com.torsara.sdk.view.list.DefaultFooterRenderer;
import com.torsara.sdk.view.list.IContentRenderer;
import com.torsara.sdk.view.list.ItemStyle;
import com.torsara.sdk.view.list.ListBox;

public class ListScreen implements Screen, InputProcessor {

    public static final String TAG = "ListScreen";

    // screen clear color
    private static final float CLEAR_COLOR = 0.1f;


    private final IServiceProvider _serviceProvider;
    private final ILog _log;

    private SpriteBatch _batch;

    private ListBox _listBox;
    private ObservableCollection<String> _listData;


    public ListScreen(IServiceProvider serviceProvider) {
        // Input comes to this screen from construction on, before show() runs, so keyDown() can
        // fire while _batch is still null; keyDown() never uses the batch.
        Gdx.input.setInputProcessor(this);

        _serviceProvider = serviceProvider;
        // Messages from this screen go to a sub-log named by TAG.
        _log = serviceProvider.getLog().getSubLog(TAG);

        // used in generating text and image sprites!
        IFontGenerator fontGenerator = _serviceProvider.getFontGenerator();


        IContentRenderer contentRenderer = new DefaultContentRenderer(fontGenerator);
        contentRenderer.setContentAlignment(ContentItemAlignment.CENTERED_VERTICAL);

        IContentRenderer footerRenderer = new DefaultFooterRenderer(fontGenerator);
        footerRenderer.setContentAlignment(ContentItemAlignment.CENTERED);

        // Rows are drawn by the vertically centered content renderer, and the footer by the
        // centered footer renderer.
        _listBox = new ListBox(contentRenderer, footerRenderer);

        _listBox.setItemHeight(50f);
        _listBox.setUseAlternateColumn(false);
        _listBox.setMargins(10);
        _listBox.setColumnQty(1);
        _listBox.setAlwaysUseFooter(false);

        // attach list data
        _listData = new ObservableCollection<String>();
        // The list box gets the same collection instance that the three adds below fill, and that
        // the Z key later replaces.
        _listBox.setItems(_listData);

        _listData.add("Item one.");
        _listData.add("Item two.");
        _listData.add("Item three with extra long text.");
    }

    @Override
    public void render(float delta) {

        // Red, green and blue are each 0.1 with alpha 1, which gives an opaque dark gray.
        Gdx.gl.glClearColor(CLEAR_COLOR, CLEAR_COLOR, CLEAR_COLOR, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // A RuntimeException from drawing is printed and logged as a warning instead of being
        // rethrown, so one failing frame does not stop the render loop.
        try {
            _batch.begin();
            _listBox.draw(_batch);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            _log.warn("Error on render " + e);
        }
        finally {
            _batch.end();
        }
    }

    @Override
    public void resize(int width, int height) {

        // The viewport matches the window in pixels. Centering the camera at half the width and
        // height puts the world origin at the bottom-left corner: an 800x600 window puts the
        // camera at (400, 300) and shows 0..800 by 0..600.
        Camera camera = new OrthographicCamera(width, height);
        // Center camera
        camera.position.set(width / 2f, height / 2f, 0);

        camera.update();

        // A new camera is built on every resize, and only its combined matrix is kept, inside the
        // batch.
        _batch.setProjectionMatrix(camera.combined);
    }

    @Override
    public void show() {
        _batch = new SpriteBatch();

        try {

            // set quadrant
            Rectangle listDimensions = new Rectangle(0, 0, 500f, 200f);
            // A 500 by 200 box at the origin, which with the camera from resize() is the window's
            // bottom-left corner.
            _listBox.setDimensions(listDimensions);

            _listBox.setListBackgroundColor(new Color(0f, 1f, 0f, 0.5f));

            Color itemBackground = new Color(0f, 0f, 1f, 1f);
            Color itemAlternate = new Color(1f, 0f, 0f, 1f);
            Color itemSelected = new Color(1f, 1f, 0f, 1f);

            ItemStyle itemStyle = new ItemStyle(itemBackground, itemAlternate, itemSelected, 0f, 0f);
            // Each item gets 5 of padding and a margin of 10 in the first margin argument and 0 in
            // the other three.
            itemStyle.setPadding(5f);
            itemStyle.setMargins(10f, 0f, 0f, 0f);

            _listBox.setItemStyle(itemStyle);
        } catch (GdxRuntimeException e) {
            // A GdxRuntimeException during setup is logged, and the app status listener is put
            // into the Error state; the screen itself stays in place.
            _log.error("Failed to initialize generic white texture. " + e.getMessage());
            this._serviceProvider.getAppStatusListener().onStateChanged(AppState.Error);
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

        // Releases the batch made in show() and the list box built in the constructor.
        _batch.dispose();
        _listBox.dispose();

    }

    @Override
    public boolean keyDown(int keycode) {
        // This is a copy of the current rectangle, so edits stay local until setDimensions() hands
        // the changed copy back to the list box.
        Rectangle listDim = new Rectangle(_listBox.getDimensions());

        switch (keycode) {
            // Number keys select the item at that index. The startup data has three items (indexes
            // 0 to 2), while the data the Z key loads has four (0 to 3).
            case Input.Keys.NUM_0:
                _listBox.setSelectedItem(0);
                break;
            case Input.Keys.NUM_1:
                _listBox.setSelectedItem(1);
                break;
            case Input.Keys.NUM_2:
                _listBox.setSelectedItem(2);
                break;
            case Input.Keys.NUM_3:
                _listBox.setSelectedItem(3);
                break;
            // Each move or resize key changes one field by 10. From the first 500x200 box at (0,
            // 0), W gives y = 10, F gives height 190 and Q gives width 490.
            case Input.Keys.F: // up, resize
                listDim.height -= 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.W: // up, position
                listDim.y += 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.R: // down, resize
                listDim.height += 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.S: // down, position
                listDim.y -= 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.Q: // right, resize
                listDim.width -= 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.D: // right, position
                listDim.x += 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.E: // left, resize
                listDim.width += 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.A: // left, position
                listDim.x -= 10f;
                _listBox.setDimensions(listDim);
                break;
            case Input.Keys.X: // remove items
                // Passing null detaches the data from the list box; _listData still holds the old
                // collection.
                _listBox.setItems(null);
                break;
            case Input.Keys.Z: // add items
                // A fresh collection replaces the field and is attached before its four items are
                // added.
                _listData = new ObservableCollection<String>();
                _listBox.setItems(_listData);

                _listData.add("Item A.");
                _listData.add("Item B.");
                _listData.add("Item C.");
                _listData.add("Item D.");
                break;
        }
        // Every key, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        // None of the other input events is handled here; each returns false.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
