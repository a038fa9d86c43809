/*
 * Shows a searchable list of the models of one brand, whose id and name come from the fragment
 * arguments, and reports the tapped model to a listener. onCreate reads the arguments;
 * onCreateView builds the views, sets the screen title to the brand name and posts an initial
 * model search for that brand. Typing is delayed 500 ms through a Handler and one reused
 * SearchRequest, which posts a new search with the brand id, the modification field and the query.
 * onModelsLoaded sorts the reply, hides the progress bar, writes the count and hands the list to
 * the adapter; taps report the model and its class id.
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
import com.dalvoto.adapters.ModelsListAdapter;
import com.dalvoto.api.events.request.OnCarModelsSearchEvent;
import com.dalvoto.api.events.respond.CarModelsFoundEvent;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.model.CarModelInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Фрагмент с выбором модели авто выбранной марки. При нажатии на какой-либо
 * элемент списка вызывается слушатель выбора модели.
 */
public class ModelFragment extends AbstractAppFragment implements AdapterView.OnItemClickListener {

    private static final int LOAD_REQUEST_CODE = 13;

    //Слушатель выбора модели выбранной марки
    public interface OnModelSelectedListener {
        /**
         * The second argument is the id of the model's clazz, read in onItemClick.
         */
        void onModelSelected(CarModelInfo model, String clazz);
    }

    //Список всех моделей выбранной марки
    private ModelsListAdapter adapter;

    //Слушатель выбора модели выбранной марки
    private OnModelSelectedListener modelSelectedListener;

    //Устанавливается после получения списка моделей
    private boolean modelsLoaded;

    //Используем для задержки при вводе
    private final Handler searchHandler = new Handler();

    /**
     * A single runnable instance is reused so that removeCallbacks in the text watcher can find
     * and cancel the pending one.
     */
    private SearchRequest searchRunnable = new SearchRequest("");

    /**
     * Keys the caller puts into the arguments Bundle; onCreate reads both with "" as the fallback.
     */
    public static final String BUNDLE_BRAND_ID = "Brand";
    public static final String BUNDLE_BRAND_NAME = "Brand.Name";

    //Строка ввода искомого значения
    private EditText searchView;

    //Из бандла извлекаем необходимые параметры
    private String brandId;
    private String brandName;
    private String modification;

    private static final int SEARCH_DELAY = 500;

    private ProgressBar progress;

    //Поле просмотра итогового значения
    private TextView countView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments Bundle, brandId and brandName stay null; with one, a missing key
        // gives "".
        if (getArguments() != null) {
            brandId = getArguments().getString(BUNDLE_BRAND_ID, "");
            brandName = getArguments().getString(BUNDLE_BRAND_NAME, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.model_fr_layout, container, false);

        //Список всех моделей
        ListView list = (ListView)root.findViewById(R.id.model_fr_list);
        //Строка ввода выбора модели
        searchView = (EditText) root.findViewById(R.id.model_fr_edit);

        countView = (TextView) root.findViewById(R.id.count_view);
        countView.setVisibility(View.VISIBLE);

        adapter = new ModelsListAdapter(getActivity());

        list.setAdapter(adapter);


        //Прогрессбар
        progress = (ProgressBar)root.findViewById(R.id.progress);
        //Обработчик нажатий на список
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

                // INVISIBLE keeps the label's space in the layout, unlike GONE in BrandFragment.
                if(s.length() == 0){
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.INVISIBLE);
                }

                // A "%" is appended to the typed text, so "Gol" becomes "Gol%"; the initial
                // request below uses a plain empty query.
                searchRunnable.setSearchString(s.toString() + "%");
                // Cancelling the pending search before reposting makes a burst of typing produce
                // one search, 500 ms after the last edit.
                searchHandler.removeCallbacks(searchRunnable);
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
            }
        });


        // The title is the brand name from the arguments, or null when none were given.
        getActionBarActivity().setTitle(brandName);

        // Initial load for the brand, with empty strings for both the modification and the query,
        // posted before any typing.
        OnCarModelsSearchEvent ev = new OnCarModelsSearchEvent(12, brandId, "", "");
        eventBus.post(ev);

        return root;
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    //Слушатель загруженных данных
    @Subscribe
    public void onModelsLoaded(CarModelsFoundEvent event) {

        // The reply may carry a null list; it skips sorting and counting but still hides the
        // progress bar and reaches the adapter.
        final List<CarModelInfo> models = event.getModels();

        if (models != null) {
            Collections.sort(models, new Comparator<CarModelInfo>() {
                @Override
                public int compare(CarModelInfo s1, CarModelInfo s2) {
                    // Case-insensitive order by model name, so lower- and upper-case names
                    // interleave alphabetically.
                    return s1.getName().compareToIgnoreCase(s2.getName());
                }
            });
        }

        progress.setVisibility(View.INVISIBLE);

        if (models != null) {
            // Set only when a non-null list arrived.
            modelsLoaded = true;

            int count = models.size();

            // E.g. 5 models gives the searched text, " 5 " and the models plural form chosen for
            // 5.
            countView.setText(getString(R.string.searched) + " " + String.valueOf(count) + " "
                    + getResources().getQuantityString(R.plurals.models_plurals, count));
        }

        // Called after sorting, so the adapter receives the list already ordered; a null list is
        // passed through as is.
        adapter.setObjects(models);
    }

    /**
     * Алгоритм поиска моделей выбранной марки
     */
    class SearchRequest implements Runnable {

        //Строка поиска
        private String searchString;

        public SearchRequest(String searchStr) {
            this.searchString = searchStr;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }

        /**
         * Запрос на обработку введенной строки и запуск прогресс бара
         */
        @Override
        public void run() {
            // Shown before posting so it stays visible until onModelsLoaded hides it.
            progress.setVisibility(View.VISIBLE);

            // Each delayed search repeats the brand id and adds the modification field and the
            // latest query set by the text watcher.
            OnCarModelsSearchEvent ev = new OnCarModelsSearchEvent(12, brandId, modification, searchString);
            eventBus.post(ev);
        }
    }

    /**
     * Вызывается при нажатии на модель в списке
     * @param position Позиция выбранной модели
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CarModelInfo model = adapter.getItem(position);
        // model.getClazz() is dereferenced only when a listener is set, and must then be non-null.
        if (modelSelectedListener != null)
            modelSelectedListener.onModelSelected(model, model.getClazz().getId());
    }

    public void setModelSelectedListener(OnModelSelectedListener modelSelectedListener) {
        this.modelSelectedListener = modelSelectedListener;
    }
}
