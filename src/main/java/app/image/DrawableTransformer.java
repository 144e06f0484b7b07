/*
 * Routes a drawable resource to one of two downstream transformers by the drawable's concrete
 * type. For a bitmap drawable, the bitmap is rewrapped as a pooled bitmap resource and sent to the
 * bitmap transformer. A GIF drawable is passed unchanged to the GIF transformer.
 */
package app.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import bitmapresource.BitmapResource;

import gif.GifDrawable;

import imageoptions.TlsState;

import imageresource.Resource;

import bitmap.BitmapPool;

public final class DrawableTransformer implements ResourceTransformer {

    private final BitmapPool bitmapPool;
    private final ResourceTransformer bitmapDecoder;
    private final ResourceTransformer gifDecoder;

    public DrawableTransformer(BitmapPool bitmapPool, ResourceTransformer bitmapDecoder, ResourceTransformer gifDecoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapDecoder = bitmapDecoder;
        this.gifDecoder = gifDecoder;
    }

    private static Resource wrapResource(Resource resource) {
        // Returns its argument as is, so the GIF path hands the original input resource
        // downstream.
        return resource;
    }

    @Override
    public Resource transform(Resource input, TlsState tlsState) {
        Drawable data = (Drawable) input.get();
        if (data instanceof BitmapDrawable) {
            return this.bitmapDecoder.transform(BitmapResource.obtain(((BitmapDrawable) data).getBitmap(), this.bitmapPool), tlsState);
        } else if (data instanceof GifDrawable) {
            return this.gifDecoder.transform(wrapResource(input), tlsState);
        }
        // Any other drawable type yields null, so callers must handle a missing result.
        return null;
    }
}
