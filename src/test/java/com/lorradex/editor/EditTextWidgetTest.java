/*
 * Tests the EditText widget that ViewBuilder inflates from a template node named "EditText". The
 * node's inputType string maps to an Android input type: password and email become text-class
 * variations, number becomes the number class, and any other name gives plain text. The view must
 * also measure to the size the node declares. Text with no size or colour must still get a usable
 * size and colour.
 */
package com.lorradex.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.lorradex.callback2.SdkContext;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextWidgetTest {

    /**
     * Builds a 200 by 40 node with text, hint, size, one line and centred alignment, varying only
     * inputType; the JSON uses single quotes and unquoted names, which org.json accepts.
     */
    private static EditTextWidget build(Activity activity, String inputType) throws Exception {
        return (EditTextWidget) new ViewBuilder(activity).inflate(new Template.Node(new JSONObject(
                "{id:'e', name:'EditText', width:'200', height:'40', text:'abc', hint:'hint', textSize:'14',"
                        + " lines:'1', textAlign:'center', inputType:'" + inputType + "'}")));
    }

    @Test
    public void inputTypesAreTextClassVariationsAndPasswordsAreMasked() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // A started Activity supplies the context the builder inflates into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        EditText password = (EditText) build(activity, "password").getView();
        // A password is the text class combined with the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        // Masking is checked through the transformation method, not just through the type flags.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("abc", password.getText().toString());
        assertEquals("hint", password.getHint().toString());

        EditText email = (EditText) build(activity, "email").getView();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) build(activity, "number").getView()).getInputType());
        // "other" is not a known name and falls back to the plain text class.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) build(activity, "other").getView()).getInputType());
    }

    @Test
    public void measuresToItsDeclaredSize() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextWidget widget = build(activity, "text");
        View view = widget.getView();
        // AT_MOST 1000 leaves more room than 200 by 40, so a match shows the widget chose its
        // declared size instead of filling the space.
        int atMost = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        view.measure(atMost, atMost);
        // getLayoutWidth and getLayoutHeight hold the size the widget derived from the node, and
        // the measured view must equal it.
        assertEquals(widget.getLayoutWidth(), view.getMeasuredWidth());
        assertEquals(widget.getLayoutHeight(), view.getMeasuredHeight());
    }

    @Test
    public void textWithoutSizeOrColourIsStillVisible() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This node leaves out textSize and textColor.
        EditText plain = (EditText) new ViewBuilder(activity).inflate(new Template.Node(new JSONObject(
                "{id:'e', name:'EditText', width:'200', height:'40', text:'abc'}"))).getView();
        // Without textSize and textColor the text keeps a non-zero size and an opaque colour.
        assertTrue(plain.getTextSize() > 0);
        assertEquals(0xFF, Color.alpha(plain.getCurrentTextColor()));
    }
}
