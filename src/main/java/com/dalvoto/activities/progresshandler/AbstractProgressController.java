/*
 * Drives the toolbar progress indicator. The constructor looks up a container and an indeterminate
 * progress bar in the activity and hides both. showProgress makes both visible, and hideProgress
 * sets both to hiddenVisibility, which is GONE unless changed. setProgressBar swaps in another bar
 * and hides it again along with the container.
 */
package com.dalvoto.activities.progresshandler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.squareup.otto.Bus;
import com.dalvoto.R;

public abstract class AbstractProgressController implements IProgressController {


  /**
   * Visibility used by hideProgress; setting View.INVISIBLE keeps the layout space instead of
   * collapsing it.
   */
  private int hiddenVisibility = View.GONE;


  protected ViewGroup progressContainer;


  protected ProgressBar indeterminateProgress;

  public AbstractProgressController(Activity rootContext) {
    // initProgressBar also sets progressContainer, so it must run before handleToolbarVisibility,
    // which hides the container.
    indeterminateProgress = initProgressBar(rootContext);
    handleToolbarVisibility();
  }

  public ProgressBar getCurrentProgress() {
    return indeterminateProgress;
  }


  private void handleToolbarVisibility() {
    indeterminateProgress.setVisibility(View.GONE);
    progressContainer.setVisibility(View.GONE);
  }

  /**
   * Subclasses can override this to use other views, but they must still assign progressContainer,
   * which the constructor hides right after.
   */
  protected ProgressBar initProgressBar(Activity rootContext) {
    progressContainer = (ViewGroup) rootContext.findViewById(R.id.toolbar_progress_container);
    return (ProgressBar) rootContext.findViewById(R.id.toolbar_progress_indeterminate);
  }



  public void setProgressBar(ProgressBar progressBar) {
    this.indeterminateProgress = progressBar;
    handleToolbarVisibility();
  }


  public void showProgress() {
    check();
    ProgressBar progress = getCurrentProgress();
    progress.setVisibility(View.VISIBLE);
    progressContainer.setVisibility(View.VISIBLE);
  }


  private void check() {
    assert this.indeterminateProgress != null;
  }


  public void hideProgress() {
    check();
    ProgressBar progress = getCurrentProgress();
    progress.setVisibility(this.hiddenVisibility);
    progressContainer.setVisibility(this.hiddenVisibility);
  }

  /**
   * Sets the progress being displayed in the currently visible progress bar.
   *
   * @param val Progress to update in the current progress bar.
   */
  public void setProgress(int val) {
    ProgressBar progress = getCurrentProgress();
    progress.setProgress(val);
  }

  public void setHiddenVisibility(int hiddenVisibility) {
    this.hiddenVisibility = hiddenVisibility;
  }

  @Override
  public void register(Bus eventBus) {
    eventBus.register(this);
  }

  @Override
  public void unregister(Bus eventBus) {
    eventBus.unregister(this);
  }

}
