/*
 * Paints a sports scoreboard overlay onto the view's canvas, plus an optional centered ad image, a
 * lower-third banner and a bottom-left logo. onDraw hands the view size to drawScoreboard, which
 * draws the ad first, then one of three scoreboard layouts chosen by layoutMode, then the lower
 * third and logo on top. Each layout derives every size from a height-based unit, reserves room
 * for the sponsor bug via sponsorBugWidth, and anchors its panel to the bottom-right corner so it
 * grows leftward. The Paint objects and the scratch rect are shared by all drawing steps and
 * mutated as they go, so each step sets the sizes and colors it needs before measuring or drawing.
 * Writing public fields directly does not redraw; the setters and updateMatch call invalidate.
 */
package app.scoreboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import kotlin.jvm.internal.Ref;

import kotlin.ranges.RangesKt;

import java.util.Locale;

import kotlin.text.StringsKt;

public final class ScoreboardView extends View {
	/**
	 * Names are drawn as at most their first 12 characters, upper-cased with Locale.ROOT, in every
	 * layout.
	 */
	public String homeTeam = "HOME";
	public String awayTeam = "AWAY";
	/**
	 * Scores appear only in the baseball layout (layoutMode 1), where negative values are drawn as
	 * 0.
	 */
	public int homeScore = 0;
	public int awayScore = 0;
	/**
	 * Per-period cell texts for the default layout; updateMatch rebuilds both with exactly
	 * periodCount entries, padding missing ones with "".
	 */
	public String[] homeLabels = {"00", "00", "00"};
	public String[] awayLabels = {"00", "00", "00"};
	/**
	 * Number of period cells per row in the default layout; updateMatch keeps it at least 1.
	 */
	public int periodCount = 3;
	/**
	 * Index of the highlighted cell; updateMatch clamps it into 0..periodCount-1.
	 */
	public int possession = 0;

	/**
	 * Count dots in the baseball layout: balls fill up to 3 dots, strikes and outs up to 2 each;
	 * larger values simply fill every dot.
	 */
	public int balls = 0;
	public int strikes = 0;
	public int outs = 0;
	/**
	 * -1 means no serving cell; otherwise that cell is highlighted and it and every later cell
	 * shift right by an extra gap.
	 */
	public int servingIndex = -1;

	/**
	 * Inning number shown beside a triangle that points up when arrowUp is true, down otherwise.
	 */
	public int inning = 1;
	public boolean arrowUp = true;

	// 1: baseball with count dots, 2: sets with period tag, otherwise per-period cells
	public int layoutMode = 0;
	/**
	 * Set counts shown in layoutMode 2, drawn as at least 0; periodLabel fills that layout's tag
	 * column.
	 */
	public int homeSets = 0;
	public int awaySets = 0;
	public String periodLabel = "Q1";

	/**
	 * Each overlay image is drawn only when non-null, and bitmaps only when both dimensions are
	 * positive.
	 */
	public Drawable logo = null;
	public Bitmap sponsorBug = null;
	public Bitmap lowerThird = null;
	public Bitmap adImage = null;
	/**
	 * adVisible gates adImage; scoreboardHidden drops the period cells in the default layout;
	 * scoreboardSuppressed makes drawScoreboard return before drawing anything, ad, banner and
	 * logo included.
	 */
	public boolean adVisible = false;
	public boolean scoreboardHidden = false;
	public boolean scoreboardSuppressed = false;

	/**
	 * ARGB colors that fill the team-name cells.
	 */
	public int homeColor = 0xFFE5392F;
	public int awayColor = 0xFF1F6FB2;

	/**
	 * dotPaint fills period cells, count dots and the inning triangle, while highlightPaint
	 * strokes cell outlines and dot rings; their colors and sizes change during each draw and
	 * carry over between frames.
	 */
	public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint teamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch rectangle reused by almost every rounded-rect and bitmap draw, so its value is valid
	 * only until the next set call.
	 */
	public final android.graphics.RectF rect = new android.graphics.RectF();
	public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint adBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScoreboardView(Context context) {
		super(context, null, 0);
		// Style 1 is Typeface.BOLD; the same bold condensed face serves names, letters and
		// numbers.
		Typeface localTypefaceDrawingState = Typeface.create("sans-serif-condensed", 1);

		// Dark fill at alpha 204 of 255, used behind the scoreboard panel, the sponsor bug and the
		// lower-third banner.
		backgroundPaint.setColor(Color.argb(204, 18, 20, 26));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.argb(51, 255, 255, 255));


		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(localTypefaceDrawingState);

