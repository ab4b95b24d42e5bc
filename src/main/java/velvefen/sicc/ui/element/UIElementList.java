/*
 * Builds a single view from a list of elements by inflating a container layout and adding each
 * element's own view to it in list order. A null list yields the bare container.
 */
package velvefen.sicc.ui.element;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import velvefen.sicc.R;
import velvefen.sicc.ui.base.UIElement;

import java.util.ArrayList;

public class UIElementList extends UIElement {

    ArrayList<UIElement> elements = null;

    public UIElementList(ArrayList<UIElement> elements) {
        super();

        this.elements = elements;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater) {

        View res = inflater.inflate(R.layout.element_uilist, null);
        LinearLayout container = res.findViewById(R.id.element_uilist_container);

        if(elements != null) {
            for (UIElement e : elements) {
                // Each child receives the newly inflated outer layout as its convertView.
                View v = e.getView(res, inflater);
                container.addView(v);
            }
        }

        return res;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }
}
