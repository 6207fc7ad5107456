// Stand-in for RootEncoder's com.pedro.encoder.input.gl.render.filters.BaseFilterRender (a filter drawn over the camera image).
package com.pedro.encoder.input.gl.render.filters;

public abstract class BaseFilterRender {
}
