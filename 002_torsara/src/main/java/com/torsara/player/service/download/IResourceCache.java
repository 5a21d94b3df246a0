/*
 * Store of Resource objects keyed by id, with removal of those last used before a given instant.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.Resource;

import org.joda.time.ReadableInstant;

public interface IResourceCache {

	void initialize(String resourcePath);

	Resource get(String id);

	void put(Resource resource);

	void remove(String id);

	void removeOldResources(ReadableInstant oldTime);

	void clear();
}
