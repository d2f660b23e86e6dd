/*
 * Declares a channel plugin that returns its side for each plugin type it serves.
 */
package com.lanveria.godsdk.protocol;

import com.lanveria.godsdk.core.PluginType;

/**
 * A channel plugin listed in GodSDK's config; it gives its side of each type it serves.
 */
public interface SDKPluginProtocol {
	Object getPluginByType(PluginType type);
}
