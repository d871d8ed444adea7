package com.talretec.uplus.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class CrashAuthenticator extends Authenticator {

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		// The same fixed account name and authorization code are returned on every javax.mail
		// authentication request.
		String userName = "crash_reports@mail.example";        // 请求邮箱账号
		String password = "YOUR_MAIL_AUTH_CODE";              // 授权码
		return new PasswordAuthentication(userName, password);
	}

}
