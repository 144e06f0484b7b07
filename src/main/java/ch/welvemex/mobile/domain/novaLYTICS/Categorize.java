/*
 * Names one categorize feature and holds its term counts; the no-argument constructor starts with
 * an empty CategorizeValueString rather than null.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

public class Categorize {
    public String name;
    public CategorizeValueString categorizeValueString = new CategorizeValueString();

    public Categorize() {

    }
    public Categorize(String Name,CategorizeValueString CategorizeValueString) {
        name = Name;
        categorizeValueString = CategorizeValueString;
    }
}
