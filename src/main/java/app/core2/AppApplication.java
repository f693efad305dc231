/*
 * Application class whose only behaviour is MultiDexApplication's multidex setup.
 */
package app.core2;

import androidx.multidex.MultiDexApplication;

public class AppApplication extends MultiDexApplication {
}
