package com.qualcomm.denali.contextEngineService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManager;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManagerAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.PreferencePersistance;
import com.qualcomm.denali.contextEngineService.dataAbstraction.PreferencePersistanceAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManager;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManagerAndroidImpl;
import com.qualcomm.denali.cxsinterface.ContextEngineSignalInterface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * 
 * This class handles the loading and maintenance of the Denali plugin configuration.
 * 
 * <p>The configuration loads the <code>denalicontextengine.cfg</code> configuration file, looks up
 * each plugin, creates an instance of that plugin, registers the plugin instance with the
 * service, and uses that instance to make calls into the plugin implementation. <p>
 *
 */
public class DenaliContextEngineConfiguration 
{
	public static final Logger privateLogger = ProximityPreferences.createLogger(DenaliContextEngineConfiguration.class.getName());
	private Vector<PluginEntry> plugins;
	
	private static final class PluginEntry {
		public String pluginClass;
		public DenaliContextEnginePlugin plugin;
		public boolean enabled;
		public String config[][];
		
		PluginEntry(String line) {
			// For example, "a.b.Plugin,enabled,computeIntervalMS,3600000" gives class
			// "a.b.Plugin", enabled true and one config pair. Pairs are taken from the remaining
			// tokens two at a time, so an odd trailing token is dropped. The class name is not
			// trimmed, unlike the enabled flag. A line without a comma counts as disabled.
			String tokens[] = line.split(",");
			plugin = null;
			int t = 0;
			pluginClass = new String(tokens[t++]);
			enabled = t < tokens.length && "enabled".equalsIgnoreCase(new String(tokens[t++]).trim());
			config = new String[(tokens.length-t)/2][2];
			for (int i = 0; i < config.length; ++i) {
				config[i][0] = new String(tokens[t++]);
				config[i][1] = new String(tokens[t++]);
			}
		}
	}
	
	public DenaliDBAdapter _dbAdapter;	
	public ContextEngineSignalInterface _signalEmitter;
	
	// Data members for the periodic processing code.
	private final DenaliContextEngineService service;
	private final Context context;
	private final DenaliContextEngineAlarmReceiver alarmReceiver;
	
