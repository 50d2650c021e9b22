package com.seltavik.ld.lang.model;

/**
 * A language of ctrl_language: id, name, image and code, with its translated and localized names.
 */
public class LanguageItem {
	public int id;
	public String name;
	public String imagePath;
	public String code;
	/** key_type_translation: the language's own name for itself. */
	public String translationName;
	/** The language's name in the base-language column. */
	public String displayName;
	public boolean selected;
	/**
	 * Set only by the constructor whose last argument is an int; the others leave it 0.
	 */
	public int visible;
	public int wordCount;

	public LanguageItem() {
	}

	public LanguageItem(int id, String name, String imagePath, String code) {
		this.id = id;
		this.name = name;
		this.imagePath = imagePath;
		this.code = code;
	}

	public LanguageItem(int id, String name, String imagePath, String code, String translationName, String displayName) {
		this(id, name, imagePath, code);
		this.translationName = translationName;
		this.displayName = displayName;
	}

	/**
	 * Argument order differs from the displayName constructor: code comes before translationName
	 * and imagePath.
	 */
	public LanguageItem(int id, String name, String code, String translationName, String imagePath, int visible) {
		this(id, name, imagePath, code);
		this.translationName = translationName;
		this.visible = visible;
	}
}
