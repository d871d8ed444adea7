package com.talretec.uplus;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
