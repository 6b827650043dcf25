// Stand-in for the cloud storage client (FirebaseStorage): each bucket is a folder <filesDir>/storage/<bucket>.
package com.google.firebase.storage;

import java.io.File;

import unnamed.CloudLocal;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** url: "gs://bucket/path" */
    public StorageReference getReferenceFromUrl(String url) {
        // Unlike the SDK, which throws IllegalArgumentException on a malformed URL, no form is
        // checked here.
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        File dir = CloudLocal.filesDir();
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        return new StorageReference(new File(new File(dir, "storage"), bucket), slash < 0 ? "" : CloudLocal.join("", rest.substring(slash)));
    }
}
