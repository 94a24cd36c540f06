/*
 * Holds the values read by the camera status parser, one String per element, with each field null
 * until its element appears. Nothing is converted, so numeric-looking values such as battery, zoom
 * or times arrive as text and must be parsed by the reader.
 */
package com.BelreVo.smartphone.pojo;

/**
 * The camera's status reply; every value is the camera's text.
 */
public class CameraStatus extends BaseResponse {

    private String adaptor;
    private String audio;
    private String battery;
    private String digitalZoom;
    /**
     * Paired with digitalZoom. Both are text, so comparing them requires parsing first.
     */
    private String digitalZoomMax;
    private String formatStatus;
    private String inverter;
    private String loop;
    private String recording;
    /**
     * Together with remainingTime, this is the camera's text as sent, with no unit applied here.
     */
    private String recordingTime;
    private String remainingTime;
    /**
     * Text here, whereas CameraAP stores its rssi as an int.
     */
    private String rssi;
    /**
     * Filled from the Sd tag.
     */
    private String sd;
    /**
     * Filled from the mixed-case VoiceRecording tag. GSetting has its own voiceRecording field,
     * filled from VOICE_RECORDING.
     */
    private String voiceRecording;

    public String getAdaptor() {
        return adaptor;
    }

    public void setAdaptor(String adaptor) {
        this.adaptor = adaptor;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getDigitalZoom() {
        return digitalZoom;
    }

    public void setDigitalZoom(String digitalZoom) {
        this.digitalZoom = digitalZoom;
    }

    public String getDigitalZoomMax() {
        return digitalZoomMax;
    }

    public void setDigitalZoomMax(String digitalZoomMax) {
        this.digitalZoomMax = digitalZoomMax;
    }

    public String getFormatStatus() {
        return formatStatus;
    }

    public void setFormatStatus(String formatStatus) {
        this.formatStatus = formatStatus;
    }

    public String getInverter() {
        return inverter;
    }

    public void setInverter(String inverter) {
        this.inverter = inverter;
    }

    public String getLoop() {
        return loop;
    }

    public void setLoop(String loop) {
        this.loop = loop;
    }

    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public String getRecordingTime() {
        return recordingTime;
    }

    public void setRecordingTime(String recordingTime) {
        this.recordingTime = recordingTime;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getVoiceRecording() {
        return voiceRecording;
    }

    public void setVoiceRecording(String voiceRecording) {
        this.voiceRecording = voiceRecording;
    }
}
