/*
 * Accepts any file whose name ends with the suffix given at construction, case-sensitively,
 * ignoring the directory.
 */
package com.norvono.im.data;

import java.io.File;
import java.io.FilenameFilter;

public class IMFileNameFilter implements FilenameFilter {
	String filer;
	
	public IMFileNameFilter(String filter) {
		filer = filter;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		if(filename.endsWith(filer))
			return true;
		return false;
	}
}
