/*
 * Keeps a MaterialButton's background settings in fields and builds the button's drawable stack
 * from them. updateBackground creates three m5.h drawables from shapeAppearanceModel and stacks
 * two of them in a LayerDrawable inside an InsetDrawable. It wraps that in a RippleDrawable masked
 * by the third and installs the result as the button's background. The getters find layers inside
 * that stack by position, so they depend on updateBackground having run and on its layer order.
 * updateTintColors and setShapeAppearance push changed field values into the existing layers
 * without rebuilding; updatePadding can rebuild and shifts padding to follow inset changes.
 */
package app.toggle;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.lorrinia.playcam.R;
import com.google.android.material.button.MaterialButton;

import drawables.DrawableHelper;
import shape.StrokeLayer;

public final class MaterialButtonHelper {

    /**
     * Used for all three drawables built in updateBackground; setShapeAppearance replaces it and
     * also pushes it into the layers already built.
     */
    public m5.m_2 shapeAppearanceModel;
    public final MaterialButton button;

    public ColorStateList backgroundTint;

    /**
     * The four inset fields feed the InsetDrawable around the layer stack; only top and bottom
     * change, through updatePadding.
     */
    public int insetLeft;

    /**
     * Copied into d.j of both the main and the surface drawable, so both layers always get the
     * same width.
     */
    public int strokeWidth;

    public int insetBottom;

    public PorterDuff.Mode tintMode;

    public ColorStateList strokeColor;

    public int insetTop;

    public int cornerRadius;

    public int insetRight;

    public ColorStateList rippleColor;

    /**
     * Recreated on every rebuild and tinted -1, opaque white, so the ripple is limited to where
     * this mask draws.
     */
    public m5.h maskDrawable;
    public RippleDrawable rippleDrawable;

    /**
     * Applied to the main layer through k after each rebuild.
     */
    public int rippleAlpha;

    public boolean checkable;

    public boolean paddingInitialized;

    public boolean cornerRadiusSet;

    /**
     * When true, the surface layer's color comes from a.a_2.B for R.attr.colorSurface; when false
     * it is 0, fully transparent.
     */
    public boolean surfaceColorStroke;

    public boolean checked;

    public MaterialButtonHelper(MaterialButton materialButton, m5.m_2 shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearanceModel = shapeAppearanceModel;

        this.paddingInitialized = false;
        this.cornerRadiusSet = false;
        this.checked = true;
    }

    public StrokeLayer getStrokeLayer() {
        LayerDrawable layerDrawable = this.rippleDrawable;
        // Null when the ripple has not been built yet or has fewer than two layers.
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        // The index depends on the layer count: more than two layers puts the StrokeLayer at index
        // 2, exactly two at index 1.
        if (this.rippleDrawable.getNumberOfLayers() > 2) {
            return (StrokeLayer) this.rippleDrawable.getDrawable(2);
        }
        return (StrokeLayer) this.rippleDrawable.getDrawable(1);
    }

