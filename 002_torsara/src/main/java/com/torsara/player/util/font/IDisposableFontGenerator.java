package com.torsara.player.util.font;

/**
 * A font generator whose resources can be released.
 */
public interface IDisposableFontGenerator {

	void dispose();

}
