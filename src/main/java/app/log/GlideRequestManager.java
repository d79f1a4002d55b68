/*
 * Extends k_2 so that the requests it creates are GlideTranscodeRequest objects and the options it
 * passes on are GlideRequestOptions; the other overrides cast the parent's result so chained calls
 * keep the app's own types.
 */
package app.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.k_2;

import i0.l_2;
import i0.q_2;

import l0.f_2;

public class GlideRequestManager extends k_2 {
    public GlideRequestManager(@NonNull c_2 glide, @NonNull l_2 lifecycle, @NonNull q_2 treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void x(@NonNull f_2 requestOptions) {
        // Options already of the app's type pass through unchanged; any other f_2 is handed to a
        // on a fresh GlideRequestOptions, and that result goes to the parent.
        if (requestOptions instanceof GlideRequestOptions) {
            super.x((GlideRequestOptions)requestOptions);
        } else {
            super.x((new GlideRequestOptions()).a(requestOptions));
        }

    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideTranscodeRequest<ResourceType> e(@NonNull Class<ResourceType> resourceClass) {
        // The GlideTranscodeRequest constructor is package-private, so this same-package factory
        // can call it; the inherited fields j and k fill its first and last arguments.
        return new GlideTranscodeRequest(this.j, this, resourceClass, this.k);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<Bitmap> h() {
        // The cast succeeds only when the parent's result is a GlideTranscodeRequest at runtime;
        // otherwise it throws ClassCastException.
        return (GlideTranscodeRequest)super.h();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<Drawable> m() {
        return (GlideTranscodeRequest)super.m();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<Drawable> r(@Nullable Uri uri) {
        return (GlideTranscodeRequest)super.r(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTranscodeRequest<Drawable> s(@Nullable String string) {
        return (GlideTranscodeRequest)super.s(string);
    }
}
