/*
 * Runs the screen where the user types a four-character code sent to the login passed in the
 * launching intent, one character per edit field, and posts a confirm request on the event bus. A
 * resend button posts a new auth request for the same phone. Resends are limited by a daily count
 * and a sixty-second countdown, and both are read from and written to UserDataManager so they
 * survive the fragment being recreated. Bus events then chain forward: an authorized event posts a
 * dictionary sync, and a loaded profile opens the add-car or timeline screen and posts the device
 * push token. Typing toggles between the next and resend buttons, except in support builds, where
 * next is always shown.
 */
package com.dalvoto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dalvoto.BuildConfig;
import com.dalvoto.R;
import com.dalvoto.activities.AddCarActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.api.events.request.OnConfirmCodeEvent;
import com.dalvoto.api.events.request.OnSyncDictionariesEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.request.SendPushToken;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.UserAuthorizedEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.NotificationType;
import com.dalvoto.customview.styled.StyledEditText;
import com.dalvoto.gcm.GCMRegistrator;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.MobileDeviceInfo;
import com.dalvoto.model.UserRegistration;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmCodeFragment extends AbstractAppFragment
{

    /**
     * Key of the extra that carries the login; it is read from the hosting activity's intent in
     * onCreateView, not from fragment arguments.
     */
    public static final String LOGIN_KEY = "l_k";

    private String login;

    /**
     * Seconds that must pass after the stored send time before resend is enabled; it is compared
     * with elapsed milliseconds divided by 1000, so partial seconds are dropped.
     */
    public static final int RESEND_INTERVAL = 60;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.confirm_code_layout, container, false);
        login = getActivity().getIntent().getStringExtra(LOGIN_KEY);
        codeContainer = (ViewGroup) rootView.findViewById(R.id.code_container);
        // These cached values are only a starting point: checkConfirmBtn and timerLogic reload
        // both from UserDataManager before using them.
        lastConfirmTryDate = UserDataManager.getInstance().getUserLastConfirmTime();
        countOfTries = UserDataManager.getInstance().getUserCountConfirmsInDay();
        resendTextView = (TextView) rootView.findViewById(R.id.resend_text_view);
        resendBtn = rootView.findViewById(R.id.resend_btn);
        nextBtn = rootView.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmCode();
            }
        });
        resendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // When the daily limit allows, the stored send time becomes now and the count is
                // incremented and stored before timerLogic runs, so the countdown starts from this
                // send; for example, a stored count of 2 becomes 3.
                if(checkConfirmBtn())
                {
                    UserRegistration up = new UserRegistration();
                    up.setPhone(login);
                    OnUserAuthEvent ev = new OnUserAuthEvent(1L, up);
                    eventBus.post(ev);
                    UserDataManager.getInstance().setUserLastConfirmTime(GregorianCalendar.getInstance().getTime());
                    UserDataManager.getInstance().setUserCountConfirmsInDay(++countOfTries);
                    timerLogic();
                }
                else
                {
                    CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_confirms));
                    resendTextView.setText(getString(R.string.error_confirms));
                }

            }
        });

        // Every child of codeContainer is cast to StyledEditText, and its tag must be a string
        // holding its index, because the listeners below parse it to move focus.
        for(int i = 0; i < codeContainer.getChildCount(); i++)
        {
            final StyledEditText ed =(StyledEditText) codeContainer.getChildAt(i);
            ed.addKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete in an empty field moves focus back one field (from index 2 to index
                    // 1), but never from field 0; every delete key event is reported as handled,
                    // whether or not focus moved.
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_DEL))
                    {
                        EditText edit = (EditText) v;
                        if(edit.getEditableText().length() == 0)
                        {
                            int index = Integer.parseInt((String)edit.getTag());
                            if(index != 0){
                                codeContainer.getChildAt(index - 1).requestFocus();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's next action submits the code and remembers this field, which
                    // hideKeyboard later uses to close the keyboard.
                    if(actionId == EditorInfo.IME_ACTION_NEXT){
                        confirmCode();
                        lastActiveEditor = v;
                        return true;
                    }
                    return false;
                }
            });

            ed.addTextChangedListener(new CustomTextWatcher(ed) {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Once a field holds one character, focus moves to the field whose index is
                    // one higher; the last field keeps focus. Button visibility is then recomputed
                    // on every change, deletions included.
                    if(s.length() == 1){
                        int i = Integer.parseInt((String)edit.getTag());
                        if(i != codeContainer.getChildCount() - 1) {
                            codeContainer.getChildAt(i + 1).requestFocus();
                        }
                    }
                    checkForResendBtn();
                }
            });
        }

        // Support builds always show next and hide resend; checkForResendBtn and timerLogic test
        // the same flag.
        if(BuildConfig.IS_SUPPORT){
            nextBtn.setVisibility(View.VISIBLE);
            resendBtn.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Allows a resend unless the daily limit is used up. Elapsed time is turned into whole days by
     * integer division, so 25 hours gives 1, which resets the stored count to 0 and allows the
     * resend. 23 hours gives 0, so the resend is allowed only while the count is below
     * UserDataManager.MAX_CONFIRM_RESEND_COUNT. The window is 24 hours from the last send, not a
     * calendar day.
     */
    private boolean checkConfirmBtn()
    {
        boolean out = true;
        Date currentDate = GregorianCalendar.getInstance().getTime();
        lastConfirmTryDate = UserDataManager.getInstance().getUserLastConfirmTime();
        countOfTries = UserDataManager.getInstance().getUserCountConfirmsInDay();
        long days = (currentDate.getTime() - lastConfirmTryDate.getTime()) / DateUtils.DAY_IN_MILLIS;
        if(days > 0)
        {
            countOfTries = 0;
            UserDataManager.getInstance().setUserCountConfirmsInDay(countOfTries);
        }
        else
        {
            if(countOfTries >= UserDataManager.MAX_CONFIRM_RESEND_COUNT)
            {
                out = false;
            }
        }
        return out;
    }

    /**
     * Shows next as soon as any field is non-empty, and shows resend only when every field is
     * empty.
     */
    private void checkForResendBtn()
    {
        if(!BuildConfig.IS_SUPPORT) {
            for (int i = 0; i < codeContainer.getChildCount(); i++) {
                StyledEditText ed = (StyledEditText) codeContainer.getChildAt(i);
                if (!ed.getEditableText().toString().isEmpty()) {
                    nextBtn.setVisibility(View.VISIBLE);
                    resendBtn.setVisibility(View.GONE);
                    return;
                }
            }
            nextBtn.setVisibility(View.GONE);
            resendBtn.setVisibility(View.VISIBLE);
        }else {
            nextBtn.setVisibility(View.VISIBLE);
            resendBtn.setVisibility(View.GONE);
        }
    }

    private ViewGroup codeContainer;

    private View nextBtn;
    private View resendBtn;

    private TextView resendTextView;

    private int currentEdit = 0;

    /**
     * Stops confirmCode from posting a second request; confirmCode sets it, and only the two error
     * handlers below clear it.
     */
    private boolean isAlreadySent = false;

    public ConfirmCodeFragment() { }

    private Date lastConfirmTryDate = null;
    private long countOfTries = 0;
    private TimerTask resendTask;
    private Timer resendTimer;
    /**
     * Set only by the keyboard's next action; hideKeyboard reads it.
     */
    public TextView lastActiveEditor;
    private View rootView;

    /**
     * An API error or a network error clears the pending flag so the user can submit the code
     * again.
     */
    @Subscribe
    public void errorApiHandle(ApiErrorEvent e)
    {
        isAlreadySent = false;
    }

    @Subscribe
    public void errorRetrofitHandle(RetrofitErrorEvent e)
    {
        isAlreadySent = false;
    }

    /**
     * Joins the field contents in child order and submits only when the total length is exactly 4.
     * For example, fields "1","2","","3" give "123", length 3, which shows the incorrect-code
     * notification. The request carries the login, the code and the stored country id.
     */
    public void confirmCode()
    {
        StringBuilder sb = new StringBuilder("");
        for(int i = 0; i < codeContainer.getChildCount(); i++)
        {
            StyledEditText ed = (StyledEditText) codeContainer.getChildAt(i);
            sb.append(ed.getEditableText().toString());
        }

        if(sb.length() == 4)
        {
            if(!isAlreadySent) {
                OnConfirmCodeEvent ev = new OnConfirmCodeEvent(12L, login,
                        new UserRegistration(login, sb.toString(), UserDataManager.getInstance().getCountry().getId()));
                isAlreadySent = true;
                eventBus.post(ev);
            }
        }
        else
        {
            CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_incorrect_code));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted in onResume and cancelled in onPause, so the countdown resumes from the stored
        // send time after the screen returns.
        timerLogic();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // resendTimer is non-null whenever resendTask is, because timerLogic assigns both
        // together.
        if(resendTask != null)
        {
            resendTask.cancel();
            resendTimer.cancel();
        }

    }

    /**
     * Example: sent 45 s ago, so 45 < 60; resend is disabled and the text counts down 15, 14 and
     * so on in white. At 60 s the button is enabled again and the text turns green. Any earlier
     * task and timer are cancelled first, so only one countdown runs. Timer ticks run on a
     * background thread, which is why UI changes go through runOnUiThread.
     */
    private void timerLogic()
    {
        if(!BuildConfig.IS_SUPPORT) {
            lastConfirmTryDate = UserDataManager.getInstance().getUserLastConfirmTime();
            countOfTries = UserDataManager.getInstance().getUserCountConfirmsInDay();
            Date currentDate = GregorianCalendar.getInstance().getTime();
            long diff = currentDate.getTime() - lastConfirmTryDate.getTime();
            if (diff / 1000 < RESEND_INTERVAL) {
                resendBtn.setEnabled(false);
                if (resendTask != null) {
                    resendTask.cancel();
                    resendTimer.cancel();
                }
                resendTask = new TimerTask() {
                    @Override
                    public void run() {
                        Date currentDate = GregorianCalendar.getInstance().getTime();
                        // The lastConfirmTryDate field is read on every tick, so the countdown
                        // follows whatever value the field currently holds.
                        final long sec = (currentDate.getTime() - lastConfirmTryDate.getTime()) / 1000;
                        if (sec >= RESEND_INTERVAL) {
                            // Cancelling the task stops further ticks; the Timer itself is
                            // cancelled in onPause or by the next timerLogic call.
                            resendTask.cancel();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resendBtn.setEnabled(true);
                                    resendTextView.setText(getString(R.string.resend_code));
                                    resendTextView.setTextColor(getResources().getColor(R.color.design_green));
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resendTextView.setText(getString(R.string.sms_tries_notify, RESEND_INTERVAL - sec));
                                    resendTextView.setTextColor(Color.WHITE);
                                }
                            });
                        }
                    }
                };
                resendTimer = new Timer();
                // A delay of 0 makes the first tick run at once, so the remaining seconds appear
                // without waiting a second.
                resendTimer.schedule(resendTask, 0, 1000);
            } else {
                resendBtn.setEnabled(true);
                resendTextView.setText(getString(R.string.resend_code));
                resendTextView.setTextColor(getResources().getColor(R.color.design_green));
            }
        }
    }



    @Subscribe
    public void onConfirm(UserAuthorizedEvent ev)
    {
        // The step after authorization is a dictionary sync posted on the bus.
        loadDictionaries();
    }

    /**
     * With no profile, a network error is shown and the user stays here. Otherwise, a user with no
     * cars goes to AddCarActivity with the registration extra, and other users go to the timeline
     * with its update flag set. Both intents clear the task. Then the ANDROID_ID, the GCM
     * registration id and the session are posted, and a "registration" broadcast is sent.
     */
    @Subscribe
    public void onProfile(MyProfileLoadedEvent ev)
    {
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if(ev.getProfile() == null)
        {
            CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_network_error));
        }
        else
        {
            Intent intent;
            if (ev.getProfile().getCarsList() == null || ev.getProfile().getCarsList().size() == 0) {
                intent = new Intent(getActivity(), AddCarActivity.class);
                intent.putExtra("ttonic:registration", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                hideKeyboard();
            } else {
                intent = new Intent(getActivity(), TimelineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
                startActivity(intent);
                hideKeyboard();
            }

            MobileDeviceInfo info = new MobileDeviceInfo();
            String dId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            info.setDeviceNumber(dId);
            info.setPushToken(GCMRegistrator.getInstance().getRegistrationId(getActivity()));
            SendPushToken sEv = new SendPushToken(12, info, UserDataManager.getInstance().getUserSession());
            eventBus.post(sEv);
            Intent finishIntent = new Intent("registration");
            getActivity().sendBroadcast(finishIntent);
        }
    }

    private void hideKeyboard()
    {
        // Does nothing unless the user used the keyboard's next action at least once, since only
        // that sets lastActiveEditor.
        if(lastActiveEditor != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(lastActiveEditor.getWindowToken(), 0);
        }
    }



    private void loadDictionaries()
    {
        OnSyncDictionariesEvent event = new OnSyncDictionariesEvent(15L);
        eventBus.post(event);
    }


    /**
     * Keeps a reference to its field so the anonymous subclass in onCreateView can read the
     * field's tag. The empty methods let that subclass override only afterTextChanged.
     */
    class CustomTextWatcher implements TextWatcher
    {
        protected  EditText edit;

        public CustomTextWatcher(EditText edit) {
            this.edit = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
