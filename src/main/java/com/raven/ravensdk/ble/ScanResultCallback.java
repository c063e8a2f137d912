/*
 * Receives scan events and passes them to the factory. Found devices are posted to the factory's
 * Handler for onDeviceFound, and single results of type 1 are reported once per device key. Type 2
 * results go to the factory's onScanResult along with its service UUID. Scan failures are logged
 * and turned into factory error codes.
 */
package com.raven.ravensdk.ble;

import java.util.Iterator;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public final class ScanResultCallback extends ScanCallback {
  public final BleConnectionFactory factory;

  public ScanResultCallback(BleConnectionFactory factory) {
    this.factory = factory;
  }

  @Override
  public final void onBatchScanResults(List results) {
    // Batch results are not checked against the found-devices map, so a device can be reported
    // again.
    Iterator iterator = results.iterator();

    while (iterator.hasNext()) {
      ScanResult result = (ScanResult) iterator.next();
      BleConnectionFactory.getHandler(this.factory).post(() ->
          BleConnectionFactory.getFactoryCallbacks(this.factory).onDeviceFound(result.getDevice(), result.getRssi()));
    }
  }

  @Override
  public final void onScanFailed(int indx) {

    // Any positive failure code clears the stored scan callback, including codes above 6, which
    // then return without an error report.
    if (BleConnectionFactory.getScanCallback(this.factory) != null && indx > 0) {
      BleConnectionFactory.clearScanCallback(this.factory);
    }

    BleConnectionFactory target;
    // Platform codes 1 to 6 map to factory error codes 3 to 8 by adding 2; for example, 4 (feature
    // unsupported) is sent as 6.
    switch (indx) {
      case 1: {
        BleConnectionFactory.getLogger(this.factory).e("onScanFailed", "scan failed: scan already started");
        target = this.factory;
        indx = 3;
        break;
      }
      case 2: {
        BleConnectionFactory.getLogger(this.factory).e("onScanFailed", "scan failed: app registration failed");
        target = this.factory;
        indx = 4;
        break;
      }
      case 3: {
        BleConnectionFactory.getLogger(this.factory).e("onScanFailed", "scan failed: internal error");
        target = this.factory;
        indx = 5;
        break;
      }
      case 4: {
        BleConnectionFactory.getLogger(this.factory).e("onScanFailed", "scan failed: feature unsupported");
        target = this.factory;
        indx = 6;
        break;
      }
      case 5: {
        BleConnectionFactory.getLogger(this.factory).e("onScanFailed", "scan failed: out of resources");
        target = this.factory;
        indx = 7;
        break;
      }
      case 6: {
        BleConnectionFactory.getLogger(this.factory).e("onScanFailed", "scan failed: scanning too frequently");
        target = this.factory;
        indx = 8;
        break;
      }
      default: {
        return;
      }
    }
    BleConnectionFactory.notifyError(target, indx);
  }

  @Override
  public final void onScanResult(int callbackType, ScanResult result) {
    super.onScanResult(callbackType, result);
    BleConnectionFactory.getLogger(this.factory).d("BleConnectionFactory", String.format("onScanResult(%d, %s)", callbackType, result));
    switch (callbackType) {
      case 1: {
        // A device is keyed by its name when it has one and by its address otherwise, so two
        // devices sharing a name are reported only once.
        String key = result.getDevice().getName() != null ? result.getDevice().getName() : result.getDevice().getAddress();
        if (!BleConnectionFactory.getFoundDevices(this.factory).containsKey(key)) {
          BleConnectionFactory.getHandler(this.factory).post(() ->
              BleConnectionFactory.getFactoryCallbacks(this.factory).onDeviceFound(result.getDevice(), result.getRssi()));
          // The map entry is written right away while the callback is only posted, so a repeat
          // result that arrives before the post runs is still suppressed.
          BleConnectionFactory.getFoundDevices(this.factory).put(key, result.getDevice().getAddress());
        }
        break;
      }
      case 2: {
        BleConnectionFactory.onScanResult(this.factory, BleConnectionFactory.getServiceUuid(this.factory), result);
        break;
      }
      default: {
        break;
      }
    }

  }
}
