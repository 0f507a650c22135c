package net.pelvevik.androidcolocator.bluetooth.scanning;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.services.HandlerService;
import net.pelvevik.androidcolocator.timing.DataMessageType;
import net.pelvevik.androidcolocator.timing.LogTag;
import net.pelvevik.androidcolocator.timing.ControlMessage;
import net.pelvevik.androidcolocator.timing.DebugLog;
import net.pelvevik.androidcolocator.timing.TimeSource;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.IBeacon;

import okio.ByteString;

//@formatter:off
/**
 * Handles the scanning of bluetooth packets, and the forwarding of the packets to the
 * server connector.
 *<br>
 * <br>
 * Scans for non-iBeacon devices if
 * {@link net.pelvevik.androidcolocator.messaging.BeaconRanging#nonBeaconScan}
 * is set to true, and only scans for iBeacons having a uuid given by
 * {@link net.pelvevik.androidcolocator.messaging.BeaconRanging#regions}
 */

//@formatter:on
@SuppressWarnings("unused")
public final class BeaconScanner implements Handler.Callback, HandlerService {

	//@formatter:off



	final Handler                 handler;

	final ServerConnector                 owner;
	private final BluetoothAdapter        bluetoothAdapter;
	private BluetoothAdapter.LeScanCallback                 beaconLeCallback;
	private BluetoothAdapter.LeScanCallback                 nonBeaconLeCallback;
	private                 ScanCallback  beaconScanCallback;
	private                 ScanCallback  nonBeaconScanCallback;
	final      Context       context;
	final      Queue<IBeacon>                          beaconQueue    = new ConcurrentLinkedQueue<>();
	final      Queue<Bluetooth>                        bluetoothQueue = new ConcurrentLinkedQueue<>();
	AndroidBeaconSettings settings;
	private final Object filterWindowToken = new Object();

	public BeaconScanner(final Context context,
	                     final ServerConnector owner) {
		this.context = context;
		this.owner = owner;
		handler = new Handler(this);

		// Set up bluetooth adapter
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bluetoothAdapter = ((BluetoothManager) context.getApplicationContext()
												          .getSystemService(Context.BLUETOOTH_SERVICE))
					.getAdapter();
		}
		else {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		//Add as a listener for new adapters
		owner.addListener(this);
	}


