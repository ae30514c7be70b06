/*
 * Connects DeviceConfigurationActivity to its helpers, views and threads by subclassing it.
 * onCreate installs its own view-change notifier while init_ fetches the bus, communication,
 * timer, cache, report and data holder instances and calls afterInject. It then restores the
 * previous notifier and sets the layout, and setContentView fires onViewChanged, which looks up
 * the views, attaches click handlers and calls afterViewsInjected. Several superclass methods are
 * overridden only to re-post them onto the UI thread or a background executor, and the four event
 * handlers carry Otto's @Subscribe so the bus can deliver to them. IntentBuilder_ builds the
 * intent that starts this activity from a context or from either fragment type.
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
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.soltador.imx.communication.IMxCommunication_;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus_;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.customViews.viewgroups.HardwareDipSwitchesCard;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxDetailsCard;
import com.soltador.skf_imx_8.customViews.viewgroups.IMxNetworkConfigurationCard;
import com.soltador.skf_imx_8.customViews.viewgroups.MeasurementConfigurationType;
import com.soltador.skf_imx_8.customViews.viewgroups.SingleChoiceCard;
import com.soltador.skf_imx_8.customViews.viewgroups.SoftwareNetworkConfigurationCard;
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceConfigurationActivity_
		extends DeviceConfigurationActivity
		implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Collects this activity as a listener during init_ and is told after every setContentView
	 * call, so view lookups run only once a layout is in place.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Backing store for getBean and putBean, keyed by class; a later putBean for the same class
	 * replaces the earlier bean.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This notifier must be the current one while init_ registers the activity as a listener;
		// the previous one is put back after super.onCreate so anything registering later goes to
		// its own notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Fields are filled before super.onCreate, so the superclass's onCreate can already use
		// the buses and helpers.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout here triggers onViewChanged, so view fields are still null while
		// super.onCreate runs.
		setContentView(R.layout.activity_device_configuration);
	}

	@Override
	@SuppressWarnings({
			"unchecked",
			"TypeParameterUnusedInFormals"
	})
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast: the caller's expected view type decides T, and a mismatch fails with
		// ClassCastException where the result is assigned.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		// Registers with whichever notifier is current, which onCreate has just made
		// onViewChangedNotifier_.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		bus = OttoBus_.getInstance_(this);
		communicationBus = IMxCommunicationBus_.getInstance_(this);
		iMxCommunication = IMxCommunication_.getInstance_(this);
		sessionTimer = SessionTimer_.getInstance_(this);
		cacheManager = CacheManager_.getInstance_(this);
		generatePDFReport = GeneratePDFReports_.getInstance_(this);
		dataHolder = DataHolder_.getInstance_(this);
		// Runs only after every field above is assigned, so afterInject may use any of them.
		afterInject();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload notifies after the real layout is set, which re-runs
		// onViewChanged and re-binds all view fields and click listeners.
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
	 * Entry point for starting this activity, for example intent(context) followed by
	 * startForResult(requestCode).
	 */
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getBean(Class<T> beanClass) {
		// Returns null for a class never passed to putBean.
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each lookup yields null when the id is absent from the current layout; only the click
		// bindings below check for that.
		mainLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.mainLayout));
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
		aptitudeConfiguration = ((RadioButton) hasViews.internalFindViewById(R.id.aptitudeConfiguration));
		localServerConfiguration = ((RadioButton) hasViews.internalFindViewById(R.id.localServerConfiguration));
		standaloneConfiguration = ((RadioButton) hasViews.internalFindViewById(R.id.standaloneConfiguration));
		hardwareDipSwitchesCard = ((HardwareDipSwitchesCard) hasViews.internalFindViewById(R.id.hardwareDipSwitchesCard));
		detailsCard = ((IMxDetailsCard) hasViews.internalFindViewById(R.id.detailsCard));
		networkConfigurationCard = ((IMxNetworkConfigurationCard) hasViews.internalFindViewById(R.id.networkConfigurationCard));
		measurementConfigurationTypeCard = ((MeasurementConfigurationType) hasViews.internalFindViewById(R.id.measurementConfigurationTypeCard));
		softwareNetworkConfigurationCard = ((SoftwareNetworkConfigurationCard) hasViews.internalFindViewById(R.id.softwareNetworkConfigurationCard));
		firmwareCard = ((SingleChoiceCard) hasViews.internalFindViewById(R.id.firmwareCard));
		separator1 = hasViews.internalFindViewById(R.id.separator1);
		separator2 = hasViews.internalFindViewById(R.id.separator2);
		separator3 = hasViews.internalFindViewById(R.id.separator3);
		separator4 = hasViews.internalFindViewById(R.id.separator4);
		separator5 = hasViews.internalFindViewById(R.id.separator5);
		separator6 = hasViews.internalFindViewById(R.id.separator6);
		{
			// This button is kept in no field; it is looked up only to attach its click handler.
			View view = hasViews.internalFindViewById(R.id.networkTemplateButton);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DeviceConfigurationActivity_.this.networkTemplateButtonClicked();
					}
				});
			}
		}
		// All three configuration radio buttons share configurationMethodClicked, which receives
		// the clicked view to tell them apart.
		if (aptitudeConfiguration != null) {
			aptitudeConfiguration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DeviceConfigurationActivity_.this.configurationMethodClicked(view);
				}
			});
		}
		if (localServerConfiguration != null) {
			localServerConfiguration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DeviceConfigurationActivity_.this.configurationMethodClicked(view);
				}
			});
		}
		if (standaloneConfiguration != null) {
			standaloneConfiguration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DeviceConfigurationActivity_.this.configurationMethodClicked(view);
				}
			});
		}
		// Called last, so it sees every view field and listener already set.
		afterViewsInjected();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The done menu is inflated before super is called, so the superclass sees its items.
		this.getMenuInflater().inflate(R.menu.done_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home button behaves like the back key.
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
			case R.id.done: {
				onSetupDone();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes not listed here are ignored once the superclass has seen the result.
		switch (requestCode) {
			case 10001:
				onMachineTemplateSelected(resultCode, data);
				break;
			case 10012:
				onConnectionMethodSelected(resultCode, data);
				break;
			case 10013:
				onNetworkTemplateSelected(resultCode, data);
				break;
			case 10002:
				onMeasurementConfigurationFinished(resultCode, data);
				break;
			case 10003:
				onModbusCommunicationSetup(resultCode, data);
				break;
			case 10004:
				onFirmwareOperationsFinished(resultCode, data);
				break;
		}
	}

	@Override
	public void showSnackbar(final String msg) {
		// Posts the superclass call to the UI thread with zero delay, so it can be called from
		// background work such as saveConfiguration.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.showSnackbar(msg);
			}
		}, 0L);
	}

	@Override
	public void showSnackbar(final String msg, final SnackbarStatus status) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.showSnackbar(msg, status);
			}
		}, 0L);
	}

	@Override
	void requestRuntimePermission(final String permission) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.requestRuntimePermission(permission);
			}
		}, 0L);
	}

	@Override
	public void sendGetSettings() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.sendGetSettings();
			}
		}, 0L);
	}

	@Override
	public void onBackPressed() {
		// Back is posted too, so callers such as the home menu item finish the activity on a later
		// UI-thread turn, not inside their own call.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.onBackPressed();
			}
		}, 0L);
	}

	@Override
	void showSaveConfirmationDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.showSaveConfirmationDialog();
			}
		}, 0L);
	}

	@Override
	void showProgressDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.showProgressDialog();
			}
		}, 0L);
	}

	@Override
	void dismissProgressDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.dismissProgressDialog();
			}
		}, 0L);
	}

	@Override
	void onDataSaved(final boolean connectedToDevice) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DeviceConfigurationActivity_.super.onDataSaved(connectedToDevice);
			}
		}, 0L);
	}

	@Override
	public void sleepAndSendGetSettings() {
		// Runs on a background thread so the superclass's sleep does not block the UI; any
		// Throwable is handed to the default uncaught-exception handler instead of being lost in
		// the executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					DeviceConfigurationActivity_.super.sleepAndSendGetSettings();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void saveConfiguration() {
		// Saving runs off the UI thread; UI updates from it can go through the UI-thread wrappers
		// above, such as onDataSaved and dismissProgressDialog.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					DeviceConfigurationActivity_.super.saveConfiguration();
				} catch (Throwable e) {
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

	public static class IntentBuilder_
			extends ActivityIntentBuilder<IntentBuilder_> {

		/**
		 * At most one of the two fragment fields is set, chosen by the constructor; startForResult
		 * uses it so the result returns to that fragment.
		 */
		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, DeviceConfigurationActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity serves as the context the intent is built with.
			super(fragment.getActivity(), DeviceConfigurationActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), DeviceConfigurationActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Order of preference: support fragment, then platform fragment, then the context if
			// it is an Activity.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					} else {
						// A non-Activity context cannot receive a result, so requestCode is
						// dropped and the activity is just started.
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
