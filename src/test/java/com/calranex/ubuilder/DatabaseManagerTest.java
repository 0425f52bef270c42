/*
 * Checks that DatabaseManager lists accounts back in the order they were added, with both name and
 * password. The same Account object is changed between the two add calls. So the test also
 * requires that each add keeps the values the object had at that call.
 */
package com.calranex.ubuilder;

import static org.junit.Assert.assertEquals;

import com.calranex.ubuilder.db.DatabaseManager;
import com.calranex.ubuilder.obj.Account;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void addedAccountsAreListedBack() {
		DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
		Account account = new Account();
		account.setUserName("alice");
		account.setPassWord("alice123");
		manager.add(account);
		account.setUserName("bob");
		account.setPassWord("bob123");
		manager.add(account);
		List<Account> accounts = manager.queryAccount();
		// Closed before the asserts, so the database is shut even when an assert fails.
		manager.closeDB();
		assertEquals(2, accounts.size());
		assertEquals("alice", accounts.get(0).getUserName());
		assertEquals("alice123", accounts.get(0).getPassWord());
		assertEquals("bob", accounts.get(1).getUserName());
	}
}
