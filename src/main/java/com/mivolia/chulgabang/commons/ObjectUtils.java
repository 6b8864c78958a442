/*
 * Treats null, a whitespace-only string, and an empty Map, List or object array as empty; any
 * other type, such as a Set or int array, is never empty.
 */
package com.mivolia.chulgabang.commons;

import java.util.List;
import java.util.Map;

public class ObjectUtils {

    public static boolean isEmpty(Object object) {
        return
                object == null || (object instanceof String && ((String)object).trim().length() == 0) ?
                        true :
                        object instanceof Map ?
                                ((Map)object).isEmpty() :
                                object instanceof List ?
                                        ((List)object).isEmpty() :
                                        object instanceof Object[] ?
                                                (((Object[])object).length == 0) :
                                                false;
    }
}
