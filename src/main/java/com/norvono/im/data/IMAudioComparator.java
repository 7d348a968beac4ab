/*
 * Orders audio chunks by ascending index; equal indices compare as zero, without subtraction
 * overflow.
 */
package com.norvono.im.data;

import java.util.Comparator;

public class IMAudioComparator implements Comparator<IMAudio> {

	@Override
	public int compare(IMAudio a1, IMAudio a2) {
		return a1.index > a2.index ? 1 : (a1.index == a2.index ? 0 : -1);
	}
}
