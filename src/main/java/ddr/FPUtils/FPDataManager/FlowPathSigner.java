/*
 * Rebuilds one flowpath's call tree from its tokens and hashes the flat call order.
 */
package ddr.FPUtils.FPDataManager;

import java.security.MessageDigest;

import pac1.Bean.DrillDownLogger;

public class FlowPathSigner {

	/**
	 * Walks the tokens as entry and exit steps and tracks the current node m. It writes a brace
	 * string in call order, for example entry 5, entry 7, backend 9, exit 7, exit 5 gives
	 * "{5{7{9}}}". The MD5 of that string is uniqueFlow, and fptime is the last timestamp parsed.
	 * The tree merges repeated same-id children, so two flows that differ only in repeat counts
	 * get different uniqueFlow values but the same tree.
	 */
	public MethodCallingTree generateSignatureTree(String[] tokens,String seqBlob){
		
		StringBuilder signatureValue = new StringBuilder();
		
		 int idx = 0;
	      int top = -1;

	      MethodCallingTree mtree = new MethodCallingTree();
	  

				MethodCallingTreeNode m = null;
				boolean isRoot = true;
				
				double total_t = 0;
				while(idx < tokens.length){
					String mToken =tokens[idx++];
					
					String[] mTokenParts = mToken.split(":");
					
					int mid = -1;
					
					// A token whose first field is not an integer is not a step; if it has a
					// second field, that field is appended as "{pid}" with no tree node.
					try{
						mid = Integer.parseInt(mTokenParts[0]);
					}catch(Exception e){
						
						if(mTokenParts.length>1){
							String pid = mTokenParts[1];
							
							int PID = Integer.parseInt(pid);
							
							signatureValue.append("{"+PID+"}");
						}
						if (idx>=tokens.length)
							break;
						continue;
					}
					
					try{
						int kind = Integer.parseInt(tokens[idx++].split(":")[0]);  
						total_t = Double.parseDouble(tokens[idx++]);
						if(kind == 1 ){
			                 String endMethod = tokens[idx++];				                
			                 String nextToken="";
			                 if(idx<tokens.length)
			                	  nextToken = tokens[idx];
			                  
			                  // Backend tokens after an exit become leaf children of the method
			                  // that is exiting, one for each distinct id, before m moves up to
			                  // the parent.
			                  while(nextToken.startsWith("T")){
			                	  try{				                		  
			                		  
			                		  String splt[] = nextToken.split(":");
			                		  
			                		  int pid = Integer.parseInt(splt[1]);
			                		  

			                		  signatureValue.append("{"+pid+"}");
			                		 
			                	      if(!m.hasChildWithID(pid)){
			                	    	  MethodCallingTreeNode child = new MethodCallingTreeNode(pid,m) ;
			                	    	  m.addChild(child);
			                	      }
			                	  }
			                	  catch(Exception e){
			                		  e.printStackTrace();
			                	  }
			                	  idx++;				                	  
			                	  if(idx>=tokens.length){
			                		  break;
			                	  }
			                	  nextToken = tokens[idx];
			                  }
		                		  signatureValue.append("}");
			                	  m = m.Parent;
							
						}
						else{															
							// The first entry becomes the root, and each later entry goes under
							// the current node. addChild returns an existing child with the same
							// id, so repeated calls descend into one shared node.
							if(isRoot){
								MethodCallingTreeNode p = new MethodCallingTreeNode(mid) ;
								signatureValue.append("{"+mid);
								mtree.setRoot(p);
								m = p;
								isRoot = false;
							}
							else{
								MethodCallingTreeNode child = new MethodCallingTreeNode(mid) ;
								signatureValue.append("{"+mid);
								child.setParent(m);
								m = m.addChild(child);
							}							
						}
					}catch(Exception exception){
						DrillDownLogger.logExceptionLog("FlowPathSigner", "", "", "", "Exception:", exception);
						}
				}
				
				mtree.uniqueFlow = MD5(signatureValue.toString());
				mtree.fptime = total_t;
				return mtree;
	}
	
	
	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits. Adding
	 * 0x100 and dropping the first character keeps leading zeros, so byte 0x0a becomes "10a" and
	 * then "0a". The result is "" if the digest throws.
	 */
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
		    	DrillDownLogger.logExceptionLog("FlowPathSigner", "", "", "", "Exception:", e);
		   }
		    return hexString.toString();
		}
}
