package com.github.dalsania.tingshu.widget;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Has Glide's processor generate GlideApp in this package. */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
