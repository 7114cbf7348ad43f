/*
 * Writes a meta folder holding names.csv and a data folder holding two comma-separated parts, and
 * points the metaPath property at the meta folder. It then runs ExtractData on the data folder and
 * checks that rows are grouped by flowpath id across both parts. The extracted maps go straight
 * into FlowPathAnalyzer.analyze, and the test checks that the servlet-heavy flowpaths cluster
 * apart from the dao-heavy ones.
 */
package ddr.FPUtils.FPAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataExtractionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds one 15-field data row with pid in field 0, cst in field 4, count in field 6 and the
	 * flowpath id in field 13. For example, line(1, 100, 1, "f1") gives
	 * "1,0,0,0,100,0,1,0,0,0,0,0,0,f1,1".
	 */
	static String line(int pid, long cst, int count, String flowpathId) {
		return pid + ",0,0,0," + cst + ",0," + count + ",0,0,0,0,0,0," + flowpathId + ",1\n";
	}

	/**
	 * Clears the JVM-wide property so that a later test does not read this test's temporary
	 * folder.
	 */
	@After
	public void clearMetaPath() {
		System.clearProperty("metaPath");
	}

	@Test
	public void extractDataReadsTheFilesReadyForAnalyze() throws Exception {
		File meta = folder.newFolder("meta"), data = folder.newFolder("data");
		// Id 3 is the only row with 1 in the second field, and the test expects it to be left out
		// of NameofMethod.
		write(new File(meta, "names.csv"), "1,0,servlet\n2,0,dao\n3,1,not a method\n");
		// The two f2 rows are split between part1 and part2, so n_flowpaths of 4 shows that rows
		// with the same id from both files are merged.
		write(new File(data, "part1.csv"), line(1, 100, 1, "f1") + line(2, 10, 2, "f1") + line(1, 110, 1, "f2"));
		write(new File(data, "part2.csv"), line(2, 12, 1, "f2") + line(1, 10, 3, "f3") + line(2, 200, 4, "f3")
				+ line(1, 12, 1, "f4") + line(2, 190, 2, "f4"));
		System.setProperty("metaPath", meta.getPath());
		DataExtraction de = new DataExtraction();

		de.ExtractData(data.getPath());

		assertEquals(4, de.n_flowpaths);
		assertEquals(4, de.flowpaths.size());
		assertEquals(2, de.flowpaths.get("f3").size());
		// Index 1 of f3 is its second row in file order, the pid 2 row with cst 200 and count 4.
		assertEquals(200, de.flowpaths.get("f3").get(1).cst, 0);
		assertEquals(4, de.flowpaths.get("f3").get(1).count);
		assertEquals("servlet", de.NameofMethod.get(1));
		assertEquals("dao", de.NameofMethod.get(2));
		assertFalse(de.NameofMethod.containsKey(3));

		ClusterAnalyzer analyzer = new FlowPathAnalyzer().analyze(de.flowpaths, de.NameofMethod, 10, 2, 0);
		// order lists the flowpath ids at the same indexes as flowPaths, so indexOf maps an id to
		// its FlowPath.
		int f1 = analyzer.flowPaths.get(analyzer.order.indexOf("f1")).getClusterid();
		int f3 = analyzer.flowPaths.get(analyzer.order.indexOf("f3")).getClusterid();
		assertEquals(f1, analyzer.flowPaths.get(analyzer.order.indexOf("f2")).getClusterid());
		assertEquals(f3, analyzer.flowPaths.get(analyzer.order.indexOf("f4")).getClusterid());
		assertEquals(2, analyzer.getAllClusters().get(f3).size());
	}
}
