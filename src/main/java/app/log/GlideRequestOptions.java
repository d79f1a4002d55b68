/*
 * Subclass of f_2 whose overrides each call the parent method and cast its result to
 * GlideRequestOptions, so a chain of option calls keeps this type. GlideRequestManager.x relies on
 * it, passing such an object straight through or building one with a. Every cast needs the parent
 * to return a GlideRequestOptions at runtime, or it throws ClassCastException.
 */
package app.log;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.h_2;

import l0.a_2;
import l0.f_2;

import u.e_2;
import u.k_2;

public final class GlideRequestOptions extends f_2 {
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions V(int width, int height) {
        return (GlideRequestOptions)super.V(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions W(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.W(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions X(@NonNull h_2 priority) {
        return (GlideRequestOptions)super.X(priority);
    }

    /**
     * The type variable Y ties value to option, so the compiler rejects a value of another type;
     * u.f_2 is written in full because l0.f_2 is imported under the same simple name.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions b0(@NonNull u.f_2<Y> option, @NonNull Y value) {
        return (GlideRequestOptions)super.b0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions c0(@NonNull e_2 key) {
        return (GlideRequestOptions)super.c0(key);
    }

    /**
     * The FloatRange annotation lets lint flag constants outside 0.0 to 1.0; nothing is checked at
     * runtime here.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions d0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions)super.d0(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions e0(boolean skipCache) {
        return (GlideRequestOptions)super.e0(skipCache);
    }

    /**
     * Bitmap fixes the transformation's type argument; k_2 here is the imported u.k_2, unlike the
     * fully qualified bitmap-package k_2 that g takes.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions h0(@NonNull k_2<Bitmap> transformation) {
        return (GlideRequestOptions)super.h0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions j0(boolean isTransformationRequired) {
        return (GlideRequestOptions)super.j0(isTransformationRequired);
    }

    /**
     * Accepts any a_2 subtype, which is how GlideRequestManager.x turns foreign options into this
     * type.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions a(@NonNull a_2<?> o) {
        return (GlideRequestOptions)super.a(o);
    }

    /**
     * Unlike most overrides here, b carries no CheckResult, so lint does not warn when its result
     * is discarded; P below is the same.
     */
    @Override
    @NonNull
    public GlideRequestOptions b() {
        return (GlideRequestOptions)super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions c() {
        return (GlideRequestOptions)super.c();
    }

    /**
     * The cast holds only if the parent's copy keeps the runtime class GlideRequestOptions.
     */
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions e(@NonNull Class<?> clazz) {
        return (GlideRequestOptions)super.e(clazz);
    }

    /**
     * w.a_2 is qualified in full because l0.a_2 is imported under the same simple name.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions f(@NonNull w.a_2 strategy) {
        return (GlideRequestOptions)super.f(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions g(@NonNull com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
        return (GlideRequestOptions)super.g(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions h(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.h(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions i(@NonNull u.b_2 decodeFormat) {
        return (GlideRequestOptions)super.i(decodeFormat);
    }

    @Override
    @NonNull
    public GlideRequestOptions P() {
        return (GlideRequestOptions)super.P();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions Q() {
        return (GlideRequestOptions)super.Q();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions R() {
        return (GlideRequestOptions)super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions S() {
        return (GlideRequestOptions)super.S();
    }
}
