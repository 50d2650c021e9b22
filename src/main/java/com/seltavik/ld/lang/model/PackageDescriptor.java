package com.seltavik.ld.lang.model;

/**
 * A language package (installed or purchasable), as read from its metadata.xml or the package
 * table.
 */
public class PackageDescriptor {
	public String name;
	public String productId;
	public String dbName;
	public String version;
	public String type;
	public String iconPath;
	public String description;
	/**
	 * True for rows read with installed = 1; insertPackage always stores 1.
	 */
	public boolean installed;
}
