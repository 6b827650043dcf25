package com.brinedor.photoplus.common;

import unnamed.csu;

public class FireDatabase {

	/**
	 * csu.a() runs once when this class loads, and getInstance always returns that object.
	 */
	static csu instance = csu.a();

	public static csu getInstance() {
		return instance;
	}
}
