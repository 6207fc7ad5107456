// Stand-in for RootEncoder's com.pedro.library.view.OpenGlView (the camera preview surface and its filter), usable in layouts.
package com.pedro.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.pedro.encoder.input.gl.render.filters.BaseFilterRender;

public class OpenGlView extends SurfaceView {
    public volatile BaseFilterRender filter;

    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(BaseFilterRender filterRender) {
        this.filter = filterRender;
    }
}
