/*
 * Shows an error dialog with a title, a message and one OK button that just closes it. display may
 * be called from any thread, since show posts to the main looper, and it is tagged by its class
 * name.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

public class DialogError extends DialogBase {

    String message;

    public static void display(String title, String message) {
        DialogError dialog = new DialogError();
        dialog.setTitle(title);
        dialog.message = message;
        dialog.show();
    }

    @Override
    public void build(AlertDialog.Builder builder) {
        builder.setMessage(message);
        builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), null);
    }
}
