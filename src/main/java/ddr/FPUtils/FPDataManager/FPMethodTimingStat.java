/*
 * Turns flowpath records into timing data, in two ways. Each record is a pipe-separated line that
 * says where its method-call sequence is stored, either inline, as a plain block, as a gzip block,
 * or as a gzip index of gzip blocks. fpSignature rebuilds each sequence into a call tree with
 * FlowPathSigner and groups flowpaths whose trees hash alike, keeping count, min, max and average
 * time per group. collectFPMethodDetails replays each sequence on a stack to get per-method self
 * time and per-backend time. It then adds three per-flowpath metrics and passes everything, with
 * backend names from a query, to FlowPathAnalyzer for clustering.
 */
package ddr.FPUtils.FPDataManager;

import TransactionTracingEX.jdbc.TransactionTracingExecuteQuery;
import TransactionTracingEX.operationBean.TransactionTracing;

import ddr.FPUtils.FPAnalyzer.ClusterAnalyzer;
import ddr.FPUtils.FPAnalyzer.FlowPathAnalyzer;
import ddr.FPUtils.FPAnalyzer.MethodInstance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.LogManager;

import pac1.Bean.Config;
import pac1.Bean.DrillDownLogger;
import pac1.Bean.FlowpathMethodInfoDTO;

public class FPMethodTimingStat {
	private static final org.apache.logging.log4j.Logger logger = LogManager.getLogger(FPMethodTimingStat.class);

	/**
	 * Returns a map from tree signature to stats; the map is empty if nothing could be parsed. One
	 * try block covers the whole loop, so the first bad record ends processing and the groups
	 * built so far are returned.
	 */
	public HashMap<String, FPSignerDTO> fpSignature(ArrayList<String> FPDetails,String TRId) {
		logger.debug("inside  services   --");
		HashMap<String, FPSignerDTO> methodSignatureStats = new HashMap<>();

		HashMap<String, String> flowpathSignatures = new HashMap<>();
		
		try {
			logger.debug("FPDetails size: {}", FPDetails.size());
			for (int i = 0; i < FPDetails.size(); i++) {
				// Field 0 is the flowpath id, field 3 is the sequence blob file name and field 10
				// says where the sequence is stored; a record with fewer than 11 fields throws.
				String[] tokens = FPDetails.get(i).split("\\|");
				String flowpathId = tokens[0];
				String fileNameOffsetString = tokens[10];
				String SequenceBlobName = tokens[3];

				if (fileNameOffsetString == null || fileNameOffsetString.equals(""))
					continue;

				// When the location string has none of the A, B or C prefixes, it is used as the
				// sequence itself.
				String seqBlob = fileNameOffsetString;
				// B: compressed block, A: uncompressed block, C: compressed index of compressed blocks
				if (fileNameOffsetString.startsWith("B")) {
					// Layout is B:file:offset:length, and the gzip block at that byte offset of
					// the blob file is inflated.
					tokens = fileNameOffsetString.split(":");

					String FileName = tokens[1];
					long offset = Long.parseLong(tokens[2]);
					int length = Integer.parseInt(tokens[3]);

					seqBlob = (decompressFile(Config.getWorkPath() + "/logs/TR" + TRId
							+ "/" + FileName + "/nd/sqb/" + SequenceBlobName, offset, length)).trim();

				} else if (fileNameOffsetString.startsWith("A")) {
					// Layout is A:file:offset:length, read as raw bytes with no decompression.
					tokens = fileNameOffsetString.split(":");

					String FileName = tokens[1];
					long offset = Long.parseLong(tokens[2]);
					int length = Integer.parseInt(tokens[3]);
					seqBlob = getDataFromFile(Config.getWorkPath() + "/logs/TR" + TRId
							+ "/" + FileName + "/nd/sqb/" + SequenceBlobName, offset, length);
				} else if (fileNameOffsetString.startsWith("C")) {
					// The C layout has one more field before the file name, so the file, offset
					// and length sit in fields 2 to 4.
					tokens = fileNameOffsetString.split(":");
					String FileName = tokens[2];
					long offset = Long.parseLong(tokens[3]);
					int length = Integer.parseInt(tokens[4]);
					String blobFile = Config.getWorkPath() + "/logs/TR" + TRId + "/"
							+ FileName + "/nd/sqb/" + SequenceBlobName;

					// The inflated index reads "count|entry|entry...", and each entry is a
					// comma-separated list.
					tokens = (decompressFile(blobFile, offset, length)).trim().split("\\|");
					int size = Integer.parseInt(tokens[0].trim());
					seqBlob = "";

					for (int j = 0; j < size; j++) {
						String[] entryTokens = tokens[j + 1].split(",");

						// An entry's block starts at field 4 plus field 8, so 1000 and 240 read
						// 240 bytes past offset 1000; the inflated pieces are joined in index
						// order.
						offset = Long.parseLong(entryTokens[4])
								+ Long.parseLong(entryTokens[8]);

						length = Integer.parseInt(entryTokens[9]);
						seqBlob += decompressFile(blobFile, offset, length);
					}
				}
				

				tokens = seqBlob.split("_");
				
				FlowPathSigner fpSigner = new FlowPathSigner();
				
				MethodCallingTree mtree =  fpSigner.generateSignatureTree(tokens, seqBlob);
				
				
				String UniqueFlow =  mtree.uniqueFlow ;
				
				
				String Signature = "";
				
						
				// Flows with the same linear hash reuse the first tree signature, so GetSignature
				// runs once for each distinct call sequence.
				if(!flowpathSignatures.containsKey(UniqueFlow)){					
					flowpathSignatures.put(UniqueFlow, mtree.GetSignature());
				}
				
				Signature = flowpathSignatures.get(UniqueFlow);
				
				// min starts at Double.MAX_VALUE so that the first time always replaces it.
				if(!methodSignatureStats.containsKey(Signature)){
					
					FPSignerDTO dto = new FPSignerDTO();
					
					dto.min = Double.MAX_VALUE;
					dto.max = Double.MIN_VALUE;
					dto.avg = 0;	
					dto.fpinstances = new ArrayList<>();
					dto.count = 0;
					
					
					methodSignatureStats.put(Signature,dto);
				}
			
				
				methodSignatureStats.get(Signature).count++;
				methodSignatureStats.get(Signature).fpinstances.add(flowpathId);	
				methodSignatureStats.get(Signature).max = (methodSignatureStats.get(Signature).max < mtree.fptime  ? mtree.fptime : methodSignatureStats.get(Signature).max);				
				methodSignatureStats.get(Signature).min = methodSignatureStats.get(Signature).min > mtree.fptime ?  mtree.fptime : methodSignatureStats.get(Signature).min ;
				// The running mean uses the count before this record: an average of 10 over 2
				// records plus a new time of 16 gives (10*2+16)/3 = 12.
				int count = methodSignatureStats.get(Signature).count -1;	
				double davg = methodSignatureStats.get(Signature).avg;
				double fandavg = (davg  * count +   mtree.fptime)/(count +1);
				methodSignatureStats.get(Signature).avg = (fandavg);
			}
			
			logger.debug( "Map Size---: {}", methodSignatureStats.size() );
			
		}
		catch (Exception exception) {
			DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", exception);			
		}
		
		return methodSignatureStats;

	}




