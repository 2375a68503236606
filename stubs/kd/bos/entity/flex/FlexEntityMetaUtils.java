// Stand-in for the host platform: the cache of flex entity metadata.
package kd.bos.entity.flex;

import java.util.HashMap;
import java.util.Map;

public class FlexEntityMetaUtils {
    public static final Map<String, Object> CACHE = new HashMap<>();

    public static void clearFlexEntityMeta() {
        CACHE.clear();
    }
}
