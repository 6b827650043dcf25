// Stand-in for Firebase Auth's AuthCredential (Google, Facebook, Twitter); the local sign-in refuses it.
package com.google.firebase.auth;

public class AuthCredential {
}
