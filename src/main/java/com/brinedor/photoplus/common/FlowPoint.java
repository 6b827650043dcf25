package com.brinedor.photoplus.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One step of a flow. It reads its params, reads and writes variables through the box, and calls
 * box.notifyFlowContinue() (or box.error()) when done, at once or later from any thread. Where the
 * flow goes next is written in the definition (FlowFactory), not decided by the point.
 */
public abstract class FlowPoint {
    /** Params of the point's block in the definition; empty when it has none. */
    protected Map<String, String> params = new HashMap<>();

    // Filled by FlowFactory: label, source line, set-lines, conditions and targets (indexes into
    // the box's points; FlowBox.END stops the execution, FlowBox.NONE means not given).
    String label = "";
    int line;
    final List<String[]> sets = new ArrayList<>();
    final List<String[]> ifs = new ArrayList<>();
    final List<Integer> ifTargets = new ArrayList<>();
    int next = FlowBox.END;
    int onerror = FlowBox.NONE;

    public FlowPoint() {
    }

    public abstract void run(FlowBox box) throws Exception;

    protected boolean isNull(String s) {
        return s == null || s.length() == 0;
    }
}
