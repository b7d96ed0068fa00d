/*
 * Welcome screen shown by the Launcher while a data refresh service works. onCreate shows the
 * organization's logo, or its name when there is no logo. It builds a service callback stub that
 * drives the progress bar and offers retry or quit on failure. onStart fills in the welcome HTML
 * and connects to the service with that stub, and onStop releases the connection. At 100 percent
 * the Continue button appears. Pressing it records the welcome message as confirmed and opens the
 * map, while cancelling finishes the Launcher.
 */
package com.ixtabex.poi.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.activities.Launcher;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.Organizations;
import com.ixtabex.poi.android.service.IDataRefreshServiceCallback;
import com.ixtabex.poi.android.view.ViewUtils;

public class WelcomeMessageDialog extends Dialog {

    protected static final String TAG = "WelcomeMessageDialog";

    public static final String ACTION_ORGANIZATION_UPDATED = "com.ixtabex.poi.android.action.ORGANIZATION_UPDATED";

    private final Launcher launcherContext;

	private TextView textViewMessage;

	private ProgressBar progressBar;

	private IDataRefreshServiceCallback.Stub serviceBridge;
	
	private Button btnClose;
	
	public WelcomeMessageDialog(Context context) {
		// Uses the platform light theme instead of the app dialog style; the context must be the
		// Launcher activity.
		super(context, android.R.style.Theme_Light);
		launcherContext = (Launcher) context;
		setTitle(R.string.app_name);
	}
	
	/**
	 * Shows the connection-error text as a long toast in the Launcher's context.
	 */
	Runnable failureRunnable = new Runnable(){

		@Override
        public void run() {
			Toast.makeText(launcherContext, R.string.server_connection_error_message, Toast.LENGTH_LONG).show();
        }
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cancelling, for example with Back, also finishes the Launcher, so leaving this screen
		// closes that activity.
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
            public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				launcherContext.finish();
            }            
		});
		
		setContentView(R.layout.screen_welcome_message);

		ImageView logoImg = (ImageView) this.findViewById(R.id.logo_img);
		Bitmap orgLogo = Organizations.getOrgLogo(this.getContext());
		
		if (orgLogo != null) {
			logoImg.setImageBitmap(orgLogo);
		} else {
			TextView logoText = (TextView) findViewById(R.id.logo_text);
			logoText.setText(Organizations.getCurrentOrgName(getContext()));
			logoText.setVisibility(View.VISIBLE);
		}
		
		textViewMessage = (TextView) findViewById(R.id.message);
		progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		btnClose = (Button) findViewById(R.id.close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses, records the confirmation, then starts the map activity through the
				// Launcher.
				WelcomeMessageDialog.this.dismiss();
				OrganizationDriver.confirmWelcomeMsg(getContext());
				launcherContext.startMapActivityWithThreadNotification();
			}
		});
		
		// Its callbacks may arrive off the UI thread, so every view change below is posted through
		// runOnUiThread.
		serviceBridge = new IDataRefreshServiceCallback.Stub() {

			@Override
			public void failure() throws RemoteException {
				Log.d(TAG, "faiture, showing alert dialog.");
				// The failure dialog is built on a new thread, and its show call is posted to the
				// UI thread.
				new Thread() {
					
					@Override
					public void run() {
						final AlertDialog.Builder failtureDialogBuilder = new AlertDialog.Builder(launcherContext);
						failtureDialogBuilder.setCancelable(false);
						failtureDialogBuilder.setMessage(ViewUtils.getInternetProblemMessage(launcherContext));
						failtureDialogBuilder.setNegativeButton(R.string.button_quit_title, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								launcherContext.finish();
							}
						});
						failtureDialogBuilder.setPositiveButton(R.string.button_retry_title, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Retry puts the bar back to indeterminate, drops the old
								// connection and reconnects with this same callback.
								launcherContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressBar.setIndeterminate(true);
									}
								});
								launcherContext.freeServiceConnection();
								launcherContext.workWithService(serviceBridge);
							}
						});
						
						launcherContext.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								failtureDialogBuilder.create().show();
							}
						});
						
					}
				}.start();
				
			}

			@Override
			public void progress(final int percent) throws RemoteException {
				// Any percent leaves indeterminate mode; the bar's maximum is fixed at 100.
				launcherContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setIndeterminate(false);
						progressBar.setMax(100);
						progressBar.setProgress(percent);
					}
				});
				// This second post queues behind the progress update, so the bar reaches 100
				// before it is hidden. The Launcher is notified from the callback thread.
				if (percent == 100) {
					launcherContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							btnClose.setVisibility(View.VISIBLE);
							btnClose.setText(R.string.button_continue_title);
						}
					});
					
					launcherContext.mainLogicThreadWorkingNotification();
				}
			}
		};		
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		// Set on every start from the current organization's welcome message, rendered as HTML.
		textViewMessage.setText(Html.fromHtml(OrganizationDriver.getCurrent().getWelcomeMessage()));
		launcherContext.workWithService(serviceBridge);
	}
	
	@Override
	protected void onStop() {
		// Released on every stop, so each later start reconnects in onStart.
		launcherContext.freeServiceConnection();
		super.onStop();
	}
}
