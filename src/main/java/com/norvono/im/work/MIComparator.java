/*
 * Orders strings by their numeric long value, so "9" sorts before "10"; null or non-numeric input
 * throws NumberFormatException. Comparing rather than subtracting avoids overflow.
 */
package com.norvono.im.work;

import java.util.Comparator;

class MIComparator implements Comparator<String> {
    @Override
    public int compare(String t1, String t2) {
    	final long a1 = Long.parseLong(t1);
    	final long a2 = Long.parseLong(t2);
    	
    	return a1 > a2 ? 1 : (a1 == a2 ? 0 : -1);
    }
}
