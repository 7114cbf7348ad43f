// Stand-in for the product's TransactionTracingExecuteQuery: the product answers from its database;
// this one reads <work path>/logs/TR<trNum>/backendNames.csv, one "id,name" a line.
package TransactionTracingEX.jdbc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import pac1.Bean.Config;

public class TransactionTracingExecuteQuery {

	public TransactionTracingExecuteQuery(String trNum) {
	}

	/**
	 * ids is comma-separated, as "3, 7, 10". Returns the names of those ids that the file holds.
	 */
	public Map<Integer, String> getBackendName(int trNum, String ids) throws IOException {
		HashSet<String> wanted = new HashSet<String>();
		for (String id : ids.split(","))
			wanted.add(id.trim());
		HashMap<Integer, String> names = new HashMap<Integer, String>();
		String file = Config.getWorkPath() + "/logs/TR" + trNum + "/backendNames.csv";
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.indexOf(',');
				if (comma > 0 && wanted.contains(line.substring(0, comma).trim()))
					names.put(Integer.parseInt(line.substring(0, comma).trim()), line.substring(comma + 1));
			}
		}
		return names;
	}
}
