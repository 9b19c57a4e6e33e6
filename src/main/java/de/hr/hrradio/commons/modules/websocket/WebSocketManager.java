package de.hr.hrradio.commons.modules.websocket;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Holds one websocket connection, opened by the constructor. Events are passed on to the given
 * listener on OkHttp's thread. The client only receives; nothing is sent.
 */
public class WebSocketManager {

	private static final String LOG_TAG = "WebSocketManager";

	/**
	 * Normal closure, see RFC 6455.
	 */
	private static final int CLOSE_CODE_NORMAL = 1000;

	/**
	 * Shared by all connections, so they share OkHttp's threads and connection pool. Pings keep the
	 * connection alive and detect a dead one.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.pingInterval(30, TimeUnit.SECONDS)
			.build();

	private final WebSocketListener listener;

	private WebSocket webSocket;

	/**
	 * Starts true, so a manager that never opened a connection reports closed. Volatile because
	 * OkHttp's thread and callers both read and write it.
	 */
	private volatile boolean webSocketClosed = true;

	/**
	 * A null or invalid url opens nothing; the manager then counts as closed.
	 */
	public WebSocketManager(String url, WebSocketListener listener) {
		this.listener = listener;
		openWebSocketConnection(url);
	}

	private void openWebSocketConnection(String url) {
		if (url == null) {
			Log.w(LOG_TAG, "Keine WebSocket-URL vorhanden, es wird keine Verbindung aufgebaut");
			return;
		}
		try {
			Request request = new Request.Builder().url(url).build();
			// Set before newWebSocket, so a message arriving right away is not dropped as if the
			// connection were closed.
			webSocketClosed = false;
			webSocket = CLIENT.newWebSocket(request, new ForwardingListener());
		} catch (IllegalArgumentException e) {
			// Request.Builder.url throws IllegalArgumentException for a malformed URL. The flag is
			// set back so the manager counts as closed.
			webSocketClosed = true;
			Log.e(LOG_TAG, "WebSocket-URL ist ungültig: " + url, e);
		}
	}

	/**
	 * True before a connection was opened, after {@link #closeWebSocketConnection()} and once the
	 * connection was closed or failed.
	 */
	public boolean isWebSocketClosed() {
		return webSocketClosed;
	}

	public void closeWebSocketConnection() {
		// The flag is set first, so messages still in flight are dropped by the forwarding
		// listener.
		webSocketClosed = true;
		// webSocket stays null when no connection was opened, for example for a null or invalid
		// URL.
		if (webSocket != null) {
			webSocket.close(CLOSE_CODE_NORMAL, null);
		}
	}

	/**
	 * Marks the state and passes each event on. Messages arriving after a close asked for here are
	 * dropped, so a replaced connection does not deliver twice.
	 */
	private class ForwardingListener extends WebSocketListener {

		@Override
		public void onOpen(WebSocket webSocket, Response response) {
			Log.i(LOG_TAG, "WebSocket geöffnet");
			listener.onOpen(webSocket, response);
		}

		@Override
		public void onMessage(WebSocket webSocket, String text) {
			if (!webSocketClosed) {
				listener.onMessage(webSocket, text);
			}
		}

		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			webSocketClosed = true;
			// The server closes: answer, so the connection is closed on both sides.
			webSocket.close(CLOSE_CODE_NORMAL, null);
			listener.onClosing(webSocket, code, reason);
		}

		@Override
		public void onClosed(WebSocket webSocket, int code, String reason) {
			webSocketClosed = true;
			Log.i(LOG_TAG, "WebSocket geschlossen: " + code);
			listener.onClosed(webSocket, code, reason);
		}

		@Override
		public void onFailure(WebSocket webSocket, Throwable t, Response response) {
			webSocketClosed = true;
			Log.e(LOG_TAG, "WebSocket-Fehler", t);
			listener.onFailure(webSocket, t, response);
		}
	}
}
