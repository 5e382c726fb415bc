// Stand-in for the host's jazzlib ZipEntry: an entry of a zip archive, here the JDK's own entry.
package com.calbedor.infra.util.jazzlib;

public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String sName) {
		super(sName);
	}

	public ZipEntry(java.util.zip.ZipEntry oEntry) {
		super(oEntry);
	}
}
