/*
 * Holds a mutable x, y pair and a translateX, translateY pair, all starting at zero, with toString
 * printing all four.
 */
package es.callanix.addressmanagergb2.helper;

public class Delta {
    public double x, y;
    public double translateX, translateY;

    public Delta() {
        this.x = 0.0;
        this.y = 0.0;
        this.translateX = 0.0;
        this.translateY = 0.0;
    }


    @Override
    public String toString() {
        return "X-> "+ x + " Y-> " + y + "translateX-> "+ translateX + "translateY->"+translateY;
    }
}
