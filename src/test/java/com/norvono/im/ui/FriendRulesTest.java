package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.database.ContactListTable;
import com.norvono.im.message.MsgService;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.S2CBlockedList;
import com.norvono.util.SearchUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the friend screens: sections by initial, the search by initial consonants, the blocked state. */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest {
	/** A name matches a keyword as FriendListActivity and FriendAddressActivity search it. */
	static boolean finds(String name, String keyword) {
		return SearchUtils.getHangulInitialSound(name.toLowerCase(), keyword.toLowerCase()).indexOf(keyword.toLowerCase()) >= 0;
	}

	@Test
	public void theSearchMatchesInitialConsonantsSyllablesAndLetters() {
		for(String k : new String[] { "ㄱㅁ", "ㅁㅅ", "김ㅁ", "민수", "ㄱㅁㅅ" }) assertTrue(k, finds("김민수", k));
		for(String k : new String[] { "ㄱㅅ", "ㅅㄱ", "ㄲ", "ㅁ수ㅅ", "b" }) assertFalse(k, finds("김민수", k));
		assertTrue(finds("김김민", "ㄱㅁ"));
		assertTrue(finds("꽃님", "ㄲㄴ"));
		assertTrue(finds("Bob", "BO"));
		assertFalse(finds("Bob", "ㅂ"));
	}

	@Test
	public void theSectionAdapterIndexesItsHeaders() {
		FriendSectionAdaptr a = new FriendSectionAdaptr();
		a.SeparatedListAdpater(RuntimeEnvironment.getApplication());
		a.addSection("old", new FriendListMultAdapter(RuntimeEnvironment.getApplication(), contacts("Zed")));
		a.SeparatedListAdpater(RuntimeEnvironment.getApplication());
		FriendListMultAdapter g = new FriendListMultAdapter(RuntimeEnvironment.getApplication(), contacts("강철", "김민수"));
		a.addSection("ㄱ", g);
		a.addSection("B", new FriendListMultAdapter(RuntimeEnvironment.getApplication(), contacts("Bob")));
		a.setAlpha();
		assertEquals("{ㄱ=0, B=3}", a.alpha.toString());
		assertEquals(Arrays.asList("ㄱ", "강철", "김민수", "B", "Bob"), listed(a));
		assertEquals(Arrays.asList("ㄱ", "B"), Arrays.asList(a.getSections()));
		assertEquals(Arrays.asList(false, true, true, false, true), Arrays.asList(a.isEnabled(0), a.isEnabled(1), a.isEnabled(2), a.isEnabled(3), a.isEnabled(4)));
		assertEquals(Arrays.asList(0, 0, 0, 1, 1), Arrays.asList(a.getSectionForPosition(0), a.getSectionForPosition(1), a.getSectionForPosition(2),
				a.getSectionForPosition(3), a.getSectionForPosition(4)));
		assertEquals(3, a.getPositionForSection(1));
		a.setBlockMode(true);
		assertTrue(g.isBlockMode());
		a.DecreaseCheckedNum();
		a.increaseCheckedNum();
		assertEquals(1, a.getCheckedNum());
	}

	@Test
	public void blockedFriendsLeaveTheSectionsAndStayBlockedInTheDatabase() throws Exception {
		AndroidHost host = TestDevice.device();
		host.launch();
		host.run(2000);
		PersonalContactList pcl = PersonalContactList.getIntance();
		String[] names = { "Bob", "김민수", "bill", "강철", "꽃님", "Dave" };
		for(int i = 0; i < names.length; i++) {
			PersonalContact p = new PersonalContact("1201555010" + i, names[i], names[i].equals("Dave") ? 0 : 1);
			p.setId(p.getUserName());
			pcl.add(p);
		}
		pcl.getInitData();
		assertEquals("[[강철, 김민수], [꽃님], [bill, Bob]]", sections(pcl));
		// 4024 after a list refresh: the listed friends are blocked
		new S2CBlockedList(SessionContext.getInstance(), blockedList("12015550101")).process();
		pcl.getInitData();
		assertEquals("[[강철], [꽃님], [bill, Bob]]", sections(pcl));
		assertEquals("[김민수]", names(pcl.getSortedBlockMemberList()).toString());
		// 4024 answering this user's block of Bob, then the unblock of 김민수: kept in the database
		PersonalContact bob = pcl.getDetailsByID("12015550100"), kim = pcl.getDetailsByID("12015550101");
		IMManager.getInstance().setPersonalContact(bob);
		new S2CBlockedList(SessionContext.getInstance(), blockedList("12015550101", "12015550100")).process();
		IMManager.getInstance().setPersonalContact(kim);
		new S2CBlockedList(SessionContext.getInstance(), blockedList("12015550100")).process();
		PersonalContact stored = ContactListTable.getInstance().selectContactDataLoad().get("12015550100");
		assertEquals("true false", stored.isBlocking() + " " + ContactListTable.getInstance().selectContactDataLoad().get("12015550101").isBlocking());
		pcl.getInitData();
		assertEquals("[[강철, 김민수], [꽃님], [bill]]", sections(pcl));
	}

	static MsgService blockedList(String... ids) {
		MsgService m = new MsgService(103, 4024);
		m.addRecordField("bc", "0");
		for(String id : ids) {
			m.addRecord(new java.util.Properties());
			m.addRecordField("id", id);
		}
		return m;
	}

	static Vector<PersonalContact> contacts(String... names) {
		Vector<PersonalContact> v = new Vector<PersonalContact>();
		for(String n : names) v.add(new PersonalContact(RuntimeEnvironment.getApplication().getCacheDir().getPath(), n, n, 1));
		return v;
	}

	static List<String> listed(FriendSectionAdaptr a) {
		List<String> l = new ArrayList<String>();
		for(int i = 0; i < a.getCount(); i++) l.add(a.getItem(i) instanceof PersonalContact ? ((PersonalContact) a.getItem(i)).getDisplayName() : a.getItem(i).toString());
		return l;
	}

	static List<String> names(List<PersonalContact> l) {
		List<String> n = new ArrayList<String>();
		for(PersonalContact p : l) n.add(p.getDisplayName());
		return n;
	}

	static String sections(PersonalContactList pcl) {
		List<List<String>> s = new ArrayList<List<String>>();
		for(Vector<PersonalContact> v : pcl.getSortedMemberList()) s.add(names(v));
		return s.toString();
	}
}
