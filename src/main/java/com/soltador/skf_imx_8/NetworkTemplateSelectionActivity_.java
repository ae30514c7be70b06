/*
 * Builds the network template selection screen on top of NetworkTemplateSelectionActivity. It
 * injects the shared helpers and a template adapter, then inflates the layout, binds the list, the
 * sync status text, the progress bar and a sync-now click target. Setup keeps a strict order: the
 * view notifier is swapped in, the fields are injected and afterInject runs, the base onCreate
 * runs, and then setting the layout triggers view binding and afterViewsInjected. The UI helpers
 * are moved onto the UI thread, and five bus handlers, covering session expiry, permissions,
 * measurements, template selection and template list updates, pass events to the base class.
 * IntentBuilder_ starts this screen from a context or fragment.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.adapters.CompanyTemplatesAdapter_;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnNetworkTemplateListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateSelected;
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

public final class NetworkTemplateSelectionActivity_ extends NetworkTemplateSelectionActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Receives this activity's own view-binding listener. Its notifyViewChanged call in each
   * setContentView overload starts the binding.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Class-keyed store behind getBean/putBean; a missing class gives null and a repeated put
   * overwrites.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier must be current before init_, because the static registration there attaches to
    // whatever notifier is installed at that moment.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Injection comes before super.onCreate, so the base class finds bus, dataHolder, adapter and
    // the other fields already set.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restoring the earlier notifier keeps this activity from catching registrations made after
    // onCreate.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here, after the base onCreate, fires onViewChanged and so binds all views
    // and wires the sync click.
    setContentView(R.layout.activity_network_template_selection);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The unchecked cast defers any type mismatch to the assignment in onViewChanged.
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
    adapter = CompanyTemplatesAdapter_.getInstance_(this, null);
    // afterInject sees every injected field but no views yet, since the layout is only set after
    // super.onCreate.
    afterInject();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after inflation means onViewChanged can resolve every id; calling setContentView
    // again rebinds all fields and adds a new click listener.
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

  public static NetworkTemplateSelectionActivity_.IntentBuilder_ intent(Context context) {
    return new NetworkTemplateSelectionActivity_.IntentBuilder_(context);
  }

  public static NetworkTemplateSelectionActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new NetworkTemplateSelectionActivity_.IntentBuilder_(fragment);
  }

  public static NetworkTemplateSelectionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new NetworkTemplateSelectionActivity_.IntentBuilder_(fragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing id leaves its field null, and afterViewsInjected runs anyway after the lookups.
    mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    networkTemplateList = ((RecyclerView) hasViews.internalFindViewById(R.id.networkTemplateList));
    lastSyncedText = ((TextView) hasViews.internalFindViewById(R.id.lastSyncedText));
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
    {
      View view = hasViews.internalFindViewById(R.id.syncNowText);
      // The click listener is attached only when the layout holds syncNowText, so a layout without
      // it simply has no sync action instead of crashing.
      if (view != null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            syncNowClicked();
          }
        });
      }
    }
    // afterViewsInjected runs last, once the list, text, progress bar and click handler are all in
    // place.
    afterViewsInjected();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Here the toolbar's home button behaves like the back key, and returning true stops the
        // base class from handling it too.
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void showSnackbar(final String text) {
    // The base snackbar call is moved onto the UI thread with zero delay, so bus handlers on other
    // threads may call it.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        NetworkTemplateSelectionActivity_.super.showSnackbar(text);
      }
    }, 0L);
  }

  @Override
  public void showSnackbar(final String text, final BaseActivity.SnackbarStatus status) {
    // Same as the one-argument form, also passing the status through unchanged.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        NetworkTemplateSelectionActivity_.super.showSnackbar(text, status);
      }
    }, 0L);
  }

  @Override
  void requestRuntimePermission(final String permission) {
    // The permission request is moved onto the UI thread too, whatever thread asks for it.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        NetworkTemplateSelectionActivity_.super.requestRuntimePermission(permission);
      }
    }, 0L);
  }

  /**
   * Each annotated override registers the base behaviour as an Otto handler and adds nothing of
   * its own.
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

  /**
   * The template selection and template list events are handled only on this screen; both pass
   * straight to the base class.
   */
  @Subscribe
  @Override
  public void onTemplateSelected(OnTemplateSelected event) {
    super.onTemplateSelected(event);
  }

  @Subscribe
  @Override
  public void onNetworkTemplateListUpdated(OnNetworkTemplateListUpdated event) {
    super.onNetworkTemplateListUpdated(event);
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<NetworkTemplateSelectionActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, NetworkTemplateSelectionActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // fragment.getActivity() is the context, so the fragment must be attached, or the builder
      // gets a null context.
      super(fragment.getActivity(), NetworkTemplateSelectionActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), NetworkTemplateSelectionActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The support fragment wins over the platform fragment, and a context is used only when
      // neither was given.
      if (fragmentSupport_ != null) {
        // This call passes lastOptions, like the two other result paths.
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_ != null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A plain context offers no result channel, so requestCode has no effect here and the
            // screen is just started.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // The returned starter is tied to the builder's context for any follow-up transition call.
      return new PostActivityStarter(context);
    }

  }
}
