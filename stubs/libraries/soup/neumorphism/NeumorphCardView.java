// Stand-in for soup.neumorphism.NeumorphCardView (widget library not served by Maven Central):
// a frame on a raised rounded face with a changeable face colour, shadows and outline.
package soup.neumorphism;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NeumorphCardView extends FrameLayout {
    private NeumorphShape shape;

    public NeumorphCardView(Context context) { this(context, null); }

    public NeumorphCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library casts the light colour as a shadow up-left of the face; this stub draws it
        // only as a thin border.
        shape = new NeumorphShape(this, context, attrs);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (shape == null) super.setBackgroundColor(color); else shape.setFillColor(color);
    }

    public int getBackgroundColor() { return shape.getFillColor(); }
    public void setShadowColorLight(int color) { shape.setShadowColorLight(color); }
    public int getShadowColorLight() { return shape.getShadowColorLight(); }
    public void setShadowColorDark(int color) { shape.setShadowColorDark(color); }
    public int getShadowColorDark() { return shape.getShadowColorDark(); }
    public void setStrokeColor(ColorStateList color) { shape.setStrokeColor(color); }
    public ColorStateList getStrokeColor() { return shape.getStrokeColor(); }
}
