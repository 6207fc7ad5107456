// Stand-in for RootEncoder's com.pedro.encoder.input.gl.render.filters.object.ImageObjectFilterRender (a bitmap drawn over the camera image).
package com.pedro.encoder.input.gl.render.filters.object;

import android.graphics.Bitmap;

import com.pedro.encoder.input.gl.render.filters.BaseFilterRender;

public class ImageObjectFilterRender extends BaseFilterRender {
    public volatile Bitmap image;

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }
}
