/*
 * Wraps the image-request builder superclass n so that every option setter and every chaining
 * method returns GlideRequest rather than the superclass type, and callers can keep chaining the
 * extra setters. Each option setter reads getMutableOptions(). If that is already a GlideOptions,
 * the setter calls the matching GlideOptions method on it. Otherwise it first builds a new
 * GlideOptions seeded from the requestOptions field. In both cases it stores the result back into
 * requestOptions and returns this. Chaining overrides either call the superclass and return this,
 * or cast what the superclass returned, and the Object-returning load overloads forward to typed
 * load_N methods chosen by parameter type.
 */
package com.galroren.rebu.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import c.b.a.e_2;
import c.b.a.f.f_2;
import c.b.a.j;
import c.b.a.n;
import c.b.a.r;

import com.bumptech.glide.load.b.q;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.g_2;

import java.io.File;
import java.net.URL;

/**
 * Extension of RequestBuilder whose option setters go through GlideOptions and keep
 * returning GlideRequest.
 *
 * @see GlideOptions
 * @see GlideRequests
 */
public class GlideRequest<TranscodeType> extends n<TranscodeType> implements Cloneable {

    /**
     * Copy constructor that builds a request of another transcode class from an existing builder;
     * getDownloadOnlyRequest uses it to produce a File-typed request from this one.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, n<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Main constructor, called from GlideRequests.as. That method passes its inherited glide and
     * context fields and itself as the request manager.
     */
    GlideRequest(e_2 glide,
                 c.b.a.q requestManager,
                 Class<TranscodeType> transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // The chain stays typed as GlideRequest<File> because apply is overridden below to return
        // this instead of the superclass type; DOWNLOAD_ONLY_OPTIONS is inherited, not declared
        // here.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    public GlideRequest<TranscodeType> centerCrop() {
        // The instanceof test decides whether the current options can be changed directly as
        // GlideOptions. For example, options stored through GlideRequests.setRequestOptions were
        // already wrapped and take this branch, while options that arrived some other way take the
        // else branch.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).centerCrop();
        } else {
            // The fallback seeds the new GlideOptions from the requestOptions field rather than
            // from getMutableOptions(), then applies the setter. Whatever the setter returns
            // replaces requestOptions, so later setters may take the first branch.
            requestOptions = new GlideOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }

