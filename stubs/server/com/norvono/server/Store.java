/*
 * Stand-in for the app's servers, which can't be had; written from the client code. This is their shared state,
 * kept as plain properties files under a data directory so that a restart keeps it: accounts (accounts/<phone>),
 * messages stored for an offline user (store/<phone>/<id>) and a counter for new ids.
 */
package com.norvono.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

final class Store {
	final File dir;
	private final Map<String, Properties> accounts = new TreeMap<String, Properties>();
	private final Properties state;

	Store(File dir) throws IOException {
		this.dir = dir;
		new File(dir, "accounts").mkdirs();
		new File(dir, "files").mkdirs();
		File[] files = new File(dir, "accounts").listFiles();
		for(File f : files) {
			if(f.getName().endsWith(".properties")) accounts.put(f.getName().replace(".properties", ""), load(f));
		}
		state = load(new File(dir, "state.properties"));
	}

	/** Phone numbers and ids become file names: only these characters pass. */
	static String safe(String s) {
		return s == null ? "" : s.replaceAll("[^0-9A-Za-z_.+-]", "_").replaceAll("^\\.+", "_");
	}

	synchronized Properties account(String phone) {
		return phone == null ? null : accounts.get(safe(phone));
	}

	synchronized String phoneOfFmid(String fmid) {
		for(Map.Entry<String, Properties> e : accounts.entrySet()) {
			if(e.getValue().getProperty("fmid", "").equals(fmid)) return e.getKey();
		}
		return null;
	}

	synchronized List<String> phones() {
		return new ArrayList<String>(accounts.keySet());
	}

	synchronized void putAccount(String phone, Properties a) {
		accounts.put(safe(phone), a);
		save(phone);
	}

	synchronized void save(String phone) {
		write(new File(dir, "accounts/" + safe(phone) + ".properties"), accounts.get(safe(phone)));
	}

	synchronized void removeAccount(String phone) {
		accounts.remove(safe(phone));
		new File(dir, "accounts/" + safe(phone) + ".properties").delete();
		for(Properties item : items(phone)) removeItem(phone, item.getProperty("id"));
	}

	/** A new numeric id (the client sorts stored message ids as longs). */
	synchronized long nextId() {
		long id = Long.parseLong(state.getProperty("next", "1000"));
		state.setProperty("next", Long.toString(id + 1));
		write(new File(dir, "state.properties"), state);
		return id;
	}

	/** Keeps a message for phone; returns its id. */
	synchronized String putItem(String phone, Properties item) {
		String id = Long.toString(nextId());
		item.setProperty("id", id);
		writeItem(phone, item);
		return id;
	}

	synchronized void writeItem(String phone, Properties item) {
		File d = new File(dir, "store/" + safe(phone));
		d.mkdirs();
		write(new File(d, safe(item.getProperty("id")) + ".properties"), item);
	}

	synchronized List<Properties> items(String phone) {
		List<Properties> list = new ArrayList<Properties>();
		File[] files = new File(dir, "store/" + safe(phone)).listFiles();
		if(files == null) return list;
		Arrays.sort(files);
		for(File f : files) list.add(load(f));
		return list;
	}

	synchronized Properties item(String phone, String id) {
		File f = new File(dir, "store/" + safe(phone) + "/" + safe(id) + ".properties");
		return f.exists() ? load(f) : null;
	}

	synchronized void removeItem(String phone, String id) {
		new File(dir, "store/" + safe(phone) + "/" + safe(id) + ".properties").delete();
	}

	static Properties load(File f) {
		Properties p = new Properties();
		if(f.exists()) {
			try(InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch(IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}

	private static void write(File f, Properties p) {
		try(OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		} catch(IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
