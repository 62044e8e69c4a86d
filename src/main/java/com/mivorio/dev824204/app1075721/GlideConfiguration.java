package com.mivorio.dev824204.app1075721;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;

/**
 * Sets PREFER_ARGB_8888 (4 bytes per pixel) on the Glide builder.
 */
public class GlideConfiguration implements a
{
    @Override
    public final void a(GlideBuilder builder)
    {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
