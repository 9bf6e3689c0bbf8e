// Stand-in for soup.neumorphism.NeumorphImageView (widget library not served by Maven Central):
// an image view drawn on a raised rounded face.
package soup.neumorphism;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NeumorphImageView extends AppCompatImageView {
    private NeumorphShape shape;

    public NeumorphImageView(Context context) { this(context, null); }

    public NeumorphImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape = new NeumorphShape(this, context, attrs);
        setClipToOutline(true);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (shape == null) super.setBackgroundColor(color); else shape.setFillColor(color);
    }

    public void setShadowColorLight(int color) { shape.setShadowColorLight(color); }
    public int getShadowColorLight() { return shape.getShadowColorLight(); }
    public void setShadowColorDark(int color) { shape.setShadowColorDark(color); }
    public int getShadowColorDark() { return shape.getShadowColorDark(); }
    public void setStrokeColor(ColorStateList color) { shape.setStrokeColor(color); }
    public ColorStateList getStrokeColor() { return shape.getStrokeColor(); }
}
