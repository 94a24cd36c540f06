/*
 * Holds the program's HTTP endpoint addresses as mutable static strings, along with a few fixed
 * camera paths built at class load. Callers set linkType and then call initLinkType, which picks
 * SP_IP and SP_PORT for that link type and rebuilds SP_DOMAIN, URL_PREFIX and most endpoint fields
 * from them. Entries that contain "###" keep that text as is, and this class never fills it in. A
 * field that a branch does not assign keeps whatever value it held before the call.
 */
package com.BelreVo.smartphone;

public class ApiConstant {
	public static enum LINK_TYPE {
		LOCAL_UAT, SIT_UAT, PRODUCTION
	}

	/**
	 * Link type
	 */
	public static LINK_TYPE linkType;

	/**
	 * Only the SIT_UAT case reads this, as the text of SP_PORT, so that port becomes "43110".
	 */
	public static int DEST_PORT = 43110;
	public static byte[] MSGB = { 0, 'C', 'E', 'C', 0, 0, 0, 1 };

	/**
	 * 4in1
	 */
	public static String[] SP_4in1IP = new String[4];
	public static int CameraFound4in1 = 0;

	public static String SP_IP;
	public static String SP_PORT;
	public static String SP_DOMAIN;
	public static String SP_CONTEXT_PATH = "/CGI";
	/**
	 * Evaluated at class load while SP_DOMAIN is still null, so this holds "null/CGI" until
	 * initLinkType recomputes it.
	 */
	public static String URL_PREFIX = SP_DOMAIN + SP_CONTEXT_PATH;
	public static String LOGIN_CAMERA;
	public static String LOGIN_CAMERA_H264;
	public static String FINDCAMERAID;
	public static String FINDCAMERAID2;
	public static String FIND_CAMERA_LIST;
	public static String GET_CAMERA_STATUS;
	public static String GET_CAMERA_STATUS_ALL;
	public static String GET_GOCLOUDSTATUS;
	public static String GET_SELFTIMER_SETTING;
	public static String REMOTE_CONTROL;
	public static String REMOTECAMERASETUP;
	public static String TOTAL_FILE_NUMBER;
	public static String GET_VIDEO_LIST;
	public static String GET_PHOTO_LIST;
	public static String GET_VIDEORESOLUTION_LIST;
	public static String GET_PHOTORESOLUTION_LIST;
	public static String FILE_DELETE;
	public static String GET_AP_MODE_SETTING;
	public static String GET_CLOUD_MODE_SETTING;
	public static String SET_AP_MODE_SETTING;
	public static String SET_CLOUD_MODE_SETTING;
	public static String USTREAM_GET_CHANNEL;
	public static String NEW_SENSR_ACCOUNT;
	public static String SENSR_GET_TOKEN;
	public static String SENSR_GET_CAMERA;
	public static String SENSR_UPDATE_CAMERA;
	public static String CHECK_INTERNET_CONNECTION;
	public static String GET_CAMERA_ICON_URI = "/C/CAM_ICON.JPG";
	/**
	 * Concatenated once at class load, so later changes to GET_CAMERA_ICON_URI do not reach this
	 * value.
	 */
	public static String GET_CAMERA_ICON = "http://###" + GET_CAMERA_ICON_URI;
	public static String GET_CAMERA_ICON_URI2 = "/mjpeg/amba.jpg";
	public static String GET_CAMERA_ICON2 = "http://###" + GET_CAMERA_ICON_URI2;
	public static String GET_CAMERA_MAC_ID_URI = "/CGI/Finder";
	public static String GET_CAMERA_STATUS_4IN1_ALL_URL = "http://###" + "/CGI/CameraStatus";
	public static String GET_CAMERA_STATUS_4IN1_URL = "http://###" + "/CGI/CameraStatus?FormatStatus";
	public static String REMOTE_CONTROL_4IN1 = "http://###" + "/CGI/RemoteControl";
	public static String REMOTE_CONTROL_DISMISS = "http://###" + "/CGI/RemoteControl";
	public static String GET_CAMERA_AUDIO_URI = "/mjpeg/ulaw";
	public static String GET_CAMERA_AUDIO_SN_URI = "/mjpeg/ulaw.seq";
	public static String GET_CAMERA_AUDIO = "http://###" + GET_CAMERA_AUDIO_URI;
	public static String GET_GENERAL_SETTING;
	public static String SET_GENERAL_SETTING;
	public static String GET_CXX_GENERAL_SETTING;
	public static String GET_CXX_TIMELAPSE_SELFTIMER_SETTING;
	public static String GET_TIME_SETTING;
	public static String GET_CAR_CAMCORDER_SETTING;
	public static String GET_SCANNED_AP_LIST;
	public static String POST_MOBILE_AUDIO;
	public static String START_STREAMING;
	public static String STOP_STREAMING;

