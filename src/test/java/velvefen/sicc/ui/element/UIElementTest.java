/*
 * Checks that a UIElementList builds one row per element in list order, that a title text row gets
 * the header background while a plain text row gets none, and that clicking a check row toggles
 * both its state and its mark.
 */
package velvefen.sicc.ui.element;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velvefen.sicc.Peers;
import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UIElementTest {

    @Test
    public void showsTheRowsInListOrder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        UICheck check = new UICheck("Check", false);
        ArrayList<UIElement> rows = new ArrayList<>(List.of(new UIText("Title", UIText.type_title), new UIText("Text"), check));
        // The list's view is built with no parent and the activity's inflater, and the rows sit in
        // its container view, not at its root.
        ViewGroup container = new UIElementList(rows).getView(null, activity.getLayoutInflater()).findViewById(R.id.element_uilist_container);

        assertEquals(List.of("Title", "Text", "Check"), Peers.texts(container));
        assertEquals(activity.getColor(R.color.setting_header_background), ((ColorDrawable) container.getChildAt(0).getBackground()).getColor());
        assertEquals(null, container.getChildAt(1).getBackground());

        View checkRow = container.getChildAt(2);
        View mark = checkRow.findViewById(R.id.element_check_check);
        assertEquals(View.INVISIBLE, mark.getVisibility());
        // The row starts unchecked with its mark invisible. Each click flips getChecked and the
        // mark's visibility together, so two clicks restore the starting state.
        checkRow.performClick();
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(check.getChecked());
        checkRow.performClick();
        assertFalse(check.getChecked());
        assertEquals(View.INVISIBLE, mark.getVisibility());
    }
}
