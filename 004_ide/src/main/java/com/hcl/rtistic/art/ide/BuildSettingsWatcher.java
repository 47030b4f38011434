package com.hcl.rtistic.art.ide;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hcl.rtistic.art.ide.codegen.AllRTBuildSettings;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A class to monitor changes to ART build settings in one or more folders.
 */
public class BuildSettingsWatcher extends Thread {

	/**
	 * The thread is named so it can be told apart from others; run() keeps looping until it is
	 * interrupted or an exception ends it.
	 */
	public BuildSettingsWatcher() {
		super("BuildSettingsWatcher");
	}

	/** The name of build settings file. */
	public static String build_settings_file = "art_build_settings.json";

	/**
	 * The name of the folder that contains the build settings file. This is the standard folder name used by
	 * Visual Studio Code.
	 */
	public static String vscode_folder = ".vscode";

	/** Maps the WatchKey for a watch folder with the actual folder that is being watched. */
	private Map<WatchKey, Path> mapKeyPath = new HashMap<WatchKey, Path>();

	/** Maps the watched folder path to the WatchKey for the folder. */
	private Map<Path, WatchKey> mapPathKey = new HashMap<Path, WatchKey>();

	/**
	 * Keeps track of all files that have changed since we last run through out processing loop. Multiple changes to
	 * the same file will be merged.
	 */
	private HashSet<Path> changedFiles = new HashSet<Path>();

	/** The timer that delays the processing of changed files. */
	private Timer changedFileTimer = null;

	/** Lock to avoid concurrent access to {@link #foldersToAdd} and {@link #foldersToRemove}. */
	private final Object lock = new Object();

	/** The folders to be added to the watch service. */
	private List<Path> foldersToAdd = new ArrayList<Path>();

	/** The folders to be removed from the watch service. */
	private List<Path> foldersToRemove = new ArrayList<Path>();

	/** List of registered listeners for build settings changes. */
	private List<IBuildSettingsListener> buildSettingsListeners = new ArrayList<IBuildSettingsListener>();

	/**
	 * Adds a listener to the watch service for changes
	 *
	 * @param listener the listener
	 */
	public void addBuildSettingsListener(IBuildSettingsListener listener) {
		// The listener list is not synchronized; it is read on the timer thread in
		// processModifiedFiles, so listeners should be added before events start arriving.
		this.buildSettingsListeners.add(listener);
	}

	/**
	 * Adds a list of folders to the folder watch service.
	 *
	 * @param addFoldersToWatch the list of folders to watch.
	 */
	public void addWatchFolders(List<Path> addFoldersToWatch) {

		// Callers only queue folders here. Registration happens on the watcher thread in
		// updateWatchFolders, so only run() touches the WatchService and the key maps.
		synchronized (this.lock) {
			foldersToAdd.addAll(addFoldersToWatch);
		}
	}

	/**
	 * Removes a list of folders from the folder watch service.
	 *
	 * @param removeFoldersToWatch the list of folders to no longer watch.
	 */
	public void removeWatchFolders(List<Path> removeFoldersToWatch) {

		synchronized (this.lock) {
			foldersToRemove.addAll(removeFoldersToWatch);
		}
	}

	/**
	 * Called to process any add or remove requests the folder watcher.
	 *
	 * @param watcher the watch service.
	 */
	private void updateWatchFolders(WatchService watcher) {

		synchronized (this.lock) {

			// If there are new watch folders, then we must add them.
			if (!foldersToAdd.isEmpty()) {
				// The loop works on a copy because entries are removed from foldersToAdd inside
				// it. Removing from the list being iterated would throw
				// ConcurrentModificationException.
				List<Path> toBeAdded = new ArrayList<Path>(foldersToAdd);
				for (Path watchFolder : toBeAdded) {
					// A folder that does not exist is dropped from the pending list without being
					// registered, and it is not tried again.
					if (Files.exists(watchFolder)) {
						try {
							WatchKey key = watchFolder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
									StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
							mapKeyPath.put(key, watchFolder);
							mapPathKey.put(watchFolder, key);
						} catch (IOException e) {
							// Keep the folder pending so that registering it is tried again later.
							continue;
						}
					}
					// Reached on success and for missing folders. A folder whose registration
					// threw IOException skipped this line and stays pending.
					foldersToAdd.remove(watchFolder);
				}
			}

			// If there are folders to be removed, then we must cancel them.
			if (!foldersToRemove.isEmpty()) {
				for (Path watchFolder : foldersToRemove) {
					// A folder that was never registered, for example because it was missing when
					// added, has no key. With assertions disabled it is just skipped.
					WatchKey key = mapPathKey.get(watchFolder);
					if (key == null) {
						assert (false);
						continue;
					}
					key.cancel();
				}
				foldersToRemove.clear();
			}
		}
	}

