/*
 * Serves as the MIDlet entry point and runs background HTTP GET requests. startApp builds the
 * GameData engine and starts its thread on the first call and resumes it later; pauseApp pauses
 * it, and destroyApp saves two stores and sets the global flag that stops retries. startRequest
 * queues a request type and its arguments under the object lock and starts a worker thread on run.
 * The worker builds a URL for type 8, 9 or 10, reads the response into a buffer, retries on
 * failure and leaves a status in state[1]. Callers poll that status and collect a fetched body
 * once through takeResult.
 */
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDlet;

public class SnoopyRedBaron extends MIDlet implements Runnable {

	private GameData engine;
	/**
	 * Shared by callers and worker: [0] worker running, [1] status (1 queued, 2 running, 3 done, 4
	 * failed, 5 cancelled), [2] active type, [3] queued type, [4] retry count, [6] error kind, [7]
	 * body length, [8] first-attempt time, [10] cancel flag.
	 */
	public int[] state;
	/**
	 * Body of the last accepted type 8 or 9 request, cleared by resetRequest.
	 */
	private Object cachedData;
	/**
	 * Arguments of the running request; pendingArgs holds those queued with state[3] until the
	 * worker takes them under the lock.
	 */
	private String[] args;
	private String[] pendingArgs;

	private String moreGamesUrl = null;

	private String comicUrl = null;

	private HttpConnection connection;

	public String pendingUrl;

	/**
	 * Incremented each time startRequest starts a worker, so an older worker can spot a newer one.
	 */
	int requestId;
	int lastCompletedId;

	public SnoopyRedBaron() {
		state = new int[11];
		requestId = 0;
		lastCompletedId = 0;
	}

	public void startApp() {
		try {
			if (engine == null) {
				engine = new GameData(this);
				try {
					// The engine feature is enabled only when the property is present; a missing
					// value or a failed lookup leaves it off.
					comicUrl = getAppProperty("NAMCO-COMIC-URL");
					if (comicUrl != null) engine.comicsEnabled = true;
				} catch (Exception e) { engine.comicsEnabled = false; }
				try {
					moreGamesUrl = getAppProperty("NAMCO-MORE-GAMES");
					if (moreGamesUrl != null) engine.moreGamesEnabled = true;
				} catch (Exception e) { engine.moreGamesEnabled = false; }
				new Thread(engine).start();
			} else {
				engine.resume();
			}
		} catch (Exception e) {
		} catch (Error e) { }
	}

	public void pauseApp() {
		try {
			engine.pause();
		} catch (Exception e) {
		} catch (Error e) { }
	}

	public void destroyApp(boolean unconditional) {
		if (engine != null) {
			// The stores are saved before globals[15] is set, and run checks that flag before
			// retrying or taking a queued request.
			engine.saveStore("redGMD");
			engine.saveStore("redSTA");
			GameData.globals[15] = 1;
		}
		notifyDestroyed();
	}

