package com.gun0912.tedpermission;

// Replacement doing the real work (the library is not served): see TedPermission.

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
