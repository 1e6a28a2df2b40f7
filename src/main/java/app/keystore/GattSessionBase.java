package app.keystore;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GattSessionBase {
	private static final Logger log = LoggerFactory.getLogger(GattSessionBase.class);


	private final Runnable connectTask;
	private final Runnable resumeTask;

	private final ConnectionHandle scheduler;
	private final ServerListener settings;
	private final ServerConfig store;
	private final Context context;

	public abstract boolean isReady();

	public abstract boolean isBusy();

	public abstract void setActive(boolean active);

	public abstract boolean processPayload(final String previousState, final byte[] payload);

	public GattSessionBase(
			final ConnectionHandle scheduler,
			final Context context,
			final ServerListener settings,
			final ServerConfig store)
	{
		this.scheduler = scheduler;
		this.context = context;
		this.settings = settings;
		this.store = store;
		this.connectTask = this::isReady;
		this.resumeTask = this::isBusy;
	}

	public void postConnect() {
		scheduler.postDelayed(connectTask, 0);
	}

	public void cancelTasks() {
		scheduler.removeCallbacks(connectTask);
		scheduler.removePending(resumeTask);
	}

	public void restart() {
		postConnect();
	}

	public void clearTasks() {
		cancelTasks();
	}

	public void reconnect() {
		cancelTasks();
		postConnect();
	}

	public ConnectionHandle getScheduler() {
		return scheduler;
	}

	public ServerListener getSettings() {
		return settings;
	}

	public BluetoothManager getBluetoothManager() {
		return (BluetoothManager) context.getSystemService(StringDecoder.decodeRange("", 'X', '\u0002'));
	}

	public Context getContext() {
		return context;
	}

	public ServerConfig getStore() {
		return store;
	}
}
