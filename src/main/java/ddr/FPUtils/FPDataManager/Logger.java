/*
 * Appends a line to a fixed log file, reopening and closing the shared static writer on every Log
 * call.
 */
package ddr.FPUtils.FPDataManager;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class Logger {
	
	public static BufferedWriter bw;
	
	
	public static void init(){
		try{
		bw = new BufferedWriter(new FileWriter("/home/netstorm/_signing_fp.log",true));
		}catch(Exception exception){
			exception.printStackTrace();
		}
		
	}
	
	public static void Log(String txt){
		
		init();
		
		try{
			bw.write(txt+"\n");
			bw.close();
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}
	

}
