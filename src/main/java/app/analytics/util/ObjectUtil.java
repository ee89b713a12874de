package app.analytics.util;

import java.io.Serializable;

public class ObjectUtil {

    /**
     * Null-safe equality check: equal when both are the same reference or {@code o1.equals(o2)}.
     */
    @Deprecated
    public static boolean nullSafeEquals(Object o1, Object o2){
        // The reference check also covers both null, which count as equal.
        if(o1 == o2) {
            return true;
        }else if((o1 == null) || (o2 == null)){
            return false;
        }else{
            return o1.equals(o2);
        }
    }


    /**
     * Sentinel object.
     *
     */
    public static final Sentinel SENTINEL = new Sentinel();

    /**
     * Package-private constructor stops other packages creating instances; compare against
     * SENTINEL by reference.
     */
    public static class Sentinel implements Serializable {
        Sentinel(){}
    }
}
