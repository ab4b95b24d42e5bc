/*
 * Runs a device's flash check as a background thread that steps a subclass state machine and shows
 * its progress in a blocking dialog. getImplementation chooses the subclass from the device type
 * and loads its flash resources before the thread is started. run shows the dialog, then
 * repeatedly calls nextState, refreshes the dialog text and sleeps for the timeout the subclass
 * last chose. An interrupt from an incoming reply ends the sleep early. When nextState returns
 * false, the dialog is closed and the device is told that the check is done.
 */
package velvefen.sicc.communication.united.flashrw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.dialog.DialogBase;

public abstract class FlashRWCheck extends Thread {


    private static final String TAG = "FlashRWCheck";
    static final long default_timeout = 10000;
    static final long short_timeout = 2000;

    public static FlashRWCheck getImplementation(Device device) {
        FlashRWCheck result = null;

        // only boiler devices (type 32) have a flash checker
        switch (device.getConfiguration().getInfo().type) {
            case 32:
                result = new FlashRWCheckBoiler(device);
                break;
        }

        if (result == null) {
            return null;
        }

        // On failure the device is told through flashRwFailed and no thread exists, so run and
        // flashRwIsDone never happen for it.
        if (!result.setFlashResources()) {
            device.flashRwFailed();
            return null;
        }

        return result;
    }

    Device device;

    /**
     * Milliseconds that run sleeps between states; subclasses change it per state between 10000
     * and 2000.
     */
    long timeout = default_timeout;
    /**
     * The last reply payload, written by whichever thread delivers device replies and read by
     * nextState; null means there was no reply or an error reply.
     */
    protected byte[] data = null;

    public FlashRWCheck(Device device) {
        this.device = device;
    }
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public void run() {

        DialogFlashRW dialog = new DialogFlashRW();
        dialog.setParent(this);
        // Registered as the application's critical dialog while the check runs, and cleared before
        // dismissal.
        MainActivity.instance.criticalDialog = dialog;
        dialog.show();

        while(nextState()) {
            dialog.update();

            try {
                // An interrupt from a reply throws here; the exception is swallowed and the loop
                // goes straight to the next state with the stored data. An interrupt that arrives
                // while nextState runs stays pending and ends the next sleep at once.
                sleep(timeout);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        MainActivity.instance.criticalDialog = null;
        dialog.dismiss();

        Log.d(TAG, "Thread has ended");

        device.flashRwIsDone();
    }

    public abstract boolean nextState();
    public abstract boolean setFlashResources();
    public abstract String getCurrentStateMessage();

    public static class DialogFlashRW extends DialogBase {

        static final String TAG = "FlashRWDialog";

        FlashRWCheck parent = null;
        TextView textView;
        ProgressBar progressBar;
        Button positiveButton;
        View v;

        public DialogFlashRW() {
            super();
        }

        public synchronized void setParent(FlashRWCheck parent) {
            this.parent = parent;
        }

        @Override
        public void build(AlertDialog.Builder builder) {
            // setParent must be called before the dialog is shown, or no view is inflated and
            // textView stays null.
            if (parent == null) {
                Log.d(TAG, "parent null return");
                return;
            }

            Log.d(TAG,"parent ok, build");


            View view = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_update, null);
            progressBar = view.findViewById(R.id.dialog_update_progressbar);
            textView = view.findViewById(R.id.dialog_update_textview);

            // setTitle runs here, before onCreateDialog reads title for the custom title view.
            setTitle(MainActivity.instance.getResources().getString(R.string.flashrw_title));
            textView.setText(MainActivity.instance.getResources().getString(R.string.fota_update_q));
            progressBar.setIndeterminate(true);


            // Add the buttons
            builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), null);
            // Like the positive button, no listener is attached; both buttons are hidden once the
            // dialog shows.
            builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_cancel), null);
            builder.setView(view);
        }

        protected View.OnClickListener positiveListener() {
            // Logs when the listener is requested, not when a button is clicked; the returned
            // listener does nothing.
            Log.d(TAG, "OK click");
            return  new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            };
        }

        protected View.OnClickListener negativeListener() {
            Log.d(TAG, "Cancel click");
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            };
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Log.d(TAG,"on create!");

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialog);

            build(builder);

            LayoutInflater inflaterTitle = MainActivity.instance.getLayoutInflater();
            View viewTitle = inflaterTitle.inflate(R.layout.dialog_title, null);
            TextView titleText = viewTitle.findViewById(R.id.dialog_title_text);
            titleText.setText(title);
            builder.setCustomTitle(viewTitle);


            // Create the AlertDialog object and return it
            final AlertDialog dialog = builder.create();


            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    final Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    //button ok, cancel
                    positive.setText(MainActivity.instance.getResources().getString(R.string.dialog_ok));
                    negative.setText(MainActivity.instance.getResources().getString(R.string.dialog_cancel));

                    // Both buttons are hidden and the dialog cannot be cancelled, so it closes
                    // only when run dismisses it after the last state.
                    positive.setVisibility(View.INVISIBLE);
                    negative.setVisibility(View.INVISIBLE);
                    setCancelable(false);

                    removeGhostView(dialog);

                    positiveButton = positive;
                }
            });



            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * update is called from the check thread, so the text change is posted to the main looper.
         * The message is read when the post runs, so it may show a later state than the one just
         * entered.
         */
        @Override
        public void update() {

            // Getting UI thread
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // Update UI
                            textView.setText(parent.getCurrentStateMessage());
                        }
                    });

        }
    }
}
