/*
 * Call-tree node whose children are unique by method id. The list keeps insertion order, which
 * fixes the order that toString prints and so the tree signature.
 */
package ddr.FPUtils.FPDataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MethodCallingTreeNode  implements Comparable{
	
	
	int MethodID;
	int count;
	double time;
	public MethodCallingTreeNode Parent;
	
	public ArrayList<MethodCallingTreeNode> children;
	public HashMap<Integer,Integer> childrenPos;
	
	public MethodCallingTreeNode(int MethodID) {
		children = new ArrayList<MethodCallingTreeNode>();
		childrenPos = new HashMap<Integer, Integer>();
		count = 0;
		time = 0;
		this.MethodID = MethodID;
	}
	
	public MethodCallingTreeNode(int MethodID,MethodCallingTreeNode Parent) {
		children = new ArrayList<MethodCallingTreeNode>();
		childrenPos = new HashMap<Integer, Integer>();
		count = 0;
		time = 0;
		this.MethodID = MethodID;
		this.Parent = Parent;
	}
	
	public boolean hasChildWithID(int methodID){
		return childrenPos.containsKey(methodID);
	}
	
	private void incCount(){
		count++;
	}
	
	public void addTime(double t){
		// Keeps a running mean: a time of 4 with count 1, plus addTime(10), gives 7 with count 2.
		time = ((time*count) + t)/(count+1);
		incCount();
	}
	
	/**
	 * Returns the stored child with that id, which is the new node or an existing one, so callers
	 * should use the returned node.
	 */
	public MethodCallingTreeNode addChild(MethodCallingTreeNode child){
		if(!childrenPos.containsKey(child.MethodID))
		{
			children.add(child);		
			childrenPos.put(child.MethodID,children.size()-1);		
		}
		return children.get(childrenPos.get(child.MethodID));
	}
	
	public void setParent(MethodCallingTreeNode parent){
		Parent = parent;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		
		builder.append("{"+MethodID + "_");
		
		for(MethodCallingTreeNode m : children){
			builder.append(m.toString());
		}
			
		builder.append("}");
		
		return builder.toString();
	}
	
	@Override
	public int compareTo(Object b){
		MethodCallingTreeNode c = (MethodCallingTreeNode)b;
		
		return Integer.compare(this.MethodID,c.MethodID);
	}
}
