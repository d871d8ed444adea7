/*
 * Runs a local GreenMail SMTP server and points CrashHandler at it, and at the mailbox
 * credentials, through system properties. Then a thread dies with an uncaught exception. The test
 * expects one mail to reach the configured account with the exception in its body, and the same
 * exception to reach the default handler installed before CrashHandler.init. The finally block
 * restores that handler, clears every property and stops the server, so later tests see the
 * original state.
 */
package com.talretec.uplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 程序崩溃时，错误报告经SMTP发到CrashAuthenticator的账号，之后交给原来的异常处理器。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

	@Test
	public void crashReportIsMailedThenHandedOn() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed at once so
		// GreenMail can bind the same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// 邮箱账号与授权码是设置，不在代码里
		System.setProperty(CrashAuthenticator.PROP_USER, "reports@crash.test");
		System.setProperty(CrashAuthenticator.PROP_CODE, "code-from-settings");
		smtp.setUser("reports@crash.test", "reports@crash.test", "code-from-settings");
		smtp.start();
		System.setProperty(CrashHandler.PROP_SMTP_HOST, "127.0.0.1");
		System.setProperty(CrashHandler.PROP_SMTP_PORT, String.valueOf(port));

		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// Installed before init so that CrashHandler picks up this lambda as the handler it passes
		// the exception on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom in lesson list");
			});
			crashing.start();
			crashing.join(30000);

			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("reports@crash.test", mail.getAllRecipients()[0].toString());
			assertTrue(mail.getContent().toString().contains("IllegalStateException: boom in lesson list"));
			assertTrue(handedOn[0] instanceof IllegalStateException);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
			System.clearProperty(CrashHandler.PROP_SMTP_HOST);
			System.clearProperty(CrashHandler.PROP_SMTP_PORT);
			System.clearProperty(CrashAuthenticator.PROP_USER);
			System.clearProperty(CrashAuthenticator.PROP_CODE);
			smtp.stop();
		}
	}
}
