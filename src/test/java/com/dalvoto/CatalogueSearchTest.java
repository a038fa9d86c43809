/*
 * Runs the catalogue searches that the car and job screens post, against the catalogues that
 * signIn's initial sync stored. Each test posts request events and reads the lists in the
 * responses. It also runs StoreBrandsTask and StoreJobsTask directly on the test thread and
 * queries JobTypeDao, to show what a store keeps or rejects. The job count of 20 seen after the
 * searches is the baseline that the failed import must leave unchanged.
 */
package com.dalvoto;

import com.dalvoto.api.events.request.GetCountOfJobs;
import com.dalvoto.api.events.request.JobQueryParentType;
import com.dalvoto.api.events.request.OnBrandsSearchEvent;
import com.dalvoto.api.events.request.OnCarClassesSearchEvent;
import com.dalvoto.api.events.request.OnCarModelsSearchEvent;
import com.dalvoto.api.events.request.OnGetOBDIssuesByCodesEvent;
import com.dalvoto.api.events.request.OnJobInfoSearchEvent;
import com.dalvoto.api.events.request.OnJobSystemSearchEvent;
import com.dalvoto.api.events.respond.BrandsFoundEvent;
import com.dalvoto.api.events.respond.CarClassesFoundEvent;
import com.dalvoto.api.events.respond.CarModelsFoundEvent;
import com.dalvoto.api.events.respond.JobInfosFoundEvent;
import com.dalvoto.api.events.respond.JobSystemFoundEvent;
import com.dalvoto.api.events.respond.OBDIssuesFilteredEvent;
import com.dalvoto.api.events.respond.OnCountOfJobs;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.local.db.StoreBrandsTask;
import com.dalvoto.local.db.StoreJobsTask;
import com.dalvoto.local.db.dao.JobTypeDao;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.CarModelInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.JobNodeInfo;
import com.dalvoto.model.JobSystemInfo;
import com.dalvoto.model.JobTypeInfo;
import com.dalvoto.model.OBDComplexInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The searches the car and job screens run on the catalogues the initial sync stored.
 */
public class CatalogueSearchTest extends AppTestSupport {

    /**
     * signIn with no cars skips the profile update. Its last step, OnSyncDictionariesEvent, fills
     * the local brand, model and job catalogues searched below.
     */
    @Before
    public void signInAndSync() {
        signIn("+79001112233");
    }

    @Test
    public void brandsAndModelsAreFoundAsTheCarScreensAsk() {
        List<String> brands = new ArrayList<>();
        // The trailing % acts as a wildcard: names starting with K match, and exactly one brand is
        // expected.
        for (BrandInfo brand : post(new OnBrandsSearchEvent(12, "K%"), BrandsFoundEvent.class).getBrands()) {
            brands.add(brand.getName());
        }
        assertEquals(Arrays.asList("Kia"), brands);

        // The empty class and name filters give every model of brand b1, which is 6.
        assertEquals(6, post(new OnCarModelsSearchEvent(12, "b1", "", ""), CarModelsFoundEvent.class).getModels().size());
        List<String> suvs = new ArrayList<>();
        // Class c4 narrows b1 to two models, and they are compared in the order the search returns
        // them.
        for (CarModelInfo model : post(new OnCarModelsSearchEvent(12, "b1", "c4", ""), CarModelsFoundEvent.class).getModels()) {
            suvs.add(model.getName());
        }
        assertEquals(Arrays.asList("RAV4", "Land Cruiser"), suvs);
        // Only the first match of the name pattern is checked, so the test relies on the search's
        // ordering.
        assertEquals("Camry", post(new OnCarModelsSearchEvent(12, "b1", "", "Ca%"), CarModelsFoundEvent.class)
                .getModels().get(0).getName());

        // a new catalogue as the sync stores it: each brand keeps its own classes
        BrandInfo lada = new BrandInfo("1", "Lada", null);
        // Brand ids 1 and 11 share a prefix, as do class ids 12 and 2. Only an exact brand match
        // keeps Lada's search down to its own class.
        lada.setClasses(Arrays.asList(new CarClassInfo("12", "Sedan")));
        BrandInfo gaz = new BrandInfo("11", "GAZ", null);
        gaz.setClasses(Arrays.asList(new CarClassInfo("2", "Van")));
        // executeInSameThread finishes the store on this thread before the next post reads the
        // database.
        DBOperationManager.executeInSameThread(new StoreBrandsTask(Arrays.asList(lada, gaz), null));
        // Searching brand "1" must not pull in the Van class of brand "11". One class, Sedan,
        // proves that each brand keeps its own classes.
        List<CarClassInfo> classes = post(new OnCarClassesSearchEvent(12, "1", ""), CarClassesFoundEvent.class).getClasses();
        assertEquals(1, classes.size());
        assertEquals("Sedan", classes.get(0).getName());
    }

