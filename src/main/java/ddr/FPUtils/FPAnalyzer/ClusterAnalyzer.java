/*
 * Holds the results of one k-means run over flow paths: the cluster of each flow path, the
 * per-cluster average occurrence of each method, the average flow path time per cluster, and the
 * strongest centroid attribute of each cluster. formClusters is the entry point. It stores the
 * model, sets each FlowPath's cluster id by row position, buckets the paths into Constants.K
 * lists, and then computes occurrence averages, timings and top contributors in that order.
 * flowPaths must be filled in the same order as the data rows, and Constants.K must match the
 * model's cluster count.
 */
package ddr.FPUtils.FPAnalyzer;

import java.util.ArrayList;

import pac1.Bean.DrillDownLogger;

import weka.clusterers.SimpleKMeans;
import weka.core.Instance;
import weka.core.Instances;

/*
A class that contains information for each cluster
Includes the average number of occurrence of each meaningful method
*/
public class ClusterAnalyzer {
    public int key;
    public ArrayList<FlowPath> flowPaths;
    /**
     * Number of rows in each cluster, taken from getClusterSizes; used as the divisor for the
     * per-cluster averages.
     */
    public double [] flo_count;
    /**
     * Rows follow the order of UnionofTopN and columns are cluster ids; each cell is a method's
     * mean count per flow path in that cluster, rounded to three decimals.
     */
    public Double [][] countperCluster;
    /**
     * Per method, the plain mean of its per-cluster averages, without weighting by cluster size.
     */
    public double [] countoverall;
    public double [] avgFPtimeperCluster;
    public double averageflowpathtiming;
    public SimpleKMeans Model;
    private ArrayList<ArrayList<FlowPath> > Clusters;
    public ArrayList<String> order;
    public int[] topContributor;
    /**
     * Per attribute, the centroid values weighted by cluster size and divided by the row count,
     * which gives the mean of that column over all rows.
     */
    public Double[] OverallClusters;

