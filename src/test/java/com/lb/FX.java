package com.lb;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/**
 * Runs test code on the JavaFX thread.
 */
public class FX {
	static {
		// Runs once per JVM, on first use of the class; a second startup would throw.
		Platform.startup(() -> {});
		// Closing a test's last window must not stop the toolkit for later tests.
		Platform.setImplicitExit(false);
	}

	public static <T> T call(Callable<T> code) throws Exception {
		FutureTask<T> task = new FutureTask<>(code);
		Platform.runLater(task);
		// Exceptions thrown by the code come back wrapped in ExecutionException, and a hang fails
		// after 10 s.
		return task.get(10, TimeUnit.SECONDS);
	}

	public interface Code {
		void run() throws Exception;
	}

	public static void run(Code code) throws Exception {
		call(() -> {
			code.run();
			return null;
		});
	}

	/** Waits up to 10 s for the condition, checked on the JavaFX thread. */
	public static boolean waitFor(BooleanSupplier condition) throws Exception {
		// 200 checks 50 ms apart, each on the JavaFX thread.
		for (int i = 0; i < 200; i++) {
			if (call(condition::getAsBoolean))
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