    /** Layer 0 of the inset stack is the surface-stroke drawable, layer 1 the main one. */
    public m5.h getMaterialShape(boolean surface) {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        // Ripple layer 0 is the InsetDrawable from updateBackground; unwrapping it reaches the
        // two-entry LayerDrawable, and the casts assume that exact structure.
        LayerDrawable layerDrawable2 = (LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable();
        return (m5.h) layerDrawable2.getDrawable(!surface ? 1 : 0);
    }

    public void updateBackground() {
        MaterialButton materialButton = this.button;
        m5.h materialShapeDrawable = new m5.h(this.shapeAppearanceModel);
        materialShapeDrawable.j(materialButton.getContext());
        DrawableHelper.setTintList(materialShapeDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            DrawableHelper.setTintMode(materialShapeDrawable, mode);
        }
        float width = this.strokeWidth;
        ColorStateList colorStateList = this.strokeColor;
        // invalidateSelf follows the direct write to d.j so that the drawable is redrawn with the
        // new width.
        materialShapeDrawable.d.j = width;
        materialShapeDrawable.invalidateSelf();
        materialShapeDrawable.p(colorStateList);
        m5.h materialShapeDrawable2 = new m5.h(this.shapeAppearanceModel);
        // Tint 0 is fully transparent, so this layer adds no fill color of its own.
        materialShapeDrawable2.setTint(0);
        float surfaceWidth = this.strokeWidth;
        int surfaceColor = this.surfaceColorStroke ? a.a_2.B(materialButton, R.attr.colorSurface) : 0;
        materialShapeDrawable2.d.j = surfaceWidth;
        materialShapeDrawable2.invalidateSelf();
        materialShapeDrawable2.p(ColorStateList.valueOf(surfaceColor));
        m5.h materialShapeDrawable3 = new m5.h(this.shapeAppearanceModel);
        this.maskDrawable = materialShapeDrawable3;
        DrawableHelper.setTint(materialShapeDrawable3, -1);
        ColorStateList colorStateList2 = this.rippleColor;
        // A null rippleColor is replaced with a transparent list, because the RippleDrawable
        // constructor rejects a null color.
        if (colorStateList2 == null) {
            colorStateList2 = ColorStateList.valueOf(0);
        }
        // The order must stay as it is: index 0 surface and index 1 main, which is what
        // getMaterialShape reads.
        Drawable[] drawableArr = new Drawable[2];
        drawableArr[0] = materialShapeDrawable2;
        drawableArr[1] = materialShapeDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        InsetDrawable insetDrawable = new InsetDrawable((Drawable) layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        this.rippleDrawable = new RippleDrawable(colorStateList2, insetDrawable, this.maskDrawable);
        this.button.setInternalBackground(this.rippleDrawable);
        // The new main layer gets rippleAlpha and the button's current drawable state, so a
        // rebuild starts in the button's present state and not a default one.
        m5.h materialShape = getMaterialShape(false);
        if (materialShape != null) {
            materialShape.k(this.rippleAlpha);
            materialShape.setState(this.button.getDrawableState());
        }
    }

    public void updateTintColors() {
        // Updates the layers in place without rebuilding; the surface layer is touched only when
        // the main layer was found.
        m5.h materialShape = getMaterialShape(false);
        m5.h materialShape2 = getMaterialShape(true);
        if (materialShape != null) {
            float width = this.strokeWidth;
            ColorStateList colorStateList = this.strokeColor;
            materialShape.d.j = width;
            materialShape.invalidateSelf();
            materialShape.p(colorStateList);
            if (materialShape2 != null) {
                float surfaceWidth = this.strokeWidth;
                int surfaceColor = this.surfaceColorStroke ? a.a_2.B(this.button, R.attr.colorSurface) : 0;
                materialShape2.d.j = surfaceWidth;
                materialShape2.invalidateSelf();
                materialShape2.p(ColorStateList.valueOf(surfaceColor));
            }
        }
    }

    public void setShapeAppearance(m5.m_2 shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        // The field is stored first so a later updateBackground also uses the new model; each
        // layer found then gets it directly.
        if (getMaterialShape(false) != null) {
            getMaterialShape(false).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getMaterialShape(true) != null) {
            getMaterialShape(true).setShapeAppearanceModel(shapeAppearanceModel);
        }
        if (getStrokeLayer() != null) {
            getStrokeLayer().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    public void updatePadding(int newInsetTop, int newInsetBottom) {
        int paddingStart = this.button.getPaddingStart();
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = this.button.getPaddingEnd();
        int paddingBottom = this.button.getPaddingBottom();
        // The old insets are saved before being overwritten so that padding moves by the
        // difference: with paddingTop 12, old insetTop 6 and new 10, top padding becomes 12 + 10 -
        // 6 = 16.
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // While paddingInitialized is false the background is rebuilt so the InsetDrawable picks
        // up the new insets; otherwise only the padding changes.
        if (!this.paddingInitialized) {
            updateBackground();
        }
        this.button.setPaddingRelative(paddingStart, (paddingTop + newInsetTop) - oldInsetTop, paddingEnd, (paddingBottom + newInsetBottom) - oldInsetBottom);
    }
}
