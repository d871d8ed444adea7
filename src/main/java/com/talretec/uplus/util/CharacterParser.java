/*
 * Eagerly created singleton: the constructor is private and getInstance always returns the same
 * object.
 */
package com.talretec.uplus.util;

/**
 * 汉字转换成拼音的类（单例）
 */
public class CharacterParser {
	private static CharacterParser instance = new CharacterParser();

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		return instance;
	}
}
