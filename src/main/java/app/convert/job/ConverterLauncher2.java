package app.convert.job;

import app.cloud.listing.CloudUris;
import com.fenlerel.fc_common.converter.ConverterActivity;

/**
 * Wraps the activity in ConvertResultCallback for the feature-purchase check. run() does nothing
 * else.
 */
public final class ConverterLauncher2 implements Runnable {
    public final ConverterActivity activity;

    @Override
    public final void run() {
        ConverterActivity activity = this.activity;
        CloudUris.checkFeaturesPurchased(new ConvertResultCallback(activity));
    }

    public ConverterLauncher2( ConverterActivity activity) {
        super();
        this.activity = activity;
    }
}
