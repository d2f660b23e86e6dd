/*
 * Pull-parses GodSDK's XML config in one pass in the constructor. Only start tags are looked at: a
 * godsdk element sets the channel id and each plugin element adds an entry, at any depth and in
 * document order; other elements are skipped.
 */
package com.lanveria.godsdk.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads GodSDK's config: the channel id on the root element and one plugin element per channel
 * plugin, with its class name and its type bits (PluginType values or'ed, in decimal).
 */
public class GodSDKConfigParser {
	private String mChannelId;
	private final List<Plugin> mPluginList = new ArrayList<Plugin>();

	public GodSDKConfigParser(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("godsdk".equals(parser.getName())) {
				// A later godsdk element overwrites the earlier id; a missing attribute gives
				// null.
				mChannelId = parser.getAttributeValue(null, "channelId");
			} else if ("plugin".equals(parser.getName())) {
				// Attributes are kept as raw strings, missing ones as null; pluginType becomes a
				// number only in GodSDK.getPluginListByType.
				mPluginList.add(new Plugin(parser.getAttributeValue(null, "className"),
						parser.getAttributeValue(null, "pluginType")));
			}
		}
	}

	public String getChannelId() {
		return mChannelId;
	}

	public List<Plugin> getPluginList() {
		// The live list is returned, so a caller's changes show in the parser.
		return mPluginList;
	}

	public static class Plugin {
		private final String mClassName;
		private final String mPluginType;

		Plugin(String className, String pluginType) {
			mClassName = className;
			mPluginType = pluginType;
		}

		public String getClassName() {
			return mClassName;
		}

		public String getPluginType() {
			return mPluginType;
		}
	}
}