	/**
	 * Returns the FlowPathAnalyzer result for three clusters, or null when no record yields
	 * instances or when anything throws, including the backend-name query.
	 */
	public static ClusterAnalyzer collectFPMethodDetails(ArrayList<String> FPDetails,String TRId,int lowerbound,int upperbound) {
		logger.debug("inside  services   --");
		
		HashMap<String,ArrayList<MethodInstance>> fpInstances = new HashMap<>();
		HashSet<Integer> pIdSet = new HashSet<Integer>();
		try{

		for (int i = 0; i < FPDetails.size(); i++) {

			String[] tokens = FPDetails.get(i).split("\\|");
			String flowpathId = tokens[0];
			String fileNameOffsetString = tokens[10];
			String SequenceBlobName = tokens[3];

			// Fields 11, 12 and 13 hold the DB callout count, the status code and the method
			// count, and they are parsed as doubles further down.
			String methodCountString = tokens[13];
			String DBCallOutString = tokens[11];
			String StatusCodeString = tokens[12];

			ArrayList<MethodInstance> listMethodInstance = new ArrayList<MethodInstance>();

			if (fileNameOffsetString == null || fileNameOffsetString.equals(""))
				continue;

			
			String seqBlob = fileNameOffsetString;
			if (fileNameOffsetString.startsWith("B")) {
				tokens = fileNameOffsetString.split(":");

				String FileName = tokens[1];
				long offset = Long.parseLong(tokens[2]);
				int length = Integer.parseInt(tokens[3]);

				seqBlob = (decompressFile(Config.getWorkPath() + "/logs/TR" + TRId
						+ "/" + FileName + "/nd/sqb/" + SequenceBlobName, offset, length)).trim();

			} else if (fileNameOffsetString.startsWith("A")) {
				tokens = fileNameOffsetString.split(":");

				String FileName = tokens[1];
				long offset = Long.parseLong(tokens[2]);
				int length = Integer.parseInt(tokens[3]);
				seqBlob = getDataFromFile(Config.getWorkPath() + "/logs/TR" + TRId
						+ "/" + FileName + "/nd/sqb/" + SequenceBlobName, offset, length);
			} else if (fileNameOffsetString.startsWith("C")) {
				tokens = fileNameOffsetString.split(":");
				String FileName = tokens[2];
				long offset = Long.parseLong(tokens[3]);
				int length = Integer.parseInt(tokens[4]);
				String blobFile = Config.getWorkPath() + "/logs/TR" + TRId + "/"
						+ FileName + "/nd/sqb/" + SequenceBlobName;

				tokens = (decompressFile(blobFile, offset, length)).trim().split("\\|");
				int size = Integer.parseInt(tokens[0].trim());
				seqBlob = "";

				for (int j = 0; j < size; j++) {
					String[] entryTokens = tokens[j + 1].split(",");

					offset = Long.parseLong(entryTokens[4])
							+ Long.parseLong(entryTokens[8]);

					length = Integer.parseInt(entryTokens[9]);
					seqBlob += decompressFile(blobFile, offset, length);
				}
			}
			
			// Each rebuilt sequence is also written to a per-flowpath file under the work tmp
			// directory, and a repeated flowpath id overwrites its earlier file.
			String path = Config.getWorkPath() + "/tmp/seqBlob/";
			
			new File(path).mkdirs();
			BufferedWriter bw = new BufferedWriter(new FileWriter(path+"sqb" +flowpathId + ".File"));
			bw.write(seqBlob);
			bw.close();			
			
			tokens = seqBlob.split("_");
			
		      ArrayList< FlowpathMethodInfoDTO > stack = new ArrayList<FlowpathMethodInfoDTO>();
		      // Maps a method or backend id to its index in listMethodInstance, so each id gets
		      // one entry per flowpath with a summed cst and a call count.
		      HashMap< Integer, Integer > map = new HashMap< Integer, Integer>();
		      int idx = 0;
		      int top = -1;
					
					// Each step reads a method id token, a kind token and a timestamp; kind 1 is a
					// method exit, and any other kind pushes an entry frame.
					while(idx < tokens.length){
						try{
							// A step that throws partway is dropped, and parsing goes on from
							// wherever idx stopped.
							int mid = Integer.parseInt(tokens[idx++].split(":")[0]);
							int kind = Integer.parseInt(tokens[idx++].split(":")[0]);  
							double timestamp = Double.parseDouble(tokens[idx++]);
							if(kind == 1 ){
				                 String endMethod = tokens[idx++];				                
				                 String nextToken="";
				                 if(idx<tokens.length)
				                	  nextToken = tokens[idx];
				                  
				                  // Backend tokens "T:pid:time" that follow an exit are charged to
				                  // the frame still on top, so their time is later taken out of
				                  // that method's self time.
				                  while(nextToken.startsWith("T")){
				                	  try{				                		  
				                		  
				                		  String splt[] = nextToken.split(":");
				                		  
				                		  int pid = Integer.parseInt(splt[1]);
				                		  if(pid!=-1)
				                		      pIdSet.add(pid);
				                		  double backendTime  = Double.parseDouble(splt[2]);
				                		  
				                		  // This throws when the stack is empty, and the empty
				                		  // catch then skips only that backend token.
				                		  stack.get(top).child_time += backendTime;
				                		  
				                		  MethodInstance method = new MethodInstance();
				                		  
				                		  // Backend ids and method ids share one map, so a backend
				                		  // and a method with the same id merge into a single
				                		  // entry.
				                		  if(!map.containsKey(pid)){				                	  			  
				                			  method.pid = pid;
				                			  method.cst = backendTime;
				                			  method.flowpath_id = flowpathId;
				                			  method.count = 1;
					                		  listMethodInstance.add(method);
					                		  map.put(method.pid, listMethodInstance.size()-1);
				                		  }else{
				                			  listMethodInstance.get(map.get(pid)).count++;
				                			  listMethodInstance.get(map.get(pid)).cst += backendTime;
				                		  }
				                	  }catch(Exception exception){}
				                	  idx++;				                	  
				                	  if(idx>=tokens.length){
				                		  break;
				                	  }
				                	  nextToken = tokens[idx];
				                  }
				                  
				                  // The first colon field of the exit's end token is kept as
				                  // cpuTime; only its integer form is accepted.
				                  double c_time = Long.parseLong(endMethod.split(":")[0]);
				                  
				                  FlowpathMethodInfoDTO exited = stack.get(top);
				                  
				                  // A mismatched exit is logged, but the top frame is popped
				                  // anyway.
				                  if(exited.pId != mid){									
										logger.debug("Error occurred: {} mid :{}",exited.pId,mid);
										for(int k=0;k<stack.size();k++){
											FlowpathMethodInfoDTO s = stack.get(k);											
											DrillDownLogger.logDebugLog("FPMethodTimingStat", "", "", "", s.pId + "\t");
										}
										logger.debug("");
									}
				                  
				                  
				                  stack.remove(top--);
				                  // Elapsed time is the exit timestamp minus the entry timestamp,
				                  // and it is added to the caller's child time. For example, 5
				                  // enters at 100, 7 enters at 110 and exits at 130, and 5 exits
				                  // at 150: 7 takes 20, and 5 takes 50 minus 20, so 30 is self
				                  // time.
				                  double total_time = timestamp - exited.time;
				                  
				                  if(top>-1){				                  
				                  FlowpathMethodInfoDTO caller = stack.get(top);
				                  caller.child_time += total_time ;
				                  }
				                  exited.cpuTime = c_time;
				                  exited.time = total_time;
				                  
				                  if(!map.containsKey(exited.pId)){
				                	  MethodInstance instance = new MethodInstance();
				                	  instance.count =1;
				                	  // For the first occurrence of a method, negative self time
				                	  // is stored as 0.
				                	  if(exited.time - exited.child_time<0){
				                		  instance.cst =0;
				                	  }else{
				                		  instance.cst = exited.time - exited.child_time;
				                	  }
				                	  instance.pid = exited.pId;
				                	  instance.flowpath_id = flowpathId;
				                	  listMethodInstance.add(instance);
				                	  map.put(instance.pid, listMethodInstance.size()-1);
				                	  if(!pIdSet.contains(instance.pid)){
				                		  pIdSet.add(instance.pid);
				                	  }
				                  }else{
				                	  listMethodInstance.get(map.get(exited.pId)).count++;
				                	  // For a repeat occurrence, the count is raised even when
				                	  // self time is negative, but that time is not added.
				                	  if(exited.time - exited.child_time<0)
				                		  continue;
				                	  listMethodInstance.get(map.get(exited.pId)).cst += exited.time - exited.child_time;
				                  }
				                  
								
							}
							else{												
								// An entry frame starts with zero child time, and top tracks the
								// last index of the stack.
								FlowpathMethodInfoDTO entered  = new FlowpathMethodInfoDTO();
								entered.pId = mid;
								entered.time=timestamp;
								entered.child_time = 0;
								stack.add(entered);								
								top++;
							}
						}catch(Exception exception){}
					}
				
				

				// Negative pids mark per-flowpath metrics rather than methods. Their names are
				// added below, with the backend names.
				MethodInstance m = new MethodInstance();
				m.pid = -1;
				m.flowpath_id = flowpathId;
				// These fields must parse as numbers; otherwise the outer catch makes the whole
				// call return null.
				m.cst = Double.parseDouble(methodCountString);

				MethodInstance m1 = new MethodInstance();
				m1.pid = -2;
				m1.flowpath_id = flowpathId;
				m1.cst = Double.parseDouble(StatusCodeString);

				MethodInstance m2 = new MethodInstance();
				m2.pid = -3;
				m2.flowpath_id = flowpathId;
				m2.cst = Double.parseDouble(DBCallOutString);

				listMethodInstance.add(m);
				listMethodInstance.add(m1);
				listMethodInstance.add(m2);
				
				
				// A later record with the same flowpath id replaces the earlier list.
				fpInstances.put(flowpathId, listMethodInstance);
				

		
		}
		
		HashMap<Integer, String> backendNames ;
		
		TransactionTracingExecuteQuery query = new TransactionTracingExecuteQuery(TRId + "");
		// TRId must be numeric. HashSet.toString output such as "[3, 8]" becomes "3, 8" as the id
		// list for the query.
		backendNames = new HashMap<Integer, String>( query.getBackendName(Integer.parseInt(TRId) , pIdSet.toString().replace("[", "").replace("]", "")));
		
		// The negative ids get fixed names so that the analyzer can label the three metrics.
		backendNames.put(-1, "_cavissionMetric_Number of Methods");
		backendNames.put(-2, "_cavissionMetric_Status");
		backendNames.put(-3, "_cavissionMetric_DB Callouts");
		
		logger.debug("size: {}" ,fpInstances.size());
		
		FlowPathAnalyzer flowPathAnalyzer = new FlowPathAnalyzer();
		int noofcluster = 3;
		if(fpInstances.isEmpty())
			return null;
		else
			return flowPathAnalyzer.analyze(fpInstances, backendNames, lowerbound, upperbound, noofcluster);
		}
		catch (Exception exception) {
			DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", exception);			
		}

		return null;

	}

	
	/**
	 * Returns up to length raw bytes that start at position, decoded with the platform charset, or
	 * "" on failure.
	 */
	public static String getDataFromFile(String block, long position, int length) {
		InputStream is1 = null;
		String data = "";
		try {
			is1 = new FileInputStream(block);
			data = shovelUnCompressedFileToString(is1, position, length);

			return data;

		}
		catch(Exception ex){
			DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", ex);
		}
		finally {
			if (is1 != null)
				try {
					is1.close();
				}
				catch(Exception ex){
					DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", ex);
				}
			
		}
		return data;

	}

