package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the FancyButtons library's FancyButton, written from the app's calls. It is
 * Android's Button showing an icon glyph (a Font Awesome 4 code such as "\uf04b") before its
 * label, the layout's android:text. The glyph is coloured (by default in the button's text
 * colour) and, when the app ships assets/fonts/fontawesome-webfont.ttf, drawn in that font
 * (API 28 and up). The first icon can be given in the layout as app:fb_iconResource, which the
 * app declares in its own attrs.xml; the id is looked up by name, so this class needs no R.
 */
public class FancyButton extends Button {

    private static final String ICON_FONT_ASSET = "fonts/fontawesome-webfont.ttf";

    private static Typeface iconTypeface;
    private static boolean iconTypefaceLoaded;

    private final CharSequence label;
    private String icon;
    private boolean hasIconColor;
    private int iconColor;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
        int attrId = context.getResources().getIdentifier("fb_iconResource", "attr",
                context.getPackageName());
        if (attrId != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
            try {
                icon = a.getString(0);
            } finally {
                a.recycle();
            }
        }
        updateText();
    }

    public void setIconResource(String icon) {
        this.icon = icon;
        updateText();
    }

    public void setIconColor(int color) {
        iconColor = color;
        hasIconColor = true;
        updateText();
    }

    private void updateText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (icon != null && icon.length() > 0) {
            text.append(icon);
            int end = text.length();
            int color = hasIconColor ? iconColor : getCurrentTextColor();
            text.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Typeface typeface = loadIconTypeface(getContext());
            if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                text.setSpan(new TypefaceSpan(typeface), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (label != null && label.length() > 0) {
                text.append(' ');
            }
        }
        if (label != null) {
            text.append(label);
        }
        setText(text);
    }

    private static synchronized Typeface loadIconTypeface(Context context) {
        if (!iconTypefaceLoaded) {
            iconTypefaceLoaded = true;
            try {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), ICON_FONT_ASSET);
            } catch (RuntimeException e) {
                // No icon font in the assets: the glyph is drawn in the button's own font.
                iconTypeface = null;
            }
        }
        return iconTypeface;
    }
}
