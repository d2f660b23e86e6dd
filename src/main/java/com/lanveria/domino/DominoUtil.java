/*
 * Gives the stored install referrer only once: getReferrer returns it only while the not-used flag
 * is true, and invalidateReferrer clears that flag so that later calls return an empty string.
 */
package com.lanveria.domino;

import com.lanveria.boyaaad.util.SharePerenceUtil;

public class DominoUtil {
	public static String getReferrer() {
		boolean referrer_not_used = SharePerenceUtil.getBooleanValue(
				Domino.getContext(), "referrer_not_used_domino99");
		String referrer = "";
		
		if (referrer_not_used) {
			referrer = SharePerenceUtil.getStringValue(Domino.getContext(),
					"referrer");
		}
		
		return referrer;
	}
	
	public static void invalidateReferrer() {
		SharePerenceUtil.saveBoolean(Domino.getContext(), false, "referrer_not_used_domino99");
	}
}
