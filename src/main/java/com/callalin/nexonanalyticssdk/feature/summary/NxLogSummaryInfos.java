package com.callalin.nexonanalyticssdk.feature.summary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shapes the summary counts of the store into the summary log's lists.
 */
public class NxLogSummaryInfos {
    private static final NxLogSummaryInfos INSTANCE = new NxLogSummaryInfos();

    private NxLogSummaryInfos() {
    }

    public static NxLogSummaryInfos getInstance() {
        return INSTANCE;
    }

    /**
     * Adds nothing for an empty source map; otherwise the list holds one entry per log type and
     * then a final entry named "total" with the given count.
     */
    public void checkAndSetSummary(Map<String, Integer> sourceMap, Map<String, Object> targetMap, String mapKey, int totalCount) {
        if (sourceMap.isEmpty()) {
            return;
        }

        List<Object> list = new ArrayList<>();
        // Entries follow the source map's iteration order; only the total is fixed last.
        for (Map.Entry<String, Integer> entry : sourceMap.entrySet()) {
            Map<String, Object> summaryMap = new HashMap<>();
            summaryMap.put("typename", entry.getKey());
            summaryMap.put("count", entry.getValue());
            list.add(summaryMap);
        }

        Map<String, Object> totalSummaryMap = new HashMap<>();
        totalSummaryMap.put("typename", "total");
        // The total is the caller's count, not summed here, e.g. {A: 3, B: 2} with totalCount 5
        // gives A 3, B 2, total 5.
        totalSummaryMap.put("count", totalCount);
        list.add(totalSummaryMap);

        // Replaces any list already stored under mapKey.
        targetMap.put(mapKey, list);
    }
}
