/*
 * Maps each known status element's text straight onto the matching CameraStatus field, keeping the
 * camera's text unconverted. Matching uses currentTag alone, so the enclosing elements do not
 * matter, and a tag seen twice leaves its last text. Elements not listed are ignored, and their
 * fields stay null.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.CameraStatus;

import org.xml.sax.SAXException;

/**
 * Copies each status element's text into the response, whatever element encloses it.
 */
public class GetCameraStatusParser extends BaseParser<CameraStatus> {

    private static final String TAG_ADAPTOR = "Adaptor";
    private static final String TAG_AUDIO = "Audio";
    private static final String TAG_BATTERY = "Battery";
    /**
     * DigitalZoom and DigitalZoomMax are told apart by exact equals rather than by prefix, so one
     * never fills the other's field.
     */
    private static final String TAG_DIGITAL_ZOOM = "DigitalZoom";
    private static final String TAG_DIGITAL_ZOOM_MAX = "DigitalZoomMax";
    private static final String TAG_FORMAT_STATUS = "FormatStatus";
    private static final String TAG_INVERTER = "Inverter";
    private static final String TAG_LOOP = "Loop";
    private static final String TAG_RECORDING = "Recording";
    private static final String TAG_RECORDING_TIME = "RecordingTime";
    private static final String TAG_REMAINING_TIME = "RemainingTime";
    private static final String TAG_RSSI = "Rssi";
    private static final String TAG_SD = "Sd";
    /**
     * A mixed-case tag, unlike the VOICE_RECORDING tag that the car camcorder parser reads into
     * GSetting; this value goes to CameraStatus instead.
     */
    private static final String TAG_VOICE_RECORDING = "VoiceRecording";

    private CameraStatus response = new CameraStatus();

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        // Extracted once before the tag tests, so it is built even for the text of elements that
        // no branch below matches.
        String value = getStringValue(ch, start, length);
        if (TAG_ADAPTOR.equals(currentTag)) {
            response.setAdaptor(value);
        } else if (TAG_AUDIO.equals(currentTag)) {
            response.setAudio(value);
        } else if (TAG_BATTERY.equals(currentTag)) {
            response.setBattery(value);
        } else if (TAG_DIGITAL_ZOOM.equals(currentTag)) {
            response.setDigitalZoom(value);
        } else if (TAG_DIGITAL_ZOOM_MAX.equals(currentTag)) {
            response.setDigitalZoomMax(value);
        } else if (TAG_FORMAT_STATUS.equals(currentTag)) {
            response.setFormatStatus(value);
        } else if (TAG_INVERTER.equals(currentTag)) {
            response.setInverter(value);
        } else if (TAG_LOOP.equals(currentTag)) {
            response.setLoop(value);
        } else if (TAG_RECORDING.equals(currentTag)) {
            response.setRecording(value);
        } else if (TAG_RECORDING_TIME.equals(currentTag)) {
            response.setRecordingTime(value);
        } else if (TAG_REMAINING_TIME.equals(currentTag)) {
            response.setRemainingTime(value);
        } else if (TAG_RSSI.equals(currentTag)) {
            response.setRssi(value);
        } else if (TAG_SD.equals(currentTag)) {
            response.setSd(value);
        } else if (TAG_VOICE_RECORDING.equals(currentTag)) {
            response.setVoiceRecording(value);
        }
    }

    @Override
    protected CameraStatus getResponse() {
        return response;
    }
}
