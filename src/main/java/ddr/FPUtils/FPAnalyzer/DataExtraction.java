package ddr.FPUtils.FPAnalyzer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pac1.Bean.DrillDownLogger;

/*
Extracts information about flowpaths and method details (Meta data) from the files.
*/
public class DataExtraction {
    public HashMap<Integer,String> NameofMethod;
    /**
     * Null until ExtractData assigns or starts it; the other methods need it set.
     */
    public HashMap<String,ArrayList<MethodInstance>> flowpaths;
    public HashMap<String,Long> fptiming;
    public long n_flowpaths;
    public DataExtraction() {
        NameofMethod = new HashMap<Integer, String>();
        fptiming = new HashMap<String,Long>();
        n_flowpaths = 0;
    }
    //Sorts the methods in a flowpath in the descending order of their timing
    public void extracttopN(){

            // The total does not depend on order, so it can run before the sort.
            extractFlowPathTiming();
            for (Map.Entry<String, ArrayList<MethodInstance>> input : flowpaths.entrySet()) {
                // Reversing cst order gives descending time. The lists are sorted in place, so the
                // caller's map sees the new order.
                Collections.sort(flowpaths.get(input.getKey()),Collections.reverseOrder());
            }
    }

    //Calculates the total cst of all the methods in a flowpath
    public void extractFlowPathTiming(){
        long flow_timing;
        for(Map.Entry<String,ArrayList<MethodInstance>> input:flowpaths.entrySet())
        {
            flow_timing = 0;
            for (MethodInstance store_value:flowpaths.get(input.getKey()))
            {
                // cst is a double but the total is a long, and the compound assignment truncates
                // at each step. For example, 1.6 + 1.6 sums to 2, not 3.2.
                flow_timing+=store_value.cst;
            }
            fptiming.put(input.getKey(),flow_timing);

        }

    }
    //Extracting the meta data from a hashmap
    public void ExtractMetaData(HashMap<Integer,String> map)
    {
        // Keeps the caller's map itself.
        NameofMethod = map;

    }
    //Extracting the meta data from a file for analysis
    public void ExtractMetaData(String directory) throws Exception
    {

        // Only lines whose second field is 0 are kept, mapping field 0 to field 2. Splitting
        // happens on every comma, so a name containing a comma is cut short.
        File dir =new File(directory);
        for(File file:dir.listFiles())
        {

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF8"))) {
                String actualline = "";
                while((actualline = reader.readLine())!=null)
                {
                    String[] splitarray = actualline.split(",");
                    if(Integer.parseInt(splitarray[1].trim())==0){
                        int key = Integer.parseInt(splitarray[0].trim());
                        String value = splitarray[2].trim();
                        NameofMethod.put(key,value);
                    }

                }
            }
        }
    }
    //Storing details of flowpaths selected for analysis
    public void ExtractData(String directory) throws Exception
    {
        flowpaths = new HashMap<String,ArrayList<MethodInstance>>();
        // The meta folder comes from the system property metaPath.
        ExtractMetaData(System.getProperty("metaPath", "/Users/fpuser/Downloads/FPData1417/meta/"));
        File dir =new File(directory);
        for(File file:dir.listFiles()) {

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"))) {
                String actualline = "";
                while ((actualline = reader.readLine()) != null) {
                    // Field positions are 0 pid, 4 cst, 6 count, 13 flowpath id, 14 entity id. Each
                    // line needs at least 15 fields.
                    String[] splitarray = actualline.split(",");
                    int pid = Integer.parseInt(splitarray[0]);
                    long cst = Long.parseLong(splitarray[4]);
                    int count = Integer.parseInt(splitarray[6]);
                    String flowpathid = splitarray[13];
                    String entityid = splitarray[14];
                    MethodInstance instance_ins = new MethodInstance();
                    instance_ins.pid = pid;
                    instance_ins.count = count;
                    instance_ins.cst = cst;
                    instance_ins.flowpath_id = flowpathid;
                    if (!(flowpaths.containsKey(flowpathid))) {
                        // Counts distinct flowpath ids, not lines.
                        n_flowpaths++;
                        ArrayList<MethodInstance> arr = new ArrayList<MethodInstance>();
                        flowpaths.put(flowpathid, arr);
                    }
                    flowpaths.get(flowpathid).add(instance_ins);

                }
            }
        }
    }
    //Extracting the Flowpath selected for analysis from hashmap
    public void ExtractData(HashMap<String,ArrayList<MethodInstance>> map)
    {

        flowpaths = map;
        DrillDownLogger.logDebugLog("DataExtraction","","","","FPsize:"+flowpaths.size());
    }

}
