/*
 * Builds the company list screen on top of MyCompaniesActivity. It injects the shared helpers and
 * the company adapter, then inflates the layout and binds the views. onCreate runs in a fixed
 * order: this activity's view notifier is swapped in, the helpers are injected, afterInject runs,
 * the base onCreate runs, and only then is the layout set, which binds the views and calls
 * afterViewsInjected. Snackbars and permission requests are moved onto the UI thread, the bus
 * handlers pass events to the base class, and IntentBuilder_ starts this screen from a context or
 * fragment.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.adapters.CompanyAdapter_;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.SessionTimer_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCompaniesActivity_ extends MyCompaniesActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Holds the listeners to tell once a layout is set; this activity registers itself here during
   * init_, so the notifier belongs to this one instance.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Per-activity bean store behind getBean/putBean, keyed by class, so each class maps to at most
   * one bean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // registerOnViewChangedListener in init_ adds to whichever notifier is current, so this one
    // must be installed first or the view binding would go to another activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // The injected fields are set before super.onCreate, so the base class can use them from its
    // own onCreate.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Putting the previous notifier back keeps later registrations from landing in this activity's
    // notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set last; this call fires onViewChanged, so views are bound only once every
    // injected field exists.
    setContentView(R.layout.activity_my_companies);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
    // only where the result is assigned.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    bus = OttoBus_.getInstance_(this);
    communicationBus = IMxCommunicationBus_.getInstance_(this);
    iMxCommunication = IMxCommunication_.getInstance_(this);
    sessionTimer = SessionTimer_.getInstance_(this);
    cacheManager = CacheManager_.getInstance_(this);
    generatePDFReport = GeneratePDFReports_.getInstance_(this);
    dataHolder = DataHolder_.getInstance_(this);
    adapter = CompanyAdapter_.getInstance_(this, null);
    // afterInject runs after all eight fields are assigned and before any view exists, so it must
    // not touch the toolbar or the list.
    afterInject();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Listeners are told after super.setContentView has inflated the views, which makes the ids in
    // onViewChanged resolvable.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static MyCompaniesActivity_.IntentBuilder_ intent(Context context) {
    return new MyCompaniesActivity_.IntentBuilder_(context);
  }

  public static MyCompaniesActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new MyCompaniesActivity_.IntentBuilder_(fragment);
  }

  public static MyCompaniesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new MyCompaniesActivity_.IntentBuilder_(fragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // An unregistered class gives null; a bean stored under another class is never found.
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    // Putting a bean a second time for the same class replaces the earlier one.
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup gives null when the layout lacks that id, and the field then stays null through
    // afterViewsInjected.
    mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    companyList = ((RecyclerView) hasViews.internalFindViewById(R.id.companyList));
    afterViewsInjected();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar's home button is handled here and consumed, so the base class never sees it.
        homeSelected();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void showSnackbar(final String text) {
    // Wrapping the call lets background code, such as bus handlers, show a snackbar, because the
    // base method then runs on the UI thread with no delay.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MyCompaniesActivity_.super.showSnackbar(text);
      }
    }, 0L);
  }

  @Override
  public void showSnackbar(final String text, final BaseActivity.SnackbarStatus status) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MyCompaniesActivity_.super.showSnackbar(text, status);
      }
    }, 0L);
  }

  @Override
  void requestRuntimePermission(final String permission) {
    // Like the snackbar wrappers, this moves the permission request onto the UI thread whatever
    // thread asks.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MyCompaniesActivity_.super.requestRuntimePermission(permission);
      }
    }, 0L);
  }

  /**
   * The annotation marks this override as an Otto handler, and the body only delegates to the base
   * implementation.
   */
  @Subscribe
  @Override
  public void onSessionExpired(OnSessionExpired event) {
    super.onSessionExpired(event);
  }

  @Subscribe
  @Override
  public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
    super.onCommunicationPermissionNeeded(event);
  }

  @Subscribe
  @Override
  public void onMeasurementEvent(OnMeasurementEvent event) {
    super.onMeasurementEvent(event);
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<MyCompaniesActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, MyCompaniesActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), MyCompaniesActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), MyCompaniesActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The launcher is picked in this order: support fragment, then platform fragment, then an
      // Activity context, so a fragment caller gets the result in its own onActivityResult.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_ != null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an Activity cannot take a result, so this path starts the
            // screen with the options but drops requestCode.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // The returned starter wraps the same context, so callers can chain a transition call after
      // the launch.
      return new PostActivityStarter(context);
    }

  }
}
