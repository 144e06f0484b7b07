/*
 * Labels of connectable alert buttons, matched inside device names by BeaconUtils.
 */
package app.beacon2;

public enum AlertButtonType {

    valrtButton("V.ALRT");
    

    private String label;
    
    private AlertButtonType(String label) {
	this.label = label;
    }
    
    public String getName() {
        return label;
    }

}
