/*
 * Holds one method's pid, call count and time within a flow path; the natural order compares cst
 * ascending.
 */
package ddr.FPUtils.FPAnalyzer;

public class MethodInstance implements Comparable<MethodInstance>{
    public int pid;
    public int count;
    public double cst;
    public String flowpath_id;
    public MethodInstance(){
        count=0;
        flowpath_id="";
    }

    @Override
    public int compareTo(MethodInstance instance)
    {
        return Double.compare(this.cst,instance.cst);
    }
}
