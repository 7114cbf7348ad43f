package ddr.FPUtils.FPAnalyzer;

/**
 * Static and shared. analyze overwrites N and K on every call, so all later work reads the latest
 * values.
 */
public class Constants {
    //Variables that specify the number of Top N meaningful methods and number of clusters to analyze
    public static int N =10;
    public static int K=5;
}