	public void run() {
		boolean errorOccurred = false;
		String acceptType;
		String url;
		int currentRequestId;

		{
			currentRequestId = requestId;
			try {
				state[1] = 2;

				// The queued request is taken only when state[4] is 0; a retry reuses the current
				// type and arguments.
				if (state[4] == 0 && state[3] != 0) {
					synchronized (this) {
						state[2] = state[3];
						state[3] = 0;

						args = pendingArgs;
						pendingArgs = null;
					}
				}

				try {
					Thread.currentThread(); 
					// Waits 150 ms before each attempt, retries included.
					Thread.sleep(150);
				} catch (Exception e) { }

				acceptType = "binary/octet-stream";
				errorOccurred = false;

				try {
					// Arguments are read by position: [0] id, [1] maximum id, [2] type, [3] size;
					// a missing element throws and sets error kind 1, and an unknown type sets
					// error kind 2.
					switch (state[2]) {
					case 8:
						url = comicUrl + "query.php?fn=getcomicbyid";
						url += "&id=" + args[0];
						url += "&type=" + args[2];
						url += "&size=" + args[3];
						break;
					case 9:
						url = comicUrl + "query.php?fn=getnextcomic";
						url += "&id=" + args[0];
						url += "&maxid=" + args[1];
						url += "&type=" + args[2];
						url += "&size=" + args[3];
						break;
					case 10:
						url = comicUrl + "query.php?fn=poststat";
						// pack the two stored timestamp halves into one long
						byte[] timestamp = new byte[8];
						long timestampLong = 0;
						timestamp[0] = (byte)(0xFF & GameData.globals[127] >>> 56);
						timestamp[1] = (byte)(0xFF & GameData.globals[127] >>> 48);
						timestamp[2] = (byte)(0xFF & GameData.globals[127] >>> 40);
						timestamp[3] = (byte)(0xFF & GameData.globals[127] >>> 32);
						timestamp[4] = (byte)(0xFF & GameData.globals[128] >>> 24);
						timestamp[5] = (byte)(0xFF & GameData.globals[128] >>> 16);
						timestamp[6] = (byte)(0xFF & GameData.globals[128] >>> 8);
						timestamp[7] = (byte)(0xFF & GameData.globals[128]);
						// Puts the eight bytes back in big-endian order, with timestamp[0] as the
						// top byte.
						for (int i = 7; i >= 0; i--) {
							timestampLong |= (0xFFL & timestamp[7 - i]) << (i << 3);
						}
						url += "&fal=" + timestampLong;
						// Each optional parameter is added only while its flag is nonzero; flag 7
						// adds stats 7 to 14, each followed by a comma.
						if (engine.statFlags[0] != 0) url += "&v=0.6.1";
						if (engine.statFlags[3] != 0) url += "&al=" + Integer.toString(GameData.getStat(3));
						if (engine.statFlags[4] != 0) url += "&au=" + Integer.toString(GameData.getStat(4));
						if (engine.statFlags[5] != 0) url += "&cv=" + Integer.toString(GameData.getStat(5));
						if (engine.statFlags[6] != 0) url += "&cp=" + Integer.toString(GameData.getStat(6));
						if (engine.statFlags[7] != 0) {
							url += "&apc=";
							for (int i = 0; i < 8; i++) {
								url += Integer.toString(GameData.getStat(i + 7)) + ",";
							}
						}
						break;
					default:
						url = null;
						errorOccurred = true;
						state[6] = 2;
						break;
					}
				} catch (Exception e) {
					url = null;
					errorOccurred = true;
					state[6] = 1;
				}

				if (url != null) {
					InputStream httpStream = null;
					this.connection = null;
					int contentLength;
					try {
						// The start time is set on the first attempt only, kept across retries and
						// cleared once the request ends.
						if (state[8] <= 0) {
							state[8] = (int)(System.currentTimeMillis() & Integer.MAX_VALUE);
						}
						this.connection = (HttpConnection) Connector.open(url, Connector.READ, true);
						this.connection.setRequestProperty("Accept", acceptType);
						this.connection.setRequestMethod(HttpConnection.GET);
						httpStream = this.connection.openInputStream();
						contentLength = -1;
						state[7] = contentLength;
						// The cancel flag is checked after opening, after reading the length and
						// after reading the body; a cancel closes the stream and connection, marks
						// the worker as not running, sets status 5 and returns.
						if (state[10] != 0) {
							try { httpStream.close(); } catch (Exception e6) { }
							try { this.connection.close(); } catch (Exception e7) { }
							state[0] = 0;
							state[9] = 0;
							state[1] = 5;
							state[4] = 0;
							return;
						}
						try {
							contentLength = (int)this.connection.getLength();
							state[7] = contentLength;
						} catch (Exception e) { }
						if (state[10] != 0) {
							try { httpStream.close(); } catch (Exception e6) { }
							try { this.connection.close(); } catch (Exception e7) { }
							state[0] = 0;
							state[9] = 0;
							state[1] = 5;
							state[4] = 0;
							return;
						}
						// The length comes from getLength, then from the Content-Length header,
						// and falls back to an 80000-byte buffer.
						if (state[7] <= 0) {
							try {
								contentLength = this.connection.getHeaderFieldInt("Content-Length", 0);
								state[7] = contentLength;
							} catch (Exception e) { }
						}
						if (state[7] <= 0) state[7] = 80000;
						int bytesProcessed = 0;
						contentLength = 0;
						byte[] responseBuffer = new byte[state[7]];
						if (state[7] > 0) {
							// Reads until the buffer is full or read returns -1, so a fallback
							// buffer bigger than the body keeps zero bytes after it.
							while (contentLength != state[7] && bytesProcessed != -1) {
								bytesProcessed = httpStream.read(responseBuffer, contentLength, state[7] - contentLength);
								contentLength += bytesProcessed;
							}
						}
						if (state[10] != 0) {
							try { httpStream.close(); } catch (Exception e6) { }
							try { this.connection.close(); } catch (Exception e7) { }
							state[0] = 0;
							state[9] = 0;
							state[1] = 5;
							state[4] = 0;
							return;
						}
						try {
							try {
								switch (state[2]) {
								case 8:
								case 9:
									byte[] headerBytes =  new byte[20];
									// The first 20 bytes are treated as a text header. A body
									// shorter than 20 bytes is copied in full, the rest of the
									// header stays zero, and trim removes the trailing zero
									// bytes.
									System.arraycopy(responseBuffer, 0, headerBytes, 0, Math.min(20, responseBuffer.length));
									String header = new String(headerBytes);
									header = header.trim();
									// The body is kept only when no newer request was started and
									// it does not begin with an error or warning marker.
									if (this.requestId != currentRequestId) {
										errorOccurred = true;
										state[6] = 1;
									} else if (!(header.startsWith("error") || header.startsWith("Warning"))) {
										cachedData = responseBuffer;
										lastCompletedId = currentRequestId;
									} else {
										errorOccurred = true;
										state[6] = 1;
									}
									break;
								case 10:
									headerBytes =  new byte[20];
									System.arraycopy(responseBuffer, 0, headerBytes, 0, Math.min(20, responseBuffer.length));
									header = new String(headerBytes);
									header = header.trim();
									// A type 10 reply clears every stat flag unless it begins with
									// the error marker, and it never sets an error status.
									lastCompletedId = currentRequestId;
									if (!header.startsWith("error")) {
										for (int i = 0; i < 15; i++) {
											engine.statFlags[i] = 0;
										}
									}
									break;
								default:
									break;
								}
							} catch (Exception e) { }
						} catch (Exception e) { }
					} catch (Exception e) {
						if (httpStream != null) {
							try {
								httpStream.close();
							} catch (Exception e2) { }
							httpStream = null;
						}
						if (this.connection != null) {
							try { this.connection.close(); } catch (Exception e3) { }
							this.connection = null;
						}
						System.gc();
						// Up to three retries, and only while nothing is queued and the app is not
						// being destroyed; the call to run restarts the whole method with the
						// raised retry count.
						if (state[4] < 3 && state[3] == 0 && GameData.globals[15] == 0) {
							state[4]++;
							state[1] = 0;
							run();
							return;
						}
						errorOccurred = true;
						state[6] = 0;
					}
					if (httpStream != null) {
						try {
							httpStream.close();
						} catch (Exception e4) { }
					}
					if (this.connection != null) {
						try { this.connection.close(); } catch (Exception e5) { }
						this.connection = null;
					}
					System.gc();
				}
				// Clears the start time so the next request records a new one.
				state[8] = 0; 
			} catch (Exception e) {
				return;
			}
			// A request queued while this one ran is handled next on the same thread, with a full
			// set of retries. Otherwise the busy flag is cleared under the same lock that
			// startRequest queues under, so a request queued after this check starts a new worker.
			boolean queued;
			synchronized (this) {
				queued = state[3] != 0 && GameData.globals[15] == 0;
				if (!queued) state[0] = 0;
			}
			if (queued) {
				state[4] = 0;
				run();
				return;
			}
			// The final status comes in order: cancelled 5, then failed 4, otherwise done 3.
			state[9] = 0;
			if (state[10] != 0) {
				state[0] = 0;
				state[9] = 0;
				state[1] = 5;
				state[4] = 0;
				return;
			}
			if (errorOccurred) {
				state[1] = 4;
				state[4] = 0;
				return;
			}
			state[1] = 3;
			state[4] = 0;
		}
	}

