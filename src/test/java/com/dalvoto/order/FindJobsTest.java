/*
 * Opens the jobs screen from a freshly started order form, then checks how it lists categories,
 * groups a category's jobs under node headers with prices, filters by search, keeps ticks across
 * searches, and returns the ticked jobs to the form. The form stays stopped while the jobs screen
 * runs, so resume can return to it after the Add button finishes that screen. The counter test
 * posts count replies straight onto the event bus and reads the counter text, including what it
 * shows after backing out of a category. A Robolectric-built subclass screen exercises the
 * toolbar's search bar separately.
 */
package com.dalvoto.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.DalvoToApp;
import com.dalvoto.R;
import com.dalvoto.activities.AbstractSearchActivity;
import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.adapters.JobAdapter;
import com.dalvoto.api.events.request.GetCountOfJobs;
import com.dalvoto.api.events.respond.OnCountOfJobs;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.OrderInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J16: FindJobsActivity as the order form's add-job button opens it: categories by position, the
 * found counter, a category's jobs grouped under their nodes with labour-time prices, a search in
 * the category, ticks and unticks, back to the order; and the counter's plurals.
 */
public class FindJobsTest extends OrderScreens {
    /**
     * Kept so that resume(form) can bring the stopped form back after the jobs screen finishes.
     */
    private Activity form;
    private Activity jobs;

    @Before
    public void openTheOrderFormAndFindJobs() throws Exception {
        UserDataManager.getInstance().setCurrentOrderInfo(new OrderInfo());
        form = start(CreateOrderActivity.class, new Intent().putExtra("v_i_k", camry.getId()));
        form.findViewById(R.id.add_job_btn).performClick();
        // Waits until the first count reply, 20 jobs over all categories, is shown.
        jobs = waitText(follow(form), "Found 20 jobs");
    }

    @Test
    public void aCategorysJobsAreTickedByNodeAndGoBackToTheOrder() {
        assertTrue(texts(jobs).contains("Choose a category"));
        assertEquals(Arrays.asList("Engine", "Brakes", "Suspension", "Electrical"), texts(list()));
        // Child 4 is the row under the four categories; touching it leaves the category prompt in
        // place.
        touch(list().getChildAt(4)); // the spacer under the list
        assertTrue(texts(jobs).contains("Choose a category"));
        tap(jobs, "Brakes");
        waitText(jobs, "Found 5 jobs");
        assertTrue(texts(jobs).contains("Category: Brakes"));
        // Texts alternate between a job's "name. node" line and its price.
        List<String> front = rowsUnder("Front brakes"), rear = rowsUnder("Rear brakes"), abs = rowsUnder("ABS");
        assertEquals(Arrays.asList("Replace front brake pads. Front pads and discs", price(2052),
                "Replace front brake discs. Front pads and discs", price(3079)), front); // 0.8 and 1.2 x 2566
        assertEquals(Arrays.asList("Replace rear brake pads. Rear pads", price(2566)), rear);
        // Two ABS jobs, each a name and a price, giving the category's 5 jobs with the front and
        // rear rows.
        assertEquals(4, abs.size());

        search("front", 2);
        assertEquals(Arrays.asList("Replace front brake pads. Front pads and discs", "Replace front brake discs. Front pads and discs"), jobNames());
        // Ticks discs, then ticks and unticks pads, leaving one job ticked.
        tap(jobs, "Replace front brake discs");
        tap(jobs, "Replace front brake pads");
        tap(jobs, "Replace front brake pads");
        assertTrue(texts(jobs).contains("Add 1 job"));
        // Clearing the search brings back all 5 rows with the discs tick kept, so ticking rear
        // pads makes 2.
        search("", 5);
        assertTrue(texts(jobs).contains("Found 5 jobs"));
        tap(jobs, "Replace rear brake pads");
        tap(jobs, "Add 2 jobs");
        assertTrue(jobs.isFinishing());

        resume(form);
        // (1.2 + 1.0) × 2566 = 5645.2, shown as 5645.
        assertTrue(texts(form).containsAll(Arrays.asList("Replace front brake discs", "Replace rear brake pads", "~" + price(5645))));

        // the toolbar's search bar, searched from the keyboard and then closed
        Activity bar = Robolectric.buildActivity(SearchScreen.class).setup().get();
        // Opens the search bar; the search action and the close button follow. After closing, the
        // field is no longer in the view tree.
        bar.findViewById(R.id.option_btn_second).performClick();
        ((EditText) bar.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        bar.findViewById(R.id.close_search_btn).performClick();
        assertEquals(null, bar.findViewById(R.id.edtSearch));
    }

    /** A screen with the toolbar's search bar. */
    public static class SearchScreen extends AbstractSearchActivity {
        protected int provideTitle() {
            return 0;
        }

        protected Fragment getFragment() {
            return null;
        }
    }

    /** The screens take the country's locale (ru), whose plural rules give 11 to 14 the form of 5. */
    @Test
    public void theCounterNamesTheJobsInTheirPlural() {
        // Only a count of 1 takes "job"; 0, 11 and 14 all read "jobs".
        for (int count : new int[]{1, 11, 14, 0}) {
            DalvoToApp.getEventBus().post(new OnCountOfJobs(count, new GetCountOfJobs(12)));
            idle(100);
            assertEquals("Found " + count + (count == 1 ? " job" : " jobs"), ((TextView) jobs.findViewById(R.id.count_view)).getText().toString());
        }
        // Sets the total to 11 before opening Engine, which shows 7. Backing out restores the last
        // posted total, not the first 20.
        DalvoToApp.getEventBus().post(new OnCountOfJobs(11, new GetCountOfJobs(12)));
        tap(jobs, "Engine");
        waitText(jobs, "Found 7 jobs");
        jobs.onBackPressed();
        idle(600);
        assertEquals("Found 11 jobs", ((TextView) jobs.findViewById(R.id.count_view)).getText().toString());
    }

    /** The shown texts of the job list's rows under a node header, up to the next header. */
    private List<String> rowsUnder(String node) {
        List<String> rows = new ArrayList<>();
        // The list's adapter is a header/footer wrapper, so the job adapter is unwrapped to read
        // its items.
        JobAdapter adapter = (JobAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        boolean under = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            JobAdapter.JobAdapterItem item = adapter.getItem(i);
            // The flag turns on at the named node's header and off at any other header. Only job
            // items while it is on are read, from the row view at the same index.
            under = item instanceof JobAdapter.JobNodeItem ? ((JobAdapter.JobNodeItem) item).getName().equals(node) : under;
            if (under && item instanceof JobAdapter.JobInfoItem) {
                rows.addAll(texts(list().getChildAt(i)));
            }
        }
        return rows;
    }

    /** Types the text in the search field and waits for the jobs found. */
    private void search(String text, final int found) {
        ((EditText) jobs.findViewById(R.id.search_view)).setText(text);
        // Lets the text change reach the list before polling the shown rows.
        idle(600);
        // Polls until exactly the expected number of named rows is laid out.
        idleUntil(found + " jobs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return jobNames().size() == found;
            }
        });
    }

    /** A finger's tap on the view, as the list gets it. */
    private static void touch(View view) {
        // Sends down and up 5 px inside the view's top-left corner through the root, so the
        // ListView itself decides which row or spacer was hit.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        idle(600);
    }

    private List<String> jobNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Rows without a name view, such as node headers, are skipped.
            TextView name = (TextView) list().getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private ListView list() {
        // Looked up inside the fragment container each time, so it finds the list of whichever
        // fragment is shown.
        return (ListView) jobs.findViewById(R.id.fragment_container).findViewById(R.id.categories_list);
    }
}
