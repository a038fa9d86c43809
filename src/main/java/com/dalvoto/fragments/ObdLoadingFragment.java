/*
 * Connects to the car's ECU in a background task and reads its trouble codes in four groups:
 * powertrain, chassis, body and network. Each step's message is shown in the progress panel.
 * onResume starts a LoadCodesTask, and onPause cancels it and closes the ECU connection. A
 * successful run saves the codes and the check time through UserDataManager, then calls the
 * completion listener. A failed run shows a matching message in the error panel, whose reload
 * button starts a new task. The task and the fragment share the view fields and the injected ecu,
 * so the task's UI callbacks rely on the views that onCreateView sets up.
 */
package com.dalvoto.fragments;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.local.UserDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import pro.bradazo.ecu.ConnectionState;
import pro.bradazo.ecu.ECU;

/**
 * Class responsible for loading issues from the car and showing errors in case of problems
 */
public class ObdLoadingFragment extends AbstractAppFragment implements View.OnClickListener {

    /**
     * Set during onCreate by the app component, before any task can use it.
     */
    @Inject
    ECU ecu;

    private View errorLinear;
    private View progressLinear;

    private TextView errorTextView;
    private TextView progressText;

    /**
     * Optional. It is called only after a load with no error, and a missing listener is skipped.
     */
    private OnCodesLoadCompleteListener completeListener;
    /**
     * The most recent task. load and stopAllWorks cancel it before it is replaced or when the
     * fragment pauses.
     */
    private LoadCodesTask loadTask;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before onResume starts a task that dereferences ecu.
        DalvoToApp.component().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.obd_loading_fr, container, false);

        TextView textWait = (TextView) root.findViewById(R.id.obd_loading_fr_wait_text);
        // The shader is sized from the text as measured now, so it relies on the text already set
        // by the layout.
        colorText(textWait);

        errorLinear = root.findViewById(R.id.obd_loading_fr_error_linear);
        errorTextView = (TextView) errorLinear.findViewById(R.id.obd_loading_fr_error_text);

        errorLinear.findViewById(R.id.obd_loading_fr_error_reload).setOnClickListener(this);

        progressLinear = root.findViewById(R.id.obd_loading_fr_progress_linear);
        progressText = (TextView) progressLinear.findViewById(R.id.obd_loading_fr_progress_text);

        return root;
    }

    private void colorText(TextView textWait) {

        TextPaint paint = textWait.getPaint();
        float width = paint.measureText(textWait.getText().toString());

        // The gradient runs from (0, text size) to (width / 3, 0). Clamp mode then extends the end
        // colour past that point. For example, with 300 px of text the colour change ends at x =
        // 100, and the rest of the text keeps the second colour.
        Shader textShader = new LinearGradient(0, paint.getTextSize(), width/3, 0,
                new int[]{Color.parseColor("#A4EF62"), Color.parseColor("#26CAE5")},
                null, Shader.TileMode.CLAMP);
        paint.setShader(textShader);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new scan runs on every resume, because onPause closes the connection and cancels the
        // task.
        load();
    }

    private void load() {
        // cancel(true) interrupts the old worker thread, and a cancelled AsyncTask skips
        // onPostExecute. Only the new task's result therefore reaches the UI.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadCodesTask();
        loadTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the ECU here as well as in the task's finally block releases the connection even
        // while the task is still sleeping.
        stopAllWorks();
    }

    private void stopAllWorks() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (ecu != null) {
            ecu.close();
        }
    }

    private void showError(int resId) {
        errorLinear.setVisibility(View.VISIBLE);
        errorTextView.setText(resId);
    }

    private void hideError() {
        errorLinear.setVisibility(View.GONE);
    }

    private void showProgress(int resId) {
        progressText.setText(resId);
        progressLinear.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLinear.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Reload hides the error panel and runs load again, which cancels any leftover task
            // first.
            case R.id.obd_loading_fr_error_reload:

                hideError();
                load();

                break;
        }

    }

    private void goNextFragment() {
        if (completeListener != null) {
            completeListener.onCodesLoadComplete();
        }
    }

    public void setCompleteListener(OnCodesLoadCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Class responsible for loading OBD error codes
     */
    private class LoadCodesTask extends AsyncTask<Void, Integer, List<String>> {

        /**
         * Pause, in milliseconds, before each step. A successful scan sleeps ten times, so it
         * takes at least 20 seconds plus the time the ECU calls take.
         */
        private final static long DELAY = 2000;

        /**
         * The flags choose the message in onPostExecute. They are separate from ConnectionState so
         * that exceptions can be reported through the same switch.
         */
        private final static int FLAG_NO_ERROR = -1;
        private final static int FLAG_UNKNOWN_ERROR = 100;

        private final static int FLAG_CANT_CONNECT = 0;
        private final static int FLAG_BT_DISABLED = 1;
        private final static int FLAG_NOT_PAIRED = 2;
        private final static int FLAG_IO_EXCEPTION = 3;

        /**
         * Written on the worker thread and read in onPostExecute on the main thread.
         */
        private int errorOccurred = FLAG_NO_ERROR;

        /**
         * Becomes true only once ecu.init() has returned. onPostExecute uses it to tell a failure
         * during init from a failure during the scans.
         */
        private boolean initialized;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the progress panel shows straight
            // away.
            showProgress(R.string.text_obd_loading_connecting);
        }

        @Override
        protected List<String> doInBackground(Void... params) {

            List<String> codes = new ArrayList<>();

            try {

                // Every ECU call below is made from this worker thread.
                sleep();

                // Any result other than CONNECTED skips all four scans and only records an error
                // flag.
                ConnectionState connectionState = ecu.init();
                initialized = true;

                if (connectionState == ConnectionState.CONNECTED) {

                    publishProgress(R.string.text_obd_loading_powertrain_scan);

                    sleep();

                    List<String> codesPowertrain = ecu.getPowertrainCodes();
                    // A null or empty group counts as "no errors". Only non-empty groups add to
                    // the returned list, so the result holds the codes in the order powertrain,
                    // chassis, body, network.
                    if (codesPowertrain != null && !codesPowertrain.isEmpty()) {
                        publishProgress(R.string.text_obd_loading_powertrain_scan_has_errors);
                        codes.addAll(codesPowertrain);
                    } else {
                        publishProgress(R.string.text_obd_loading_powertrain_scan_no_errors);
                    }

                    sleep();
                    publishProgress(R.string.text_obd_loading_chassis_scan);
                    sleep();

                    List<String> codesChassis = ecu.getChassisCodes();
                    if (codesChassis != null && !codesChassis.isEmpty()) {
                        publishProgress(R.string.text_obd_loading_chassis_scan_has_errors);
                        codes.addAll(codesChassis);
                    } else {
                        publishProgress(R.string.text_obd_loading_chassis_scan_no_errors);
                    }

                    sleep();
                    publishProgress(R.string.text_obd_loading_body_scan);
                    sleep();

                    List<String> codesBody = ecu.getBodyCodes();
                    if (codesBody != null && !codesBody.isEmpty()) {
                        publishProgress(R.string.text_obd_loading_body_scan_has_errors);
                        codes.addAll(codesBody);
                    } else {
                        publishProgress(R.string.text_obd_loading_body_scan_no_errors);
                    }

                    sleep();
                    publishProgress(R.string.text_obd_loading_network_scan);
                    sleep();

                    List<String> codesNetwork = ecu.getNetworkCodes();
                    if (codesNetwork != null && !codesNetwork.isEmpty()) {
                        publishProgress(R.string.text_obd_loading_network_scan_has_errors);
                        codes.addAll(codesNetwork);
                    } else {
                        publishProgress(R.string.text_obd_loading_network_scan_no_errors);
                    }

                    sleep();
                    publishProgress(R.string.text_obd_loading_going_to_results);
                    sleep();

                } else {

                    // Maps the known failure states to flags. Any other state leaves errorOccurred
                    // at FLAG_NO_ERROR, with an empty code list.
                    switch (connectionState) {
                        case CANT_CONNECT:
                            errorOccurred = FLAG_CANT_CONNECT;
                            break;
                        case BT_DISABLED:
                            errorOccurred = FLAG_BT_DISABLED;
                            break;
                        case DEVICE_NOT_PARED:
                            errorOccurred = FLAG_NOT_PAIRED;
                            break;
                    }
                }

            } catch (IOException e) {
                // An IOException can come from init or from a scan. The initialized flag, set
                // between them, tells the two apart.
                errorOccurred = FLAG_IO_EXCEPTION;
            } catch (Exception e) {
                // Every other exception, including runtime ones, ends up here. The codes gathered
                // before the failure are still returned, but onPostExecute ignores them because
                // the flag is set.
                errorOccurred = FLAG_UNKNOWN_ERROR;
            } finally {
                // Runs on success, on failure and on cancellation alike.
                ecu.close(); // All done. Close that connection.
            }

            return codes;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            hideProgress();

            // Only FLAG_NO_ERROR saves anything and moves on. Every error case keeps the progress
            // panel hidden and shows the error panel with its reload button.
            switch (errorOccurred) {

                case FLAG_NO_ERROR:

                    saveOBDcodesInPreferences(strings);
                    saveTimeInPreferences();

                    goNextFragment();
                    break;

                case FLAG_CANT_CONNECT:

                    showError(R.string.text_obd_loading_error_check_adapter);

                    break;

                case FLAG_BT_DISABLED:

                    showError(R.string.text_obd_loading_error_check_bluetooth);

                    break;

                case FLAG_NOT_PAIRED:

                    showError(R.string.text_obd_loading_error_check_devices_connection);
                    break;

                case FLAG_IO_EXCEPTION:

                    // Example: init throws an IOException, so initialized is still false and the
                    // init message is shown. If init succeeds and the powertrain read then throws,
                    // the visibility message is shown.
                    if (initialized) {
                        showError(R.string.text_obd_loading_error_check_visibility);
                    } else {
                        showError(R.string.text_obd_loading_error_check_init);
                    }

                    break;

                case FLAG_UNKNOWN_ERROR:
                    showError(R.string.text_obd_loading_error_in_library);
                    break;
            }

        }

        private void saveOBDcodesInPreferences(List<String> strings) {
            // The list saved here is read back by ObdSystemsFragment.onCreate through
            // getObdErrors.
            UserDataManager.getInstance().setObdErrors(strings);
        }

        private void saveTimeInPreferences() {
            // Saved as epoch milliseconds at the moment the results are handled on the main
            // thread.
            UserDataManager.getInstance().setLastCheckedOBDtime((new Date()).getTime());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Each publishProgress passes exactly one string resource id, which replaces the
            // progress text.
            showProgress(values[0]);
        }

        private void sleep() {
            sleep(DELAY);
        }

        private void sleep(long ms) {
            try {
                // When cancel(true) interrupts the thread, this sleep ends early and the interrupt
                // is swallowed. The background steps then carry on, but the result is not
                // delivered to onPostExecute.
                TimeUnit.MILLISECONDS.sleep(ms);
            } catch (InterruptedException e) {
                // SKIP
            }
        }
    }


    /**
     * Implemented by the host, which decides what follows a successful scan.
     */
    public interface OnCodesLoadCompleteListener {
        void onCodesLoadComplete();
    }
}
