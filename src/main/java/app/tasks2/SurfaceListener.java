package app.tasks2;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import androidx.lifecycle.s_2;

import p8.g0_2;
import p8.x_2;

import u8.n_2;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final ReplayPlayerViewModel replayPlayer;
    public final TextureView textureView;

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        h8.i.e(surfaceTexture, "st");
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        // Releasing it is left to the code that owns it.
        return false;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        h8.i.e(surfaceTexture, "st");
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        h8.i.e(surfaceTexture, "st");
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        h8.i.e(surfaceTexture, "st");
        // The listener unregisters itself first, so replay is started at most once per
        // registration even if the surface is recreated later.
        this.textureView.setSurfaceTextureListener(null);
        ReplayPlayerViewModel replayPlayerViewModel = this.replayPlayer;
        // If the player was stopped before the surface arrived, nothing starts.
        if (replayPlayerViewModel.running.get()) {
            Log.i("StreamReplayPlayer", "SurfaceTexture became available — starting replay");
            s_2 scope = replayPlayerViewModel.scope;
            w8.f_2 dispatcher = g0_2.a;
            x_2.o(scope, n_2.a, new ReplayCoroutine(replayPlayerViewModel, null, 3), 2);
        }
    }

    public SurfaceListener(TextureView textureView, ReplayPlayerViewModel replayPlayerViewModel) {
        this.replayPlayer = replayPlayerViewModel;
        this.textureView = textureView;
    }
}
