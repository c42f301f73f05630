// Stand-in (not Cronet's code): the Java Cronet provider that cronet-api's CronetProvider.getAllProviders finds by its known class name; requests go to java.net.HttpURLConnection (see StubRouting).
package org.chromium.net.impl;

import android.content.Context;
import org.chromium.net.ApiVersion;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalCronetEngine;

public class JavaCronetProvider extends CronetProvider {
    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new ExperimentalCronetEngine.Builder(new JavaCronetEngineBuilderImpl(mContext));
    }

    @Override
    public String getName() {
        return CronetProvider.PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        return ApiVersion.getCronetVersion();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
