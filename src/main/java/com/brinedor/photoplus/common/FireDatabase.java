package com.brinedor.photoplus.common;

import com.google.firebase.database.FirebaseDatabase;

public class FireDatabase {

	/**
	 * FirebaseDatabase.getInstance() runs once when this class loads, and getInstance always returns that object.
	 */
	static FirebaseDatabase instance = FirebaseDatabase.getInstance();

	public static FirebaseDatabase getInstance() {
		return instance;
	}
}
