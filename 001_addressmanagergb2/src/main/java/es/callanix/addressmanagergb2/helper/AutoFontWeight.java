/*
 * Turns a count into a font size through autosize: counts 0 to 15 step down from MAX toward MIN by
 * fixed divisors, and any other count gets DEFAULT. The limits are public, non-final statics, so
 * reassigning them changes every later result.
 */
package es.callanix.addressmanagergb2.helper;

public class AutoFontWeight {

    public static int DEFAULT = 9, MIN = 4, MAX = 20;

    public int weight = DEFAULT;

    /**
     * Example: num 7 gives 20 / 2.25 ≈ 8.89. Case 14 is int division, 20 / 5 = 4, the same value
     * as MIN in case 15.
     */
    public static double autosize(int num)
    {
        switch (num)
        {
            case 0:
                return MAX;
            case 1:
                return MAX / 1.1;
            case 2:
                return MAX / 1.2;
            case 3:
                return MAX / 1.3;
            case 4:
                return MAX / 1.4;
            case 5:
                return MAX / 1.8;
            case 6:
                return MAX / 1.9;
            case 7:
                return MAX / 2.25;
            case 8:
                return MAX / 2.4;
            case 9:
                return MAX / 2.8;
            case 10:
                return MAX / 3.0;
            case 11:
                return MAX / 3.5;
            case 12:
                return MAX / 4.0;
            case 13:
                return MAX / 4.8;
            case 14:
                return MAX / 5;
            case 15:
                return MIN;
            default:
                return DEFAULT;
        }
    }

}
