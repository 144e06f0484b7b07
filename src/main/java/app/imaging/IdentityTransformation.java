/*
 * Provides one shared transformation that hands every resource back unchanged. Callers get the
 * same instance through getInstance, and the private constructor keeps others from being made.
 */
package app.imaging;

import android.content.Context;

import java.security.MessageDigest;

import u3.l_2;

import w3.v_2;

public final class IdentityTransformation implements l_2 {

    private static final l_2 instance = new IdentityTransformation();

    private IdentityTransformation () {
    }

    public static IdentityTransformation getInstance () {
        return (IdentityTransformation) instance;
    }

    /**
     * Writes nothing into the digest, so this transformation adds no bytes to any key built from
     * it.
     */
    @Override
    public void a (MessageDigest messageDigest) {
    }

    /* Simply returns the passed in resource */
    @Override
    public v_2 b (Context context, v_2 resource, int outWidth, int outHeight) {
        return resource;
    }
}
