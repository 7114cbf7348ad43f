/*
 * Orders method instances by ascending pid and ignores their timing.
 */
package ddr.FPUtils.FPAnalyzer;

import java.util.Comparator;

public class DimensionSorter implements Comparator<MethodInstance> {
    public DimensionSorter()
    {

    }
    @Override
    public int compare(MethodInstance o1, MethodInstance o2) {
        return Integer.compare(o1.pid,o2.pid);
    }
}
