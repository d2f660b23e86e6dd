/*
 * Registry that the activity builds in onCreate; the bridges search it by class to reach a plugin.
 */
package com.lanveria.cocoslib.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the plugins under their ids, in the order they were added.
 */
public class PluginManager {
	/**
	 * LinkedHashMap keeps insertion order; putting an existing id replaces the plugin but keeps
	 * its first position.
	 */
	private final Map<String, IPlugin> mPlugins = new LinkedHashMap<String, IPlugin>();

	/**
	 * The plugin gets its id and is initialised right away.
	 */
	public void addPlugin(String id, IPlugin plugin) {
		plugin.setId(id);
		mPlugins.put(id, plugin);
		plugin.initialize();
	}

	public List<IPlugin> findPluginByClass(Class<?> cls) {
		List<IPlugin> found = new ArrayList<IPlugin>();
		for (IPlugin plugin : mPlugins.values()) {
			// isInstance also matches subclasses; when nothing matches, an empty list comes back,
			// never null.
			if (cls.isInstance(plugin)) {
				found.add(plugin);
			}
		}
		return found;
	}
}
