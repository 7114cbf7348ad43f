/*
 * Builds one seq.bin file under workPath/logs/TR7/f1/nd/sqb that holds a plain blob, a gzipped
 * blob, and a two-part gzipped blob reached through a gzipped index. It also writes
 * backendNames.csv and six pipe-separated rows that point at these blobs, plus inline and empty
 * cases. The tests check how fpSignature groups the rows, how collectFPMethodDetails clusters
 * them, the blob files it writes under tmp/seqBlob, and its null result when no row has a blob.
 */
package ddr.FPUtils.FPDataManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ddr.FPUtils.FPAnalyzer.ClusterAnalyzer;
import ddr.FPUtils.FPAnalyzer.FlowPath;
import weka.core.Instances;

public class FPMethodTimingStatTest {

	@Rule
	public TemporaryFolder work = new TemporaryFolder();

	static final String INLINE = "1_0_0_2_0_5_2_1_40_3_T:10:20_2_0_50_2_1_60_1_1_1_100_5";
	static final String B_BLOB = "1_0_0_2_0_8_2_1_48_4_T:10:25_2_0_55_2_1_70_1_1_1_120_6";
	static final String A_BLOB = "1_0_0_2_0_5_2_1_30_3_T:10:10_1_1_90_5";
	static final String C_PART1 = "1_0_0_3_0_10_", C_PART2 = "3_1_300_2_1_1_320_3";

	ArrayList<String> rows = new ArrayList<String>();

