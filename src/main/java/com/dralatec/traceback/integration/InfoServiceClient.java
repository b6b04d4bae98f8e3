/*
 * Reads an identifier and a tracking flag from a bound service on a background thread. fetchAdInfo
 * refuses the main thread, checks that a package is installed, and binds to a service by action
 * and package. It then blocks in ServiceConnectionWaiter until the connection callback supplies a
 * binder. Two transactions run through InfoServiceProxy, and the service is unbound on every path
 * after a successful bind. Its fixed strings come from decodeString and decodeToken.
 */
package com.dralatec.traceback.integration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class InfoServiceClient {

  /**
   * In each call, these cancel the offsets passed in: for the first call, -815428563 + 815428563
   * gives index 0 and -28 + 65 gives length 37.
   */
  private static int keyOffset = 815428563, keyShift = 65, charBase = 1151685847;
  private static byte[] encodedData = {};

  private static int flowState = 0;
  private static int flowStep = 1;

  public static AdInfo fetchAdInfo(Context context) throws Exception {
    // Android delivers onServiceConnected on the main thread, so blocking there in takeBinder
    // would wait forever.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      flowState = (flowStep + 95) % 128;
      throw new IllegalStateException(decodeString(-815428563, -28, (short)-76, -1151685780).intern());
    }

    try {
      // getPackageInfo throws when the package is absent, and the exception passes to the caller
      // before any bind.
      context.getPackageManager().getPackageInfo(decodeString(-815428527, -46, (short)-64, -1151685748).intern(), 0);
    } catch (Exception e) {
      throw e;
    }

    ServiceConnectionWaiter connection = new ServiceConnectionWaiter();
    Intent intent = new Intent(decodeString(-815428509, -14, (short)-30, -1151685748).intern());
    intent.setPackage(decodeString(-815428459, -43, (short)-77, -1151685748).intern());
    // When bindService returns false, an IOException is thrown and no unbind is attempted.
    if (!context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      throw new IOException(decodeString(-815428438, -36, (short)-126, -1151685776).intern());
    }

    try {
      // takeBinder blocks until onServiceConnected has queued the binder.
      InfoServiceProxy binder = new InfoServiceProxy(connection.takeBinder());
      return new AdInfo(binder.getAdvertisingId(), binder.isLimitAdTrackingEnabled());
    } catch (Exception e) {
      throw e;
    } finally {
      context.getApplicationContext().unbindService(connection);
    }
  }

  /**
   * Holds the identifier string and the flag read from the bound service.
   */
  public static final class AdInfo {
    private String advertisingId;
    private boolean limitTracking;

    AdInfo(String advertisingId, boolean limitTracking) {
      this.advertisingId = advertisingId;
      this.limitTracking = limitTracking;
    }

    public final String getAdvertisingId() {
      return advertisingId;
    }

    /**
     * This constructor leaves the identifier null and the flag false.
     */
    public AdInfo() {
    }
  }

  /**
   * Each call writes the interface token, transacts with a fixed code, rethrows any remote
   * exception with readException, and then reads the reply.
   */
  static final class InfoServiceProxy implements IInterface {

    private IBinder remote;

    public InfoServiceProxy(IBinder remote) {
      this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
      return remote;
    }

    public final String getAdvertisingId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      String id = null;
      try {
        data.writeInterfaceToken(decodeToken("").intern());
        // Transaction code 1 returns the identifier string, and code 2 returns the flag.
        remote.transact(1, data, reply, 0);
        reply.readException();
        id = reply.readString();
      } finally {
        reply.recycle();
        data.recycle();
      }
      stateB = (stateA + 67) % 128;
      return id;
    }

    /**
     * Each char becomes its input plus 200 minus this value, a net shift of +98; for example, 10
     * becomes 108, and the sum wraps within 16 bits.
     */
    private static int codeOffset = 102;
    private static int stateA = 0;
    private static int stateB = 1;

    // Decodes a fixed-length 68-char token: shift each char, rotate by six, then reverse.
    private static String decodeToken(String text) {
      stateB = (stateA + 29) % 128;
      char[] text_encoded = text.toCharArray();
      char[] text_decoded = new char[68];
      // The loop reads 68 input chars, so shorter input throws.
      for (int i = 0; i < 68; i++) {
        stateA = (stateB + 9) % 128;
        text_decoded[i] = (char) (200 + text_encoded[i]);
        text_decoded[i] -= codeOffset;
      }
      stateA = (stateB + 31) % 128;
      char[] temp = new char[68];
      System.arraycopy(text_decoded, 0, temp, 0, 68);
      // Rotates right by six: positions 62 to 67 move to 0 to 5, and position 0 moves to 6.
      System.arraycopy(temp, 0, text_decoded, 6, 62);
      System.arraycopy(temp, 62, text_decoded, 0, 6);
      stateB = (stateA + 39) % 128;
      char[] rl = new char[68];
      for (int i = 0; i < rl.length; i++) {
        rl[i] = text_decoded[68 - i - 1];
      }
      return new String(rl);
    }

    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      boolean limitAdTracking = false;
      try {
        data.writeInterfaceToken(decodeToken("").intern());
        stateB = (stateA + 23) % 128;
        data.writeInt(1);
        remote.transact(2, data, reply, 0);
        reply.readException();
        // Any nonzero reply int counts as true.
        limitAdTracking = 0 != reply.readInt();
        if (limitAdTracking) {
          stateA = (stateB + 59) % 128;
        }
      } finally {
        reply.recycle();
        data.recycle();
      }
      stateB = (stateA + 31) % 128;
      return limitAdTracking;
    }
  }

  static final class ServiceConnectionWaiter implements ServiceConnection {

    private boolean consumed = false;
    /**
     * With capacity one, a second put waits while an earlier binder is still untaken.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      try {
        binderQueue.put(service);
      } catch (InterruptedException exc) {
        // Weren't able to enqueue the binder...
      }
    }

    /**
     * Disconnection is ignored, so a caller already waiting in takeBinder keeps waiting.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Retrieve the binder that was enqueued in onServiceConnected.
     * Can be retrieved single-time! Second attempt will throw IllegalStateException
     * @return retrieve the binder that was enqueued in onServiceConnected()
     */
    public final IBinder takeBinder() throws InterruptedException {
      if (consumed) {
        throw new IllegalStateException();
      }
      // This is set before take, so an interrupted take still leaves the waiter used up.
      consumed = true;
      return binderQueue.take();
    }
  }

  // Decodes an obfuscated constant, reading encodedData backwards from the computed index.
  private static String decodeString(int dataOffset, int lengthOffset, short evenodd, int charOffset) {
    StringBuilder encrypted = new StringBuilder();
    // The value -1 means the length is read from encodedData at the base index instead.
    int text_length = lengthOffset + keyShift;
    int xpos = (text_length == -1 ? 1 : 0);
    if (xpos != 0) {
      flowState = (flowStep + 109) % 128;
      if (encodedData != null) {
        text_length = (byte) (encodedData[keyOffset + dataOffset] + keyShift);
      } else {
        text_length = (short) (((short[]) null)[keyOffset + dataOffset] + keyShift);
      }
    }
    // A length of zero or below produces no characters.
    if (text_length > 0) {
      flowState = (flowStep + 119) % 128;
      // Reading starts text_length - 2 slots past the base, plus one when the length came from the
      // data, and moves down; for example, base 0 and length 37 start at 35.
      int next_index = dataOffset + text_length - 2 + keyOffset + (xpos != 0 ? 1 : 0);
      // The first char is fixed by charBase plus charOffset, and each data byte plus evenodd then
      // acts as a delta to the previous char.
      char next_char = (char) (charBase + charOffset);
      encrypted.append(next_char);
      for (int i = 1; i < text_length; i++) {
        flowStep = (flowState + 47) % 128;
        if (encodedData != null) {
          // The byte cast wraps the delta into the range -128 to 127 before it is added.
          next_char = (char) ((byte) (encodedData[next_index] + evenodd) + next_char);
        } else {
          next_char = (char) ((short) (((short[]) null)[next_index] + evenodd) + next_char);
        }
        next_index--;
        encrypted.append(next_char);
      }
    }
    String secret = encrypted.toString();

    return secret;
  }
}
