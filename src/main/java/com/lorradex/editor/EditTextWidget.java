/*
 * Builds an editable text view from string attributes: setAttribute parses each named attribute
 * into a field, createView makes a UGEditText that hands its measuring back to this widget, and
 * applyAttributes copies the stored fields onto the view. Values set through setAttribute reach
 * the view only when applyAttributes runs.
 */
package com.lorradex.editor;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.lorradex.util.ColorParser;
import com.lorradex.meta.ClassMeta;
import com.lorradex.view.BaseView;

@ClassMeta(values = {0, 1, 505, 19})
public class EditTextWidget extends BaseView {

    public String hint;
    public String text;
    public float textSize;
    public int textColor;
    // Records whether textColor was given, so that its default of 0 is never applied as a colour
    // and the view keeps its own colour.
    private boolean textColorSet;
    public int lines;
    // Starts with no limit on the number of lines.
    public int maxLines = Integer.MAX_VALUE;
    public String ellipsize;
    // The default 2 is the same value parseGravity returns for unrecognised alignments.
    public int gravity = 2;
    public String textStyle;
    public int inputType = InputType.TYPE_CLASS_TEXT;

    public EditTextWidget(Context context) {
        super(context);
    }

    public EditText createEditText() {
        UGEditText editText = new UGEditText(context);
        // Passing this widget as the LayoutListener lets it take over measuring and receive layout
        // and window events from the view.
        editText.setMeasurer(this);
        return editText;
    }

    @Override
    public void applyAttributes() {
        super.applyAttributes();
        ((EditText) view).setInputType(inputType);
        ((EditText) view).setText(text);
        // A size of 0 or less leaves the view's default text size; positive sizes are applied in
        // density-independent pixels.
        if (textSize > 0) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        if (textColorSet) {
            ((EditText) view).setTextColor(textColor);
        }
        ((EditText) view).setLines(lines);
        ((EditText) view).setMaxLines(maxLines);
        ((EditText) view).setGravity(gravity);
        ((EditText) view).setHint(hint);
    }

    @Override
    public void setAttribute(String name, String value) {
        // A null or empty name returns before the base class sees it, and a switch on a null
        // String would throw.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        super.setAttribute(name, value);
        switch (name) {
            case "text": {
                text = value;
            }
            break;
            case "textColor": {
                textColor = ColorParser.parse(value);
                textColorSet = true;
            }
            break;
            case "textSize": {
                // Float.parseFloat and Integer.parseInt throw NumberFormatException on bad input,
                // and it propagates out of this method.
                textSize = Float.parseFloat(value);
            }
            break;
            case "textStyle": {
                textStyle = value;
            }
            break;
            case "lines": {
                lines = Integer.parseInt(value);
            }
            break;
            case "maxLines": {
                maxLines = Integer.parseInt(value);
            }
            break;
            case "ellipsize": {
                ellipsize = value;
            }
            break;
            case "textAlign": {
                gravity = parseGravity(value);
            }
            break;
            case "inputType": {
                inputType = parseInputType(value);
            }
            break;
            case "hint": {
                hint = value;
            }
            default:
                break;
        }
    }

    private int parseInputType(String value) {
        // Unknown values and "text" give the plain text class; "password" and "email" combine the
        // text class with a variation flag.
        switch (value) {
            case "number":
                return InputType.TYPE_CLASS_NUMBER;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "password":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "email":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "text":
                return InputType.TYPE_CLASS_TEXT;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    private int parseGravity(String value) {
        // Unrecognised alignments fall back to 2, the same value as the field's default.
        switch (value) {
            case "left":
                return Gravity.LEFT;
            case "right":
                return Gravity.RIGHT;
            case "center":
                return Gravity.CENTER;
            default:
                return 2;
        }
    }

    @Override
    public View createView() {
        return createEditText();
    }
}
