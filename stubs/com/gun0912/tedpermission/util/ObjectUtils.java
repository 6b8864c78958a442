package com.gun0912.tedpermission.util;

// Replacement doing the real work (the library is not served): null or blank text is empty.

public class ObjectUtils {

    public static boolean isEmpty(Object object) {
        return object == null || (object instanceof CharSequence && object.toString().trim().isEmpty());
    }
}
