/*
 * Resource cache backed by a HashMap keyed by each Resource's id. initialize does nothing, and
 * age-based eviction also deletes the resource's file.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.Resource;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

/**
 * In-memory {@link Resource} cache.
 * The cache will disappear after the application is closed.
 */
public class MemoryResourceCache implements IResourceCache {

	private final Map<String, Resource> _map = new HashMap<String, Resource>();

	@Override
	public void initialize(String resourcePath) {
		// nothing to do.
	}

	@Override
	public Resource get(String id) {
		return _map.get(id);
	}

	@Override
	public void put(Resource resource) {
		// A resource whose id is already present replaces the earlier entry.
		_map.put(resource.getId(), resource);
	}

	@Override
	public void remove(String id) {
		_map.remove(id);
	}

	@Override
	public void removeOldResources(ReadableInstant oldTime) {
		final Collection<Resource> resources = _map.values();
		final Iterator<Resource> iterator = resources.iterator();
		// Removing through the iterator of the values view drops the map entry without a
		// ConcurrentModificationException.
		while (iterator.hasNext()) {
			final Resource resource = iterator.next();
			// DateTime.parse reads lastUsage as an ISO string and throws on anything else, which
			// stops the sweep midway.
			final DateTime lastUsage = DateTime.parse(resource.getLastUsage());
			if (lastUsage.isBefore(oldTime)) {
				iterator.remove();
				final File resourceFile = new File(resource.getFullFilePath());
				resourceFile.delete();
			}
		}
	}

	@Override
	public void clear() {
		_map.clear();
	}

}
