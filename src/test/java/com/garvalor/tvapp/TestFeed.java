package com.garvalor.tvapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.FeedStub;

/**
 * Starts the stand-in feed on a free port and points the app at it with feed.url.
 */
class TestFeed {

	static HttpServer start(Path data) throws Exception {
		HttpServer server = FeedStub.start(0, data);
		System.setProperty("feed.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/feeds/mobileapp.json");
		return server;
	}

	static HttpServer start() throws Exception {
		return start(Paths.get("stubs/data"));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
