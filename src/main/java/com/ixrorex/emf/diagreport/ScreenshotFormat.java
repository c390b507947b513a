/*
 * Lists the screenshot formats, each holding the type string given to its constant.
 */
package com.ixrorex.emf.diagreport;

public enum ScreenshotFormat {
	JPG("jpg");

	private final String type;

	private ScreenshotFormat(String type) {
		this.type = type;

	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

}
