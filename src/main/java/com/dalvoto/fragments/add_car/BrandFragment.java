/*
 * Shows a searchable list of car brands and reports the tapped brand to a listener. onCreateView
 * builds the views, posts an initial brand search with an empty query on the event bus, and
 * attaches a text watcher that delays typing through a Handler and one reused SearchRequest
 * runnable. The Otto subscriber onBrandSearched receives BrandsFoundEvent, fills the adapter,
 * sorts the brands by name ignoring case, hides the progress bar and writes the found count.
 * onItemClick passes the adapter item at the tapped position to whatever listener
 * setBrandSelectedListener stored.
 */
package com.dalvoto.fragments.add_car;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.adapters.BrandListAdapter;
import com.dalvoto.api.events.request.OnBrandsSearchEvent;
import com.dalvoto.api.events.respond.BrandsFoundEvent;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.model.BrandInfo;

import java.util.Collections;
import java.util.Comparator;

/**
 * Фрагмент с выбором производителя автомобиля. При нажатии на какой-либо
 * элемент списка вызывается слушатель выбора производителя.
 */
public class BrandFragment extends AbstractAppFragment implements AdapterView.OnItemClickListener {

    //Адаптер для списка производителей(марок авто)
    private BrandListAdapter adapter;

    //Время задержки перед поиском
    private static final int SEARCH_DELAY = 500;

    //Используем для задержки перед поиском
    private final Handler searchHandler = new Handler();

    private boolean brandsLoaded;

    //Слушатель выбора производителя
    private OnBrandSelectedListener brandSelectedListener;

    //Используем для поиска производителя
    private SearchRequest searchRunnable = new SearchRequest("");

    //Строка ввода выбора производителя
    private EditText searchView;

    /**
     * Made visible by SearchRequest.run when a delayed search starts and hidden again in
     * onBrandSearched when results arrive.
     */
    private ProgressBar progress;

    //Поле просмотра итогового значения
    private TextView countView;

    /**
     * Слушатель выбора марки авто
     */
    public interface OnBrandSelectedListener {
        /**
         * Вызывается из этого класса при выборе марки авто
         * @param brand Информация о выбранной марке авто
         */
        void onBrandSelected(BrandInfo brand);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.brand_fr_layout, container, false);

        searchView = (EditText) root.findViewById(R.id.brand_fr_edit);

        countView = (TextView) root.findViewById(R.id.count_view);
        countView.setVisibility(View.VISIBLE);

        progress = (ProgressBar)root.findViewById(R.id.progress);

        ListView list = (ListView)root.findViewById(R.id.brand_fr_list);

        adapter = new BrandListAdapter(getActivity());

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        //Изменение текста
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The count label is shown only while the query is empty; GONE also frees its
                // space in the layout.
                if(s.length() == 0){
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }

                // A "%" is appended to every typed query, so typing "Au" stores "Au%"; the initial
                // load below sends a plain empty string instead.
                searchRunnable.setSearchString(s.toString() + "%");
                // Removing the pending runnable before reposting means only the last edit within
                // 500 ms triggers a search: typing "A" then "u" 200 ms apart yields one search for
                // "Au%" 500 ms after the "u".
                searchHandler.removeCallbacks(searchRunnable);
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
            }
        });

        // Initial load with an empty query, before any typing; unlike SearchRequest.run this does
        // not show the progress bar.
        OnBrandsSearchEvent ev = new OnBrandsSearchEvent(12, "");
        eventBus.post(ev);

        return root;
    }

    /**
     * Алгоритм поиска производителя
     */
    class SearchRequest implements Runnable{

        //Строка поиска
        private String searchString;

        public SearchRequest(String searchStr) {
            searchString = searchStr;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }

        /**
         * Запрос на обработку строки поиска и запуск прогресс бара
         */
        @Override
        public void run() {
            // The progress bar is shown before posting so it stays visible until onBrandSearched
            // hides it on the reply.
            progress.setVisibility(View.VISIBLE);

            OnBrandsSearchEvent ev = new OnBrandsSearchEvent(12, searchString);
            eventBus.post(ev);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    //Слушатель загруженных данных
    @Subscribe
    public void onBrandSearched(BrandsFoundEvent ev) {

        // ev.getBrands() is dereferenced here and by the sort and size calls with no null check,
        // so this handler expects a non-null list.
        adapter.setObjects(ev.getBrands());

        Collections.sort(ev.getBrands(), new Comparator<BrandInfo>() {
            @Override
            public int compare(BrandInfo s1, BrandInfo s2) {
                // Case-insensitive, so "audi" and "Audi" compare equal and "bmw" sorts after
                // "Audi".
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });

        int count = ev.getBrands().size();
        progress.setVisibility(View.INVISIBLE);
        // Builds e.g. the searched text, then " 3 ", then the brands plural form that the current
        // locale picks for a quantity of 3.
        countView.setText(getString(R.string.searched) + " " + String.valueOf(count) + " "
                + getResources().getQuantityString(R.plurals.brands_plurals, count));
    }

    /**
     * Обработчик нажатий на элемент списка.
     * @param position Позиция выбранного производителя
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BrandInfo brand = adapter.getItem(position);
        // With no listener set, the tap is ignored.
        if (brandSelectedListener != null)
            brandSelectedListener.onBrandSelected(brand);
    }

    /**
     * Устанавливает слушатель выбора производителя
     * @param brandSelectedListener Слушатель выбора производителя
     */
    public void setBrandSelectedListener(OnBrandSelectedListener brandSelectedListener) {
        this.brandSelectedListener = brandSelectedListener;
    }
}
