/*
 * Waits for the texture view's SurfaceTexture and starts replay once it exists. On the first
 * onSurfaceTextureAvailable call the listener detaches itself from the view. Then, if the player's
 * running flag is set, it launches ReplayCoroutine variant 3 on the main dispatcher in the
 * player's scope. The size-change and update callbacks do nothing beyond their null checks.
 */
package app.replay;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import androidx.lifecycle.LifecycleCoroutineScope;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final StreamReplayPlayer replayPlayer;
    public final TextureView textureView;

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
        // Returning false tells TextureView the view must not release the SurfaceTexture itself
        // when it is destroyed; releasing it is left to the app.
        return false;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "st");
        // Unregistering first makes this one-shot: later surface events no longer reach this
        // listener.
        this.textureView.setSurfaceTextureListener(null);
        StreamReplayPlayer replayPlayerViewModel = this.replayPlayer;
        // When running is false nothing is launched, and since the listener has already removed
        // itself, it will not try again on a later surface event.
        if (replayPlayerViewModel.running.get()) {
            Log.i("StreamReplayPlayer", "SurfaceTexture became available — starting replay");
            LifecycleCoroutineScope scope = replayPlayerViewModel.scope;
            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ReplayCoroutine(replayPlayerViewModel, null, 3));
        }
    }

    public SurfaceListener(TextureView textureView, StreamReplayPlayer replayPlayerViewModel) {
        this.replayPlayer = replayPlayerViewModel;
        this.textureView = textureView;
    }
}
