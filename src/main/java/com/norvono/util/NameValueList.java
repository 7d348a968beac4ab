/*
 * Keeps an ordered list of name/value pairs in which a name may repeat; names match ignoring case
 * unless asked otherwise. Entries come from Properties, from another list or from a string that
 * decode splits on the entry and name/value delimiters, ";" and "=" by default, and encode writes
 * them back in the same order. Every get and remove goes through find, which collects matches in
 * insertion order or returns null.
 */
package com.norvono.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class NameValueList {

	private List<NameValueListEntry> entries;
	/**
	 * decode passes both delimiters to String.split as regular expressions, while encode appends
	 * them literally.
	 */
	private String entryDelimiter;
	private String nameValueDelimiter;
	private boolean caseSensitiveNames;
	
	public NameValueList(){
		this(false);
	}
	
	public NameValueList(boolean caseSensitiveNames){
		this("=", ";", caseSensitiveNames);
	}
	
	public NameValueList(String nameValueDelimiter, String entryDelimiter, boolean caseSensitiveNames){
		this.nameValueDelimiter = nameValueDelimiter;
		this.entryDelimiter = entryDelimiter;
		this.caseSensitiveNames = caseSensitiveNames;
		this.entries = new ArrayList<NameValueList.NameValueListEntry>();
	}
	
	public NameValueList(Properties vals){
		this();
		addAll(vals);
	}
	
	public NameValueList(Properties vals, boolean caseSensitiveNames){
		this(caseSensitiveNames);
		addAll(vals);
	}

	public NameValueList(Properties vals, String nameValueDelimiter, String entryDelimiter, boolean caseSensitiveNames){
		this(nameValueDelimiter, entryDelimiter, caseSensitiveNames);
		addAll(vals);
	}
	
	public NameValueList(String encoded, String nameValueDelimiter, String entryDelimiter, boolean caseSensitiveNames){
		this(nameValueDelimiter, entryDelimiter, caseSensitiveNames);
		decode(encoded);
	}
	
	/**
	 * Starts from the defaults and then copies the delimiters, the case rule and every entry; a
	 * null original leaves an empty list with default settings.
	 */
	public NameValueList(NameValueList original){
		this();
		if(original!=null){
			this.nameValueDelimiter = original.nameValueDelimiter;
			this.entryDelimiter = original.entryDelimiter;
			this.caseSensitiveNames = original.caseSensitiveNames;
			addAll(original);
		}
	}

	public int size(){
		return entries.size();
	}
	
	/**
	 * Replaces every entry of that name with one new entry at the end; a null val just removes
	 * them.
	 */
	public void set(String name, String val){
		removeAll(name);
		if(val!=null) add(name, val);
	}
	
	public void addAll(Properties vals){
		if(vals!=null){
			for(Enumeration<?> things=vals.propertyNames(); things.hasMoreElements();){
				String name = (String)things.nextElement();
				String value = vals.getProperty(name);
				add(name, value);
			}
		}
	}
	
	public void addAll(NameValueList vals){
		if(vals!=null){
			for(NameValueListEntry entry:vals.entries){
				add(entry.name, entry.value);
			}
		}
	}
	
	public void add(String name, String val){
		entries.add(new NameValueListEntry(name, val));
	}
	
	/**
	 * Returns null rather than an empty list when no entry matches.
	 */
	public List<String> getAll(String name){
		List<String> vals = null;
		List<NameValueListEntry> matchingEntries = find(name);
		if(matchingEntries!=null){
			vals = new ArrayList<String>(matchingEntries.size());
			for(NameValueListEntry matchingEntry:matchingEntries){
				vals.add(matchingEntry.value);
			}
		}
		return vals;
	}

	public String getFirst(String name){
		String val = null;
		List<NameValueListEntry> matchingEntries = find(name);
		if(matchingEntries!=null){
			val = matchingEntries.get(0).value;
		}
		return val;
	}

	public String getLast(String name){
		String val = null;
		List<NameValueListEntry> matchingEntries = find(name);
		if(matchingEntries!=null){
			val = matchingEntries.get(matchingEntries.size()-1).value;
		}
		return val;
	}

	public void removeAll(String name){
		List<NameValueListEntry> matchingEntries = find(name);
		if(matchingEntries!=null){
			entries.removeAll(matchingEntries);
		}
	}
	
	/**
	 * Entries do not override equals, so List.remove drops exactly the matched object and not
	 * another entry with equal text.
	 */
	public void removeFirst(String name){
		List<NameValueListEntry> matchingEntries = find(name);
		if(matchingEntries!=null){
			entries.remove(matchingEntries.get(0));
		}
	}
	
	public void removeLast(String name){
		List<NameValueListEntry> matchingEntries = find(name);
		if(matchingEntries!=null){
			entries.remove(matchingEntries.get(matchingEntries.size()-1));
		}
	}
	
	/**
	 * Returns null when nothing matches. Callers test for null before indexing, so any non-null
	 * result has at least one entry.
	 */
	protected List<NameValueListEntry> find(String name){
		List<NameValueListEntry> vals = null;
		for(NameValueListEntry entry:entries){
			if((caseSensitiveNames==true && entry.name.equals(name))||(caseSensitiveNames==false && entry.name.equalsIgnoreCase(name))){
				if(vals==null) vals = new ArrayList<NameValueListEntry>();
				vals.add(entry);
			}
		}
		return vals;
	}
	
	public void decode(String encoded){
		if(encoded!=null && encoded.length()>0){
			// Example with the defaults: " a=1; b = 2;;c" splits into "a=1", " b = 2", "" and "c",
			// giving a=1, b=2 and c with value ""; the empty piece is skipped.
			String[] tt = encoded.trim().split(entryDelimiter);
			for(String t:tt){
				if(t.trim().length()==0) continue;
				// Limit 2 keeps any later delimiters in the value, so "k=x=y" gives name k and
				// value "x=y".
				String[] ttt = t.split(nameValueDelimiter, 2);
				add(ttt[0].trim(), ttt.length>1?ttt[1].trim():"");
			}
		}
	}
	
	public String encode(){
		StringBuffer text = new StringBuffer();
		for(NameValueListEntry entry:entries){
			if(text.length()>0) text.append(entryDelimiter);
			text.append(entry.name).append(nameValueDelimiter).append(entry.value);
		}
		return text.toString();
	}
	
	
	@Override
	public String toString(){
		return "NameValueList[caseSensitiveNames="+caseSensitiveNames+", entries="+entries+"]";
	}

	private class NameValueListEntry{
		protected String name;
		protected String value;
		
		public NameValueListEntry(String name, String value){
			// A null value is stored as "", so getFirst never returns null for an existing name
			// and encode never writes "null" as a value.
			String s = value==null?"":value;
			this.name = name;
			this.value = s;
		}
		
		@Override
		public String toString(){
			return this.name + "="+this.value;
		}
	}
}
