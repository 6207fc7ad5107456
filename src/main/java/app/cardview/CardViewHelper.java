/*
 * Builds and keeps up to date the drawables behind a MaterialCardView: the shaped background, a
 * foreground stack of ripple, fallback shape and checked icon, and the insets that keep them clear
 * of the shadow and of rounded or cut corners. The constructor reads the style into shapeDrawable
 * and shapeAppearanceModel, which the inset helpers then measure. updateBackground and
 * updateForeground wrap drawables with insets from createInsetDrawable. updateLayerInsets places
 * the checked icon inside the stack from getOrCreateLayer, and the icon's alpha is set directly or
 * animated through the shared animationProgress.
 */
package app.cardview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.lorrinia.playcam.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

public final class CardViewHelper {
    /**
     * Shared by rounded-corner insets and the compat-padding correction in updateContentPadding.
     */
    public static final double COS_45 = Math.cos(Math.toRadians(45.0d));

    public final MaterialCardView cardView;
    /**
     * Base content padding; updateContentPadding adds one corner offset to each side and writes
     * the sums to materialCardView.f.
     */
    public final Rect contentPaddingRect = new Rect();
    /**
     * Foreground for cards that are not clickable, and the middle layer of the checked stack.
     */
    public final MaterialShapeDrawable fallbackShapeDrawable;
    public final TimeInterpolator checkedIconInterpolator;
    public final int animDurationShort2;
    public final int animDurationShort1;
    /**
     * The card's background; getMaxInset measures its corner sizes.
     */
    public final MaterialShapeDrawable shapeDrawable;
    public boolean checkable = false;
    public boolean backgroundOverwritten;
    public Drawable checkedIcon;
    public ColorStateList checkedIconTint;
    public ShapeAppearanceModel shapeAppearanceModel;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public MaterialShapeDrawable foregroundShape;
    public Drawable foreground;
    public LayerDrawable checkedLayer;
    public RippleDrawable rippleDrawable;
    /**
     * Checked-icon visibility from 0 to 1, kept equal to alpha / 255 so an interrupted animation
     * resumes from where it stopped.
     */
    public float animationProgress = 0f;
    public ValueAnimator checkAnimator;

    /**
     * Offsets for the checked icon that updateLayerInsets uses to push it into a corner.
     */
    public int insetOffset;
    public int foregroundGravity;
    public int contentPadding;
    public int checkedLayerOffset;

    /** How far a corner of the given size reaches into the card's edge. */
    public static float cornerEdgeInset(CornerTreatment corner, float size) {
        if (corner instanceof RoundedCornerTreatment) {
            // A rounded corner of radius 10 reaches (1 − 0.7071) × 10 ≈ 2.93 into the edge, the
            // gap at the arc's midpoint; a cut of size 10 reaches 5.
            return (float) ((1.0 - COS_45) * size);
        }
        if (corner instanceof CutCornerTreatment) {
            return size / 2;
        }
        return 0f;
    }

    /**
     * Largest edge inset over the four corners; it is 0 when no corner uses a rounded or cut
     * treatment.
     */
    public float getMaxInset() {
        ShapeAppearanceModel shapeAppearanceModel = this.shapeAppearanceModel;
        MaterialShapeDrawable materialShapeDrawable = this.shapeDrawable;
        return Math.max(
                Math.max(
                        cornerEdgeInset(shapeAppearanceModel.topLeftCorner, materialShapeDrawable.h()),
                        cornerEdgeInset(
                                shapeAppearanceModel.topRightCorner,
                                materialShapeDrawable.d.a.f.a(materialShapeDrawable.g()))),
                Math.max(
                        cornerEdgeInset(
                                shapeAppearanceModel.bottomRightCorner,
                                materialShapeDrawable.d.a.g.a(materialShapeDrawable.g())),
                        cornerEdgeInset(
                                shapeAppearanceModel.bottomLeftCorner,
                                materialShapeDrawable.d.a.h.a(materialShapeDrawable.g()))));
    }