    @Test
    public void jobsAndObdIssuesAreFoundAsTheJobAndObdScreensAsk() throws Exception {
        List<String> systems = new ArrayList<>();
        // An empty query lists every job system, compared in the returned order.
        for (JobSystemInfo system : post(new OnJobSystemSearchEvent(12, ""), JobSystemFoundEvent.class).getResult()) {
            systems.add(system.getName());
        }
        assertEquals(Arrays.asList("Engine", "Brakes", "Suspension", "Electrical"), systems);

        // The third argument names a parent, and here it yields jobs 101 and 102.
        assertEquals(Arrays.asList("101", "102"), ids(post(new OnJobInfoSearchEvent(12, "", "Lubrication"),
                JobInfosFoundEvent.class).getResult()));
        // With ParentIsSystem, "Brakes" is matched as a system, giving the 5 jobs under it.
        assertEquals(5, post(new OnJobInfoSearchEvent(12, "", "Brakes", JobQueryParentType.ParentIsSystem),
                JobInfosFoundEvent.class).getResult().size());
        // The spaces around " Brake " do not stop the match. With ParentIsEmpty and no parent, the
        // query alone selects jobs 201, 202 and 211.
        assertEquals(Arrays.asList("201", "202", "211"), ids(post(new OnJobInfoSearchEvent(12, " Brake ", null,
                JobQueryParentType.ParentIsEmpty), JobInfosFoundEvent.class).getResult()));
        // A query of only a space returns all 20 stored jobs. The same total is expected after the
        // failed import below.
        assertEquals(20, post(new OnJobInfoSearchEvent(12, " ", null, JobQueryParentType.ParentIsEmpty),
                JobInfosFoundEvent.class).getResult().size());

        // Three codes are asked for and two issues come back, so one code has no issue.
        List<OBDComplexInfo> issues = post(new OnGetOBDIssuesByCodesEvent(140, Arrays.asList("P0300", "U9999", "P1234")),
                OBDIssuesFilteredEvent.class).getComplexData();
        assertEquals(2, issues.size());
        // Each issue's job id equals its paired job's id, which shows that issue and job are
        // joined by that id.
        for (OBDComplexInfo issue : issues) {
            assertEquals(issue.getIssue().getJobId(), issue.getInfo().getId());
        }
        // The order of the two issues is not fixed, so the index of the P0300 issue is chosen from
        // which code comes first.
        assertEquals("Replace spark plugs", issues.get(issues.get(0).getIssue().getOdbCode().equals("P0300") ? 0 : 1)
                .getInfo().getName());

        // JobTypeDao is queried directly: the "Ignition" parent gives 2 job types, and a null
        // parent gives none.
        JobTypeDao types = DBOperationManager.getDatabaseHelper().getJobTypeDao();
        assertEquals(2, types.loadForArgs("", "Ignition").size());
        assertEquals(0, types.loadForArgs("", null).size());

        // a job import that fails (a job without a name) fails the sync's store and keeps the stored jobs
        JobInfo unnamed = new JobInfo();
        // The job gets an id but no name, and is nested system → node → type → job the way the
        // sync's data arrives.
        unnamed.setId("901");
        JobTypeInfo type = new JobTypeInfo();
        type.setName("Tuning");
        type.setInfos(Arrays.asList(unnamed));
        JobNodeInfo node = new JobNodeInfo();
        node.setName("Chip tuning");
        node.setJobKinds(Arrays.asList(type));
        JobSystemInfo extras = new JobSystemInfo();
        extras.setName("Extras");
        extras.setJobNodes(Arrays.asList(node));
        try {
            // The store must throw. fail() throws an AssertionError, which is not a
            // RuntimeException, so the catch below does not swallow it.
            DBOperationManager.executeInSameThread(new StoreJobsTask(Arrays.asList(extras), null));
            fail("a job without a name was stored");
        } catch (RuntimeException failed) {
            // The jobs stored earlier are still all there, with the same 20 as before, after the
            // rejected import.
            assertEquals(20, post(new GetCountOfJobs(12), OnCountOfJobs.class).getCount());
        }
    }

    /**
     * Keeps the jobs' order, so the assertions compare ids in sequence.
     */
    private static List<String> ids(List<JobInfo> jobs) {
        List<String> ids = new ArrayList<>();
        for (JobInfo job : jobs) {
            ids.add(job.getId());
        }
        return ids;
    }
}
