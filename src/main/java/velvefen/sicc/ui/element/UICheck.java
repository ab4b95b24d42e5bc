/*
 * Shows a text row with a check icon whose visibility follows a boolean: the constructor sets the
 * label and starting state, getView builds the row, and each click on the row flips the state and
 * the icon. The view fields are assigned only inside getView, so toggle and setEnabled act on
 * whatever row getView last built.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIElement;

public class UICheck extends UIElement {

    boolean checked = false;
    View root;
    String text;
    TextView textView;
    ImageView checkIcon;

    public UICheck(String text, boolean checked) {
        super();

        this.text = text;
        this.checked = checked;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater) {

        // A new layout is inflated on every call and convertView is not reused, so root, textView
        // and checkIcon always refer to the most recent row.
        View res = inflater.inflate(R.layout.element_check, null);
        root = res;

        textView = res.findViewById(R.id.element_check_text);
        textView.setText(text);
        checkIcon = res.findViewById(R.id.element_check_check);
        if(checked) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the label does not shift when the
            // state changes.
            checkIcon.setVisibility(View.INVISIBLE);
        }
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        return res;
    }

    protected void toggle() {
        // The state flips first and the icon is then set from the new value, e.g. true becomes
        // false and the icon is hidden.
        checked = !checked;
        if(checked) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Before getView has run there is no row, so the call is ignored.
        if(root == null) return;
        root.setEnabled(enabled);
        textView.setEnabled(enabled);
        checkIcon.setEnabled(enabled);
    }

    public boolean getChecked() {
        return checked;
    }
}