	/**
	 * Performs arbitrary processing of a watch event. This is called for interesting events in {@link #run()}.
	 *
	 * @param file the file that caused the event.
	 */
	private synchronized void onFileNotification(Path file) {

		// The set merges repeated events for the same path into one entry per delay window.
		changedFiles.add(file);

		// Every new event restarts the 500 ms delay, so processing runs only after 500 ms without
		// further events.
		if (changedFileTimer != null) {
			changedFileTimer.cancel();
		}

		// Wait for a bit before processing the change in order to give other processes or threads
		// which might access the file some time to release it before we access again.
		changedFileTimer = new Timer();
		changedFileTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				processModifiedFiles();
			}
		}, 500);
	}

	/**
	 * Called once a change to a build settings file has been detected.
	 */
	private synchronized void processModifiedFiles() {

		boolean notifiedListeners = false;

		Set<Path> deletedBuildSettingFiles = new HashSet<Path>();

		// The build settings files that must be parsed and whose changes must be notified to the listeners
		Set<Path> buildSettingsFilesToNotifyAbout = new HashSet<Path>();

		for (Path modifiedFile : changedFiles) {

			Path buildSettingsPath = null;

			// A change of the vs code folder itself may mean that the build settings file inside it appeared or
			// disappeared.
			if (modifiedFile.endsWith(vscode_folder)) {

				// If the folder is still there, then add it to the folder watcher.
				if (Files.exists(modifiedFile)) {
					// The folder only goes on the pending list, so it is registered on the next
					// pass of run(). This is how a .vscode folder created after its parent was
					// registered gets watched.
					addWatchFolders(Arrays.asList(modifiedFile));
				}

				// If the build settings file already exists, then reparse it.
				buildSettingsPath = Paths.get(modifiedFile.toString(), BuildSettingsWatcher.build_settings_file);
				if (!Files.exists(buildSettingsPath)) {
					buildSettingsPath = null;
				}
			} else if (modifiedFile.endsWith(build_settings_file)) {

				// If the file does not exist anymore, then we notify about a deletion
				if (!Files.exists(modifiedFile)) {
					deletedBuildSettingFiles.add(modifiedFile);
				} else {

					// This must be the build settings file and the file still exists, so
					// reparse and notify the listeners.
					buildSettingsPath = modifiedFile;
				}
			} else if (modifiedFile.toString().toLowerCase().endsWith(".tcjs")) {
				for (IBuildSettingsListener listener : this.buildSettingsListeners) {
					listener.transformationConfigurationChanged(modifiedFile);
				}
				notifiedListeners = true;
			}

			if (buildSettingsPath != null) {
				buildSettingsFilesToNotifyAbout.add(buildSettingsPath);
			}
		}

		// Because this is a set, each settings file is parsed once per batch, even if both it and
		// its .vscode folder changed.
		for (Path buildSettingsPath : buildSettingsFilesToNotifyAbout) {

			try {

				// Read and parse the JSON file
				String content = Files.readString(buildSettingsPath);
				Gson gson = new Gson();
				AllRTBuildSettings buildSettings = gson.fromJson(content, AllRTBuildSettings.class);

				// Notify listeners.
				for (IBuildSettingsListener listener : this.buildSettingsListeners) {
					listener.buildSettingsChanged(buildSettingsPath, buildSettings);
				}

				notifiedListeners = true;

			} catch (IOException io) {
				assert (false) : "Failed to read build settings file: " + buildSettingsPath.toString();
				LogFileManager.getInstance().printError(io);
			} catch (JsonParseException jpe) {
				LogFileManager.getInstance().printError(jpe);
			}
		}

		// The batch is cleared only after processing. Events that arrive meanwhile wait on the
		// monitor and form the next batch.
		changedFiles.clear();

		// Only if there was no other reason to notify the listeners, we notify them about deleted build settings files.
		if (!notifiedListeners) {
			for (Path deletedBuildSettingFile : deletedBuildSettingFiles) {
				for (IBuildSettingsListener listener : this.buildSettingsListeners) {
					listener.buildSettingsDeleted(deletedBuildSettingFile);
				}
			}
		}
	}

	@Override
	public void run() {

		try {

			// Create a new watch service.
			try (WatchService watcher = FileSystems.getDefault().newWatchService()) {

				while (true) {

					// Record any pending changes about the folders we have to watch
					this.updateWatchFolders(watcher);

					// Wait for a key to become available
					WatchKey key;
					try {
						// A timed poll is used instead of take so that queued folders get
						// registered within about 500 ms even when no events arrive.
						key = watcher.poll(500, TimeUnit.MILLISECONDS);
					} catch (InterruptedException x) {
						// An interrupt propagates to the outer catch, which logs it and ends the
						// thread.
						throw x;
					}

					if (key == null) {

						// This will typically occur when we time out
						Thread.yield();
						continue;
					}

					for (WatchEvent<?> event : key.pollEvents()) {

						WatchEvent.Kind<?> kind = event.kind();

						// Overflow events are ignored
						if (kind == StandardWatchEventKinds.OVERFLOW) {
							if (!key.reset()) {
								break;
							}
							Thread.yield();
							continue;
						}

						@SuppressWarnings("unchecked")
						WatchEvent<Path> ev = (WatchEvent<Path>) event;
						Path filename = ev.context();
						String strFileName = filename.toString();

						// Check if this is one of the files we are interested in
						if (kind == StandardWatchEventKinds.ENTRY_CREATE
								|| kind == StandardWatchEventKinds.ENTRY_DELETE
								|| kind == StandardWatchEventKinds.ENTRY_MODIFY) {

							// Only the last name element is compared. The event context is
							// relative to the watched folder, so the full path is rebuilt from
							// mapKeyPath below.
							if (strFileName.equals(build_settings_file) || strFileName.equals(vscode_folder)
									|| strFileName.endsWith(".tcjs")) {

								// This is one of the files we are interested in, lets retrieve its full path.
								Path path = this.mapKeyPath.get(key);
								// For example, folder "/ws/.vscode" and context
								// "art_build_settings.json" give
								// "/ws/.vscode/art_build_settings.json".
								Path filePath = Path.of(path.toString(), filename.toString());

								// Pass on notification to any interested parties
								this.onFileNotification(filePath);
							}
						}

						// reset returns false once the key is cancelled or its folder is gone; any
						// remaining events of this batch are then dropped.
						boolean valid = key.reset();
						if (!valid) {
							// The key is no longer valid, so no further events can be received for it.
							break;
						}
					}
					Thread.yield();
				}
			}
		} catch (Exception ex) {
			assert (false) : "BuildSettingsWatcher terminated unexpectedly";
			LogFileManager.getInstance().printError(ex);
		}

	}
}
