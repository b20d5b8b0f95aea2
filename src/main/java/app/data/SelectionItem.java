/*
 * Plain holder for a selectable entry: a label, an index and a detail text, each exposed through a
 * getter and setter with no checks.
 */
package app.data;

public class SelectionItem {

	public String label;
	public int index; 
	public String detail;
	
	public String getLabel() {
		     return label;
		    }
	public void setIndex(int i) {
        index = i;
    }
	
	     public void setLabel(String label) {
	         this.label = label;
	     }

	public String getDetail() {
		return detail;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public int getIndex() {
			return index;
	}
}
