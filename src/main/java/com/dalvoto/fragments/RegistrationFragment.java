/*
 * Takes a phone number and requests a confirmation code by posting OnUserAuthEvent. When
 * CodeRequestedEvent arrives it opens ConfirmCodeActivity with that number. Before each request, a
 * daily cap is checked against the last request time and count stored in UserDataManager, and each
 * successful request updates both. isAlreadySent blocks a second post while one is pending; an API
 * or network error event clears it, and so does onResume.
 */
package com.dalvoto.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.ConfirmCodeActivity;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.respond.CodeRequestedEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.NotificationType;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.UserRegistration;
import com.dalvoto.utils.ValidatingUtils;

import java.util.Date;
import java.util.GregorianCalendar;

public class RegistrationFragment extends AbstractAppFragment {
    private EditText phoneEdit;
    private boolean isAlreadySent = false;
    private Date lastConfirmTryDate = null;
    private long countOfTries = 0;
    private String phone;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.registration_layout, container, false);

        phoneEdit = (EditText) rootView.findViewById(R.id.phone);

        final View nextBtn = rootView.findViewById(R.id.next_btn);

        // These values are read again in checkConfirmBtn before each check, so this load only sets
        // the fields initially.
        lastConfirmTryDate = UserDataManager.getInstance().getUserLastConfirmTime();
        countOfTries = UserDataManager.getInstance().getUserCountConfirmsInDay();

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts registration. For other actions false is returned,
                // so default editor handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startRegistration();
                    handled = true;
                }
                return handled;
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegistration();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag here lets a new request go out after returning from the confirmation
        // screen.
        isAlreadySent = false;
    }

    // Limits confirmation code requests per day
    private boolean checkConfirmBtn() {
        boolean result = true;
        final Date currentDate = GregorianCalendar.getInstance().getTime();

        lastConfirmTryDate = UserDataManager.getInstance().getUserLastConfirmTime();
        countOfTries = UserDataManager.getInstance().getUserCountConfirmsInDay();
        // Whole days since the last request, rounded down. For example, 23 hours gives 0 and 25
        // hours gives 1.
        long days = (currentDate.getTime() - lastConfirmTryDate.getTime())/DateUtils.DAY_IN_MILLIS;

        // A gap of a day or more resets the stored count to 0 and allows the request. Within the
        // day the request is refused once the count reaches the cap; for example, with a cap of 3,
        // a stored count of 3 is refused. The stored time is not changed here.
        if(days > 0) {
            countOfTries = 0;
            UserDataManager.getInstance().setUserCountConfirmsInDay(countOfTries);
        } else {
            if(countOfTries >= UserDataManager.MAX_CONFIRM_RESEND_COUNT) {
                result = false;
            }
        }

        return result;
    }

    public void startRegistration() {
        if(checkConfirmBtn()) {
            String number = phoneEdit.getEditableText().toString();
            // Everything except digits is removed; for example, "+1 (555) 010-0000" becomes
            // "15550100000", which later gets "+" prepended.
            number = number.replaceAll("[^\\d]", "");
            if (ValidatingUtils.validatePhoneDigitsOnly(number)) {
                // A second attempt while a request is pending passes validation and then does
                // nothing, with no message.
                if (!isAlreadySent) {
                    phone = String.format("+%s", number);
                    UserRegistration reg = new UserRegistration();
                    reg.setPhone(phone);
                    reg.setCountryId(UserDataManager.getInstance().getCountry().getId());
                    OnUserAuthEvent ev = new OnUserAuthEvent(1L, reg);

                    // The flag is set before posting, so a tap made while the request is
                    // outstanding is ignored.
                    isAlreadySent = true;
                    eventBus.post(ev);
                }
            } else {
                CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_incorrect_phone));
            }
        } else {
            CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_confirms));
        }
    }

    @Subscribe
    public void errorApiHandle(ApiErrorEvent e) {
        // Either kind of failure allows the user to send again.
        isAlreadySent = false;
    }

    @Subscribe
    public void errorRetrofitHandle(RetrofitErrorEvent e) {
        isAlreadySent = false;
    }

    @Subscribe
    public void onUserAuthorizedEvent(CodeRequestedEvent ev) {
        // The time is reset on each successful request, so the day window runs from the latest
        // request. For example, requests 20 hours apart never reach the reset in checkConfirmBtn.
        UserDataManager.getInstance().setUserLastConfirmTime(GregorianCalendar.getInstance().getTime());
        countOfTries++;
        UserDataManager.getInstance().setUserCountConfirmsInDay(countOfTries);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        final Intent intent = new Intent(getActivity(), ConfirmCodeActivity.class);
        // The number is passed with its "+" prefix, in the same form sent in the request.
        intent.putExtra("l_k", phone);
        startActivity(intent);
    }
}
