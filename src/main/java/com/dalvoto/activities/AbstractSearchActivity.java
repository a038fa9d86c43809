/*
 * Adds a toggleable search bar to a sliding screen's toolbar. The second option icon opens it: the
 * main toolbar content is hidden and a search_bar layout is inflated into the provided container.
 * Each text change and each keyboard search action passes the text to doSearch. Pressing the icon
 * again, or the bar's close button, hides the keyboard, calls closeSearch, removes the bar and
 * restores the toolbar. Subclasses override doSearch and closeSearch.
 */
package com.dalvoto.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.R;

public abstract class AbstractSearchActivity extends AbstractSlidingActivity {

    private EditText edtSearch;

    /**
     * Flipped by each call to handleMenuOptionSecondBtn, and decides whether the next call opens
     * or closes the bar.
     */
    private boolean isSearchOpened = false;

    @Override
    protected int provideOptionSecondBtn() {
        return R.drawable.ic_search_menu;
    }

    private void showOtherToolbar() {

    }

    @Override
    protected void handleMenuOptionSecondBtn() {
        if (this.isSearchOpened) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The search field's token, as getCurrentFocus is null once the search action has
            // cleared the focus.
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

            this.closeSearch();
            ((ViewGroup) this.toolbarLayout.findViewById(R.id.provided_container)).removeAllViews();
            ((ViewGroup) this.toolbarLayout.findViewById(R.id.main_toolbar_container)).setVisibility(View.VISIBLE);
            isSearchOpened = false;
        } else {
            // Inflated without a parent; the layout params come with addView. A new bar, with new
            // listeners, is built on every open.
            View view = getLayoutInflater().inflate(R.layout.search_bar,null);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) this.toolbarLayout.findViewById(R.id.provided_container)).addView(view, lParams);
            ((ViewGroup) this.toolbarLayout.findViewById(R.id.main_toolbar_container)).setVisibility(View.GONE);

            this.edtSearch = (EditText) view.findViewById(R.id.edtSearch);

            view.findViewById(R.id.close_search_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the toggle; at this point the bar is open, so the call closes it.
                    handleMenuOptionSecondBtn();
                }
            });

            this.edtSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so typing "ab" calls doSearch("a") and then
                    // doSearch("ab").
                    doSearch(edtSearch.getEditableText().toString());
                }
            });



            this.edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;


                    // Only the search action is consumed; other actions return false, so their
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                        edtSearch.clearFocus();

                        doSearch(edtSearch.getEditableText().toString());
                        handled = true;
                    }

                    return handled;
                }
            });
            // The field gets focus before showSoftInput, because the keyboard is requested for the
            // focused view.
            edtSearch.requestFocus();

            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT);
            isSearchOpened = true;
        }

    }

    protected void doSearch(String text) {

    }

    protected void closeSearch() {

    }
}
