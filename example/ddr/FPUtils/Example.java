/*
 * Runs both entry points of FPMethodTimingStat on one rows file and prints what they return. It
 * prints the timing statistics of each signature group from fpSignature, then the clusters from
 * collectFPMethodDetails. Both calls read the same row list and TRId. The clustering call also
 * parses args[2] and args[3] as integers, so a non-number there ends the run with a
 * NumberFormatException.
 */
package ddr.FPUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import ddr.FPUtils.FPAnalyzer.ClusterAnalyzer;
import ddr.FPUtils.FPAnalyzer.FlowPath;
import ddr.FPUtils.FPDataManager.FPMethodTimingStat;
import ddr.FPUtils.FPDataManager.FPSignerDTO;

/**
 * The caller's part: args are the FPDetails rows file, TRId, top and the cluster count.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ArrayList<String> rows = new ArrayList<String>(Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8));
		String TRId = args[1];

		for (Map.Entry<String, FPSignerDTO> e : new FPMethodTimingStat().fpSignature(rows, TRId).entrySet()) {
			FPSignerDTO dto = e.getValue();
			System.out.println("signature " + e.getKey() + ": count " + dto.count + ", min " + dto.min + ", max "
					+ dto.max + ", avg " + dto.avg + ", flowpaths " + dto.fpinstances);
		}

		ClusterAnalyzer analyzer = FPMethodTimingStat.collectFPMethodDetails(rows, TRId,
				Integer.parseInt(args[2]), Integer.parseInt(args[3]));
		// collectFPMethodDetails returns null when no row carries a blob, as
		// FPMethodTimingStatTest expects, so the cluster loop below is only reached after this
		// check.
		if (analyzer == null) {
			System.out.println("no row had a blob");
			return;
		}
		ArrayList<ArrayList<FlowPath>> clusters = analyzer.getAllClusters();
		for (int c = 0; c < clusters.size(); c++) {
			ArrayList<String> ids = new ArrayList<String>();
			for (FlowPath fp : clusters.get(c))
				ids.add(fp.getFlowpath_id());
			// avgFPtimeperCluster and topContributor use the same cluster number c as
			// getAllClusters. topContributor[c] is an attribute index into the centroid Instances,
			// and those attribute names are the method names.
			System.out.println("cluster " + c + ": flowpaths " + ids + ", average time " + analyzer.avgFPtimeperCluster[c]
					+ ", top contributor " + analyzer.Model.getClusterCentroids().attribute(analyzer.topContributor[c]).name());
		}
	}
}