	/*
	 * Change API according to the link type
	 */
	public static void initLinkType(String ip) {

		// Only LOCAL_UAT sets this, so SIT_UAT and PRODUCTION both take the second branch below.
		boolean isLocalLink = false;
		// Switching on an enum that is null throws NullPointerException, so linkType must be set
		// before this is called.
		switch (linkType) {
		case LOCAL_UAT:
			SP_IP = "192.168.1.206";
			SP_PORT = "8080";
			isLocalLink = true;
			break;

		case SIT_UAT:
			// A non-null static IP in Constants overrides the ip argument, so the argument is used
			// only when that constant is null.
			if (Constants.SIT_UAT_STATIC_IP != null) {
				SP_IP = Constants.SIT_UAT_STATIC_IP;
			} else {
				SP_IP = ip;
			}
			// The second branch builds SP_DOMAIN from SP_IP alone, so this port is stored but does
			// not appear in the resulting URLs.
			SP_PORT = String.valueOf(DEST_PORT);
			break;

		// PRODUCTION leaves SP_IP and SP_PORT as they were, so its URLs come from values set by an
		// earlier call, or from null on the first call.
		default:
			break;
		}

		if (isLocalLink) {
			SP_DOMAIN = "http://" + SP_IP + ":" + SP_PORT + "/smartphone";
			// Must run after SP_DOMAIN is set, because the value from class load was built when
			// SP_DOMAIN was null.
			URL_PREFIX = SP_DOMAIN + SP_CONTEXT_PATH;
			// This branch leaves LOGIN_CAMERA_H264, FINDCAMERAID, the resolution lists, the
			// streaming entries and several setting queries unassigned, so they keep their earlier
			// values.
			LOGIN_CAMERA = URL_PREFIX + "/loginCamera.jsp";
			// The "###" part stays in front of the port here, unlike the URL_PREFIX based entries.
			GET_CAMERA_ICON = "http://###" + ":" + ApiConstant.SP_PORT + "/smartphone/C/CAM_ICON.JPG";
			GET_CAMERA_STATUS = URL_PREFIX + "/getCameraStatus.jsp";
			// Locally, both status fields name the same page, with no query string to tell them
			// apart.
			GET_CAMERA_STATUS_ALL = URL_PREFIX + "/getCameraStatus.jsp";
			REMOTE_CONTROL = URL_PREFIX + "/remoteControl.jsp";
			TOTAL_FILE_NUMBER = URL_PREFIX + "/totalFileNumber.jsp";
			GET_VIDEO_LIST = URL_PREFIX + "/getVideoList.jsp";
			GET_PHOTO_LIST = URL_PREFIX + "/getPhotoList.jsp";
			FILE_DELETE = URL_PREFIX + "/fileDelete.jsp";
			REMOTECAMERASETUP = URL_PREFIX + "/RemoteCameraSetup.jsp";
			GET_AP_MODE_SETTING = URL_PREFIX + "/APmodeInfo.jsp";
			GET_CLOUD_MODE_SETTING = URL_PREFIX + "/CloudmodeInfo.jsp";
			SET_AP_MODE_SETTING = URL_PREFIX + "/APmodeSetup.jsp";
			SET_CLOUD_MODE_SETTING = URL_PREFIX + "/CloudmodeSetup.jsp";
			USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
			NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
			SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
			SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
			SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update.json";
			CHECK_INTERNET_CONNECTION = "http://www.google.com";
			GET_GENERAL_SETTING = URL_PREFIX + "/CameraGeneralSetting.jsp";
			SET_GENERAL_SETTING = URL_PREFIX + "/CameraGeneralSetup.jsp";
			GET_TIME_SETTING = URL_PREFIX + "/CameraTime.jsp";
			GET_SCANNED_AP_LIST = URL_PREFIX + "/ScanAP.jsp";
			POST_MOBILE_AUDIO = URL_PREFIX + "/MobileAudio.jsp";
		} else {
			SP_DOMAIN = "http://" + SP_IP;
			URL_PREFIX = SP_DOMAIN + SP_CONTEXT_PATH;
			LOGIN_CAMERA = URL_PREFIX + "/CameraLogin?Device=Mobile&Stream=HTTP_JPEG_WQVGA";
			LOGIN_CAMERA_H264 = URL_PREFIX + "/CameraLogin?Device=Mobile&Stream=RTP_H264_WQVGA";
			// Asks only for RSSI and format status, while GET_CAMERA_STATUS_ALL has no query and
			// gets the full status.
			GET_CAMERA_STATUS = URL_PREFIX + "/CameraStatus?RSSI&FormatStatus";
			GET_CAMERA_STATUS_ALL = URL_PREFIX + "/CameraStatus";
			GET_GOCLOUDSTATUS = URL_PREFIX + "/GoCloudStatus";
			REMOTE_CONTROL = URL_PREFIX + "/RemoteControl";
			TOTAL_FILE_NUMBER = URL_PREFIX + "/TotalFileNumber";
			GET_VIDEO_LIST = URL_PREFIX + "/VideoList";
			GET_PHOTO_LIST = URL_PREFIX + "/PhotoList";
			FILE_DELETE = URL_PREFIX + "/FILE";
			REMOTECAMERASETUP = URL_PREFIX + "/RemoteCameraSetup";
			GET_VIDEORESOLUTION_LIST = URL_PREFIX + "/CameraVideoRList";
			GET_PHOTORESOLUTION_LIST = URL_PREFIX + "/CameraPhotoRList";
			// Both finder entries are built from "###" and not from SP_IP, so they do not follow
			// the chosen link type.
			FINDCAMERAID = "http://###" + "/FindTE";
			FINDCAMERAID2 = "http://###" + "/CGI/Finder";
			GET_AP_MODE_SETTING = URL_PREFIX + "/APmodeInfo";
			GET_CLOUD_MODE_SETTING = URL_PREFIX + "/CloudmodeInfo";
			SET_AP_MODE_SETTING = URL_PREFIX + "/APmodeSetup";
			SET_CLOUD_MODE_SETTING = URL_PREFIX + "/CloudmodeSetup";
			USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
			NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
			SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
			SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
			SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update";
			CHECK_INTERNET_CONNECTION = "http://www.google.com";
			// Each query parameter names one setting group to read, and the CameraSetting entries
			// below differ only in the groups they list.
			GET_GENERAL_SETTING = URL_PREFIX + "/CameraSetting?SOUND&TV_SYSTEM";
			GET_SELFTIMER_SETTING = URL_PREFIX + "/CameraSetting?SELF_TIMER";
			SET_GENERAL_SETTING = URL_PREFIX + "/CameraSetup";
			GET_CXX_GENERAL_SETTING = URL_PREFIX + "/CameraSetting?RESOLUTION&LIGHT&NIGHT_MODE&SLOW_MOTION&TIME_LAPSE&SELF_TIMER";
			GET_CXX_TIMELAPSE_SELFTIMER_SETTING = URL_PREFIX + "/CameraSetting?TIME_LAPSE&SELF_TIMER";
			GET_TIME_SETTING = URL_PREFIX + "/CameraSetting?TIME";
			GET_CAR_CAMCORDER_SETTING = URL_PREFIX + "/CameraSetting?AUTO_RECORDING&MOTION_DETECTOR&VOICE_RECORDING&RECORD_INTERVAL&DELAY_SHUTDOWN";
			GET_SCANNED_AP_LIST = URL_PREFIX + "/ScanAP";
			POST_MOBILE_AUDIO = URL_PREFIX + "/MobileAudio";
			// The streaming entries are set only in this branch and stay null after a call that
			// takes only the LOCAL_UAT path.
			START_STREAMING = URL_PREFIX + "/StartStreaming";
			STOP_STREAMING = URL_PREFIX + "/StopStreaming";
		}
	}
}
