/*
 * Returns a new, empty Android ResourcesLoader on each call.
 */
package app.resources;

import android.content.res.loader.ResourcesLoader;

public abstract class ResourcesLoaderFactory {
    public static ResourcesLoader createResourcesLoader(){
        return new ResourcesLoader();
    }
}
