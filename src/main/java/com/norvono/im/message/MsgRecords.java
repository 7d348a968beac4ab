/*
 * A list of Properties records serialized as UTF-8 text, with key=value fields separated by byte 1
 * and records by byte 2. A cursor, index, names the current record: addRecord moves it to the
 * record just added, and addField and getField without an index use it. decode appends the records
 * it reads to whatever the list already holds.
 */
package com.norvono.im.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsgRecords extends ArrayList<Properties> {
	public static final int DELIM_FIELD = 1;
	public static final int DELIM_RECORD = 2;

	private static final long serialVersionUID = 1L;

	/**
	 * The current record's position; decode and the inherited list methods leave it unchanged.
	 */
	private int index;

	public MsgRecords() {

	}

	public void addField(String key, String val) {
		addField(index, key, val);
	}

	public void addField(int index, String key, String val) {
		// The first field on an empty list creates record 0; any other out-of-range index is
		// ignored.
		if (index == 0 && size() == 0) addRecord(new Properties());
		Properties record = getRecord(index);
		if (record != null) {
			// A null value removes the key rather than storing it.
			if (val == null) record.remove(key);
			else record.setProperty(key, val);
		}
	}

	public void addRecord(Properties record) {
		add(record);
		index = size() - 1;
	}

	public void addRecord(int idx, Properties record) {
		// An index at or past the end appends instead of inserting.
		if (idx >= size()) addRecord(record);
		else {
			add(idx, record);
			index = idx;
		}
	}

	public Properties getRecord() {
		return getRecord(index);
	}

	public Properties getRecord(int idx) {
		Properties properties = null;
		if (idx >= 0 && idx < size()) properties = get(idx);
		return properties;
	}

	public String getField(String key, String defaultVal) {
		return getField(index, key, defaultVal);
	}

	public String getField(int idx, String key, String defaultVal) {
		String val = defaultVal;
		Properties properties = getRecord(idx);
		if (properties != null) val = properties.getProperty(key, defaultVal);
		return val;
	}

	/**
	 * Records are joined with DELIM_RECORD and have no trailing delimiter; for example, {a=1} and
	 * {b=2} give "a=1", 0x02, "b=2".
	 */
	protected byte[] encode() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int index = 0;
		try {
			for (; index < size(); index++) {
				if (index > 0) bytes.write(DELIM_RECORD);
				bytes.write(encode(getRecord(index)));
			}
		} catch (IOException ex) {
			throw new RuntimeException("error writing record " + index + " for " + this + ": " + ex);
		}
		return bytes.toByteArray();
	}

	public byte[] encode(Properties properties) {
		StringBuffer text = new StringBuffer();
		if (properties != null) {
			Enumeration<?> e = properties.propertyNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String val = properties.getProperty(key);
				// Field order follows the Properties enumeration, not insertion order.
				if (text.length() > 0) text.append((char) DELIM_FIELD);
				text.append(key).append("=").append(val);
			}
		}
		return text.toString().getBytes(Charset.forName("UTF-8"));
	}

	public void decode(byte[] bytes) {
		int idx = 0;
		// A null or empty array adds nothing.
		while (bytes != null && idx < bytes.length)
			idx = decode(bytes, idx);
	}

	public int decode(byte[] bytes, int idx) {
		int recordSize = 0;
		while (idx + recordSize < bytes.length && bytes[idx + recordSize] != DELIM_RECORD)
			recordSize++;
		try {
			String text = new String(bytes, idx, recordSize, "UTF-8");
			Properties properties = new Properties();
			if (text != null) {
				// trim also strips leading and trailing bytes 1 and 2, because both are below a
				// space, and StringTokenizer skips empty fields.
				StringTokenizer st = new StringTokenizer(text.trim(), String.valueOf((char) DELIM_FIELD));
				while (st.hasMoreTokens()) {
					String t = st.nextToken();
					int pos = t.indexOf("=");
					String key;
					String val;
					// A token with no '=' or with '=' at its start becomes a key with an empty
					// value; for example, "flag" gives flag="" and "=x" gives the key "=x". Later
					// '=' signs stay in the value.
					if (pos <= 0) {
						key = t;
						val = "";
					} else {
						key = t.substring(0, pos).trim();
						val = t.substring(pos + 1).trim();
					}
					properties.setProperty(key, val);
				}
			}
			// Each segment adds one record, even an empty one; a trailing DELIM_RECORD adds none,
			// because the loop stops at the end of the array.
			add(properties);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("error in decodeRecord()", e);
		}

		// move index past the last record character (DELIM_RECORD)
		return idx + recordSize + 1;
	}
}
