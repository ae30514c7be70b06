/*
 * Extends ConfiguredDeviceActivity with its injection and wiring. onCreate first sets the shared
 * singletons and the from_saved_configuration_tag boolean, then runs the base onCreate, then sets
 * the layout. The setContentView override then fires onViewChanged, which binds views and click
 * targets and ends in afterViewsInjected. Menu items are captured when the menu is created and
 * dispatched by id. Snackbar, permission and settings calls are moved onto the main thread or a
 * background thread, and bus events are passed to the base handlers. IntentBuilder_ writes the
 * extra under the same key that injectExtras_ reads.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.flyco.tablayout.CommonTabLayout;
import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxViewerView;
import com.soltador.skf_imx_8.customViews.viewgroups.SummaryView;
import com.soltador.skf_imx_8.dataholder.DataHolder_;
import com.soltador.skf_imx_8.eventSystem.OttoBus_;
import com.soltador.skf_imx_8.eventSystem.events.OnChannelRowSelected;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager_;
import com.soltador.skf_imx_8.utils.GeneratePDFReports_;
import com.soltador.skf_imx_8.utils.MeasurementReader_;
import com.soltador.skf_imx_8.utils.SessionTimer_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that wires up ConfiguredDeviceActivity: it fills the injected fields and the
 * from_saved_configuration_tag extra, binds the views, click handlers and menu items, moves the
 * settings requests onto the main thread or a background thread, and relays bus events.
 */
