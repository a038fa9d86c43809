/*
 * Declares reference-data requests for brands, car models and car classes, OBD issues, jobs,
 * support and help content, and countries. Each method takes a single request event from the
 * api.events.request package. The interface has no code of its own, so what each request fetches
 * depends on the implementing service.
 */
package com.dalvoto.api;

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

public interface IDictionariesService {
    /**
     * Brands are loaded, searched, fetched by id and asked for image URLs through separate events.
     */
    void onLoadBrands(OnLoadBrandsEvent event);

    void onGetCarModelById(GetCarModelEvent event);

    void onCarModelsSearchEvent(OnCarModelsSearchEvent event);

    void onCarClassesSearch(OnCarClassesSearchEvent event);

    void onBrandsSearch(OnBrandsSearchEvent event);

    void onGetBrandById(GetBrandByIdEvent event);

    void onGetCarClassById(GetCarClassByIdEvent event);

    /**
     * Three OBD issue methods: one loads issues, one filters them by codes, and one gets all of
     * them.
     */
    void onLoadODBIssues(OnLoadODBIssuesEvent event);

    void onFilterOBDIssue(OnGetOBDIssuesByCodesEvent event);

    void onGetODBissues(OnGetAllOBDIssuesEvent event);

    void onLoadBrandsUrlsForCar(OnLoadBrandsImageUrlsEvent event);

    void onLoadSupportInfo(OnLoadSupportInfoEvent event);

    /**
     * The job methods cover loading, counting, and searches by info, system, node and type.
     */
    void onLoadJobs(OnLoadJobsEvent event);

    void onJobsCount(GetCountOfJobs event);

    void onJobInfoSearch(OnJobInfoSearchEvent event);

    void onJobSystemSearch(OnJobSystemSearchEvent event);

    void onJobNodesSearch(OnJobNodesSearchEvent event);

    void onJobTypesSearch(OnJobTypesSearchEvent event);

    void getHelpContent(GetHelpContent event);

    void getCountriesList(GetCountriesEvent event);
}
