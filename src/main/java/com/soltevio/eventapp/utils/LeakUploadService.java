package com.soltevio.eventapp.utils;

import com.squareup.leakcanary.AbstractAnalysisResultService;
import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.HeapDump;

/**
 * Passes heap analysis results on to crash reporting, but only when a leak was found and was not
 * excluded.
 */
public class LeakUploadService extends AbstractAnalysisResultService {
    @Override
    protected void onHeapAnalyzed(HeapDump heapDump, AnalysisResult result) {
        if (result.leakFound && !result.excludedLeak) {
            CrashlyticsUtils.logMemoryLeak(result);
        }
    }
}