	static byte[] gzip(String s) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(s.getBytes(StandardCharsets.UTF_8));
		gz.close();
		return out.toByteArray();
	}

	/**
	 * Builds a 14-field row: id in field 0, the blob file name seq.bin in field 3, location in
	 * field 10, then dbCallouts, status and methodCount in fields 11 to 13.
	 */
	static String row(String id, String location, String dbCallouts, String status, String methodCount) {
		return id + "|0|0|seq.bin|0|0|0|0|0|0|" + location + "|" + dbCallouts + "|" + status + "|" + methodCount;
	}

	@Before
	public void writeBlobs() throws Exception {
		// Points the Config stub, and so every work-relative path, at the temporary folder.
		// clearWorkPath removes the property again.
		System.setProperty("workPath", work.getRoot().getPath());
		// The folder is laid out to match the rows: TR7 goes with TRId "7", and f1 goes with the
		// id in each location string.
		File dir = new File(work.getRoot(), "logs/TR7/f1/nd/sqb");
		dir.mkdirs();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The three bytes of padding put A at offset 3 rather than 0, so a reader that ignores the
		// offset would read the wrong bytes.
		file.write("pad".getBytes(StandardCharsets.UTF_8));
		int aAt = file.size();
		file.write(A_BLOB.getBytes(StandardCharsets.UTF_8));
		byte[] b = gzip(B_BLOB), c1 = gzip(C_PART1), c2 = gzip(C_PART2);
		int bAt = file.size();
		file.write(b);
		int c1At = file.size();
		file.write(c1);
		int c2At = file.size();
		file.write(c2);
		// Index entries: fields 4 and 8 add up to the offset, field 9 is the length.
		byte[] index = gzip("2|0,0,0,0," + c1At + ",0,0,0,0," + c1.length + "|0,0,0,0,0,0,0,0," + c2At + "," + c2.length);
		int indexAt = file.size();
		file.write(index);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "seq.bin"))) {
			file.writeTo(out);
		}
		Files.write(new File(work.getRoot(), "logs/TR7/backendNames.csv").toPath(),
				"1,OrderServlet.doGet\n2,OrderDao.find\n3,PriceUtil.compute\n10,orders-db\n".getBytes(StandardCharsets.UTF_8));

		// Rows cover each location form: inline blob (101), gzipped at an offset (102), plain at
		// an offset (103), parts through an index (104), no location (105), and a second inline
		// tree (106).
		rows.add(row("101", INLINE, "1", "200", "3"));
		rows.add(row("102", "B:f1:" + bAt + ":" + b.length, "1", "200", "3"));
		rows.add(row("103", "A:f1:" + aAt + ":" + A_BLOB.length(), "1", "200", "2"));
		rows.add(row("104", "C:x:f1:" + indexAt + ":" + index.length, "0", "200", "2"));
		rows.add(row("105", "", "0", "200", "0"));
		rows.add(row("106", "1_0_0_3_0_10_3_1_280_2_1_1_300_3", "0", "200", "2"));
	}

	@After
	public void clearWorkPath() {
		System.clearProperty("workPath");
	}

	/**
	 * Signature keys are not known in advance, so a group is found by one of its flowpath ids. The
	 * method returns null when no group holds that id.
	 */
	static FPSignerDTO groupOf(Iterable<FPSignerDTO> groups, String flowpathId) {
		for (FPSignerDTO dto : groups)
			if (dto.fpinstances.contains(flowpathId))
				return dto;
		return null;
	}

	@Test
	public void fpSignatureGroupsBlobsOfEveryStorageByTree() {
		java.util.HashMap<String, FPSignerDTO> stats = new FPMethodTimingStat().fpSignature(rows, "7");

		assertEquals(2, stats.size());
		FPSignerDTO x = groupOf(stats.values(), "101");
		// Group members are expected in row order. Their times, between min 90 and max 120, sum to
		// 310, which gives the 310/3 average.
		assertEquals(Arrays.asList("101", "102", "103"), x.fpinstances);
		assertEquals(3, x.count);
		assertEquals(90, x.min, 0);
		assertEquals(120, x.max, 0);
		assertEquals(310 / 3.0, x.avg, 1e-9);
		FPSignerDTO y = groupOf(stats.values(), "104");
		assertEquals(Arrays.asList("104", "106"), y.fpinstances);
		assertEquals(300, y.min, 0);
		assertEquals(320, y.max, 0);
		assertEquals(310, y.avg, 1e-9);
	}

	@Test
	public void collectFPMethodDetailsClustersBySelfTimeAndWritesBlobs() throws Exception {
		ClusterAnalyzer analyzer = FPMethodTimingStat.collectFPMethodDetails(rows, "7", 10, 2);

		HashSet<HashSet<String>> clusters = new HashSet<HashSet<String>>();
		for (ArrayList<FlowPath> cluster : analyzer.getAllClusters()) {
			HashSet<String> ids = new HashSet<String>();
			for (FlowPath fp : cluster)
				ids.add(fp.getFlowpath_id());
			clusters.add(ids);
		}
		assertEquals(new HashSet<HashSet<String>>(Arrays.asList(new HashSet<String>(Arrays.asList("101", "102", "103")),
				new HashSet<String>(Arrays.asList("104", "106")))), clusters);

		Instances centroids = analyzer.Model.getClusterCentroids();
		int x = analyzer.flowPaths.get(analyzer.order.indexOf("101")).getClusterid();
		int y = analyzer.flowPaths.get(analyzer.order.indexOf("104")).getClusterid();
		assertEquals("OrderServlet.doGet", centroids.attribute(analyzer.topContributor[x]).name());
		assertEquals("PriceUtil.compute", centroids.attribute(analyzer.topContributor[y]).name());
		// Self time of method 2: its calls minus the backend time, summed per flowpath (25, 30, 15).
		assertEquals(23.33, centroids.instance(x).value(centroids.attribute("OrderDao.find")), 1e-9);
		// Cluster x holds three flowpaths, so the self times 25, 30 and 15 average to 70/3 and are
		// expected rounded to 23.33.
		assertEquals(30, centroids.instance(y).value(centroids.attribute("OrderServlet.doGet")), 1e-9);

		// Each blob read from seq.bin is expected in tmp/seqBlob as sqb<row id>.File. A is stored
		// as it stands, B is gunzipped, and the two C parts are gunzipped and joined in index
		// order.
		File seqBlob = new File(work.getRoot(), "tmp/seqBlob");
		assertArrayEquals(A_BLOB.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(seqBlob, "sqb103.File").toPath()));
		assertEquals(B_BLOB, new String(Files.readAllBytes(new File(seqBlob, "sqb102.File").toPath()), StandardCharsets.UTF_8));
		assertEquals(C_PART1 + C_PART2, new String(Files.readAllBytes(new File(seqBlob, "sqb104.File").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void collectFPMethodDetailsReturnsNullWhenNoRowHasABlob() {
		// Row 105 has an empty location, so no row yields a blob.
		ArrayList<String> noBlobs = new ArrayList<String>(Arrays.asList(row("105", "", "0", "200", "0")));

		assertNull(FPMethodTimingStat.collectFPMethodDetails(noBlobs, "7", 10, 2));
	}
}