    public ClusterAnalyzer(){
        key=-1; //Identifier key to check if the analyzed clusters for a FP exist
        order = new ArrayList<String>(); //Order of flowpath ids
        flowPaths = new ArrayList<>();
        averageflowpathtiming = 0.0;
    }
    //Calculate the top contributing meaningful method for each cluster
    public void calcTopContributor()
    {
        topContributor = new int[Clusters.size()];
        Instances centroids = Model.getClusterCentroids();
        for(int i = 0;i< centroids.numInstances();i++)
        {
            Instance centroidi = centroids.get(i);
            int noofattributes = centroidi.numAttributes();
            topContributor[i] = 0;
            // Attribute 0 is the starting best even if its name has the skipped prefix. Ties keep
            // the lower index, so centroid values [3,5,5] give index 1.
            double max_contribute =centroidi.value(0);
            for(int j = 1;j<noofattributes;j++)
            {
                // Attributes with this name prefix are never picked as the top contributor.
                if(centroidi.attribute(j).name().startsWith("_cavissionMetric_"))
                    continue;
                if(max_contribute<centroidi.value(j)) {
                    max_contribute = centroidi.value(j);
                    topContributor[i] = j;

                }
            }
        }

    }
    //Calculate the average flow path timing per cluster
    private void getaverageFpTimingCluster()
    {
        double sum = 0.0;
        avgFPtimeperCluster = new double[Clusters.size()];
        averageflowpathtiming = 0.0;
        int count=0,i=0;
        for(ArrayList<FlowPath> cluster : Clusters)
        {
          int count_outer =0;
          double cst_outer = 0.0;
          for(FlowPath fp : cluster)
          {
              count_outer++;
              cst_outer += fp.flowpath_time;
          }
          sum += cst_outer;
          // A cluster with no flow paths divides 0 by 0 here, which gives NaN in double
          // arithmetic.
          avgFPtimeperCluster[i] = cst_outer/count_outer;
          count += count_outer;
          i++;
        }
        // Total time divided by total paths, so clusters with times {10,20} and {30} give 60/3 =
        // 20.
        averageflowpathtiming = sum/count;

    }
    //Calculate the average method occurrence per cluster
    private void getAverageMethodCountperCluster(SpaceIdentifier space)
    {
        int flo_count_index,flow_count_size,clusterid;
        countoverall = new double[space.UnionofTopN.size()];
        countperCluster = new Double[space.UnionofTopN.size()][Constants.K];
        int i =-1;
        for(Integer method:space.UnionofTopN)
        {
            i++;
            flow_count_size = flowPaths.size();
            for(flo_count_index=0;flo_count_index<Constants.K;flo_count_index++)
            {
                countperCluster[i][flo_count_index]=0.0;
            }
            for(flo_count_index=0;flo_count_index<flow_count_size;flo_count_index++){
                clusterid = flowPaths.get(flo_count_index).getClusterid();
                // hasMethod returns the method's count in that path, or 0 when the path lacks the
                // method.
                countperCluster[i][clusterid]  +=flowPaths.get(flo_count_index).hasMethod(method);
            }
            // The loop stops at whichever is smaller, K or the number of cluster sizes the model
            // reported.
            for(flo_count_index=0;(flo_count_index<Constants.K) && (flo_count_index<flo_count.length);flo_count_index++)
            {
                // For example, counts 2 and 4 in a cluster of 3 paths give 6/3 = 2.0.
                countperCluster[i][flo_count_index] /= flo_count[flo_count_index];
                countperCluster[i][flo_count_index]  = Math.round(countperCluster[i][flo_count_index] * 1000d) / 1000d;
                countoverall[i]  +=countperCluster[i][flo_count_index];

            }
            // The divisor is always K, even when the model reported fewer cluster sizes.
            countoverall[i] /= Constants.K;
            countoverall[i]=Math.round(countoverall[i] * 1000d) / 1000d;

        }
    }
    //Calculate the sum of the method occurrences of a particular method for all clusters
    public Integer[][] getTotalMethodCountperCluster(SpaceIdentifier space)
    {
        int flo_count_index,flow_count_size,clusterid;
        Integer[][] final_count = new Integer[space.UnionofTopN.size()][Constants.K];
        int i =-1;
        for(Integer method:space.UnionofTopN)
        {
            i++;
            flow_count_size = flowPaths.size();
            for(flo_count_index=0;flo_count_index<Constants.K;flo_count_index++)
            {
                final_count[i][flo_count_index]=0;
            }
            for(flo_count_index=0;flo_count_index<flow_count_size;flo_count_index++)
            {
                clusterid = flowPaths.get(flo_count_index).getClusterid();
                // These are the same sums as the per-cluster averages, before dividing by cluster
                // size.
                final_count[i][clusterid]  +=flowPaths.get(flo_count_index).hasMethod(method);
            }
        }
        return final_count;
    }
    // Initializes the occurrence data per cluster
    public void formClusters(SimpleKMeans clusterer,Instances data, SpaceIdentifier space)
    {
        int i;
        OverallClusters = new Double[space.UnionofTopN.size()];
        Instances cent = clusterer.getClusterCentroids();
        flo_count = clusterer.getClusterSizes();
        int count = data.numInstances();
        for(i=0;i<space.UnionofTopN.size();i++){
            OverallClusters[i] = 0.0;
            Double sum = 0.0;
            for(int j=0;j<cent.numInstances();j++) {
                // For example, centroid values 2 and 4 with cluster sizes 3 and 1 give (6+4)/4 =
                // 2.5.
                sum+=cent.instance(j).value(i)*flo_count[j];
            }
            sum/=count;
            OverallClusters[i]=sum;
        }

        long instances = data.numInstances();
        Model = clusterer;
        // Row i is assumed to be the flow path at index i in flowPaths.
        for(i=0;i<instances;i++){
            Instance instance = data.get(i);
            try {
                int classId = clusterer.clusterInstance(instance);
                flowPaths.get(i).setClusterid(classId);
            }catch (Exception e){

                DrillDownLogger.logExceptionLog("ClusterAnalyzer","","","","Exception:",e);
            }
        }
        int flow_count_size = flowPaths.size();
        Clusters = new ArrayList<ArrayList<FlowPath>> ();


        for(i =0;i<Constants.K;i++)
        {
            Clusters.add(new ArrayList<>());
        }

        // Each path goes into the bucket that matches its cluster id.
        for(int flo_count_index=0;flo_count_index<flow_count_size;flo_count_index++) {
            Clusters.get(flowPaths.get(flo_count_index).getClusterid()).add(flowPaths.get(flo_count_index));
        }
        // The occurrence averages need cluster ids already set, and the timing step reads the
        // buckets built above.
        getAverageMethodCountperCluster(space);
        getaverageFpTimingCluster();
        calcTopContributor();
    }
    public ArrayList<ArrayList<FlowPath>> getAllClusters(){
        return Clusters;
    }


}
