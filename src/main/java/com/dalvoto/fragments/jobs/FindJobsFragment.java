/*
 * Hosts a search field above a container that shows either the job categories or a list of jobs.
 * On creation it shows the categories, asks for the total job count with GetCountOfJobs and
 * installs a back handler. The first typed character opens a jobs list for that text; later edits
 * are delayed 500 ms and forwarded to jobsFragment.searchForName, and clearing the field either
 * repeats the search inside the chosen category or returns to the categories. Choosing a category
 * opens a jobs list scoped to it. The jobsFragment field is the shared state: it is set in
 * showJobFragment and cleared in closeJobFragment, and several handlers branch on whether it is
 * null.
 */
package com.dalvoto.fragments.jobs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.AbstractActionBarActivity;
import com.dalvoto.api.events.request.GetCountOfJobs;
import com.dalvoto.api.events.respond.JobInfosFoundEvent;
import com.dalvoto.api.events.respond.JobSystemFoundEvent;
import com.dalvoto.api.events.respond.OnCountOfJobs;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.model.JobSystemInfo;

/**
 * Класс отображает содержимое фрагмента с категориями и сервис работ
 */
public class FindJobsFragment extends AbstractAppFragment {

    /**Контейнер для вставки фрагментов(категорий и сервис работ) */
    private FrameLayout fragmentContainer;
    private TextView countView;
    private EditText searchView;
    private ProgressBar progressBar;
    /**
     * Non-null while a jobs list has been opened and not yet closed through closeJobFragment; the
     * back handler, text watcher, onJobs and SearchRequest all branch on it.
     */
    private JobsInfoFragment jobsFragment;

    /**Время задержки перед поиском */
    private static final int SEARCH_DELAY = 500;

    /**Используем для задержки перед поиском */
    private final Handler searchHandler = new Handler();

    /**Используем для поиска работ */
    private SearchRequest searchRunnable;

