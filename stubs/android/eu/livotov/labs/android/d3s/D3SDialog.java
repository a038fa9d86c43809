// Stand-in for eu.livotov.labs.android.d3s.D3SDialog of LivotovLabs' 3DSView library (not
// served here): a dialog that runs the 3-D Secure step of a card payment in a D3SView and reports
// MD and PaRes, or the page's load error, to its listener.
package eu.livotov.labs.android.d3s;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class D3SDialog extends DialogFragment {

    public interface D3SDialogListener {
        void onAuthorizationCompleted(String md, String paRes);

        void onAuthorizationFailed(int code, String description, String failedUrl);
    }

    private String acsUrl;
    private String md;
    private String paReq;
    private String postbackUrl;
    private D3SDialogListener listener;

    /**
     * postbackUrl is sent to the ACS as TermUrl; the page's navigation to it ends the step.
     */
    public static D3SDialog newInstance(String acsUrl, String md, String paReq, String postbackUrl,
                                        D3SDialogListener listener) {
        D3SDialog dialog = new D3SDialog();
        dialog.acsUrl = acsUrl;
        dialog.md = md;
        dialog.paReq = paReq;
        dialog.postbackUrl = postbackUrl;
        dialog.listener = listener;
        return dialog;
    }

    public void showDialogAndAuthenticate(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "d3sdialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        D3SView view = new D3SView(getActivity());
        view.authorize(acsUrl, md, paReq, postbackUrl, new D3SDialogListener() {
            @Override
            public void onAuthorizationCompleted(String md, String paRes) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onAuthorizationCompleted(md, paRes);
                }
            }

            @Override
            public void onAuthorizationFailed(int code, String description, String failedUrl) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onAuthorizationFailed(code, description, failedUrl);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bank's page needs the room of the screen, not the size of an empty web view.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
