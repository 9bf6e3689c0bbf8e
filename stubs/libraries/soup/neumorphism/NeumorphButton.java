// Stand-in for soup.neumorphism.NeumorphButton (widget library not served by Maven Central):
// a button on a raised rounded face whose face, shadow and text colours can be changed.
package soup.neumorphism;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

public class NeumorphButton extends AppCompatButton {
    private NeumorphShape shape;

    public NeumorphButton(Context context) { this(context, null); }

    public NeumorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // NeumorphShape here reads no neumorph_shapeType, so the button is always drawn raised,
        // never pressed or basin as in the library.
        shape = new NeumorphShape(this, context, attrs);
        setAllCaps(false);
        setGravity(Gravity.CENTER);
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
