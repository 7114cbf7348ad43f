package ddr.FPUtils.FPDataManager;

import java.security.MessageDigest;

import pac1.Bean.DrillDownLogger;

public class FlowPathSigner {

	/**
	 * Rebuilds a call tree from blob tokens and records a brace-nested trace of method ids and
	 * backend pids. uniqueFlow is the MD5 of that trace. fptime is the timestamp of the last
	 * record parsed.
	 */
	public MethodCallingTree generateSignatureTree(String[] tokens,String seqBlob){
		
		StringBuilder signationValue = new StringBuilder();
		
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
					
					try{
						mid = Integer.parseInt(mTokenParts[0]);
					}catch(Exception e){
						String[] v = mToken.split(":");
						
						if(v.length>1){
							String pid = v[1];
							
							int PID = Integer.parseInt(pid);
							
							signationValue.append("{"+PID+"}");
						}
						if (idx>=tokens.length)
							break;
						continue;
					}
					
					try{
						int id = Integer.parseInt(tokens[idx++].split(":")[0]);  
						// Overwritten for every record, so only the last timestamp survives.
						total_t = Double.parseDouble(tokens[idx++]);
						if(id == 1 ){
			                 String endMethod = tokens[idx++];				                
			                 String nawA="";
			                 if(idx<tokens.length)
			                	  nawA = tokens[idx];
			                  
			                  // Each backend pid becomes one leaf under the current method,
			                  // however often it is called.
			                  while(nawA.startsWith("T")){
			                	  try{				                		  
			                		  
			                		  String trac = nawA;				                		  
			                		  String splt[] = trac.split(":");
			                		  
			                		  int pid = Integer.parseInt(splt[1]);
			                		  

			                		  signationValue.append("{"+pid+"}");
			                		 
			                	      if(!m.hasChildWithID(pid)){
			                	    	  MethodCallingTreeNode aa = new MethodCallingTreeNode(pid,m) ;
			                	    	  m.addChild(aa);
			                	      }
			                	  }
			                	  catch(Exception e){
			                		  e.printStackTrace();
			                	  }
			                	  idx++;				                	  
			                	  if(idx>=tokens.length){
			                		  break;
			                	  }
			                	  nawA = tokens[idx];
			                  }
		                		  // An exit closes the brace for the current method and moves back
		                		  // up to its caller.
		                		  signationValue.append("}");
			                	  m = m.Parent;
							
						}
						else{															
							// The first entry becomes the root. addChild returns an existing child
							// with the same id, so repeated calls merge into one node.
							if(isRoot){
								MethodCallingTreeNode p = new MethodCallingTreeNode(mid) ;
								signationValue.append("{"+mid);
								mtree.setRoot(p);
								m = p;
								isRoot = false;
							}
							else{
								MethodCallingTreeNode aa = new MethodCallingTreeNode(mid) ;
								signationValue.append("{"+mid);
								aa.setParent(m);
								m = m.addChild(aa);
							}							
						}
					}catch(Exception exception){
						DrillDownLogger.logExceptionLog("FlowPathSigner", "", "", "", "Exception:", exception);
						}
				}
				
				mtree.uniqueFlow = MD5(signationValue.toString());
				mtree.fptime = total_t;
				return mtree;
	}
	
	
	/**
	 * Returns 32 lowercase hex characters, or "" if MD5 is unavailable.
	 */
	public String MD5(String md5) {
		StringBuffer hexString  =new StringBuffer();
		   try {
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        md.update(md5.getBytes());
		        byte[] array = md.digest();
		        
		       
		        for (int i = 0; i < array.length; i++) {
		          // Adding 0x100 keeps a leading zero. For example, 0x0a becomes "10a", then "0a".
		          hexString.append(Integer.toString((array[i] & 0xff) + 0x100, 16).substring(1));
		      }
		    } catch (Exception e) {
		    	DrillDownLogger.logExceptionLog("FlowPathSigner", "", "", "", "Exception:", e);
		   }
		    return hexString.toString();
		}
}
