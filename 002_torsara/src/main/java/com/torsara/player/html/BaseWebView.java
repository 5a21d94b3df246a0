/*
 * Renders a web page into a libGDX texture that callers draw with a Batch, leaving the browser
 * engine to subclasses through the package-private abstract hooks. loadPage pushes each WebPage
 * setting into those hooks and then loads either the page's URL or its inline HTML. An optional
 * scheduled executor calls refresh every N minutes. While the refresh flag is set, draw stops
 * calling render and keeps showing the last texture contents, until the wrapped listener sees
 * onPageLoaded and clears the flag. The texture is created and resized on the libGDX application
 * thread through postRunnable, and resize, draw and dispose touch it under _lock.
 */
package com.torsara.player.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewListener;
import com.torsara.sdk.interfaces.InvalidWebpageException;
import com.torsara.sdk.model.html.WebPage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseWebView implements IWebView {
    /**
     * Guards the texture against draw, resize and dispose running on different threads; it is
     * protected so subclasses can synchronize on the same monitor.
     */
    protected final Object _lock = new Object();
    private WebPage _page;
    private ScheduledExecutorService _executor;
    private Texture _texture;
    /**
     * Volatile because refresh() sets it on the scheduler thread, draw reads it on the render
     * thread, and the listener wrapper clears it from whatever thread reports the load.
     */
    private volatile boolean _refreshing;

    /**
     * Copied from the page in loadPage and never read in this class, so only subclasses give it
     * meaning.
     */
    protected boolean _requireRefresh;

    /**
     * The texture is not built here but posted to the application thread, where GL objects must be
     * created; until that runnable runs, _texture is null.
     */
    public BaseWebView(final int width, final int height) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                _texture = new Texture(width, height, Pixmap.Format.RGBA8888);
                _texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        });
    }

    /**
     * Settings go through the hooks before the content load starts, so the first load already uses
     * the page's JavaScript, credentials, token, scale and user agent. A page with both a URL and
     * HTML loads only the URL. A page with neither throws InvalidWebpageException after all
     * settings have been applied.
     */
    public void loadPage(WebPage page) throws InvalidWebpageException {
        _page = page;

        _requireRefresh = page.isRefreshingRequired();

        enableJavascript(page.isJavascriptEnabled());
        setJavascript(page.getJavascriptOnload());

        setLogin(page.getUsername(), page.getPassword());
        setToken(page.getToken());

        // A non-positive interval cancels any earlier schedule without starting a new one.
        setRefreshInterval(page.getRefreshInterval());

        setScale(page.getScale());

        // The mobile or desktop choice is pushed only when the page asks to override the user
        // agent; otherwise the subclass keeps its current setting.
        if (page.overrideUserAgent()) {
            setMobile(page.useMobileSite());
        }

        String url = page.getURL();
        String html = page.getHTML();
        if (url != null && !url.isEmpty()) {
            loadURL(url);
        } else if (html != null && !html.isEmpty()) {
            loadHTML(html);
        } else {
            throw new InvalidWebpageException();
        }
    }

    /**
     * The wrapper is installed before loading, so the onPageLoaded for this load clears the
     * refresh flag before the caller's listener, which may be null, is told.
     */
    public void loadPage(WebPage page, IWebViewListener listener) throws InvalidWebpageException {
        setListener(new ViewListenerWrapper(listener));
        loadPage(page);
    }

    /**
     * Renders fresh content into the texture on every draw unless a refresh is pending, in which
     * case the previous contents are drawn unchanged.
     */
    public void draw(Batch batch, float x, float y) {
        synchronized (_lock) {
            if (!_refreshing) {
                render(_texture);
            }
            batch.draw(_texture, x, y);
        }
    }

    /**
     * Each call shuts down the previous executor, so at most one schedule is active. The interval
     * is in minutes: 5 means the first refresh() after 5 minutes, then 5 minutes after each run
     * ends. refresh() only sets a flag, so each run is brief.
     */
    public void setRefreshInterval(final int refreshInterval) {
        if (_executor != null) {
            _executor.shutdown();
        }
        if (refreshInterval > 0) {
            _executor = Executors.newSingleThreadScheduledExecutor();
            final IWebView view = this;
            _executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    view.refresh();
                }
            }, refreshInterval, refreshInterval, TimeUnit.MINUTES);
        }
    }

    protected abstract void setListener(IWebViewListener listener);

    /**
     * Replaces the texture rather than scaling it: the old one is disposed and a blank one of the
     * new size is created on the application thread. setFilter is not called on the replacement.
     */
    public void resize(final int width, final int height) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    // a view disposed before this runs keeps no texture
                    if (_texture != null) {
                        _texture.dispose();
                        _texture = new Texture(width, height, Pixmap.Format.RGBA8888);
                    }
                }
            }
        });
    }

    /**
     * Sets only the flag; draw then stops rendering until onPageLoaded clears it.
     */
    @Override
    public void refresh() {
        _refreshing = true;
    }

    /**
     * Each resource is released in its own try, so a failure shutting down the executor still lets
     * the texture be freed. Nulling the fields makes a repeat call do nothing and makes a pending
     * resize skip its work.
     */
    public void dispose() {
        synchronized (_lock) {
            try {
                if (_executor != null) {
                    _executor.shutdown();
                    _executor = null;
                }
            }
            catch (Exception ignore) {
            }

            try {
                if (_texture != null) {
                    _texture.dispose();
                    _texture = null;
                }
            }
            catch (Exception ignore) {
                _texture = null;
            }
        }
    }

    /**
     * Orders views by their page's order value, ascending. Example: orders 3 and 7 give 3 - 7 =
     * -4, so the first view sorts earlier.
     */
    public int compareTo(Object object) {
        if (!(object instanceof BaseWebView)) {
            throw new ClassCastException("A BaseWebView object expected.");
        }
        BaseWebView item = (BaseWebView)object;
        if (_page == null || item._page == null) {
            // views without a page come last
            return (_page == null ? 1 : 0) - (item._page == null ? 1 : 0);
        }
        int otherOrder = item._page.getOrder();
        return _page.getOrder() - otherOrder;
    }

    /**
     * Engine hooks for subclasses; loadPage calls them in a fixed order before either loadURL or
     * loadHTML.
     */
    abstract void setMobile(boolean useMobile);
    abstract void setJavascript(String js);
    abstract void setLogin(String username, String password);
    abstract void setToken(String token);
    abstract void loadURL(String url);
    abstract void loadHTML(String html);
    abstract void enableJavascript(boolean enabled);
    abstract void setScale(int percent);

    /**
     * Passes callbacks through to the caller's listener when there is one, and clears the refresh
     * flag whenever a page finishes loading so draw resumes rendering. A failed load leaves the
     * flag set, so the old texture keeps being drawn.
     */
    private class ViewListenerWrapper implements IWebViewListener {
        private IWebViewListener _listener;

        private ViewListenerWrapper(IWebViewListener listener) {
            _listener = listener;
        }

        @Override
        public void onFailure(String url, int code, String description) {
            if (_listener != null) {
                _listener.onFailure(url, code, description);
            }
        }

        @Override
        public void onPageLoaded(String url) {
            _refreshing = false;
            if (_listener != null) {
                _listener.onPageLoaded(url);
            }
        }
    }
}
