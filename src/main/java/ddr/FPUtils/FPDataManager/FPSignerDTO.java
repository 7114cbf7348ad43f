/*
 * Holds the per-signature statistics that fpSignature builds.
 */
package ddr.FPUtils.FPDataManager;

import java.util.ArrayList;

public class FPSignerDTO {  
	
  public ArrayList<String> fpinstances;	
  public double min;
  public double max;
  public double avg;
  public int count;
}
