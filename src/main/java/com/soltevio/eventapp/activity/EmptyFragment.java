/*
 * A fragment with no view of its own that tells New Relic's ApplicationStateMonitor when it starts
 * and stops, so the agent treats it as a visible screen while it is started. _nr_setTrace keeps
 * the trace object the agent hands in.
 */
package com.soltevio.eventapp.activity;

import android.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class EmptyFragment extends Fragment implements TraceFieldInterface {
    private Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
