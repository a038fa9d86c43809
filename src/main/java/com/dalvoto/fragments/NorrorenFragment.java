/*
 * Hosts the SDK's embedded payment form inside the payment layout and shows the billing
 * description and price beside it. onCreateView sets up the NorrorenManager singleton (API key,
 * server type, event handler, logger), fills in the transaction from getBillingInfo() and starts
 * the embedded form. The event handler shares two fields with the fragment: success, which decides
 * whether closing the form completes the payment, and isNorrorenVisible, which onSaveInstanceState
 * stores. On recreation that saved flag makes the fragment resume the existing frame instead of
 * starting a new one.
 */
package com.dalvoto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.activities.AbstractActionBarActivity;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.utils.PricesUtilities;

import ru.norroren.sdk.Logger;
import ru.norroren.sdk.PayEventHandler;
import ru.norroren.sdk.NorrorenManager;

public class NorrorenFragment extends PaymentFragment {
    private static final String KEY_NORROREN_VISIBLE = "norroren_visible";
    private ViewGroup mNorrorenFrame;
    private boolean success;
    private boolean isNorrorenVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNorrorenFrame = (ViewGroup) inflater.inflate(R.layout.payment_fr, container, false);

        // The timeline is marked for update as soon as this screen is created, before the payment
        // has any outcome.
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);

        // On restore the frame is shown and resumed first; the form is then set up again further
        // down but not executed again.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(KEY_NORROREN_VISIBLE)){
                isNorrorenVisible = true;
                mNorrorenFrame.setVisibility(View.VISIBLE);
                NorrorenManager.get().setDisplayLayout(mNorrorenFrame).resumeFrame();
            }
        }

        // Back presses go to the SDK first, and its boolean result is passed back to the
        // activity's back handling.
        getActionBarActivity().setOnBackClickListener(new AbstractActionBarActivity.IOnBackClickListener() {
            @Override
            public boolean onBackClick() {
               return NorrorenManager.get().onBackPressed();
            }
        });

        // This runs on every creation, restores included, before the static setup in initNorroren.
        NorrorenManager.get().setTransactionID(getBillingInfo().getTransactionId());
        initNorroren();
        initTransaction();
        // The frame is executed only on a fresh start, or when the form had not become visible
        // before state was saved. In the other case it was already resumed above.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(KEY_NORROREN_VISIBLE)) {
            showNorrorenEmbedded();
        }

        View cardEdit = mNorrorenFrame.findViewById(R.id.cardEditText);
        TextView description = (TextView) mNorrorenFrame.findViewById(R.id.description);
        TextView price =(TextView) mNorrorenFrame.findViewById(R.id.price);

        description.setText(getBillingInfo().getDescription());
        price.setText(PricesUtilities.convertPriceToString(getBillingInfo().getPrice()));
        // Tapping the card field hides the keyboard for whatever view currently holds focus.
        cardEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // The card field takes focus and asks for the keyboard straight away, so the user can type
        // without tapping first.
        cardEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(cardEdit, 0);

        return mNorrorenFrame;
    }

    /**
     * Uses only static NorrorenManager setters, called again on each onCreateView. init takes the
     * billing API key and null as its second argument.
     */
    private void initNorroren() {
        NorrorenManager.init(getBillingInfo().getApiKey(), null);

        NorrorenManager.setServerType(NorrorenManager.ServerType.RELEASE);

        NorrorenManager.setEventHandler(new PayEventHandler() {
            @Override
            public void onSuccess() {
                // The outcome is only recorded here and is acted on when the frame closes.
                success = true;
            }

            @Override
            public void onFail(String aIllegalParametersDescription, boolean aBadState) {

            }

            @Override
            public void onCloseFrame() {
                // finishPayment runs only if onSuccess came before the close. The activity is
                // finished either way, so a failed or abandoned payment also leaves the screen.
                if (success) {
                   finishPayment();
                }
                getActivity().finish();
            }

            @Override
            public void onStartFrame() {
                // The flag is set only for the embedded style, and it is the value
                // onSaveInstanceState keeps.
                if (NorrorenManager.get().getStyle() == NorrorenManager.FormStyle.EMBEDDED){
                    mNorrorenFrame.setVisibility(View.VISIBLE);
                    isNorrorenVisible = true;
                }

            }

            @Override
            public void onNetworkFailure() {

            }
        });

        NorrorenManager.setLogger(new Logger() {
            @Override
            public void log(int aPriority, String aLogRecord) {
                // Every SDK log record goes to the debug log under one tag, and the priority
                // argument is ignored.
                Log.d("NorrorenSDK", aLogRecord);
            }
        });
    }

    private void initTransaction() {
        // The same billing description fills both the user description and the full description.
        NorrorenManager.get()
                .setUserDescription(getBillingInfo().getDescription())
                .setFullDescription(getBillingInfo().getDescription())
                .setPrice(getBillingInfo().getPrice())
                .setPhone(getBillingInfo().getPhone());
    }

    private void showNorrorenEmbedded() {
        NorrorenManager.get()
                .setStyle(NorrorenManager.FormStyle.EMBEDDED)
                .setDisplayLayout(mNorrorenFrame).executeFrame();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView to choose between resuming the frame and executing it.
        outState.putBoolean(KEY_NORROREN_VISIBLE, isNorrorenVisible);
    }
}
