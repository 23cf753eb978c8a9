/*
 * Extends Glide's RequestOptions so that option chains keep returning GlideRequestOptions. The
 * parent's setters are overridden to forward to differently named methods, each of which calls the
 * parent version through super and casts; static of-methods start a fresh instance with one
 * setting, and a few static methods hand out lazily built shared instances. Shared instances are
 * autoCloned, so a setter called on one returns a changed copy and the shared object stays as
 * built. The casts hold as long as super returns this object or a copy made by clone.
 */
package com.tormelin.reader.glideimageload;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request options whose builder methods return this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    // Shared instances, created on first use by the static methods that return them.
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions circleCropOptions;
    private static GlideRequestOptions noTransformationOptions;
    private static GlideRequestOptions noAnimationOptions;

    /**
     * The overrides below keep the parent's method names callable and forward to the named methods
     * further down. Each named method calls super, so it never re-enters these overrides. For
     * example, placeholderId calls super.placeholder; an unqualified placeholder there would call back into placeholderId and
     * recurse until the stack overflows.
     */
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions placeholder(@DrawableRes int resourceId) {
        // These overrides keep the parent's return type, so code holding only their result sees
        // RequestOptions; the object is still a GlideRequestOptions and can be cast back to reach
        // the named methods.
        return placeholderId(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
        // Annotated to be nonnegative; nothing here checks the value before it is forwarded.
        return withFrame(frameTimeMicros);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions theme(@Nullable Resources.Theme theme) {
        // Glide uses the theme when it turns placeholder, error and fallback resource ids into
        // drawables.
        return withTheme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return withEncodeFormat(compressFormat);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions priority(@NonNull Priority priority) {
        return withPriority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions format(@NonNull DecodeFormat decodeFormat) {
        return withDecodeFormat(decodeFormat);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        // The signature key becomes part of Glide's cache keys, so a different key misses entries
        // stored under the old one.
        return withSignature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <T> com.bumptech.glide.request.RequestOptions set(
            @NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        // The shared type parameter T makes the compiler reject an option paired with a value of
        // another type.
        return withOption(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions decode(@NonNull Class<?> resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public <T> com.bumptech.glide.request.RequestOptions transform(
            @NonNull Class<T> resourceClass,
            @NonNull Transformation<T> transformation) {
        // Takes a transformation for any resource class, not only Bitmap.
        return transformResource(resourceClass, transformation);
    }

    @Override
    @SafeVarargs
    @NonNull
    @CheckResult
    public final com.bumptech.glide.request.RequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // @SafeVarargs on an instance method is allowed only when the method is final or private,
        // so removing final here stops compilation.
        return transformAll(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The 0 to 1 range is a lint annotation only; nothing here clamps the value.
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions fallback(@DrawableRes int resourceId) {
        // Fallback by resource id; the Drawable overload below reaches fallbackPlaceholder
        // instead.
        return fallbackId(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return transformNoDefault(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // Merges the settings that o carries into this object; o may be any BaseRequestOptions,
        // not only this type.
        return applyOptions(o);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> com.bumptech.glide.request.RequestOptions optionalTransform(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation) {
        return transformResourceNoDefault(resourceClass, transformation);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    public final com.bumptech.glide.request.RequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated route; it reaches the parent's transforms rather than transform.
        return transformAllLegacy(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions error(@DrawableRes int resourceId) {
        return errorId(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions placeholder(@Nullable Drawable drawable) {
        // Each placeholder overload forwards to its own named method, so the two never call each
        // other.
        return placeholderDrawable(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // With true, the load fails rather than fetching the source when no cached copy exists.
        return withOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions fallback(@Nullable Drawable drawable) {
        return fallbackPlaceholder(drawable);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.request.RequestOptions clone() {
        // Returns the parent type; copyOptions returns the same copy typed as GlideRequestOptions.
        return copyOptions();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        // Quality is annotated 0 to 100 and passed on unchecked.
        return qualityOption(quality);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions override(int width, int height) {
        // Two-argument size; the one-argument override(int) further down sets both sides to one
        // value.
        return overrideSize(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions error(@Nullable Drawable drawable) {
        // Drawable error overload, paired with error(int) above in the same way as the two
        // placeholder overloads.
        return errorPlaceholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions timeout(@IntRange(from = 0L) int timeout) {
        return withTimeout(timeout);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions disallowHardwareConfig() {
        // Stops decoding into hardware bitmaps, whose pixels cannot be read back in software.
        return optionsDisallowHardwareConfig();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
        // Optional variants are skipped for resource types with no matching transformation, while
        // plain variants such as centerCrop mark the transformation as required.
        return optionsOptionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions centerCrop() {
        return optionsCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
        return optionsOptionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions fitCenter() {
        return optionsFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
        return optionsOptionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions centerInside() {
        return optionsCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions optionalCircleCrop() {
        return optionsOptionalCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions circleCrop() {
        return optionsCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions dontTransform() {
        // Removes transformations set earlier on these options, such as a centerCrop chained
        // before it.
        return optionsDontTransform();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.request.RequestOptions dontAnimate() {
        return optionsDontAnimate();
    }

    @Override
    @NonNull
    public com.bumptech.glide.request.RequestOptions lock() {
        // lock, like seal, lacks @CheckResult: locking marks this object itself, so the returned
        // value may be ignored.
        return seal();
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Each of-method builds a new instance, so unlike the shared ones its result belongs to
        // the caller and can be changed in place.
        return new GlideRequestOptions().withSizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        // For example, DiskCacheStrategy.NONE gives options that bypass the disk cache for loads
        // that use them.
        return new GlideRequestOptions().withDiskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofPriority(@NonNull Priority priority) {
        return new GlideRequestOptions().withPriority(priority);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofPlaceholderDrawable(@Nullable Drawable drawable) {
        return new GlideRequestOptions().placeholderDrawable(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofPlaceholderId(@DrawableRes int id) {
        return new GlideRequestOptions().placeholderId(id);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofErrorPlaceholder(@Nullable Drawable drawable) {
        return new GlideRequestOptions().errorPlaceholder(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofErrorId(@DrawableRes int id) {
        return new GlideRequestOptions().errorId(id);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofSkipMemoryCache(boolean skip) {
        // skipMemoryCache here is the same-named method further down, which calls the parent
        // directly.
        return new GlideRequestOptions().skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofOverrideSize(int width, int height) {
        // Fresh instance with both sides given; ofOverrideSize(300, 200) asks for 300 wide by 200
        // high.
        return new GlideRequestOptions().overrideSize(width, height);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofOverrideSize(int size) {
        // override(int) gives a square size: ofOverrideSize(200) asks for 200 by 200.
        return new GlideRequestOptions().override(size);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofSignature(@NonNull com.bumptech.glide.load.Key key) {
        // Pairs a new instance with a signature key, so loads that use it are cached apart from
        // loads with other keys.
        return new GlideRequestOptions().withSignature(key);
    }

    /**
     * Built on first call, passed through autoClone() and kept for the life of the class. Every later
     * call returns that same object to all callers. Nothing synchronizes this: concurrent first
     * calls may each build one, and the last assignment is kept.
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions fitCenterTransform() {
        if (fitCenterOptions == null) {
            // The setting must come before autoClone: optionsFitCenter().autoClone() stores
            // fit-center, while autoClone().optionsFitCenter() would store plain options and
            // return a fit-center copy.
            fitCenterOptions = new GlideRequestOptions().optionsFitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions centerInsideTransform() {
        if (centerInsideOptions == null) {
            // Built the same way with center-inside, then kept in its own field.
            centerInsideOptions = new GlideRequestOptions().optionsCenterInside().autoClone();
        }
        return centerInsideOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions centerCropTransform() {
        if (centerCropOptions == null) {
            // Once the field is set, every caller receives the identical object, so two results
            // compare equal with ==.
            centerCropOptions = new GlideRequestOptions().optionsCenterCrop().autoClone();
        }
        return centerCropOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions circleCropTransform() {
        if (circleCropOptions == null) {
            // Circle-crop counterpart; a caller who chains more setters on it gets a copy back,
            // and the stored object is left as is.
            circleCropOptions = new GlideRequestOptions().optionsCircleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofTransform(@NonNull Transformation<Bitmap> bitmapTransformation) {
        // Overload resolution prefers the single-argument transform over the final varargs one, so
        // this reaches super.transform with exactly one transformation.
        return new GlideRequestOptions().transform(bitmapTransformation);
    }

    /**
     * Same lazy, unsynchronized pattern as fitCenterTransform.
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions noTransformation() {
        if (noTransformationOptions == null) {
            // dontTransform is applied before autoClone for the same reason as in
            // fitCenterTransform.
            noTransformationOptions = new GlideRequestOptions().optionsDontTransform().autoClone();
        }

        return noTransformationOptions;
    }

    @NonNull
    @CheckResult
    public static <T> GlideRequestOptions ofOption(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        // Same type pairing as set: T ties the option and its value together.
        return new GlideRequestOptions().withOption(option, value);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofResourceClass(@NonNull Class<?> resourceClass) {
        return new GlideRequestOptions().withResourceClass(resourceClass);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofDecodeFormat(@NonNull DecodeFormat format) {
        // DecodeFormat.PREFER_RGB_565 here trades colour depth for half the bytes per pixel of
        // ARGB_8888.
        return new GlideRequestOptions().withDecodeFormat(format);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofFrame(@IntRange(from = 0L) long frameTimeMicros) {
        // The frame time picks which frame of a video source Glide decodes; still images ignore
        // it.
        return new GlideRequestOptions().withFrame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        return new GlideRequestOptions().withDownsample(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofTimeout(@IntRange(from = 0L) int timeout) {
        return new GlideRequestOptions().withTimeout(timeout);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofQuality(@IntRange(from = 0L, to = 100L) int quality) {
        return new GlideRequestOptions().qualityOption(quality);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions ofEncodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return new GlideRequestOptions().withEncodeFormat(compressFormat);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions noAnimation() {
        if (noAnimationOptions == null) {
            // Same build order: dontAnimate, then autoClone, then stored.
            noAnimationOptions = new GlideRequestOptions().optionsDontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Renamed methods like this one exist because each parent name with the same parameters is
        // already taken by a forwarding override above, and Java allows only one method per
        // signature.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // No forwarding override exists for this flag; the method shares the parent's name and
        // parameter, so it overrides that method with a narrower return type, and super reaches
        // the parent's version.
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withPriority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions placeholderDrawable(@Nullable Drawable placeholderDrawable) {
        return (GlideRequestOptions) super.placeholder(placeholderDrawable);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions placeholderId(@DrawableRes int placeholderId) {
        return (GlideRequestOptions) super.placeholder(placeholderId);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions fallbackPlaceholder(@Nullable Drawable fallbackDrawable) {
        // Fallback applies when the load model is null, whereas error applies when loading fails.
        return (GlideRequestOptions) super.fallback(fallbackDrawable);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions fallbackId(@DrawableRes int fallbackId) {
        return (GlideRequestOptions) super.fallback(fallbackId);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions errorPlaceholder(@Nullable Drawable errorDrawable) {
        return (GlideRequestOptions) super.error(errorDrawable);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions errorId(@DrawableRes int errorId) {
        return (GlideRequestOptions) super.error(errorId);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withTheme(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        // Like the pool flags, skipMemoryCache keeps the parent's name and so overrides it
        // directly.
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions overrideSize(int width, int height) {
        // override(int, int) is the forwarding override, so the two-argument size lives here as
        // overrideSize.
        return (GlideRequestOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions override(int size) {
        // Overrides the parent's override(int) with a narrower return type; the super call keeps
        // it from calling itself.
        return (GlideRequestOptions) super.override(size);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withSignature(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @CheckResult
    public GlideRequestOptions copyOptions() {
        // Reached through clone(); the parent's clone makes the copy and the cast keeps it typed.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions withOption(@NonNull com.bumptech.glide.load.Option<Y> key, @NonNull Y value) {
        return (GlideRequestOptions) super.set(key, value);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withEncodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
        return (GlideRequestOptions) super.encodeFormat(compressFormat);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions qualityOption(@IntRange(from = 0L, to = 100L) int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withFrame(@IntRange(from = 0L) long value) {
        return (GlideRequestOptions) super.frame(value);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withDecodeFormat(@NonNull DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.format(decodeFormat);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsDisallowHardwareConfig() {
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withDownsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions withTimeout(@IntRange(from = 0L) int timeout) {
        return (GlideRequestOptions) super.timeout(timeout);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsOptionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsCenterCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsOptionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsFitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsOptionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsCenterInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsOptionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsCircleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // transform and transformAll both reach super.transform; Java picks the overload by argument type,
        // a single Transformation versus an array.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transformAll(@NonNull Transformation<Bitmap>... transformation) {
        // The array is handed over as one argument, so the parent applies the transformations
        // together in array order.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transformAllLegacy(@NonNull Transformation<Bitmap>... transformation) {
        // Legacy route through the parent's deprecated transforms.
        return (GlideRequestOptions) super.transforms(transformation);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions transformNoDefault(@NonNull Transformation<Bitmap> transformation) {
        // Optional single Bitmap transformation; the version that takes a Class is
        // transformResourceNoDefault.
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions transformResource(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation) {
        // The type parameter Y ties resource class and transformation, so a Drawable
        // transformation cannot be paired with Bitmap.class.
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions transformResourceNoDefault(
            @NonNull Class<Y> resourceClass,
            @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsDontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionsDontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (GlideRequestOptions) super.apply(o);
    }

    @NonNull
    public GlideRequestOptions seal() {
        // After locking, the parent rejects further setter calls on this object unless autoClone
        // is set, so take copyOptions first to change it.
        return (GlideRequestOptions) super.lock();
    }

    /**
     * autoClone also locks the options, so the shared instances cannot be changed in place
     * afterwards.
     */
    @NonNull
    public GlideRequestOptions autoClone() {
        // autoClone() is the last step for every shared instance built by the static shared-instance methods.
        return (GlideRequestOptions) super.autoClone();
    }
}
