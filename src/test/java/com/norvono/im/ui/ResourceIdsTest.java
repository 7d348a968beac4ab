package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** aapt's R.txt for the resources that exist must give each one the id of the committed R. */
public class ResourceIdsTest {
	@Test
	public void everyWrittenResourceKeepsItsCommittedId() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("aapt.out"), "R.txt"));
		assertTrue(lines.size() > 0);
		for(String line : lines) {
			String[] f = line.split(" ");
			if(!f[0].equals("int") || f[1].equals("styleable")) continue;
			Class<?> type = Class.forName("com.norvono.im.ui.R$" + f[1]);
			assertEquals(line, Integer.decode(f[3]).intValue(), type.getField(f[2]).getInt(null));
		}
	}
}