    public GlideRequest<TranscodeType> centerInside() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).centerInside();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).centerInside();
        }
        return this;
    }

    public GlideRequest<TranscodeType> circleCrop() {
         // Same two-branch routing as centerCrop; each setter below differs only in the
         // GlideOptions method it calls and the arguments it forwards.
         if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).circleCrop();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).circleCrop();
        }
        return this;
    }

    public GlideRequest<TranscodeType> decode(Class<?> clazz) {
        if (getMutableOptions() instanceof GlideOptions) {
            // clazz is forwarded as given with no null check here, so any handling of a null class
            // is left to GlideOptions.decode.
            requestOptions = ((GlideOptions) getMutableOptions()).decode(clazz);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).decode(clazz);
        }
        return this;
    }

    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).disallowHardwareConfig();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).disallowHardwareConfig();
        }
        return this;
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(q strategy) {
        // The strategy argument passes straight through; this class only routes it into the
        // options object and never reads it back.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).diskCacheStrategy(strategy);
        }
        return this;
    }

    public GlideRequest<TranscodeType> dontAnimate() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).dontAnimate();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).dontAnimate();
        }
        return this;
    }

    public GlideRequest<TranscodeType> dontTransform() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).dontTransform();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).dontTransform();
        }
        return this;
    }

    public GlideRequest<TranscodeType> downsample(k strategy) {
        // The downsample strategy is forwarded unchanged in both branches; only the source of the
        // options object differs between them.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).downsample(strategy);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).downsample(strategy);
        }
        return this;
    }

    public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).encodeFormat(format);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).encodeFormat(format);
        }
        return this;
    }

    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        // quality is forwarded unchecked. Any range enforcement happens in
        // GlideOptions.encodeQuality, not here.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).encodeQuality(quality);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).encodeQuality(quality);
        }
        return this;
    }

    public GlideRequest<TranscodeType> error(Drawable errorDrawable) {
        // This Drawable overload and error(int id) further down share the routing but select
        // different GlideOptions methods by argument type. The overload taking a builder of type n
        // goes through the superclass instead.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).error(errorDrawable);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).error(errorDrawable);
        }
        return this;
    }

    public GlideRequest<TranscodeType> fallback(Drawable drawable) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).fallback(drawable);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).fallback(drawable);
        }
        return this;
    }

    public GlideRequest<TranscodeType> fitCenter() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).fitCenter();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).fitCenter();
        }
        return this;
    }

    public GlideRequest<TranscodeType> format(b_2 decodeFormat) {
        // The decode format is passed through as given; no default is substituted here when it is
        // null.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).format(decodeFormat);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).format(decodeFormat);
        }
        return this;
    }

    public GlideRequest<TranscodeType> frame(long value) {
        // The long value is forwarded without conversion or bounds checks.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).frame(value);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).frame(value);
        }
        return this;
    }

    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // The boolean is forwarded as is. Calling again with the opposite value hands the new
        // value to GlideOptions, which decides how it combines with the earlier one.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).onlyRetrieveFromCache(flag);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).onlyRetrieveFromCache(flag);
        }
        return this;
    }

    public GlideRequest<TranscodeType> optionalCenterCrop() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterCrop();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).optionalCenterCrop();
        }
        return this;
    }

    public GlideRequest<TranscodeType> optionalCenterInside() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).optionalCenterInside();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).optionalCenterInside();
        }
        return this;
    }

    public GlideRequest<TranscodeType> optionalCircleCrop() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).optionalCircleCrop();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).optionalCircleCrop();
        }
        return this;
    }

    public GlideRequest<TranscodeType> optionalFitCenter() {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).optionalFitCenter();
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).optionalFitCenter();
        }
        return this;
    }

    public GlideRequest<TranscodeType> optionalTransform(com.bumptech.glide.load.n<Bitmap> transformation) {
        // This optional variant and transform(n<Bitmap>) further down differ only in which
        // GlideOptions method they call; both route the transformation the same way.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(transformation);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).optionalTransform(transformation);
        }
        return this;
    }

    public <T> GlideRequest<TranscodeType> optionalTransform(Class<T> transformClass, com.bumptech.glide.load.n<T> transformation) {
        // The type parameter T ties transformClass to transformation, so the compiler rejects a
        // pair whose types do not match.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).optionalTransform(transformClass, transformation);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).optionalTransform(transformClass, transformation);
        }
        return this;
    }

    public GlideRequest<TranscodeType> override(int width, int height) {
        // Width and height are forwarded as a pair without validation; override(int size) below is
        // the single-value form.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).override(width, height);
        }
        return this;
    }

    public GlideRequest<TranscodeType> override(int size) {
        // The single size value is forwarded to GlideOptions.override(int). How it becomes width
        // and height is decided there, not here.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).override(size);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).override(size);
        }
        return this;
    }

    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).placeholder(drawable);
        }
        return this;
    }

    public GlideRequest<TranscodeType> priority(j priority) {
        // The priority value is forwarded unchanged; it is held only in the options object that
        // ends up in requestOptions.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).priority(priority);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).priority(priority);
        }
        return this;
    }

    public <T> GlideRequest<TranscodeType> set(com.bumptech.glide.load.j<T> option, T value) {
        // T links option and value, so for example an option declared with Boolean accepts only a
        // Boolean value at compile time.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).set(option, value);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).set(option, value);
        }
        return this;
    }

    public GlideRequest<TranscodeType> signature(g_2 value) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).signature(value);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).signature(value);
        }
        return this;
    }

    public GlideRequest<TranscodeType> sizeMultiplier(float value) {
        // The float is forwarded unchecked, so zero, negative or values above one reach
        // GlideOptions.sizeMultiplier as given.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).sizeMultiplier(value);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).sizeMultiplier(value);
        }
        return this;
    }

    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).skipMemoryCache(flag);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).skipMemoryCache(flag);
        }
        return this;
    }

    public GlideRequest<TranscodeType> theme(Resources.Theme value) {
        // The theme is forwarded as given, including null, into the options object.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).theme(value);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).theme(value);
        }
        return this;
    }

    public GlideRequest<TranscodeType> timeout(int value) {
        // The int timeout is forwarded without range checks.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).timeout(value);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).timeout(value);
        }
        return this;
    }

    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.n<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).transform(transformation);
        }
        return this;
    }

    public GlideRequest<TranscodeType> transforms(com.bumptech.glide.load.n<Bitmap>... transformations) {
        if (getMutableOptions() instanceof GlideOptions) {
            // The varargs array is forwarded as a single array, so calling with no arguments
            // passes an empty array. Because the element type is the parameterized n<Bitmap> and
            // there is no @SafeVarargs, callers may see an unchecked generic array creation
            // warning.
            requestOptions = ((GlideOptions) getMutableOptions()).transforms(transformations);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).transforms(transformations);
        }
        return this;
    }

    public <T> GlideRequest<TranscodeType> transform(Class<T> transformClass, com.bumptech.glide.load.n<T> transformation) {
        if (getMutableOptions() instanceof GlideOptions) {
            // Same routing as optionalTransform(Class, n), but it calls the non-optional
            // GlideOptions.transform.
            requestOptions = ((GlideOptions) getMutableOptions()).transform(transformClass, transformation);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).transform(transformClass, transformation);
        }
        return this;
    }

    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).useAnimationPool(flag);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).useAnimationPool(flag);
        }
        return this;
    }

    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        if (getMutableOptions() instanceof GlideOptions) {
            // The flag is forwarded unchanged. Like every setter above, this one returns this so
            // further GlideRequest calls can follow.
            requestOptions = ((GlideOptions) getMutableOptions()).useUnlimitedSourceGeneratorsPool(flag);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).useUnlimitedSourceGeneratorsPool(flag);
        }
        return this;
    }

    // Following methods are overrides to ensure GlideRequest type can be chained after
    // these methods are called

    // Methods in RequestBuilder<TranscodeType> that return RequestBuilder<TranscodeType>
    // and must be overridden here

    @Override
    public GlideRequest<TranscodeType> addListener(f_2<TranscodeType> listener) {
        // This and the other overrides below that call super and return this narrow the return
        // type without a cast. They take effect only if the superclass call changes this builder
        // rather than a copy.
        super.addListener(listener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> apply(c.b.a.f.g_2 o) {
        // Returning this keeps getDownloadOnlyRequest's result a GlideRequest<File> after
        // DOWNLOAD_ONLY_OPTIONS is applied.
        super.apply(o);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> listener(f_2<TranscodeType> listener) {
        // Unlike addListener, this casts the superclass result instead of returning this. The cast
        // throws ClassCastException at runtime if that result is not a GlideRequest.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> transition(r<?, ? super TranscodeType> o) {
        // The wildcard ? super TranscodeType accepts a transition written for any supertype of the
        // transcode type.
        super.transition(o);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // The cast holds when the superclass clone yields an instance of the runtime class, as
        // Object.clone does.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> error(n<TranscodeType> errorBuilder) {
        // The error builder must have the same transcode type as this request; the call returns
        // this.
        super.error(errorBuilder);
        return this;
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    @Override
    public final GlideRequest<TranscodeType> thumbnail(n<TranscodeType>... thumbnails) {
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnails);
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(n<TranscodeType> thumbnailRequest) {
        // The single-builder and float overloads return this after the super call, while the
        // varargs overload above casts the superclass result.
        super.thumbnail(thumbnailRequest);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // sizeMultiplier goes to the superclass thumbnail(float) and is not checked here.
        super.thumbnail(sizeMultiplier);
        return this;
    }

    public GlideRequest<TranscodeType> fallback(int id) {
        // Resource-id overload: an int argument selects this method over fallback(Drawable), with
        // the same routing into GlideOptions.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).fallback(id);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).fallback(id);
        }
        return this;
    }

    public GlideRequest<TranscodeType> error(int id) {
        // A call like error(5) picks this int overload, not error(n) or error(Drawable), because
        // overloads are resolved by static argument type.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).error(id);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).error(id);
        }
        return this;
    }

    public GlideRequest<TranscodeType> placeholder(int id) {
        // The resource id is forwarded as given; no check against zero or invalid ids happens
        // here.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).placeholder(id);
        } else {
            requestOptions = new GlideOptions().apply(requestOptions).placeholder(id);
        }
        return this;
    }

    // Untyped load entry points delegate to the typed variants below

    @Override
    public Object load(Bitmap bitmap) {
        // The suffix numbers do not follow parameter order, and they differ from GlideRequests:
        // here Bitmap goes to load_3, while GlideRequests.load(Bitmap) goes to load_2.
        return load_3(bitmap);
    }

    @Override
    public Object load(Drawable drawable) {
        return load_4(drawable);
    }

    @Override
    public Object load(Uri uri) {
        return load_6(uri);
    }

    @Override
    public Object load(File file) {
        return load_7(file);
    }

    @Override
    public Object load(Integer id) {
        return load_8(id);
    }

    @Override
    public Object load(Object model) {
        // Overloads are chosen at compile time, so a String held in a variable of static type
        // Object lands here and goes to load_2, not load_5.
        return load_2(model);
    }

    @Override
    public Object load(String string) {
        return load_5(string);
    }

    @Override
    @Deprecated
    public Object load(URL url) {
        // Marked deprecated like load_9, to which it forwards.
        return load_9(url);
    }

    @Override
    public Object load(byte[] model) {
        // A byte array model goes to load_10, which casts the superclass result.
        return load_10(model);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> load_3(Bitmap bitmap) {
        // The unchecked cast is what gives the caller a GlideRequest; it throws ClassCastException
        // if the superclass returns another builder type.
        return (GlideRequest<TranscodeType>) super.load_3(bitmap);
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> load_4(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load_4(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> load_5(String string) {
        // This returns this after the super call, so the result is a GlideRequest whatever the
        // superclass returns.
        super.load_5(string);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load_6(Uri uri) {
        super.load_6(uri);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load_7(File file) {
        super.load_7(file);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> load_8(Integer id) {
        // The Integer model is cast like the Bitmap variant; passing a plain int here autoboxes
        // it.
        return (GlideRequest<TranscodeType>) super.load_8(id);
    }

    @Deprecated
    @Override
    public GlideRequest<TranscodeType> load_9(URL url) {
        // The deprecated URL path returns this, matching the String, Uri and File variants rather
        // than the casting ones.
        super.load_9(url);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public GlideRequest<TranscodeType> load_10(byte[] model) {
        return (GlideRequest<TranscodeType>) super.load_10(model);
    }

    @Override
    public GlideRequest<TranscodeType> load_2(Object model) {
        // Generic-model entry used by load(Object); it returns this after the superclass records
        // the model.
        super.load_2(model);
        return this;
    }
}
