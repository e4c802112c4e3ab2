/*
 * After a logged-in exit, a BOOT_COMPLETED broadcast makes the receiver log in again. Once settle
 * has let the login finish, the application holds login state 1, the user's email and nickname,
 * and the terminal URL.
 */
package com.evvevex.homedisk.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evvevex.homedisk.AppTestBase;

import org.junit.Test;

public class BootLoginReceiverTest extends AppTestBase {

	@Test
	public void bootCompletedLogsInAgainAfterLoggedInExit() {
		loggedInExit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(1, app().LOGIN_STATE);
		assertEquals(USER, app().UserEmail);
		assertEquals("Tester", app().UserNickName);
		assertEquals("http://127.0.0.1:80", app().TerminalURL);
	}
}
