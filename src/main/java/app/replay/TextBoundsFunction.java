/*
 * Lazily computes label geometry for the replay player, with kind selecting which value. Every
 * kind reads textPaint and the padding fields from the shared StreamReplayPlayer. Kind 1 also
 * reads the rectangle held in labelBounds.
 */
package app.replay;

import android.graphics.Paint;
import android.graphics.RectF;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TextBoundsFunction extends Lambda implements Function0 {
    public final int kind;
    public final StreamReplayPlayer replayPlayer;

    // 0: label background bounds, 1: text baseline, 2: text x position
    @Override // Function0
    public final Object invoke() {
        int kind = this.kind;
        StreamReplayPlayer replayPlayerViewModel = this.replayPlayer;
        switch (kind) {
            case 0:
                float measureText = replayPlayerViewModel.textPaint.measureText(replayPlayerViewModel.labelText);
                Paint paint = replayPlayerViewModel.textPaint;
                // The box is anchored at (24, 24). Its right edge adds the text width and twice
                // horizontalPadding, and its bottom adds descent minus ascent and twice
                // verticalPadding. For example, text 100 wide, horizontal padding 8, line height
                // 30 and vertical padding 6 give right 24+100+16=140 and bottom 24+30+12=66.
                return new RectF(24.0f, 24.0f, measureText + 24.0f + (replayPlayerViewModel.horizontalPadding * 2), (paint.descent() - paint.ascent()) + 24.0f + (replayPlayerViewModel.verticalPadding * 2));
            case 1:
                // The baseline sits verticalPadding plus the descent above the box bottom. With
                // bottom 66, padding 6 and descent 7 it is 53.
                return Float.valueOf((((RectF) replayPlayerViewModel.labelBounds.getValue()).bottom - replayPlayerViewModel.verticalPadding) - replayPlayerViewModel.textPaint.descent());
            default:
                // Matches the box's left edge of 24 plus horizontalPadding, so the text starts
                // inside the padding.
                return Float.valueOf(replayPlayerViewModel.horizontalPadding + 24.0f);
        }
    }

    public TextBoundsFunction(StreamReplayPlayer replayPlayerViewModel, int kind) {
        super(0);
        this.kind = kind;
        this.replayPlayer = replayPlayerViewModel;
    }
}