	// Processing and reconfiguration requests are posted to this handler so that they
	// run one after another on its thread and onReceive() does not block.
	private void requestReconfigure() {
		_taskProcessor.sendEmptyMessage(MESSAGE_RECONFIGURE);
	}
	private static final int MESSAGE_COMPUTE = 1;
	private static final int MESSAGE_RECONFIGURE = 2;
	private static final int MESSAGE_EDITRECONFIGURE = 3;
	/**
	 * Bound to the looper of the constructing thread; compute and reconfigure messages run there
	 * one at a time, never concurrently.
	 */
	public Handler _taskProcessor = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_COMPUTE:
				ProcessPlugins();
				break;
			case MESSAGE_RECONFIGURE:
				Reconfigure();
				break;
			case MESSAGE_EDITRECONFIGURE:
				ReconfigureAndDropDatabase();
				break;
			}
		}
	};
	
	private final PreferencePersistance preferences;
	  
	public class DenaliContextEngineAlarmReceiver extends BroadcastReceiver 
	{
	  @Override
		public void onReceive(Context context, Intent intent) 
		{
	  	_taskProcessor.sendEmptyMessage(MESSAGE_COMPUTE);
	  }
	}	
	
	public DenaliContextEngineConfiguration(DenaliContextEngineService service, 
																	Context context) 
	{
		this.service         = service;
		this.context         = context;
		this.plugins         = new Vector<PluginEntry>();
		createLocationFixFactory();
		WifiManagerAndroidImpl.createNewManager(this.context);
		BluetoothManagerAndroidImpl.createNewManager(this.context);
		
		
		//Start the main loop based on the android alarm manager
		preferences	= new PreferencePersistanceAndroidImpl(this.context);
	  alarmReceiver = new DenaliContextEngineAlarmReceiver();
	  IntentFilter iF = new IntentFilter(alarmAction());
		this.context.registerReceiver(alarmReceiver, iF);
		
		initDatabase();
	}
	
	private void initDatabase() {
		_dbAdapter = new DenaliDBAdapter(context, new DenaliDBNotifier() {
			@Override
      public final void DatabaseChanged(String table) {
				// Listeners are told only once a signal emitter has been set.
				if (null != _signalEmitter)
					_signalEmitter.ContextEngineUpdate();				
			}
		});
		_dbAdapter.open();
		_dbAdapter.recordComponentVersion(getClass().toString(), "1.0.0a1");
	}
	
  public void createLocationFixFactory() {
    try {
      // select the location fix factory if its class is present
      Object params[] = { context };
      // Called by reflection so the factory class is optional; any failure, including its absence,
      // is ignored.
      Class.forName("com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl")
        .getDeclaredMethod("createNewFactory", Context.class)
        .invoke(null, params);
    } catch (Exception e) {
    }
  }
	
	public void Shutdown() {
		// release persistant resources here.
		_dbAdapter.close();
		context.unregisterReceiver(alarmReceiver);
		Intent aIntent = new Intent(alarmAction()).setPackage(context.getPackageName());
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0, aIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		// Closes the shared managers created in the constructor.
		LocationFactory.close();
		WifiManager.close();
		BluetoothManager.close();
	}
	
	
	
	/*
	 * Each non-empty line that does not start with ';' describes one plugin:
	 * pluginClass,enabled[,key,value]...
	 */
	public Boolean ReadConfigurationFile() {
		// initialize the configuration value stream.
		InputStream configStream = null;
		// The packaged asset properties/denalicontextengine.cfg wins, and the classpath resource
		// is the fallback. With neither, no plugins are added and true is still returned.
		if (  (configStream = openConfigStream())  ==  null) 
			configStream = getClass().getResourceAsStream("denalicontextengine.cfg");
		
		if (configStream != null) {
			DataInputStream inputStream = null;
			try {
				inputStream = new DataInputStream(new BufferedInputStream(configStream));
				
				// read in the initialization data lines.
				String line;
				try {
					while (( line = inputStream.readLine() ) != null) {
						if (line.length() > 0 && !line.startsWith(";")) {
						  PluginEntry pluginEntry = new PluginEntry(line);
						  // A stored preference for the class overrides the file's enabled flag,
						  // which acts only as the default. Only enabled entries are kept.
						  if (preferences.getBoolean(pluginEntry.pluginClass, pluginEntry.enabled))
						    plugins.add(pluginEntry);
						}
					}
				} catch (IOException ex) {
				} finally {
					inputStream.close();
				}
			} catch (EOFException ex) {
			} catch (IOException ex) {
			}
		}
		
		return true;
	}
	
	private InputStream openConfigStream() {
	  InputStream configStream = null;
    try {
      String apkRoot = "properties";
      String configName = "denalicontextengine.cfg";
      String assetName = apkRoot+"/"+configName;
      configStream = context.getAssets().open(assetName);
    } catch (IOException ex) {
    }
	  return configStream;
	}
	
	public Boolean Reconfigure() {
	  Vector<PluginEntry> prevPlugins = plugins;
	  plugins = new Vector<PluginEntry>();
	  if ( ReadConfigurationFile() ) {
	    // Running instances are moved into the new entries before StartPlugins runs, and
	    // StartPlugins only instantiates entries that have no plugin. Swapping the two calls would
	    // create a second instance of plugins that are still running.
	    stopRemovedPlugins(prevPlugins);
	    StartPlugins();
	  } else {
	    plugins = prevPlugins;
	  }
	  return true;
	}
	
  public boolean ReconfigureAndDropDatabase() {
    Vector<PluginEntry> prevPlugins = plugins;
    plugins = new Vector<PluginEntry>();
    if ( ReadConfigurationFile() ) { 
      stopRemovedPlugins(prevPlugins);
      // The old adapter is closed before the database is dropped, and initDatabase then opens a
      // fresh one.
      _dbAdapter.close();
      _dbAdapter.drop();
      preferences.clear();
      initDatabase();
      // The kept instances use the closed adapter: stop them and read the file afresh.
      for (PluginEntry plugin : plugins) if (plugin.plugin != null) plugin.plugin.stop();
      plugins = new Vector<PluginEntry>();
      // Preferences were cleared above, so this read uses only the file's enabled flags.
      ReadConfigurationFile();
      StartPlugins();
    } else {
      plugins = prevPlugins;
    }
    return true;
  }
	private void stopRemovedPlugins(Vector<PluginEntry> plugins) {
    // stop the plugins that were not reassigned in the reconfigure operation
    for (PluginEntry plugin : plugins) {
      boolean stop = true;
      for (PluginEntry pluginEntry : this.plugins) {
        // Class names match ignoring case.
        if (pluginEntry.pluginClass.equalsIgnoreCase(plugin.pluginClass)) {
          stop = false;
          pluginEntry.plugin = plugin.plugin;
        }
      }
      
      // An entry whose class failed to load has no plugin to stop.
      if (stop && plugin.plugin != null) {
        plugin.plugin.stop();
        service.unregisterPlugin(plugin.pluginClass);
      }
    }
	}
	
	public void StartPlugins() {
		for (PluginEntry pluginEntry : this.plugins) {
			try {
			  if (null != pluginEntry.plugin) {
			    pluginEntry.plugin.setConfig(pluginEntry.config);
			  } else {
          pluginEntry.plugin = (DenaliContextEnginePlugin) Class.forName(pluginEntry.pluginClass).newInstance();
          pluginEntry.plugin.init(this.context, _dbAdapter);
          pluginEntry.plugin.setConfig(pluginEntry.config);
          pluginEntry.plugin.start();
				
	  			service.registerPlugin(pluginEntry.pluginClass, pluginEntry.plugin);
			  }
			} catch (ClassNotFoundException e) {
			} catch (IllegalAccessException e) {
			} catch (InstantiationException e) {
			}
		}
		
		// do the initial compute pass to trigger other updates.
		_taskProcessor.sendEmptyMessage(MESSAGE_COMPUTE);
	}
	
	public void ProcessPlugins() {
		long nextComputeTimeUnixMS = -1;
		for (PluginEntry pluginEntry : this.plugins) {
			try {
				// A plugin that throws is skipped for this round and does not affect the others'
				// scheduling.
				long computeTimeUnixMS = pluginEntry.plugin.process();
				if (computeTimeUnixMS >= 0) {
				  if (nextComputeTimeUnixMS == -1)
				    nextComputeTimeUnixMS = computeTimeUnixMS;
				  else
				    nextComputeTimeUnixMS = Math.min(nextComputeTimeUnixMS, computeTimeUnixMS);
				}
			} catch (Exception e) {
			}
		}
		// schedule the next run as the max of half an hour from now and whatever is selected by the plugins.
		nextComputeTimeUnixMS = Math.max(nextComputeTimeUnixMS, System.currentTimeMillis()+(1000*60*30));
		
		Intent aIntent = new Intent(alarmAction());
 		aIntent.setPackage(context.getPackageName());
    // The same action, package and request code 0 give one pending intent, so each round replaces
    // the previous alarm instead of adding one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, aIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, nextComputeTimeUnixMS, pendingIntent);
	}
	
	private String alarmAction() {
		// Prefixed with the package name so the action differs per app. The receiver registered in
		// the constructor filters on this same string.
		return context.getPackageName() + "." + "com.qualcomm.denali.ContextEngineService.ProcessPlugins";
	}
	
	public void StopPlugins() {
		for (PluginEntry ssPlugin : this.plugins) {
			if (ssPlugin.plugin != null) ssPlugin.plugin.stop();
			service.unregisterPlugin(ssPlugin.pluginClass);
		}
	}
	
	public void enablePlugins(List<String> pluginClasses) {
	  for (String pluginClass : pluginClasses) {
	    preferences.setBoolean(pluginClass, true);
	  }
	  requestReconfigure();
	}
	
  public void disablePlugins(List<String> pluginClasses) {
    for (String pluginClass : pluginClasses) {
      preferences.setBoolean(pluginClass, false);
    }
    requestReconfigure();
  }
  
	public void disablePluginsAndDropDatabase(List<String> pluginClasses) {
    for (String pluginClass : pluginClasses) {
      preferences.setBoolean(pluginClass, false);
    }
    _taskProcessor.sendEmptyMessage(MESSAGE_EDITRECONFIGURE);
	}
}
