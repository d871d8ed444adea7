/*
 * init stores a context, remembers the previous default handler and installs this object
 * process-wide. On an uncaught exception, uncaughtException builds a text report with buildReport,
 * logs it, and sends it with sendMail on a separate thread while waiting a bounded time. It then
 * passes the exception to the saved handler, so normal crash handling still follows. Package and
 * version appear in the report only if init ran with a context before the crash.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 全局异常捕获：程序崩溃时把错误报告用邮件发到CrashAuthenticator的账号，然后交给系统默认的处理器。
 * <p>
 * SMTP服务器由系统属性设置：
 * <ul>
 * <li>{@code uplus.crash.smtp.host}，默认 127.0.0.1（本机）</li>
 * <li>{@code uplus.crash.smtp.port}，默认 2525</li>
 * </ul>
 * 登录用户名与授权码取自 {@link CrashAuthenticator}（系统属性 {@code uplus.crash.mail.user}、{@code uplus.crash.mail.code}），收件人与发件人都是该账号。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	public static final String PROP_SMTP_HOST = "uplus.crash.smtp.host";
	public static final String PROP_SMTP_PORT = "uplus.crash.smtp.port";
	private static final String DEFAULT_SMTP_HOST = "127.0.0.1";
	private static final String DEFAULT_SMTP_PORT = "2525";
	/**
	 * This value is used for both the SMTP connect timeout and the read timeout.
	 */
	private static final int MAIL_TIMEOUT = 10 * 1000;	//发邮件最多等待（ms）

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为默认的异常处理器，保存原来的处理器
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// If this object is already the default handler, it is not registered again.
		if (mDefaultHandler != this) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final String report = buildReport(thread, ex);
		LogUtil.e(TAG, report);
		//在新线程里发邮件（主线程不允许联网），等它结束或超时
		Thread sender = new Thread() {
			@Override
			public void run() {
				try {
					sendMail(report);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		sender.start();
		try {
			// The wait is MAIL_TIMEOUT + 2000 = 12,000 ms, slightly longer than one SMTP timeout.
			// If the wait ends first, the sender keeps running and crash handling continues.
			sender.join(MAIL_TIMEOUT + 2000);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the crash still falls through to the saved
			// handler.
			Thread.currentThread().interrupt();
		}
		// When there was no previous handler, nothing more happens after the mail attempt.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())).append("\n");
		// With a null context, as when init was never called, the package and version lines are
		// left out.
		if (mContext != null) {
			sb.append("package: ").append(mContext.getPackageName()).append("\n");
			sb.append("appVersion: ").append(MobileState.getAppVersionName(mContext, mContext.getPackageName())).append("\n");
		}
		sb.append("model: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
		sb.append("os: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("thread: ").append(thread == null ? "" : thread.getName()).append("\n\n");
		StringWriter sw = new StringWriter();
		// printStackTrace includes the whole trace and its "Caused by" chains.
		ex.printStackTrace(new PrintWriter(sw));
		sb.append(sw.toString());
		return sb.toString();
	}

	private void sendMail(String report) throws Exception {
		CrashAuthenticator auth = new CrashAuthenticator();
		// The authenticator's user name is both the login and the From and To address.
		String account = auth.getPasswordAuthentication().getUserName();
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		// The system properties are read on every send; each one falls back to its constant
		// default when unset.
		props.put("mail.smtp.host", System.getProperty(PROP_SMTP_HOST, DEFAULT_SMTP_HOST));
		props.put("mail.smtp.port", System.getProperty(PROP_SMTP_PORT, DEFAULT_SMTP_PORT));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.connectiontimeout", String.valueOf(MAIL_TIMEOUT));
		props.put("mail.smtp.timeout", String.valueOf(MAIL_TIMEOUT));
		// Session.getInstance, unlike getDefaultInstance, builds a new session with these
		// properties and this authenticator on each send.
		Session session = Session.getInstance(props, auth);

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(account));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(account));
		msg.setSubject("crash report: " + (mContext == null ? "" : mContext.getPackageName()), "UTF-8");
		msg.setText(report, "UTF-8");
		msg.setSentDate(new Date());
		// Transport.send connects, authenticates, sends and closes. Failures throw, and the sender
		// thread prints them.
		Transport.send(msg);
	}
}
