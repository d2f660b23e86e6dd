/*
 * Plugin categories with bit values, so one numeric type can combine several; for example, 3 means
 * ACCOUNT plus IAP.
 */
package com.lanveria.godsdk.core;

public enum PluginType {
	SDK(0),
	ACCOUNT(1),
	IAP(2),
	PUSH(4),
	ANALYTICS(8),
	ADVERTISEMENT(16),;
	
	private int mType;
	
	PluginType(int type) {
		this.mType = type;
	}
	
	public int getType(){
		return this.mType;
	}
	
	public String getTypeString(){
		return this.toString();
	}
}
