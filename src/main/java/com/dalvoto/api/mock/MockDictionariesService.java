/*
 * Implements IDictionariesService with handlers whose bodies are empty, except onLoadBrands, which
 * is the only handler here annotated as an Otto subscriber. onLoadBrands builds ten sample brands,
 * each with one class holding ten models, and then posts a BrandsLoadedEvent built from the
 * incoming request event. Every other dictionary request (help, countries, jobs, OBD issues,
 * searches and lookups by id) returns without posting anything, so subscribers waiting for those
 * responses get nothing from this class.
 */
package com.dalvoto.api.mock;

import com.squareup.otto.Subscribe;
import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IDictionariesService;
import com.dalvoto.api.events.request.GetBrandByIdEvent;
import com.dalvoto.api.events.request.GetCarClassByIdEvent;
import com.dalvoto.api.events.request.GetCarModelEvent;
import com.dalvoto.api.events.request.GetCountOfJobs;
import com.dalvoto.api.events.request.GetCountriesEvent;
import com.dalvoto.api.events.request.GetHelpContent;
import com.dalvoto.api.events.request.OnBrandsSearchEvent;
import com.dalvoto.api.events.request.OnCarClassesSearchEvent;
import com.dalvoto.api.events.request.OnCarModelsSearchEvent;
import com.dalvoto.api.events.request.OnGetAllOBDIssuesEvent;
import com.dalvoto.api.events.request.OnGetOBDIssuesByCodesEvent;
import com.dalvoto.api.events.request.OnJobInfoSearchEvent;
import com.dalvoto.api.events.request.OnJobNodesSearchEvent;
import com.dalvoto.api.events.request.OnJobSystemSearchEvent;
import com.dalvoto.api.events.request.OnJobTypesSearchEvent;
import com.dalvoto.api.events.request.OnLoadBrandsEvent;
import com.dalvoto.api.events.request.OnLoadBrandsImageUrlsEvent;
import com.dalvoto.api.events.request.OnLoadJobsEvent;
import com.dalvoto.api.events.request.OnLoadODBIssuesEvent;
import com.dalvoto.api.events.request.OnLoadSupportInfoEvent;
import com.dalvoto.api.events.respond.BrandsLoadedEvent;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.CarModelInfo;

import java.util.ArrayList;
import java.util.List;

public class MockDictionariesService extends AbstractService implements IDictionariesService {
    /**
     * Like the other handlers without the subscriber annotation, this ignores its event.
     */
    @Override
    public void onLoadBrandsUrlsForCar(OnLoadBrandsImageUrlsEvent event) {

    }

    @Override
    public void getHelpContent(GetHelpContent event) {

    }

    @Override
    public void onLoadSupportInfo(OnLoadSupportInfoEvent event) {

    }

    @Override
    public void getCountriesList(GetCountriesEvent getCountriesEvent) {

    }

    @Override
    @Subscribe
    public void onLoadBrands(OnLoadBrandsEvent dictionary) {
        List<BrandInfo> carBrands = new ArrayList<>();
        // Brand i gets the name "Brend" + (i+1) and the id i, so names run Brend1 to Brend10 while
        // ids run "0" to "9".
        for (int i = 0; i<10; i++) {
            BrandInfo carBrandInfo = new BrandInfo();
            carBrandInfo.setName("Brend"+(i+1));
            carBrandInfo.setId(String.valueOf(i));
            // Each brand gets exactly one class, named "Modification 1" with id "123", so all ten
            // brands carry separate class objects with the same id value.
            List<CarClassInfo> carClasses = new ArrayList<>();
            CarClassInfo carClassInfo = new CarClassInfo();
            List<CarModelInfo> carModelInfos = new ArrayList<>();
            // Models are named Model1 to Model10 and are given no id.
            for (int j = 0; j<10; j++){
                CarModelInfo carModelInfo = new CarModelInfo();
                carModelInfo.setName("Model"+(j+1));
                carModelInfos.add(carModelInfo);
            }
            carClassInfo.setName("Modification 1");
            carClassInfo.setId("123");
            carClassInfo.setCarModels(carModelInfos);

            carClasses.add(carClassInfo);
            carBrandInfo.setClasses(carClasses);
            carBrands.add(carBrandInfo);
        }
        // The response event is built from the request event passed in, and Otto delivers the post
        // to subscribers on the calling thread.
        BrandsLoadedEvent event = new BrandsLoadedEvent(dictionary);
        eventBus.post(event);
    }

    @Override
    public void onJobsCount(GetCountOfJobs getCountOfJobs) {

    }

    @Override
    public void onLoadJobs(OnLoadJobsEvent event) {

    }

    @Override
    public void onLoadODBIssues(OnLoadODBIssuesEvent event) {

    }

    @Override
    public void onBrandsSearch(OnBrandsSearchEvent searchEvent) {

    }

    @Override
    public void onCarClassesSearch(OnCarClassesSearchEvent classesSearchEvent) {

    }

    @Override
    public void onCarModelsSearchEvent(OnCarModelsSearchEvent onCarModelsSearchEvent) {

    }

    @Override
    public void onJobSystemSearch(OnJobSystemSearchEvent event) {

    }

    @Override
    public void onJobNodesSearch(OnJobNodesSearchEvent event) {

    }

    @Override
    public void onJobTypesSearch(OnJobTypesSearchEvent event) {

    }

    @Override
    public void onJobInfoSearch(OnJobInfoSearchEvent event) {

    }

    /**
     * As with the handlers above, OBD issue requests return without posting anything.
     */
    @Override
    public void onGetODBissues(OnGetAllOBDIssuesEvent event) {

    }

    @Override
    public void onGetBrandById(GetBrandByIdEvent event) {

    }

    @Override
    public void onGetCarClassById(GetCarClassByIdEvent event) {

    }

    @Override
    public void onGetCarModelById(GetCarModelEvent event) {

    }

    @Override
    public void onFilterOBDIssue(OnGetOBDIssuesByCodesEvent event) {

    }
}