	/**
	 * A previous status is reset first, which drops any uncollected body but keeps the retry
	 * count.
	 */
	public final void startRequest(int type, String[] args) {
		try {
			if (state[1] != 0) {
				resetRequest(false);
			}
			synchronized (this) {
				state[3] = type;
				this.pendingArgs = args;
				// A new worker starts only when none is running; otherwise the running worker
				// takes the queued request when it finishes.
				if (state[0] == 0) {
					requestId++; 
					state[0] = 1;
					state[1] = 1;
					state[8] = 0;
					state[10] = 0;
					new Thread(this).start(); 
				}
			}
		} catch (Exception e) { }
	}

	/**
	 * Clears the body and request fields; the retry count is cleared only when asked.
	 */
	public final void resetRequest(boolean resetRetryCount) {
		try {
			if (cachedData != null) {
				cachedData = null;
			}
			state[1] = 0;
			state[2] = 0;
			state[5] = 0;
			state[8] = 0;
			state[10] = 0;
			if (resetRetryCount) state[4] = 0;
		} catch (Exception e) { }
	}

	/**
	 * Closes the connection from the caller's thread and does a full reset; with no connection
	 * open, the close throws and is ignored.
	 */
	public final void closeConnection() {
		try {
			connection.close();
		} catch (Exception e) { }
		connection = null;
		state[0] = 0;
		resetRequest(true);
	}

	/**
	 * Returns the body only when the status is done, then resets, so each result is handed over
	 * once.
	 */
	public final Object takeResult() {
		try {
			if (state[1] != 3) {
				return null;
			}
			Object data = cachedData;
			resetRequest(true);
			return data;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stores the more-games URL in pendingUrl, then asks the engine's screen to switch to screen
	 * 58.
	 */
	public final void openMoreGames() {
		try {
			pendingUrl = moreGamesUrl;
			((GameScreen) engine.screen).setScreen(58, false);
		} catch (Exception e) { }
	}

}
