/*
 * Request-manager subclass of q that hands out GlideRequest builders and stores its options only
 * as GlideOptions. The as() method is the single place here that constructs a GlideRequest,
 * passing the inherited glide and context and this manager. The asX, download and load_N methods
 * cast what the superclass returns. The Object-returning load overloads forward to typed load_N
 * methods that yield GlideRequest<Drawable>.
 */
package com.galroren.rebu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import c.b.a.c.i_2;
import c.b.a.c.o;
import c.b.a.e_2;
import c.b.a.f.g_2;
import c.b.a.q;

import com.bumptech.glide.load.d.e.c_2;

import java.io.File;
import java.net.URL;

/**
 * Extension of RequestManager to support extensions of RequestBuilder.
 */
public class GlideRequests extends q {

    /**
     * All four arguments go unchanged to the superclass constructor; this class keeps no fields of
     * its own.
     */
    public GlideRequests(e_2 glide,
                         i_2 requestTracker,
                         o connectivityMonitor,
                         Context context) {
        super(glide, requestTracker, connectivityMonitor, context);
    }

    // Options that are not GlideOptions yet are wrapped into GlideOptions first
    @SuppressWarnings("unchecked")
    @Override
    protected void setRequestOptions(g_2 toSet) {
        // Options that are already GlideOptions pass straight up, so GlideRequest setters reading
        // getMutableOptions() can take their in-place branch.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // Any other options object is wrapped via GlideOptions.apply before being stored.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @Override
    public GlideRequests setDefaultRequestOptions(g_2 requestOptions) {
        // Returns this so the result stays typed as GlideRequests for chaining.
        super.setDefaultRequestOptions(requestOptions);
        return this;
    }

    @Override
    public GlideRequests applyDefaultRequestOptions(g_2 requestOptions) {
        super.applyDefaultRequestOptions(requestOptions);
        return this;
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // This override is what makes the casts below succeed whenever the superclass builds its
        // requests through as(). Any other builder type makes them throw ClassCastException.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // Same cast as asDrawable, asFile and asGif, each narrowing to its transcode type.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<c_2> asGif() {
        return (GlideRequest<c_2>) super.asGif();
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<File> download(Object model) {
        // The cast narrows to GlideRequest<File>, matching what getDownloadOnlyRequest produces on
        // the builder side.
        return (GlideRequest<File>) super.download(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    // Untyped load entry points delegate to the typed variants below

    @Override
    public Object load(Bitmap bitmap) {
        // The numbering differs from GlideRequest: Bitmap maps to load_2 here but to load_3 there,
        // so match by parameter type.
        return load_2(bitmap);
    }

    @Override
    public Object load(Drawable drawable) {
        return load_3(drawable);
    }

    @Override
    public Object load(Uri uri) {
        return load_5(uri);
    }

    @Override
    public Object load(File file) {
        return load_6(file);
    }

    @Override
    public Object load(Integer resourceId) {
        return load_7(resourceId);
    }

    @Override
    public Object load(Object model) {
        // A model of static type Object always lands here, whatever its runtime class, and goes to
        // load_10.
        return load_10(model);
    }

    @Override
    public Object load(String string) {
        return load_4(string);
    }

    @Override
    @Deprecated
    public Object load(URL url) {
        return load_8(url);
    }

    @Override
    public Object load(byte[] model) {
        return load_9(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_2(Bitmap bitmap) {
        // Every typed load here yields GlideRequest<Drawable>. A call like load_2(bitmap) returns
        // a Drawable request, not a Bitmap one.
        return (GlideRequest<Drawable>) super.load_2(bitmap);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_3(Drawable drawable) {
        return (GlideRequest<Drawable>) super.load_3(drawable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_4(String string) {
        return (GlideRequest<Drawable>) super.load_4(string);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_5(Uri uri) {
        return (GlideRequest<Drawable>) super.load_5(uri);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_6(File file) {
        return (GlideRequest<Drawable>) super.load_6(file);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_7(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load_7(resourceId);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Deprecated
    public GlideRequest<Drawable> load_8(URL url) {
        return (GlideRequest<Drawable>) super.load_8(url);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_9(byte[] model) {
        return (GlideRequest<Drawable>) super.load_9(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<Drawable> load_10(Object model) {
        return (GlideRequest<Drawable>) super.load_10(model);
    }
}
