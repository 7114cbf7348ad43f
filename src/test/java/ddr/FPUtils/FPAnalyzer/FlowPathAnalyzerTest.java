/*
 * Builds flowpath rows in memory and runs FlowPathAnalyzer.analyze on them. It checks cluster
 * membership, the top contributor, the average time and the method counts of each cluster. Each
 * run is stored under the next key starting at 0, and earlier runs stay retrievable. A second test
 * runs the analysis under a comma-decimal default locale and checks the rounded centroid.
 */
package ddr.FPUtils.FPAnalyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

public class FlowPathAnalyzerTest {

	/**
	 * Appends one MethodInstance to the list for id, creating the list on the first row for that
	 * id.
	 */
	static void add(HashMap<String, ArrayList<MethodInstance>> flowpaths, String id, int pid, int count, double cst) {
		MethodInstance m = new MethodInstance();
		m.flowpath_id = id;
		m.pid = pid;
		m.count = count;
		m.cst = cst;
		if (!flowpaths.containsKey(id))
			flowpaths.put(id, new ArrayList<MethodInstance>());
		flowpaths.get(id).add(m);
	}

	@Test
	public void analyzeClustersAndKeepsEachResultUnderTheNextKey() throws Exception {
		HashMap<String, ArrayList<MethodInstance>> flowpaths = new HashMap<String, ArrayList<MethodInstance>>();
		// f1 and f2 spend most of their time in pid 1 (100 and 110 against 10 and 12), while f3
		// and f4 spend it in pid 2. The assertions below expect these to form the two clusters.
		add(flowpaths, "f1", 1, 1, 100); add(flowpaths, "f1", 2, 2, 10);
		add(flowpaths, "f2", 1, 1, 110); add(flowpaths, "f2", 2, 1, 12);
		add(flowpaths, "f3", 1, 3, 10); add(flowpaths, "f3", 2, 4, 200);
		add(flowpaths, "f4", 1, 1, 12); add(flowpaths, "f4", 2, 2, 190);
		HashMap<Integer, String> names = new HashMap<Integer, String>();
		names.put(1, "servlet");
		names.put(2, "dao");
		FlowPathAnalyzer fpa = new FlowPathAnalyzer();

		ClusterAnalyzer first = fpa.analyze(flowpaths, names, 10, 2, 0);

		assertEquals(0, first.key);
		assertSame(first, fpa.isAnalyzed(0));
		assertSame(first, fpa.getClusterAnalyzerfor(0));
		// No second run has happened yet, so key 1 has nothing stored under it.
		assertNull(fpa.getClusterAnalyzerfor(1));
		int a = first.flowPaths.get(first.order.indexOf("f1")).getClusterid();
		int b = first.flowPaths.get(first.order.indexOf("f3")).getClusterid();
		assertEquals(a, first.flowPaths.get(first.order.indexOf("f2")).getClusterid());
		assertEquals(b, first.flowPaths.get(first.order.indexOf("f4")).getClusterid());
		assertEquals("servlet", first.Model.getClusterCentroids().attribute(first.topContributor[a]).name());
		assertEquals("dao", first.Model.getClusterCentroids().attribute(first.topContributor[b]).name());
		// The expected flowpath times are the sums of their cst values averaged per cluster. For
		// a, f1 is 110 and f2 is 122, giving 116. For b, f3 is 210 and f4 is 202, giving 206.
		assertEquals(116, first.avgFPtimeperCluster[a], 1e-9);
		assertEquals(206, first.avgFPtimeperCluster[b], 1e-9);
		// Rows follow space order (servlet, dao); counts are summed per cluster, or averaged.
		SpaceIdentifier space = new SpaceIdentifier();
		space.addMethodtoUTN(1);
		space.addMethodtoUTN(2);
		// Counts per cluster: servlet gives 1+1 for a and 3+1 for b; dao gives 2+1 for a and 4+2
		// for b. countperCluster[1][a] expects 3 spread over two flowpaths, which is 1.5.
		Integer[][] totals = first.getTotalMethodCountperCluster(space);
		assertEquals(Integer.valueOf(2), totals[0][a]);
		assertEquals(Integer.valueOf(4), totals[0][b]);
		assertEquals(Integer.valueOf(3), totals[1][a]);
		assertEquals(Integer.valueOf(6), totals[1][b]);
		assertEquals(1.5, first.countperCluster[1][a], 1e-9);

		// Running the same input again yields a new analyzer under key 1 and leaves the first one
		// under key 0.
		ClusterAnalyzer second = fpa.analyze(flowpaths, names, 10, 2, 0);
		assertEquals(1, second.key);
		assertSame(second, fpa.getClusterAnalyzerfor(1));
		assertSame(first, fpa.getClusterAnalyzerfor(0));
	}

	@Test
	public void analyzeRoundsCentroidsUnderACommaDecimalLocale() throws Exception {
		HashMap<String, ArrayList<MethodInstance>> flowpaths = new HashMap<String, ArrayList<MethodInstance>>();
		// With one method and times 1, 2 and 4, the expected centroid is their mean, 2.333…,
		// rounded to two places.
		add(flowpaths, "f1", 1, 1, 1);
		add(flowpaths, "f2", 1, 1, 2);
		add(flowpaths, "f3", 1, 1, 4);
		HashMap<Integer, String> names = new HashMap<Integer, String>();
		names.put(1, "servlet");
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma. The default locale is JVM-wide, so the
		// finally block puts the old one back even when an assertion fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			ClusterAnalyzer analyzer = new FlowPathAnalyzer().analyze(flowpaths, names, 10, 1, 0);

			assertNotNull(analyzer.Model);
			assertEquals(2.33, analyzer.Model.getClusterCentroids().instance(0).value(0), 1e-9);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
