package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Starts the stub server once per JVM (ephemeral port, temporary data folder) and points the app's setting at it;
 * call it before RP.Url is first used, since RP.Url reads the setting once. */
public final class LocalServer {

    public static synchronized File start() throws IOException {
        // Robolectric loads test classes once per sandbox; the system properties keep one server for all.
        String data = System.getProperty("photoplus.server.data");
        if (data == null) {
            File dir = Files.createTempDirectory("stubserver").toFile();
            System.setProperty("photoplus.server", new StubServer(0, dir).start().address());
            System.setProperty("photoplus.server.data", data = dir.getPath());
        }
        return new File(data);
    }

    /** The code in the newest mail to this address in the outbox. */
    public static String code(String email) throws IOException {
        File newest = null;
        for (File f : new File(start(), "outbox").listFiles()) {
            if (f.getName().endsWith("-" + email + ".txt") && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
                newest = f;
            }
        }
        return new String(Files.readAllBytes(newest.toPath()), "UTF-8").replaceAll("(?s).*Code: (\\d+).*", "$1");
    }
}
