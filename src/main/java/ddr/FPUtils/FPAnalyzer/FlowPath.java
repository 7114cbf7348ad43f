/*
 * Holds one flow path's method instances, a lookup from pid to count, its total time, and the
 * cluster id set by ClusterAnalyzer, which is -1 until assigned.
 */
package ddr.FPUtils.FPAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;

/*
Class that contains the flowpath information
*/
public class FlowPath {
    String flowpath_id;
    int clusterid;
    public ArrayList<MethodInstance> methods;
    public HashMap <Integer,Integer> CountofMethod;
    public long flowpath_time;

    public FlowPath()
    {
        flowpath_id ="";
        clusterid = -1;
        methods = new ArrayList<MethodInstance>();
        CountofMethod = new HashMap<Integer,Integer>();
        flowpath_time = 0;
    }
    public void setFlowpath_id(String flowpath_id)
    {
        this.flowpath_id =flowpath_id;
    }
    public String getFlowpath_id(){
        return flowpath_id;
    }
    public void setClusterid(int clusterid){
        this.clusterid = clusterid;
    }
    public int getClusterid(){
        return clusterid;
    }
    public void addMethods(ArrayList<MethodInstance> methodInstances)
    {
        for(MethodInstance instance:methodInstances)
        {
            // When a pid repeats, the later count replaces the earlier one, but each cst is still
            // added to the total.
            CountofMethod.put(instance.pid,instance.count);
            flowpath_time += instance.cst;
        }
        // The caller's list is kept by reference, so later changes to it show here.
        methods = methodInstances;
    }
    public int hasMethod(Integer method_id)
    {
        // A method that is absent counts as 0.
        if(CountofMethod.containsKey(method_id))
            return CountofMethod.get(method_id);
        return 0;
    }

}
