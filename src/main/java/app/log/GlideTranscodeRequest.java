/*
 * Generic request type produced by GlideRequestManager, extending j_2 for a given transcode type.
 * Every override calls the parent method and casts its result back to
 * GlideTranscodeRequest<TranscodeType>, so chained calls, including option-style ones such as V,
 * d0 or h0, keep returning this class. Each cast checks only the raw class at runtime, since the
 * type argument is erased: a parent result of another class throws ClassCastException, while a
 * mismatched type argument goes unnoticed until a later use.
 */
package app.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.l_2;

import l0.a_2;
import l0.e_2;

import u.f_2;

public class GlideTranscodeRequest<TranscodeType> extends j_2<TranscodeType> {
    /**
     * Package-private, so only code in app.log, such as GlideRequestManager.e, can construct it;
     * all four arguments go unchanged to the parent.
     */
    GlideTranscodeRequest(@NonNull c_2 glide, @NonNull k_2 requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The listener is typed to TranscodeType, so one written for another result type fails to
     * compile; null is allowed by the annotation, and x0 below takes the same type.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> k0(@Nullable e_2<TranscodeType> requestListener) {
        return (GlideTranscodeRequest<TranscodeType>)super.k0(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> a(@NonNull a_2<?> requestOptions) {
        return (GlideTranscodeRequest<TranscodeType>)super.a(requestOptions);
    }

    /**
     * The cast on clone holds only if the parent's copy keeps this runtime class.
     */
    @Override
    @CheckResult
    public GlideTranscodeRequest<TranscodeType> clone() {
        return (GlideTranscodeRequest<TranscodeType>)super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> e(@NonNull Class<?> clazz) {
        return (GlideTranscodeRequest<TranscodeType>)super.e(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> f(@NonNull w.a_2 strategy) {
        return (GlideTranscodeRequest<TranscodeType>)super.f(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> g(@NonNull com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
        return (GlideTranscodeRequest<TranscodeType>)super.g(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> h(@DrawableRes int defaultValue) {
        return (GlideTranscodeRequest<TranscodeType>) super.h(defaultValue);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> x0(@Nullable e_2<TranscodeType> requestListener) {
        return (GlideTranscodeRequest<TranscodeType>) super.x0(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> y0(@Nullable Uri resourceUri) {
        return (GlideTranscodeRequest<TranscodeType>) super.y0(resourceUri);
    }

    /**
     * z0 accepts any Object, while y0 and A0 take a Uri and a String; all three are nullable.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> z0(@Nullable Object model) {
        return (GlideTranscodeRequest<TranscodeType>) super.z0(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> A0(@Nullable String string) {
        return (GlideTranscodeRequest<TranscodeType>) super.A0(string);
    }

    /**
     * Only P here lacks CheckResult, so lint will not warn if its result is dropped.
     */
    @Override
    @NonNull
    public GlideTranscodeRequest<TranscodeType> P() {
        return (GlideTranscodeRequest<TranscodeType>) super.P();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> Q() {
        return (GlideTranscodeRequest<TranscodeType>) super.Q();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> R() {
        return (GlideTranscodeRequest<TranscodeType>) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> S() {
        return (GlideTranscodeRequest<TranscodeType>) super.S();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> V(int width, int height) {
        return (GlideTranscodeRequest<TranscodeType>) super.V(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> W(@DrawableRes int resourceId) {
        return (GlideTranscodeRequest<TranscodeType>) super.W(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> X(@NonNull h_2 priority) {
        return (GlideTranscodeRequest<TranscodeType>) super.X(priority);
    }

    /**
     * Y binds value to the option's type argument; f_2 here is the imported u.f_2.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> GlideTranscodeRequest<TranscodeType> b0(@NonNull f_2<Y> option, @NonNull Y value) {
        return (GlideTranscodeRequest<TranscodeType>) super.b0(option, value);
    }

    /**
     * u.e_2 is written in full because l0.e_2, the type k0 and x0 take, is imported under the same
     * simple name.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> c0(@NonNull u.e_2 key) {
        return (GlideTranscodeRequest<TranscodeType>) super.c0(key);
    }

    /**
     * FloatRange documents 0.0 to 1.0 for lint only; no value is checked at runtime here.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> d0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideTranscodeRequest<TranscodeType>) super.d0(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> e0(boolean skipMemoryCache) {
        return (GlideTranscodeRequest<TranscodeType>) super.e0(skipMemoryCache);
    }

    /**
     * u.k_2 is qualified because com.bumptech.glide.k_2, the constructor's second parameter type,
     * is imported; g likewise takes the bitmap-package k_2 in full.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> h0(@NonNull u.k_2<Bitmap> transformation) {
        return (GlideTranscodeRequest<TranscodeType>) super.h0(transformation);
    }

    /**
     * The wildcard ? super TranscodeType accepts transition options built for TranscodeType or any
     * supertype, for example options for Object on a request of Drawable.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> D0(@NonNull l_2<?, ? super TranscodeType> transitionOptions){
        return (GlideTranscodeRequest<TranscodeType>) super.D0(transitionOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<TranscodeType> j0(boolean isTransformationRequired) {
        return (GlideTranscodeRequest<TranscodeType>) super.j0(isTransformationRequired);
    }
}
