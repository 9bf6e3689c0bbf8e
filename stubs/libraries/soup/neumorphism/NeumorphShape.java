// Stand-in for the soup.neumorphism widget library (not served by Maven Central): the raised
// rounded background that NeumorphButton, NeumorphCardView and NeumorphImageView share.
package soup.neumorphism;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evsato.premo.R;

final class NeumorphShape {
    private final View view;
    private final GradientDrawable shadow = new GradientDrawable();
    private final GradientDrawable fill = new GradientDrawable();
    private int fillColor;
    private int shadowColorLight;
    private int shadowColorDark;
    private ColorStateList strokeColor;
    private int strokeWidth;
    private final int inset;

    NeumorphShape(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Neumorph);
        fillColor = a.getColor(R.styleable.Neumorph_neumorph_backgroundColor, 0xFFEEF0F5);
        shadowColorLight = a.getColor(R.styleable.Neumorph_neumorph_shadowColorLight, 0xFFFFFFFF);
        shadowColorDark = a.getColor(R.styleable.Neumorph_neumorph_shadowColorDark, 0xFFC7CDD8);
        strokeColor = a.getColorStateList(R.styleable.Neumorph_neumorph_strokeColor);
        strokeWidth = a.getDimensionPixelSize(R.styleable.Neumorph_neumorph_strokeWidth, 0);
        float radius = a.getDimension(R.styleable.Neumorph_neumorph_cornerRadius, 12 * context.getResources().getDisplayMetrics().density);
        // The library blurs its shadows by neumorph_shadowElevation; this stub draws no blur and
        // uses half the elevation only as the offset between face and dark layer.
        inset = a.getDimensionPixelSize(R.styleable.Neumorph_neumorph_shadowElevation, 0) / 2;
        a.recycle();
        shadow.setCornerRadius(radius);
        fill.setCornerRadius(radius);
        apply();
    }

    private void apply() {
        // The dark shadow sits under the face, offset down-right; the light one tints its border.
        shadow.setColor(shadowColorDark);
        shadow.setStroke(inset > 0 ? 1 : 0, shadowColorLight);
        fill.setColor(fillColor);
        fill.setStroke(strokeColor == null ? 0 : strokeWidth, strokeColor);
        LayerDrawable layers = new LayerDrawable(new android.graphics.drawable.Drawable[]{shadow, fill});
        layers.setLayerInset(0, inset, inset, 0, 0);
        layers.setLayerInset(1, 0, 0, inset, inset);
        view.setBackground(layers);
    }

    void setFillColor(int color) { fillColor = color; apply(); }
    int getFillColor() { return fillColor; }
    void setShadowColorLight(int color) { shadowColorLight = color; apply(); }
    int getShadowColorLight() { return shadowColorLight; }
    void setShadowColorDark(int color) { shadowColorDark = color; apply(); }
    int getShadowColorDark() { return shadowColorDark; }

    void setStrokeColor(ColorStateList color) {
        strokeColor = color;
        // The library draws no outline until a stroke width is set; this stub gives about one dp
        // when none was.
        if (strokeWidth == 0 && color != null) strokeWidth = Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));
        apply();
    }

    ColorStateList getStrokeColor() { return strokeColor; }
}
