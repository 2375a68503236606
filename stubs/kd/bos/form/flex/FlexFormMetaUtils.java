// Stand-in for the host platform: the cache of flex form metadata.
package kd.bos.form.flex;

import java.util.HashMap;
import java.util.Map;

public class FlexFormMetaUtils {
    public static final Map<String, Object> CACHE = new HashMap<>();

    public static void clearFlexFormMeta() {
        CACHE.clear();
    }
}
