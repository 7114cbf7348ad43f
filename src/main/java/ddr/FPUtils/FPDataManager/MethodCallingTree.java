/*
 * Holds the call tree that FlowPathSigner builds, along with its linear-flow hash and time.
 * GetSignature hashes the tree's nested brace form, and that hash is the key fpSignature groups
 * by.
 */
package ddr.FPUtils.FPDataManager;

import java.security.MessageDigest;
import java.util.HashSet;

import pac1.Bean.DrillDownLogger;

public class MethodCallingTree {

	MethodCallingTreeNode root;	
	HashSet<String> fpinstance = null;
	public String uniqueFlow = "";
	public double fptime = 0;

	public void addFP(String fpID){
		if(fpinstance == null)
			fpinstance = new HashSet<String>();
		
		fpinstance.add(fpID);
	}
	
	public MethodCallingTreeNode getRoot() {
		return root;
	}

	public void setRoot(MethodCallingTreeNode root) {
		this.root = root;
	}
	
	
	/**
	 * Needs a root, because root.toString() runs outside the try. Only an exception thrown from
	 * MD5 falls back to the tree string's hashCode.
	 */
	public String GetSignature(){
		
		DrillDownLogger.logDebugLog("MethodCallingTree", "", "", "", "GetSignature Called...");
		
		String tree = root.toString();
		
			try{
				
				return MD5(tree);
				
			}catch(Exception e){
				DrillDownLogger.logExceptionLog("MethodCallingTree", "", "", "", "Exception:", e);
			return tree.hashCode()+"";
		}
	}
	
	public String MD5(String md5) {
		StringBuffer hexString  =new StringBuffer();
		   try {
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        md.update(md5.getBytes());
		        byte[] array = md.digest();
		        
		       
		        for (int i = 0; i < array.length; i++) {
		          hexString.append(Integer.toString((array[i] & 0xff) + 0x100, 16).substring(1));
		      }
		    } catch (Exception e) {
		    	DrillDownLogger.logExceptionLog("MethodCallingTree", "","","","Exception:", e);
		   }
		    return hexString.toString();
		}
	
}
