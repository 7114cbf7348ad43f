/*
 * Holds an empty entry point that does nothing.
 */
package ddr.FPUtils.FPDataManager;

public class Main {

	public static void main(String[] args){
	}
}
