/*
 * Keeps one address book of contacts and named groups in memory and stores it as a UTF-8 text file
 * named after its type, in a contacts directory under the given base directory. load() parses that
 * file into a group array and a hashtable of contacts keyed by user name. save() writes the same
 * layout back through a temporary file, and reset() or delete() clear the in-memory state. Each
 * contact carries an int array with one slot per group, set to 1 for membership, so that array's
 * length and the group count must agree for getContactsByGroup and save to line up.
 */
package com.norvono.im.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ContactList implements Serializable {
	private static final long serialVersionUID = 1396294741936496724L;
	private Group[] groups;
	private String checksum;
	private String type;
	private String baseDir;
	/**
	 * Keyed by user name; stays null until the first contact is loaded or registered, and reset()
	 * sets it back to null, so readers check for null first.
	 */
	private Hashtable<String, Contact> contacts;

	/**
	 * Creates the contacts directory if needed so later saves can open their file; the directory
	 * is fixed here, while the file name follows the current type on each call.
	 */
	public ContactList(String extDir, String type) {
		baseDir = extDir + MIMSConst.FILE_SP + MIMSConst.DIR_MIMS_CONTACTS;
		this.type = type;
		File dir = new File(baseDir);
		if(!dir.exists())
			dir.mkdirs();
	}

	public void load() {
		String fileName = baseDir + MIMSConst.FILE_SP + type;
		// A missing file leaves the current in-memory state untouched.
		if(new File(fileName).exists()) {
			BufferedReader file = null;
			try {
				file = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"), 1024);
				// The first line holds the type written by save() and is not checked.
				file.readLine(); // 스킵...
				checksum = file.readLine();
				String grouplist = file.readLine();
				// The group line is comma-separated names, and each group's index is its position,
				// e.g. "Family, Work" gives group 0 "Family" and group 1 "Work".
				StringTokenizer st = new StringTokenizer(grouplist, ",");
				int groupNum = st.countTokens();
				groups = new Group[groupNum];
				int i = 0;
				while(st.hasMoreTokens()) {
					groups[i] = new Group(i, st.nextToken().trim());
					i++;
				}

				String strContact = null;
				// Contact lines run until end of file or the first blank line, each with
				// '^'-separated fields in the fixed order user name, nick name, email, invisible
				// flag, name, relationship, device capability, group indices.
				while((strContact = file.readLine()) != null && strContact.trim().length() != 0) {
					StringTokenizer st1 = new StringTokenizer(strContact, "^");
					Contact contact = new Contact();
					contact.setUserName(st1.nextToken().trim());
					contact.setNickName(st1.nextToken().trim());
					contact.setEmail(st1.nextToken().trim());
					contact.setInvisible(Boolean.parseBoolean(st1.nextToken().trim()));
					contact.setName(st1.nextToken().trim());
					contact.setRelationship(Integer.parseInt(st1.nextToken().trim()));
					contact.setDevCapability(Integer.parseInt(st1.nextToken().trim()));
					// The membership array is sized to the group count: group field "0,2" with
					// three groups gives {1,0,1}, a lone space gives all zeros, and an index at or
					// beyond the count throws.
					int[] cgroup = new int[groupNum];
					StringTokenizer st2 = new StringTokenizer(st1.nextToken().trim(), ",");
					while(st2.hasMoreTokens()) {
						cgroup[Integer.parseInt(st2.nextToken().trim())] = 1;
					}
					contact.setGroup(cgroup);
					if(contacts == null)
						contacts = new Hashtable<String, Contact>();
					contacts.put(contact.getUserName(), contact);
				}
			} catch(Exception e) {
				// Any parse failure, such as a missing field or a non-numeric number, clears
				// everything, so no half-loaded list is left behind.
				reset();
			} finally {
				if(file != null) {
					try {
						file.close();
					} catch(Exception e) {
					}
				}
			}
		}
	}

	public void delete() {
		String fileName = baseDir + MIMSConst.FILE_SP + type;
		File f = new File(fileName);
		if(f.exists())
			f.delete();
		// Memory is cleared whether or not a file existed.
		reset();
	}

	public void save() {
		String fileName = baseDir + MIMSConst.FILE_SP + type;
		Writer file = null;
		try {
			// Writing to a .tmp file and renaming only at the end keeps the previous file intact
			// if writing fails partway.
			file = new OutputStreamWriter(new FileOutputStream(fileName + ".tmp"), "UTF-8");
			file.write(type + "\n");
			file.write(checksum + "\n");
			String strGroup = "";
			for(int i = 0; i < groups.length; i++) {
				if(strGroup.length() != 0)
					strGroup += ",";
				// Uses each group's string form, which load() reads back as the group name.
				strGroup += groups[i];
			}
			file.write(strGroup + "\n");

			Enumeration<Contact> e = contacts.elements();
			while(e.hasMoreElements()) {
				Contact c = e.nextElement();
				String buf = c.getUserName();
				// Empty text fields are written as a single space because StringTokenizer skips
				// empty tokens between adjacent '^' delimiters, which would shift every later
				// field on load; load() trims the space away.
				if(buf == null || buf.trim().length() == 0) buf = " ";
				file.write(buf + "^");
				buf = c.getNickName();
				if(buf == null || buf.trim().length() == 0) buf = " ";
				file.write(buf + "^");
				buf = c.getEmail();
				if(buf == null || buf.trim().length() == 0) buf = " ";
				file.write(buf + "^");
				buf = Boolean.toString(c.isInvisible());
				file.write(buf + "^");
				buf = c.getName();
				if(buf == null || buf.trim().length() == 0) buf = " ";
				file.write(buf + "^");
				buf = Integer.toString(c.getRelationship());
				file.write(buf + "^");
				buf = Integer.toString(c.getDevCapability());
				file.write(buf + "^");
				String strCGroup = "";
				int[] g = c.getGroup();
				for(int i = 0; i < g.length; i++) {
					if(g[i] == 1) {
						if(strCGroup.length() != 0) {
							strCGroup += ",";
						}
						strCGroup += i;
					}
				}
				// The same placeholder is used when the contact is in no group; it loads back as
				// an all-zero array.
				if(strCGroup.length() == 0) strCGroup = " ";
				file.write(strCGroup);
				file.write('\n');
			}
			file.close();
			file = null;
			new File(fileName + ".tmp").renameTo(new File(fileName));
		} catch(Exception e1) {
		} finally {
			if(file != null) {
				try {
					file.close();
				} catch(Exception e) {
				}
			}
		}
	}

	/**
	 * Replaces the groups with an array of null slots that the caller fills in.
	 */
	public Group[] createGroups(int num) {
		groups = new Group[num];
		return groups;
	}

	/**
	 * Returns null rather than an empty array when there are no contacts or none belongs to the
	 * group; matches are sorted by Contact's natural ordering, and index must be below each
	 * contact's group array length.
	 */
	public Contact[] getContactsByGroup(int index) {
		ArrayList<Contact> result = null;
		if(contacts != null) {
			Enumeration<Contact> e = contacts.elements();
			while(e.hasMoreElements()) {
				Contact c = e.nextElement();
				if(c.getGroup()[index] == 1) {
					if(result == null)
						result = new ArrayList<Contact>();
					result.add(c);
				}
			}
			if(result == null)
				return null;
			Contact[] cl = result.toArray(new Contact[result.size()]);
			Arrays.sort(cl);
			return cl;
		} else {
			return null;
		}
	}

	public void registerContact(Contact contact) {
		if(contacts == null)
			contacts = new Hashtable<String, Contact>();
		// A contact whose user name is already present replaces the earlier one.
		contacts.put(contact.getUserName(), contact);
	}

	public Contact getContact(String key) {
		return contacts != null ? contacts.get(key) : null;
	}

	public Contact removeContact(String key) {
		return contacts != null ? contacts.remove(key) : null;
	}

	/**
	 * Type and directory are kept, so the same list can be loaded again afterwards.
	 */
	public void reset() {
		if(contacts != null) {
			contacts.clear();
			contacts = null;
		}
		if(groups != null) {
			groups = null;
		}
		checksum = null;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Group[] getGroups() {
		// Sorts the stored array in place, so later callers and save() see the sorted order too.
		Arrays.sort(groups);
		return groups;
	}

	public void setGroups(Group[] groups) {
		this.groups = groups;
	}

	public Hashtable<String, Contact> getContacts() {
		return contacts;
	}

	public void setContacts(Hashtable<String, Contact> contacts) {
		this.contacts = contacts;
	}
}
