/*
 * Lets the user browse the device's folders and choose one as the value of a settings item. The
 * current value comes from a SettingsManager getter found by name through reflection and becomes
 * _curFolder. update() checks storage permission and then, on the UI thread, climbs to the nearest
 * existing ancestor of that folder, lists it and fills the list view. Tapping a directory row
 * makes it the current folder, redraws the list and reports the path to the value callback. If
 * permission is missing, the redraw is deferred to _externalStorageSelfPermissionCompleteHandler.
 */
package com.talnelia.ssa.menu.fragments.inputsFragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.fileBrowser.FileArrayAdapter;
import com.talnelia.ssa.lib.entries.FileBrowserItem;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.menu.models.PageItemModel;
import com.talnelia.ssa.managers.PermissionManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DirectoryInputFragment extends InputFragment {
	
	private TextView _directoryTextView;
	private ListView _fileListView;
	private File _curFolder;
	private Context _context;
	
    /**
     * Registered with PermissionManager only while a permission request is pending. On what 0 it
     * redraws and re-reports the stored value. For any message it then unregisters itself.
     */
    private final Handler _externalStorageSelfPermissionCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                {
                	update();
                	sendUpdateValueMessage(getStringValue());
                    break;
                }
            }
            PermissionManager.getInstance().setExternalStorageSelfPermissionCompleteHandler(null);
            
            return true;
        }
    });	    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.menu_directory_input_fragment, container, false);
		
		_directoryTextView = (TextView)rootView.findViewById(R.id.directoryTextView);
		
		_fileListView = (ListView)rootView.findViewById(R.id.fileListView);
		
		// Only directory rows react; tapping a file row does nothing. The "..." row carries the
		// parent path, so tapping it moves up one level.
		_fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileArrayAdapter adapter = (FileArrayAdapter) parent.getAdapter();
				if(adapter != null) {
					FileBrowserItem fileBrowserItem = adapter.getItem(position);
					String path;
					if (fileBrowserItem != null) {
						path = fileBrowserItem.getPath();
						File file = new File(path);
						if (file.isDirectory()) {
							_curFolder = file;
							update();					 
							sendUpdateValueMessage(_curFolder.getPath());
						}
					}
				}
			}
        });
		
		// setModel may run before the views exist, and then its update() returns early on the
		// null-view check. This replays the restore once the layout is inflated.
		if (_pageItemModel != null) {
			_curFolder = new File(getStringValue());

			update();
		}
		
		return rootView;
	}
	
	@Override
	public void setModel(PageItemModel pageItemModel) {
		super.setModel(pageItemModel);
		
		// Re-reads the stored value for the new model, so a folder browsed earlier but not saved
		// by the receiver is replaced by the stored one.
		String path = getStringValue();
		
		_curFolder = new File(path);
		
		update();
	}
	
	/**
	 * Looks up a public no-argument method on SettingsManager named "get" followed by the model id
	 * (id X gives getX) and invokes it on _settingsManager. A missing method, an invocation error
	 * or a non-String result all leave the value as "".
	 */
	private String getStringValue() {
		Method methodToFind = null;

		try {
			methodToFind = SettingsManager.class.getMethod("get" + _pageItemModel.id, (Class<?>[])null);
		} catch ( Exception nsme) {
		}

		String value = "";

		if (methodToFind != null) {
			try  {
				value = (String) methodToFind.invoke(_settingsManager, (Object[])null);
		    } catch ( Exception nsme ) {
		    }
		}
		
		return value;
	}

	/**
	 * Same lookup with "Default" appended to the name. It is used only when the root folder lists
	 * nothing.
	 */
	private String getDefaultStringValue() {
		Method methodToFind = null;

		try {
			methodToFind = SettingsManager.class.getMethod("get" + _pageItemModel.id + "Default", (Class<?>[])null);
		} catch ( Exception nsme) {
		}

		String value = "";

		if (methodToFind != null) {
			try  {
				value = (String) methodToFind.invoke(_settingsManager, (Object[])null);
		    } catch ( Exception nsme ) {
		    }
		}
		
		return value;
	}
	
	/**
	 * Does nothing until the model, both views and the folder are all set. Without permission it
	 * asks for it and leaves the redraw to the permission handler. With permission the listing
	 * runs on the UI thread of the settings manager's context, which must be an Activity.
	 */
	@Override
	public void update() {
		if(_pageItemModel != null && _fileListView != null && _directoryTextView != null && _curFolder != null) {
			
			boolean permissionCheck = PermissionManager.getInstance().checkExternalStorageSelfPermission();
	        
	        if(!permissionCheck) {
	        	PermissionManager.getInstance().setExternalStorageSelfPermissionCompleteHandler(_externalStorageSelfPermissionCompleteHandler);
	        	PermissionManager.getInstance().getExternalStorageSelfPermission();	        		
	        } else {			
				Activity activity = (Activity) _settingsManager.getContext();
	
				if (activity != null) {
			
					activity.runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							
							update(_curFolder);
						}
					});
				}
	        }
		}
	}

    /**
     * Walks up to the first existing ancestor: for /a/b/c with only /a existing, it tries /a/b and
     * then lists /a. A path whose parent is null ends the walk with root null, and nothing is
     * changed.
     */
    private void update(File root) {
    	
    	if(root != null) {
	    	
	    	boolean fileExist = root.exists();
	    	
	    	while(!fileExist) {
	    		String parentPath = root.getParent();
	    		
	    		if(parentPath != null && !parentPath.isEmpty()) {
	    	    	root = new File(parentPath);
	    			fileExist = root.exists();
	    		} else {
	    			root = null;
	    			fileExist = true;
	    		}
	    	}
	    	
	    	if(root != null) {
	        	_directoryTextView.setText(root.getPath());
	        	
	        	List<FileBrowserItem> directoryList = listDirectory(root);
	        	
	        	if(	directoryList != null) {
	        		// A folder other than the root always gets at least the "..." row, so an empty
	        		// list means "/" itself listed no entries. The default path then replaces the
	        		// current folder and is reported, and the list view keeps its old adapter.
	        		if(root.getPath().contentEquals("/") && directoryList.size() == 0) {
	            		String defaultPath = getDefaultStringValue();
	            		
	            		_curFolder = new File(defaultPath);
	            		
	            		sendUpdateValueMessage(defaultPath);
	        		} else {
	    	            // Needs setContext to have been called, because the adapter is built with
	    	            // _context.
	    	            FileArrayAdapter adapter  = new FileArrayAdapter(_context,R.layout.file_view, directoryList );
	    	            
	    	            _fileListView.setAdapter(adapter);
		        	}
	        	}
	    	}
    	}
    }	    
	        

    /**
     * Returns null when the file is null, _resources is unset, or the file is missing or not a
     * directory. Otherwise it returns directories sorted by FileBrowserItem's own ordering, then
     * files sorted the same way, with a "..." parent row at index 0 when a parent exists. It also
     * sets _curFolder, so a fallback ancestor becomes the current folder.
     */
    private List<FileBrowserItem> listDirectory( File file ) {
        List<FileBrowserItem> directories = null;   
        
        if(file != null && _resources != null) {
        	
        	if(file.exists()) {
	        	if(file.isDirectory()) {
	  	
	        	    _curFolder = file;
	        	    
	        	    directories = new ArrayList<FileBrowserItem>();
	        	    List<FileBrowserItem> files = new ArrayList<FileBrowserItem>();
	        	    File[] dirs = file.listFiles();
	        	    
	        	    if (dirs != null) {
		        	    // If any entry throws, entries added before it are kept and the rest are
		        	    // skipped.
		        	    try {
		    	            for (File currentFile : dirs) {
		    	                    Date lastModDate = new Date(currentFile.lastModified());
		    	                    DateFormat dateFormatInstance = DateFormat.getDateTimeInstance();
		    	                    String date_modify = dateFormatInstance.format(lastModDate);
		    	                    
		    	                    if (currentFile.isDirectory()) {
		    	                            // listFiles gives null for an unreadable folder, which
		    	                            // is counted as 0 items.
		    	                            File[] fileBuffer = currentFile.listFiles();
		    	                            int buf;
		    	                            
		    	                            if (fileBuffer != null)
		    	                            	buf = fileBuffer.length;
		    	                            else 
		    	                            	buf = 0;
		    	                            
		    	                            String num_item = String.valueOf(buf);
		    	                            
		    	                            // The singular label is used only for a count of 0; a
		    	                            // count of 1 gets the plural label.
		    	                            if (buf == 0) 
		    	                            	num_item = num_item + " " + _resources.getString(R.string.file_dialog_item_label);
		    	                            else 
		    	                            	num_item = num_item + " " + _resources.getString(R.string.file_dialog_items_label);
		    	                            
		    	                            directories.add(new FileBrowserItem(
		    	                            		currentFile.getName(), num_item, date_modify, 
		    	                            		currentFile.getAbsolutePath(),"directory_icon"));
		    	                           
		    	                    } else {
		    	                            files.add(new FileBrowserItem(
		    	                            		currentFile.getName(), currentFile.length() + " " 
		    	                            		+ _resources.getString(R.string.file_dialog_bytes_label), 
		    	                            		date_modify, currentFile.getAbsolutePath(),"file_icon"));
		    	                    }
		    	            }
		        	    } catch(Exception e) {
		        	    	
		        	    }
	        	    }
	        	    
	        	    Collections.sort(directories);
	        	    Collections.sort(files);        		
        		   
	        	    directories.addAll(files);
	        	    
	        	    if (file.getParent() != null) 
	        	    	directories.add(0, new FileBrowserItem("...",_resources.getString(R.string.file_dialog_paten_folder_label),"",
	        	    			file.getParent(),"directory_up"));
	        	}
        	}
        }
        
        return directories;
    }	    
    
	/**
	 * Sends message 1 carrying the new path, the model id as the parameter name and parameter type
	 * 3. Nothing is sent while no callback is set.
	 */
	private void sendUpdateValueMessage(String path) {
		
		if(_setNewValueFragmentMessageCallback != null) {
			Message message = _setNewValueFragmentMessageCallback.obtainMessage(1);
			
			com.talnelia.ssa.lib.events.Bundle bundle = new com.talnelia.ssa.lib.events.Bundle();
			
			bundle.putString("NewValue", path);
			bundle.putString("ParamName", _pageItemModel.id);
			bundle.putInt("ParamType", 3);
			
			message.setData(bundle);
			
			_setNewValueFragmentMessageCallback.sendMessage(message);
		}
	}

	/**
	 * Must be called before the folder is listed, since each adapter is built with this context.
	 */
	public void setContext(Context context) {
		_context = context;	
	}
}
