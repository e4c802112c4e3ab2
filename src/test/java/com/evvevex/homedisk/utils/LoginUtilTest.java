/*
 * Checks loginPro and isConnect against the local test server on port 8080. The right password and
 * an existing page give true; a wrong password and a missing path give false. With the server
 * stopped, both calls give false, and the finally block starts the server again so later tests
 * still have it.
 */
package com.evvevex.homedisk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvevex.homedisk.AppTestBase;

import org.junit.Test;

public class LoginUtilTest extends AppTestBase {

	@Test
	public void loginProAndIsConnectAskTheFormOnLocalhost() throws Exception {
		assertTrue(LoginUtil.loginPro(USER, PASSWORD));
		assertFalse(LoginUtil.loginPro(USER, "wrong-pass"));
		assertTrue(LoginUtil.isConnect("http://localhost:8080/examples/"));
		assertFalse(LoginUtil.isConnect("http://localhost:8080/none"));
		stopServer();
		try {
			assertFalse(LoginUtil.loginPro(USER, PASSWORD));
			assertFalse(LoginUtil.isConnect("http://localhost:8080/examples/"));
		} finally {
			startServer();
		}
	}
}
