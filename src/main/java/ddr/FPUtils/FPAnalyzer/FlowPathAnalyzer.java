package ddr.FPUtils.FPAnalyzer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/*
The main class that does the drill down analysis
*/
public class FlowPathAnalyzer {
    /**
     * Keys start at 0 and grow by one per analyze call.
     */
    private HashMap<Integer,ClusterAnalyzer> ClusteredHashKeys;
    private int lastHashKey;
    public FlowPathAnalyzer()
    {
        ClusteredHashKeys = new HashMap<Integer, ClusterAnalyzer>();

        lastHashKey = -1;
    }
    //Checks if the analyzer for an id is already calculated
    public ClusterAnalyzer isAnalyzed(int id)
    {
        if(ClusteredHashKeys.containsKey(id))
            return ClusteredHashKeys.get(id);
        return null;
    }
    //Looks up the flowpaths of the selected cluster; the result is not used
    public void getFlowpathsforCluster(int key,int cluster_id,int start,int end)
    {

        ArrayList<FlowPath> FPs;

        if(ClusteredHashKeys.containsKey(key)) {
            FPs = ClusteredHashKeys.get(key).getAllClusters().get(cluster_id);

        }
    }
    //Returns clusteranalyzer for a particular key
    public ClusterAnalyzer getClusterAnalyzerfor(int key)
    {
        if(ClusteredHashKeys.containsKey(key))
            return ClusteredHashKeys.get(key);
        return null;
    }
    //Function to start clustering
    public ClusterAnalyzer analyze(HashMap<String,ArrayList<MethodInstance>> Flowpaths,
                                   HashMap<Integer,String> StringMappings,int top,
                                   int noOfClusters,int exceptions) throws Exception{
        // These statics are read throughout the clustering below, so they must be set first.
        Constants.K = noOfClusters;
        Constants.N = top;
        DataExtraction DE = new DataExtraction();
        SpaceIdentifier space = new SpaceIdentifier();
        ClusterAnalyzer analyzer = new ClusterAnalyzer();
        HashSet<ArrayList<MethodInstance>> flowpaths = new HashSet<ArrayList<MethodInstance>>();

        //Extracting the meta-data and flowpaths
        DE.ExtractMetaData(StringMappings);
        DE.ExtractData(Flowpaths);
        //Sorting them in a descending order of time taken by them
        DE.extracttopN();

        //Determines all the meaningful methods in the selected flowpaths
        int start = -1 * exceptions;
        // Reserves ids -1 down to -exceptions in the union, e.g. exceptions=3 adds -1, -2, -3; 0
        // adds none.
        for(int i = -1;i>=start;i--)
        {
            space.addMethodtoUTN(i);
        }
        for(Map.Entry<String,ArrayList<MethodInstance>> input:DE.flowpaths.entrySet())
        {
            //This array list is sorted in the descending order of the time taken by the method
            ArrayList<MethodInstance> currentlist = input.getValue();
            int flo_size = currentlist.size();
            int countdata = Constants.N<flo_size?Constants.N:currentlist.size();

            /*
            Considers a method within the Top N only if two conditions are satisfied
            1.Its time is more than 1% of the total flowpath time
            2.Occurring in the top N list
            */
            if(currentlist.size()<=top){
                for(int i=0;i<countdata;i++){
                    // Long integer division: a total of 250 gives a threshold of 2, and a method
                    // must exceed it. The list is in descending time, so the first method at or
                    // below the threshold ends the scan.
                    if(currentlist.get(i).cst <= DE.fptiming.get(input.getKey())/100)
                        break;
                    space.addMethodtoUTN(currentlist.get(i).pid);
                }
            }
            else{
                int count = 0;
                // Longer lists take the first top non-negative pids without the 1% rule.
                for(int i=0;(count<top) && (i<currentlist.size());i++){
                     if(currentlist.get(i).pid<0)
                         continue;
                     space.addMethodtoUTN(currentlist.get(i).pid);
                     count++;
                }
            }
        }
        //Extracting the entire meaningful space of flowpaths
        Add_All(flowpaths,DE);
        //Method to get the string representation of the data in the format that weka reads CSV files
        String stringOfData = GetDataAsCSV(flowpaths,DE,space,analyzer);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(stringOfData.getBytes(StandardCharsets.UTF_8));
        CavClusterer clusterer = new CavClusterer();
        clusterer.InputStreamSource(byteArrayInputStream);
        clusterer.cluster(analyzer,space);
        //Save the analyzed results of clustering into the Hashmap
        analyzer.key = ++lastHashKey;
        ClusteredHashKeys.put(lastHashKey,analyzer);
        return analyzer;
    }
    //Converts the flowpath information into a csv format
    private String GetDataAsCSV(HashSet<ArrayList<MethodInstance>> flowpaths,DataExtraction de,SpaceIdentifier space,ClusterAnalyzer analyzer)
    {
        StringBuilder builder = new StringBuilder("");
        try {
            // Ascending order lets the columns merge in one pass with the pid-sorted lists.
            // Negative ids come first.
            Collections.sort(space.UnionofTopN);
            // The header holds method names; an id with no name is written as "null". An empty
            // union throws here, and the catch returns the partial text.
            builder.append(de.NameofMethod.get(space.UnionofTopN.get(0)));
            for (int j = 1; j < space.UnionofTopN.size(); j++) {
                builder.append("," + de.NameofMethod.get(space.UnionofTopN.get(j)));
            }

            builder.append("\r\n");

            for (ArrayList<MethodInstance> list : flowpaths) {
                int checkindex = 0, space_index = 0;
                //Sentinel entry so the index scans below stop at the end of the list
                MethodInstance sentinel = new MethodInstance();
                sentinel.pid = Integer.MAX_VALUE;
                // No column id exceeds Integer.MAX_VALUE, so the scans below always stop on this
                // entry.
                list.add(sentinel);
                // The order entry, the FlowPath and the CSV row are added in one pass. Index i in
                // each therefore refers to the same flowpath.
                analyzer.order.add(list.get(0).flowpath_id);
                FlowPath path = new FlowPath();
                path.setFlowpath_id(list.get(0).flowpath_id);
                path.addMethods(list);
                analyzer.flowPaths.add(path);
                for (Integer value : space.UnionofTopN) {

                    if (checkindex == 0) {
                        checkindex = 1;
                        // Both sequences ascend, so space_index only moves forward. For example,
                        // pids 3, 7 against columns 2, 3, 5, 7 give 0, cst, 0, cst.
                        while ((list.get(space_index).pid) < value)
                            space_index += 1;

                        if ((list.get(space_index).pid) == value)
                            builder.append(list.get(space_index++).cst);
                        else
                            builder.append("0");
                    } else {
                        if (space_index < list.size()) {
                            while ((list.get(space_index).pid) < value)
                                space_index += 1;

                            if ((list.get(space_index).pid) == value)
                                builder.append("," + list.get(space_index++).cst);
                            else
                                builder.append(",0");
                        }
                        else
                            builder.append(",0");
                    }
                }
                //Formatting is just a convenience for weka
                builder.append("\r\n");
                // Drops the sentinel, which also removes it from path.methods because that is the
                // same list.
                list.remove(list.size()-1);
            }

        }catch (Exception e)
        {
            // On failure the text built so far is returned.
            e.printStackTrace();
        }
        return builder.toString();
    }
    //Storing all the flowpaths for analysis
    private void Add_All(HashSet<ArrayList<MethodInstance>> flowpaths,DataExtraction de){
        for(Map.Entry<String,ArrayList<MethodInstance>> entry:de.flowpaths.entrySet()){
            // Re-sorts the caller's lists in place by pid, replacing the descending-time order.
            Collections.sort(entry.getValue(), new DimensionSorter());
            flowpaths.add(entry.getValue());
        }
    }
}
