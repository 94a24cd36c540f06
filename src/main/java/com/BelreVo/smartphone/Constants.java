/*
 * Holds the app-wide constants: the static IP that initLinkType reads, and the enums naming tabs,
 * remote-control actions, setup items, and Wi-Fi AP states and kinds. Only FileChanged carries a
 * number, which getByInt maps back to a value.
 */
package com.BelreVo.smartphone;

public class Constants {

	/**
	 * When not null, initLinkType points the camera address at this IP (SIT_UAT link) instead of
	 * the camera's own.
	 */
	public static String SIT_UAT_STATIC_IP;

	/**
	 * Tabs of the main screen
	 */
	public static enum MAIN_CATEGORY_TYPE {
		VIEW, ALBUM, SETUP
	}

	/**
	 * Actions sent to the camera's RemoteControl
	 */
	public static enum RemoteControlAction {
		AUDIO_ON, AUDIO_OFF, DEFAULT, FORMATSD, GOCLOUD, INVERTER_ON, INVERTER_OFF, LOGOUT,
		LOOP_ON, LOOP_OFF, OFF_4IN1, ON_4IN1, PHOTO, STREAM_CHANGE, SUPER_AP, VIDEO_START,
		VIDEO_STOP, ZOOM_IN, ZOOM_OUT
	}

	/**
	 * Items of the camera setup
	 */
	public static enum SetupItem {
		DEFAULT_SETTING, FORMAT_SD
	}

	/**
	 * State of a camera's Wi-Fi AP
	 */
	public static enum WIFI_AP_STATE {
		AVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING
	}

	/**
	 * Kind of a camera's Wi-Fi AP
	 */
	public static enum WIFI_AP_TYPE {
		EXTERNAL_AP, U2_AP
	}

	/**
	 * Whether the camera's files changed, as the camera's number gives it
	 */
	public static enum FileChanged {
		NOT_CHANGED(0), CHANGED(1);

		private final int value;

		private FileChanged(int value) {
			this.value = value;
		}

		/**
		 * The value for the camera's number, or null for an unknown number
		 */
		public static FileChanged getByInt(int value) {
			// Scans both values in order: 1 gives CHANGED and 0 gives NOT_CHANGED, while 2 or -1
			// match nothing and fall through to null, so callers must check for null.
			for (FileChanged fileChanged : values()) {
				if (fileChanged.value == value) {
					return fileChanged;
				}
			}
			return null;
		}
	}
}