    public LayerDrawable getOrCreateLayer() {
        // Built once; the mask shares the current shape model so the ripple is clipped to the
        // card's outline.
        if (this.rippleDrawable == null) {
            this.foregroundShape = new MaterialShapeDrawable(this.shapeAppearanceModel);
            this.rippleDrawable = new RippleDrawable(this.rippleColor, null, this.foregroundShape);
        }

        // Layer order is ripple, fallback shape, checked icon; index 2 gets the id that
        // setCheckedIcon swaps by, and updateLayerInsets addresses the same index.
        if (this.checkedLayer == null) {
            this.checkedLayer =
                    new LayerDrawable(
                            new Drawable[]{this.rippleDrawable, this.fallbackShapeDrawable, this.checkedIcon});
            this.checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return this.checkedLayer;
    }

    public CardInsetDrawable createInsetDrawable(Drawable drawable) {
        int vInset;
        int hInset;
        MaterialCardView materialCardView = this.cardView;
        // With compat padding the inset leaves room for the shadow plus the largest corner inset
        // when corner padding applies; max elevation 4 with no corner padding gives hInset 4 and
        // vInset ceil(6) = 6.
        if (materialCardView.getUseCompatPadding()) {
            float hPadding = shouldAddCornerPadding() ? getMaxInset() : 0.0f;
            vInset = (int) Math.ceil((1.5f * materialCardView.getMaxCardElevation()) + hPadding);
            hInset = (int) Math.ceil(materialCardView.getMaxCardElevation() + (shouldAddCornerPadding() ? getMaxInset() : 0.0f));
        } else {
            hInset = 0;
            vInset = 0;
        }

        return new CardInsetDrawable(drawable, hInset, vInset, hInset, vInset);
    }

    public void updateLayerInsets(int cardWidth, int cardHeight) {
        // Nothing to place until getOrCreateLayer has built the stack.
        if (this.checkedLayer == null) {
            return;
        }
        int vInset;
        int hInset;
        MaterialCardView materialCardView = this.cardView;
        if (materialCardView.getUseCompatPadding()) {
            float vPadding = (1.5f * materialCardView.getMaxCardElevation())
                    + (shouldAddCornerPadding() ? getMaxInset() : 0.0f);
            float hPadding = materialCardView.getMaxCardElevation()
                    + (shouldAddCornerPadding() ? getMaxInset() : 0.0f);
            // Doubled because the far-side inset subtracts the shadow allowance of both edges from
            // the card size.
            vInset = (int) Math.ceil(vPadding * 2);
            hInset = (int) Math.ceil(hPadding * 2);
        } else {
            vInset = 0;
            hInset = 0;
        }

        // With END the icon sits contentPadding from the end and the start inset takes the rest:
        // width 200, contentPadding 16, insetOffset 24 and hInset 8 give 200 − 16 − 24 − 8 = 152.
        int leftPadding = (this.foregroundGravity & Gravity.END) == Gravity.END
                ? ((cardWidth - this.contentPadding) - this.insetOffset) - hInset
                : this.contentPadding;

        // BOTTOM works the same way vertically; without it the icon sits at the top.
        int topPadding = (this.foregroundGravity & Gravity.BOTTOM) == Gravity.BOTTOM
                ? (cardHeight - this.contentPadding) - this.insetOffset - vInset
                : this.contentPadding;

        int rightPadding = (this.foregroundGravity & Gravity.END) == Gravity.END
                ? this.contentPadding
                : ((cardWidth - this.contentPadding) - this.insetOffset) - hInset;

        int bottomPadding = (this.foregroundGravity & Gravity.BOTTOM) == Gravity.BOTTOM
                ? this.contentPadding
                : (cardHeight - this.contentPadding) - this.insetOffset - vInset;

        // In RTL the horizontal insets are swapped, so END lands on the left edge.
        boolean isRtl = ViewCompat.getLayoutDirection(materialCardView) == View.LAYOUT_DIRECTION_RTL;
        this.checkedLayer.setLayerInset(2, isRtl ? rightPadding : leftPadding, topPadding,
                isRtl ? leftPadding : rightPadding, bottomPadding);
    }

    public void animateCheckedIcon(boolean checked, boolean fromKeyboard) {
        if (this.checkedIcon == null) {
            return;
        }
        float target = 0.0f;
        // When fromKeyboard is false the alpha and progress jump straight to their end values.
        if (!fromKeyboard) {
            this.checkedIcon.setAlpha(checked ? 255 : 0);
            this.animationProgress = checked ? 1.0f : 0.0f;
            return;
        }
        if (checked) {
            target = 1.0f;
        }
        // Duration scales with the distance left: unchecking from progress 0.4 with a 300 ms
        // duration runs 0.4 × 300 = 120 ms.
        float difference = checked ? 1.0f - this.animationProgress : this.animationProgress;
        // A running animator is cancelled so two animators never write the alpha; the new one
        // starts from the current progress.
        if (this.checkAnimator != null) {
            this.checkAnimator.cancel();
            this.checkAnimator = null;
        }
        this.checkAnimator = ValueAnimator.ofFloat(this.animationProgress, target);
        // Progress 0..1 maps to alpha 0..255.
        this.checkAnimator.addUpdateListener(animation -> {
            this.animationProgress = (float) animation.getAnimatedValue();
            this.checkedIcon.setAlpha((int) (this.animationProgress * 255));
        });

        this.checkAnimator.setInterpolator(this.checkedIconInterpolator);
        this.checkAnimator.setDuration(
                (long) (difference * (checked ? this.animDurationShort2 : this.animDurationShort1)));
        this.checkAnimator.start();
    }

    public void setCheckedIcon(Drawable icon) {
        if (icon != null) {
            // mutate() gives this icon its own state, so tint and alpha changes stay off other
            // users of the same drawable.
            this.checkedIcon = icon.mutate();
            DrawableCompat.setTintList(this.checkedIcon, this.checkedIconTint);
            // Sets the alpha from cardView.m at once, without animating.
            animateCheckedIcon(this.cardView.m, false);
        } else {
            this.checkedIcon = null;
        }

        // Puts the icon into an existing stack; a null icon empties that layer.
        if (this.checkedLayer != null) {
            this.checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
        }
    }

    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        this.shapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        this.shapeDrawable.y = !this.shapeDrawable.d.a.d(this.shapeDrawable.g());
        // The fallback and foreground shapes take the same model so every layer keeps the outline;
        // foregroundShape exists only after getOrCreateLayer.
        if (this.fallbackShapeDrawable != null) {
            this.fallbackShapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (this.foregroundShape != null) {
            this.foregroundShape.setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * True only when prevent-overlap, the shape check on shapeDrawable and compat padding all
     * hold.
     */
    public boolean shouldAddCornerPadding() {
        return this.cardView.getPreventCornerOverlap()
                && this.shapeDrawable.d.a.d(this.shapeDrawable.g())
                && this.cardView.getUseCompatPadding();
    }

    public boolean isClickableOrHasClickableParent() {
        View view = this.cardView;
        if (view.isClickable()) {
            return true;
        }

        // Climbs through views that mirror their parent's state and reports whether the first one
        // that does not, or the topmost View, is clickable.
        while (view.isDuplicateParentStateEnabled() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }

        return view.isClickable();
    }

    public void updateForeground() {
        Drawable oldForeground = this.foreground;
        // Clickable cards get the ripple stack; others get only the fallback shape.
        this.foreground =
                isClickableOrHasClickableParent() ? getOrCreateLayer() : this.fallbackShapeDrawable;
        if (oldForeground == this.foreground) {
            return;
        }
        MaterialCardView materialCardView = this.cardView;
        // An existing inset wrapper keeps its insets and just swaps its drawable; otherwise a new
        // wrapper is built with current insets.
        if (!(materialCardView.getForeground() instanceof InsetDrawable)) {
            materialCardView.setForeground(createInsetDrawable(this.foreground));
        } else {
            ((InsetDrawable) materialCardView.getForeground()).setDrawable(this.foreground);
        }
    }

    public void updateContentPadding() {
        float backgroundRadius;
        MaterialCardView materialCardView = this.cardView;
        // backgroundRadius is the largest corner inset when prevent-overlap is on and the shape
        // check fails, or when shouldAddCornerPadding holds; otherwise 0.
        if ((!materialCardView.getPreventCornerOverlap()
                || this.shapeDrawable.d.a.d(this.shapeDrawable.g()))
                && !shouldAddCornerPadding()) {
            backgroundRadius = 0.0f;
        } else {
            backgroundRadius = getMaxInset();
        }
        float inset = 0.0f;
        // The offset subtracts the card radius inset and truncates toward zero: backgroundRadius 5
        // and radius 10 give (int)(5 − 2.93) = 2; backgroundRadius 0 gives (int)(−2.93) = −2.
        if (materialCardView.getPreventCornerOverlap() && materialCardView.getUseCompatPadding()) {
            inset = (float) ((1.0 - COS_45) * materialCardView.getCardViewRadius());
        }

        int contentPaddingOffset = (int) (backgroundRadius - inset);
        Rect rect = this.contentPaddingRect;
        materialCardView.f.set(rect.left + contentPaddingOffset, rect.top + contentPaddingOffset, rect.right + contentPaddingOffset, rect.bottom + contentPaddingOffset);

        t1.a_2 cardInsetHelper = materialCardView.h_2;
        // Without compat padding, i gets zeros and the shadow values below are not read.
        if (!((CardView) cardInsetHelper.f).getUseCompatPadding()) {
            cardInsetHelper.i(0, 0, 0, 0);
            return;
        }

        Drawable drawable = (Drawable) cardInsetHelper.e;
        float cornerRadius = ((w.b_2) drawable).e;
        float shadowRadius = ((w.b_2) drawable).a;
        // Both values are rounded up to whole pixels and passed as a horizontal pair and a
        // vertical pair.
        int paddingHorizontal = (int) Math.ceil(w.c_2.a(cornerRadius, shadowRadius, ((CardView) cardInsetHelper.f).getPreventCornerOverlap()));
        int paddingVertical = (int) Math.ceil(w.c_2.b(cornerRadius, shadowRadius, ((CardView) cardInsetHelper.f).getPreventCornerOverlap()));
        cardInsetHelper.i(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    public void updateBackground() {
        // A background set from outside is left alone, but the foreground is rewrapped either way
        // so its insets match the current elevation and corners.
        if (!this.backgroundOverwritten) {
            this.cardView.setBackgroundInternal(createInsetDrawable(this.shapeDrawable));
        }

        this.cardView.setForeground(createInsetDrawable(this.foreground));
    }

    public CardViewHelper(MaterialCardView materialCardView, AttributeSet attributeSet) {
        this.cardView = materialCardView;
        this.shapeDrawable =
                new MaterialShapeDrawable(
                        materialCardView.getContext(),
                        attributeSet,
                        R.attr.materialCardViewStyle,
                        R.style.Widget_MaterialComponents_CardView);
        this.shapeDrawable.j(materialCardView.getContext());
        this.shapeDrawable.n();
        ShapeAppearanceModel.Builder builder = this.shapeDrawable.d.a.e();

        TypedArray obtainStyledAttributes =
                materialCardView.getContext().obtainStyledAttributes(attributeSet, r4.a_2.b, R.attr.materialCardViewStyle, R.style.CardView);
        // When attribute index 3 is set, its dimension goes to the builder before the model is
        // built.
        if (obtainStyledAttributes.hasValue(3)) {
            builder.b(obtainStyledAttributes.getDimension(3, 0.0f));
        }

        // Created before setShapeAppearanceModel so it receives the same model.
        this.fallbackShapeDrawable = new MaterialShapeDrawable();
        setShapeAppearanceModel(builder.a());
        // Falls back to s4.a_2.a and to 300 ms when the theme lacks these attributes.
        this.checkedIconInterpolator = MotionUtils.resolveThemeInterpolator(materialCardView.getContext(), R.attr.motionEasingLinearInterpolator, s4.a_2.a);
        this.animDurationShort2 = MotionUtils.resolveThemeDuration(materialCardView.getContext(), R.attr.motionDurationShort2, 300);
        this.animDurationShort1 = MotionUtils.resolveThemeDuration(materialCardView.getContext(), R.attr.motionDurationShort1, 300);
        // Recycled only after every read; the TypedArray must not be used afterwards.
        obtainStyledAttributes.recycle();
    }
}
