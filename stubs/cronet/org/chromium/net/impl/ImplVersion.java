// Stand-in (not Cronet's code): the implementation version that CronetEngine.Builder reads by reflection.
package org.chromium.net.impl;

import org.chromium.net.ApiVersion;

public class ImplVersion {
    private ImplVersion() {}

    public static String getCronetVersion() {
        return ApiVersion.getCronetVersion();
    }

    public static int getApiLevel() {
        return ApiVersion.getApiLevel();
    }
}
