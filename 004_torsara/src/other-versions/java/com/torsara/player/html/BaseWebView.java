/*
 * Base class for web views that draw a page into a libGDX texture. Subclasses apply the page
 * settings and load content through the abstract hooks, and render() fills the texture each time
 * draw runs. Texture creation and replacement are posted to the rendering thread. _texLock makes
 * draw, resize and dispose take turns on the texture. An optional scheduled executor calls
 * refresh() at the page's interval until the interval changes or the view is disposed.
 */
package com.torsara.player.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.InvalidWebpageException;
import com.torsara.sdk.model.html.WebPage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseWebView implements IWebView
{
    private final Object _texLock = new Object();

    private ScheduledExecutorService _executor;
    /**
     * Set by a runnable posted from the constructor, so it stays null until the rendering thread
     * has run it.
     */
    private Texture _tex;
    private WebPage _page;

    public BaseWebView(final int width, final int height)
    {
        // Create the texture on the rendering thread.
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                _tex = new Texture(width, height, Pixmap.Format.RGBA8888);
            }
        });
    }

    public void loadPage(WebPage page) throws InvalidWebpageException
    {
        // Every setting is applied before content loads, and all of them, including _page, stay
        // applied even if the page then turns out to have neither URL nor HTML.
        _page = page;
        enableJavascript(page.isJavascriptEnabled());
        setJavascript(page.getJavascriptOnload());
        setLogin(page.getUsername(), page.getPassword());
        setToken(page.getToken());
        setRefreshInterval(page.getRefreshInterval());
        setMobile(page.useMobileSite());

        String url = page.getURL();
        String html = page.getHTML();

        // A non-empty URL takes precedence; HTML is loaded only when the URL is null or empty.
        if (url != null && !url.isEmpty())
        {
            loadURL(url);
        }
        else if (html != null && !html.isEmpty())
        {
            loadHTML(html);
        }
        else
        {
            throw new InvalidWebpageException();
        }
    }

    abstract void setMobile(boolean useMobile);
    abstract void setJavascript(String javascript);
    abstract void setLogin(String username, String password);
    abstract void setToken(String token);
    abstract void loadURL(String url);
    abstract void loadHTML(String html);
    abstract void enableJavascript(boolean enabled);

    @Override
    public void draw(Batch batch, float x, float y)
    {
        // Rendering and drawing share one lock hold, so resize or dispose cannot swap or free the
        // texture between the update and the draw.
        synchronized (_texLock)
        {
            // Update the texture before drawing it.
            render(_tex);
            batch.draw(_tex, x, y);
        }
    }

    public void setRefreshInterval(int refreshInterval)
    {
        // Any earlier refresh schedule is shut down first, so at most one schedule is active; an
        // interval of zero or less just stops refreshing.
        if (_executor != null)
        {
            _executor.shutdown();
        }
        if (refreshInterval > 0)
        {
            _executor = Executors.newSingleThreadScheduledExecutor();
            final IWebView view = this;
            // With an interval of 30 the first refresh runs 30 seconds after this call, and each
            // later one runs 30 seconds after the previous refresh finishes.
            _executor.scheduleWithFixedDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    view.refresh();
                }
            }, refreshInterval, refreshInterval, TimeUnit.SECONDS);
        }
    }

    @Override
    public void resize(final int width, final int height)
    {
        // Posted to the rendering thread because textures must be created and freed there; the
        // resize takes effect on a later frame.
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (_texLock)
                {
                    // A view disposed before this runs keeps no texture.
                    if (_tex != null)
                    {
                        _tex.dispose();
                        _tex = new Texture(width, height, Pixmap.Format.RGBA8888);
                    }
                }
            }
        });
    }

    @Override
    public void dispose(){
        // The executor only exists when a refresh interval was set.
        if (_executor != null)
        {
            _executor.shutdown();
        }
        synchronized (_texLock)
        {
            try
            {
                if (_tex != null)
                {
                    _tex.dispose();
                    _tex = null;
                }
            }
            catch (Exception ignore) { }
        }
    }

    @Override
    public int compareTo(Object other)
    {
        if (!(other instanceof BaseWebView))
        {
            throw new ClassCastException("A BaseWebView object expected.");
        }
        else
        {
            // Views compare by page order, so orders 3 and 5 give -2 and the first view sorts
            // first.
            if (_page != null && ((BaseWebView)other)._page != null) {
                int otherOrder = ((BaseWebView) other)._page.getOrder();
                return _page.getOrder() - otherOrder;
            }
            else
            {
                // Views without a page come last.
                return (_page == null ? 1 : 0) - (((BaseWebView) other)._page == null ? 1 : 0);
            }
        }
    }
}
