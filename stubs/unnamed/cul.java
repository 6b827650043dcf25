// Stand-in for the cloud storage client (FirebaseStorage, obfuscated cul): each bucket is a folder <filesDir>/storage/<bucket>.
package unnamed;

import java.io.File;

public class cul {
    private static cul instance;

    /** getInstance */
    public static synchronized cul a() {
        if (instance == null) {
            instance = new cul();
        }
        return instance;
    }

    /** getReferenceFromUrl("gs://bucket/path") */
    public cuq a(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        File dir = CloudLocal.filesDir();
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        return new cuq(new File(new File(dir, "storage"), bucket), slash < 0 ? "" : csu.join("", rest.substring(slash)));
    }
}
