package com.velnedex.satscada.gui2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

/**
 * Runs the program's views and tasks in tests: starts the JavaFX toolkit (under xvfb), loads a
 * view as the program does and hands back its controller, and keeps satscada.properties, which
 * the program auto-saves, as it was.
 */
class Fx
{
	private static final Path SETTINGS = Paths.get("satscada.properties");
	private static byte[] settings;

	static void start() throws Exception
	{
		try
		{
			Platform.startup(() -> {});
		}
		catch (IllegalStateException e)
		{
			// already started by another test class in this JVM
		}
		Platform.setImplicitExit(false);
		settings = Files.readAllBytes(SETTINGS);
	}

	static void restoreSettings() throws Exception
	{
		Files.write(SETTINGS, settings);
	}

	static <T> T onFx(Callable<T> task) throws Exception
	{
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		try
		{
			return future.get(30, TimeUnit.SECONDS);
		}
		catch (ExecutionException e)
		{
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	/** Lets the updates that tasks posted with runLater take place. */
	static void settle() throws Exception
	{
		onFx(() -> null);
	}

	/** Waits up to 10 s for a task started by a form to show its result. */
	static void waitFor(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 200 && !done.call(); i++)
			Thread.sleep(50);
		if (!done.call())
			throw new AssertionError("timed out");
	}

	static <T> T load(String view) throws Exception
	{
		return onFx(() ->
		{
			FXMLLoader loader = new FXMLLoader(Fx.class.getClassLoader().getResource(view));
			loader.load();
			return loader.getController();
		});
	}
}
