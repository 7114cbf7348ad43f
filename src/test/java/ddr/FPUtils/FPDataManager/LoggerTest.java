/*
 * Checks that Logger.Log appends each line with a newline to a fixed file. The test reads only the
 * bytes past the file's earlier length, and afterwards truncates the file back to that length, or
 * deletes it if the test created it.
 */
package ddr.FPUtils.FPDataManager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class LoggerTest {

	@Test
	public void logAppendsTheLineToItsFile() throws Exception {
		File log = new File("/home/netstorm/_signing_fp.log");
		// The parent folder is created so that Log can open the file at its fixed absolute path.
		log.getParentFile().mkdirs();
		boolean existed = log.exists();
		long before = log.length();
		try {
			Logger.Log("first line");
			Logger.Log("second line");

			byte[] all = Files.readAllBytes(log.toPath());
			assertEquals("first line\nsecond line\n",
					new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8));
		} finally {
			if (!existed)
				log.delete();
			else
				try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
					file.setLength(before);
				}
		}
	}
}
