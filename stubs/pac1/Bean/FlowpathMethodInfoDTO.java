// Stand-in for the product's FlowpathMethodInfoDTO: one call-stack entry, with the fields this library uses.
package pac1.Bean;

public class FlowpathMethodInfoDTO {
	public int pId;
	public double time;
	public double child_time;
	public double cpuTime;
}
