// Stand-in for the realtime database's ServerValue: a is the server-timestamp placeholder.
package unnamed;

import java.util.Collections;
import java.util.Map;

public class cta {
    public static final Map<String, String> a = Collections.singletonMap(".sv", "timestamp");
}