	/**
	 * Returns the first line of the gzip block at position, or "" when opening or reading fails.
	 */
	public static String decompressFile(String file, long position, int length) {
		
		InputStream is1 = null;
		String seqBlob = "";
		try {
			is1 = new FileInputStream(file);
			seqBlob = shovelCompressedFileToString(is1, position, length);

			return seqBlob;

		}
		catch(Exception ex){
			DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", ex);
		}
		finally {
			try {
				if(is1!=null)
					is1.close();
			}
			catch (IOException e) {
				DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", e);
			}
		}
		return seqBlob;

	}

	/**
	 * The buffer is 50 bytes longer than length. Only length bytes are requested, and only the
	 * bytes read are returned.
	 */
	private static String shovelUnCompressedFileToString(InputStream is,
			long position, int length) {
		try {
			byte[] source = new byte[50 + length];
			int Cnt = 0;
			is.skip(position);
			// Only one read call is made, so fewer than length bytes can come back; when nothing
			// is read the result is "".
			Cnt = is.read(source, 0, length);

			String Content = "";
			if (Cnt > 0)
				Content = new String(source, 0, Cnt);

			return Content;
		}
		catch(Exception ex){
			DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", ex);
			
		}
		return "";

	}

	/**
	 * The requested bytes must begin a gzip stream. The buffer is inflated, and only its first
	 * text line is returned, so a block is read as a single line.
	 */
	private static String shovelCompressedFileToString(InputStream is,
			long position, int length) {
		
		ByteArrayInputStream currbain = null;
		GZIPInputStream Gzip = null;
		BufferedReader brd = null;
		try {
			byte[] source = new byte[50 + length];
			int Cnt = 0;
			is.skip(position);
			Cnt = is.read(source, 0, length);

			currbain = new ByteArrayInputStream(source);
			Gzip = new GZIPInputStream(currbain);
			brd = new BufferedReader(new InputStreamReader(Gzip));
			String Content = "";
			while ((Content = brd.readLine()) != null) {
				if(TransactionTracing.transactionDebugFlag > 1)
					DrillDownLogger.logInfoLog(Content, "shovelCompressedFileToString", "", "", "After decomress file content- " + Content);
				return Content;
			}
			return "";
		}
		catch(Exception ex){
			DrillDownLogger.logExceptionLog("FPMethodTimingStat", "", "", "", "Exception:", ex);
			
		}
		finally{
			 try {
				 if(currbain!=null)
					 currbain.close();
				 if(Gzip!=null)
					 Gzip.close();
				 if(brd != null)
					 brd.close();
			} catch (IOException e) {
				DrillDownLogger.logExceptionLog("TrxFlowmapDataInfo", "", "", "", "Exception:", e);
			}
		}
		return "";
	}

}
