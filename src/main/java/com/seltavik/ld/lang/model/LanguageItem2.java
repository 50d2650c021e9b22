package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A selectable language or category row (id, localized name, english name or code, status) with
 * its on/off state.
 */
public class LanguageItem2 {
	public int id;
	public String name;
	public String code;
	public int status;
	public String translation;
	/**
	 * Boxed flag that starts false, so a new row is off; it is null only if assigned null.
	 */
	public Boolean selected = Boolean.FALSE;
	public Boolean proVersion = Boolean.FALSE;
	public ArrayList<Word> words;

	/**
	 * Sets only id and name; code, status and translation keep their defaults (null, 0, null).
	 */
	public LanguageItem2(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public LanguageItem2(int id, String name, String code) {
		this(id, name);
		this.code = code;
	}

	public LanguageItem2(int id, String name, String code, int status) {
		this(id, name, code);
		this.status = status;
	}

	/**
	 * Same arity as the status constructor: a String fourth argument sets translation, an int sets
	 * status.
	 */
	public LanguageItem2(int id, String name, String code, String translation) {
		this(id, name, code);
		this.translation = translation;
	}
}
