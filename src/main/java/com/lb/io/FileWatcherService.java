/*
 * Delivers modify and delete events for single files to listeners on the JavaFX thread. One shared
 * instance owns a WatchService and a daemon thread, started in the constructor, that blocks on it.
 * Listeners register per file path, while the file's parent directory is what gets registered with
 * the service. The thread resolves each event's relative name against its directory and hands the
 * event to that path's listeners through Platform.runLater.
 */
package com.lb.io;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javafx.application.Platform;

/**
 * Tells listeners, on the JavaFX thread, when a watched file is modified or deleted.
 */
public class FileWatcherService {
	public interface EventListener {
		void onFileWatchEvent(WatchEvent.Kind event, Path path);
	}

	private static FileWatcherService instance;
	private WatchService watchService = FileSystems.getDefault().newWatchService();
	/**
	 * An event reaches listeners only if the directory-resolved path equals the path given to
	 * addListener.
	 */
	private Map<Path, Set<EventListener>> listeners = new ConcurrentHashMap<>();

	private FileWatcherService() throws IOException {
		Thread thread = new Thread(this::watch);
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized FileWatcherService getInstance() throws IOException {
		if (instance == null)
			instance = new FileWatcherService();
		return instance;
	}

	public void addListener(EventListener listener, Path path) throws IOException {
		// Registering a directory that is already registered returns its existing key, so several
		// files in one folder share one key.
		path.getParent().register(watchService, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
		listeners.computeIfAbsent(path, p -> new CopyOnWriteArraySet<>()).add(listener);
	}

	public void removeListener(EventListener listener, Path path) {
		Set<EventListener> watching = listeners.get(path);
		if (watching != null)
			watching.remove(listener);
	}

	private void watch() {
		while (true) {
			WatchKey key;
			try {
				key = watchService.take();
			} catch (InterruptedException e) {
				return;
			}
			for (WatchEvent<?> event : key.pollEvents()) {
				if (event.kind() == StandardWatchEventKinds.OVERFLOW)
					continue;
				// The context is the name relative to the watched directory, so directory /a with
				// event b.txt gives /a/b.txt.
				Path path = ((Path) key.watchable()).resolve((Path) event.context());
				for (EventListener listener : listeners.getOrDefault(path, Set.of()))
					Platform.runLater(() -> listener.onFileWatchEvent(event.kind(), path));
			}
			// Without reset the key is not queued again, and no further events for that directory
			// arrive.
			key.reset();
		}
	}
}
