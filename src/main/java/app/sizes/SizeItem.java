/*
 * Immutable record of two display labels, a key and a drawable name; SizeAdapter shows the labels
 * and image, and a click reports the key.
 */
package app.sizes;

public class SizeItem {
    private  String label1,label2,key,drawableName;

    public SizeItem(String label1,String label2, String key, String drawableName){

        this.label1 = label1;
        this.label2 = label2;
        this.key = key;
        this.drawableName = drawableName;
    }

    public String getKey(){ return key;}
    public String getDrawableName(){ return  drawableName;}
    public String getLabel1(){ return label1;}
    public String getLabel2(){ return label2;}
}
