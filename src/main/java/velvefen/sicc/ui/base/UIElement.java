package velvefen.sicc.ui.base;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A settings-style row that builds its own view.
 */
public abstract class UIElement {

    public abstract View getView(View convertView, LayoutInflater inflater);

    public abstract void setEnabled(boolean enabled);
}
