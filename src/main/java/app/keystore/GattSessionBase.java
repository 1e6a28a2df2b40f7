package app.keystore;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GattSessionBase {
	private static final Logger log = LoggerFactory.getLogger(GattSessionBase.class);


	private final Runnable startTask;
	private final Runnable stopTask;

	private final ConnectionHandle scheduler;
	private final ServerListener settings;
	private final ServerConfig store;
	private final Context context;

	public abstract boolean start();

	public abstract boolean stop();

	public abstract void setActive(boolean active);

	public abstract boolean processPayload(final String address, final byte[] payload);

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
		this.startTask = this::start;
		this.stopTask = this::stop;
	}

	public void postConnect() {
		scheduler.postDelayed(startTask, 0);
	}

	public void cancelTasks() {
		scheduler.removeCallbacks(startTask);
		scheduler.removePending(stopTask);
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