		highlightPaint.setStyle(Paint.Style.STROKE);


		numberPaint.setTextAlign(Paint.Align.LEFT);
		numberPaint.setTypeface(localTypefaceDrawingState);

		shadowPaint.setColor(Color.argb(90, 0, 0, 0));

		adBorderPaint.setColor(Color.WHITE);
		adBorderPaint.setStyle(Paint.Style.STROKE);
		adBorderPaint.setStrokeWidth(4f);

	}

	// Draws a count letter followed by a row of dots (the first "filled" ones solid) and advances the cursor.
	public static void drawCountDots(Canvas canvas, Ref.FloatRef cursor, float centerY, Paint.FontMetrics labelMetrics, ScoreboardView view, float letterW, float dotRadius, float dotGap, float h, float trailingGap, String label, int filled, int total) {
		float labelX = cursor.element;
		// Ascent is negative, so subtracting half of ascent plus descent puts the text's visual
		// middle on centerY.
		float baseline = centerY - ((labelMetrics.ascent + labelMetrics.descent) / 2f);
		Paint labelPaint = view.textPaint;
		Paint ringPaint = view.highlightPaint;
		Paint fillPaint = view.dotPaint;
		canvas.drawText(label, labelX, baseline, labelPaint);
		// Skip past the letter column plus a gap of 0.6 dot radius before the first dot.
		cursor.element = 0.6f * dotRadius + letterW + cursor.element;
		for (int i = 0; i < total; i++) {
			// Dot i is centered at cursor + r + i*(2r + gap); with r = 4 and gap = 3.2 the centers
			// sit 4, 15.2 and 26.4 past the cursor.
			float cx = (2 * dotRadius + dotGap) * i + (cursor.element + dotRadius);
			if (i < filled) {
				fillPaint.setColor(Color.WHITE);
				canvas.drawCircle(cx, centerY, dotRadius, fillPaint);
			} else {
				fillPaint.setColor(Color.argb(18, 255, 255, 255));
				canvas.drawCircle(cx, centerY, dotRadius, fillPaint);
				ringPaint.setColor(Color.argb(85, 255, 255, 255));
				float ringWidth = 0.0014f * h;
				if (ringWidth < 1f) {
					ringWidth = 1f;
				}
				ringPaint.setStrokeWidth(ringWidth);
				canvas.drawCircle(cx, centerY, dotRadius, ringPaint);
			}
		}
		// Moves the shared cursor past all dots, the gaps between them and trailingGap; r = 4, gap
		// = 3.2, trailingGap 10 and 3 dots advance it 2*3.2 + 24 + 10 = 40.4, so the next group
		// starts there.
		cursor.element = (total - 1) * dotGap + dotRadius * 2 * total + trailingGap + cursor.element;
	}

	/**
	 * Draws the sponsor bitmap centered in a rounded panel whose width should come from
	 * sponsorBugWidth; a zero width or missing bitmap draws nothing.
	 */
	public final void drawSponsorBug(Canvas canvas,float left,float top, float width,float sbHeight,float sbPad,float cornerRadius,float strokeWidth) {
		Bitmap bug = this.sponsorBug;
		if (bug == null || bug.getWidth() <= 0 || bug.getHeight() <= 0 || width <= 0f) {
			return;
		}
		rect.set(left,top, left + width,top + sbHeight);
		canvas.drawRoundRect(rect,cornerRadius * 1.4f, cornerRadius * 1.4f, backgroundPaint);
		borderPaint.setStrokeWidth(strokeWidth);
		canvas.drawRoundRect(rect,cornerRadius * 1.4f, cornerRadius * 1.4f, borderPaint);
		float innerLeft = left + sbPad;
		float innerTop = top + sbPad;
		float innerWidth = width - (sbPad * 2f);
		float innerHeight = sbHeight - (sbPad * 2f);
		// Fit-inside scaling keeps the aspect ratio: a 200x100 bitmap in a 40x30 inner box gets
		// min(0.2, 0.3) = 0.2, drawing 40x20 with 5 px of space above and below.
		float scale = Math.min(
		innerWidth / (float) bug.getWidth(),
		innerHeight / (float) bug.getHeight()
		);
		float drawWidth = bug.getWidth() * scale;
		float drawHeight = bug.getHeight() * scale;
		float drawLeft = innerLeft + ((innerWidth - drawWidth) / 2f);
		float drawTop = innerTop + ((innerHeight - drawHeight) / 2f);
		rect.set(drawLeft,drawTop, drawLeft + drawWidth,drawTop + drawHeight);
		canvas.drawBitmap(bug, null, rect, null);
	}

	/**
	 * Paints one frame of the overlay in back-to-front order: ad, scoreboard layout, lower third,
	 * logo.
	 */
	public final void drawScoreboard(Canvas canvas,float w,float h) {
		if ((scoreboardSuppressed)) { return; }

		if ((this.adVisible) && (this.adImage != null)) {
			Bitmap ad = this.adImage;
			if (ad.getWidth() > 0 && ad.getHeight() > 0) {
				// The ad starts at 65% of the width; if that would be taller than 78% of the
				// height, width is derived from height instead. For w = 1000, h = 500, ratio 2:
				// 650/2 = 325 fits under 390, so the ad is 650x325 at (175, 87.5).
				float ratio = (float) ad.getWidth() / (float) ad.getHeight();
				float aw = w * 0.65f;
				float ah = h * 0.78f;
				if (!(aw / ratio <= ah)) {
					aw = ah * ratio;
				}
				ah = aw / ratio;
				float al = (w - aw) / 2f;
				float at = (h - ah) / 2f;
				RectF adRect = new RectF(al,at, al + aw,at + ah);
				// Shadow extends 26 px beyond the ad on each side but is clipped to the view
				// bounds.
				RectF shadow = new RectF(
				Math.max(0f, al - 26f),
				Math.max(0f, at - 26f),
				Math.min(w, al + aw + 26f),
				Math.min(h, at + ah + 26f)
				);
				canvas.drawRoundRect(shadow, 18f, 18f, shadowPaint);
				canvas.drawBitmap(ad, null, adRect, null);
				canvas.drawRoundRect(adRect, 12f, 12f, adBorderPaint);
			}
		}
		if ((this.layoutMode != 1 && this.layoutMode != 2)) {
			// Base unit is 6.6% of the height clamped to 23..56; h = 720 gives 47.52 and h = 1080
			// gives 71.28, clamped to 56.
			float unit = RangesKt.coerceIn(h * 0.066f, (float) 23, 56f);

			float ph = unit * 0.16f;
			float pad = unit * 0.12f;
			float text = unit * 0.30f;
			float sectionGap = unit * 0.18f;
			float cell = unit * 0.95f;
			float numberW = unit * 0.10f;

			textPaint.setTextSize(unit * 0.5f);
			numberPaint.setTextSize(unit * 0.52f);

			String homeName = StringsKt.take(this.homeTeam, 12).toUpperCase(Locale.ROOT);
			String awayName = StringsKt.take(this.awayTeam, 12).toUpperCase(Locale.ROOT);

			// Both rows share the width of the wider name plus padding on each side, so the cells
			// line up.
			float labelW = Math.max(textPaint.measureText(homeName), textPaint.measureText(awayName)) + (text * 2f);

			float numbersW;
			int cols;
			float serveExtra;
			if ((scoreboardHidden)) {
				cols = 0;
				serveExtra = 0f;
				numbersW = 0f;
			} else {
				cols = this.periodCount;
				// A serving index adds room for the gap inserted before the serving cell.
				serveExtra = this.servingIndex < 0 ? 0f : (numberW * 1.4f);
				// With unit 47.52 and three cells: 3*45.144 + 2*4.752 = 144.936 before any serving
				// gap.
				numbersW = (cols * cell) + ((cols - 1) * numberW) + serveExtra;
			}

			// Two rows of one unit each, pad between them and ph above and below.
			float sbHeight = (unit * 2f) + pad + (ph * 2f);

			float rowsW = scoreboardHidden ? labelW : (labelW + sectionGap + numbersW);
			float sbWidth = rowsW + (ph * 2f);

			// Sponsor bug width is reserved left of the rows; with no bug it and its gap are both
			// 0.
			float sbW = sponsorBugWidth(sbHeight, ph);

			float bugGap = sbW > 0f ? pad : 0f;

			float totalRight = sbW + bugGap + sbWidth;

			// Right edge sits 2.5% in from the view's right, bottom 4.5% up from its bottom; the
			// left edge follows from the total width.
			float sbRight = w - (w * 0.025f);
			float sbLeft = sbRight - totalRight;
			float sbBottom = h - (h * 0.045f);
			float sbTop = sbBottom - sbHeight;

			float rowsLeft = sbLeft + sbW + bugGap;

			rect.set(rowsLeft,sbTop, rowsLeft + sbWidth,sbTop + sbHeight);

			canvas.drawRoundRect(rect,ph * 1.4f, ph * 1.4f, backgroundPaint);

			float border = h * 0.0014f;
			borderPaint.setStrokeWidth(border < 1f ? 1f : border);

			canvas.drawRoundRect(rect,ph * 1.4f, ph * 1.4f, borderPaint);

			// Active cells get a thicker outline, 0.3% of the height but at least 1.5 px.
			float activeBorder = h * 0.003f;
			if (activeBorder < 1.5f) {
				activeBorder = 1.5f;
			}
			float stroke = border < 1f ? 1f : border;

			String[] teamNames = {homeName, awayName};

			int[] teamColors = {homeColor, awayColor};

			String[][] allLabels = {homeLabels, awayLabels};


			for (int ri = 0; ri < 2; ri++) {


				// Row 0 starts ph below the panel top; row 1 sits unit + pad lower.
				float rowTop = sbTop + ph + (ri * (unit + pad));
				float rowBottom = rowTop + unit;
				float rowCenter = (rowTop + rowBottom) / 2f;

				float labelLeft = rowsLeft + ph;

				float labelRight = labelLeft + labelW;

				rect.set(labelLeft,rowTop, labelRight,rowBottom);
				teamPaint.setColor(teamColors[ri]);

				canvas.drawRoundRect(rect,ph, ph, teamPaint);

				Paint.FontMetrics pfm = textPaint.getFontMetrics();
				canvas.drawText(
					teamNames[ri],
					rect.left + text,
					rowCenter - ((pfm.ascent + pfm.descent) / 2f),
					textPaint
				);

				float numberLeft = labelRight + sectionGap;



				Paint.FontMetrics nfm = numberPaint.getFontMetrics();

				for (int ci = 0; ci < cols; ci++) {
					// Cells from servingIndex onward shift right by serveExtra, opening a gap just
					// before the serving cell.
					float offset = this.servingIndex < 0 ? 0f : (ci < this.servingIndex ? 0f : serveExtra);

					float cellLeft = numberLeft + (ci * (cell + numberW)) + offset;

					rect.set(cellLeft,rowTop, cellLeft + cell,rowBottom);

					// A cell counts as active when it is the possession or serving cell, which
					// brightens its fill, outline and text.
					boolean active = ci == this.possession || ci == this.servingIndex;

					dotPaint.setColor(active ? Color.argb(51, 255, 255, 255) : Color.argb(18, 255, 255, 255));

					canvas.drawRoundRect(rect,ph * 0.7f, ph * 0.7f, dotPaint);

					highlightPaint.setColor(active ? Color.WHITE : Color.argb(85, 255, 255, 255));


					highlightPaint.setStrokeWidth(active ? activeBorder : stroke);

					canvas.drawRoundRect(rect,ph * 0.7f, ph * 0.7f, highlightPaint);

					// The bounds check covers label arrays assigned directly with fewer entries
					// than periodCount.
					String value = ci >= 0 && ci < allLabels[ri].length ? allLabels[ri][ci] : "";

					numberPaint.setColor(active ? Color.WHITE : Color.argb(204, 255, 255, 255));

					float width = numberPaint.measureText(value);
					canvas.drawText(
						value,
						rect.centerX() - (width / 2f),
						rowCenter - ((nfm.ascent + nfm.descent) / 2f),
						numberPaint
					);

				}
			}

			// The bug occupies the strip left of the rows, from sbLeft to rowsLeft minus the gap.
			drawSponsorBug(canvas,sbLeft,sbTop, sbW,sbHeight,ph,ph,stroke);
		} else if ((this.layoutMode == 2)) {

			// Sets layout: name column, one set-count column, then a period tag column spanning
			// both rows.
			float unit = RangesKt.coerceIn(h * 0.066f, (float) 23, 56f);

			float ph = unit * 0.16f;
			float pad = unit * 0.12f;
			float text = unit * 0.30f;

			textPaint.setTextSize(unit * 0.5f);
			textPaint.setColor(Color.WHITE);
			numberPaint.setTextSize(unit * 0.56f);

			String homeName = StringsKt.take(this.homeTeam, 12).toUpperCase(Locale.ROOT);
			String awayName = StringsKt.take(this.awayTeam, 12).toUpperCase(Locale.ROOT);

			float labelW = Math.max(textPaint.measureText(homeName), textPaint.measureText(awayName)) + (text * 2f);

			float scoreW = unit * 1.35f;

			// The label is measured at 0.5 unit, its drawn size, and the tag is at least 0.9 unit
			// wide; the size then returns to 0.56 for the set numbers.
			numberPaint.setTextSize(unit * 0.5f);
			float tagCore = unit * 0.9f;
			float measured = numberPaint.measureText(periodLabel);
			float tagW = measured < tagCore ? tagCore : measured;

			numberPaint.setTextSize(unit * 0.56f);

			float tagGap = unit * 0.28f;

			float sbWidth = labelW + scoreW + tagGap + tagW + (ph * 2f);

			float sbHeight = (unit * 2f) + pad + (ph * 2f);

			float sbW = sponsorBugWidth(sbHeight, ph);

			float bugGap = sbW > 0f ? pad : 0f;

			float totalRight = sbW + bugGap + sbWidth;

			float sbRight = w - (w * 0.025f);
			float sbLeft = sbRight - totalRight;
			float sbBottom = h - (h * 0.045f);
			float sbTop = sbBottom - sbHeight;
			float border = h * 0.0014f;

			float bugLeft = sbLeft;
			float bugTop = sbTop;

			drawSponsorBug(canvas,bugLeft,bugTop, sbW,sbHeight,ph,ph,border < 1f ? 1f : border);

			float rowsLeft = sbLeft + sbW + bugGap;
			rect.set(rowsLeft,sbTop, rowsLeft + sbWidth,sbTop + sbHeight);

			canvas.drawRoundRect(rect,ph * 1.4f, ph * 1.4f, backgroundPaint);

			borderPaint.setStrokeWidth(border < 1f ? 1f : border);

			canvas.drawRoundRect(rect,ph * 1.4f, ph * 1.4f, borderPaint);

			String[] teamNames = {homeName, awayName};

			int[] teamColors = {homeColor, awayColor};

			int[] sets = {this.homeSets, this.awaySets};

			for (int ri = 0; ri < 2; ri++) {


				float rowTop = sbTop + ph + (ri * (unit + pad));
				float rowBottom = rowTop + unit;
				float rowCenter = (rowTop + rowBottom) / 2f;

				float labelLeft = rowsLeft + ph;

				float labelRight = labelLeft + labelW;

				rect.set(labelLeft,rowTop, labelRight,rowBottom);
				teamPaint.setColor(teamColors[ri]);

				canvas.drawRoundRect(rect,ph, ph, teamPaint);

				Paint.FontMetrics pfm = textPaint.getFontMetrics();
				canvas.drawText(
					teamNames[ri],
					rect.left + text,
					rowCenter - ((pfm.ascent + pfm.descent) / 2f),
					textPaint
				);

				float numberLeft = labelRight;

				// Negative set counts render as 0.
				String value = String.valueOf(Math.max(0, sets[ri]));

				numberPaint.setColor(Color.WHITE);
				Paint.FontMetrics nfm = numberPaint.getFontMetrics();
				float width = numberPaint.measureText(value);
				canvas.drawText(
					value,
					numberLeft + ((scoreW - width) / 2f),
					rowCenter - ((nfm.ascent + nfm.descent) / 2f),
					numberPaint
				);

			}
			// The tag is centered horizontally in its column and vertically on the whole panel
			// height.
			float tagLeft = rowsLeft + ph + labelW + scoreW + tagGap;
			numberPaint.setTextSize(unit * 0.5f);
			numberPaint.setColor(Color.argb(238, 255, 255, 255));
			Paint.FontMetrics tfm = numberPaint.getFontMetrics();

			float tw = numberPaint.measureText(periodLabel);
			canvas.drawText(
				periodLabel,
				tagLeft + ((tagW - tw) / 2f),
				sbTop + (sbHeight / 2f) - ((tfm.ascent + tfm.descent) / 2f),
				numberPaint
			);

		} else {

			// Baseball layout: away on the top row, home below, score column, then inning and
			// ball-strike-out counts.
			float unit = RangesKt.coerceIn(h * 0.066f, (float) 23, 56f);

			float ph = unit * 0.16f;
			float pad = unit * 0.12f;
			float text = unit * 0.30f;
			// Dot radius equals pad but never drops below 3 px.
			float dotRadius = pad < 3f ? 3f : pad;
			float dotGap = dotRadius * 0.8f;
			float tiny = unit * 0.40f;
			float letterW = tiny * 0.95f;
			float letterGap = dotRadius * 0.6f + letterW;
			float dotSize = dotRadius * 2f;
			// width of a two-dot count group including its letter
			float pairW = dotGap + dotSize * 2f + letterGap;

			textPaint.setTextSize(unit * 0.5f);
			numberPaint.setTextSize(unit * 0.56f);

			String awayName = StringsKt.take(this.awayTeam, 12).toUpperCase(Locale.ROOT);
			String homeName = StringsKt.take(this.homeTeam, 12).toUpperCase(Locale.ROOT);

			float labelW = Math.max(textPaint.measureText(awayName), textPaint.measureText(homeName)) + (text * 2f);

			float scoreW = unit * 1.15f;

			float tinyGap = unit * 0.28f;

			// Counts width budgets three count groups, the inner one sized for three dots, with
			// text-sized gaps.
			float countsW = pairW + ((2 * dotGap) + (3 * dotSize) + letterGap + text) + text + pairW;

			float leftW = labelW + scoreW + tinyGap + countsW;

			float sbWidth = leftW + (ph * 2f);

			float sbHeight = (unit * 2f) + pad + (ph * 2f);

			float sbW = sponsorBugWidth(sbHeight, ph);

			float bugGap = sbW > 0f ? pad : 0f;

			float totalRight = sbW + bugGap + sbWidth;

			float sbRight = w - (w * 0.025f);
			float sbLeft = sbRight - totalRight;
			float sbBottom = h - (h * 0.045f);
			float sbTop = sbBottom - sbHeight;
			float border = h * 0.0014f;

			float bugLeft = sbLeft;
			float bugTop = sbTop;

			drawSponsorBug(canvas,bugLeft,bugTop, sbW,sbHeight,ph,ph,border < 1f ? 1f : border);

			float rowsLeft = sbLeft + sbW + bugGap;
			rect.set(rowsLeft,sbTop, rowsLeft + sbWidth,sbTop + sbHeight);

			canvas.drawRoundRect(rect,ph * 1.4f, ph * 1.4f, backgroundPaint);

			borderPaint.setStrokeWidth(border < 1f ? 1f : border);

			canvas.drawRoundRect(rect,ph * 1.4f, ph * 1.4f, borderPaint);

			String[] teamNames = {awayName, homeName};

			int[] teamColors = {awayColor, homeColor};

			int[] scores = {this.awayScore, this.homeScore};

			for (int ri = 0; ri < 2; ri++) {


				float rowTop = sbTop + ph + (ri * (unit + pad));
				float rowBottom = rowTop + unit;
				float rowCenter = (rowTop + rowBottom) / 2f;

				float labelLeft = rowsLeft + ph;

				float labelRight = labelLeft + labelW;

				rect.set(labelLeft,rowTop, labelRight,rowBottom);
				teamPaint.setColor(teamColors[ri]);

				canvas.drawRoundRect(rect,ph, ph, teamPaint);

				Paint.FontMetrics pfm = textPaint.getFontMetrics();
				canvas.drawText(
					teamNames[ri],
					rect.left + text,
					rowCenter - ((pfm.ascent + pfm.descent) / 2f),
					textPaint
				);

				float numberLeft = labelRight;

				String value = String.valueOf(Math.max(0, scores[ri]));

				numberPaint.setColor(Color.WHITE);
				Paint.FontMetrics nfm = numberPaint.getFontMetrics();
				float width = numberPaint.measureText(value);
				canvas.drawText(
					value,
					numberLeft + ((scoreW - width) / 2f),
					rowCenter - ((nfm.ascent + nfm.descent) / 2f),
					numberPaint
				);

			}
			float countsLeft = rowsLeft + ph + labelW + scoreW + tinyGap;

			// Triangle and inning go on the top row's center line, count dots on the bottom row's.
			float topRowTop = sbTop + ph;
			float topRowCenter = topRowTop + (unit / 2f);
			float bottomRowCenter = topRowTop + unit + pad + (unit / 2f);
			// Triangle half-size is 0.17 unit, centered tri to the right of the counts column's
			// left edge.
			float tri = unit * 0.17f;
			float triX = countsLeft + tri;

			android.graphics.Path triPath = new Path();
			if ((this.arrowUp)) {
				triPath.moveTo(triX,topRowCenter - tri);
				triPath.lineTo(triX - tri,topRowCenter + tri);
				triPath.lineTo(triX + tri,topRowCenter + tri);
			} else {
				triPath.moveTo(triX,topRowCenter + tri);
				triPath.lineTo(triX - tri,topRowCenter - tri);
				triPath.lineTo(triX + tri,topRowCenter - tri);
			}
			triPath.close();

			dotPaint.setColor(Color.WHITE);

			canvas.drawPath(triPath, dotPaint);
			numberPaint.setTextSize(unit * 0.5f);
			numberPaint.setColor(Color.WHITE);

			Paint.FontMetrics num = numberPaint.getFontMetrics();
			canvas.drawText(
				String.valueOf(this.inning),
				triX + tri + ph,
				topRowCenter - ((num.ascent + num.descent) / 2f),
				numberPaint
			);

			// Letters use the smaller tiny size and a dimmer color; text size is set again by
			// every layout next frame.
			textPaint.setTextSize(tiny);
			textPaint.setColor(Color.argb(204, 255, 255, 255));

			Paint.FontMetrics labelMetrics = textPaint.getFontMetrics();

			// One cursor carries across the three calls, so B, S and O appear left to right in
			// call order.
			Ref.FloatRef cursor = new Ref.FloatRef();
			cursor.element = countsLeft;

			drawCountDots(canvas,cursor,bottomRowCenter, labelMetrics,this,letterW,dotRadius,dotGap,h,text,"B", this.balls, 3);
			drawCountDots(canvas,cursor,bottomRowCenter, labelMetrics,this,letterW,dotRadius,dotGap,h,text,"S", this.strikes, 2);
			drawCountDots(canvas,cursor,bottomRowCenter, labelMetrics,this,letterW,dotRadius,dotGap,h,text,"O", this.outs, 2);

			// textPaint is shared and the default layout never sets its color, so it must be
			// restored to white here.
			textPaint.setColor(Color.WHITE);

		}
		if ((this.lowerThird != null)) {
			Bitmap bar = this.lowerThird;
			if (bar.getWidth() > 0 && bar.getHeight() > 0) {
				// The banner fits within 86% of the width and 17% of the height, centered, with
				// its bottom at 76% of the height and a background padded by 10% of its height.
				float ratio = (float) bar.getWidth() / (float) bar.getHeight();
				float pw = w * 0.86f;
				float ph = h * 0.17f;
				if (!(pw / ratio <= ph)) {
					pw = ph * ratio;
				}
				ph = pw / ratio;
				float pl = (w - pw) / 2f;
				float pb = h * 0.76f;
				float pt = pb - ph;
				float pad = ph * 0.10f;
				rect.set(pl - pad,pt - pad, pl + pw + pad,pb + pad);
				canvas.drawRoundRect(rect,ph * 0.2f, ph * 0.2f, backgroundPaint);
				rect.set(pl,pt, pl + pw,pb);
				canvas.drawBitmap(bar, null, rect, null);
			}
		}

		Drawable icon = this.logo;
		if (icon == null) {
			return;
		}
		int rawLogoWidth = icon.getIntrinsicWidth();
		// Intrinsic sizes below 1, such as -1 for a drawable without one, count as 1.
		int iw = rawLogoWidth < 1 ? 1 : rawLogoWidth;
		int rawLogoHeight = icon.getIntrinsicHeight();
		int ih = rawLogoHeight < 1 ? 1 : rawLogoHeight;
		float width = w * 0.11f;
		float left = w * 0.025f;
		float right = left + width;
		float bottom = h - (h * 0.045f);
		// The logo is 11% of the width wide and keeps its aspect; w = 1000, h = 500 and a 100x50
		// logo give bounds (25, 422, 135, 477) after truncation.
		float top = bottom - ((ih / (float) iw) * width);
		int px = (int) left;
		int py = (int) top;
		int pr = (int) right;
		int pb = (int) bottom;

		icon.setBounds(px,py, pr,pb);

		icon.draw(canvas);
	}




	/**
	 * Width from the bitmap's aspect at the inner height, clamped to 0.7..2.5 times that height,
	 * plus padding: height 100, pad 8 and a 400x100 bitmap give 336 clamped to 210, so 226.
	 */
	public final float sponsorBugWidth(float sbHeight, float sbPad) {
		Bitmap bug = this.sponsorBug;
		if (bug == null || bug.getWidth() <= 0 || bug.getHeight() <= 0) {
			return 0f;
		}

		float innerHeight = sbHeight - (sbPad * 2f);
		float contentWidth = (float) bug.getWidth() / bug.getHeight() * innerHeight;
		return (sbPad * 2f) + RangesKt.coerceIn(contentWidth, innerHeight * 0.70f, innerHeight * 2.5f);
	}

	/**
	 * Each setter stores its value and calls invalidate so the next onDraw uses it.
	 */
	public final void setLogo(Drawable drawable) {
		logo = drawable;
		invalidate();
	}

	public final void setSponsorBug(Bitmap bitmap) {
		sponsorBug = bitmap;
		invalidate();
	}

	public final void setLowerThird(Bitmap bitmap) {
		lowerThird = bitmap;
		invalidate();
	}

	public final void setAdImage(Bitmap bitmap) {
		adImage = bitmap;
		invalidate();
	}

	public final void setAdVisible(boolean visible) {
		adVisible = visible;
		invalidate();
	}

	public final void setScoreboardSuppressed(boolean value) {
		// Unchanged values return early and trigger no redraw.
		if ((scoreboardSuppressed == value)) { return; }
		scoreboardSuppressed = value;
		invalidate();
	}

	public final void setScoreboardHidden(boolean value) {
		if ((scoreboardHidden == value)) { return; }
		scoreboardHidden = value;
		invalidate();
	}

	public final void updateMatch(String homeTeam,String awayTeam,String[] homePeriods,String[] awayPeriods,int possessionIndex,int servingIndex) {
		this.homeTeam = homeTeam;
		this.awayTeam = awayTeam;
		// Period count is the longer array's length but at least 1; lengths 2 and 4 give 4, and
		// the home labels are padded with "".
		periodCount = Math.max(homePeriods.length, Math.max(awayPeriods.length, 1));

		String[] nextHome = new String[periodCount];
		for (int i = 0; i < nextHome.length; i++) {
			nextHome[i] = i >= 0 && i < homePeriods.length ? homePeriods[i] : "";
		}
		homeLabels = nextHome;

		String[] nextAway = new String[periodCount];
		for (int i = 0; i < nextAway.length; i++) {
			nextAway[i] = i >= 0 && i < awayPeriods.length ? awayPeriods[i] : "";
		}
		awayLabels = nextAway;

		// Out-of-range possession is clamped to the nearest cell; an out-of-range serving index
		// becomes -1.
		possession = RangesKt.coerceIn(possessionIndex, 0, periodCount - 1);

		this.servingIndex = servingIndex < 0 || servingIndex >= this.periodCount ? -1 : servingIndex;

		// Resets to the default per-period layout; the other layouts are selected only by writing
		// layoutMode.
		layoutMode = 0;
		invalidate();
	}



	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The full view size is the drawing area, so all percentage offsets are relative to the
		// view.
		drawScoreboard(canvas,getWidth(), getHeight());
	}
}
