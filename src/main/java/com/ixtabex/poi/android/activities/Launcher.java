package com.ixtabex.poi.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.data.organizations.NoOrgCodePresentException;
import com.ixtabex.poi.android.data.organizations.NoSuchOrganizationInDBException;
import com.ixtabex.poi.android.data.organizations.OrganizationAdapter;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.OrganizationListLoader;
import com.ixtabex.poi.android.dialogs.WelcomeMessageDialog;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.service.DataRefreshService;
import com.ixtabex.poi.android.service.IDataRefreshService;
import com.ixtabex.poi.android.service.IDataRefreshServiceCallback;
import com.ixtabex.poi.android.view.ViewUtils;

/**
 * Initial screen of system. Loads organization data in background thread.
 */
public class Launcher extends Activity {
    private static final String TAG = "Launcher";

	private static final int ORG_LIST_DIALOG = 0;
	private static final int WELCOME_MSG_DIALOG = 1;

	Handler failureHandler = new Handler();

	Runnable failureRunnable = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(Launcher.this, R.string.server_connection_error_message, Toast.LENGTH_LONG).show();
		}
	};

	protected IDataRefreshServiceCallback mCallback;
	
	protected IDataRefreshService mService;
	
	View button;
	TextView message;
	View progress;
	
	
	private MainLogicThread mainLogicTread;

	protected Runnable onCallbackRecieved;

	private ServiceConnection serviceConnection;
	
	/**
	 * Starts application start logic in background thread and shows progress indicator to user.
	 */
	private void startLogic(){
		setProgressBarIndeterminateVisibility(true);
		mainLogicTread=new MainLogicThread();
		Log.d(TAG, "Starting logic thread.");
		mainLogicTread.start();
		Log.d(TAG, "Logic thread started.");
	}
	
	/**
	 * Starts {@link MapScreenActivity}
	 */
	private void startMapScreenActivity(){
		Intent startActivityIntent=new Intent(getApplicationContext(),MapScreenActivity.class);
		//clear activities on top of the map screen
		startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startActivityIntent);
		//destroy launching activity
		finish();
	}
	
	public void checkLanguageConfirm(Context context) {
		// Welcome confirmation is copied over when the organization was already confirmed under
		// another language.
		if (OrganizationDriver.isConfirmedInOtherLanguages(context))
			OrganizationDriver.confirmWelcomeMsg(context);
	}
	
	/**
	 * Resets current connection to {@link DataRefreshService}
	 */
	public void freeServiceConnection()
	{
		// Only a connection created by workWithService is torn down; before any bind this does
		// nothing.
		if (serviceConnection != null)
		{
			// Unregistering and unbinding are caught separately so a failed unregister still lets
			// the unbind run.
			try {
				// mService is null until onServiceConnected runs, or again after
				// onServiceDisconnected; then there is no callback to unregister.
				if (mService != null)
					mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			try {
				unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Resumes execution of {@link MainLogicThread#run()}
	 */
	public synchronized void mainLogicThreadWorkingNotification(){
		// notify must be called while holding the thread's monitor, the same one pauseExecution
		// waits on.
		synchronized (mainLogicTread) {
			mainLogicTread.isPaused=false;
			mainLogicTread.notify();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setTitle(R.string.app_name);

		// The splash layout is shown unless the launching intent turns it off.
		if (getIntent().getBooleanExtra("showSplashScreen", true)) {
			setContentView(R.layout.screen_org_list);
		}

		// Localization is set up before the logic thread starts, since that thread reads
		// organization data.
		Localization.init(getApplicationContext());

		startLogic();
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;

		switch (dialogId) {
		case ORG_LIST_DIALOG:
			AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
			alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
					// the logic thread waits for a choice; it is woken to end instead
					mainLogicTread.whantToDestroy = true;
					mainLogicThreadWorkingNotification();
				}
			});
			Cursor cursor=managedQuery(POIData.Organization.CONTENT_URI, null, null, null, null);
			startManagingCursor(cursor);

			final OrganizationAdapter adapter=new OrganizationAdapter(this, cursor);
			alertBuilder.setAdapter(adapter, new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The adapter's cursor is read at the tapped position to get that
					// organization's code.
					Cursor cursor=adapter.getCursor();
					cursor.moveToPosition(which);
					try {
						OrganizationDriver.makeCurrent(Launcher.this, cursor.getString(cursor.getColumnIndex("code")));
						dialog.dismiss();
					} catch (NoSuchOrganizationInDBException e) {
						e.printStackTrace();
					} finally{
						// Runs even when makeCurrent fails, so the logic thread always resumes
						// after a tap; with no current organization, OrganizationDriver.init then
						// throws.
						mainLogicThreadWorkingNotification();
					}
				}
			});
			alertBuilder.setTitle(R.string.organizations_title);
	    	dialog = alertBuilder.create();
			break;

		case WELCOME_MSG_DIALOG:
			// There is no break here, so the switch falls through into default, which also breaks.
			dialog = new WelcomeMessageDialog(this);

		default:
			break;
		}
		return dialog;
	}
	
	/** 
	 * Main logic in separate thread to prevent blocking UI with long actions like geting organization data.
	 * -if organization data is not present in DB - download list of all organizations from server
	 * -if there is no current organization - wait until organization selected by user 
	 * -then show welcome message, load organization content through {@link DataRefreshService}
	 * 		or open {@link MapScreenActivity}
	 */
	private class MainLogicThread extends Thread{
		
		/**
		 * Not read anywhere.
		 */
		private static final int SERVER_WAITING_PAUSE=2000;
		private BackgroundUpdateBridge callback;
		private boolean isPaused;
		/**
		 * Set by the download's error callback, or when the choice of organization is cancelled,
		 * before this thread is woken, so the wake-up makes it visible here.
		 */
		boolean whantToDestroy=false;
		
		/**
		 * Waits until variable {@link #isPaused} become {@code false}. When becomes {@code false},
		 * resumes execution of this thread
		 */
		private void pauseExecution(){
			// The loop re-checks isPaused after each wake-up, so spurious wake-ups or an early
			// notify are handled.
			synchronized (this) {
				while(isPaused)
					try {
						wait();
					} catch (Exception e) {
						//suppress
					}
			}
		}
		
		/**
		 * Prepare execution to be paused. To pause it call {@link #pauseExecution()}
		 */
		private void prepareToPause(){
			// Set before the work that will clear it starts, so a notify that arrives before
			// pauseExecution is not lost.
			isPaused=true;
		}
		
		@Override
		public void run() {

			Context context = getApplicationContext();

			// Read before any download or dialog, so the org list dialog follows this first check.
			boolean loadOrgCodeFromServer = !OrganizationDriver.isCandidateOrgCodePresent(context);

			boolean isLoadOrgsList = !OrganizationDriver.isOrgsDataPresentInDB(context) && !whantToDestroy;

			// repeat the download until organization data is present or a download failed
			while (isLoadOrgsList) {
				
				prepareToPause();
				
				Thread syncThread = new Thread() {
					@Override
					public void run() {
						Runnable onFinished = new Runnable() {
							
							@Override
							public void run() {
								mainLogicThreadWorkingNotification();
							}
						};
						Runnable onError = new Runnable() {
							
							@Override
							public void run() {
								whantToDestroy=true;
								// The error dialog runs on the UI thread, and its dismissal ends
								// the activity.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												finish();
											}
										};
										AlertDialog alert=ViewUtils.createSimpleOkMessage(Launcher.this, getString(R.string.organizations_update_error), true, R.string.button_ok_title, onDismiss);
										alert.show();
									}
								});
								// The logic thread is woken even on error; whantToDestroy then ends
								// its loop, and the dialog ends the app.
								mainLogicThreadWorkingNotification();
							}
						};
						OrganizationListLoader.sync(Launcher.this, null, onFinished, onError);
					}
					
				};
				// A daemon thread does not keep the process alive if the app exits during the
				// download.
				syncThread.setDaemon(true);
				syncThread.start(); 

				pauseExecution();
				isLoadOrgsList = !OrganizationDriver.isOrgsDataPresentInDB(Launcher.this) && !whantToDestroy;
			}
			
			if(!whantToDestroy){
				// The user must pick an organization; the dialog click handler resumes this
				// thread.
				if (loadOrgCodeFromServer) {
					prepareToPause();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showDialog(ORG_LIST_DIALOG);
						}
					});
					pauseExecution();
					if (whantToDestroy)
						return;
				}
				
				//organization data loading and current organization selection was completed.

				try {
					OrganizationDriver.init(context);
				} catch (NoOrgCodePresentException e) {
					e.printStackTrace();
					// Init failures are rethrown unchecked and end this thread with an uncaught
					// exception.
					throw new RuntimeException(e);
				} catch (NoSuchOrganizationInDBException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}

				checkLanguageConfirm(context);

				// Order matters: welcome message first, then content loading, else straight to the
				// map.
				if (!OrganizationDriver.getCurrent().isWelcomeMsgComfirmed()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(WELCOME_MSG_DIALOG);
						}

					});
				}
				
				else if(!OrganizationDriver.getCurrent().isLoaded()) {
					//starting service
					callback=new BackgroundUpdateBridge();
					workWithService(callback);
					
				}else{
					startMapScreenActivity();
				}
				
			}
		}
		
		/**
		 * Service callbacks arrive on a binder thread, so UI work is posted to the UI thread.
		 */
		private final class BackgroundUpdateBridge extends IDataRefreshServiceCallback.Stub{
			
			@Override
			public void failure() throws RemoteException {
				final AlertDialog.Builder failtureDialogBuilder=new AlertDialog.Builder(Launcher.this);
				failtureDialogBuilder.setCancelable(false);
				failtureDialogBuilder.setMessage(ViewUtils.getInternetProblemMessage(Launcher.this));
				failtureDialogBuilder.setNegativeButton(R.string.button_quit_title, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Launcher.this.finish();
					}
				});
				failtureDialogBuilder.setPositiveButton(R.string.button_retry_title,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// Retry drops the old binding before binding again with the same callback.
						Launcher.this.freeServiceConnection();
						workWithService(callback);
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						failtureDialogBuilder.create().show();
					}
				});
			}

			@Override
			public void progress(int procentage) throws RemoteException {
				// Only a report of exactly 100 ends the loading; lower values are ignored.
				if(procentage==100){
					startMapActivityWithThreadNotification();
				}
			}

		}
	};
	
		
	@Override
	protected void onDestroy() {
		// Releases the service binding, if one exists, before the activity is torn down.
		freeServiceConnection();
			
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Localization.init(getApplicationContext());
	}

	/**
	 * This method resumes execution of logic thread and then start {@link MapScreenActivity}
	 */
	public void startMapActivityWithThreadNotification() {
		mainLogicThreadWorkingNotification();
		startMapScreenActivity();
	}
	
	/**
	 * Binds to {@link DataRefreshService} and registers the given callback in order to load organizations content
	 */
	public void workWithService(
			IDataRefreshServiceCallback.Stub callback) {
		// Kept in a field so freeServiceConnection can unregister this same callback.
		this.mCallback = callback;

		// A new connection replaces the field, so only the latest binding is freed later.
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {
				mService = IDataRefreshService.Stub.asInterface(service);
				try {
					mService.registerCallback(mCallback);
					mService.refreshData();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				mService = null;
			}
		};

	    bindService(new Intent(this, DataRefreshService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

}
