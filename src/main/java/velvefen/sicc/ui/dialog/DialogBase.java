package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

/**
 * A dialog with the app's own title view; subclasses fill it in build.
 */
public class DialogBase extends DialogFragment {

    protected String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void build(AlertDialog.Builder builder) {
    }

    /**
     * Refreshes content that changes while the dialog shows; a plain dialog has none.
     */
    public void update() {
    }

    /**
     * Shows the dialog on MainActivity from any thread; it is built before the call returns on the
     * UI thread, so an update posted after it finds its views.
     */
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(MainActivity.instance.getFragmentManager(), DialogBase.this.getClass().getSimpleName());
                MainActivity.instance.getFragmentManager().executePendingTransactions();
            }
        });
    }

    /**
     * Takes the button bar, whose buttons were all hidden, out of the layout.
     */
    protected void removeGhostView(AlertDialog dialog) {
        ((View) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent()).setVisibility(View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialog);
        build(builder);
        View viewTitle = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ((TextView) viewTitle.findViewById(R.id.dialog_title_text)).setText(title);
        builder.setCustomTitle(viewTitle);
        return builder.create();
    }
}
