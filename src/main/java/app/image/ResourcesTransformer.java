/*
 * Transforms a resource by delegating to ResourceUtils.transform with the Resources instance given
 * at construction, which passes through checkNotNull before being stored.
 */
package app.image;

import imageutil.Preconditions;

import android.content.res.Resources;

import imageoptions.TlsState;

import imageresource.Resource;

import bitmapresource.ResourceUtils;

public class ResourcesTransformer implements ResourceTransformer {
    private final Resources resources;

    public ResourcesTransformer(Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transform(Resource value, TlsState tlsState) {
        return ResourceUtils.transform(this.resources, value);
    }
}
