/*
 * Shows a text row in one of two styles chosen by an int type: plain, or a title drawn with a
 * header background colour. Both styles inflate the same layout and set the label, and getView
 * picks between them by type. setEnabled only has an effect after getView has built a row, because
 * root and textView are assigned there.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;

public class UIText extends UIElement {

    /**
     * Values for the two-argument constructor's type; the one-argument constructor leaves type at
     * type_default.
     */
    public static final int type_default = 0;
    public static final int type_title = 1;

    protected String text;
    protected int type = type_default;

    View root;
    TextView textView;

    public UIText(String text) {
        super();

        this.text = text;
    }
    public UIText(String text, int type) {
        super();

        this.text = text;
        this.type = type;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater) {

        View res;
        switch (type) {
            // An unlisted type such as 5 is handled by the default label and gets the plain style,
            // so res is always assigned.
            case type_default: default:
                res = getDefaultView(convertView, inflater);
                break;
            case type_title:
                res = getTitleView(convertView, inflater);
                break;
        }

        return res;
    }

    protected View getDefaultView(View convertView, LayoutInflater inflater) {

        View res = inflater.inflate(R.layout.element_text, null);
        root = res;

        textView = res.findViewById(R.id.element_text_text);
        textView.setText(text);

        return res;
    }

    protected View getTitleView(View convertView, LayoutInflater inflater) {

        View res = inflater.inflate(R.layout.element_text, null);
        root = res;

        textView = res.findViewById(R.id.element_text_text);
        textView.setText(text);
        // The colour is read through the static MainActivity.instance, so that instance must
        // already be set when a title row is built.
        res.setBackgroundColor(MainActivity.instance.getResources().getColor(R.color.setting_header_background));

        return res;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns quietly until getView has created the row.
        if(root == null) return;
        root.setEnabled(enabled);
        textView.setEnabled(enabled);
    }
}