    /*Переменная, в которой храняться общей количество работ в базе*/
    private long allCount;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.find_jobs_layout, container, false);

        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragment_container);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progress);

        countView = (TextView) rootView.findViewById(R.id.count_view);
        countView.setVisibility(View.VISIBLE);

        // Built with the Activity constructor, so its searchString is null until the text watcher
        // sets it.
        searchRunnable = new SearchRequest(getActivity());

        //При нажатии кнопки назад закрываем фрагмент с работами и возвращаемся к категориям
        getActionBarActivity().setOnBackClickListener(new AbstractActionBarActivity.IOnBackClickListener() {
            @Override
            public boolean onBackClick() {
                // Returns true only when a jobs list was open and has been closed here, false when
                // the categories are already shown.
                boolean res = false;
                if (jobsFragment != null) {
                    res = true;

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // searchView is assigned further down, after this listener is registered, and
                    // is read only when back is pressed.
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    // Clearing the text runs the text watcher, which can already close the jobs
                    // list or post a delayed search; closeJobFragment then does nothing if
                    // jobsFragment is null, and a delayed search that runs later finds
                    // jobsFragment null and does nothing.
                    searchView.setText("");
                    closeJobFragment();

                    showCategoryFragment();
                }
                return res;
            }
        });

        searchView = (EditText) rootView.findViewById(R.id.search_view);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty field: inside a chosen category the search is repeated with "" to list
                // that category's jobs again; a free-text jobs list is closed and the categories
                // come back.
                if(s.length() == 0){
                    countView.setVisibility(View.VISIBLE);
                    if(jobsFragment != null) {
                        if(jobsFragment.getSearchParent() != null &&
                                !jobsFragment.getSearchParent().isEmpty()) {
                            searchRunnable.setSearchString(s.toString());
                            searchHandler.removeCallbacks(searchRunnable);
                            searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
                        } else {
                            closeJobFragment();
                            showCategoryFragment();
                        }
                    }
                } else {
                    countView.setVisibility(View.GONE);
                    // The first character opens a jobs list with no category; later edits are
                    // delayed. Typing "oil" opens the list with "o", then "oi" and "oil" collapse
                    // into one searchForName("oil") 500 ms after the last key.
                    if(jobsFragment == null) {
                        showJobFragment(null, s.toString());
                    } else {
                        searchRunnable.setSearchString(s.toString());
                        searchHandler.removeCallbacks(searchRunnable);
                        searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
                    }
                }
            }
        });

        // Shows progress until a reply arrives; onJobs and onSystems both hide it.
        progressBar.setVisibility(View.VISIBLE);
        // showCategoryFragment makes the count visible with allCount still 0, and the line below
        // hides it again until onJobsCount supplies the real total.
        showCategoryFragment();
        GetCountOfJobs event = new GetCountOfJobs(12);
        eventBus.post(event);


        countView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**Подсчитывает количество найденных работ*/
    @Subscribe
    public void onJobs(JobInfosFoundEvent ev) {
        progressBar.setVisibility(View.INVISIBLE);
        // The found count is written only when a jobs list is open and the field is empty, i.e. a
        // category was chosen; with a typed query the label stays hidden.
        if(jobsFragment != null && searchView.getEditableText().toString().isEmpty()) {
            int count = ev.getResult().size();
            countView.setVisibility(View.VISIBLE);
            countView.setText(getString(R.string.searched) + " " + String.valueOf(count) + " "
                    + getResources().getQuantityString(R.plurals.task_plurals, count));
        }
    }


    /**
     * Действие происходит тогда, когда происходит выход из фрагмента с сервис работами
     */
    private void closeJobFragment() {
        // Removes the jobs list and nulls the field, so callers can call it repeatedly; nothing
        // happens when no list is open.
        if (jobsFragment != null) {
            FragmentManager fragMan = getFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            fragTransaction.remove(jobsFragment);
            fragTransaction.commit();
            jobsFragment = null;
        }
    }

    @Subscribe
    public void onSystems(JobSystemFoundEvent ev) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Подсчитывает и выскакивает надпись о количестве работ находяшихся в базе
     */
    @Subscribe
    public void onJobsCount(OnCountOfJobs ev) {
        // The total is kept so showCategoryFragment can show it again; it is cast to int only to
        // choose the plural form.
        allCount = ev.getCount();
        countView.setVisibility(View.VISIBLE);
        countView.setText(getString(R.string.searched) + " " + String.valueOf(allCount) + " "
                + getResources().getQuantityString(R.plurals.task_plurals, (int)allCount));
    }

    /**
     * Вызов фрагмента с категориями
     */
    private void showCategoryFragment() {
        countView.setVisibility(View.VISIBLE);
        // replace drops whatever the container holds, but the jobsFragment field is not cleared
        // here, so callers that leave a jobs list call closeJobFragment first.
        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        JobCategoryFragment myFrag = new JobCategoryFragment();
        // Tapping a category opens a jobs list scoped to it with no query.
        myFrag.setOnCategoryClickListener(new JobCategoryFragment.OnCategoryClickListener() {
            @Override
            public void onClick(JobSystemInfo item) {
                showJobFragment(item, null);
            }
        });
        getActionBarActivity().setTitle(getString(R.string.choose_category));
        fragTransaction.replace(fragmentContainer.getId(), myFrag,
                JobCategoryFragment.class.getCanonicalName());
        fragTransaction.commit();

        countView.setVisibility(View.VISIBLE);
        // Uses the last total from onJobsCount, which is 0 before that reply arrives.
        countView.setText(getString(R.string.searched) + " " + String.valueOf(allCount) + " "
                + getResources().getQuantityString(R.plurals.task_plurals, (int)allCount));
    }

    /**
     * Вызов фрагмента с сервис работами
     * @param item Выбранная категории
     * @param searchString Строка поиска
     */
    private void showJobFragment(JobSystemInfo item, String searchString) {
        // Progress shows until the jobs reply; the count stays hidden until onJobs decides whether
        // to show it.
        progressBar.setVisibility(View.VISIBLE);
        countView.setVisibility(View.INVISIBLE);
        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        jobsFragment = new JobsInfoFragment();
        // Lets the jobs list hide the keyboard tied to this fragment's search field.
        jobsFragment.setNeedHideKeyboardCallback(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });
        // Only a category pick sets the search parent and the title; a free-text search keeps the
        // current title and leaves the parent unset, which the text watcher later reads to decide
        // whether clearing closes the list.
        if (item != null) {
            jobsFragment.setSearchParent(item.getName());
            getActionBarActivity().setTitle(DalvoToApp.getContext().getResources().getString(
                    R.string.category_preffix) + " " + item.getName());
        }
        // null for a category pick, the typed text for a free-text search.
        jobsFragment.setSearchString(searchString);
        fragTransaction.replace(fragmentContainer.getId(), jobsFragment,
                JobsInfoFragment.class.getCanonicalName());
        fragTransaction.commit();
    }

    /**
     * Класс занимается поиском работ
     */
    class SearchRequest implements Runnable {

        private String searchString;
        private Activity context;

        public SearchRequest(Activity activity) {
            context = activity;
        }

        public SearchRequest(String searchStr) {
            this.searchString = searchStr;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }

        @Override
        public void run() {
            // Returns early when progressBar is still null, before the views exist.
            if(progressBar == null)
                return;
            // If the jobs list was closed while this run was pending, nothing is searched and the
            // progress bar stays as it is.
            if(jobsFragment != null) {
                progressBar.setVisibility(View.VISIBLE);
                jobsFragment.searchForName(searchString);
            }
        }
    }
}
