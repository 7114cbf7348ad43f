// Stand-in for the product's Config: the work path comes from the system property workPath, else the current folder.
package pac1.Bean;

public class Config {

	public static String getWorkPath() {
		return System.getProperty("workPath", System.getProperty("user.dir"));
	}
}
