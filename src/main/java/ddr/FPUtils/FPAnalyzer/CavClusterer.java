/*
 * Loads CSV text from a stream into Weka instances and runs k-means over them with Constants.K
 * clusters. InputStreamSource must be called before cluster, because cluster reads the shared data
 * field that loading fills. Before the model and data go to ClusterAnalyzer.formClusters, cluster
 * rounds every centroid value to two decimals. Exceptions from loading or clustering are logged
 * and then swallowed, so the caller gets no error back.
 */
package ddr.FPUtils.FPAnalyzer;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pac1.Bean.DrillDownLogger;

import weka.clusterers.SimpleKMeans;
import weka.core.Instances;
import weka.core.converters.CSVLoader;

public class CavClusterer {
    /**
     * Filled by InputStreamSource; it is still null if loading fails before the first call
     * succeeds.
     */
    public Instances data; //data for clustering
    public int space;

    public CavClusterer(){
        space = -1;
    }
    public void InputStreamSource(InputStream stream)
    {
        try {
            CSVLoader loader = new CSVLoader();
            loader.setSource(stream);
            data = loader.getDataSet();
        }
        catch (Exception e){

            DrillDownLogger.logExceptionLog("CavClusterer","","","","Exception:",e);
        }
    }
    public void cluster(ClusterAnalyzer Analyzer,SpaceIdentifier space)
    {
        try {
            SimpleKMeans clusterer = new SimpleKMeans();
            // The number of clusters comes from the shared Constants.K, which ClusterAnalyzer also
            // uses to size its arrays, so the two must agree.
            clusterer.setNumClusters(Constants.K);

            clusterer.buildClusterer(data);
            int val;

            for(int i =0;i<clusterer.getClusterCentroids().numInstances();i++)
            {
                val = clusterer.getClusterCentroids().instance(i).numAttributes();
                for(int j=0;j<val;j++)
                {
                    // Rounds each centroid value to at most two decimals, e.g. 12.3456 becomes
                    // 12.35, with a decimal point whatever the default locale.
                    String value = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(clusterer.getClusterCentroids().instance(i).value(j));
                    clusterer.getClusterCentroids().instance(i).setValue(j,Double.parseDouble(value));
                }

            }
            // The ClusterAnalyzer assigns each flow path to a cluster and computes its averages
            // from this model and these rows.
            Analyzer.formClusters(clusterer,data,space);
            for(int i =0;i<clusterer.getClusterCentroids().numInstances();i++)
            {
                val = clusterer.getClusterCentroids().instance(i).numAttributes();
                float sum=0f;
                for(int j=0;j<val;j++)
                {
                    sum += clusterer.getClusterCentroids().instance(i).value(j);
                }
                String value = new DecimalFormat("#.###").format(sum);
            }

        }catch (Exception e){

            DrillDownLogger.logExceptionLog("CavClusterer","","","","Exception:",e);
        }
    }
}
