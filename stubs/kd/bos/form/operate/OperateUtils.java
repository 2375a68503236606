// Stand-in for the host platform: reads the operations of an entity.
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;

public class OperateUtils {
    /** Operation type -> the keys of the entity's operations of that type. */
    public static Map<String, List<String>> getAllOperate(String entityId) {
        Map<String, List<String>> keysByType = new HashMap<>();
        EntityMetadataCache.getDataEntityType(entityId).getOperations()
                .forEach((key, type) -> keysByType.computeIfAbsent(type, t -> new ArrayList<>()).add(key));
        return keysByType;
    }
}
