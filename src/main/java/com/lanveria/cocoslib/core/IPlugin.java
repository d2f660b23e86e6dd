/*
 * Contract for the plugins PluginManager holds: setId runs before initialize.
 */
package com.lanveria.cocoslib.core;

/**
 * A plugin that the PluginManager keeps under its id and initialises when it is added.
 */
public interface IPlugin {
	void initialize();

	void setId(String id);
}
