/*
 * Builds calling trees from blob strings and compares them. The test checks that repeated calls to
 * one method merge into one node and that each backend id becomes one leaf. The signature is 32
 * hex digits and depends only on the tree, while uniqueFlow also reflects the raw order.
 */
package ddr.FPUtils.FPDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlowPathSignerTest {

	static MethodCallingTree tree(String seqBlob) {
		// generateSignatureTree takes both the split tokens and the raw string.
		return new FlowPathSigner().generateSignatureTree(seqBlob.split("_"), seqBlob);
	}

	@Test
	public void repeatedCallsMergeAndEachBackendIsOneLeaf() {
		MethodCallingTree twice = tree("1_0_0_2_0_5_2_1_40_3_T:10:20_T:10:5_T:11:1_2_0_50_2_1_60_1_T:10:2_1_1_100_5");
		MethodCallingTree once = tree("1_0_0_2_0_5_2_1_30_3_T:10:10_T:11:2_1_1_90_5");
		MethodCallingTree other = tree("1_0_0_3_0_10_3_1_300_2_T:10:5_1_1_320_3");

		assertEquals("{1_{2_{10_}{11_}}}", twice.getRoot().toString());
		assertEquals(100, twice.fptime, 0);
		assertTrue(twice.GetSignature().matches("[0-9a-f]{32}"));
		assertEquals(twice.GetSignature(), once.GetSignature());
		// The raw order differs, so the per-sequence hash does too.
		assertNotEquals(twice.uniqueFlow, once.uniqueFlow);
		// other builds a different tree, so its signature must differ.
		assertNotEquals(twice.GetSignature(), other.GetSignature());
	}
}
