package com.BelreVo.smartphone.activity.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneRunnable;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener
{
    private WifiInfo wifiInfo;
    private boolean isScanByApp = false;
    private boolean                 isFinderWorking     = false;
    private BaseResponse            mBaseResponse;
    private List<CameraAP>          mCameraAPList;
    private List<CameraAP>          mCameraAPListTmp;
    private CameraAP                mCameraGroupAP;
    private WifiManager wifiManager;
    private Timer timerConnect, timerConnect2;
    private long timeStartFinder;
    private CameraService mCameraService;
    private SmartphoneApplication   mSmartphoneApplication;
    private SmartPhoneRunnable      refreshCameraListRunnable;
    private SmartPhoneRunnable      receiveCameraListRunnable;
    private Thread                  sendDatagramPacketThread;
    private Thread                  receiveDatagramPacketThread;
    private BroadcastReceiver       broadcastReceiver;
    private static List<Camera>     mCfgCameraList;
    private boolean isGoQuadView = false;
    private Constants.RemoteControlAction mAction;
    private int                     cfgOKCameraIdx;
    private int                     curCfgCameraIdx;
    private int                     inverter;
    private int                     screenHeight;
    private int                     screenWidth;
    private int                     rotate;
    private ImageView[]             mCamerView4in1;
    private Bitmap                  bitmap;
    private Bitmap[]                bitmap4in1;

    /**
     * Static, so the four per-tile inverse flags are shared by all instances. There is one flag
     * per quad view slot.
     */
    private static boolean[]        cur4in1_InverseFlag = new boolean[4];
    int [] map4in1_R1;
    int [] map4in1_R3;

    // Handles WiFi scan results and connection state changes of the camera access points.
    class WifiReceiver       extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.i("ModaLog", "WiFiReceiver action: " + action);

            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) //掃瞄可連接的AP及結果
            {
                Log.i("ModaLog", "WiFiReceiver, SCAN, isScanByApp: " + isScanByApp);
                // The flag is cleared first, so only the scan the app requested rebuilds the
                // lists. System-initiated scans are ignored.
                if (isScanByApp)
                {
                    isScanByApp = false;
                    // The lists and indexes are rebuilt from scratch on every requested scan.
                    mCameraAPList.clear();
                    mCameraAPListTmp.clear();
                    mCfgCameraList.clear();
                    curCfgCameraIdx=0;
                    cfgOKCameraIdx=0;
                    boolean isConnected = false;
                    wifiInfo = wifiManager.getConnectionInfo();

                    ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.isConnected() && wifiInfo.getSSID() != null)          //已連接
                    {
                        CameraAP cameraAP = new CameraAP();
                        String ssid      = wifiInfo.getSSID();
                        // WifiInfo.getSSID() wraps UTF-8 names in double quotes, but
                        // ScanResult.SSID does not. The quotes are stripped so the two can be
                        // compared with equals().
                        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);
                        cameraAP.setSSID(ssid);
                        cameraAP.setMac(wifiInfo.getMacAddress());
                        cameraAP.setRssi(wifiInfo.getRssi());
                        // U2-, R2- and C2- prefixes all count as camera APs. Any other SSID is
                        // treated as an external AP.
                        if (ssid.indexOf("U2-") == 0)
                        {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                        }
                        else if (ssid.indexOf("R2-") == 0 || ssid.indexOf("C2-") == 0)
                        {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                        }
                        else cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
                        cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
                        mCameraAPList.add(cameraAP);
                        mCameraAPListTmp.add(cameraAP);
                        isConnected = true;

                        // The AP the phone is on becomes the group AP. Later code treats index 0
                        // of mCameraAPList as that group AP.
                        mCameraGroupAP = cameraAP;
                        // cfgOKCameraIdx was reset to 0 above, so this fills the first quad view
                        // slot.
                        bitmap4in1[cfgOKCameraIdx] = bitmap;

                        Camera cam = new Camera();
                        cam.setName(cameraAP.getSSID());
                        mCfgCameraList.add(cam);
                        int cur = cfgOKCameraIdx;
                        if (inverter == 0)  cur4in1_InverseFlag[cfgOKCameraIdx] = false;
                        else                cur4in1_InverseFlag[cfgOKCameraIdx] = true;

                        // For rotate 1 or 3 the tile index is remapped and height/width are
                        // swapped. Each tile gets half the screen minus 4 px. For example,
                        // 1920x1080 gives 956x536.
                        if      (rotate == 1) mCamerView4in1[map4in1_R1[cur]].setImageBitmap( setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
                        else if (rotate == 3) mCamerView4in1[map4in1_R3[cur]].setImageBitmap( setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
                        else mCamerView4in1[cur].setImageBitmap( setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]) );

                        Log.i("ModaLog", "Debuglog: WifiReceiver  cfgOKCameraIdx="+ cfgOKCameraIdx +" cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]
                        + " mCamerView4in1[cur].getWidth()="+ mCamerView4in1[cur].getWidth()+ " mCamerView4in1[cur].getHeight()=" +  mCamerView4in1[cur].getHeight());

                    }


                    List<ScanResult> scanResult = wifiManager.getScanResults();
                    boolean         bFoundOtherU2 = false;
                    // bFoundOtherU2 records whether at least one camera AP other than the
                    // connected one was added.
                    for (int index=0; index < scanResult.size(); index++)
                    {
                        // An AP is listed only if its prefix matches the current model (U2- for
                        // U30/U40, R2- for U30R/R30). It must also be an open infrastructure
                        // network: no IBSS, WPA or WEP in its capabilities.
                        if (((scanResult.get(index).SSID.indexOf("U2-") == 0 && (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40"))) ||
                            (scanResult.get(index).SSID.indexOf("R2-") == 0 && (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")))) &&
                            scanResult.get(index).capabilities.indexOf("IBSS") <= -1 &&
                            scanResult.get(index).capabilities.indexOf("WPA") <= -1 &&
                            scanResult.get(index).capabilities.indexOf("WEP") <= -1)
                        {
                            // This reuses the wifiInfo read before the scan loop. It skips the AP
                            // that is already connected, since that AP is already at index 0.
                            String ssid      = wifiInfo.getSSID();
                            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length()-1);
                            if (ssid == null || !ssid.equals(scanResult.get(index).SSID))
                            {
                                bFoundOtherU2 = true;
                                CameraAP cameraAP = new CameraAP();
                                cameraAP.setSSID(scanResult.get(index).SSID);
                                cameraAP.setMac(scanResult.get(index).BSSID);
                                cameraAP.setRssi(scanResult.get(index).level);
                                cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                                cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
                                boolean isInserted = false;
                                // Sorted insert by RSSI, strongest first. The scan starts at 1
                                // when a connected AP exists, so that AP always stays at index 0.
                                // For example, with [connected, -50, -70], a new -60 goes to index
                                // 2. Ties go after existing entries with the same RSSI.
                                for (int startIndex = (isConnected)?1:0; startIndex < mCameraAPList.size(); startIndex++)
                                {
                                    if (cameraAP.getRssi() > mCameraAPList.get(startIndex).getRssi())
                                    {
                                        mCameraAPList.add(startIndex, cameraAP);
                                        mCameraAPListTmp.add(startIndex, cameraAP);
                                        isInserted = true;
                                        break;
                                    }
                                }
                                if (!isInserted)
                                {
                                    mCameraAPList.add(cameraAP);
                                    mCameraAPListTmp.add(cameraAP);
                                }
                            }
                        }
                    }
                    Log.i("ModaLog", "get scanned list, bFoundOtherU2: " + bFoundOtherU2 + ", mCameraAPList: " + mCameraAPList);
                    // Slot 0 of the quad view belongs to the connected AP. When other cameras are
                    // found, configuration therefore starts at index 1.
                    if (bFoundOtherU2)
                    {
                        curCfgCameraIdx=1;
                        cfgOKCameraIdx=1;
                        isGoQuadView = true;
                        mAction = Constants.RemoteControlAction.LOGOUT;
                        remoteControl(mAction, "<NotClear><Item>QUADVIEW</Item></NotClear>");
                    }
                    else {
                        try {
                            mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "<NotClear><Item>QUADVIEW</Item></NotClear>");
                        } catch (ResponseException e) {
                            e.printStackTrace();
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                        } catch (InvalidNetworkException e) {
                            e.printStackTrace();
                        }

                        // Only an "OK" status starts the camera finder. Any other status just
                        // shows a toast.
                        if (mBaseResponse.getResultStatus().equals("OK"))       //LOGOUT OK
                        {
                            // isFinderWorking keeps the CAMERALISTBROADCAST receiver from being
                            // registered twice and the datagram threads from being started twice.
                            if (!isFinderWorking)
                            {
                                timeStartFinder = System.currentTimeMillis();
                                IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
                                registerReceiver(broadcastReceiver, intentFilter);
                                isFinderWorking = true;

                                refreshHandle();

                                // The break flag is reset before each new Thread. Otherwise a
                                // runnable stopped earlier would exit at once.
                                refreshCameraListRunnable.setBreakThread(false);
                                sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                                sendDatagramPacketThread.start();
                                receiveCameraListRunnable.setBreakThread(false);
                                receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                                receiveDatagramPacketThread.start();
                            }
                        } else             //LOGOUT NG
                        {
                            Toast.makeText(Preview8Activity.this, "LOGOUT NG", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                wifiInfo = wifiManager.getConnectionInfo();
                Log.i("ModaLog", "WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());
                if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState()))
                {
                    // Network events are ignored until a requested scan has filled mCameraAPList.
                    if (mCameraAPList.size() > 0)
                    {
                        int     index = 0;
                        boolean bConnect2GroupAP    = false, bGetConnectedAP = false;

                        wifiInfo = wifiManager.getConnectionInfo();
                        if (nwInfo.isConnected() && wifiInfo.getSSID() != null)
                        {
                            String ssid = wifiInfo.getSSID();
                            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length()-1);
                            Log.i("ModaLog", "WiFi is Connected to " + ssid);
                            // index is kept after the loop. When bGetConnectedAP is set, it points
                            // at the matched AP and is used below to name the camera.
                            for (index = 0; index < mCameraAPList.size(); index++)
                            {
                                if (mCameraAPList.get(index).getSSID().equals(ssid))
                                {
                                    mCameraAPList.get(index).setState(Constants.WIFI_AP_STATE.CONNECTED);
                                    bGetConnectedAP = true;
                                    // timerConnect is cancelled on any listed AP. timerConnect2 is
                                    // cancelled only when the joined AP is the group AP at index
                                    // 0.
                                    if (timerConnect != null) {timerConnect.cancel(); timerConnect = null;}
                                    if (index == 0) {
                                        bConnect2GroupAP = true;
                                        if (timerConnect2 != null) {timerConnect2.cancel(); timerConnect2 = null;}
                                    }
                                    break;
                                }
                            }
                        }

                        if (bConnect2GroupAP)             //只支援1個CamrGroup，所以第1個成功就break;
                        {
                            if (!isFinderWorking)
                            {
                                timeStartFinder = System.currentTimeMillis();
                                IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
                                registerReceiver(broadcastReceiver, intentFilter);
                                isFinderWorking = true;

                                refreshHandle();

                                refreshCameraListRunnable.setBreakThread(false);
                                sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                                sendDatagramPacketThread.start();
                                receiveCameraListRunnable.setBreakThread(false);
                                receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                                receiveDatagramPacketThread.start();
                            }
                        }
                        else if (bGetConnectedAP)                 //不是CamerGroup
                        {
                            Camera          camera = new Camera();
                            // A camera joined directly through its own AP is reached at this fixed
                            // address. Its SSID is used as its name.
                            camera.setIp("192.168.1.1");
                            String cameraName = mCameraAPList.get(index).getSSID();
                            camera.setName(cameraName);
                            callAutoLoginCameraApi(camera, "");
                        }
                    }
                }
                else if (NetworkInfo.State.CONNECTING.equals(nwInfo.getState()))          //連接中
                {
                    if (mCameraAPList.size() > 0)
                    {
                        wifiInfo = wifiManager.getConnectionInfo();
                        ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (mWifi.isConnected() && wifiInfo.getSSID() != null)
                        {
                            String ssid = wifiInfo.getSSID();
                            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length()-1);
                            for (int index=0; index < mCameraAPList.size(); index++)
                            {
                                if (mCameraAPList.get(index).getSSID().equals(ssid))
                                {
                                    // This only updates the state of the matching entry. Nothing
                                    // is updated unless Wi-Fi already reports connected with a
                                    // known SSID.
                                    mCameraAPList.get(index).setState(Constants.WIFI_AP_STATE.CONNECTING);
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState()))        //中斷連接
                {
                    // DISCONNECTED only clears the one-shot flag set by CameraScanListActivity.
                    // The AP list is left unchanged.
                    if (CameraScanListActivity.bDisconnectByAP)
                    {
                          CameraScanListActivity.bDisconnectByAP = false;
                    }
                }
                else if (mCameraAPList.size() > 0 && (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED || mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING))
                {
                    // For any other state, a first entry that is DISCONNECTED or DISCONNECTING
                    // ends up as DISCONNECTED.
                    mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
                }
            }
        }
    }
}
