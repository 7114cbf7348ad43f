// Stand-in for the product's DrillDownLogger: the calling product logs through its own; this one writes each line to standard error.
package pac1.Bean;

public class DrillDownLogger {

	public static void logExceptionLog(String className, String methodName, String a, String b, String msg, Exception e) {
		System.err.println("EXCEPTION " + className + " " + methodName + " " + a + " " + b + " " + msg);
		e.printStackTrace();
	}

	public static void logDebugLog(String className, String methodName, String a, String b, String msg) {
		System.err.println("DEBUG " + className + " " + methodName + " " + a + " " + b + " " + msg);
	}

	public static void logInfoLog(String className, String methodName, String a, String b, String msg) {
		System.err.println("INFO " + className + " " + methodName + " " + a + " " + b + " " + msg);
	}
}
