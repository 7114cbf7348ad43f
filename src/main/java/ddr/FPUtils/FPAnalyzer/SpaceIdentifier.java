/*
 * Keeps an insertion-ordered list of distinct method ids; adding an id that is already present
 * does nothing.
 */
package ddr.FPUtils.FPAnalyzer;

import java.util.ArrayList;

public class SpaceIdentifier {
    public ArrayList<Integer> UnionofTopN;
    public SpaceIdentifier(){
        UnionofTopN = new ArrayList<Integer>();
    }
    public void addMethodtoUTN(int id)
    {
        if(!(UnionofTopN.contains(id)))
            UnionofTopN.add(id);
    }
}