	/**
	 * Starts scanning for iBeacons, and for non-beacon devices if configured, then schedules
	 * a restart of the scan after the maximum run time.
	 */
	@SuppressLint("NewApi")
	final void startScanning() {
		try {
			if (!isConfigValid() || !bluetoothAdapter.isEnabled()) {
				return;
			}

			//Apply filters for supporting API versions (5.0 and above)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Set up callbacks and filters
				beaconScanCallback = new ScanCallback() {
					@Override
					public void onScanResult(int callbackType, ScanResult result) {
						owner.getWorkPool()
							 .execute(() -> {
										int rssi = result.getRssi();
										byte[] bytes = result.getScanRecord()
															 .getBytes();
										if (owner.handler != null) {
											int startByte = 0;
											boolean patternFound = false;
											try {
												// Advertising data is a run of length-prefixed AD
												// structures. Each pass tests whether the structure
												// at startByte is type 0xff manufacturer data for
												// company 0x004c with iBeacon subtype 0x02 and
												// length 0x15, then jumps to the next structure by
												// its length byte.
												while (!patternFound && startByte + 6 < bytes.length) {
													patternFound =
															bytes[startByte + 1] == (byte) 0xff &&
															bytes[startByte + 2] == (byte) 0x4c &&
															bytes[startByte + 3] == (byte) 0x00 &&
															bytes[startByte + 4] == (byte) 0x02 &&
															bytes[startByte + 5] == (byte) 0x15;
													//Skip the prefix once found, else update the start byte
													if (patternFound) {
														// After the jump startByte points at the first UUID
														// byte. The UUID fills bytes 0-15, major 16-17 and
														// minor 18-19, all read relative to this offset.
														startByte += 6;
													}
													else {
														// The length byte does not count itself, hence the
														// +1. A length of 0x1A moves from offset 0 to offset
														// 27. A zero length advances by one byte, and the
														// length is read unsigned, so the index always moves
														// forward; the catch below stops an out-of-range read.
														startByte += (bytes[startByte] & 0xff) + 1;
													}
												}
												if (patternFound) {
													// Major and minor are big-endian unsigned 16-bit
													// values. Bytes 0x12 0x34 give 0x12 * 0x100 + 0x34 =
													// 4660. The & 0xff stops sign extension of bytes
													// above 0x7f.
													int major = ((bytes[startByte + 16] & 0xff) * 0x100) + (
															bytes[startByte + 17] & 0xff);
													int minor = ((bytes[startByte + 18] & 0xff) * 0x100) + (
															bytes[startByte + 19] & 0xff);
													IBeacon beacon = new IBeacon.Builder()
															.rssi(rssi)
															.uuid(ByteString.of(
																	Arrays.copyOfRange(bytes, startByte, startByte + 16)
																	 ))
															.major(major)
															.minor(minor)
															.timestamp(
																	TimeSource.currentTime(context))
															.build();

													//Check if the beacon was filtered. If not broadcast it.
													if (isBeaconFiltered(beacon)) {
														// With a filter window set, beacons are queued and
														// scheduleFilterWindow sends them later. Without
														// one, each beacon is dispatched straight away on
														// the work-pool thread.
														if (isFilterConfigured()) {
															beaconQueue.offer(beacon);
														}
														else {
															owner.handler.dispatchMessage(Message
																								  .obtain(
																										  owner.handler,
																										  DataMessageType.IBEACON.code,
																										  beacon));
														}
													}
												}
											} catch (ArrayIndexOutOfBoundsException e) {
												LogTag.BT_OBSERVER_TAG.toString();
												DebugLog.log();
											}
										}
									 });
					}
				};
				BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
				// Build filters
				List<ScanFilter> filters = new ArrayList<>();
				// Regions with a null UUID add no filter. If no region has a UUID, the filter list
				// is empty.
				for (BeaconRegion region : settings.ranging.regions) {
					if (region.UUID != null) {
						ScanFilter.Builder builder = new ScanFilter.Builder();
						// Manufacturer data is a thing
						ByteBuffer manufacturerData = ByteBuffer.allocate(23);
						ByteBuffer manufacturerDataMask = ByteBuffer.allocate(23);

						//Add the beacon prefix
						UUID uuid = UUID.fromString(region.UUID);
						ByteBuffer b = ByteBuffer.wrap(new byte[16]);
						b.putLong(uuid.getMostSignificantBits());
						b.putLong(uuid.getLeastSignificantBits());
						byte[] uuidBytes = b.array();
						manufacturerData.put(0, (byte) 0x02);
						manufacturerData.put(1, (byte) 0x15);
						//The mask is initially all zeros

						//Put the uuid in
						for (int i = 2; i <= 17; i++) {
							manufacturerData.put(i, uuidBytes[i - 2]);
						}
						//Match the prefix and the uuid
						for (int i = 0; i <= 17; i++) {
							// The relative put calls fill the mask from position 0 upward, so the
							// 18 bytes written here cover the prefix and UUID. The relative puts
							// below extend it to indices 18-19 and then 20-21, in step with the
							// absolute writes into manufacturerData.
							manufacturerDataMask.put((byte) 0xff);
						}


						//If we have a major put it in
						if (region.major != null) {
							// Only the low 16 bits of major and minor are kept. 300 is written as
							// 0x01 0x2C.
							manufacturerData.put(18, (byte) (region.major >>> 8));
							manufacturerData.put(19, (byte) (region.major >>> 0));
							manufacturerDataMask.put((byte) 0xff);
							manufacturerDataMask.put((byte) 0xff);
							//If we have a minor put that in
							if (region.minor != null) {
								manufacturerData.put(20, (byte) (region.minor >>> 8));
								manufacturerData.put(21, (byte) (region.minor >>> 0));
								manufacturerDataMask.put((byte) 0xff);
								manufacturerDataMask.put((byte) 0xff);
							}
						}


						builder.setManufacturerData(76,
													manufacturerData.array(),
													manufacturerDataMask.array());
						filters.add(builder.build());
					}
				}
				scanner.startScan(filters, createScanSettings(), beaconScanCallback);
			}
			//Apply filters for supporting API versions (4.3 and above)
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				beaconLeCallback = new BluetoothAdapter.LeScanCallback() {
					@Override
					public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
						owner.getWorkPool()
							 .execute(() -> {
										int rssi = i;

										if (owner.handler != null) {
											int startByte = 0;
											boolean patternFound = false;
											try {
												while (!patternFound && startByte + 6 < bytes.length) {
													patternFound =
															bytes[startByte + 1] == (byte) 0xff &&
															bytes[startByte + 2] == (byte) 0x4c &&
															bytes[startByte + 3] == (byte) 0x00 &&
															bytes[startByte + 4] == (byte) 0x02 &&
															bytes[startByte + 5] == (byte) 0x15;
													//Skip the prefix once found, else update the start byte
													if (patternFound) {
														startByte += 6;
													}
													else {
														startByte += (bytes[startByte] & 0xff) + 1;
													}
												}
												if (patternFound) {
													int major = ((bytes[startByte + 16] & 0xff) * 0x100) + (
															bytes[startByte + 17] & 0xff);
													int minor = ((bytes[startByte + 18] & 0xff) * 0x100) + (
															bytes[startByte + 19] & 0xff);
													IBeacon beacon = new IBeacon.Builder()
															.rssi(rssi)
															.uuid(ByteString.of(
																	Arrays.copyOfRange(bytes, startByte, startByte + 16)
																	 ))
															.major(major)
															.minor(minor)
															.timestamp(
																	TimeSource.currentTime(context))
															.build();

													//Check if the beacon was filtered. If not broadcast it.
													if (isBeaconFiltered(beacon)) {
														if (isFilterConfigured()) {
															beaconQueue.offer(beacon);
														}
														else {
															owner.handler.dispatchMessage(Message
																								  .obtain(
																										  owner.handler,
																										  DataMessageType.IBEACON.code,
																										  beacon));
														}
													}
												}
											} catch (ArrayIndexOutOfBoundsException e) {
												LogTag.BT_OBSERVER_TAG.toString();
												DebugLog.log();
											}
										}
									 });
					}
				};
				// On this API level the UUID filter goes through startLeScan, and getBeaconUuids
				// passes every region's UUID to UUID.fromString.
				bluetoothAdapter.startLeScan(getBeaconUuids(), beaconLeCallback);
			}

			//Start scanning for non-beacons if the setting is configured
			if (settings.ranging.nonBeaconScan != null && settings.ranging.nonBeaconScan) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					//Generate a new scan callback
					nonBeaconScanCallback = new ScanCallback() {
						@Override
						public void onScanResult(int callbackType, ScanResult result) {
							owner.getWorkPool()
								 .execute(() -> {
									 int rssi = result.getRssi();
									 byte[] bytes = result.getScanRecord()
														  .getBytes();
									 String mac = result.getDevice()
														.getAddress();
									 if (owner.handler != null) {
										 Bluetooth bt = new Bluetooth.Builder()
												 .mac(ByteString.encodeUtf8(mac))
												 .rssi(rssi)
												 .timestamp(
														 TimeSource.currentTime(context))
												 .scanData(new ArrayList<>(
														 Collections.singletonList(
																 ByteString.of(bytes))))
												 .build();
										 //Check if we are filtering. If not broadcast it
										 if (isFilterConfigured()) {
											 // Entries are queued with their MAC.
											 // scheduleFilterWindow keeps one per MAC per window.
											 bluetoothQueue.offer(bt);
										 }
										 else {
											 owner.handler.dispatchMessage(Message.obtain(
													 owner.handler,
													 DataMessageType.BLUETOOTH.code,
													 bt));
										 }
									 }

								 });

						}
					};

					//Commit the scan request to the bluetooth adapter
					bluetoothAdapter.getBluetoothLeScanner()
									.startScan(null, createScanSettings(), nonBeaconScanCallback);

				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

					//Non-beacon callback
					nonBeaconLeCallback = new BluetoothAdapter.LeScanCallback() {
						@Override
						public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
							owner.getWorkPool()
								 .execute(() -> {
									 String mac = device.getAddress();
									 if (owner.handler != null) {
										 Bluetooth bt = new Bluetooth.Builder()
												 .mac(ByteString.encodeUtf8(mac))
												 .rssi(rssi)
												 .timestamp(
														 TimeSource.currentTime(context))
												 .scanData(new ArrayList<>(
														 Collections.singletonList(
																 ByteString.of(scanRecord))))
												 .build();
										 //Check if we are filtering. If not broadcast it
										 if (isFilterConfigured()) {
											 bluetoothQueue.offer(bt);
										 }
										 else {
											 owner.handler.dispatchMessage(Message.obtain(
													 owner.handler,
													 DataMessageType.BLUETOOTH.code,
													 bt));
										 }
									 }

								 });
						}
					};

					bluetoothAdapter.startLeScan(null, nonBeaconLeCallback);
				}
			}
			//This schedules a scanner restart once the maximum run time is over
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stop();
					//Schedule a restart
					if (isConfigValid()) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startScanning();
							}
						}, settings.ranging.minOffTime);
					}
				}
			}, settings.ranging.maxRunTime);
		} catch (Exception ex) {
			LogTag.BT_OBSERVER_TAG.toString();
			DebugLog.log();
		}
	}

	/**
	 * The array length comes from regions.size(). Unlike the Lollipop path, a region with a null
	 * UUID is passed to UUID.fromString here, and the resulting exception is caught by
	 * startScanning.
	 */
	private UUID[] getBeaconUuids() {
		UUID[] uuids = new UUID[settings.ranging.regions.size()];
		int i = 0;
		for (BeaconRegion region : settings.ranging.regions) {
			uuids[i] = UUID.fromString(region.UUID);
			i++;
		}
		return uuids;
	}

	/**
	 * Creates the required scan settings for the current build version.
	 *
	 * @return The new scanner object constructed properly for the os version.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	static private ScanSettings createScanSettings() {
		ScanSettings.Builder builder = new ScanSettings.Builder();
		builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
			   .setReportDelay(0);

		// Callback type, match mode and match count are only set on M and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
				   .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
				   .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
		}

		return builder.build();
	}

	/**
	 * Check whether a filter window is configured, with a non-zero maximum of observations and window size
	 *
	 * @return True if observations are queued and flushed once per window
	 */
	final boolean isFilterConfigured() {
		// A zero or null maxObservations or windowSize turns windowing off, and observations are
		// then dispatched immediately.
		if(settings == null || settings.ranging == null
				|| settings.ranging.filter == null
				|| settings.ranging.filter.maxObservations == null
				|| settings.ranging.filter.maxObservations == 0
				|| settings.ranging.filter.windowSize == null
				|| settings.ranging.filter.windowSize == 0){
			return false;
		}
		return  true;
	}

	/**
	 * This timer will flush the observations at the window size time.
	 */
	private void scheduleFilterWindow(){
		if(handler != null){
			//Remove any pending filter window from the handler queue.
			handler.removeCallbacksAndMessages(filterWindowToken);
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					if (isFilterConfigured()) {
						//Apply the window filtering logic

						Map<String, IBeacon> hashedBeacons = new HashMap<>();
						for (; ; ) {
							IBeacon beacon = beaconQueue.poll();
							if (beacon == null) {
								break;
							}
							// Within one window, the last observation of each uuid:major:minor
							// replaces earlier ones.
							hashedBeacons.put(beacon.uuid + ":" + beacon.major + ":" + beacon.minor, beacon);
						}
						//Send max observations beacons out
						List<IBeacon> filteredBeacons = new ArrayList<>();
						filteredBeacons.addAll(hashedBeacons.values());
						Collections.sort(filteredBeacons, new Comparator<IBeacon>() {
							@Override
							public int compare(IBeacon beacon, IBeacon otherBeacon) {
								// The arguments are reversed to sort by descending RSSI, so the
								// strongest signals are sent first.
								return Integer.compare(otherBeacon.rssi,beacon.rssi);
							}
						});
						// At most maxObservations beacons go out per window. With a limit of 3 and
						// 5 distinct beacons, the 2 weakest are discarded, because the queue is
						// already drained.
						int listSize = filteredBeacons.size() > settings.ranging.filter.maxObservations ? settings.ranging.filter.maxObservations : filteredBeacons.size();
						for (int i = 0; i < listSize; i++) {
							IBeacon beacon = filteredBeacons.get(i);
							owner.handler.dispatchMessage(Message.obtain(owner.handler,
																		 DataMessageType.IBEACON.code,
																		 beacon));
						}

						//Collect the bluetooth packets, one per mac
						Map<String, Bluetooth> hashedBluetooth = new HashMap<>();
						for (; ; ) {
							Bluetooth beacon = bluetoothQueue.poll();
							if (beacon == null) {
								break;
							}
							hashedBluetooth.put(beacon.mac.toString(), beacon);
						}
						//Send max observations beacons out
						List<Bluetooth> filtered = new ArrayList<>();
						filtered.addAll(hashedBluetooth.values());
						Collections.sort(filtered, new Comparator<Bluetooth>() {
							@Override
							public int compare(Bluetooth beacon, Bluetooth otherBeacon) {
								return Integer.compare(otherBeacon.rssi,beacon.rssi);
							}
						});
						// Bluetooth packets get their own maxObservations limit, separate from the
						// beacon limit.
						int btListSize = filtered.size() > settings.ranging.filter.maxObservations ? settings.ranging.filter.maxObservations : filtered.size();
						for(int i = 0; i < btListSize; i++){
							Bluetooth bluetooth = filtered.get(i);
							owner.handler.dispatchMessage(Message.obtain(owner.handler,
																		 DataMessageType.BLUETOOTH.code,
																		 bluetooth));
						}
					}

					//Schedule the next window
					if (isFilterConfigured()) {
						scheduleFilterWindow();
					}
				}
			}, filterWindowToken, SystemClock.uptimeMillis() + settings.ranging.filter.windowSize);
		}
	}

	/**
	 * Run a check on the values of the current bt configuration settings that we are working with
	 *
	 * @return Whether the configuration values allow starting or restarting of the scan operations
	 */
	private boolean isConfigValid() {
		boolean valid = true;
		if (settings == null || settings.ranging == null || settings.ranging.maxRunTime == null
				|| settings.ranging.minOffTime == null) {
			valid = false;
			LogTag.BT_OBSERVER_TAG.toString();
			DebugLog.log();
		}
		return valid;
	}

	@Override
	public final Handler getHandler() {
		return handler;
	}

	/**
	 * Stops all running scans and removes any pending callbacks.
	 */
	@Override
	final public void stop() {
		try {
			// This also cancels pending restarts and filter-window timers, so stop ends
			// the duty cycle.
			handler.removeCallbacksAndMessages(null);
			if (bluetoothAdapter == null) {
				return;
			}
			// Both callbacks are stopped even if one was never created, and any exception is
			// logged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				bluetoothAdapter.getBluetoothLeScanner().stopScan(beaconScanCallback);
				bluetoothAdapter.getBluetoothLeScanner().stopScan(nonBeaconScanCallback);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				bluetoothAdapter.stopLeScan(beaconLeCallback);
				bluetoothAdapter.stopLeScan(nonBeaconLeCallback);
			}
		} catch (Exception ex) {
			LogTag.BT_OBSERVER_TAG.toString();
			DebugLog.log();
		}
	}

	/**
	 * Receive settings messages from server connector, to configure the device scanner.
	 *
	 * @param msg Control Message setting the new configuration object.
	 * @return Always true to consume the message.
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		if (msg.what == ControlMessage.BT_SETTINGS_MESSAGE.code) {
			LogTag.BT_OBSERVER_TAG.toString();
			DebugLog.log();


			// The new settings replace the old ones before the restart, so callbacks already in
			// flight see the new config.
			settings = (AndroidBeaconSettings) msg.obj;
			stop();
			startScanning();

			// This is scheduled after startScanning; scheduleFilterWindow clears only its own
			// pending window first.
			if(isFilterConfigured()){
				scheduleFilterWindow();
			}
		}
		else if (msg.what == ControlMessage.STOP_BT.code || msg.what == ControlMessage.STOP_ALL.code) {
			stop();
		}
		return true;
	}

	/**
	 * Checks that the beacon is not inside any of the excluded regions of the filter.
	 */
	private boolean isBeaconFiltered(IBeacon beacon) {
		boolean passed = true;
		if(settings.ranging.filter != null && settings.ranging.filter.excludeRegions != null){
			ByteBuffer uuidBuffer = ByteBuffer.wrap(beacon.uuid.toByteArray());
			String beaconUuid = new UUID(uuidBuffer.getLong(), uuidBuffer.getLong()).toString();
			for(BeaconRegion r : settings.ranging.filter.excludeRegions){
				// A null major or minor in an exclude region acts as a wildcard. The UUID is
				// compared in its standard string form against the region string.
				if(beaconUuid.equalsIgnoreCase(r.UUID)
						&&
						(
								r.major == null || beacon.major.equals(r.major)
						)
						&&
						(
								r.minor == null || beacon.minor.equals(r.minor)
						)){
					passed = false;
					break;
				}
			}

		}
		return passed;
	}


}
