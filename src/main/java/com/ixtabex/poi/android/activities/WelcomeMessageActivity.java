/*
 * Shows the current organization's logo, or its name when there is no logo, above its welcome
 * message as HTML. If the organization's content is not loaded yet, it binds DataRefreshService
 * and registers a callback that moves the progress bar and toasts on failure. It also listens for
 * ACTION_ORGANIZATION_UPDATED, which swaps the progress bar for the continue button. If the
 * content is already loaded, the button is shown at once. Pressing the button confirms the welcome
 * message and opens the map screen. onDestroy undoes only the registrations that were made.
 */
package com.ixtabex.poi.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.Organizations;
import com.ixtabex.poi.android.service.DataRefreshService;
import com.ixtabex.poi.android.service.IDataRefreshService;
import com.ixtabex.poi.android.service.IDataRefreshServiceCallback;

public class WelcomeMessageActivity extends Activity {

	/**
	 * Receiving this broadcast is what shows the continue button while content loads. It is only
	 * listened for when the content was not loaded at start.
	 */
	public static final String ACTION_ORGANIZATION_UPDATED = "com.ixtabex.poi.android.action.ORGANIZATION_UPDATED";

	private BroadcastReceiver broadcastReceiver;

	Button btnClose;

	protected IDataRefreshServiceCallback mCallback;

	protected IDataRefreshService mService;

	ProgressBar progressBar;

	/**
	 * This touches views, so it must run on the UI thread, after initView has set progressBar and
	 * btnClose.
	 */
	Runnable buttonActivator = new Runnable() {
		@Override
		public void run() {
			progressBar.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setText(R.string.button_continue_title);
		}
	};

	/**
	 * The Handler is created while the activity is being built, on the main thread, so
	 * failureRunnable posted from a binder thread runs there.
	 */
	Handler failureHandler = new Handler();

	Runnable failureRunnable = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(WelcomeMessageActivity.this, R.string.server_connection_error_message,
					Toast.LENGTH_LONG).show();
		}
	};

	private ServiceConnection serviceConnection;

	private void initBroadcastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				runOnUiThread(buttonActivator);
			}
		};
		registerReceiver(broadcastReceiver, new IntentFilter(ACTION_ORGANIZATION_UPDATED));
	}

	private void initView() {
		setContentView(R.layout.screen_welcome_message);
		ImageView logoImage = (ImageView) findViewById(R.id.logo_img);
		Bitmap logo = Organizations.getOrgLogo(this);

		if(logo != null) {
			logoImage.setImageBitmap(logo);
		} else {
			TextView logoText = (TextView) findViewById(R.id.logo_text);
			logoText.setText(Organizations.getCurrentOrgName(this));
			logoText.setVisibility(View.VISIBLE);
		}

		TextView message = (TextView) findViewById(R.id.message);
		message.setText(Html.fromHtml(OrganizationDriver.getCurrent().getWelcomeMessage()));

		progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		btnClose = (Button) findViewById(R.id.close);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				OrganizationDriver.confirmWelcomeMsg(WelcomeMessageActivity.this);
				startMapScreenActivity();
			}
		});
	}

	/**
	 * Binds to {@link DataRefreshService} in order to load organizations content.
	 */
	private void workWithService() {
		// Service callbacks arrive on binder threads, so every UI change is passed to the main
		// thread.
		mCallback = new IDataRefreshServiceCallback.Stub() {
			@Override
			public void failure() throws RemoteException {
				failureHandler.post(failureRunnable);
			}

			@Override
			public void progress(final int progress) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The first report turns the bar determinate on a 0 to 100 scale. For
						// example, progress 40 fills 40 of 100.
						progressBar.setIndeterminate(false);
						progressBar.setMax(100);
						progressBar.setProgress(progress);
					}
				});
			}
		};

		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(final ComponentName componentName, final IBinder service) {
				mService = IDataRefreshService.Stub.asInterface(service);
				try {
					// The callback is registered before refreshData, so progress from this refresh
					// reaches it.
					mService.registerCallback(mCallback);
					mService.refreshData();
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onServiceDisconnected(final ComponentName componentName) {
				mService = null;
			}
		};

	    bindService(new Intent(this, DataRefreshService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views must exist before either branch, because both buttonActivator and the
		// callbacks use them.
		initView();

		if (!OrganizationDriver.getCurrent().isLoaded()) {
			initBroadcastReceiver();
			workWithService();
		} else {
			buttonActivator.run();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is non-null only when the not-loaded branch registered it.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

		// The connection is non-null only when workWithService ran.
		if (serviceConnection != null) {
			try {
				// mService is still null if the service never connected, or null again after it
				// disconnected; then there is no callback to unregister.
				if (mService != null)
					mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			unbindService(serviceConnection);
		}

		super.onDestroy();
	}

	void startMapScreenActivity() {
		Intent intent = new Intent(getApplicationContext(), MapScreenActivity.class);
		// If the map screen is already in the task, the activities above it are cleared. finish
		// then removes this screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		OrganizationDriver.confirmWelcomeMsg(WelcomeMessageActivity.this);

		finish();
	}

}