public final class ConfiguredDeviceActivity_
		extends ConfiguredDeviceActivity
		implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Key shared by injectExtras_ and IntentBuilder_.fromSavedConfiguration; if the two sides used
	 * different keys, the flag would never arrive.
	 */
	public static final String FROM_SAVED_CONFIGURATION_EXTRA = "from_saved_configuration_tag";
	/**
	 * Private to this instance; it only has the listeners that registered while it was the current
	 * notifier, which is during init_.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Per-activity store behind getBean and putBean. A class that was never put gives null, and a
	 * second put for the same class replaces the first.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier returns the notifier that was current before, so it can be put back once
		// this activity's registration is done.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Beans and the extra are injected before super.onCreate, so the base onCreate can already
		// use them.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Puts back the earlier notifier, undoing the swap from the start of onCreate.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Runs after the notifier is restored. The override below calls notifyViewChanged on the
		// private notifier, which reaches onViewChanged because init_ registered this activity
		// with it.
		setContentView(R.layout.activity_configured_device);
	}

	@Override
	@SuppressWarnings({
			"unchecked",
			"TypeParameterUnusedInFormals"
	})
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast, so a view of another type fails with ClassCastException only where the
		// caller assigns the result.
		return (T) findViewById(id);
	}

	/**
	 * Order matters here: registration needs the swapped-in notifier, the extra is read after the
	 * beans, and afterInject runs last, when every bean field and the extra are set.
	 */
	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		bus = OttoBus_.getInstance_(this);
		communicationBus = IMxCommunicationBus_.getInstance_(this);
		iMxCommunication = IMxCommunication_.getInstance_(this);
		sessionTimer = SessionTimer_.getInstance_(this);
		cacheManager = CacheManager_.getInstance_(this);
		generatePDFReport = GeneratePDFReports_.getInstance_(this);
		dataHolder = DataHolder_.getInstance_(this);
		measurementReader = MeasurementReader_.getInstance_(this);
		injectExtras_();
		afterInject();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifying after super means the new view tree is in place when onViewChanged looks up
		// ids. Each call rebinds every field and reruns afterViewsInjected.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * The intent targets ConfiguredDeviceActivity_, so the started activity is this subclass and
	 * gets its injection.
	 */
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	/**
	 * With a framework fragment, startForResult delivers the result to that fragment.
	 */
	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	/**
	 * With a support fragment, startForResult delivers the result there; this case is checked
	 * first.
	 */
	public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	@SuppressWarnings("unchecked")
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
		// An id missing from the layout leaves its field null. Only the click targets below are
		// null-checked. The four summary rows live inside summaryView's own layout; findViewById
		// reaches them through it.
		mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
		tabLayout = ((CommonTabLayout) hasViews.internalFindViewById(R.id.tabLayout));
		viewerView = ((IMxViewerView) hasViews.internalFindViewById(R.id.viewerView));
		summaryView = ((SummaryView) hasViews.internalFindViewById(R.id.summaryView));
		// No cast here; the generic lookup takes its type from the field being assigned.
		relayListView = hasViews.internalFindViewById(R.id.relayListView);
		{
			// Each click target only calls the matching base action method. The view itself is not
			// kept in any field.
			View view = hasViews.internalFindViewById(R.id.monitoringSetupView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ConfiguredDeviceActivity_.this.monitoringSetupView();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.networkConfigurationView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ConfiguredDeviceActivity_.this.networkConfigurationView();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.modbusView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ConfiguredDeviceActivity_.this.modbusView();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.measurementView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ConfiguredDeviceActivity_.this.measurementView();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.relay1View);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ConfiguredDeviceActivity_.this.relay1View();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.relay2View);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ConfiguredDeviceActivity_.this.relay2View();
					}
				});
			}
		}
		// Runs after all fields and listeners above are set, so it can use any bound view. It runs
		// again on every setContentView call.
		afterViewsInjected();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated before super, and the items are kept for enableMenu and
		// disableMenu, which change their visibility.
		this.getMenuInflater().inflate(R.menu.configured_device_menu, menu);
		perform_sat = menu.findItem(R.id.perform_sat);
		generate_imx_report = menu.findItem(R.id.generate_imx_report);
		edit_imx = menu.findItem(R.id.edit_imx);
		share_measurement_configuration = menu.findItem(R.id.share_measurement_configuration);
		// The menu shows only if the base returns true. Inflating before super lets the base see
		// these items.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known id returns true, so the event stops here; other ids fall through to the base.
		// Home calls onBackPressed, the same path as the system back key.
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
			case R.id.perform_sat: {
				performSAT();
				return true;
			}
			case R.id.generate_imx_report: {
				generateIMxReport();
				return true;
			}
			case R.id.edit_imx: {
				editImx();
				return true;
			}
			case R.id.share_measurement_configuration: {
				shareMeasurementConfiguration();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// With no extras, or with the key absent, the field keeps its previous value.
		if (extras_ != null) {
			if (extras_.containsKey(FROM_SAVED_CONFIGURATION_EXTRA)) {
				// containsKey only guards against a missing key. A value that is not a boolean
				// makes getBoolean give false.
				fromSavedConfiguration = extras_.getBoolean(FROM_SAVED_CONFIGURATION_EXTRA);
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Replacing the intent re-reads the extra, so fromSavedConfiguration follows the latest
		// intent. Views and beans are not set up again.
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override
	public void showSnackbar(final String msg) {
		// The base call is posted to the main thread's queue rather than run inline, so it runs
		// later even when the caller is already on the main thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ConfiguredDeviceActivity_.super.showSnackbar(msg);
			}
		}, 0L);
	}

	@Override
	public void showSnackbar(final String msg, final SnackbarStatus status) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ConfiguredDeviceActivity_.super.showSnackbar(msg, status);
			}
		}, 0L);
	}

	@Override
	void requestRuntimePermission(final String permission) {
		// Posted the same way, so permission requests always reach the activity on the main
		// thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ConfiguredDeviceActivity_.super.requestRuntimePermission(permission);
			}
		}, 0L);
	}

	@Override
	public void sendGetSettings() {
		// Also reached from sleepAndSendGetSettings on its background thread, so the request is
		// sent from the main thread either way.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				ConfiguredDeviceActivity_.super.sendGetSettings();
			}
		}, 0L);
	}

	@Override
	public void sleepAndSendGetSettings() {
		// The base method sleeps for 35 seconds, so it runs on a background thread instead of
		// stalling the UI.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					ConfiguredDeviceActivity_.super.sleepAndSendGetSettings();
				} catch (Throwable e) {
					// A failure is passed to the default uncaught-exception handler, so the
					// executor does not swallow it silently.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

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

	@Subscribe
	@Override
	public void onDeviceCommandEvent(OnDeviceCommandEvent event) {
		super.onDeviceCommandEvent(event);
	}

	@Subscribe
	@Override
	public void onChannelSelected(OnChannelRowSelected event) {
		super.onChannelSelected(event);
	}

	/**
	 * Builds the launch intent for this activity. Where a result goes depends on how the builder
	 * was created.
	 */
	public static class IntentBuilder_
			extends ActivityIntentBuilder<IntentBuilder_> {

		/**
		 * The constructor used sets at most one of these. Both null means the plain context path.
		 */
		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, ConfiguredDeviceActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity is the context for building the intent.
			super(fragment.getActivity(), ConfiguredDeviceActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), ConfiguredDeviceActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// The support fragment comes first, then the framework fragment, then the context.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						// The result comes back to that activity's onActivityResult with the given
						// requestCode.
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					} else {
						// A context that is not an activity cannot receive a result, so
						// requestCode goes unused and the activity is simply started.
						context.startActivity(intent, lastOptions);
					}
				}
			}
			// The returned starter lets the caller apply a transition on the context after the
			// start.
			return new PostActivityStarter(context);
		}

		public IntentBuilder_ fromSavedConfiguration(boolean fromSavedConfiguration) {
			// Stores the boolean under the key injectExtras_ checks and returns this builder for
			// chaining.
			return super.extra(FROM_SAVED_CONFIGURATION_EXTRA, fromSavedConfiguration);
		}

	}

}
