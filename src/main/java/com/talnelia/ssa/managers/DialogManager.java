/*
 * Shows and updates the Android dialogs for registration, program check, download, install and
 * reboot progress, plus alerts and a live diagnostics console, through one lazily created shared
 * instance. initSettingsManager must run first: every show method does nothing while the settings
 * manager is null, and it starts a 500 ms timer that redraws the console. Each UI change is run
 * through runOnUiThread on the activity taken from the settings manager's context. Install
 * progress and diagnostics output arrive as messages on handlers this class registers with the
 * settings manager. Alert dialogs report their closing through onDismiss to onDialogClosed.
 */
package com.talnelia.ssa.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.managers.StringManager;
import com.talnelia.ssa.lib.managers.dialogManager.BaseDialogManager;
import com.talnelia.ssa.lib.managers.dialogManager.DialogModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DialogManager extends BaseDialogManager
    implements OnDismissListener
{
	/**
	 * Created on the first call to instance() and kept for the life of the process.
	 */
	private static DialogManager _instance;
	
	/**
	 * Period in milliseconds of the console redraw; each redraw also flips the cursor, so the
	 * prompt blinks on a 1 s cycle.
	 */
	private static final long UPDATE_VALUE_TASK_TIME_OUT = 500;

	private TextView _consoleLabel;
	private ScrollView _consoleScrollView;
	
	protected AndroidSettingsManager _settingsManager;
	private AlertDialog _diagnosticsConsoleDialog;
	private ProgressDialog _registerProgressDialog;
	private ProgressDialog _waitProgramCheckProgressDialog;
	private ProgressDialog _downloadProgramProgressDialog;
	private ProgressDialog _installProgramProgressDialog;
	private ProgressDialog _rebootDeviceProgressDialog;
	/**
	 * Set by addLine and cleared by the next redraw, so the console scrolls only when a line has
	 * been added.
	 */
	private boolean _needScrollDown;
	private Timer _time;

	/**
	 * Set on each showInstallProgressDialog call and read later by the progress handler, so the
	 * latest caller gets the finish notice.
	 */
	private Handler _onInstallFinishHandler;
	
	/**
	 * Lines shown in the diagnostics console; they are touched only on the UI thread, and each
	 * redraw rebuilds the label from the whole list.
	 */
	private ArrayList<String> _consoleContent;
	/**
	 * Toggled on each redraw to draw the prompt as "> _" or "> ".
	 */
	private boolean _showCursor;
	
	/**
	 * Used only to post the delayed install-finished notice.
	 */
	final private Handler _installProgramCompleteHandler = new Handler();
	
	/**
	 * Registered with the settings manager while an install is shown. Message 0 reports that
	 * another update part was written; message 1 reports that the update was applied.
	 */
	private Handler _installProgressChangeEventHandler = new Handler(new Handler.Callback() 
	{	
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 0:
				{
					// The percentage is the written parts over the total, rounded: 3 of 4 gives
					// 0.75 × 100 = 75. With 0 of 0 the division gives NaN, which rounds to 0.
					int percent = (int)Math.round((double)_settingsManager.getCurrentUpdatePartsIndex()/_settingsManager.getUpdatePartsCount()*100.0);
					
					if (_installProgramProgressDialog != null)
					{
						_installProgramProgressDialog.setProgress(percent);
					}
					
					int updatePartsIndex = _settingsManager.getCurrentUpdatePartsIndex();
					int updatePartsCount = _settingsManager.getUpdatePartsCount();
					
					// A zero count is excluded so that 0 of 0 is not taken as done.
					if (updatePartsIndex == updatePartsCount && updatePartsCount != 0)
					{
						if (_installProgramProgressDialog != null)
						{
							_installProgramProgressDialog.setProgress(100);
						}
						
						// The bar stays at 100 for one second before the finish handler gets
						// message 0.
						_installProgramCompleteHandler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								if (_onInstallFinishHandler != null)
								{
									_onInstallFinishHandler.sendEmptyMessage(0);
								}
							}
						}, 1000);
					}
				}
				break;
				
				// The handler is unregistered first, so no further progress events reach this
				// dialog once the version is recorded and the server version flag is reset.
				case 1:
				{
					_settingsManager.initNewVersionUpdateEventHandler(null);
					
					_settingsManager.updateVersion();
					
					_settingsManager.resetVersionOnServerUpdated();
					
					if (_updateCompleteHandler != null)
					{
						_updateCompleteHandler.sendEmptyMessage(0);
					}
				}
				break;
			}
			
			return true;
		}
	});

	/**
	 * Count of countdown ticks for the reboot dialog; each tick adds 5 to its progress.
	 */
	private int elapsed_time;
	/**
	 * Runs on the Timer's own thread; updateValue moves the drawing to the UI thread.
	 */
	private TimerTask _updateValueTask = new TimerTask()
	{
		@Override
		public void run()
		{
			updateValue();
		}
	};
	
	/**
	 * Receives message 0 once an update has been applied (case 1 above).
	 */
	private Handler _updateCompleteHandler;

	/**
	 * Feeds the diagnostics console. Messages may arrive on any thread, so the work is posted to
	 * the UI thread, and the console is redrawn after each message.
	 */
	private Handler _diagnosticsHandler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(final Message message)
		{
			if (_settingsManager != null)
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							switch (message.what) 
							{
								// Message 1 enables the console's close button, which is disabled
								// when the console is shown.
								case 1:
									if (_diagnosticsConsoleDialog != null)
									{
										_diagnosticsConsoleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
									}
									break;
								// Message 2 carries a console line as a String in obj.
								// runOnUiThread runs at once when already on the UI thread, so the
								// line is in the list before the redraw below.
								case 2:
									addLine((String)message.obj);
									break;
								// Message 3 empties the console.
								case 3:
									_consoleContent.clear();
									break;
							}
							updateValue();
						}
					});
				}
			}
			return true;
		}
	});
	
	/**
	 * Not synchronized; the first caller creates the instance.
	 */
	public static DialogManager instance()
	{
		if (_instance == null)
		{
			_instance = new DialogManager();
		}
		
		return _instance;
	}
	
	/**
	 * Private so the shared instance is the only one.
	 */
	private DialogManager()
	{
		_consoleContent = new ArrayList<String>();
		_showCursor = false;
	}

	/**
	 * The Timer is created only once, so later calls replace the settings manager but keep a
	 * single redraw task. The first redraw runs at once, then every 500 ms.
	 */
	public void initSettingsManager(SettingsManager settingsManager)
	{
		_settingsManager = ((AndroidSettingsManager)settingsManager);
		
		if (_time == null)
		{
			_time = new Timer();
			_time.schedule(_updateValueTask, 0, UPDATE_VALUE_TASK_TIME_OUT);
		}
		
	}

	/**
	 * The dialog is built on the first call and reused after that; it cannot be cancelled by Back
	 * or an outside touch, so only hideRegisterProgressDialog closes it.
	 */
	public void showRegisterProgressDialog() 
	{
		if (_settingsManager != null)
		{
			final Context context = _settingsManager.getContext();
			
			if (context != null)
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							// Title and message are read from StringManager only when the dialog
							// is built.
							if (_registerProgressDialog == null)
							{
								_registerProgressDialog = new ProgressDialog(context);
								_registerProgressDialog.setTitle(StringManager.instance().getString("register_progress_dialog_title"));
								_registerProgressDialog.setMessage(StringManager.instance().getString("register_progress_dialog_message"));
								_registerProgressDialog.setCancelable(false);
						        _registerProgressDialog.setCanceledOnTouchOutside(false);
							}
							
							_registerProgressDialog.show();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Safe to call before any show; with no dialog built it does nothing.
	 */
	public void hideRegisterProgressDialog() 
	{
		if (_registerProgressDialog != null)
		{
			_registerProgressDialog.dismiss();
		}
	}

	/**
	 * The cancel button sends message 2 to the handler given on the first call. The dialog is
	 * built once, so handlers passed on later calls are never used.
	 */
	public void showWaitProgramCheckProgressDialog(final Handler cancelButtonHandler) 
	{
		if (_settingsManager != null)
		{
			final Context context = _settingsManager.getContext();
			
			if (context != null)
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (_waitProgramCheckProgressDialog == null)
							{
								_waitProgramCheckProgressDialog = new ProgressDialog(context);
								_waitProgramCheckProgressDialog.setTitle(StringManager.instance().getString("wait_program_check_progress_dialog_title"));
								_waitProgramCheckProgressDialog.setMessage(StringManager.instance().getString("wait_program_check_progress_dialog_message"));
								_waitProgramCheckProgressDialog.setCancelable(false);
						        _waitProgramCheckProgressDialog.setCanceledOnTouchOutside(false);
						        
						        // The button's label is read under the register dialog's string
						        // key.
						        _waitProgramCheckProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringManager.instance().getString("register_progress_dialog_negative_button_text"), new DialogInterface.OnClickListener() 
						        {
						            @Override
						            public void onClick(DialogInterface dialog, int which) 
						            {
										if (cancelButtonHandler != null)
										{
						            		cancelButtonHandler.sendEmptyMessage(2);
										}
						            }
						        });
						        
							}
							
							_waitProgramCheckProgressDialog.show();
						}
					});
				}
			}
		}
	}
	
	public void hideWaitProgramCheckProgressDialog() 
	{
		if (_waitProgramCheckProgressDialog != null)
		{
			_waitProgramCheckProgressDialog.dismiss();
		}
	}

	/**
	 * Built once and reused like the program check dialog; its cancel button sends message 2 to
	 * the handler from the first call only.
	 */
	public void showDownloadProgramProgressDialog(final Handler cancelButtonHandler)
	{
		if (_settingsManager != null)
		{
			final Context context = _settingsManager.getContext();
			
			if (context != null)
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							if (_downloadProgramProgressDialog == null)
							{
								_downloadProgramProgressDialog = new ProgressDialog(context);
								
								_downloadProgramProgressDialog.setTitle(StringManager.instance().getString("download_program_progress_dialog_title"));
								_downloadProgramProgressDialog.setMessage(StringManager.instance().getString("download_program_progress_dialog_message"));
								_downloadProgramProgressDialog.setCancelable(false);
								_downloadProgramProgressDialog.setCanceledOnTouchOutside(false);
								
								_downloadProgramProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringManager.instance().getString("download_program_progress_dialog_negative_button_text"), new DialogInterface.OnClickListener() 
								{
						            @Override
						            public void onClick(DialogInterface dialog, int which) 
						            {
						            	if (cancelButtonHandler != null)
						            	{
						            		cancelButtonHandler.sendEmptyMessage(2);
						            	}
						            }
						        });
							}
							
							_downloadProgramProgressDialog.show();
						}
					});
				}
			}
		}
	}

	public void hideDownloadProgramProgressDialog()
	{
		if (_downloadProgramProgressDialog != null)
		{
			_downloadProgramProgressDialog.dismiss();
		}
	}

	
	/**
	 * Stores both handlers, registers the progress handler with the settings manager, then shows a
	 * 0–100 horizontal bar. Progress itself is set only by the progress handler.
	 */
	public void showInstallProgressDialog(final Handler onInstallFinishHandler, final Handler updateCompleteHandler) 
	{
		if (_settingsManager != null)
		{
			_onInstallFinishHandler = onInstallFinishHandler;
			
			_updateCompleteHandler = updateCompleteHandler;
			
			// Registered before the UI hop, on every show, so no progress event of the parts
			// written meanwhile is lost.
			_settingsManager.initNewVersionUpdateEventHandler(_installProgressChangeEventHandler);
			
			Activity activity = (Activity)_settingsManager.getContext();
			
			if(activity != null)
			{
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						final Context context = _settingsManager.getContext();
						
						if (context != null)
						{
							// Built once; later shows keep the progress left by the previous
							// install until the next progress event arrives.
							if (_installProgramProgressDialog == null)
							{
								_installProgramProgressDialog = new ProgressDialog(context);
								_installProgramProgressDialog.setTitle(StringManager.instance().getString("install_progress_dialog_title"));
								_installProgramProgressDialog.setMessage(StringManager.instance().getString("install_progress_dialog_message"));
								_installProgramProgressDialog.setCancelable(false);
								_installProgramProgressDialog.setCanceledOnTouchOutside(false);
								_installProgramProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
								_installProgramProgressDialog.setMax(100);
								// A null format hides the "x/100" text under the bar, leaving only
								// the percentage.
								_installProgramProgressDialog.setProgressNumberFormat(null);
							}
							
							_installProgramProgressDialog.show();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Shows a bar that fills over about 21 seconds from a timer, not from reports from the device.
	 * When it finishes, the message changes and the dialog becomes cancelable.
	 */
	public void showRebootProgressDialog()
	{
		if (_settingsManager != null)
		{
			Activity activity = (Activity)_settingsManager.getContext();
			
			if(activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						final Context context = _settingsManager.getContext();
						
						if (context != null)
						{
							if (_rebootDeviceProgressDialog == null)
							{
								_rebootDeviceProgressDialog = new ProgressDialog(context);
								_rebootDeviceProgressDialog.setTitle(StringManager.instance().getString("reboot_progress_dialog_title"));
								_rebootDeviceProgressDialog.setMessage(StringManager.instance().getString("reboot_progress_dialog_message"));
								_rebootDeviceProgressDialog.setCancelable(false);
								_rebootDeviceProgressDialog.setCanceledOnTouchOutside(false);
								_rebootDeviceProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
								_rebootDeviceProgressDialog.setMax(100);
								_rebootDeviceProgressDialog.setProgress(0);
								_rebootDeviceProgressDialog.setProgressNumberFormat(null);
							}
							
							_rebootDeviceProgressDialog.show();
							elapsed_time = 0;
							_rebootDeviceProgressDialog.setProgress(0);
							// Runs 21 s with a tick about every second, so about 20 ticks × 5
							// bring the bar near 100. Each call starts a new timer.
							new CountDownTimer(21000, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									// elapsed_time is reset before each countdown starts, so a
									// repeat call counts again from zero.
									elapsed_time++;
									_rebootDeviceProgressDialog.setProgress(elapsed_time*5);
								}

								// Once rebooted, Back closes the dialog.
								@Override
								public void onFinish() {
									_rebootDeviceProgressDialog.setMessage(StringManager.instance().getString("finish_reboot_progress_dialog_message"));
									_rebootDeviceProgressDialog.setCancelable(true);
								}
							}.start();
						}
					}
				});
			}
		}
	}
	
	public void hideInstallProgressDialog() 
	{
		if (_installProgramProgressDialog != null)
		{
			_installProgramProgressDialog.dismiss();
		}
	}

	/**
	 * With no device id, no dialog is shown: the positive handler gets message 0 and the close is
	 * reported at once. This lets callers continue as if the user had confirmed.
	 */
	public void showOneWayDialog(final DialogModel dialogModel)
	{
		if (_settingsManager != null)
		{
			if (_settingsManager.getDeviceId().contentEquals(""))
			{
				if (dialogModel.positiveButtonClickHandler != null)
				{
					dialogModel.positiveButtonClickHandler.sendEmptyMessage(0);
				}
				
				onDialogClosed();
			}
			else
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					// Kept in a local so the inner Runnable can pass this manager as the dismiss
					// listener.
					final OnDismissListener dismissListener = this;
					
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (_settingsManager != null)
							{
								Context context = _settingsManager.getContext();
								
								if (context != null)
								{
									AlertDialog dialog = null;
									Builder builder = new AlertDialog.Builder(context);
									
									builder.setPositiveButton(dialogModel.positiveButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											if (dialogModel.positiveButtonClickHandler != null)
											{
												dialogModel.positiveButtonClickHandler.sendEmptyMessage(0);
											}
										}
									});
									
									builder.setTitle(dialogModel.title);
									builder.setMessage(dialogModel.message);
									
									// An exception from create or show is swallowed. If create
									// succeeded, the dialog still gets its settings and listener
									// below.
									try
									{
										dialog = builder.create();
										dialog.show();
									}
									catch(Exception exc)
									{
										
									}

									// Cancelable is turned off after showing, so the dialog can
									// close only through its button, which dismisses it and so
									// reaches onDismiss.
									if (dialog != null)
									{
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										dialog.setOnDismissListener(dismissListener);
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Same flow as showOneWayDialog, but with no device id the negative handler gets message 2, as
	 * if the user had declined.
	 */
	public void showTwoWayDialog(final DialogModel dialogModel)
	{
		if (_settingsManager != null)
		{
			if (_settingsManager.getDeviceId().contentEquals(""))
			{
				if (dialogModel.negativeButtonClickHandler != null)
				{
					dialogModel.negativeButtonClickHandler.sendEmptyMessage(2);
				}
				
				onDialogClosed();
			}
			else
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					final OnDismissListener dismissListener = this;
					
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (_settingsManager != null)
							{
								Context context = _settingsManager.getContext();
								
								if (context != null)
								{
									AlertDialog dialog = null;
									Builder builder = new AlertDialog.Builder(context);
									
									builder.setPositiveButton(dialogModel.positiveButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											if (dialogModel.positiveButtonClickHandler != null)
											{
												dialogModel.positiveButtonClickHandler.sendEmptyMessage(0);
											}
										}
									});
									// Button messages follow one code throughout this class: 0 for
									// positive, 1 for neutral and 2 for negative.
									builder.setNegativeButton(dialogModel.negativeButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											if (dialogModel.negativeButtonClickHandler != null)
											{
												dialogModel.negativeButtonClickHandler.sendEmptyMessage(2);
											}
										}
									});
									
									builder.setTitle(dialogModel.title);
									builder.setMessage(dialogModel.message);
									
									try
									{
										dialog = builder.create();
										dialog.show();
									}
									catch(Exception exc)
									{
										
									}

									if (dialog != null)
									{
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										dialog.setOnDismissListener(dismissListener);
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Same flow as showTwoWayDialog with a neutral button added; with no device id the negative
	 * path (message 2) is taken.
	 */
	public void showThreeWayDialog(final DialogModel dialogModel)
	{
		if (_settingsManager != null)
		{
			if (_settingsManager.getDeviceId().contentEquals(""))
			{
				if (dialogModel.negativeButtonClickHandler != null)
				{
					dialogModel.negativeButtonClickHandler.sendEmptyMessage(2);
				}
				
				onDialogClosed();
			}
			else
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					final OnDismissListener dismissListener = this;
					
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (_settingsManager != null)
							{
								Context context = _settingsManager.getContext();
								
								if (context != null)
								{
									AlertDialog dialog = null;
									Builder builder = new AlertDialog.Builder(context);
									
									builder.setPositiveButton(dialogModel.positiveButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											if (dialogModel.positiveButtonClickHandler != null)
											{
												dialogModel.positiveButtonClickHandler.sendEmptyMessage(0);
											}
										}
									});
									// The neutral button sends message 1.
									builder.setNeutralButton(dialogModel.neutralButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											if (dialogModel.neutralButtonClickHandler != null)
											{
												dialogModel.neutralButtonClickHandler.sendEmptyMessage(1);
											}
										}
									});
									builder.setNegativeButton(dialogModel.negativeButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											if (dialogModel.negativeButtonClickHandler != null)
											{
												dialogModel.negativeButtonClickHandler.sendEmptyMessage(2);
											}
										}
									});
									
									builder.setTitle(dialogModel.title);
									builder.setMessage(dialogModel.message);
									
									try
									{
										dialog = builder.create();
										dialog.show();
									}
									catch(Exception exc)
									{
										
									}

									if (dialog != null)
									{
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										dialog.setOnDismissListener(dismissListener);
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Opens a console that shows live diagnostics output; the close button stays disabled until
	 * the diagnostics handler gets message 1. No dismiss listener is set here, so closing is
	 * reported by calling onDismiss directly.
	 */
	public void showDiagnosticsDialog(final DialogModel dialogModel)
	{
		if (_settingsManager != null)
		{
			if (_settingsManager.getDeviceId().contentEquals(""))
			{
				// With no device id, only the close is reported; no handler is messaged.
				onDialogClosed();
			}
			else
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							final Context context = _settingsManager.getContext();
						
							if (context != null)
							{
								Builder builder = new AlertDialog.Builder(context);
			    		  	
			    		  	builder.setPositiveButton(dialogModel.positiveButtonText, new DialogInterface.OnClickListener()
			    		  	{	
			    		  		@Override
								public void onClick(DialogInterface dialog, int id)
								{
			    		  			// The cleanup below runs only when a positive handler was
			    		  			// given. Nulling the console views also stops the timer's
			    		  			// redraws, since updateValue needs them to be non-null.
			    		  			if (dialogModel.positiveButtonClickHandler != null)
			    		  			{
										_settingsManager.initDiagnosticsMessagesHandler(null);
			    		  				_settingsManager.getDataManager().stopDiagnostics();
		    		      				_consoleScrollView = null;
		    		      				_consoleLabel = null;
		    		      				_diagnosticsConsoleDialog = null;
		    		      				dialogModel.positiveButtonClickHandler.sendEmptyMessage(0);
		    		      				onDismiss(null);
			    		  			}
								}
							});
			    		  	
			    		  	// If the connection drops while the console is open, diagnostics are
			    		  	// stopped, the console is hidden, its references are dropped and every
			    		  	// dialog is closed.
			    		  	_settingsManager.getDataManager().addConnectionLostSingletonHandler(new Handler(new Handler.Callback() 
			    		  	{
			    		  		public boolean handleMessage(Message message)
			    		  		{
			    		  			Activity activity = (Activity)_settingsManager.getContext();
			    		  			
			    		  			if(activity != null)
			    		  			{
			    		  				activity.runOnUiThread(new Runnable() 
			    		  				{
											@Override
											public void run() 
											{
												_settingsManager.initDiagnosticsMessagesHandler(null);
							    		  		_settingsManager.getDataManager().stopDiagnostics();
							    		  		
							    		  		if (_diagnosticsConsoleDialog != null)
							    		  		{
							    		  			_diagnosticsConsoleDialog.hide();
							    		  		}
		    		      				
							    		  		_consoleScrollView = null;
							    		  		_consoleLabel = null;
							    		  		_diagnosticsConsoleDialog = null;
							    		  		
							    		  		closeAllDialogs();
							    		  	}
			    		  				});
			    		  			}
			    		  			
				    		  		return true;
			    		  		}
			    		  	}));
			    		  
							builder.setTitle(dialogModel.title);
							
							// The layout must have a ScrollView with id consoleScrollView and a
							// TextView with id consoleLabel.
							LinearLayout contentView = (LinearLayout)LayoutInflater.from(_settingsManager.getContext()).inflate(R.layout.diagnostics_console_dialog, null);
							
							builder.setView(contentView);
							
							_consoleScrollView = (ScrollView) contentView.findViewById(R.id.consoleScrollView);
							_consoleLabel = (TextView) contentView.findViewById(R.id.consoleLabel);
							
							// Cleared before diagnostics start, so lines from an earlier session
							// are not shown.
							_consoleContent.clear();
							
							// The same handler gets both the diagnostics messages and the
							// diagnostics events; they are told apart by message.what.
							_settingsManager.initDiagnosticsMessagesHandler(_diagnosticsHandler);
							_settingsManager.initDiagnosticsHandler(_diagnosticsHandler);
							_settingsManager.startDiagnostics();
							
							// Reset before the attempt, so a failed create leaves null and the
							// button setup below is skipped.
							_diagnosticsConsoleDialog = null;
							
							try
							{
								_diagnosticsConsoleDialog = builder.create();
								_diagnosticsConsoleDialog.show();
							}
							catch(Exception exc)
							{
								
							}
	
			    		  	if (_diagnosticsConsoleDialog != null)
			    		  	{
			    		  		Button button = _diagnosticsConsoleDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			  		        
					    		// Disabled until the diagnostics handler gets message 1.
					    		button.setEnabled(false);
					    		
								_diagnosticsConsoleDialog.setCancelable(false);
								_diagnosticsConsoleDialog.setCanceledOnTouchOutside(false);
			    		  	}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Uses fixed title and button strings and only the message from the model. The OK button just
	 * closes the dialog, which reports the close through onDismiss.
	 */
	public void showErrorDialog(DialogModel dialogModel)
	{
		if (_settingsManager != null)
		{
			// Without a screen nothing is shown and the close is reported at once. An error is shown
			// even when its device has been let go since: the error that ends a registration or an
			// update is raised just before the device is disconnected.
			if (_settingsManager.getContext() == null)
			{
				onDialogClosed();
			}
			else
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					final OnDismissListener dismissListener = this;
					
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (_settingsManager != null)
							{
								Context context = _settingsManager.getContext();
								
								if (context != null)
								{
									String positiveButtonText = StringManager.instance().getString("error_dialog_button_text");
									String title = StringManager.instance().getString("error_dialog_title");
									
									AlertDialog dialog = null;
									Builder builder = new AlertDialog.Builder(context);
									
									// No action is needed here; the button dismisses the dialog on
									// its own, which reaches onDismiss.
									builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											
										}
									});
									
									builder.setTitle(title);
									builder.setMessage(dialogModel.message);
									
									try
									{
										dialog = builder.create();
										dialog.show();
									}
									catch(Exception exc)
									{
										
									}

									if (dialog != null)
									{
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										dialog.setOnDismissListener(dismissListener);
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Ignores the model entirely. With a device id it shows a fixed error with the need-internet
	 * text; without one it only reports the close.
	 */
	public void showNeedInternetDialog(DialogModel dialogModel)
	{
		if (_settingsManager != null)
		{
			if (_settingsManager.getDeviceId().contentEquals(""))
			{
				onDialogClosed();
			}
			else
			{
				Activity activity = (Activity)_settingsManager.getContext();
				
				if(activity != null)
				{
					final OnDismissListener dismissListener = this;
					
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (_settingsManager != null)
							{
								Context context = _settingsManager.getContext();
								
								if (context != null)
								{
									String positiveButtonText = StringManager.instance().getString("error_dialog_button_text");
									String title = StringManager.instance().getString("error_dialog_title");
									
									AlertDialog dialog = null;
									Builder builder = new AlertDialog.Builder(context);
									
									builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											
										}
									});
									
									builder.setTitle(title);
									builder.setMessage(StringManager.instance().getString("error_dialog_need_internet_error_text"));
									
									try
									{
										dialog = builder.create();
										dialog.show();
									}
									catch(Exception exc)
									{
										
									}

									if (dialog != null)
									{
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										dialog.setOnDismissListener(dismissListener);
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	public void showDialog(DialogModel dialogModel)
	{
	}
	
	/**
	 * Called every 500 ms by the timer and after each diagnostics message; it does nothing unless
	 * the console is open. Each call rewrites the label in full: lines ["a","b"] with the cursor
	 * on give "> a\r\n> b\r\n> _".
	 */
	protected void updateValue() 
	{
		if ((_consoleLabel != null) && (_consoleScrollView != null) && (_settingsManager != null))
		{
			Activity activity = (Activity)_settingsManager.getContext();
			
			if(activity != null)
			{
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (_consoleLabel != null)
						{
							int messagesCount = 0;
							
							// The label is cleared first, so a list emptied by message 3 leaves
							// only the prompt.
							_consoleLabel.setText("");
							
							for (int i = 0; i < _consoleContent.size(); i++)
							{
								String message = _consoleContent.get(i);
								
								if (messagesCount == 0 )
								{
									_consoleLabel.setText("> " + message);
								}
								else
								{
									_consoleLabel.append("\r\n> " + message);
								}
								
								messagesCount++;
							}
							
							// The prompt line is always added; with no lines it is the whole text,
							// "> _" or "> ".
							if (_showCursor)
							{
								if (messagesCount == 0)
								{
									_consoleLabel.setText("> _");
								}
								else
								{
									_consoleLabel.append("\r\n> _");
								}
							}
							else
							{
								if (messagesCount == 0)
								{
									_consoleLabel.setText("> ");
								}
								else
								{
									_consoleLabel.append("\r\n> ");
								}
							}
							
							if (_needScrollDown == true)
					    	{
								// Posted to the scroll view so the scroll runs after the new text
								// has been laid out.
								_consoleScrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										_consoleScrollView.fullScroll(View.FOCUS_DOWN);
									}
								});
								
								_needScrollDown = false;
					    	}
							
							// Flipped on every redraw, so the cursor blinks even when no lines
							// arrive.
							_showCursor = !_showCursor;
						}
					}
				});
			}
		}
	}
	
	/**
	 * The change is made on the UI thread, where the redraw also reads the list.
	 */
	private void addLine(final String line)
	{
		if (_settingsManager != null)
		{
			Activity activity = (Activity)_settingsManager.getContext();
			
			if(activity != null)
			{
				activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						_consoleContent.add(line);
						_needScrollDown = true;
					}
				});
			}
		}
	}
	
	/**
	 * Used as the dismiss listener for the alert dialogs, and called directly when the diagnostics
	 * console is closed; dialog may be null.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		onDialogClosed();
	}

}
