package app.keystore;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(24)
public class BleScanner extends ScannerBase implements ExpiryListener<Object> {
	
	private final ExpiryScheduler<Object> timer;

	private static final Logger log = LoggerFactory.getLogger(BleScanner.class);

	private static final int SCAN_TIMEOUT_MS = 60 * 1000;

	public BleScanner(final Context context, final ConnectionHandle scheduler,
					final ScanContext internalScanListener, final ScanOptions options)
	{
		super(context, scheduler, internalScanListener, options);
		this.timer = new ExpiryScheduler<>(scheduler, this, SCAN_TIMEOUT_MS);
	}

	@Override
	public void stopScanQuietly() {
		timer.cancel();
		
		super.stopScanQuietly();
	}

	@Override
	public boolean stopScan() throws SecurityException
	{
		
		timer.cancel();

		return super.stopScan();
	}

	@Override
	public boolean startScan()
	{
		// Restart the timer every time a scan is started
		timer.schedule();

		return super.startScan();
	}


	@Override
	public void onTimeout(Object u) {
		if (!getScanEnabled() && isRestartAllowed()) {
			restartScan();
		}
	}
	
	@Override
	public ScanSettings.Builder buildScanSettings(int scanMode) {
		return super.buildScanSettings(scanMode).setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
	}
}
