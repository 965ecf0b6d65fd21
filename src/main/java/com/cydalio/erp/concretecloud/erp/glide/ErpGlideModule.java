package com.cydalio.erp.concretecloud.erp.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide set-up; Glide's compiler makes GlideApp from it.
 */
@GlideModule
public final class ErpGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Skips reading GlideModule entries from manifests, so modules declared only there are not
        // loaded.
        return false;
    }
}
