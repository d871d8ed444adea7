package com.talretec.uplus.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class CrashAuthenticator extends Authenticator {
	public static final String PROP_USER = "uplus.crash.mail.user";
	public static final String PROP_CODE = "uplus.crash.mail.code";

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		// The account name and authorization code are settings (system properties), not part of the app.
		String userName = System.getProperty(PROP_USER);        // 请求邮箱账号
		String password = System.getProperty(PROP_CODE);        // 授权码
		return new PasswordAuthentication(userName, password);
	}

}
